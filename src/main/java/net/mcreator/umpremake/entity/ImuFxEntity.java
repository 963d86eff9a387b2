/*
 * Implements one short-lived effect entity whose synced kind picks a model, texture, clip and
 * lifetime from the Kind table. The static spawn helper creates the entity, sets it up and adds it
 * to the level. The optional follow calls then bind it to an owner by UUID. On each server tick it
 * moves onto that owner, updates the worn-wing pose, and removes itself once its age reaches the
 * kind's life plus any extension. On the client the tick only advances age and fires a spawn hook
 * once. The two animation controllers read the synced kind and shown pose to choose their clips.
 */
package net.mcreator.umpremake.entity;

import java.util.UUID;

import net.mcreator.umpremake.client.ImuClientFx;
import net.mcreator.umpremake.init.ImuEntities;
import net.mcreator.umpremake.wings.ImuWings;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Server-spawned visual effect entity: slash arcs, bursts, circles, pillars and the wings.
 *
 * One entity drives several effect models; {@link Kind} picks the model, texture and
 * animation. Effects can follow an owner (offset behind them, or at their eye), and
 * worn wings pick their shown pose from the owner's movement.
 */
public class ImuFxEntity extends Entity implements GeoEntity {

    /**
     * Each constant pairs a model name, a texture name, the clip the main controller plays, and a
     * lifetime in ticks. The ordinal is the synced id, so adding or reordering constants changes
     * which number means which kind. Kinds with an Integer.MAX_VALUE life are not ended by the age
     * count in any practical time.
     */
    public enum Kind {
        OMEN_BURST("imu_burst", "imu_violet", "burst", 14),
        CRIMSON_BURST("imu_burst", "imu_crimson", "burst", 14),
        SHADOW_BURST("imu_burst", "imu_shadow", "burst", 14),
        NEMESIS("imu_nemesis", "imu_shadow", "stab", 34),
        GRAM_SLASH("imu_gram_slash", "imu_crimson", "sweep", 10),
        SIGIL("imu_eclipse_sigil", "imu_shadow", "sigil", 56),
        WINGS("imu_wings", "imu_wings_fx", "flap", 38),
        WINGS_WORN("imu_wings", "imu_wings_fx", "spread", Integer.MAX_VALUE),
        SHOCKWAVE_SHADOW("imu_shockwave", "imu_fx_shadow", "wave", 18),
        SHOCKWAVE_CRIMSON("imu_shockwave", "imu_fx_crimson", "wave", 18),
        SHOCKWAVE_VIOLET("imu_shockwave", "imu_fx_violet", "wave", 18),
        PILLAR_SHADOW("imu_pillar", "imu_fx_shadow", "rise", 19),
        PILLAR_CRIMSON("imu_pillar", "imu_fx_crimson", "rise", 19),
        PILLAR_VIOLET("imu_pillar", "imu_fx_violet", "rise", 19),
        SINGULARITY_VIOLET("imu_singularity", "imu_fx_violet", "spin", 41),
        SLASH_X_CRIMSON("imu_slash_x", "imu_fx_crimson", "zip", 8),
        SLASH_X_SHADOW("imu_slash_x", "imu_fx_shadow", "zip", 8),
        FISSURE_CRIMSON("imu_fissure", "imu_fx_crimson", "crack", 37),
        CIRCLE_SHADOW("imu_circle", "imu_fx_shadow", "spin", 31),
        CIRCLE_CRIMSON("imu_circle", "imu_fx_crimson", "spin", 31),
        CIRCLE_VIOLET("imu_circle", "imu_fx_violet", "spin", 31),
        FLARE_SHADOW("imu_flare", "imu_fx_shadow", "pop", 8),
        FLARE_CRIMSON("imu_flare", "imu_fx_crimson", "pop", 8),
        FLARE_VIOLET("imu_flare", "imu_fx_violet", "pop", 8),
        CRESCENT_CRIMSON("imu_crescent", "imu_fx_crimson", "sweep", 10),
        CRESCENT_SHADOW("imu_crescent", "imu_fx_shadow", "sweep", 10),
        ABYSS("imu_abyss", "imu_fx_violet", "open", 61),
        DEMON_WINGS("imu_demon_wings", "imu_demon_gear", "emerge", Integer.MAX_VALUE),
        DEMON_HORNS("imu_demon_horns", "imu_demon_gear", "emerge", Integer.MAX_VALUE),
        SUMMON_CIRCLE("imu_summon_circle", "imu_summon_circle", "summon", 172),
        SKY_CIRCLE("imu_sky_circle", "imu_summon_circle", "sky", 114),
        ABYSS_PILLAR("imu_abyss_pillar", "imu_summon_circle", "strike", 70);

        public final String model;
        public final String texture;
        public final String animation;
        public final int life;

        Kind(String model, String texture, String animation, int life) {
            this.model = model;
            this.texture = texture;
            this.animation = animation;
            this.life = life;
        }

        /** Synced id = ordinal, clamped to the valid range. */
        public static Kind byId(int id) {
            Kind[] all = values();
            // Out-of-range ids are clamped rather than rejected: -3 gives OMEN_BURST and 99 gives
            // ABYSS_PILLAR, the last of the 32 constants.
            return all[Math.max(0, Math.min(all.length - 1, id))];
        }
    }

