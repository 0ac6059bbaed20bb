// Stand-in for WorldGuard, which no registry here serves.
package com.sk89q.worldguard.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class WorldGuardPlugin extends JavaPlugin {

	/**
	 * Ignores the player, unlike WorldGuard, where region members may build.
	 */
	public boolean canBuild(Player p, Block b) {
		ConfigurationSection regions = getConfig().getConfigurationSection("regions");
		if (regions == null) {
			return true;
		}
		for (String name : regions.getKeys(false)) {
			List<Integer> c = regions.getIntegerList(name);
			Vector one = new Vector(c.get(0), c.get(1), c.get(2)), two = new Vector(c.get(3), c.get(4), c.get(5));
			if (b.getLocation().toVector().isInAABB(Vector.getMinimum(one, two), Vector.getMaximum(one, two))) {
				return false;
			}
		}
		return true;
	}
}
