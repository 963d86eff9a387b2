/*
 * Provides the visible body that PhoenixForm.ensureEntity spawns for a player in full form; the
 * body removes itself once its owner is no longer in form. The owner is held as a synched UUID and
 * looked up again in the entity's level on every use. Each tick the body snaps to the owner's
 * position and yaw and eases roll and pitch values toward targets taken from the owner's turning
 * and velocity. On the server it also keeps fire off the owner, and on the client it runs the aura
 * effects. GeckoLib controllers pick a looping flight clip from the owner's velocity and play
 * one-shot clips triggered by name, such as the "spawn" clip sent from PhoenixForm.enter.
 */
package net.mcreator.umpremake.phoenix;

import java.util.Optional;
import java.util.UUID;

import net.mcreator.umpremake.phoenix.client.PhoenixClientFx;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Visual body of the Phoenix full form. It follows its owner every tick, banks and
 * pitches with the owner's movement, keeps the owner from burning, and drives the
 * flight and action animations. It despawns once the owner leaves the form.
 */
public class PhoenixFormEntity extends Entity implements GeoEntity {
	/**
	 * Synched to clients so both sides can resolve the same owner; it stays empty until setOwner
	 * is called.
	 */
	public static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(
			PhoenixFormEntity.class, EntityDataSerializers.f_135041_);

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	// Flight posture for rendering; the *O fields hold the previous tick's values.
	public float visualPitch, visualPitchO, visualRoll, visualRollO;
	private float lastYaw;
	private int age;

	private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.phoenix_full.idle");
	private static final RawAnimation FLY = RawAnimation.begin().thenLoop("animation.phoenix_full.fly");
	private static final RawAnimation GLIDE = RawAnimation.begin().thenLoop("animation.phoenix_full.glide");
	private static final RawAnimation DIVE = RawAnimation.begin().thenLoop("animation.phoenix_full.dive");

	public PhoenixFormEntity(EntityType<?> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
	}

	public void setOwner(Player p) {
		this.f_19804_.m_135381_(OWNER, Optional.of(p.m_20148_()));
	}

	public Player getOwner() {
		// Returns null when the UUID is unset or no player with it is in this entity's level.
		return this.f_19804_.m_135370_(OWNER).map(this.m_9236_()::m_46003_).orElse(null);
	}

	@Override
	protected void m_8097_() {
		this.f_19804_.m_135372_(OWNER, Optional.empty());
	}

	/**
	 * Nothing is read or written here, so the owner does not survive a save; a reloaded body has
	 * no owner and the server tick removes it after 40 ticks.
	 */
	@Override
	protected void m_7378_(CompoundTag tag) {
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	public boolean m_6087_() {
		return false;
	}

	@Override
	public boolean m_20068_() {
		return true;
	}

	// render up to 256 blocks away
	@Override
	public boolean m_6783_(double d) {
		// The argument is a squared distance: 256 * 64 * 4 = 65536, which is 256 squared.
		return d < 256 * 64 * 4;
	}

	@Override
	public AABB m_6921_() {
		// Widens the culling box by 8, 6 and 8 blocks so a model larger than the hitbox is not
		// culled too early.
		return this.m_20191_().m_82377_(8, 6, 8);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		age++;
		Player owner = getOwner();
		if (owner == null) {
			// The 40-tick grace period gives a freshly spawned body time to resolve its owner
			// before it is removed.
			if (!this.m_9236_().f_46443_ && age > 40) this.m_146870_();
			return;
		}
		if (!this.m_9236_().f_46443_ && !PhoenixForm.isFull(owner)) {
			this.m_146870_();
			return;
		}
		// follow the player exactly
		this.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
		float yaw = owner.m_146908_();
		this.m_146922_(yaw);
		this.f_19859_ = owner.f_19859_;
		this.m_146926_(0f);

		// bank into turns: roll opposite the yaw change; damped so jitters don't snap it
		float turn = Mth.m_14177_(yaw - lastYaw);
		lastYaw = yaw;
		// Example: turning from yaw 10 to 20 gives turn 10, so the target is -24, and the first
		// tick moves roll 18% of the way, to -4.32. The clamp at ±34 is reached once a single tick
		// turns more than about 14.2 degrees.
		float bankTarget = Mth.m_14036_(-turn * 2.4f, -34f, 34f);
		visualRollO = visualRoll;
		visualRoll += (bankTarget - visualRoll) * 0.18f;

		// dive/climb pitch from actual velocity (falling = nose down)
		Vec3 v = owner.m_20184_();
		double h = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
		// Positive values mean nose down. Example: vy -0.5 with h 0.08 gives atan2(0.5, 0.08) ≈
		// 80.9 degrees, which is clamped to 80. The 0.08 floor keeps a near-vertical drop from
		// reaching 90.
		float target = (!owner.m_20096_() && (h > 0.05 || Math.abs(v.f_82480_) > 0.1))
				? (float) Math.toDegrees(Math.atan2(-v.f_82480_, Math.max(h, 0.08))) : 0f;
		visualPitchO = visualPitch;
		visualPitch += (Mth.m_14036_(target, -70f, 80f) - visualPitch) * 0.2f;

		if (!this.m_9236_().f_46443_) {
			// the owner never burns while in form
			owner.m_20095_();
			// Fire resistance lasts 60 ticks and is added only when absent, so it is renewed
			// whenever it runs out.
			if (!owner.m_21023_(MobEffects.f_19607_))
				owner.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 60, 0, false, false, false));
		}

		if (this.m_9236_().f_46443_) {
			// client-only aura FX
			DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> PhoenixClientFx.tickAura(this, owner));
		}
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar c) {
		// flight body posture (phoenix_full)
		c.add(new AnimationController<>(this, "move", 6, state -> {
			Player o = getOwner();
			if (o == null || o.m_20096_()) return state.setAndContinue(IDLE);
			Vec3 v = o.m_20184_();
			double h = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
			// Dive is tested before glide, so fast horizontal movement while dropping faster than
			// 0.6 per tick counts as a dive.
			if (v.f_82480_ < -0.6 && h > 0.2) return state.setAndContinue(DIVE);
			if (h > 0.55) return state.setAndContinue(GLIDE);
			return state.setAndContinue(FLY);
		}));
		// one-shot action clips, fired by trigger
		c.add(new AnimationController<>(this, "action", 2, s -> PlayState.STOP)
				.triggerableAnim("talon", RawAnimation.begin().then("animation.phoenix_full.talon_slash", Animation.LoopType.PLAY_ONCE))
				.triggerableAnim("burst", RawAnimation.begin().then("animation.phoenix_full.flame_burst", Animation.LoopType.PLAY_ONCE))
				.triggerableAnim("rebirth", RawAnimation.begin().then("animation.phoenix_full.rebirth", Animation.LoopType.PLAY_ONCE))
				.triggerableAnim("spawn", RawAnimation.begin().then("animation.phoenix_full.transform_in", Animation.LoopType.PLAY_ONCE)));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}
}
