// Stand-in for Minecraft: a log-like block.
package net.minecraft.world.level.block;

/**
 * No axis property in this stub, unlike Minecraft.
 */
public class RotatedPillarBlock extends Block {
    public RotatedPillarBlock(Properties properties) {
        super(properties);
    }
}
