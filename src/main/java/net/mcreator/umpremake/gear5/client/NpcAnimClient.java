package net.mcreator.umpremake.gear5.client;

import net.mcreator.minepiece.api.IAnimatableEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Sets an {@code IAnimatableEntity} in the client level, looked up by id, to the
 * given animation clip.
 */
public final class NpcAnimClient {
	private NpcAnimClient() {}

	public static void apply(int id, String clip) {
		try {
			Level level = Minecraft.m_91087_().f_91073_;
			// No client level (for example on the menu) means nothing to animate.
			if (level == null) return;
			Entity e = level.m_6815_(id);
			if (e instanceof IAnimatableEntity anim) {
				anim.setAnimation(clip);
				// Both setters receive the same clip name. Any failure, including a missing
				// entity, is swallowed silently.
				anim.setAnimationProcedure(clip);
			}
		} catch (Throwable ignored) {
		}
	}
}
