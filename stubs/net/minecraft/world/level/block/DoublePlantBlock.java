// Stand-in for Minecraft: a two-block-high plant.
package net.minecraft.world.level.block;

/**
 * No half property in this stub, unlike Minecraft.
 */
public class DoublePlantBlock extends Block {
    public DoublePlantBlock(Properties properties) {
        super(properties);
    }
}
