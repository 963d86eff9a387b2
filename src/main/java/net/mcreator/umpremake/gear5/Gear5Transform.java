package net.mcreator.umpremake.gear5;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Grants / strips Gear 5: the attack and speed modifiers, the transform / detransform effects
 * and messages, and the "drums" ambience counted down by {@link #drumTick}.
 */
public final class Gear5Transform {
    private Gear5Transform() {}

    /** Stable UUIDs so the attribute modifiers can be added/removed idempotently. */
    private static final UUID ATTACK_MOD = UUID.fromString("7f3e8b20-9c43-4e2d-8c77-3dab4e6f9c73");
    private static final UUID SPEED_MOD  = UUID.fromString("80f49c31-ad54-4f3e-9d88-4ebc5f70ad84");

    /** Persistent-data key recording that the stat modifiers are currently applied. */
    private static final String MODS = "g5_mods";

    /** Persistent-data key counting down the "drums" ambience. */
    private static final String DRUMS = "g5_drums";

    /**
     * Turn Gear 5 on for {@code e}. Applies the attack/speed buffs, plays the transform
     * animation (unless an awakening sequence is running), sound, particles and camera shake,
     * and kicks off the {@link #drumTick drums}.
     */
    public static void start(LivingEntity e) {
        // This is server side only. Client copies never receive modifiers or start the drums.
        if (e.m_9236_().m_5776_()) return;
        addModifiers(e);
        // 242 ticks of drums; with a beat at every multiple of 11 this gives 22 beats.
        e.getPersistentData().m_128405_(DRUMS, 242);
        // Awakening sequences play their own animations, so don't override them here.
        if (!NpcAwakening.active(e) && !Gear5PlayerAwakening.active(e)) Gear5Anims.play(e, 1);
        if (e.m_9236_() instanceof ServerLevel sl) {
            Vec3 p = e.m_20182_();
            double h = e.m_20206_();
            sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_215762_, SoundSource.PLAYERS, 4.0f, 0.7f);
            sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11736_, SoundSource.PLAYERS, 2.0f, 1.6f);
            sl.m_8767_(ParticleTypes.f_123796_, p.f_82479_, p.f_82480_ + 0.3, p.f_82481_,
                    36, 1.6, h * 0.35, 1.6, 0.1);
            sl.m_8767_(ParticleTypes.f_123759_, p.f_82479_, p.f_82480_ + h * 0.4, p.f_82481_,
                    12, 1.0, h * 0.4, 1.0, 0.06);
            sl.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_ + h * 0.5, p.f_82481_,
                    16, 0.9, h * 0.5, 0.9, 0.25);
            // Camera shake for nearby players.
            Gear5Network.shake(sl, p, 48.0, 0.8f);
        }
        if (e instanceof Player pl) {
            pl.m_5661_(Component.m_237113_("§f§lGear 5 §b§l- Sun God Nika"), false);
        }
    }

    /** End Gear 5 for {@code e}: strips the modifiers, ends the giant form and releases any hands. */
    public static void end(LivingEntity e) {
        if (e.m_9236_().m_5776_()) return;
        removeModifiers(e);
        // The giant form is ended before the gesture counters and hands are cleared.
        Gear5Giant.forceEnd(e);
        e.getPersistentData().m_128473_(DRUMS);
        Gear5Anims.play(e, 0);
        // Reset every gesture counter so nothing lingers.
        String[] gest = {"g5_gat", "g5_rocket", "g5_whip", "g5_kam",
                "g5_stomp", "g5_stomp_grow", "g5_stomp_grown"};
        // Gesture counters are set to 0 rather than removed, so readers see a definite value.
        for (String k : gest) e.getPersistentData().m_128405_(k, 0);
        // Let go of any hand entity this owner still has out.
        if (e.m_9236_() instanceof ServerLevel sl) {
            for (Gear5HandEntity hand : sl.m_6443_(Gear5HandEntity.class,
                    e.m_20191_().m_82400_(160.0), h -> h.ownerId() == e.m_19879_())) {
                hand.release();
                hand.m_146870_();
            }
            sl.m_8767_(ParticleTypes.f_123796_, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(),
                    40, 0.7, e.m_20206_() * 0.4, 0.7, 0.08);
        }
        if (e instanceof Player pl) {
            pl.m_5661_(Component.m_237113_("§7§lGear 5 ended"), false);
        }
    }

    // -- attribute helpers ---------------------------------------------------------------

    public static void addModifiers(LivingEntity e) {
        AttributeInstance atk = e.m_21051_(Attributes.f_22281_);
        // Modifiers are added only when missing, so calling this again doesn't stack them or throw
        // on a duplicate UUID.
        if (atk != null && atk.m_22111_(ATTACK_MOD) == null) {
            // MULTIPLY_TOTAL multiplies the final value by 1.75, which is +75% attack.
            atk.m_22118_(new AttributeModifier(ATTACK_MOD, "g5_attack",
                    0.75, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        AttributeInstance spd = e.m_21051_(Attributes.f_22279_);
        if (spd != null && spd.m_22111_(SPEED_MOD) == null) {
            spd.m_22118_(new AttributeModifier(SPEED_MOD, "g5_speed",
                    0.45, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        // The flag is set even if the entity lacks either attribute.
        e.getPersistentData().m_128379_(MODS, true);
    }

    public static void removeModifiers(LivingEntity e) {
        AttributeInstance atk = e.m_21051_(Attributes.f_22281_);
        if (atk != null) atk.m_22120_(ATTACK_MOD);
        AttributeInstance spd = e.m_21051_(Attributes.f_22279_);
        if (spd != null) spd.m_22120_(SPEED_MOD);
        e.getPersistentData().m_128473_(MODS);
    }

    /** True while the stat block from {@link #addModifiers} is currently on this entity. */
    public static boolean hasModifiers(LivingEntity e) {
        return e.getPersistentData().m_128471_(MODS);
    }

    // -- drums ---------------------------------------------------------------------------

    /** Per-tick drum ambience: counts down and plays a beat every 11 ticks while it runs. */
    public static void drumTick(LivingEntity e) {
        int d = e.getPersistentData().m_128451_(DRUMS);
        if (d <= 0) return;
        e.getPersistentData().m_128405_(DRUMS, d - 1);
        // The beat checks the value before the decrement, so beats fall on 242-down-to-1 values
        // divisible by 11.
        if (d % 11 == 0 && e.m_9236_() instanceof ServerLevel sl) {
            Vec3 p = e.m_20182_();
            sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_215762_, SoundSource.PLAYERS, 3.0f, 0.75f);
            sl.m_8767_(ParticleTypes.f_123796_, p.f_82479_, p.f_82480_ + 0.2, p.f_82481_, 14, 0.8, 0.1, 0.8, 0.06);
        }
    }
}
