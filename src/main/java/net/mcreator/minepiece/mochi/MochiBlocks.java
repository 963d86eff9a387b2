/*
 * Holds the one shared MochiBlock instance that the terrain and particle code use.
 */
package net.mcreator.minepiece.mochi;

import net.minecraft.world.level.block.Block;

public final class MochiBlocks {
	private MochiBlocks() {}

	public static final Block MOCHI = new MochiBlock();
}
