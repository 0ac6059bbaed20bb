/*
 * Draws a random drop count for an ore mined with a Fortune tool of the given level.
 */
package me.James.NDM;

import java.util.Random;

import org.bukkit.Material;

public class FortuneCalculator {

	private static final Random random = new Random();

	// Minecraft 1.8's Fortune rule for ores
	public static int numDroppedFromFortune(int level, Material mat, int amount) {
		if (mat == Material.REDSTONE_ORE || mat == Material.GLOWING_REDSTONE_ORE) {
			return amount + random.nextInt(level + 1);
		}
		// nextInt gives 0 to level+1, and max turns 0 into 1.
		return amount * Math.max(1, random.nextInt(level + 2));
	}
}
