package net.mcreator.umpremake.util;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Resolves an Imu move's SFX id to a {@link net.minecraft.sounds.SoundEvent}
 * tolerantly: if the id isn't in the registry, a fallback sound plays instead.
 */
public final class ImuSfx {
	private ImuSfx() {
	}

	/**
	 * Plays SFX id {@code id} at position {@code p} (server). {@code fallback} is
	 * used when the id doesn't resolve to a registered event.
	 */
	public static void play(ServerLevel sl, Vec3 p, String id, SoundEvent fallback, float vol, float pitch) {
		SoundEvent ev = null;
		try {
			// Resolved at play time from ForgeRegistries, after registration.
			ev = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(id));
		} catch (Throwable ignored) {
		}
		if (ev == null)
			ev = fallback;
		// Null player means every nearby player hears it, the caster included.
		sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, ev, SoundSource.PLAYERS, vol, pitch);
	}

	/** Blade sweep — the {@code minepiece:sword_sweep} event. */
	public static void sweep(ServerLevel sl, Vec3 p, float pitch) {
		play(sl, p, "minepiece:sword_sweep", SoundEvents.f_12317_, 1.4f, pitch);
	}

	/** Impact — the {@code minepiece:thunder_impact} event plus a fixed layered sound. */
	public static void impact(ServerLevel sl, Vec3 p, float pitch) {
		play(sl, p, "minepiece:thunder_impact", SoundEvents.f_11913_, 1.6f, pitch);
		// The fallback sound plays as a second layer even when the custom event resolves, so a
		// missing id gives the same sound twice.
		sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.3f, pitch);
	}
}
