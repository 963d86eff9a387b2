/*
 * A timed cage of strings that forms around a point on the ground, closes in, then collapses, in a
 * normal or a larger "prison" mode. spawn() finds the ground, stores the owner and mode, and adds
 * the entity; the per-tick update then runs on the server only. That update advances age and moves
 * through three phases: forming (radius grows), closing (radius shrinks; wall contact is damaged,
 * pulled and slowed, and in prison mode blocks are carved), and a fade that implodes once and then
 * discards the entity. Radius, height, mode and colour go to clients through synced data for
 * rendering.
 */
package net.mcreator.umpremake.entity;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.init.umpremakeModParticleTypes;
import net.mcreator.umpremake.util.StringFruitHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;

public class StringCagePrisonEntity extends Entity {
	/**
	 * Normal-mode geometry and timing: the radius grows to 14 over 20 ticks, then shrinks to 2.5
	 * over 90 more.
	 */
	private static final double MAX_RADIUS = 14.0;
	private static final double MIN_RADIUS = 2.5;
	private static final double FORM_TICKS = 20.0;
	private static final double CLOSE_TICKS = 90.0;

	/**
	 * Prison-mode counterparts: the radius grows to 140 over 60 ticks, then shrinks to 6 over 300
	 * ticks.
	 */
	private static final double PRISON_MAX_RADIUS = 140.0;
	private static final double PRISON_MIN_RADIUS = 6.0;
	private static final double PRISON_FORM_TICKS = 60.0;
	private static final double PRISON_CLOSE_TICKS = 300.0;

	/**
	 * END_LINGER is the length of the fade after closing, in ticks. WALL_BAND is the half-width of
	 * the damage band around the wall line, and also the bar spacing in normal mode. The DOT caps
	 * limit total contact damage per entity per cage.
	 */
	private static final double END_LINGER = 26.0;
	private static final double WALL_BAND = 1.5;
	private static final double NORMAL_DOT_CAP = 24.0;
	private static final double PRISON_DOT_CAP = 40.0;

	/**
	 * Set only by spawn(). It feeds animation, damage dealing and friend checks, and is left out
	 * of the entity filters so the owner is never pulled or hit.
	 */
	public LivingEntity owner = null;
	public boolean prisonMode = false;
	/**
	 * Counts server ticks since spawn, starting at 1 on the first update, and drives every phase
	 * boundary.
	 */
	private int age = 0;
	/**
	 * Y of the cage floor from findGroundLevel. The tick uses it as the centre Y instead of the
	 * entity's current Y.
	 */
	private double groundY = 0.0;

