/*
 * Runs the plugin's real breakEvent and onEnable against Mockito mocks of the server, block,
 * player and inventory, then checks what was added to or removed from the inventory and whether
 * the block was cleared. Each test sets up its case through breakBlock, which stubs the block's
 * type and single drop before firing a BlockBreakEvent; added then captures every addItem call.
 * The deep-stub server is installed once, before any test, because Bukkit accepts only one server.
 */
package me.James.NDM;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.util.*;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemFactory;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.*;
import org.bukkit.plugin.PluginManager;
import org.junit.*;
import org.mockito.ArgumentCaptor;

public class MainTest {

	private static final Server server = mock(Server.class, RETURNS_DEEP_STUBS);
	private final PluginManager pm = mock(PluginManager.class);
	/**
	 * Real methods run on a mock built without calling the constructor.
	 */
	private final Main main = mock(Main.class, CALLS_REAL_METHODS);
	private final Block block = mock(Block.class);
	private final Player p = mock(Player.class, RETURNS_DEEP_STUBS);
	/**
	 * Deep stubs return this same inventory mock on each later getInventory call, so verifying inv
	 * sees the plugin's calls.
	 */
	private final PlayerInventory inv = p.getInventory();
	private final ItemStack tool = new ItemStack(Material.DIAMOND_PICKAXE);

	@BeforeClass
	public static void setServer() {
		// ItemStack needs the server's item factory for meta such as enchantments.
		when(server.getItemFactory()).thenReturn(CraftItemFactory.instance());
		Bukkit.setServer(server);
	}

	@Before
	public void setUp() {
		when(server.getPluginManager()).thenReturn(pm);
		// The WorldGuard check later verifies a block fetched at these coordinates.
		when(block.getLocation()).thenReturn(new Location(null, 1, 2, 3));
		when(p.getGameMode()).thenReturn(GameMode.SURVIVAL);
		when(p.getItemInHand()).thenReturn(tool);
	}

	/**
	 * The drop is returned so tests can verify removeItem against that exact object.
	 */
	private ItemStack breakBlock(Material type, Material drop) {
		ItemStack is = new ItemStack(drop);
		when(block.getType()).thenReturn(type);
		when(block.getDrops()).thenReturn(Arrays.asList(is));
		main.breakEvent(new BlockBreakEvent(block, p));
		return is;
	}

	private List<ItemStack> added() {
		ArgumentCaptor<ItemStack> added = ArgumentCaptor.forClass(ItemStack.class);
		verify(inv, atLeastOnce()).addItem(added.capture());
		return added.getAllValues();
	}

	@Test
	public void onEnableListensToBlockBreaks() {
		main.onEnable();
		verify(pm).registerEvents(main, main);
	}

	@Test
	public void survivalDropsGoIntoInventory() {
		breakBlock(Material.STONE, Material.COBBLESTONE);
		assertEquals("[ItemStack{COBBLESTONE x 1}]", added().toString());
		verify(block).setType(Material.AIR);
	}

	@Test
	public void creativeWorldGuardAndFullInventoryAreLeftAlone() {
		when(p.getGameMode()).thenReturn(GameMode.CREATIVE);
		breakBlock(Material.STONE, Material.COBBLESTONE);
		when(p.getGameMode()).thenReturn(GameMode.SURVIVAL);
		// A firstEmpty of -1 marks the inventory as full.
		when(inv.firstEmpty()).thenReturn(-1);
		breakBlock(Material.STONE, Material.COBBLESTONE);
		WorldGuardPlugin wg = mock(WorldGuardPlugin.class);
		// The mocked canBuild returns false, so this break is denied.
		when(pm.getPlugin("WorldGuard")).thenReturn(wg);
		breakBlock(Material.STONE, Material.COBBLESTONE);
		verify(wg).canBuild(p, p.getWorld().getBlockAt(1, 2, 3));
		verify(inv, never()).addItem(any());
		verify(block, never()).setType(any());
	}

	@Test
	public void fortuneSwapsOreForMore() {
		tool.addUnsafeEnchantment(Enchantment.LOOT_BONUS_BLOCKS, 3);
		ItemStack drop = breakBlock(Material.DIAMOND_ORE, Material.DIAMOND);
		// Index 1 skips the first added stack; level 3 with one diamond gives max(1, nextInt(5)),
		// so 1 to 4.
		assertTrue(added().get(1).toString().matches("ItemStack\\{DIAMOND x [1-4]}"));
		verify(inv).removeItem(drop);
		breakBlock(Material.GOLD_ORE, Material.GOLD_ORE);
		breakBlock(Material.LAPIS_ORE, Material.INK_SACK);
		// One removal for each of the three ore breaks.
		verify(inv, times(3)).removeItem(any());
	}

	@Test
	public void silkTouchKeepsTheOre() {
		tool.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
		breakBlock(Material.COAL_ORE, Material.COAL);
		verify(inv).removeItem(any());
		assertEquals("[ItemStack{COAL x 1}, ItemStack{COAL_ORE x 1}]", added().toString());
	}

	@Test
	public void fortuneFollowsMinecraftRule() {
		Set<Integer> redstone = new HashSet<>(), diamond = new HashSet<>();
		// 500 draws make it near certain that every possible count appears.
		for (int n = 0; n < 500; n++) {
			redstone.add(FortuneCalculator.numDroppedFromFortune(3, Material.REDSTONE_ORE, 4));
			diamond.add(FortuneCalculator.numDroppedFromFortune(3, Material.DIAMOND_ORE, 2));
		}
		// Redstone is 4 plus 0 to 3; diamond is 2 times max(1, 0 to 4), giving 2, 2, 4, 6 or 8.
		assertEquals(new HashSet<>(Arrays.asList(4, 5, 6, 7)), redstone);
		assertEquals(new HashSet<>(Arrays.asList(2, 4, 6, 8)), diamond);
	}
}
