/*
 * Turns one tick of an awakened Mera skill into particles, sounds and area effects around the
 * caster. upgrade checks the world, the caster, the slot, the awakening game rule and the
 * awakening progression, reads the caster's size, then hands off to the routine for that slot.
 * Each routine re-reads the caster's persistent-data counters on every call and picks a phase from
 * them, so it has to be called once per tick while other skill code advances those counters.
 * Effects land in front of the caster, at an aim point, on the caster, or at the stored
 * x_pos/y_pos/z_pos position. Damage, burning and ground fire all go through AwakeningEffects,
 * with damage scaled by bonus.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.minepiece.init.MinepieceModSounds;
import net.mcreator.minepiece.procedures.ReturnEntitySizeProcedure;
import net.mcreator.umpremake.advancement.AwakeningProgression;
import net.mcreator.umpremake.util.AwakeningEffects;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Awakened branch of the Mera skill slots. Each slot plays its own effects, timed by the
 * caster's persistent-data counters ({@code cnt1}, {@code cnt3}, {@code cnt6}, {@code cnt8})
 * and, for some slots, the stored {@code x_pos/y_pos/z_pos} position.
 */
public class CustomSkillMeraMeraAwakenedProcedure {

    private static final String LOGGED_KEY = "umpremake_awaken_logged";

    /**
     * The class only holds static methods, so no instances are made.
     */
    private CustomSkillMeraMeraAwakenedProcedure() {}

    /**
     * Seven slots count as Mera slots; 26 and 27 fall outside the set, so upgrade does nothing for
     * them.
     */
    public static boolean isMeraSlot(int slot) {
        return slot == 21 || slot == 22 || slot == 23 || slot == 24 || slot == 25 || slot == 28 || slot == 29;
    }

    /**
     * Runs one tick of the awakened effect for the given slot. The x, y and z arguments are not
     * read; positions come from the caster and its persistent data.
     */
    public static void upgrade(LevelAccessor world, double x, double y, double z, Entity entity, int slot) {
        if (entity == null) return;
        // The checks run from cheapest to most specific. Client-side worlds and non-living
        // entities stop here, before any game rule or progression lookup.
        if (!(world instanceof ServerLevel sl)) return;
        if (!(entity instanceof LivingEntity caster)) return;
        if (!isMeraSlot(slot)) return;
        if (!GameRuleHelper.isAwakeningEnabled(sl)) return;
        // The caster needs stage 1 of awakening progression to be active, or nothing is shown.
        if (!AwakeningProgression.isActive(caster, 1)) return;

        // Tier is fixed at 1 here and passed to every routine, so a count such as 2 + tier comes
        // out as 3 particles.
        int tier = 1;
        double size;
        // Any failure while reading the caster's size falls back to 1.0, so the effect still runs
        // at a neutral scale.
        try {
            size = ReturnEntitySizeProcedure.execute(caster);
        } catch (Exception e) {
            size = 1.0;
        }

        // A failure in a slot routine is caught and reported below. It never reaches the caller,
        // and the tick carries on without the rest of that routine's effects.
        try {
            switch (slot) {
                case 21:
                    kagero(sl, caster, tier, size);
                    break;
                case 22:
                    hiken(sl, caster, tier, size);
                    break;
                case 23:
                    hotarubi(sl, caster, tier, size);
                    break;
                case 24:
                    hibashira(sl, caster, tier, size);
                    break;
                case 25:
                    higan(sl, caster, tier, size);
                    break;
                case 28:
                    kaenRyuo(sl, caster, tier, size);
                    break;
                case 29:
                    daiEnkai(sl, caster, tier, size);
                    break;
            }
        } catch (Exception e) {
            // The report goes to standard error and includes the slot number, so a broken slot can
            // be told apart from the others.
            System.err.println("[umpremake] awakened Mera slot " + slot + " failed: " + e);
        }
    }

