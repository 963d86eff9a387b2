/*
 * Defines a hostile GeckoLib mob whose animation choice, AI and two-stage death are coordinated
 * through synced data. setAnimation writes a clip name together with an incrementing ANIM_GEN and
 * arms attackAnimTimer. m_6075_ copies these back into animationprocedure and sets
 * animForceRestart, so the "procedure" controller replays the clip. While animationprocedure is
 * "empty", the "movement" controller plays death, guard, a weighted idle clip or walk instead. The
 * first death only awakens the mob and starts a 60-tick countdown in persistent data; rebirth then
 * restores health and adds a damage modifier. A second death is final.
 */
package net.mcreator.umpremake.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.item.ImuBladeItem;
import net.mcreator.umpremake.procedures.AIImuNpcProcedure;
import net.mcreator.umpremake.util.ImuDomiReversi;
import net.mcreator.umpremake.util.ImuVfx;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class UmpImuEntity extends Monster implements GeoEntity {
	/**
	 * ANIM_GEN increases on every setAnimation, so issuing the same clip twice still changes
	 * synced data and lets other sides restart it.
	 */
	public static final EntityDataAccessor<String> ANIMATION = SynchedEntityData.m_135353_(UmpImuEntity.class, EntityDataSerializers.f_135030_);
	public static final EntityDataAccessor<Integer> ANIM_GEN = SynchedEntityData.m_135353_(UmpImuEntity.class, EntityDataSerializers.f_135028_);
	/** 날개 모드(기본 -1). 서버가 클라이언트로 동기화한다. */
	public static final EntityDataAccessor<Integer> WINGS_MODE = SynchedEntityData.m_135353_(UmpImuEntity.class, EntityDataSerializers.f_135028_);
	/** 각성: 0 미각성 → 1 각성. 첫 사망 시 1이 되어 그 후엔 죽으면 완전 사망. */
	public static final EntityDataAccessor<Integer> AWAKENED = SynchedEntityData.m_135353_(UmpImuEntity.class, EntityDataSerializers.f_135028_);
	/** 재생 중 여부: 첫 사망 후 부활까지 서버가 켜 두고 클라이언트로 동기화한다. */
	public static final EntityDataAccessor<Integer> REBIRTHING = SynchedEntityData.m_135353_(UmpImuEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Because the modifier id is fixed, rebirth can remove an earlier copy before adding a new
	 * one, and the damage buff never stacks.
	 */
	private static final UUID REBORN_MOD = UUID.fromString("8f2e1a4b-6c3d-4e7f-9b12-3d5e7f9a1c23");
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * "empty" means no action clip is active: the procedure controller stops and the movement
	 * controller takes over.
	 */
	public String animationprocedure = "empty";
	/**
	 * This is the last clip procedurePredicate started. Comparing against it keeps a running clip
	 * from being restarted on every evaluation.
	 */
	String prevAnim = "empty";

	/**
	 * The timer counts down once per full m_8119_ pass, and isPoseFinished reports true at 0.
	 * holdAnimation can only raise it.
	 */
	private int attackAnimTimer;
	private int animGen;              // 서버 시퀀스 (setAnimation 호출마다 +1)
	/**
	 * This is the last ANIMATION value seen by m_6075_; together with animGen it detects a new
	 * request.
	 */
	private String syncedAnim = "empty";
	private boolean animForceRestart; // 같은 클립이어도 처음부터 다시 재생

	// 아이들 클립: 가중치 무작위 추첨, 직전과 같은 클립은 연속으로 고르지 않는다.
	private static final String[] IDLES = {
			"animation.imu.idle_1", "animation.imu.idle_2", "animation.imu.idle_3",
			"animation.imu.idle_4", "animation.imu.idle_5", "animation.imu.idle_6"};
	private static final int[] IDLE_WEIGHT = {5, 3, 2, 2, 2, 2}; // 1(기본 idle)이 가장 자주
	/**
	 * This total must equal the sum of IDLE_WEIGHT (5+3+2+2+2+2 = 16). If it were larger, the
	 * extra rolls would all fall to the last clip.
	 */
	private static final int IDLE_WEIGHT_TOTAL = 16;
	private String idleClip = IDLES[0];
	/**
	 * Starting at -1 means the first pick can never count as a repeat.
	 */
	private int idleIndex = -1;
	private boolean idleWantsPick = true;

	// movementPredicate 가 현재 재생 중인 이동 모드(death/guard/idle/walk, 액션 중엔 빈 문자열)
	private String moveMode = "";
	/** 다음 아이들 교체를 허용하는 엔티티 나이(틱). */
	private int idleSwapAt = 0;
	private String pickIdle() {
		int roll = f_19796_.m_188503_(IDLE_WEIGHT_TOTAL);
		int idx = IDLES.length - 1;
		for (int i = 0; i < IDLES.length; i++) {
			// Subtracts weights until the roll goes negative: rolls 0-4 pick idle_1 and 5-7 pick
			// idle_2. For example, roll 6 becomes 1 after idle_1 and -2 after idle_2, giving idx
			// 1.
			roll -= IDLE_WEIGHT[i];
			if (roll < 0) { idx = i; break; }
		}
		if (idx == idleIndex && IDLES.length > 1)
			idx = (idx + 1 + f_19796_.m_188503_(IDLES.length - 1)) % IDLES.length;
		idleWantsPick = false;
		idleIndex = idx;
		return idleClip = IDLES[idx];
	}

	public UmpImuEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(umpremakeModEntities.IMU_NPC.get(), world);
	}

	public UmpImuEntity(EntityType<UmpImuEntity> type, Level world) {
		super(type, world);
		this.f_21364_ = 0;
		this.m_21557_(false);
		this.m_274367_(1.0F);
		this.m_21530_();
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		// m_6075_ ignores "undefined", so a fresh or reloaded entity keeps its own
		// animationprocedure until the first setAnimation.
		this.f_19804_.m_135372_(ANIMATION, "undefined");
		this.f_19804_.m_135372_(ANIM_GEN, 0);
		this.f_19804_.m_135372_(WINGS_MODE, -1);
		this.f_19804_.m_135372_(AWAKENED, 0);
		this.f_19804_.m_135372_(REBIRTHING, 0);
	}

	public boolean isRebirthing() {
		return this.f_19804_.m_135370_(REBIRTHING) == 1;
	}

	public void setRebirthing(boolean on) {
		int v = on ? 1 : 0;
		if (this.f_19804_.m_135370_(REBIRTHING) != v)
			this.f_19804_.m_135381_(REBIRTHING, v);
	}

	@Override
	public void m_7350_(EntityDataAccessor<?> key) {
		super.m_7350_(key);
		if (REBIRTHING.equals(key) && this.f_19804_.m_135370_(REBIRTHING) == 1)
			this.f_20919_ = 0; // 재생이 켜지면 사망 타이머 초기화
	}

	public int getWingsMode() {
		return this.f_19804_.m_135370_(WINGS_MODE);
	}

	public void setWingsMode(int mode) {
		if (this.f_19804_.m_135370_(WINGS_MODE) != mode)
			this.f_19804_.m_135381_(WINGS_MODE, mode);
	}

	public int getAwakened() {
		return this.f_19804_.m_135370_(AWAKENED);
	}

	public void setAwakened(int awakened) {
		if (this.f_19804_.m_135370_(AWAKENED) != awakened)
			this.f_19804_.m_135381_(AWAKENED, awakened);
	}

	/** 클립을 재생하고 최소 지정 틱 동안 포즈 타이머를 유지한다. */
	public void holdAnimation(String clip, int ticks) {
		this.setAnimation(clip);
		// Keeps the longer of the clip's default timer and the requested hold. sword_rotate sets
		// 30, so a hold of 50 leaves 50, while a hold of 10 leaves 30.
		this.attackAnimTimer = Math.max(this.attackAnimTimer, ticks);
		this.animHoldTicks = 0;
	}

	public String getSyncedAnimation() {
		return this.f_19804_.m_135370_(ANIMATION);
	}

	public void setAnimation(String animation) {
		// 서버 권위: 동기화 데이터로 전송 → 클라이언트가 애니메이션 클립 재생
		this.f_19804_.m_135381_(ANIMATION, animation);
		// The pre-increment makes the first request send 1, which differs from the registered
		// default of 0.
		this.f_19804_.m_135381_(ANIM_GEN, ++this.animGen);
		this.animationprocedure = animation;
		switch (animation) {
			case "kick_rotate1" -> this.attackAnimTimer = 20;
			case "punch_overhead" -> this.attackAnimTimer = 50;
			case "sword_rotate" -> this.attackAnimTimer = 30;
			case "right_arm_front" -> this.attackAnimTimer = 20;
			case "both_arm_up" -> this.attackAnimTimer = 40;
			case "sword_overhead" -> this.attackAnimTimer = 40;
			case "guard" -> this.attackAnimTimer = 20;
			// With 9999, isPoseFinished stays false for the whole death, until rebirth's
			// setAnimation("empty") resets the timer to 0.
			case "death" -> this.attackAnimTimer = 9999;
			// Unlisted clips, including the melee swings, get 20 ticks, and "empty" clears the
			// timer.
			default -> this.attackAnimTimer = animation.equals("empty") ? 0 : 20;
		}
		this.animHoldTicks = 0; // 새 클립 → 고정 감지 카운터 리셋
	}

	public void setAnimationProcedure(String animationProcedure) {
		// Changes only the local field; the next m_6075_ overwrites it whenever ANIMATION differs
		// and is not "undefined".
		this.animationprocedure = animationProcedure;
	}

	public boolean isPoseFinished() {
		return this.attackAnimTimer <= 0;
	}

	public boolean isAnimStuck() {
		// More than 80 consecutive non-empty ticks counts as stuck; setAnimation and holdAnimation
		// reset the count.
		return this.animHoldTicks > 80;
	}

	/** 서버에서만 애니메이션을 설정한다(클라이언트 호출은 무시). */
	@Override
	public void triggerAnim(String controllerName, String animationName) {
		if (!this.m_9236_().m_5776_()) {
			this.setAnimation(animationName);
		}
	}

	protected void m_8099_() {
		this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.2, false) {
			protected double m_6639_(LivingEntity entity) {
				return 10.240000000000002 + entity.m_20205_();
			}
		});
		// 크리에이티브/관전자가 아닌 플레이어와, 같은 종족·악마가 아닌 다른 몹을 대상으로 삼는다.
		this.f_21346_.m_25352_(2, new HurtByTargetGoal(this));
		this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Player.class, 10, false, false,
				t -> t instanceof Player p && !p.m_7500_() && !p.m_5833_()));
		this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this, Mob.class, 10, false, false,
				t -> !(t instanceof UmpImuEntity) && !ImuDomiReversi.isDemon(t)));
		this.f_21345_.m_25352_(5, new RandomStrollGoal(this, 1.0D) {
			@Override
			public boolean m_8036_() {
				return super.m_8036_() && this.f_25725_.m_5448_() == null;
			}
		});
		this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
		this.f_21345_.m_25352_(7, new FloatGoal(this));
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.32).m_22268_(Attributes.f_22276_, 1000).m_22268_(Attributes.f_22284_, 30)
				.m_22268_(Attributes.f_22285_, 2).m_22268_(Attributes.f_22281_, 10).m_22268_(Attributes.f_22278_, 1)
				.m_22268_(Attributes.f_22282_, 0.5).m_22268_(Attributes.f_22277_, 32);
	}

	public MobType m_6336_() {
		return MobType.f_21640_;
	}

	public boolean m_6785_(double distance) {
		return false;
	}

	public SoundEvent m_7975_(DamageSource damagesource) {
		return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.hurt"));
	}

	public SoundEvent m_5592_() {
		return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.death"));
	}

	private int animHoldTicks; // empty 가 아닌 animationprocedure 가 유지된 틱 수 — 80틱 초과면 isAnimStuck

	@Override
	public void m_8119_() {
		// 재생: 전용 카운트다운이 끝나면 부활한다. 그동안 일반 틱은 돌지 않는다.
		if (!this.m_9236_().f_46443_ && this.getPersistentData().m_128471_("imu_rebirthing")) {
			// The countdown is kept in persistent data and drops by one per server call. Using <=
			// also ends it if the stored value is already 1 or lower. Returning early skips super,
			// the timer and the AI.
			int rt = this.getPersistentData().m_128451_("imu_rebirth_ticks") - 1;
			this.getPersistentData().m_128405_("imu_rebirth_ticks", rt);
			if (rt <= 0)
				this.rebirth();
			return;
		}
		super.m_8119_();
		// This runs only outside the rebirth branch, so attackAnimTimer is frozen during the
		// countdown.
		if (this.attackAnimTimer > 0)
			this.attackAnimTimer--;

		// 같은 animationprocedure 유지 시간을 센다. empty(일반 모드)면 리셋.
		if (this.animationprocedure.equals("empty"))
			this.animHoldTicks = 0;
		else
			this.animHoldTicks++;

		// AI 실행 전후로 두 상태 효과를 제거한다.
		this.m_21195_(MobEffects.f_19620_);
		this.m_21195_(MobEffects.f_19591_);
		// AI 는 서버에서만 실행
		if (!this.m_9236_().f_46443_) {
			AIImuNpcProcedure.execute(this.m_9236_(), this);
		}
		this.m_21195_(MobEffects.f_19620_);
		this.m_21195_(MobEffects.f_19591_);
		if (!this.m_9236_().f_46443_) {
			ItemStack held = this.m_21205_();
			if (held.m_41720_() instanceof ImuBladeItem)
				held.m_41751_(held.m_41784_()); // 태그를 다시 설정해 동기화되게 한다
		}
	}

	/** AI 프로시저에서 점프시킬 때 사용. */
	public void aiJump() {
		this.m_6135_();
	}

	@Override
	public void m_6075_() {
		super.m_6075_();
		String sync = this.getSyncedAnimation();
		if (!sync.equals(this.animationprocedure) && !sync.equals("undefined"))
			this.animationprocedure = sync;
		int gen = this.f_19804_.m_135370_(ANIM_GEN);
		// 시퀀스나 클립이 바뀌면 같은 클립이어도 처음부터 다시 재생
		if (gen != this.animGen || !sync.equals(this.syncedAnim)) {
			this.animGen = gen;
			this.syncedAnim = sync;
			if (!sync.equals("undefined")) {
				this.animationprocedure = sync;
				this.animForceRestart = true;
			}
		}
	}

	@Override
	public boolean m_7327_(Entity target) {
		// Each melee hit picks one of four swings at random, and each gets setAnimation's 20-tick
		// default timer.
		List<String> swings = List.of("punch_right", "punch_left", "kick_right", "sword_to_right");
		this.setAnimation(swings.get(ThreadLocalRandom.current().nextInt(swings.size())));
		return super.m_7327_(target);
	}

	@Override
	public void m_6667_(DamageSource source) {
		// 첫 사망: 완전히 죽지 않고 각성 후 재생 카운트다운(60틱)을 시작한다.
		if (this.getAwakened() == 0) {
			this.setAnimation("death");
			this.f_20919_ = 0;
			if (!this.m_9236_().f_46443_) {
				this.setAwakened(1);
				this.setRebirthing(true); // 클라이언트에도 재생 상태 동기화
				// The early branch of m_8119_ reads this value and decrements it.
				this.getPersistentData().m_128405_("imu_rebirth_ticks", 60);
				// The server checks this flag in m_8119_ and m_6153_, while REBIRTHING carries the
				// state to clients. Returning skips the inherited death handling.
				this.getPersistentData().m_128379_("imu_rebirthing", true);
			}
			return;
		}
		this.setAnimation("death");
		this.f_20919_ = 0;
		super.m_6667_(source);
	}

	@Override
	protected void m_6153_() {
		// Both flags are checked because clients only see the synced one, while the server sets
		// both.
		if (this.isRebirthing() || this.getPersistentData().m_128471_("imu_rebirthing")) {
			this.f_20919_ = 0; // 재생이 끝날 때까지 엔티티를 남긴다(제거 안 함)
			return;
		}
		++this.f_20919_;
		// Using == 40 makes the removal happen exactly once, on the server.
		if (this.f_20919_ == 40 && !this.m_9236_().f_46443_) {
			this.m_21226_();
			this.m_142687_(Entity.RemovalReason.KILLED);
		}
	}

	/** 재생 완료 — 제자리에서 체력 75%로 부활하고 공격력 +20% 버프. */
	private void rebirth() {
		// Removing both keys stops the countdown branch, and clearing REBIRTHING lets m_6153_
		// advance again on a later death.
		this.getPersistentData().m_128473_("imu_rebirthing");
		this.getPersistentData().m_128473_("imu_rebirth_ticks");
		this.setRebirthing(false);
		float maxHp = this.m_21233_();
		// For example, a maximum of 1000 restores 750.
		this.m_21153_(maxHp * 0.75F);
		AttributeInstance dmg = this.m_21051_(Attributes.f_22281_);
		if (dmg != null) {
			dmg.m_22120_(REBORN_MOD);
			// With MULTIPLY_BASE, 0.20 adds 20% of the base value, so a base of 10 becomes 12
			// before other modifiers.
			dmg.m_22118_(new AttributeModifier(REBORN_MOD, "imu_reborn",
					0.20D, AttributeModifier.Operation.MULTIPLY_BASE));
		}
		this.m_6710_(null);
		// Returning to "empty" gives animation back to the movement controller and zeroes
		// attackAnimTimer.
		this.setAnimation("empty");
		this.f_20919_ = 0; // DeathTime 초기화 → 이후 사망 시 정상 타이머
		if (this.m_9236_() instanceof ServerLevel sl) {
			Vec3 c = this.m_20182_().m_82520_(0, this.m_20206_() * 0.5, 0); // 본체 중심에서 발동(발 아래 아님)
			ImuVfx.flare(sl, c, 3f, ImuVfx.Tint.SHADOW);
			ImuVfx.burst(sl, ImuVfx.Tint.SHADOW.dust(1.6f), c, 30, 0.7f);
			ImuVfx.abyss(sl, c, 2.5f);
			ImuVfx.circle(sl, c, 3f, ImuVfx.Tint.SHADOW);
			ImuVfx.shock(sl, c, 4f, ImuVfx.Tint.SHADOW);
			ImuVfx.pillar(sl, c, 2.5f, ImuVfx.Tint.SHADOW);
			ImuVfx.debris(sl, c, 2.0, 20);
			sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11894_,
					SoundSource.HOSTILE, 1.2f, 0.6f);
			sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11736_,
					SoundSource.HOSTILE, 1.0f, 0.8f);
			sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_215771_,
					SoundSource.HOSTILE, 1.5f, 0.8f);
		}
	}

	@Override
	public EntityDimensions m_6972_(Pose pose) {
		// Scales the inherited dimensions by 1.3 for every pose.
		return super.m_6972_(pose).m_20388_(1.3f);
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		// Only animationprocedure and AWAKENED are written here. WINGS_MODE, REBIRTHING and the
		// timers are not.
		tag.m_128359_("animation", this.animationprocedure); // 애니메이션·각성 상태 저장
		tag.m_128405_("imu_awakened", this.getAwakened());
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		if (tag.m_128441_("animation"))
			this.animationprocedure = tag.m_128461_("animation");
		if (tag.m_128441_("imu_awakened"))
			this.setAwakened(tag.m_128451_("imu_awakened"));
	}

	private PlayState movementPredicate(AnimationState<UmpImuEntity> event) {
		if (this.animationprocedure.equals("empty")) {
			// 사망 중이면 death 를 한 번만 재생하고 idle 로 돌아가지 않는다.
			if (this.m_21224_()) {
				if (!"death".equals(moveMode)) { moveMode = "death"; return event.setAndContinue(RawAnimation.begin().thenPlay("death")); }
				return PlayState.CONTINUE;
			}
			// 정지 판정은 limbSwingAmount 와 이동 여부로, idle 은 6개 중 가중치 추첨.
			if (Math.abs(event.getLimbSwingAmount()) < 0.15F && !event.isMoving()) {
				// 웅크린 상태면 guard 루프
				if (this.m_6144_()) {
					if (!"guard".equals(moveMode)) { moveMode = "guard"; return event.setAndContinue(RawAnimation.begin().thenLoop("guard")); }
					return PlayState.CONTINUE;
				}
				// idle 재생 중이고 컨트롤러가 멈추지 않았으며 교체 시점 전이면 그대로 유지
				if ("idle".equals(moveMode) && !idleWantsPick && event.getController().getAnimationState() != AnimationController.State.STOPPED && this.f_19797_ < idleSwapAt)
					return PlayState.CONTINUE;
				moveMode = "idle";
				// The next idle swap falls 140 to 259 ticks later. For example, age 1000 with a
				// random 50 gives 1190.
				idleSwapAt = this.f_19797_ + 140 + f_19796_.m_188503_(120);
				return event.setAndContinue(RawAnimation.begin().thenPlay(this.pickIdle()));
			}
			if (!"walk".equals(moveMode)) { moveMode = "walk"; return event.setAndContinue(RawAnimation.begin().thenLoop("walk")); }
			return PlayState.CONTINUE;
		}
		// Clearing moveMode makes every branch above restart its clip when the mob returns to
		// "empty", because each one compares against moveMode.
		moveMode = "";
		idleWantsPick = true; // 액션 후 idle 복귀 시 즉시 재추첨
		return PlayState.STOP;
	}

	private PlayState procedurePredicate(AnimationState<UmpImuEntity> event) {
		if (this.animationprocedure.equals("empty")) {
			this.prevAnim = "empty";
			return PlayState.STOP;
		}
		// 재시작 요청이 아니고 같은 클립이면 재설정하지 않는다. 재생이 끝났으면 STOP.
		if (!this.animForceRestart && this.animationprocedure.equals(this.prevAnim)) {
			if (event.getController().getAnimationState() == AnimationController.State.STOPPED)
				return PlayState.STOP;
			return PlayState.CONTINUE;
		}
		this.animForceRestart = false;
		this.prevAnim = this.animationprocedure;
		// Forcing the reset replays the clip from the start even when the controller already holds
		// the same clip, which is what animForceRestart requests.
		event.getController().forceAnimationReset();
		event.getController().setAnimation(RawAnimation.begin().thenPlay(this.animationprocedure));
		return PlayState.CONTINUE;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar data) {
		// Movement returns STOP whenever a procedure clip is set, and procedure returns STOP on
		// "empty", so at most one controller drives the model at a time.
		data.add(new AnimationController(this, "movement", 1, this::movementPredicate));
		data.add(new AnimationController(this, "procedure", 1, this::procedurePredicate));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

}