    /**
     * Four synced values are kept: the kind ordinal, the render scale (a float), the requested
     * wing mode ordinal and the wing mode actually shown.
     */
    private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.m_135353_(
            ImuFxEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> SCALE = SynchedEntityData.m_135353_(
            ImuFxEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> MODE = SynchedEntityData.m_135353_(
            ImuFxEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> SHOWN = SynchedEntityData.m_135353_(
            ImuFxEntity.class, EntityDataSerializers.f_135028_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * age is counted separately on each side. extraLife only ever grows and is added to the kind's
     * life for the removal check.
     */
    private int age;
    private int extraLife;
    /**
     * Only the owner's UUID is kept, so the owner is looked up again on every server tick. While
     * it is null, all follow logic is skipped.
     */
    private UUID follow;
    private boolean followHead;
    private double followBack;
    private double followUp;
    /**
     * NaN marks that no height has been seen yet, so the first worn update treats vertical
     * movement as zero.
     */
    private double lastOwnerY = Double.NaN;
    private int airTicks;

    public ImuFxEntity(EntityType<? extends ImuFxEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    // === spawning helpers ===================================================

    public static ImuFxEntity spawn(ServerLevel sl, Kind kind, double x, double y, double z, float yaw, float scale) {
        // Kind and scale are written before the entity is added to the level, so the data sent
        // with it already carries them.
        ImuFxEntity e = new ImuFxEntity(ImuEntities.FX.get(), sl);
        e.setKind(kind);
        e.setFxScale(scale);
        e.m_7678_(x, y, z, yaw, 0);
        e.m_146922_(yaw);
        e.f_19859_ = yaw;
        sl.m_7967_(e);
        return e;
    }

    /** Keep an offset position relative to the owner (wings behind the back). */
    public ImuFxEntity follow(LivingEntity owner, double back, double up) {
        // If followHead was set earlier it stays set, and head mode still wins over the back/up
        // offset given here.
        this.follow = owner.m_20148_();
        this.followBack = back;
        this.followUp = up;
        return this;
    }

    /** Follow the owner's eye position with their head rotation. */
    public ImuFxEntity followHead(LivingEntity owner) {
        // followBack and followUp keep whatever they held before, but they are ignored while
        // followHead is set.
        this.follow = owner.m_20148_();
        this.followHead = true;
        return this;
    }

    public void extendLife(int ticks) {
        // Negative amounts are dropped. For example, extendLife(20) on a GRAM_SLASH (life 10)
        // keeps it alive until age 30.
        this.extraLife += Math.max(0, ticks);
    }

    // === data =================================================================

    @Override
    protected void m_8097_() {
        // The defaults are kind 0 (OMEN_BURST), scale 1, requested mode AUTO and shown mode FOLD.
        f_19804_.m_135372_(KIND, 0);
        f_19804_.m_135372_(SCALE, 1f);
        f_19804_.m_135372_(MODE, ImuWings.Mode.AUTO.ordinal());
        f_19804_.m_135372_(SHOWN, ImuWings.Mode.FOLD.ordinal());
    }

    public Kind getKind() {
        // The read goes through byId, so an out-of-range synced value is clamped to a valid kind.
        return Kind.byId((Integer) f_19804_.m_135370_(KIND));
    }

    public void setKind(Kind kind) {
        f_19804_.m_135381_(KIND, kind.ordinal());
    }

    public float getFxScale() {
        return (Float) f_19804_.m_135370_(SCALE);
    }

    public void setFxScale(float s) {
        f_19804_.m_135381_(SCALE, s);
    }

    public ImuWings.Mode getWingMode() {
        return ImuWings.Mode.byId((Integer) f_19804_.m_135370_(MODE));
    }

    public void setWingMode(ImuWings.Mode mode) {
        f_19804_.m_135381_(MODE, mode.ordinal());
    }

    /**
     * There is no public setter for this value; only updateWornMode writes SHOWN, and only on the
     * server.
     */
    public ImuWings.Mode getShownWingMode() {
        return ImuWings.Mode.byId((Integer) f_19804_.m_135370_(SHOWN));
    }

    // === behavior ===========================================================

    @Override
    public void m_8119_() {
        super.m_8119_();
        age++;

        // Everything after this branch runs only on the server: following, the worn pose and
        // removal are all decided there.
        if (m_9236_().f_46443_) {
            // client-side spawn effects run once, shortly after spawning
            if (age == 2) {
                ImuClientFx.onSpawn(this);
            }
            return;
        }

        Kind kind = getKind();

        if (follow != null && m_9236_() instanceof ServerLevel sl) {
            // The owner is found again by UUID each tick, so an owner that left or was unloaded
            // comes back as null.
            Entity o = sl.m_8791_(follow);
            boolean worn = kind == Kind.WINGS_WORN;
            // Wings must NEVER linger on a player: die if the owner is gone/left or
            // isn't wearing the wings any more.
            if (o == null || !o.m_6084_() || o.m_9236_() != m_9236_()
                    || (worn && !(o instanceof LivingEntity les && ImuWings.isEquipped(les)))) {
                m_146870_();
                return;
            }
            // Head mode copies the owner's eye position and the owner's yaw and pitch, with no
            // offset.
            if (followHead && o instanceof LivingEntity heady) {
                Vec3 eye = heady.m_146892_();
                m_6034_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
                m_146922_(heady.f_20885_);
                m_146926_(heady.m_146909_());
            } else {
                // For a yaw of 0, sin is 0 and cos is 1, so the effect sits followBack blocks
                // toward -z; for a yaw of 90 it sits followBack blocks toward +x. In both cases it
                // is raised by followUp.
                float yaw = o instanceof LivingEntity live ? live.f_20883_ : o.m_146908_();
                double rad = Math.toRadians(yaw);
                m_6034_(o.m_20185_() + Math.sin(rad) * followBack,
                        o.m_20186_() + followUp,
                        o.m_20189_() - Math.cos(rad) * followBack);
                m_146922_(yaw);
            }
            // Only worn wings read the owner's movement; every other kind keeps SHOWN at its FOLD
            // default.
            if (worn) {
                updateWornMode(o);
            }
        }

        // The check runs every server tick, even for followers. For example, a FLARE kind (life 8)
        // with no extension is removed on the tick its age becomes 8.
        if (age >= kind.life + extraLife) {
            m_146870_();
        }
    }

    /**
     * AUTO driver: glide while fall-flying or falling fast, flap while otherwise airborne,
     * fold on the ground, in water or when riding.
     */
    private void updateWornMode(Entity owner) {
        ImuWings.Mode req = getWingMode();
        ImuWings.Mode shown = req;
        // dy is the owner's change in height since the previous call.
        double dy = Double.isNaN(lastOwnerY) ? 0 : owner.m_20186_() - lastOwnerY;
        lastOwnerY = owner.m_20186_();
        // A requested mode other than AUTO is shown unchanged, and airTicks is not updated.
        if (req == ImuWings.Mode.AUTO) {
            boolean grounded = owner.m_20096_() || owner.m_20069_() || owner.m_20159_();
            // airTicks resets on any grounded tick, so hops shorter than three airborne ticks keep
            // the wings folded.
            airTicks = grounded ? 0 : airTicks + 1;
            // Fall-flying glides at once, without waiting for airTicks to build up.
            if (owner instanceof LivingEntity les && les.m_21255_()) {
                shown = ImuWings.Mode.GLIDE;
            } else if (!grounded && airTicks >= 3) {
                // After three airborne ticks, rising or sinking slower than 0.12 per tick flaps,
                // and a faster descent glides. For example, a dy of -0.08 gives FLAP and a dy of
                // -0.3 gives GLIDE.
                shown = dy > -0.12 ? ImuWings.Mode.FLAP : ImuWings.Mode.GLIDE;
            } else {
                shown = ImuWings.Mode.FOLD;
            }
        }
        if (shown != getShownWingMode()) {
            f_19804_.m_135381_(SHOWN, shown.ordinal());
        }
    }

    // === entity basics ======================================================

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public boolean m_20147_() {
        return true;
    }

    @Override
    public boolean m_6783_(double distance) {
        // visible from far away
        return distance < 160.0 * 160.0;
    }

    /**
     * Both tag hooks are empty, so follow, age and extension never go into or come from a
     * CompoundTag.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's NetworkHooks builds the spawn packet for this entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    // === animation ==========================================================

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Sets the Kind's clip every tick (GeckoLib only restarts on a change).
        controllers.add(new AnimationController<>(this, "main", 0, state -> {
            // Worn wings are left to the second controller, so this one stops for them.
            if (getKind() == Kind.WINGS_WORN) return PlayState.STOP;
            Kind k = getKind();
            if (k == Kind.DEMON_WINGS) {
                // Demon wings and horns play emerge once and then loop another clip. Every other
                // kind plays its clip once and holds the last frame until it is removed.
                state.getController().setAnimation(RawAnimation.begin().thenPlay("emerge").thenLoop("flap"));
            } else if (k == Kind.DEMON_HORNS) {
                state.getController().setAnimation(RawAnimation.begin().thenPlay("emerge").thenLoop("idle"));
            } else {
                state.getController().setAnimation(RawAnimation.begin().thenPlayAndHold(k.animation));
            }
            return PlayState.CONTINUE;
        }));
        // The transition length of 8 blends between wing poses, while the main controller switches
        // with a transition of 0.
        controllers.add(new AnimationController<>(this, "worn", 8, state -> {
            if (getKind() != Kind.WINGS_WORN) {
                return PlayState.STOP;
            }
            // The pose comes from the synced shown mode, so the client follows the server's
            // updateWornMode. FOLD, AUTO and any other mode without its own case all fall back to
            // fold.
            String anim = switch (getShownWingMode()) {
                case FLAP -> "flap_loop";
                case GLIDE -> "glide";
                case SPREAD -> "spread";
                default -> "fold";
            };
            state.getController().setAnimation(RawAnimation.begin().thenLoop(anim));
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