    // ----------------------------------------------------------------- Slot 21 Kagero --
    private static void kagero(ServerLevel sl, LivingEntity caster, int tier, double size) {
        // cnt1 drives the phase, and cnt3 only gates the sound. Both are read again on every call
        // and never written here.
        double cnt1 = cnt(caster, "cnt1");
        double cnt3 = cnt(caster, "cnt3");
        // A cnt1 of up to 10 means the windup, so only the aura is shown.
        if (cnt1 <= 10.0) {
            emberAura(sl, caster, tier);
            return;
        }
        // The beam point sits 2 + size blocks ahead of the caster at three-quarters of its height;
        // with size 1.0 that is 3 blocks out.
        Vec3 beam = facingPoint(caster, 2.0 + size, 0.75);
        sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(), beam.f_82479_, beam.f_82480_, beam.f_82481_, 2 + tier, 0.35, 0.35, 0.35, 0.01);
        sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_SMALL.get(), beam.f_82479_, beam.f_82480_, beam.f_82481_, 2 + tier, 0.35, 0.35, 0.35, 0.01);
        sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FIRE_FLY.get(), beam.f_82479_, beam.f_82480_, beam.f_82481_, 1, 0.5, 0.5, 0.5, 0.02);
        if (cnt3 <= 1.5) flameSound(sl, beam, 1.0f, 0.9f);
        // cnt1 is truncated before the modulo, so 12.7 counts as 12. Damage then fires on 12, 16,
        // 20 and so on, which is every fourth tick after the windup.
        if ((int) cnt1 % 4 == 0) {
            // The hit covers a radius of 4.0 with bonus(15.0, 1) = 3.75 damage.
            AwakeningEffects.hit(sl, caster, beam, 4.0, bonus(15.0, tier), 0.3);
            AwakeningEffects.setBurnt(sl, beam, 3.0, 40);
            AwakeningEffects.coverGroundFire(sl, beam, 3.5);
        }
    }

    // ------------------------------------------------------------------- Slot 22 Hiken --
    // cnt1<=10: windup aura, stronger once cnt6 reaches 4.9; cnt1==11: the punch.
    private static void hiken(ServerLevel sl, LivingEntity caster, int tier, double size) {
        double cnt1 = cnt(caster, "cnt1");
        double cnt6 = cnt(caster, "cnt6");
        if (cnt1 <= 10.0) {
            // 4.9 is used rather than 5 so that a floating-point counter sitting just under 5
            // still gets the stronger aura.
            if (cnt6 >= 4.9) {
                emberAura(sl, caster, tier + 1);
            } else {
                emberAura(sl, caster, tier);
            }
            return;
        }
        // The equality is exact. If cnt1 never lands on exactly 11.0, for example because it skips
        // a step or carries a fraction, the punch never happens.
        if (cnt1 == 11.0) {
            // The fist point is 1 + the caster's width ahead of it, so wider casters strike
            // further out.
            Vec3 fist = facingPoint(caster, 1.0 + caster.m_20205_(), 0.75);
            AwakeningEffects.hit(sl, caster, fist, 5.0, bonus(30.0, tier), 1.0);
            flameBurst(sl, fist, tier, 1.5);
            flameSound(sl, fist, 1.2f, 0.9f);
            AwakeningEffects.setBurnt(sl, fist, 4.0, 60);
            AwakeningEffects.coverGroundFire(sl, fist, 4.5);
            if (tier >= 3) {
                AwakeningEffects.scorchGround(sl, fist, 3.0, 40);
                AwakeningEffects.igniteGround(sl, fist, 3.0, 6);
            }
        }
    }

    // --------------------------------------------------------------- Slot 23 Hotarubi --
    // cnt1<=10 and cnt1<=15: gathering visuals only; cnt1<=25: damage at the stored position.
    private static void hotarubi(ServerLevel sl, LivingEntity caster, int tier, double size) {
        double cnt1 = cnt(caster, "cnt1");
        // The stored position is read once per call, so moving it in the middle of the skill moves
        // the swarm and the damage with it.
        Vec3 mark = nbtPos(caster);
        if (cnt1 <= 10.0) {
            sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FIRE_FLY.get(), mark.f_82479_, mark.f_82480_, mark.f_82481_,
                    2 + tier, 1.5 + tier * 0.5, 1.0, 1.5 + tier * 0.5, 0.02);
            return;
        }
        if (cnt1 <= 15.0) {
            sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FIRE_FLY.get(), mark.f_82479_, mark.f_82480_, mark.f_82481_,
                    3 + tier, 2.0, 2.0, 2.0, 0.03);
            sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_RED.get(), mark.f_82479_, mark.f_82480_, mark.f_82481_,
                    1 + tier, 1.0, 1.0, 1.0, 0.01);
            return;
        }
        if (cnt1 <= 25.0) {
            sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(), mark.f_82479_, mark.f_82480_, mark.f_82481_,
                    2 + tier, 1.2, 1.2, 1.2, 0.02);
            sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_SMALL.get(), mark.f_82479_, mark.f_82480_, mark.f_82481_,
                    2 + tier, 1.2, 1.2, 1.2, 0.02);
            // Hits land at cnt1 = 16, 19, 22 and 25, where cnt1 % 3 == 1. Ground fire is laid on
            // every tick of this phase.
            if ((int) cnt1 % 3 == 1) {
                AwakeningEffects.hit(sl, caster, mark, 5.0, bonus(15.0, tier), 0.4);
                AwakeningEffects.setBurnt(sl, mark, 4.0, 60);
                flameSound(sl, mark, 0.8f, 1.1f);
            }
            AwakeningEffects.coverGroundFire(sl, mark, 4.5);
        }
    }

    // --------------------------------------------------------------- Slot 24 Hibashira --
    // cnt1<15: flames scattered around the caster; cnt1<35: pillar at the caster with periodic damage.
    private static void hibashira(ServerLevel sl, LivingEntity caster, int tier, double size) {
        double cnt1 = cnt(caster, "cnt1");
        if (cnt1 < 15.0) {
            // A random angle and a radius between 0.4 and 1.0 of 8 × size give a ring from 3.2 to
            // 8 blocks across at size 1.0. The same point is used for both particle types.
            double angle = sl.m_213780_().m_188500_() * Math.PI * 2.0;
            double r = 8.0 * size * (0.4 + 0.6 * sl.m_213780_().m_188500_());
            sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(),
                    caster.m_20185_() + Math.cos(angle) * r, caster.m_20186_() + 0.2, caster.m_20189_() + Math.sin(angle) * r,
                    1 + tier, 0.1, 0.6, 0.1, 0.02);
            sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_SMALL.get(),
                    caster.m_20185_() + Math.cos(angle) * r, caster.m_20186_() + 0.2, caster.m_20189_() + Math.sin(angle) * r,
                    1 + tier, 0.1, 0.6, 0.1, 0.02);
            return;
        }
        // Any cnt1 from 35 upward does nothing.
        if (cnt1 < 35.0) {
            // The pillar particles are shown only on even ticks, which halves the particle load.
            if ((int) cnt1 % 2 == 0) {
                sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(),
                        caster.m_20185_(), caster.m_20186_() + 1.0, caster.m_20189_(), 2 + tier, size, 1.5, size, 0.05);
                sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_SMALL.get(),
                        caster.m_20185_(), caster.m_20186_() + 1.0, caster.m_20189_(), 2 + tier, size, 1.5, size, 0.05);
                if (tier >= 2) {
                    sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(),
                            caster.m_20185_(), caster.m_20186_() + 2.0, caster.m_20189_(), 1 + tier, size * 0.5, 1.0, size * 0.5, 0.03);
                }
            }
            if ((int) cnt1 % 4 == 0) {
                // The hit radius grows with size, so it is 7.0 at size 1.0. Damage is bonus(20.0,
                // 1) = 5.0, every fourth tick starting at cnt1 = 16.
                AwakeningEffects.hit(sl, caster, caster.m_20182_(), 6.0 + size, bonus(20.0, tier), 0.6);
                AwakeningEffects.setBurnt(sl, caster.m_20182_(), 5.0, 60);
                AwakeningEffects.coverGroundFire(sl, caster.m_20182_(), 5.0);
            }
            // This needs cnt1 to be exactly 15.0, the first tick of the pillar phase.
            if (tier >= 3 && cnt1 == 15.0) {
                AwakeningEffects.scorchGround(sl, caster.m_20182_(), 4.0, 60);
                AwakeningEffects.igniteGround(sl, caster.m_20182_(), 4.0, 8);
                flameSound(sl, caster.m_20182_(), 1.2f, 0.8f);
            }
        }
    }

    // -------------------------------------------------------------------- Slot 25 Higan --
    // cnt1<1: gathering aura; afterwards muzzle flames each tick and a shot every fourth tick.
    private static void higan(ServerLevel sl, LivingEntity caster, int tier, double size) {
        double cnt1 = cnt(caster, "cnt1");
        // Only a cnt1 below 1, such as 0, counts as gathering; any later tick fires.
        if (cnt1 < 1.0) {
            emberAura(sl, caster, tier);
            return;
        }
        Vec3 muzzle = facingPoint(caster, 1.0 + caster.m_20205_(), 0.75);
        sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FIRE_SPARK.get(), muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 2, 0.3, 0.3, 0.3, 0.03);
        sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(), muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 1 + tier, 0.2, 0.2, 0.2, 0.01);
        sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_SMALL.get(), muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 1 + tier, 0.2, 0.2, 0.2, 0.01);
        // Shots land at cnt1 = 1, 5, 9 and so on. Each aim point is taken fresh, 8 blocks out, so
        // it follows the caster's view.
        if ((int) cnt1 % 4 == 1) {
            Vec3 aim = AwakeningEffects.aimPoint(caster, 8.0);
            AwakeningEffects.hit(sl, caster, aim, 3.5, bonus(12.0, tier), 0.3);
            sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(), aim.f_82479_, aim.f_82480_, aim.f_82481_, 2 + tier, 0.5, 0.5, 0.5, 0.02);
            sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_SMALL.get(), aim.f_82479_, aim.f_82480_, aim.f_82481_, 2 + tier, 0.5, 0.5, 0.5, 0.02);
            sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_RED.get(), aim.f_82479_, aim.f_82480_, aim.f_82481_, 2 + tier, 0.5, 0.5, 0.5, 0.02);
            AwakeningEffects.setBurnt(sl, aim, 2.5, 40);
            AwakeningEffects.coverGroundFire(sl, aim, 4.0);
        }
    }

    // -------------------------------------------------------------- Slot 28 Kaen Ryuo --
    // cnt8<1: gathering aura; afterwards flames at the aim point, damage every fourth tick from cnt1==11.
    private static void kaenRyuo(ServerLevel sl, LivingEntity caster, int tier, double size) {
        double cnt1 = cnt(caster, "cnt1");
        double cnt8 = cnt(caster, "cnt8");
        // The phase is chosen by cnt8, while the timing of damage uses cnt1; the two counters are
        // advanced elsewhere.
        if (cnt8 < 1.0) {
            emberAura(sl, caster, tier);
            return;
        }
        // The flames stay 6 blocks out along the caster's aim on every tick after gathering.
        Vec3 magic = AwakeningEffects.aimPoint(caster, 6.0);
        sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(), magic.f_82479_, magic.f_82480_, magic.f_82481_, 2 + tier, 1.0, 1.0, 1.0, 0.02);
        sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_SMALL.get(), magic.f_82479_, magic.f_82480_, magic.f_82481_, 2 + tier, 1.0, 1.0, 1.0, 0.02);
        sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_RED.get(), magic.f_82479_, magic.f_82480_, magic.f_82481_, 1 + tier, 0.6, 0.6, 0.6, 0.01);
        if (cnt1 == 11.0) flameSound(sl, magic, 1.4f, 0.7f);
        // 11 % 4 = 3, so the first hit comes at cnt1 = 13 and then at 17, 21 and so on. Each hit
        // covers a radius of 5.0 with bonus(26.0, 1) = 6.5 damage.
        if (cnt1 >= 11.0 && (int) cnt1 % 4 == 1) {
            AwakeningEffects.hit(sl, caster, magic, 5.0, bonus(26.0, tier), 0.8);
            AwakeningEffects.setBurnt(sl, magic, 4.0, 60);
            AwakeningEffects.coverGroundFire(sl, magic, 5.0);
        }
    }

    // ------------------------------------------------------------- Slot 29 Dai Enkai --
    // Up to cnt1==21: flames along the line from the caster to the stored position;
    // cnt1==10: impact at the stored position; cnt1==21: burst at the caster's hand.
    private static void daiEnkai(ServerLevel sl, LivingEntity caster, int tier, double size) {
        double cnt1 = cnt(caster, "cnt1");
        Vec3 sun = nbtPos(caster);                                                        // x_pos/y_pos/z_pos
        // Past tick 21 the skill shows nothing more.
        if (cnt1 > 21.0) return;
        // At tier 1 this gives 5 flame points per tick.
        int steps = 3 + tier * 2;
        for (int i = 0; i < steps; i++) {
            // t is a random fraction from 0 to 1 that places the point along the line from the
            // caster to the stored position. X and z also get up to ±1 block of jitter so the
            // trail looks wide.
            double t = sl.m_213780_().m_188500_();
            Vec3 p = new Vec3(
                    caster.m_20185_() + (sun.f_82479_ - caster.m_20185_()) * t + (sl.m_213780_().m_188500_() - 0.5) * 2.0,
                    caster.m_20186_() + (sun.f_82480_ - caster.m_20186_()) * t,
                    caster.m_20189_() + (sun.f_82481_ - caster.m_20189_()) * t + (sl.m_213780_().m_188500_() - 0.5) * 2.0);
            sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(), p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.2, 0.4, 0.2, 0.04);
            sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_SMALL.get(), p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.2, 0.4, 0.2, 0.04);
            if (tier >= 2) sl.m_8767_(MinepieceModParticleTypes.PARTICLE_MAGMA.get(), p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.2, 0.3, 0.2, 0.02);
        }
        // The impact needs cnt1 to be exactly 10.0. The burst is drawn one tier higher than the
        // caster's tier, which adds the extra flame layer in flameBurst.
        if (cnt1 == 10.0) {
            AwakeningEffects.hit(sl, caster, sun, 8.0, bonus(30.0, tier), 1.0);
            flameBurst(sl, sun, tier + 1, 3.0);
            flameSound(sl, sun, 1.6f, 0.6f);
            AwakeningEffects.setBurnt(sl, sun, 6.0, 100);
            AwakeningEffects.scorchGround(sl, sun, 3.0 + tier, 60);
            AwakeningEffects.igniteGround(sl, sun, 3.0 + tier, 8);
        }
        if (cnt1 == 21.0) {
            Vec3 hand = facingPoint(caster, 1.0 + caster.m_20205_(), 0.9);
            flameBurst(sl, hand, tier, 1.5);
            flameSound(sl, hand, 1.2f, 0.8f);
        }
    }

    // ------------------------------------------------------------------ shared helpers --
    private static double bonus(double vanilla, int tier) { return vanilla * 0.25; }

    /**
     * Returns the caster's persistent-data double under key. Callers compare it as a tick counter.
     */
    private static double cnt(LivingEntity caster, String key) {
        return caster.getPersistentData().m_128459_(key);
    }

    /**
     * Builds a position from the three doubles stored by other skill code; it is read on every
     * call and never written here.
     */
    private static Vec3 nbtPos(LivingEntity caster) {
        return new Vec3(caster.getPersistentData().m_128459_("x_pos"),
                caster.getPersistentData().m_128459_("y_pos"),
                caster.getPersistentData().m_128459_("z_pos"));
    }

    /**
     * Adding 90 degrees to yaw turns the game's facing into a direction on the x/z plane, so a yaw
     * of 0 points toward +z. Pitch is negated for y, so looking down lowers the point. Example:
     * yaw 0, pitch 0, distance 3 gives (x, y + height × heightFrac, z + 3).
     */
    private static Vec3 facingPoint(LivingEntity caster, double distance, double heightFrac) {
        double yaw = Math.toRadians(caster.m_146908_() + 90.0f);
        double pitch = Math.toRadians(caster.m_146909_());
        return new Vec3(
                caster.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * distance,
                caster.m_20186_() + caster.m_20206_() * heightFrac + Math.sin(pitch) * -1.0 * distance,
                caster.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * distance);
    }

    private static void emberAura(ServerLevel sl, LivingEntity caster, int tier) {
        // The aura spread scales with the caster's size, so larger bodies get a wider cloud
        // centred at half their height.
        double w = caster.m_20205_(), h = caster.m_20206_();
        sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(), caster.m_20185_(), caster.m_20186_() + h * 0.5, caster.m_20189_(), 1 + tier, w * 0.6, h * 0.4, w * 0.6, 0.01);
        sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_SMALL.get(), caster.m_20185_(), caster.m_20186_() + h * 0.5, caster.m_20189_(), 1 + tier, w * 0.6, h * 0.4, w * 0.6, 0.01);
        sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FIRE_SPARK.get(), caster.m_20185_(), caster.m_20186_() + h * 0.5, caster.m_20189_(), tier, w * 0.5, h * 0.5, w * 0.5, 0.03);
    }

    private static void flameBurst(ServerLevel sl, Vec3 at, int tier, double spread) {
        // The flame counts grow with tier: 6 + 4 × tier gives 10 at tier 1 and 14 at tier 2.
        // spread sets how wide they scatter.
        sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(), at.f_82479_, at.f_82480_, at.f_82481_, 6 + 4 * tier, spread * 0.4, spread * 0.3, spread * 0.4, 0.02);
        sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_SMALL.get(), at.f_82479_, at.f_82480_, at.f_82481_, 6 + 4 * tier, spread * 0.4, spread * 0.3, spread * 0.4, 0.02);
        sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_RED.get(), at.f_82479_, at.f_82480_, at.f_82481_, 3 + 2 * tier, spread * 0.3, spread * 0.3, spread * 0.3, 0.01);
        // Tier 2 adds a taller central flame column, and tier 3 also adds magma.
        if (tier >= 2) sl.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(), at.f_82479_, at.f_82480_, at.f_82481_, 2 + tier, spread * 0.2, spread * 0.4, spread * 0.2, 0.02);
        if (tier >= 3) sl.m_8767_(MinepieceModParticleTypes.PARTICLE_MAGMA.get(), at.f_82479_, at.f_82480_, at.f_82481_, 2 + tier, spread * 0.3, spread * 0.3, spread * 0.3, 0.02);
    }

    private static void flameSound(ServerLevel sl, Vec3 at, float volume, float pitch) {
        try {
            // The sound plays at the given point in the PLAYERS sound category, using the volume
            // and pitch each routine passes in.
            sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, MinepieceModSounds.FLAME_EXPLODE.get(), SoundSource.PLAYERS, volume, pitch);
        } catch (Exception e) {
            // sound failures are ignored
        }
    }

    /**
     * Clears the caster's animation marker once it holds a positive value.
     */
    public static void tickMeraAnim(Entity entity) {
        if (entity == null) return;
        if (!(entity instanceof LivingEntity caster)) return;
        long raw = caster.getPersistentData().m_128454_("umpremake_awaken_mera_anim");
        // A marker of zero or less is left as it is.
        if (raw <= 0) return;
        // Removing the key makes every later call return early until other code sets the marker
        // again.
        caster.getPersistentData().m_128473_("umpremake_awaken_mera_anim");
    }

}
