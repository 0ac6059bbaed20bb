/*
 * Puts the drops of each block a survival player breaks straight into their inventory, if
 * WorldGuard allows building there and the inventory has an empty slot. The plugin registers
 * itself as the listener on enable. breakEvent calls wgBreak for the region check and then adds
 * each drop. For the listed ores it swaps the added drop for a stack whose type depends on silk
 * touch and whose size comes from FortuneCalculator when the tool has fortune.
 */
package me.James.NDM;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	/**
	 * Returns true when WorldGuard is absent or not a WorldGuardPlugin, so breaks go ahead without
	 * it. Any exception from the lookup or check gives false, which makes breakEvent skip all its
	 * handling.
	 */
	private boolean wgBreak(Location loc, Player p) {
		try {
			Plugin plugin = Bukkit.getPluginManager().getPlugin("WorldGuard");

			// WorldGuard may not be loaded
			if (plugin == null || !(plugin instanceof WorldGuardPlugin)) {
				return true;
			}

			WorldGuardPlugin pl = (WorldGuardPlugin) plugin;
			// A block location holds whole numbers, so the int casts rebuild the same block for
			// canBuild.
			return pl.canBuild(p, p.getWorld().getBlockAt((int) loc.getX(), (int) loc.getY(), (int) loc.getZ()));
		} catch (Exception e) {
			return false;
		}
	}

	public void onEnable() {
		// Registering this same object as the listener is what sends each BlockBreakEvent to
		// breakEvent.
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
	}

	public void onDisable() {

	}

	@EventHandler
	public void breakEvent(BlockBreakEvent e) {
		Player p = e.getPlayer();
		if (!wgBreak(e.getBlock().getLocation(), e.getPlayer())) return;
		if (p.getGameMode() == GameMode.CREATIVE)
			return;
		// firstEmpty returns -1 when no slot is empty, and then the method returns before the
		// drops loop and before the block is cleared.
		if (p.getInventory().firstEmpty() == -1) return;
		for (ItemStack is : e.getBlock().getDrops()) {
			// Set again for every drop; stays 1 unless the fortune branch replaces it.
			int returnAmount = 1;
			ItemStack i = p.getItemInHand();
			Block b = e.getBlock();
			boolean silk = i.containsEnchantment(Enchantment.SILK_TOUCH);
			Material mat = b.getType();

			// Drops go straight into the inventory; ores are then swapped for the fortune-adjusted result
			e.getPlayer().getInventory().addItem(is);
			if (mat == Material.IRON_ORE || mat == Material.COAL_ORE || mat == Material.DIAMOND_ORE || mat == Material.EMERALD_ORE || mat == Material.GOLD_ORE || mat == Material.GLOWING_REDSTONE_ORE || mat == Material.LAPIS_ORE || mat == Material.QUARTZ_ORE || mat == Material.REDSTONE_ORE) {
				if (i.containsEnchantment(Enchantment.LOOT_BONUS_BLOCKS)) {
					returnAmount = FortuneCalculator.numDroppedFromFortune(i.getEnchantmentLevel(Enchantment.LOOT_BONUS_BLOCKS), mat, returnAmount);
				}
				// Iron and gold give their ore block whether or not the tool has silk touch.
				if (mat == Material.IRON_ORE) {
					p.getInventory().addItem(new ItemStack(Material.IRON_ORE, returnAmount));
					p.getInventory().removeItem(is);
				} else if (mat == Material.COAL_ORE) {
					if (silk) {
						p.getInventory().addItem(new ItemStack(Material.COAL_ORE, returnAmount));
						p.getInventory().removeItem(is);
					} else {
						p.getInventory().addItem(new ItemStack(Material.COAL, returnAmount));
						p.getInventory().removeItem(is);
					}
				} else if (mat == Material.DIAMOND_ORE) {
					if (silk) {
						p.getInventory().addItem(new ItemStack(Material.DIAMOND_ORE, returnAmount));
						p.getInventory().removeItem(is);
					} else {
						p.getInventory().addItem(new ItemStack(Material.DIAMOND, returnAmount));
						p.getInventory().removeItem(is);
					}
				} else if (mat == Material.EMERALD_ORE) {
					if (silk) {
						p.getInventory().addItem(new ItemStack(Material.EMERALD_ORE, returnAmount));
						p.getInventory().removeItem(is);
					} else {
						p.getInventory().addItem(new ItemStack(Material.EMERALD, returnAmount));
						p.getInventory().removeItem(is);
					}
				} else if (mat == Material.GOLD_ORE) {
					p.getInventory().addItem(new ItemStack(Material.GOLD_ORE, returnAmount));
					p.getInventory().removeItem(is);
				} else if (mat == Material.GLOWING_REDSTONE_ORE || mat == Material.REDSTONE_ORE) {
					if (silk) {
						p.getInventory().addItem(new ItemStack(Material.REDSTONE_ORE, returnAmount));
						p.getInventory().removeItem(is);
						// This break leaves the drops loop, so any later drops of this block are
						// not handled.
						break;
					} else {
						p.getInventory().addItem(new ItemStack(Material.REDSTONE, returnAmount));
						p.getInventory().removeItem(is);
					}
				} else if (mat == Material.LAPIS_ORE) {
					if (silk) {
						p.getInventory().addItem(new ItemStack(Material.LAPIS_ORE, returnAmount));
						p.getInventory().removeItem(is);
						break;
					} else {
						p.getInventory().addItem(new ItemStack(Material.INK_SACK, returnAmount, (short) 4));
						p.getInventory().removeItem(is);
					}
				} else if (mat == Material.QUARTZ_ORE) {
					if (silk) {
						p.getInventory().addItem(new ItemStack(Material.QUARTZ_ORE, returnAmount));
						p.getInventory().removeItem(is);
					} else {
						p.getInventory().addItem(new ItemStack(Material.QUARTZ, returnAmount));
						p.getInventory().removeItem(is);
					}
				}
			}
		}
		// Reached only when the WorldGuard, game mode and free-slot checks all passed.
		e.getBlock().setType(Material.AIR);
	}
}
