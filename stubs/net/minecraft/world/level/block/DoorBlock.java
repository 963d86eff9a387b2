// Stand-in for Minecraft: a two-block-high door.
package net.minecraft.world.level.block;

/**
 * No state properties in this stub; Minecraft's doors have facing, half, hinge, open and powered.
 */
public class DoorBlock extends Block {
    public DoorBlock(Properties properties) {
        super(properties);
    }
}
