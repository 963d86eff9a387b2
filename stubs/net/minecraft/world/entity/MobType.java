// Stand-in for Minecraft: the creature type of a living entity.
package net.minecraft.world.entity;

public class MobType {
	public static final MobType f_21640_ = new MobType();
}