	/**
	 * Synced so the client renderer can read mode, radius, height and packed colour through the
	 * visual* getters.
	 */
	private static final EntityDataAccessor<Boolean> DATA_PRISON = SynchedEntityData.m_135353_(StringCagePrisonEntity.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.m_135353_(StringCagePrisonEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_HEIGHT = SynchedEntityData.m_135353_(StringCagePrisonEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Integer> DATA_COLOR = SynchedEntityData.m_135353_(StringCagePrisonEntity.class, EntityDataSerializers.f_135028_);

	public StringCagePrisonEntity(EntityType<? extends StringCagePrisonEntity> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
	}

	/**
	 * The defaults hold until spawn() and the first tick overwrite them. Only the colour is set by
	 * spawn(); radius and height are rewritten every server tick.
	 */
	protected void m_8097_() {
		this.f_19804_.m_135372_(DATA_PRISON, false);
		this.f_19804_.m_135372_(DATA_RADIUS, (float) MIN_RADIUS);
		this.f_19804_.m_135372_(DATA_HEIGHT, 8.0F);

		this.f_19804_.m_135372_(DATA_COLOR, 0xFF2E9E);
	}

	@Override
	public AABB m_6921_() {
		// The returned box is at least 16 wide on each side and 10 tall, reaching 2 below and
		// height+4 above. For example, radius 73 and height 42 give ±73 horizontally and from y-2
		// to y+46.
		double r = Math.max(16.0D, this.f_19804_.m_135370_(DATA_RADIUS));
		double h = Math.max(10.0D, this.f_19804_.m_135370_(DATA_HEIGHT));
		return new AABB(this.m_20185_() - r, this.m_20186_() - 2.0D, this.m_20189_() - r, this.m_20185_() + r, this.m_20186_() + h + 4.0D, this.m_20189_() + r);
	}

	/**
	 * Every field and synced value is set before the entity is added to the world, so the first
	 * tick already sees the owner, mode and ground Y. The first position call is replaced by the
	 * ground-level one.
	 */
	public static void spawn(ServerLevel world, net.minecraft.world.phys.Vec3 center, LivingEntity owner, boolean superMode) {
		StringCagePrisonEntity cage = new StringCagePrisonEntity(umpremakeModEntities.STRING_CAGE_PRISON.get(), world);
		cage.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
		cage.owner = owner;
		cage.prisonMode = superMode;

		cage.f_19804_.m_135381_(DATA_PRISON, superMode);
		cage.f_19804_.m_135381_(DATA_COLOR, StringFruitHelper.getStringColorInt(owner));

		double groundY = findGroundLevel(world, center);
		cage.groundY = groundY;
		cage.m_6034_(center.f_82479_, groundY, center.f_82481_);

		world.m_7967_(cage);
	}

	/**
	 * Reads the synced flag for clients. Server logic uses the prisonMode field instead.
	 */
	public boolean isPrisonMode() {
		return this.f_19804_.m_135370_(DATA_PRISON);
	}

	public float visualRadius() {
		return this.f_19804_.m_135370_(DATA_RADIUS);
	}

	/**
	 * Декодирует сохранённое значение цвета в float[] для рендера.
	 */
	public float[] visualColor() {
		return StringFruitHelper.decodeColor(this.f_19804_.m_135370_(DATA_COLOR));
	}

	public float visualHeight() {
		return this.f_19804_.m_135370_(DATA_HEIGHT);
	}

	/**
	 * Scans straight down from floor(y) to the world's minimum build height and returns the top of
	 * the first non-air block that passes the state check. For example, a centre at y 70.4 over a
	 * qualifying block at 64 returns 65.0. If no block qualifies, the original y is returned.
	 */
	private static double findGroundLevel(ServerLevel world, net.minecraft.world.phys.Vec3 pos) {
		net.minecraft.core.BlockPos.MutableBlockPos checkPos = new net.minecraft.core.BlockPos.MutableBlockPos();
		int startY = (int) Math.floor(pos.f_82480_);

		for (int y = startY; y >= world.m_141937_(); y--) {
			checkPos.m_122169_(pos.f_82479_, y, pos.f_82481_);
			net.minecraft.world.level.block.state.BlockState state = world.m_8055_(checkPos);

			if (!state.m_60795_() && state.m_280555_()) {
				return y + 1.0;
			}
		}
		return pos.f_82480_; // Fallback
	}

	// ===================================================================================
	// TICK
	// ===================================================================================
	@Override
	public void m_8119_() {
		super.m_8119_();
		// Clients only receive synced data, so all simulation below runs on the server.
		if (this.m_9236_().f_46443_)
			return;
		if (!(this.m_9236_() instanceof ServerLevel sl))
			return;

		// The increment comes first, so phase checks see age 1 on the first tick.
		this.age++;

		double maxRadius = this.prisonMode ? PRISON_MAX_RADIUS : MAX_RADIUS;
		double minRadius = this.prisonMode ? PRISON_MIN_RADIUS : MIN_RADIUS;
		double formTicks = this.prisonMode ? PRISON_FORM_TICKS : FORM_TICKS;
		double closeTicks = this.prisonMode ? PRISON_CLOSE_TICKS : CLOSE_TICKS;

		double visualRadius;
		// For example, in normal mode: age 10 gives 14·10/20 = 7. Age 65 gives k = 0.5 and 14 −
		// 11.5·0.5 = 8.25. From age 111 on, the radius stays at 2.5 until the fade branch rescales
		// it.
		if (this.age <= formTicks) {
			visualRadius = maxRadius * (this.age / formTicks);
		} else if (this.age <= formTicks + closeTicks) {
			double k = (this.age - formTicks) / closeTicks;
			visualRadius = maxRadius - (maxRadius - minRadius) * k;
		} else {
			visualRadius = minRadius;
		}
		this.f_19804_.m_135381_(DATA_RADIUS, (float) visualRadius);
		// Height is reset to full every tick, and the fade branch below overwrites it afterwards.
		this.f_19804_.m_135381_(DATA_HEIGHT, (float) (this.prisonMode ? 42.0 : 8.0));

		double cX = this.m_20185_();
		double cY = this.groundY;
		double cZ = this.m_20189_();

		// анимация владельца
		if (this.age <= formTicks) {
			// Retriggers the owner animation on tick 1 and every 6th tick while forming: ticks 1,
			// 6, 12 and 18 in normal mode.
			if (this.age == 1 || this.age % 6 == 0)
				playOwnerAnimation(sl);
		}

		if (this.age == 1) {
			if (this.prisonMode) {
				sl.m_6263_(null, cX, cY, cZ, SoundEvents.f_12087_, net.minecraft.sounds.SoundSource.PLAYERS, 3.0F, 0.4F);
				sl.m_6263_(null, cX, cY, cZ, SoundEvents.f_11862_, net.minecraft.sounds.SoundSource.PLAYERS, 2.0F, 0.5F);
				sl.m_6263_(null, cX, cY, cZ, SoundEvents.f_12563_, net.minecraft.sounds.SoundSource.PLAYERS, 2.0F, 0.6F);
			} else {
				sl.m_6263_(null, cX, cY, cZ, SoundEvents.f_12087_, net.minecraft.sounds.SoundSource.PLAYERS, 1.5F, 0.6F);
				sl.m_6263_(null, cX, cY, cZ, SoundEvents.f_11862_, net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.8F);
			}
		}

		// This phase's radius matches visualRadius above. It is recomputed here for the helper
		// calls.
		if (this.age <= formTicks) {
			double r = maxRadius * (this.age / formTicks);
			double formProgress = this.age / formTicks;

			spawnPrisonWalls(sl, cX, cY, cZ, r, this.age, formProgress);
			if (this.age <= 14)
				spawnHandFlare(sl, cX, cY, cZ, this.age);

			// Fires once at 30% of forming: tick 6 in normal mode (radius 4.2) and tick 18 in
			// prison mode (radius 42).
			if (this.age == (int) (formTicks * 0.3)) {
				spawnGroundImpact(sl, cX, cY, cZ, r);
				sl.m_6263_(null, cX, cY, cZ, SoundEvents.f_12087_, net.minecraft.sounds.SoundSource.PLAYERS, 1.5F, 0.3F);
			}

		} else if (this.age <= formTicks + closeTicks) {
			double closeProgress = (this.age - formTicks) / closeTicks;
			double r = maxRadius - (maxRadius - minRadius) * closeProgress;

			// Рисуем стены
			spawnPrisonWalls(sl, cX, cY, cZ, r, this.age, 1.0);

			// Урон
			damageWallTouchers(sl, cX, cY, cZ, r);

			// УДЕРЖАНИЕ - тянем врагов к центру вместе со стенами
			// На стадии закрытия стены активно "держат" сущностей
			dragEntitiesWithWalls(sl, cX, cY, cZ, r, closeProgress);

			// Дополнительные эффекты на стадии закрытия
			if (this.age % 20 == 0) {
				// Звук "сжатия"
				sl.m_6263_(null, cX, cY, cZ, SoundEvents.f_12087_, net.minecraft.sounds.SoundSource.PLAYERS, 0.5F, 0.4F + (float) closeProgress * 0.3F);
			}

			// В prison режиме стены вырезают блоки на своей линии
			if (this.prisonMode) {
				// The argument order (cX, cZ, cY) matches carveTerrain's parameter order.
				carveTerrain(sl, cX, cZ, cY, r);
			}
		} else {
			// === ФИНАЛ: имплозия ===
			if (this.age == formTicks + closeTicks + 1)
				implode(sl, cX, cY, cZ);
			// Fade runs from 1 down to 0 over END_LINGER ticks after closing. For example, at
			// normal age 123 (13 ticks past 110) fade is 0.5, giving radius 1.25 and height 4. The
			// implosion above fires only on the first fade tick: 111 in normal mode, 361 in prison
			// mode.
			double fade = Math.max(0.0, 1.0 - ((this.age - formTicks - closeTicks) / END_LINGER));
			this.f_19804_.m_135381_(DATA_RADIUS, (float) (minRadius * fade));
			this.f_19804_.m_135381_(DATA_HEIGHT, (float) ((this.prisonMode ? 42.0 : 8.0) * fade));
			// The entity is removed once age exceeds 136 in normal mode or 386 in prison mode.
			if (this.age > formTicks + closeTicks + END_LINGER)
				this.m_146870_();
		}
	}

	/**
	 * Нити тянутся от руки владельца к верхней части клетки в первые тики формирования.
	 */
	private void spawnHandFlare(ServerLevel sl, double cX, double cY, double cZ, double age) {
		// Returns quietly when there is no live owner, because every strand starts from the
		// owner's position.
		LivingEntity owner = this.owner;
		if (owner == null || !owner.m_6084_())
			return;

		// The start point is 60% of the owner's height above their feet.
		net.minecraft.world.phys.Vec3 handPt = owner.m_20182_().m_82520_(0, owner.m_20206_() * 0.6, 0);

		double endRadius = this.prisonMode ? 42.0 : 8.0;
		double yEnd = cY + endRadius * 0.75;
		int strands = prisonMode ? 5 : 3;
		for (int s = 0; s < strands; s++) {
			// Strands sit evenly around a circle of radius 6 (26 in prison mode), at 75% of cage
			// height, and rotate 0.12 rad per tick.
			double angle = age * 0.12 + s * Math.PI * 2 / strands;
			// В prison режиме нити расходятся шире
			double dx = Math.cos(angle) * (prisonMode ? 26 : 6);
			double dz = Math.sin(angle) * (prisonMode ? 26 : 6);
			net.minecraft.world.phys.Vec3 endPt = new net.minecraft.world.phys.Vec3(cX + dx, yEnd, cZ + dz);
			net.minecraft.world.phys.Vec3 d = endPt.m_82546_(handPt);
			double len = d.m_82553_();
			if (len < 0.5)
				continue;
			net.minecraft.world.phys.Vec3 n = d.m_82541_();
			// Swaps the helper axis when the strand is nearly vertical, so the cross product stays
			// non-zero and the sideways wave vector can be normalised.
			net.minecraft.world.phys.Vec3 helper = Math.abs(n.f_82480_) > 0.98 ? new net.minecraft.world.phys.Vec3(1, 0, 0) : new net.minecraft.world.phys.Vec3(0, 1, 0);
			net.minecraft.world.phys.Vec3 side = n.m_82537_(helper).m_82541_();
			// The strand reveals itself over 14 ticks. Only its last 6 blocks are walked, in 0.5
			// steps, with a 0.4-amplitude sideways sine offset.
			double reveal = Math.min(1.0, age / 14.0);
			double maxT = reveal * len;
			for (double t = Math.max(0, maxT - 6); t <= maxT; t += 0.5) {
				double wave = Math.sin(t * 0.4 + angle * 3) * 0.4;
				net.minecraft.world.phys.Vec3 pt = handPt.m_82549_(n.m_82490_(t)).m_82549_(side.m_82490_(wave));
			}
		}
	}

	private void spawnPrisonWalls(ServerLevel sl, double cX, double cY, double cZ, double r, double age, double progress) {

		double endRadius = this.prisonMode ? 42.0 : 8.0;

		// The bar count is the radius divided by the spacing (1.5, or 5 in prison mode), clamped
		// to 16..40. For example, r = 14 gives 9.3, so 16 bars; prison r = 300/5 would clamp to
		// 40.
		int barCount = (int) Math.max(16, Math.min(r / (prisonMode ? 5.0 : WALL_BAND), 40));
		for (int i = 0; i < barCount; i++) {
			double angle = (double) i / barCount * Math.PI * 2;
			double bx = cX + Math.cos(angle) * r;
			double bz = cZ + Math.sin(angle) * r;

			int segments = (int) (endRadius * 3);
			for (int h = 0; h <= segments; h++) {
				double hProgress = (double) h / segments;
				double yPos = cY + hProgress * endRadius;

				int particleCount = i % 4 == 0 ? 3 : 1;

			}
		}

		// === 2. СЕТКА между прутьями ===
		// Горизонтальные кольца
		int ringCount = prisonMode ? 10 : 6;
		for (int ring = 0; ring <= ringCount; ring++) {
			double ringProgress = (double) ring / ringCount;
			// In prison mode, upper rings are pulled down progressively. The top ring sits at
			// 42·0.85 = 35.7 instead of 42.
			double yPos = cY + ringProgress * endRadius * (prisonMode ? 1 - ringProgress * 0.15 : 1);

			// Ring density is 3 points per block of radius, clamped to 24..50. For example, r = 14
			// gives 42.
			int pointsOnRing = (int) Math.max(24, Math.min(r * 3, 50));
			for (int i = 0; i < pointsOnRing; i++) {
				double angle = i * (Math.PI * 2 / pointsOnRing);
				double bx = cX + Math.cos(angle) * r;
				double bz = cZ + Math.sin(angle) * r;
			}

			// Промежуточные кольца для заполнения
			if (ring > 0 && ring < ringCount) {
				double innerR = r * 0.90;
				int innerPoints = pointsOnRing / 2;
				for (int i = 0; i < innerPoints; i++) {
					// Inner rings at 90% of the radius have half the points, offset by half a step
					// so they fall between the outer ring's points.
					double angle = (double) i / innerPoints * Math.PI * 2 + Math.PI / innerPoints;
					double bx = cX + Math.cos(angle) * innerR;
					double bz = cZ + Math.sin(angle) * innerR;
				}
			}
		}

		// === 3. ДИАГОНАЛЬНЫЕ УКРЕПЛЕНИЯ ===
		if (progress > 0.4) {
			int diagCount = prisonMode ? 16 : 8;
			for (int d = 0; d < diagCount; d++) {
				double angle = (double) d / diagCount * Math.PI * 2;
				double nextAngle = angle + 0.9424777960769379;

				int segments = (int) (endRadius * 1.5);
				for (int s = 0; s <= segments; s += 2) {
					double t = (double) s / segments;
					double a = angle + (nextAngle - angle) * t;
					double y = cY + t * endRadius;
					double bx = cX + Math.cos(a) * r;
					double bz = cZ + Math.sin(a) * r;
				}
			}
		}

		// === 4. КОПУЛ НА ВЕРХУШЕ (обрамление) ===
		if (progress > 0.5) {
			int domeRings = prisonMode ? 5 : 3;
			for (int d = 0; d <= domeRings; d++) {
				double domeProgress = (double) d / domeRings;
				// Each dome ring shrinks toward 30% of the radius and rises toward 1.25× the cage
				// height. Only even-numbered rings get the four cross-bracing diameters.
				double domeR = r * (1.0 - domeProgress * 0.7);
				double domeY = cY + endRadius * (1.0 + domeProgress * 0.25);

				int domePoints = (int) Math.max(16, domeR * 3);
				for (int i = 0; i < domePoints; i++) {
					double angle = i * (Math.PI * 2 / domePoints);
					double bx = cX + Math.cos(angle) * domeR;
					double bz = cZ + Math.sin(angle) * domeR;

					int particleCount = d == domeRings ? 3 : 1;

				}

				// Радиальные связи на куполе
				if (d % 2 == 0) {
					for (int i = 0; i < 4; i++) {
						double angle = i * (Math.PI / 2);
						double x1 = cX + Math.cos(angle) * domeR;
						double z1 = cZ + Math.sin(angle) * domeR;
						double x2 = cX + Math.cos(angle + Math.PI) * domeR;
						double z2 = cZ + Math.sin(angle + Math.PI) * domeR;
						int segs = 10;
						for (int s = 0; s <= segs; s++) {
							double t = (double) s / segs;
							double x = x1 + (x2 - x1) * t;
							double z = z1 + (z2 - z1) * t;
						}
					}
				}
			}
		}
	}

	// ===================================================================================
	// УДЕРЖАНИЕ СУЩНОСТЕЙ НА СТАДИИ ЗАКРЫТИЯ
	// Толкает сущности у линии стен к центру через setDeltaMovement.
	// ===================================================================================
	private void dragEntitiesWithWalls(ServerLevel sl, double cX, double cY, double cZ, double r, double closeProgress) {
		double endRadius = this.prisonMode ? 42.0 : 8.0;
		// This box is a coarse pre-filter. The exact wall test on distance and height happens in
		// the loop.
		double checkRadius = r + WALL_BAND;
		AABB box = new AABB(cX - checkRadius, cY - 1.0, cZ - checkRadius, cX + checkRadius, cY + endRadius + 2.0, cZ + checkRadius);

		java.util.List<LivingEntity> ents = sl.m_6443_(LivingEntity.class, box, e -> e != this.owner && e.m_6084_() && !isFriendlyToOwner(e));

		for (LivingEntity e : ents) {
			double dx = e.m_20185_() - cX;
			double dz = e.m_20189_() - cZ;
			double dist = Math.sqrt(dx * dx + dz * dz);

			// Только сущности у линии стен
			if (dist < r - 0.5 || dist > r + 1.5)
				continue;
			// Only entities from just below the floor up to the cage height are held.
			if (e.m_20186_() <= cY - 1 || e.m_20186_() >= cY + endRadius)
				continue;

			// Сдвигаем сущность к центру
			net.minecraft.world.phys.Vec3 toCenter = new net.minecraft.world.phys.Vec3(cX - e.m_20185_(), 0, cZ - e.m_20189_()).m_82541_();

			// Мягкое притягивание к центру через setDeltaMovement
			double pullStrength = 0.3 + closeProgress * 0.8; // Усиливается с прогрессом
			// Keeps 30% of the entity's horizontal speed and half its vertical speed, then adds
			// the unit vector toward the centre times 0.3 + 0.8·progress. At progress 0.5 that is
			// 0.7 blocks per tick inward.
			e.m_20334_(e.m_20184_().f_82479_ * 0.3 + toCenter.f_82479_ * pullStrength, e.m_20184_().f_82480_ * 0.5, e.m_20184_().f_82481_ * 0.3 + toCenter.f_82481_ * pullStrength);
			e.f_19864_ = true; // Синхронизируем скорость с клиентом

			// Замедление сущности на стадии закрытия (они "зажаты" стенами)
			e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 3, false, false));

			// Изредка звук нити
			if (sl.f_46441_.m_188503_(10) == 0) {
				// Plays on roughly one tick in ten per held entity, since the random int is in
				// 0..9.
				sl.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(), SoundEvents.f_12087_, net.minecraft.sounds.SoundSource.PLAYERS, 0.3F, 0.8F);
			}
		}
	}

