package net.mcreator.umpremake.jjk.client.visual;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.umpremake.jjk.JjkDomainEntity;
import net.mcreator.umpremake.jjk.JjkDomainType;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

/**
 * Pluggable visual theme for one domain id. The renderer passes the entity's
 * age (with partial tick) and current radius for animation.
 *
 * Two render phases:
 *  - renderEarly: called after block entities, only while the camera is
 *    inside the domain and hidesWorld() returns true.
 *  - renderLate: called after particles, both from inside and outside.
 */
public abstract class JjkDomainVisuals {
	/**
	 * A colour packed as 0xRRGGBB.
	 */
	public int flashRgb = 0xFFFFFF;

	/** whether the early pass (world-hiding shell) runs for this theme */
	public boolean hidesWorld() {
		return true;
	}

	/**
	 * Early pass. Default is a no-op.
	 */
	public void renderEarly(PoseStack ps, MultiBufferSource.BufferSource bs, JjkDomainEntity d,
			JjkDomainType type, float age, float radius) {
	}

	/**
	 * Late pass. inside is true when the camera is within radius.
	 */
	public abstract void renderLate(PoseStack ps, MultiBufferSource.BufferSource bs, JjkDomainEntity d, JjkDomainType type,
			float age, float radius, boolean inside, float partialTick, Vec3 toCamera);

	/** client-side particle effects; default is a no-op */
	public void tickParticles(ClientLevel level, JjkDomainEntity d, JjkDomainType type, float radius,
			boolean localInside, LocalPlayer player) {
	}
}
