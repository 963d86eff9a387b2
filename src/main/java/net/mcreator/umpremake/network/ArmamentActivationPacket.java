/*
 * Server-side toggle request that carries no payload. handle queues toggleArmamentHaki for the
 * sending player. That method removes the armament effect if the player has it; otherwise, after
 * advancement and stamina checks, it applies the effect with an amplifier taken from the player's
 * attribute level. A per-player 500 ms window in toggleCooldowns drops repeated requests.
 * ArmamentHakiHandler is told of each deactivation, and its marker is cleared on each activation
 * attempt.
 */
package net.mcreator.umpremake.network;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.advancement.ArmamentAdvancementHandler;
import net.mcreator.umpremake.events.ArmamentHakiHandler;
import net.mcreator.umpremake.haki.HakiStaminaHandler;
import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.network.NetworkEvent;

public class ArmamentActivationPacket {

    /**
     * Holds the last accepted toggle time per player UUID, in milliseconds. An entry is written on
     * each accepted toggle and this class never removes one, so one entry stays for each player
     * who has toggled.
     */
    private static final Map<UUID, Long> toggleCooldowns = new ConcurrentHashMap<>();
    private static final long TOGGLE_COOLDOWN_MS = 500; // 0.5s entre deux activations (anti-spam)

    public ArmamentActivationPacket() {}

    /**
     * Nothing is read, matching encode, which writes nothing; the packet's arrival alone is the
     * request.
     */
    public ArmamentActivationPacket(FriendlyByteBuf buffer) {}

    public void encode(FriendlyByteBuf buffer) {}

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Without a sending player there is no one to toggle, so the request is dropped.
            if (player == null) return;

            toggleArmamentHaki(player);
        });
        // The packet is marked handled right away, before the queued toggle has run.
        context.setPacketHandled(true);
        return true;
    }

    private static void toggleArmamentHaki(ServerPlayer player) {
        // Both the holder and its resolved effect are checked, so a missing effect turns the whole
        // toggle into a no-op.
        if (MinepieceModMobEffects.ARMAMENT_HAKI == null) return;

        MobEffect armamentEffect = MinepieceModMobEffects.ARMAMENT_HAKI.get();
        if (armamentEffect == null) return;

        UUID playerId = player.m_20148_();
        long now = System.currentTimeMillis();

        // Vérifie le cooldown entre deux activations pour éviter le spam
        Long lastToggle = toggleCooldowns.get(playerId);
        // Example: toggles at t=1000 and t=1300 are 300 ms apart, under 500, so the second is
        // ignored; one at t=1500 is exactly 500 ms apart and passes. Ignored requests do not
        // refresh the stored time.
        if (lastToggle != null && (now - lastToggle) < TOGGLE_COOLDOWN_MS) {
            return; // Ignoré — trop tôt
        }
        // The time is stored before the advancement and stamina checks, so a refused activation
        // still starts a new 500 ms window.
        toggleCooldowns.put(playerId, now);

        boolean hasArmament = player.m_21023_(armamentEffect);

        // Turning off needs no advancement or stamina check and reuses the activation sound at
        // pitch 0.5 instead of 1.0.
        if (hasArmament) {
            // === DÉSACTIVATION (toggle OFF) ===
            player.m_21195_(armamentEffect);
            ArmamentHakiHandler.markArmamentDeactivated(playerId);

            // Son de désactivation
            player.m_9236_().m_5594_(null, player.m_20183_(),
                    umpremakeSoundEvents.ARMAMENT_HAKI_ACTIVATE.get(),
                    SoundSource.PLAYERS, 0.8f, 0.5f);
        } else {
            // === ACTIVATION (toggle ON) ===

            // Efface le marqueur de désactivation si le joueur rallume manuellement
            ArmamentHakiHandler.clearArmamentDeactivated(playerId);

            // Vérifie l'advancement Basic Armament
            if (!ArmamentAdvancementHandler.hasAdvancement(player, "umpremake:armament/basic_armament")) {
                // The advancement refusal plays pitch 1.0 and the stamina refusal plays pitch 0.8,
                // which tells the two apart; neither applies the effect.
                player.m_9236_().m_5594_(null, player.m_20183_(),
                        SoundEvents.f_12347_,
                        SoundSource.PLAYERS, 0.6f, 1.0f);
                return;
            }

            // Vérifie la stamina
            if (!HakiStaminaHandler.hasEnoughStamina(player)) {
                player.m_9236_().m_5594_(null, player.m_20183_(),
                        SoundEvents.f_12347_,
                        SoundSource.PLAYERS, 0.6f, 0.8f);
                return;
            }

            // Détermine l'amplifier selon le niveau d'attributs
            int amplifier = 0;
            // Only players whose attribute map has the level attribute get an amplifier; all
            // others keep 0.
            if (player.m_21204_().m_22171_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get())) {
                int level = (int) player.m_21051_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get()).m_22135_();
                // Level 1 gives amplifier 0 and level 3 gives 2. Level 0 or below is clamped to 0,
                // and the cast truncates, so 2.9 counts as level 2.
                amplifier = Math.max(0, level - 1);
            }

            // Applique le buff indéfiniment (Integer.MAX_VALUE) — reste jusqu'au toggle OFF
            player.m_7292_(new MobEffectInstance(armamentEffect, Integer.MAX_VALUE, amplifier, false, true, true));

            // Son d'activation
            player.m_9236_().m_5594_(null, player.m_20183_(),
                    umpremakeSoundEvents.ARMAMENT_HAKI_ACTIVATE.get(),
                    SoundSource.PLAYERS, 0.8f, 1.0f);
        }
    }
}