	// ===================================================================================
	// УДАР О ЗЕМЛЮ
	// ===================================================================================
	private void spawnGroundImpact(ServerLevel sl, double cX, double cY, double cZ, double r) {
		// Uses 3 points per block of radius. The impact radius of 4.2 gives 12 points; 42 gives
		// 126.
		int ringCount = (int) (r * 3);
		for (int i = 0; i < ringCount; i++) {
			double angle = i * (Math.PI * 2 / ringCount);
			double px = cX + Math.cos(angle) * r;
			double pz = cZ + Math.sin(angle) * r;
		}
	}

	// ===================================================================================
	// DAMAGE LINE
	// ===================================================================================
	private void damageWallTouchers(ServerLevel sl, double cX, double cY, double cZ, double r) {
		double endRadius = this.prisonMode ? 42.0 : 8.0;
		AABB box = new AABB(cX - r - 2, cY - 1, cZ - r - 2, cX + r + 2, cY + endRadius + 2, cZ + r + 2);

		java.util.List<LivingEntity> ents = sl.m_6443_(LivingEntity.class, box, e -> e != this.owner && e.m_6084_() && !isFriendlyToOwner(e));

		for (LivingEntity e : ents) {
			double dx = e.m_20185_() - cX;
			double dz = e.m_20189_() - cZ;
			double dist = Math.sqrt(dx * dx + dz * dz);
			// An entity counts as touching when its horizontal distance is within 1.5 of the
			// current wall radius, on either side.
			if (Math.abs(dist - r) >= WALL_BAND)
				continue;
			if (e.m_20186_() <= cY - 1 || e.m_20186_() >= cY + endRadius)
				continue;

			// Keys include this cage's UUID, so separate cages track damage and cooldown
			// independently on the same target.
			String key = "stringcage_dmg_" + this.m_20148_();
			double accumulated = e.getPersistentData().m_128459_(key);
			double cap = this.prisonMode ? PRISON_DOT_CAP : NORMAL_DOT_CAP;
			// Normal mode adds 2 per hit up to 24, so 12 hits. Prison mode adds 3 per hit and
			// stops after 14 hits: 39 is still below 40, and the 14th hit reaches 42.
			if (accumulated >= cap)
				continue;

			String tickKey = key + "_tick";
			long lastTick = e.getPersistentData().m_128454_(tickKey);
			long now = this.f_19797_;
			// A stored tick of 0 is treated as never hit. Otherwise hits are spaced at least 20 of
			// this cage's ticks apart.
			if (lastTick != 0 && now - lastTick < 20L)
				continue;

			// The attack parameters are written into the dealer's persistent data before
			// RangeAttackProcedure runs. A 1.5 range is centred at the target's mid-height.
			getDamageDealerNbt().m_128347_("Damage", this.prisonMode ? 3.0 : 2.0);
			getDamageDealerNbt().m_128347_("Range", 1.5);
			getDamageDealerNbt().m_128347_("knockback", 0.3);
			getDamageDealerNbt().m_128379_("attack", true);
			RangeAttackProcedure.execute(sl, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(), getDamageDealer());

			e.getPersistentData().m_128347_(key, accumulated + (this.prisonMode ? 3.0 : 2.0));
			e.getPersistentData().m_128356_(tickKey, now);
		}
	}

