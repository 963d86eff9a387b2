package net.mcreator.umpremake.seamonster;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Monstruo marino genérico. Cada variante se distingue por su
 * {@link SeaMonsterType} (vida, velocidad, daño, alcance del mordisco, potencia y
 * alcance del rugido, posición de la boca). La IA (merodear, cazar, morder, rugir)
 * y las animaciones de GeckoLib, enrutadas por {@link SeaMonsterType#id}, son
 * compartidas.
 */
public class SeaMonsterEntity extends WaterAnimal implements GeoEntity, Enemy {

	/** Ticks entre el inicio de la animación de mordisco y el golpe. */
	private static final int BITE_WINDUP_TICKS = 11;

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	private final SeaMonsterType monster;

	// Bocado
	private int biteDelay = -1;

	/**
	 * Presa "digerida": tras matar a una presa, durante este tiempo sólo caza a
	 * jugadores, o a cualquiera si hay algún jugador cerca.
	 */
	private static final int DIGEST_TICKS = 600;
	private int digestUntil = -1;

	// Busca-al-jugador cacheado por tick (evita un getEntities en cada consulta).
	private int playerScanTick = -1;
	private boolean playerNearby;

	// Bufos de la región: vida aplicada una sola vez, Haki refrescado periódicamente.
	private boolean regionApplied;
	private int buffRefresh;

	// Temor al Haki del Soberano.
	private static final int FEAR_MIN_AMP = 4; // amplificador mínimo que le asusta
	private static final int FEAR_RANGE = 28;
	private net.minecraft.world.entity.LivingEntity fearedBy;
	private int fearScanCooldown;
	private int fleeUntil;

	public SeaMonsterEntity(EntityType<? extends SeaMonsterEntity> type, Level level, SeaMonsterType monster) {
		super(type, level);
		this.monster = monster;
		this.f_21342_ = new SwimControl(this);
		this.f_21365_ = new FrozenLookControl(this);
		this.f_21364_ = monster.xp;
		this.f_19811_ = true; // sin culling
	}

	public SeaMonsterType getMonsterType() {
		return monster;
	}

	public static AttributeSupplier.Builder createAttributes(SeaMonsterType t) {
		return Mob.m_21552_().m_22268_(Attributes.f_22276_, t.health)
				.m_22268_(Attributes.f_22279_, t.speed).m_22268_(Attributes.f_22281_, t.damage)
				.m_22268_(Attributes.f_22282_, 2.0).m_22268_(Attributes.f_22278_, 0.9)
				.m_22268_(Attributes.f_22284_, 6.0).m_22268_(Attributes.f_22277_, 64.0);
	}

	// Criaturas profundas y escasas: pocas a la vez dentro de un radio y nunca cerca
	// de la superficie.
	private static final double SPACING = 80.0;
	private static final int PLAYER_RANGE = 48;
	/** Profundidad mínima bajo el nivel del mar. */
	private static final int MIN_DEPTH = 10;

	public static boolean canSpawn(EntityType<SeaMonsterEntity> type, ServerLevelAccessor level, MobSpawnType reason,
			BlockPos pos, RandomSource random) {
		// The checks run cheapest first. The entity count near the spawn point is queried only
		// after the 1-in-20 roll and the water probes pass.
		if (level.m_46791_() == Difficulty.PEACEFUL) {
			return false;
		}
		// Agua de verdad, bien bajo la superficie.
		if (!level.m_6425_(pos).m_205070_(FluidTags.f_13131_)) {
			return false;
		}
		// The spawn point must be at least MIN_DEPTH blocks below sea level. With sea level 63, y
		// must be 53 or lower.
		if (pos.m_123342_() > level.m_5736_() - MIN_DEPTH) {
			return false;
		}
		// Escaso: sólo uno de cada veinte intentos.
		if (random.m_188503_(20) != 0) {
			return false;
		}
		// Agua en todas direcciones a 8 bloques: nada de aparecer junto a la costa.
		for (BlockPos p : new BlockPos[] { pos.m_122030_(8), pos.m_122025_(8), pos.m_122013_(8), pos.m_122020_(8),
				pos.m_6630_(8) }) {
			if (!level.m_6425_(p).m_205070_(FluidTags.f_13131_)) {
				return false;
			}
		}
		// Escaso: no más de maxTogether de la región dentro de SPACING bloques.
		if (level.m_45976_(SeaMonsterEntity.class, new AABB(pos).m_82400_(SPACING)).size()
				>= net.mcreator.umpremake.seamonster.SeaMonsterRegion.at(level, pos.m_123341_(), pos.m_123343_())
						.maxTogether) {
			return false;
		}
		return true;
	}

	/** Desaparece en dificultad pacífica. */
	@Override
	protected boolean m_8028_() {
		return true;
	}

	/** No se puede atar con rienda. */
	@Override
	public boolean m_6573_(Player player) {
		return false;
	}

	/** Las corrientes de agua no lo empujan. */
	@Override
	public boolean m_6063_() {
		return false;
	}

	/** Ojos a media altura. */
	@Override
	protected float m_6431_(Pose pose, EntityDimensions dims) {
		return dims.f_20378_ * 0.5F;
	}

	// ---------------------------------------------------------------- Objetivos

	@Override
	protected void m_8099_() {
		this.f_21345_.m_25352_(1, new ShockwaveRoarGoal(this));
		this.f_21345_.m_25352_(2, new ChaseAndBiteGoal(this));
		this.f_21345_.m_25352_(3, new RoamGoal(this));

		this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
		this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, false, false,
				e -> e.m_6084_() && !(e instanceof SeaMonsterEntity) && !isBlindSpot(e)
						&& (e instanceof Player || wantsHunt())
						&& (e.m_20069_() || e.m_20202_() instanceof Boat)));
	}

	/**
	 * En el agua se desplaza sólo con la velocidad que le da el control de nado,
	 * frenada por el rozamiento; fuera del agua, movimiento normal.
	 */
	@Override
	public void m_7023_(Vec3 input) {
		// This branch ignores the travel input. All propulsion comes from SwimControl adding to
		// the motion vector.
		if (this.m_21515_() && this.m_20069_()) {
			this.m_6478_(MoverType.SELF, this.m_20184_());
			this.m_20256_(this.m_20184_().m_82490_(0.92)); // rozamiento del agua
		} else {
			super.m_7023_(input);
		}
	}

	// ---------------------------------------------------------------- Temor (Haki del Soberano)

	private static boolean isBlindSpot(LivingEntity e) {
		return e instanceof Player p && (p.m_7500_() || p.m_5833_());
	}

	/** Mientras huye no acepta objetivos. */
	@Override
	public void m_6710_(LivingEntity target) {
		// Only non-null targets are refused. Clearing the target with null must still go through.
		if (target != null && isFleeing()) {
			return;
		}
		super.m_6710_(target);
	}

	/** Huyendo de alguien que le aterroriza y aún vivo. */
	private boolean isFleeing() {
		return fearedBy != null && this.f_19797_ < fleeUntil && fearedBy.m_6084_();
	}

	/** Busca el jugador más cercano con Haki del Soberano suficiente; si lo hay, huye de él. */
	private void updateFear() {
		net.minecraft.world.entity.LivingEntity best = null;
		// Only players inside FEAR_RANGE count. Squared distances avoid square roots: 28 * 28 =
		// 784.
		double bestD2 = FEAR_RANGE * FEAR_RANGE;
		for (Player p : this.m_9236_().m_6443_(Player.class,
				this.m_20191_().m_82400_(FEAR_RANGE),
				q -> q.m_6084_() && !q.m_7500_() && !q.m_5833_())) {
			net.minecraft.world.effect.MobEffectInstance eff =
					p.m_21124_(net.mcreator.minepiece.init.MinepieceModMobEffects.SOVEREIGN_HAKI.get());
			// An amplifier of 4 or more is the fifth effect level and up. Anything weaker is
			// ignored.
			if (eff == null || eff.m_19564_() < FEAR_MIN_AMP) continue;
			double d2 = this.m_20280_(p);
			if (d2 < bestD2) {
				bestD2 = d2;
				best = p;
			}
		}
		fearedBy = best;
		// fleeUntil is only pushed forward when a threat is found. If best is null, fearedBy
		// becomes null and isFleeing turns false immediately.
		if (best != null) fleeUntil = this.f_19797_ + 40; // recuerda 2s la amenaza
	}

	// ---------------------------------------------------------------- Región

	/** Región marina en la posición actual. Acceso cómodo para IA y bufos. */
	public net.mcreator.umpremake.seamonster.SeaMonsterRegion region() {
		return net.mcreator.umpremake.seamonster.SeaMonsterRegion.at(
				this.m_9236_(), this.m_20185_(), this.m_20189_());
	}

	/** Digiriendo la última presa. */
	public boolean isDigesting() {
		return this.f_19797_ < digestUntil;
	}

	/** ¿Hay algún jugador (no creativo ni espectador) a menos de PLAYER_RANGE? (cacheado por tick). */
	public boolean playerNearby() {
		if (this.f_19797_ != playerScanTick) {
			playerScanTick = this.f_19797_;
			// The player scan runs at most once per tickCount value. Every caller within the same
			// tick reuses the result.
			playerNearby = !this.m_9236_().m_6443_(Player.class,
					this.m_20191_().m_82400_(PLAYER_RANGE),
					p -> p.m_6084_() && !p.m_7500_() && !p.m_5833_()).isEmpty();
		}
		return playerNearby;
	}

	/** Quiere cazar si no está digiriendo, o si hay un jugador cerca. */
	public boolean wantsHunt() {
		return !isDigesting() || playerNearby();
	}

	/** Mató a una presa: barriga llena por un rato. */
	private void onPreyEaten() {
		digestUntil = this.f_19797_ + DIGEST_TICKS;
	}

	/**
	 * Aplica una vez el multiplicador de vida de la región y cada 100 ticks refresca
	 * los Haki de Armadura y Observación infinitos con el amplificador de la región.
	 */
	private void applyRegionBuffs() {
		if (this.m_9236_().f_46443_) return;
		// regionApplied is saved with the entity, so reloading does not multiply the base health a
		// second time.
		if (!regionApplied) {
			regionApplied = true;
			AttributeInstance hp = this.m_21051_(Attributes.f_22276_);
			if (hp != null) {
				hp.m_22100_(hp.m_22115_() * region().healthMult);
				// Health is reset to the new maximum so the monster starts the fight at full
				// health after the multiplier.
				this.m_21153_((float) hp.m_22135_());
			}
		}
		// buffRefresh starts at 0, so the first server tick applies the Haki right away. After
		// that the refresh runs once every 100 ticks.
		if (--buffRefresh > 0) return;
		buffRefresh = 100;
		net.mcreator.umpremake.seamonster.SeaMonsterRegion sea = region();
		// Each effect is applied in its own try, so if one fails to apply the other still does.
		try {
			addInfiniteHaki(net.mcreator.minepiece.init.MinepieceModMobEffects.ARMAMENT_HAKI.get(), sea.hakiAmplifier);
		} catch (Throwable ignored) {}
		try {
			addInfiniteHaki(net.mcreator.minepiece.init.MinepieceModMobEffects.OBSERVATION_HAKI.get(), sea.hakiAmplifier);
		} catch (Throwable ignored) {}
	}

	/**
	 * Sólo reaplica el efecto si falta, no es infinito o tiene menor amplificador;
	 * se aplica como ambiental y sin partículas.
	 */
	private void addInfiniteHaki(MobEffect effect, int amplifier) {
		if (effect == null) return;
		net.minecraft.world.effect.MobEffectInstance current = this.m_21124_(effect);
		// A duration of -1 marks the effect as infinite. An existing infinite effect at the same
		// or a higher amplifier is left untouched, so the 100-tick refresh does not replace it
		// every time.
		if (current != null && current.m_19557_() == -1 && current.m_19564_() >= amplifier) return;
		this.m_7292_(new net.minecraft.world.effect.MobEffectInstance(effect, -1, amplifier, true, false));
	}

	// ---------------------------------------------------------------- Tick

	@Override
	public void m_8107_() {
		super.m_8107_();
		// biteDelay is -1 when idle. The post-decrement fires performBite exactly once, on the
		// tick the counter reaches 0, which leaves it back at -1. With BITE_WINDUP_TICKS = 11, the
		// hit lands on the twelfth server tick after startBite.
		if (!this.m_9236_().f_46443_ && biteDelay >= 0 && biteDelay-- == 0) {
			performBite();
		}
		applyRegionBuffs();
		if (this.m_9236_().f_46443_) return;
		// Temor: ante un Haki del Soberano suficiente, no caza: se gira y huye.
		if (--fearScanCooldown <= 0) {
			fearScanCooldown = 10;
			updateFear();
		}
		if (isFleeing()) {
			net.minecraft.world.entity.LivingEntity f = fearedBy;
			// setTarget is also blocked for non-null targets while fleeing, so the target goals
			// cannot reacquire a target until the fear ends.
			this.m_6710_(null); // suelta el objetivo
			if (biteDelay >= 0) biteDelay = -1; // se echa atrás en vez de morder
			if (f != null && f.m_6084_()) {
				Vec3 away = this.m_20182_().m_82546_(f.m_20182_());
				// If the monster sits exactly on the threat, this fallback gives a direction that
				// can be normalised, since a near-zero vector cannot.
				if (away.m_82556_() < 1.0E-4) away = new Vec3(1, 0, 0);
				away = away.m_82541_();
				// The flee point is 4 blocks above the current height, kept between 8 above the
				// world bottom and 5 below sea level, so it never tries to surface. It lies 30
				// blocks away horizontally.
				double fy = Mth.m_14008_(this.m_20186_() + 4.0,
						this.m_9236_().m_141937_() + 8, this.m_9236_().m_5736_() - 5);
				this.m_21566_().m_6849_(this.m_20185_() + away.f_82479_ * 30.0, fy,
						this.m_20189_() + away.f_82481_ * 30.0, 1.6);
			}
		}
	}

	/** Posición de la boca: los ojos desplazados mouthOffset en la dirección de la mirada. */
	public Vec3 mouthPos() {
		return this.m_146892_().m_82549_(this.m_20154_().m_82490_(monster.mouthOffset));
	}

	// ---------------------------------------------------------------- Bocado

	private void startBite() {
		biteDelay = BITE_WINDUP_TICKS;
		this.triggerAnim("attack", "bite");
		this.m_5496_(SoundEvents.f_12363_, 4.0F, 0.5F);
	}

	private void performBite() {
		// biteDelay has already counted down to -1 by the time this runs, so a new bite can start
		// as soon as the chase goal's cooldown allows.
		Vec3 mouth = mouthPos();
		Vec3 dir = this.m_20154_();
		AABB box = new AABB(mouth, mouth).m_82400_(monster.biteRange * 0.7);
		net.mcreator.umpremake.seamonster.SeaMonsterRegion sea = region();
		for (LivingEntity e : this.m_9236_().m_6443_(LivingEntity.class, box,
				t -> t != this && t.m_6084_() && !(t instanceof SeaMonsterEntity))) {
			// Fracción de la vida MÁXIMA según la región. Mínimo 4.
			float dmg = (float) Math.max(e.m_21233_() * sea.biteFraction, 4.0);
			// Knockback and the digest check only run when the hit was accepted, so targets that
			// ignore the damage are not pushed.
			if (e.m_6469_(this.m_269291_().m_269333_(this), dmg)) {
				e.m_5997_(dir.f_82479_ * 1.2, 0.35, dir.f_82481_ * 1.2);
				// Surviving targets are skipped. Only a kill starts digestion, and each kill in
				// the same bite restarts the DIGEST_TICKS window.
				if (!e.m_21224_()) continue;
				this.onPreyEaten(); // la ha matado → digiere antes de cazar a la siguiente
			}
		}
		// Destroza los botes al alcance.
		for (Boat boat : this.m_9236_().m_45976_(Boat.class, box)) {
			boat.m_6469_(this.m_269291_().m_269333_(this), 100.0F);
		}
		this.m_5496_(SoundEvents.f_12357_, 4.0F, 0.5F);
	}

	// ---------------------------------------------------------------- Rugido

	/** Inicia la animación y los sonidos del rugido. */
	public void startRoar() {
		// The roar reuses the bite animation, since the attack controller only has that one
		// triggerable.
		this.triggerAnim("attack", "bite");
		this.m_5496_(SoundEvents.f_12363_, 5.0F, 0.35F);
		this.m_5496_(SoundEvents.f_11880_, 3.5F, 0.45F);
	}

	/** Carga del rugido: efecto GI_CHARGE con el progreso de la carga. */
	public void roarCharge(float prog) {
		if (this.m_9236_() instanceof ServerLevel sl) {
			net.mcreator.umpremake.kaidovfx.net.VfxNet.send(sl,
					net.mcreator.umpremake.kaidovfx.net.VfxId.GI_CHARGE, this.m_20182_(),
					this.m_20154_(), Math.min(this.m_20206_(), 6.0F), this.m_20205_(), prog, 0);
		}
	}

	/**
	 * Descarga del rugido delante de la boca: efecto GI_SLAM, onda de choque con daño,
	 * sonidos y partículas, lentitud (y aturdimiento cerca del centro) a quien alcanza
	 * y destrucción de los botes en el radio.
	 */
	public void performRoar() {
		if (!(this.m_9236_() instanceof ServerLevel sl)) return;
		double power = monster.roarPower;
		double range = monster.roarRange;
		// Variants with no roar power or range do nothing here, which matches the goal's own
		// roarPower check.
		if (power <= 0.0 || range <= 0.0) return;
		Vec3 dir = this.m_20154_();
		Vec3 m = mouthPos();
		// The blast centre is 1.5 blocks in front of the mouth, horizontally only.
		Vec3 c = m.m_82520_(dir.f_82479_ * 1.5, 0.0, dir.f_82481_ * 1.5);
		float fx = (float) (power * 0.6);
		net.mcreator.umpremake.kaidovfx.net.VfxNet.send(sl,
				net.mcreator.umpremake.kaidovfx.net.VfxId.GI_SLAM, c, dir, fx, fx, 1.0F, 0);
		net.mcreator.umpremake.gear5.Gear5Shockwave.spawn(sl, this, c, range, (float) (monster.damage * 0.5));
		// Sonidos del estallido.
		this.m_5496_(SoundEvents.f_12090_, 5.0F, 0.7F);
		this.m_5496_(SoundEvents.f_12090_, 4.0F, 0.55F);
		this.m_5496_(SoundEvents.f_11913_, 4.0F, 0.55F);
		this.m_5496_(SoundEvents.f_215771_, 3.0F, 0.85F);
		// Partículas repartidas según la potencia.
		sl.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_, c.f_82481_, 60,
				fx, fx * 0.5, fx, 0.4);
		// Una partícula de estallido en el centro.
		sl.m_8767_(ParticleTypes.f_123747_, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0, 0, 0, 0);
		// Impacto
		AABB box = new AABB(c, c).m_82400_(range * 0.5);
		for (LivingEntity e : sl.m_6443_(LivingEntity.class, box,
				t -> t != this && t.m_6084_() && !(t instanceof SeaMonsterEntity))) {
			e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1, false, true)); // Lentitud II ~2s
			if (e.m_20182_().m_82554_(c) < range * 0.3) {
				e.m_7292_(new MobEffectInstance(net.mcreator.minepiece.init.MinepieceModMobEffects.STUN.get(),
						20, 0, false, true));
			}
		}
		for (Boat boat : sl.m_45976_(Boat.class, new AABB(c, c).m_82400_(range))) {
			boat.m_6469_(this.m_269291_().m_269333_(this), 100.0F);
		}
	}

	// ---------------------------------------------------------------- Sonidos y animación

	@Override
	protected SoundEvent m_7515_() {
		return SoundEvents.f_11878_;
	}

	@Override
	protected SoundEvent m_7975_(DamageSource src) {
		return SoundEvents.f_11884_;
	}

	@Override
	protected SoundEvent m_5592_() {
		return SoundEvents.f_11881_;
	}

	@Override
	protected float m_6121_() {
		return 3.0F;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		String p = "animation." + monster.id + ".";
		RawAnimation swim = RawAnimation.begin().thenLoop(p + "swim");
		RawAnimation idle = RawAnimation.begin().thenLoop(p + "idle");
		RawAnimation bite = RawAnimation.begin().thenPlay(p + "bite");

		controllers.add(new AnimationController<>(this, "move", 10,
				state -> state.setAndContinue(
						state.getAnimatable().m_20184_().m_82556_() > 0.0025 ? swim : idle))
				.setAnimationSpeedHandler(e -> Mth.m_14008_(e.m_20184_().m_82553_() * 3.5, 0.7, 1.8)));
		controllers.add(new AnimationController<>(this, "attack", 2, state -> PlayState.STOP)
				.triggerableAnim("bite", bite));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}

	// ---------------------------------------------------------------- Guardado

	@Override
	public void m_7380_(CompoundTag tag) {
		// Only regionApplied is saved. Digestion, fear and cooldowns reset after a reload.
		super.m_7380_(tag);
		tag.m_128379_("SeaRegionApplied", regionApplied);
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		regionApplied = tag.m_128471_("SeaRegionApplied");
	}

	// ---------------------------------------------------------------- Control

	/**
	 * Nado: gira hacia el destino con {@code turnRate} y acelera en la dirección de
	 * la mirada, más cuanto mejor alineada esté con el destino.
	 */
	static class SwimControl extends MoveControl {
		private final SeaMonsterEntity m;

		SwimControl(SeaMonsterEntity m) {
			super(m);
			this.m = m;
		}

		@Override
		public void m_8126_() {
			// The operation is reset to WAIT after a single push, so goals must set the wanted
			// position again every tick or the monster coasts on friction alone.
			if (this.f_24981_ != MoveControl.Operation.MOVE_TO) return;
			this.f_24981_ = MoveControl.Operation.WAIT;
			double dx = this.f_24975_ - m.m_20185_();
			double dy = this.f_24976_ - m.m_20186_();
			double dz = this.f_24977_ - m.m_20189_();
			double horiz = Math.sqrt(dx * dx + dz * dz);
			double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
			// Within 1 block of the destination it neither turns nor accelerates.
			if (dist < 1.0) return;

			// This converts atan2 in radians to degrees. The -90 aligns the result with the game's
			// yaw, where 0 faces +Z.
			float yawT = (float) (Mth.m_14136_(dz, dx) * (180F / Math.PI)) - 90F;
			float pitchT = (float) -(Mth.m_14136_(dy, horiz) * (180F / Math.PI));

			m.m_146922_(this.m_24991_(m.m_146908_(), yawT, m.monster.turnRate));
			m.f_20883_ = m.m_146908_();
			m.f_20885_ = m.m_146908_();
			// Pitch is limited to ±40 degrees and turns at most 3 degrees per tick.
			m.m_146926_(this.m_24991_(m.m_146909_(), Mth.m_14036_(pitchT, -40F, 40F), 3.0F));

			// Aceleración según la mirada, escalada por la alineación con el destino.
			Vec3 look = Vec3.m_82498_(m.m_146909_(), m.m_146908_());
			// This is the dot product of the look direction with the unit vector to the
			// destination: 1 when facing it, -1 when facing away.
			double align = look.m_82526_(new Vec3(dx, dy, dz).m_82490_(1.0 / dist));
			// The alignment factor is clamped to [0.25, 1], so even facing away it keeps a quarter
			// of the thrust. For example, speed modifier 1.6 × speed attribute 1.0 × 0.03 × 1
			// gives 0.048 per tick. With the 0.92 friction in travel, the top speed works out near
			// 0.048 / 0.08 = 0.6 blocks per tick.
			double accel = this.f_24978_ * m.m_21133_(Attributes.f_22279_) * 0.03
					* Mth.m_14008_(align + 0.3, 0.25, 1.0);
			m.m_20256_(m.m_20184_().m_82549_(look.m_82490_(accel)));
		}
	}

	/** Control de mirada inerte: la orientación la fija sólo {@link SwimControl}. */
	static class FrozenLookControl extends LookControl {
		FrozenLookControl(net.minecraft.world.entity.Mob mob) {
			super(mob);
		}

		@Override
		public void m_8128_() {
			// no-op
		}
	}

	// ---------------------------------------------------------------- IA

	static class RoamGoal extends Goal {
		private final SeaMonsterEntity mob;
		private Vec3 dest;
		private int ticks;

		RoamGoal(SeaMonsterEntity mob) {
			this.mob = mob;
			this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
		}

		@Override
		public boolean m_8036_() {
			// Roaming is attempted on only about 1 in 20 canUse checks while the monster is idle
			// and in water.
			if (mob.m_5448_() != null || mob.isFleeing() || !mob.m_20069_() || mob.m_217043_().m_188503_(20) != 0) return false;
			return pick();
		}

		private boolean pick() {
			RandomSource r = mob.m_217043_();
			Level level = mob.m_9236_();
			for (int i = 0; i < 12; i++) {
				double ang = r.m_188500_() * Math.PI * 2.0;
				// Candidate destinations lie 24 to 64 blocks away horizontally and within ±10
				// blocks vertically, kept between 8 above the world bottom and 5 below sea level.
				double dist = 24.0 + r.m_188500_() * 40.0;
				double y = Mth.m_14008_(mob.m_20186_() + (r.m_188500_() - 0.5) * 20.0,
						level.m_141937_() + 8, level.m_5736_() - 5);
				Vec3 d = new Vec3(mob.m_20185_() + Math.cos(ang) * dist, y, mob.m_20189_() + Math.sin(ang) * dist);
				BlockPos bp = BlockPos.m_274446_(d);
				// Both the point and the block above it must be water, so the monster does not aim
				// at the seabed or the surface film.
				if (!level.m_6425_(bp).m_205070_(FluidTags.f_13131_)
						|| !level.m_6425_(bp.m_7494_()).m_205070_(FluidTags.f_13131_)) continue;
				// Camino despejado: ningún bloque entre los ojos y el destino.
				HitResult hit = level.m_45547_(new ClipContext(mob.m_146892_(), d,
						ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
				if (hit.m_6662_() == HitResult.Type.MISS) {
					dest = d;
					ticks = 0;
					return true;
				}
			}
			// Giving up after 12 failed samples keeps canUse cheap. The goal is simply retried on
			// a later roll.
			return false;
		}

		@Override
		public boolean m_8045_() {
			// Roaming ends within 4 blocks of the destination (16 is the squared distance), after
			// 400 ticks, or as soon as it has a target or starts fleeing.
			return mob.m_5448_() == null && !mob.isFleeing() && dest != null && ticks < 400 && mob.m_20182_().m_82557_(dest) > 16.0;
		}

		@Override
		public void m_8037_() {
			ticks++;
			// Velocidad constante hacia el destino.
			mob.m_21566_().m_6849_(dest.f_82479_, dest.f_82480_, dest.f_82481_, 1.0);
		}
	}

	/** Persigue al objetivo y muerde cuando la boca lo alcanza; 50 ticks entre mordiscos. */
	static class ChaseAndBiteGoal extends Goal {
		private final SeaMonsterEntity mob;
		private int cooldown;

		ChaseAndBiteGoal(SeaMonsterEntity mob) {
			this.mob = mob;
			this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
		}

		@Override
		public boolean m_8036_() {
			LivingEntity t = mob.m_5448_();
			// No caza mientras huye; a los que no son jugadores, sólo si quiere cazar.
			return t != null && t.m_6084_() && !mob.isFleeing()
					&& (t instanceof Player || mob.wantsHunt());
		}

		@Override
		public boolean m_8045_() {
			return m_8036_();
		}

		@Override
		public void m_8037_() {
			LivingEntity t = mob.m_5448_();
			if (t == null) return;
			if (cooldown > 0) cooldown--;

			// Apunta a media altura del objetivo; si está fuera del agua, se queda bajo
			// la superficie. Frena mientras muerde.
			double ty = t.m_20227_(0.5);
			// For targets out of the water, the aim is kept 2 blocks under sea level so the chase
			// stays submerged.
			if (!t.m_20069_()) ty = Math.min(ty, mob.m_9236_().m_5736_() - 2.0);
			mob.m_21566_().m_6849_(t.m_20185_(), ty, t.m_20189_(),
					mob.biteDelay >= 0 ? 0.3 : 1.6);

			if (cooldown <= 0 && mob.biteDelay < 0
					&& mob.mouthPos().m_82554_(t.m_20191_().m_82399_()) <= mob.monster.biteRange) {
				mob.startBite();
				cooldown = 50;
			}
		}
	}

	/** Se detiene, carga el rugido y lanza la onda de choque. */
	static class ShockwaveRoarGoal extends Goal {
		private static final int WINDUP = 18;
		private final SeaMonsterEntity mob;
		private int timer = -1;
		private int cooldown = 80;

		ShockwaveRoarGoal(SeaMonsterEntity mob) {
			this.mob = mob;
			this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
		}

		@Override
		public boolean m_8036_() {
			// The cooldown only counts down on the checks made after the roarPower, fleeing and
			// hunting tests pass. While it is fleeing or full, the timer does not advance.
			if (mob.monster.roarPower <= 0.0 || mob.isFleeing() || !mob.wantsHunt()) return false;
			if (cooldown > 0) {
				cooldown--;
				return false;
			}
			LivingEntity t = mob.m_5448_();
			if (t == null || !t.m_6084_()) return false;
			double d = mob.mouthPos().m_82554_(t.m_20191_().m_82399_());
			// The roar is skipped when the target is within 3 blocks, so the bite handles close
			// range.
			return d > 3.0 && d <= mob.monster.roarRange;
		}

		@Override
		public boolean m_8045_() {
			// The roar runs through timer 0 to 18 inclusive. Ticks 0 to 17 send charge progress
			// from 0 up to 17/18 ≈ 0.94, tick 18 fires the roar, and the goal stops at 19.
			return timer >= 0 && timer <= WINDUP;
		}

		@Override
		public void m_8056_() {
			timer = 0;
			mob.startRoar();
		}

		@Override
		public void m_8041_() {
			timer = -1;
			// The heaviest roars, with power 7 or more, wait 220 ticks. The rest wait 160.
			cooldown = mob.monster.roarPower >= 7.0 ? 220 : 160;
		}

		@Override
		public void m_8037_() {
			// Moving to its own position at speed 0 holds the monster still while charging.
			mob.m_21566_().m_6849_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 0.0);
			if (timer < WINDUP) {
				mob.roarCharge(timer / (float) WINDUP);
			} else if (timer == WINDUP) {
				mob.performRoar();
			}
			timer++;
		}
	}
}
