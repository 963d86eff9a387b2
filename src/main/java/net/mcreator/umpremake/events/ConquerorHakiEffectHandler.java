/*
 * Lets a player turn the sovereign haki effect off and back on, restoring its earlier strength.
 * Disabling records the effect's amplifier and removes the effect; while disabled, every server
 * end-phase tick strips it again, so any source that reapplies it is undone. Re-enabling runs the
 * advancement handler's effect setup for server players and then, if the effect is still missing,
 * adds it back at the recorded amplifier. Logging out forgets both the switch and the recorded
 * amplifier.
 */
package net.mcreator.umpremake.events;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.advancement.HaoshokuAdvancementHandler;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class ConquerorHakiEffectHandler {

	private static final Set<UUID> effectDisabled = ConcurrentHashMap.newKeySet();

	/**
	 * Amplifier seen at the last disable; it stays after re-enabling and is only overwritten by a
	 * later disable made while the effect is present, or dropped at logout.
	 */
	private static final Map<UUID, Integer> lastAmplifier = new ConcurrentHashMap<>();

	public static boolean isEnabled(Player player) {
		return player != null && !effectDisabled.contains(player.m_20148_());
	}

	public static boolean toggle(Player player) {
		UUID id = player.m_20148_();
		boolean nowEnabled;
		if (effectDisabled.contains(id)) {
			effectDisabled.remove(id);
			nowEnabled = true;
		} else {
			// Remember the current level so it can be restored when re-enabled
			MobEffectInstance current = currentEffect(player);
			if (current != null) {
				lastAmplifier.put(id, current.m_19564_());
			}
			effectDisabled.add(id);
			nowEnabled = false;
		}

		if (nowEnabled) {
			if (player instanceof ServerPlayer sp) {
				HaoshokuAdvancementHandler.applyHaoshokuEffects(sp);
			}
			Integer amp = lastAmplifier.get(id);
			// Re-adding is skipped when the setup above already granted the effect, so that grant
			// wins over the remembered level.
			if (amp != null && !hasEffect(player)) {
				addEffect(player, amp);
			}
		} else {
			removeEffect(player);
		}
		return nowEnabled;
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		if (event.player.m_9236_().m_5776_()) {
			return;
		}
		if (isEnabled(event.player)) {
			return;
		}
		removeEffect(event.player);
	}

	private static MobEffect sovereign() {
		if (MinepieceModMobEffects.SOVEREIGN_HAKI == null)
			return null;
		return MinepieceModMobEffects.SOVEREIGN_HAKI.get();
	}

	private static MobEffectInstance currentEffect(Player player) {
		MobEffect effect = sovereign();
		return effect == null ? null : player.m_21124_(effect);
	}

	private static boolean hasEffect(Player player) {
		return currentEffect(player) != null;
	}

	private static void addEffect(Player player, int amplifier) {
		MobEffect effect = sovereign();
		if (effect == null) return;
		// Duration Integer.MAX_VALUE keeps the effect from running out; Math.max turns a negative
		// stored amplifier into 0, the lowest level.
		player.m_7292_(new MobEffectInstance(effect, Integer.MAX_VALUE,
				Math.max(0, amplifier), true, true));
	}

	private static void removeEffect(Player player) {
		// Any failure while looking up or removing the effect is swallowed, so the tick handler
		// and toggle never throw from here.
		try {
			MobEffect effect = sovereign();
			if (effect != null && player.m_21023_(effect)) {
				player.m_21195_(effect);
			}
		} catch (Throwable ignored) {
		}
	}

	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		UUID id = event.getEntity().m_20148_();
		lastAmplifier.remove(id);
		effectDisabled.remove(id);
	}
}