	// ===================================================================================
	// ВЫРЕЗКА ТЕРРЕЙНА
	// Ломает блоки на линии стен, каждую позицию не более одного раза.
	// ===================================================================================
	private void carveTerrain(ServerLevel sl, double cX, double cZ, double cY, double r) {
		// (int) r / 4 is integer division, then clamped to 12..24 probes. For example, r = 73
		// gives 18.
		int probes = Math.min(24, Math.max(12, (int) r / 4));
		for (int i = 0; i < probes; i++) {
			// The phase offset changes with the integer radius, so successive ticks probe
			// different points on the circle. For example, r = 73 gives 73 % 7 = 3, an offset of
			// 0.9 rad.
			double angle = i * (Math.PI * 2 / probes) + ((int) r % 7) * 0.3;
			int bx = (int) Math.floor(cX + Math.cos(angle) * r);
			int bz = (int) Math.floor(cZ + Math.sin(angle) * r);
			BlockPos.MutableBlockPos bp = new BlockPos.MutableBlockPos();
			// Only one layer is carved: the block at floor(groundY), the layer directly above the
			// ground found at spawn.
			bp.m_122178_(bx, (int) Math.floor(cY), bz);
			BlockState st = sl.m_8055_(bp);
			if (st.m_60795_())
				continue;
			if (!sl.m_6425_(bp).m_76178_())
				continue;
			if (st.m_60734_() == Blocks.f_50752_)
				continue; // не ломаем бедрок
			// Marks are kept in the cage's own persistent data, one per cage and column, so each
			// column is broken at most once by this cage.
			String key = "stringcage_carve_" + this.m_20148_() + "_" + bx + "_" + bz;
			if (getPersistentData().m_128441_(key))
				continue;
			getPersistentData().m_128379_(key, true);
			sl.m_46961_(bp, false); // Ломаем блоки, но не дропаем лут
		}
	}

