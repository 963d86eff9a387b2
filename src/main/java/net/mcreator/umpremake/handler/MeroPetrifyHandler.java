package net.mcreator.umpremake.handler;

import net.mcreator.minepiece.entity.HeartBulletEntity;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.umpremake.network.MeroStoneSyncPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Mero Mero petrification:
 *  - Heart bullet hits (from a Mero Mero user or an ownerless bullet) or hits by a Mero Mero user right after
 *    a Mero skill apply STUN for 60 ticks.
 *  - While the stone timer runs, further hits do not refresh it.
 *  - Start and end of the petrification are synced to all clients via MeroStoneSyncPacket.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class MeroPetrifyHandler {

    /**
     * Shared by the STUN duration and the stone timer, so both end on the same tick.
     */
    private static final int PETRIFY_TICKS = 60; // 3 seconds

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.isCanceled()) return;
        // Server only; events already cancelled by earlier listeners are skipped.
        if (event.getEntity().m_9236_().m_5776_()) return;

        LivingEntity victim = event.getEntity();
        Entity direct = event.getSource().m_7640_();
        Entity attacker = event.getSource().m_7639_();

        boolean triggered = false;

        // Projectile heart bullet check
        if (direct instanceof HeartBulletEntity bullet) {
            // Bullet condition: only Mero Mero users
            var owner = bullet.m_19749_();
            if (owner instanceof LivingEntity lOwner) {
                triggered = isMeroUser(lOwner);
            } else {
                // A bullet with no living owner petrifies unconditionally.
                triggered = true; // fallback
            }
        }

        // Melee / instant skill usage (fallback support): attacker recently used a Mero Mero skill
        if (!triggered && attacker instanceof LivingEntity la) {
            // Checked only when the bullet path did not trigger; melee and instant skills need
            // both a Mero user and a recent Mero skill.
            if (isMeroUser(la) && isRecentMeroSkill(la)) {
                triggered = true;
            }
        }

        if (!triggered) return;

        applyStone(victim);
    }

    public static boolean isMeroUser(LivingEntity entity) {
        // Capability check first
        try {
            var cap = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(null);
            // A non-empty fruit in the capability decides the answer outright; the NBT string is
            // read only when the capability is missing, empty or throws.
            if (cap != null && cap.PlayerDevilFruit != null && !cap.PlayerDevilFruit.m_41619_()) {
                return cap.PlayerDevilFruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_MERO_MERO.get();
            }
        } catch (Exception ignored) { }
        // Fallback persistent nbt
        try {
            // Case-insensitive substring match on the stored fruit name.
            String df = entity.getPersistentData().m_128461_("DevilFruit");
            if (df == null) return false;
            return df.toLowerCase().contains("mero");
        } catch (Exception ignored) { }
        return false;
    }

    /**
     * The stored skill id is taken modulo 50, so 71 counts as 21. Otherwise a skill time within
     * the last 40 ticks qualifies; 0 means none was recorded.
     */
    private static boolean isRecentMeroSkill(LivingEntity attacker) {
        // We look for skill number in persistent data
        double skill = attacker.getPersistentData().m_128459_("skill") % 50D;
        // Mero Mero skill ids: 21, 23, 24, 25
        if (skill == 21D || skill == 23D || skill == 24D || skill == 25D) return true;
        // else check last skill time
        long last = attacker.getPersistentData().m_128454_("mero_last_skill_time");
        return last != 0 && (attacker.m_9236_().m_46467_() - last) <= 40; // used within last 2s
    }

    private static void applyStone(LivingEntity victim) {
        if (victim == null || !victim.m_6084_()) return;
        long now = victim.m_9236_().m_46467_();
        long currentUntil = victim.getPersistentData().m_128454_("mero_stone_until");
        // An active timer is never extended; a new petrification starts only once game time
        // reaches the stored end.
        if (now < currentUntil) return; // already stunned, avoid refresh
        try {
            var stun = MinepieceModMobEffects.STUN.get();
            if (stun != null) {
                victim.m_7292_(new MobEffectInstance(stun, PETRIFY_TICKS, 0, false, true));
            }
        } catch (Exception ignored) { }
        // The timer keys are written even when the STUN effect is unavailable, so the stone state
        // does not depend on the effect.
        victim.getPersistentData().m_128356_("mero_stone_until", now + PETRIFY_TICKS);
        victim.getPersistentData().m_128356_("mero_petrify_cooldown", now); // cooldown marker start
        victim.getPersistentData().m_128379_("mero_petrified", true);

        if (victim.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123797_, victim.m_20185_(), victim.m_20186_() + 1.2, victim.m_20189_(), 20, 0.4, 0.5, 0.4, 0.2);
            sl.m_5594_(null, victim.m_20183_(), SoundEvents.f_12447_, SoundSource.HOSTILE, 1.2f, 0.6f);
            // Every client gets the start together with the end game time.
            PacketHandler.sendToAll(new MeroStoneSyncPacket(victim.m_20148_(), true, now + PETRIFY_TICKS));
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity e = event.getEntity();
        if (e.m_9236_().m_5776_()) return;
        if (!e.getPersistentData().m_128441_("mero_stone_until")) return;
        long until = e.getPersistentData().m_128454_("mero_stone_until");
        // Clearing happens on the first tick at or past the end time; the end packet goes out once
        // because the key is removed.
        if (e.m_9236_().m_46467_() >= until) {
            e.getPersistentData().m_128473_("mero_petrified");
            e.getPersistentData().m_128473_("mero_stone_until");
            if (e.m_9236_() instanceof ServerLevel sl) {
                PacketHandler.sendToAll(new MeroStoneSyncPacket(e.m_20148_(), false, 0));
            }
            // Effect expires automatically
        }
    }
}
