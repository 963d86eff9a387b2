/*
 * Gates and tracks a Vision Mode status effect by Observation Haki level. toggleVision checks the
 * Haki level and then the bounty grade, flips the vision flag in DodgeChargesCapability, applies
 * or clears VISION_MODE, plays a sound and syncs the capability to the client. The end-of-tick
 * handler strips the effect once the level falls below MIN_VISION_HAKI_LEVEL, and the logout
 * handler always strips it.
 */
package net.mcreator.umpremake.obs.handler;

import net.mcreator.umpremake.obs.capability.DodgeChargesCapability;
import net.mcreator.umpremake.obs.init.ModMobEffects;
import net.mcreator.umpremake.obs.init.ModSoundEvents;
import net.mcreator.umpremake.obs.network.CapabilitySyncMessage;
import net.mcreator.umpremake.obs.network.NetworkHandler;
import net.mcreator.umpremake.umpremake;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Handles Vision Mode activation.
 * Requires Observation Haki Level 2.
 */
public class VisionHandler {

    /**
     * Shared by the tick check, the toggle gate and its chat message, so changing it moves
     * activation and removal together.
     */
    public static final int MIN_VISION_HAKI_LEVEL = 2;

    /**
     * Tick handler - removes Vision Mode when the Haki level is too low.
     */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // A null player skips the game-rule test and is then rejected by the instanceof check. The
        // END phase and ServerPlayer tests make the work run once per tick, for server players
        // only.
        if (event.player != null && !GameRuleHelper.isObservationReworkEnabled(event.player)) return;
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (player.m_9236_().m_5776_()) return;

        // Check if vision is still valid (Haki might have decreased)
        int hakiLevel = HakiUtils.getHakiLevel(player);
        if (hakiLevel < MIN_VISION_HAKI_LEVEL) {
            // Disable vision if Haki drops below requirement
            player.m_21195_(ModMobEffects.VISION_MODE.get());
        }
    }

    /**
     * When a player logs out, disable Vision Mode
     */
    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // There is no game-rule check here, unlike the tick handler, so the effect is cleared on
        // logout even when the observation rework is off.
        if (event.getEntity() instanceof ServerPlayer player) {
            player.m_21195_(ModMobEffects.VISION_MODE.get());
        }
    }

    /**
     * Calculate Vision Mode entity visibility range based on Haki level.
     * Higher Haki = see farther.
     */
    public static double getVisionRange(int hakiLevel) {
        // The range is linear in the level: level 2 gives 16 + 8 = 24 and level 5 gives 36.
        // Nothing clamps the input.
        return 16.0 + (hakiLevel * 4.0);
    }

    /**
     * Toggle Vision Mode on/off
     */
    public static void toggleVision(ServerPlayer player) {
        int hakiLevel = HakiUtils.getHakiLevel(player);

        // The level gate runs before the bounty gate, so a player who fails both sees only the
        // Haki message.
        if (hakiLevel < MIN_VISION_HAKI_LEVEL) {
            player.m_213846_(Component.m_237113_("§cVision Mode requires Observation Haki Level " + MIN_VISION_HAKI_LEVEL + "!"));
            return;
        }

        // Check bounty requirement (30,000+ = grade_30_m)
        if (!HakiUtils.hasBountyGrade(player, "minepiece:grade_30_m")) {
            player.m_213846_(Component.m_237113_("§cVision Mode requires a Bounty of 30,000+ (grade_30_m)!"));
            return;
        }

        // Without the capability, ifPresent does nothing, so the toggle ends silently with no
        // message, effect or sound.
        player.getCapability(DodgeChargesCapability.CAPABILITY).ifPresent(cap -> {
            // Toggle Vision Mode
            cap.setVisionEnabled(!cap.isVisionEnabled());

            if (cap.isVisionEnabled()) {
                player.m_7292_(new MobEffectInstance(
                        ModMobEffects.VISION_MODE.get(), Integer.MAX_VALUE, 0, false, false
                ));
                player.m_213846_(Component.m_237113_("§e§lVision Mode: ON"));
            } else {
                player.m_21195_(ModMobEffects.VISION_MODE.get());
                player.m_213846_(Component.m_237113_("§7Vision Mode: OFF"));
            }

            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSoundEvents.OBSERVATION_HAKI_ACTIVATE.get(), SoundSource.PLAYERS, 0.7f, 0.3f);

            // This is sent after the flag flips, so the client's copy of the capability carries
            // the new vision state.
            NetworkHandler.sendToPlayer(new CapabilitySyncMessage(cap), player);
            umpremake.LOGGER.debug("Player {} toggled vision: {}", player.m_7755_().getString(), cap.isVisionEnabled());
        });
    }
}
