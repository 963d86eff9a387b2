/*
 * Watches the per-NPC style values from NpcHakiClientData on each client tick and fires a one-shot
 * particle-and-sound cue when a value goes from 0 to non-zero. LAST remembers the last style seen
 * for each entity id. It is cleared while no level is loaded and pruned of ids that no longer
 * appear, so an NPC that comes back is treated as starting from 0 again.
 */
package net.mcreator.umpremake.client.haki;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.mcreator.umpremake.client.NpcHakiClientData;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Plays a particle burst and a sound the moment an NPC's synced haki style switches from off to on.
 */
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
public final class NpcHakiActivationCue {

	private NpcHakiActivationCue() {
	}

	private static final Map<Integer, Integer> LAST = new HashMap<>();

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent e) {
		// Runs once per tick, because the START phase is skipped.
		if (e.phase != TickEvent.Phase.END)
			return;
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null) {
			LAST.clear();
			return;
		}
		Set<Integer> ids = NpcHakiClientData.ids();
		LAST.keySet().removeIf(id -> !ids.contains(id));
		for (int id : ids) {
			int style = NpcHakiClientData.style(id);
			// Unknown ids default to 0, so an NPC first seen with a non-zero style triggers the
			// cue.
			int prev = LAST.getOrDefault(id, 0);
			if (style == prev)
				continue;
			LAST.put(id, style);
			// Only a change from 0 to non-zero plays the cue; a change such as 2 to 3 or 3 to 0
			// just updates LAST.
			if (prev != 0 || style == 0)
				continue;
			Entity ent = mc.f_91073_.m_6815_(id);
			if (!(ent instanceof LivingEntity npc))
				continue;
			// ring of particles around the body plus a central flash
			double y = npc.m_20186_() + npc.m_20206_() * 0.55;
			// Places 14 evenly spaced points on a circle of radius 0.55 around the entity,
			// stepping 2π/14 radians each time.
			for (int i = 0; i < 14; i++) {
				double a = Math.PI * 2 * i / 14;
				mc.f_91073_.m_7106_(ParticleTypes.f_175830_, npc.m_20185_() + Math.cos(a) * 0.55, y, npc.m_20189_() + Math.sin(a) * 0.55, 0, 0.12, 0);
			}
			mc.f_91073_.m_7106_(ParticleTypes.f_123796_, npc.m_20185_(), y, npc.m_20189_(), 0, 0, 0);
			// Style 3 gets its own sound at volume 0.7 and pitch 1.2; every other non-zero style
			// uses volume 0.9 and pitch 1.0.
			boolean emission = style == 3;
			mc.f_91073_.m_245747_(npc.m_20183_(), emission ? SoundEvents.f_12090_ : SoundEvents.f_12346_, SoundSource.HOSTILE,
					emission ? 0.7f : 0.9f, emission ? 1.2f : 1.0f, true);
		}
	}
}