	/**
	 * Runs once, on the first fade tick. Its one area attack at the floor centre deals 12 damage
	 * in range 6, or 20 in range 15 in prison mode, through the same owner-data parameters.
	 */
	private void implode(ServerLevel sl, double cX, double cY, double cZ) {
		StringFruitHelper.getStringParticle(this.owner, (SimpleParticleType) umpremakeModParticleTypes.STRING_BIRDCAGE.get());
		double endRadius = this.prisonMode ? 42.0 : 8.0;

		// ВЗРЫВ
		int burst = this.prisonMode ? 200 : 80;
		for (int i = 0; i < burst; i++) {
			double a = Math.random() * Math.PI * 2;
			double sr = this.prisonMode ? 20.0 : 6.0;
			double sy = cY + Math.random() * endRadius;
			double sx = cX + Math.cos(a) * sr;
			double sz = cZ + Math.sin(a) * sr;
		}

		// Финальная вспышка (радиальное расширение)
		int shoot = this.prisonMode ? 120 : 50;
		for (int i = 0; i < shoot; i++) {
			double a = i * (Math.PI * 2 / shoot);
			double fr = this.prisonMode ? 2.5 : 1.5;
		}

		// УРОН
		net.minecraft.world.entity.Entity dealer = this.getDamageDealer();
		if (dealer != null) {
			dealer.getPersistentData().m_128347_("Damage", this.prisonMode ? 20.0 : 12.0);
			dealer.getPersistentData().m_128347_("Range", this.prisonMode ? 15.0 : 6.0);
			dealer.getPersistentData().m_128347_("knockback", 1.0);
			dealer.getPersistentData().m_128379_("attack", true);
			RangeAttackProcedure.execute(sl, cX, cY, cZ, dealer);
		}
		sl.m_6263_(null, cX, cY, cZ, SoundEvents.f_12033_, net.minecraft.sounds.SoundSource.PLAYERS, this.prisonMode ? 3.0F : 2.0F, 0.5F);
	}

