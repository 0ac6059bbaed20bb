// Stand-in for WorldGuard, which no registry here serves.
package com.sk89q.worldguard.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardPlugin extends JavaPlugin {

	public boolean canBuild(Player p, Block b) {
		ConfigurationSection regions = getConfig().getConfigurationSection("regions");
		if (regions == null) {
			return true;
		}
		for (String name : regions.getKeys(false)) {
			List<Integer> c = regions.getIntegerList(name);
			if (inside(b.getX(), c.get(0), c.get(3)) && inside(b.getY(), c.get(1), c.get(4)) && inside(b.getZ(), c.get(2), c.get(5))) {
				return false;
			}
		}
		return true;
	}

	private boolean inside(int v, int a, int b) {
		return v >= Math.min(a, b) && v <= Math.max(a, b);
	}
}
