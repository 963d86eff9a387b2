package net.mcreator.umpremake.gear5;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Single source of truth for the "Gear 5" condition.
 *
 * <p>Gear 5 is "on" while the entity holds the {@code GEAR} effect at amplifier >= 10. The
 * "giant" flag is folded in as well so the client learns a single bitmask.
 *
 * <p>Flags are synced server-&gt;client through {@link Gear5Network}.
 */
public final class Gear5State {

    /** Player is in Gear 5. */
    public static final int FLAG_G5 = 1;
    /** Gear 5 player is in the giant transformation. */
    public static final int FLAG_GIANT = 1 << 1;

    /** Persistent-data key (server) remembering the last flags we synced to this player. */
    private static final String SYNCED = "g5_flags_synced";

    private Gear5State() {}

    /** True if {@code e} is currently in Gear 5. */
    public static boolean isGear5(LivingEntity e) {
        if (e == null) return false;
        MobEffectInstance i = e.m_21124_(MinepieceModMobEffects.GEAR.get());
        // The amplifier is zero-based, so 10 is the eleventh level of the effect.
        return i != null && i.m_19564_() >= 10;
    }

    /** Bitmask of {@code FLAG_*} for the current state of {@code e}. */
    public static int flags(LivingEntity e) {
        int f = 0;
        if (isGear5(e)) f |= FLAG_G5;
        // The giant bit is set on its own, independently of FLAG_G5.
        if (Gear5Giant.isGiant(e)) f |= FLAG_GIANT;
        return f;
    }

    /** Re-sync this player's flags to their own client if they changed since last time. */
    public static void syncIfChanged(ServerPlayer p) {
        CompoundTag t = p.getPersistentData();
        int now = flags(p);
        // A missing key forces a send even if the flags are 0, so the first sync always reaches
        // the client.
        if (!t.m_128441_(SYNCED) || t.m_128451_(SYNCED) != now) {
            t.m_128405_(SYNCED, now);
            Gear5Network.sendSync(p, now);
        }
    }

    /** Force the next {@link #syncIfChanged} to push. */
    public static void invalidate(ServerPlayer p) {
        // Removing the stored value makes the next syncIfChanged see a missing key and push again.
        p.getPersistentData().m_128473_(SYNCED);
    }

    // ---------------------------------------------------------------------------------------
    // Interpolated body anchors, scaled by the entity's height relative to a 1.8-block body.
    // ---------------------------------------------------------------------------------------

    /** World point at the {@code right}/left shoulder, at the interpolated torso position. */
    public static Vec3 shoulder(LivingEntity entity, boolean right, float partialTick) {
        // Position is lerped between the previous and current tick so the anchor tracks smooth
        // rendering.
        double x = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
        double y = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
        double z = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());
        // Body yaw uses rotation lerp, which wraps across ±180 so it doesn't spin the long way
        // round.
        double r = Math.toRadians(Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_));
        // k scales the offsets to the entity's height. A 3.6-tall entity gets k=2, doubling both
        // the shoulder width and height.
        double side = right ? 1.0 : -1.0, k = entity.m_20206_() / 1.8;
        // The anchor is lower while crouching.
        double h = (entity.m_6047_() ? 1.15 : 1.38) * k;
        return new Vec3(x - Math.cos(r) * 0.37 * k * side, y + h, z - Math.sin(r) * 0.37 * k * side);
    }

    /** World point near the entity's {@code right}/left hip, at the interpolated position. */
    public static Vec3 hip(LivingEntity entity, boolean right, float partialTick) {
        double x = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
        double y = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
        double z = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());
        double r = Math.toRadians(Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_));
        double side = right ? 1.0 : -1.0, k = entity.m_20206_() / 1.8;
        // The hip sits lower than the shoulder (0.72 vs 1.38 at k=1) and is offset only 0.16
        // sideways.
        double h = (entity.m_6047_() ? 0.50 : 0.72) * k;
        return new Vec3(x - Math.cos(r) * 0.16 * k * side, y + h, z - Math.sin(r) * 0.16 * k * side);
    }
}
