// Stand-in for Minecraft: extra data attached to a block (none of the stand-in blocks have any).
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