	// ===================================================================================
	// HELPERS
	// ===================================================================================
	private net.minecraft.world.entity.Entity getDamageDealer() {
		// The owner acts as the dealer for every range attack, so damage is attributed to them.
		return this.owner;
	}

	// Дилеры берут нбт с владельца через getDamageDealerNbt.

	private boolean isFriendlyToOwner(net.minecraft.world.entity.LivingEntity e) {
		// With no owner nobody counts as friendly. A zero friend_num never matches, so only shared
		// non-zero group numbers or an OWNER_UUID tag equal to the owner's UUID make an entity
		// exempt.
		if (e == null || this.owner == null)
			return false;
		if (e == this.owner)
			return true;
		double fn = this.owner.getPersistentData().m_128459_("friend_num");
		if (fn != 0 && fn == e.getPersistentData().m_128459_("friend_num"))
			return true;
		String ownerUUID = this.owner.m_20148_().toString();
		String targetOwner = e.getPersistentData().m_128461_("OWNER_UUID");
		return ownerUUID.equals(targetOwner);
	}

	private void playOwnerAnimation(ServerLevel sl) {
		LivingEntity o = this.owner;
		if (o == null || !o.m_6084_())
			return;
		// Each attribute base is set only if the owner has it; then the animation procedure runs
		// regardless.
		if (o.m_21204_().m_22171_((Attribute) MinepieceModAttributes.ANIMATION_1.get())) {
			o.m_21051_((Attribute) MinepieceModAttributes.ANIMATION_1.get()).m_22100_(-4.0);
		}
		if (o.m_21204_().m_22171_((Attribute) MinepieceModAttributes.ANIMATION_2.get())) {
			o.m_21051_((Attribute) MinepieceModAttributes.ANIMATION_2.get()).m_22100_(2.0);
		}
		PlayAnimationProcedure.execute(sl, o);
	}

	private CompoundTag getDamageDealerNbt() {
		net.minecraft.world.entity.Entity d = this.getDamageDealer();
		// Falls back to the cage's own persistent data when there is no dealer.
		return d != null ? d.getPersistentData() : this.getPersistentData();
	}

	// ===================================================================================
	// NETWORK
	// ===================================================================================
	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		// Only mode, age and ground Y are persisted. Radius and height are recomputed from age on
		// the next tick.
		this.prisonMode = tag.m_128471_("PrisonMode");
		this.age = tag.m_128451_("Age");
		this.groundY = tag.m_128459_("GroundY");
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		tag.m_128379_("PrisonMode", this.prisonMode);
		tag.m_128405_("Age", this.age);
		tag.m_128347_("GroundY", this.groundY);
	}
}
