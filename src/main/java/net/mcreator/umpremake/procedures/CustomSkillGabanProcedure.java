/*
 * Runs one tick of a Gaban axe technique for an entity. It picks the technique from the "skill"
 * value in the entity's persistent data and advances it with a tick counter kept in the same data.
 * Each cast method reads the counter once per call and does its setup on tick 1. It then runs
 * wind-up, strike, travel and finisher stages at tick offsets derived from the tuning constants,
 * and calls endGaban when the last stage ends or the caster can no longer act. Damage goes through
 * hit, which writes attack parameters into the caster's persistent data and then calls
 * RangeAttackProcedure; visuals are server particles plus packets sent through VfxNet. Between
 * ticks, the persistent data also holds the summoned mantis id and the stored Kamudo direction and
 * origin, so a cast only moves forward while execute is called again on later ticks.
 */
package net.mcreator.umpremake.procedures;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.DevilFruitSkill1Procedure;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.mcreator.minepiece.procedures.ReturnEntitySizeProcedure;
import net.mcreator.minepiece.procedures.YasotakeruProcedure;
import net.mcreator.umpremake.gaban.GabanMantisEntity;
import net.mcreator.umpremake.kaidovfx.net.VfxId;
import net.mcreator.umpremake.kaidovfx.net.VfxNet;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.mcreator.umpremake.util.SkillFx;
import net.mcreator.umpremake.util.SkillSlots;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/**
 * Gaban axe fighting style.
 *
 * Skill slot 5 casts Mantis Plum, 6 Kamudo, 7 the Yachitakeru barrage and 10 delegates to
 * Yasotakeru; slots 21-30 fall through to the devil fruit skill when the caster has devil fruit
 * abilities. An axe must be held by players.
 *
 * Damage is dealt through RangeAttackProcedure and visuals are broadcast through {@link VfxNet};
 * Conqueror's Haki variants are used when the caster holds SOVEREIGN_HAKI.
 */
public class CustomSkillGabanProcedure {

	/* ------------------------------ shared tuning ------------------------------ */
	private static final int MANTIS_WINDUP = 6;
	/**
	 * Mantis Plum lands one strike every second tick. With a wind-up of 6, the seven strikes fall
	 * on ticks 7 to 19, and the finisher comes 4 ticks later on tick 23.
	 */
	private static final int MANTIS_STRIKES = 7;
	private static final double MANTIS_STRIKE_DAMAGE = 9.0;
	private static final double MANTIS_FINISHER_DAMAGE = 30.0;
	private static final float MANTIS_SCALE = 1.15f;
	/**
	 * Kamudo charges on ticks 1 to 24 and releases on tick 25. The slash travels over seven
	 * segments on ticks 25 to 31, and the caster is then held until tick 43.
	 */
	private static final int KAMUDO_CHARGE = 24;
	private static final int KAMUDO_SEGMENTS = 7;
	private static final double KAMUDO_DAMAGE = 90.0;
	private static final int KAMUDO_SELF_COST_TICKS = 60;
	private static final int GRIM_CROUCH = 8;
	/**
	 * Grim Throng pulses every second tick from tick 15. Its 21 pulses end on tick 55, the slam
	 * lands on tick 57 and the cast ends on tick 64.
	 */
	private static final int GRIM_PULSES = 21;
	private static final double GRIM_PULSE_DAMAGE = 9.0;
	private static final double GRIM_FINISHER_DAMAGE = 55.0;
	/**
	 * Each pulse turns the two blades another 24 degrees, so pulse index 20 sits at 480 degrees,
	 * one and a third turns in.
	 */
	private static final float GRIM_SPIN_DEG = 24f;
	/**
	 * Guards the carve call in Kamudo's segment loop; while it is false, the slash breaks no
	 * blocks.
	 */
	private static final boolean KAMUDO_CARVES_BLOCKS = false;
	/**
	 * carve leaves alone any block whose hardness is above this value.
	 */
	private static final float CARVE_MAX_HARDNESS = 3.0f;
	/**
	 * Caps a cast at 120 ticks: each of the three cast methods ends the technique once its counter
	 * passes this, even before its own end tick. The longest cast, Grim Throng, ends on tick 64.
	 */
	private static final int MAX_TICKS = 20 * 6;
	/**
	 * Persistent-data key that holds the summoned mantis's entity id as a double; a value of 0, or
	 * a missing key, means there is no mantis.
	 */
	private static final String MANTIS_KEY = "gaban_mantis";

	/* ------------------------------ vfx helpers ------------------------------ */
	private static final Vec3 VZERO = new Vec3(0, 0, 0);

	/**
	 * Colour is red, green and blue from 0 to 1, and the second argument is the particle size.
	 * Green marks the Mantis arcs and the wind-up motes.
	 */
	private static final DustParticleOptions DUST_GREEN = new DustParticleOptions(new Vector3f(0.30f, 0.95f, 0.25f),
			1.5f);
	/**
	 * Black and red alternate for casters with Conqueror's Haki; white replaces them for casters
	 * without it.
	 */
	private static final DustParticleOptions DUST_BLACK = new DustParticleOptions(new Vector3f(0.06f, 0.04f, 0.08f),
			1.9f);
	private static final DustParticleOptions DUST_RED = new DustParticleOptions(new Vector3f(0.85f, 0.05f, 0.08f),
			1.5f);
	private static final DustParticleOptions DUST_WHITE = new DustParticleOptions(new Vector3f(0.95f, 0.95f, 1.0f),
			1.3f);

	/**
	 * Both caches are keyed by registry id. mp keeps the resolved particle, or its fallback, after
	 * the first lookup. sound keeps an event only when the lookup is non-null, because
	 * computeIfAbsent stores nothing for a null result.
	 */
	private static final Map<String, ParticleOptions> PARTICLE_CACHE = new ConcurrentHashMap<>();
	private static final Map<String, SoundEvent> SOUND_CACHE = new ConcurrentHashMap<>();

	/**
	 * The kv overloads are thin wrappers over VfxNet.send. This one passes every argument,
	 * including a direction and the extra int that the casts fill with the Haki flag sov.
	 */
	private static void kv(ServerLevel sl, VfxId id, Vec3 p, Vec3 dir, float scale, float aux, float prog,
			int extra) {
		VfxNet.send(sl, id, p, dir, scale, aux, prog, extra);
	}

	/**
	 * Sends with a zero direction and an extra value of 0.
	 */
	private static void kv(ServerLevel sl, VfxId id, Vec3 p, float scale, float aux, float prog) {
		VfxNet.send(sl, id, p, VZERO, scale, aux, prog, 0);
	}

	private static void kv(ServerLevel sl, VfxId id, Vec3 p, float scale, float aux, float prog, int extra) {
		VfxNet.send(sl, id, p, VZERO, scale, aux, prog, extra);
	}

	/*
	 * Players count as Conqueror's Haki users only while they have SOVEREIGN_HAKI;
	 * every other caster always uses the Haki variant.
	 */
	private static boolean hasConq(Entity e) {
		// Non-players skip this block and reach the return true at the end.
		if (e instanceof Player p) {
			// If the registry object is not set up, the caster counts as having no Haki, instead
			// of calling get on null.
			if (MinepieceModMobEffects.SOVEREIGN_HAKI == null)
				return false;
			try {
				MobEffect fx = (MobEffect) MinepieceModMobEffects.SOVEREIGN_HAKI.get();
				return fx != null && p.m_21023_(fx);
			} catch (Exception ex) {
				return false;
			}
		}
		return true;
	}

	/* ------------------------------ main dispatch ------------------------------ */
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		// The slot is the stored skill value modulo 50, so 55 maps to 5 and 72 maps to 22; the int
		// cast drops any fraction.
		int fruitSlot = (int) (entity.getPersistentData().m_128459_("skill") % 50);
		// This check runs before the game-rule and axe tests. A caster with devil fruit abilities
		// therefore reaches the fruit skill in slots 21 to 30 even with Gaban disabled or no axe
		// in hand.
		if (fruitSlot >= 21 && fruitSlot <= 30 && hasDevilFruitAbilities(entity)) {
			DevilFruitSkill1Procedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
			return;
		}

		// When the game rule turns Gaban off, the skill ends at once, which also dismisses any
		// mantis.
		if (!GameRuleHelper.isGabanEnabled(world)) {
			endGaban(entity);
			return;
		}
		// Only players need an axe; other living casters skip this test.
		if (entity instanceof Player _pl && (!(entity instanceof LivingEntity _le) || !SkillFx.holdsAxe(_le))) {
			_pl.m_5661_(Component.m_237113_("\u00a7cGaban techniques require an axe in hand!"), true);
			endGaban(entity);
			return;
		}

		double skill = entity.getPersistentData().m_128459_("skill") % 50;
		int s = (int) skill;
		// Any slot without a technique ends the skill, including slots 21 to 30 for casters
		// without fruit abilities.
		switch (s) {
			case 5 -> castMantisPlum(world, entity);
			case 6 -> castKamudo(world, entity);
			case 7 -> castGrimThrong(world, entity);
			case 10 -> YasotakeruProcedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
			default -> endGaban(entity);
		}
	}

	/**
	 * Returns true only when the capability is present, UseDevilAbilities is set and a non-empty
	 * PlayerDevilFruit stack is stored. A missing capability gives false through orElse, and any
	 * Throwable thrown during the lookup also gives false.
	 */
	private static boolean hasDevilFruitAbilities(Entity entity) {
		try {
			return entity
					.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
					.map(cap -> {
						var v = (MinepieceModVariables.PlayerVariables) cap;
						return v.UseDevilAbilities && v.PlayerDevilFruit != null && !v.PlayerDevilFruit.m_41619_();
					}).orElse(false);
		} catch (Throwable ignored) {
			return false;
		}
	}

	/* ======================================================================
	 * MANTIS PLUM  (skill 5)
	 * Summons the mantis during a short wind-up, then seven alternating axe
	 * strikes and a crossed finisher slash.
	 * ====================================================================== */
	private static void castMantisPlum(LevelAccessor world, Entity entity) {
		// Only a server level runs the cast; on any other level the call returns before the
		// counter moves.
		ServerLevel sl = serverLevel(world);
		if (sl == null)
			return;
		// A caster that is dead or not a living entity ends the skill.
		if (!(entity instanceof LivingEntity p) || !p.m_6084_()) {
			endGaban(entity);
			return;
		}
		// Advances the shared counter. The first call of a cast sees 1 when the counter starts at
		// 0, which is why tick 1 is the setup tick.
		int t = tick(entity);
		if (t > MAX_TICKS) {
			endGaban(entity);
			return;
		}
		// scale grows with the caster's size and strength, and aoe with the bounty scale. Their
		// product multiplies most radii, hit ranges and effect sizes below.
		double scale = sizeScale(p);
		double aoe = SkillFx.bountyAoEScale(entity);
		Vec3 look = p.m_20154_();
		Vec3 chest = chestPos(p);
		double yaw = Math.toRadians(p.m_146908_());
		// Forward and right are worked out from yaw alone. Yaw 0 gives forward (0,0,1) and right
		// (-1,0,0); yaw 90 gives forward (-1,0,0) and right (0,0,-1).
		Vec3 fwdFlat = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
		Vec3 right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
		boolean conq = hasConq(p);
		int sov = conq ? 1 : 0;

		// Setup tick: applies the cooldown, the opening animation and the charge effect, and
		// summons the mantis. Its id is saved under MANTIS_KEY so that mantis() can find it on
		// later ticks.
		if (t == 1) {
			applyCooldown(p);
			animate(world, p, -5, 0);
			sound(sl, p.m_20182_(), "minepiece:haki_haoshoku", 0.9f, 1.6f);
			kv(sl, VfxId.SWORD_CHARGE, chest, (float) (2.0 * scale * aoe), 1f, 0f);
			GabanMantisEntity m = GabanMantisEntity.summon(p, MANTIS_SCALE, false);
			if (m != null)
				p.getPersistentData().m_128347_(MANTIS_KEY, m.m_19879_());
			if (p instanceof Player _pl)
				_pl.m_5661_(Component.m_237113_("\u00a7aMantis Axe Style: Mantis Plum!"), true);
		}
		// With the defaults, firstStrike is 7, lastStrike 19, finisherTick 23 and endTick 34.
		int firstStrike = MANTIS_WINDUP + 1, lastStrike = firstStrike + MANTIS_STRIKES * 2 - 2;
		int finisherTick = lastStrike + 4, endTick = finisherTick + 11;
		// The caster is held during the wind-up (ticks 1 to 6) and the recovery after the finisher
		// (ticks 24 to 33), but can move while striking.
		if (t < firstStrike || (t > finisherTick && t < endTick))
			freeze(p);

		if (t < firstStrike) {
			// Each wind-up tick spawns six green motes 1.6 to 2.6 blocks out. With a count of 0
			// the offsets act as a motion vector, so each mote flies toward the chest at speed
			// 0.25.
			for (int i = 0; i < 6; i++) {
				double a = sl.f_46441_.m_188500_() * Math.PI * 2;
				double r = 1.6 + sl.f_46441_.m_188500_();
				Vec3 pt = p.m_20182_().m_82520_(Math.cos(a) * r, 0.2 + sl.f_46441_.m_188500_() * 1.8, Math.sin(a) * r);
				Vec3 vv = chest.m_82546_(pt).m_82541_().m_82490_(0.25);
				sl.m_8767_(DUST_GREEN, pt.f_82479_, pt.f_82480_, pt.f_82481_, 0, vv.f_82479_, vv.f_82480_, vv.f_82481_, 1.0);
			}
		}

		// Looked up on each tick from the stored id. It is null when no mantis was summoned or it
		// has died, and then every mantis call below is skipped.
		GabanMantisEntity mantis = mantis(sl, p);
		if (t == firstStrike && mantis != null)
			mantis.setPhase(2);

		// Strikes fall on every second tick from firstStrike, so ticks 7, 9 and so on up to 19
		// give strike indexes 0 to 6.
		if (t >= firstStrike && t <= lastStrike && (t - firstStrike) % 2 == 0) {
			int i = (t - firstStrike) / 2;
			// Even strikes swing downward and odd strikes upward, and the animation variant
			// alternates between 0 and 1 with them.
			boolean downStroke = i % 2 == 0;
			animate(world, p, -5, i % 2);
			if (mantis != null)
				mantis.strike();
			sound(sl, p.m_20182_(), "minepiece:sword_sweep", (float) (1.2 * scale * aoe),
					1.1f + sl.f_46441_.m_188501_() * 0.5f);
			double tilt = (sl.f_46441_.m_188500_() - 0.5) * 0.9;
			drawVerticalArc(sl, chest.m_82549_(fwdFlat.m_82490_(0.4)), look, 3.4 * scale * aoe, tilt, downStroke, right);
			Vec3 slashAt = chest.m_82549_(look.m_82490_(2.2 * scale * aoe));
			kv(sl, VfxId.SLASH_RELEASE, slashAt, look, (float) (5.5 * scale * aoe), 1f, 0f, 0);
			Vec3 hitAt = chest.m_82549_(look.m_82490_(2.6 * scale * aoe));
			// The hit is centred 2.6 blocks ahead of the chest along the look vector, with a range
			// of 7; both values are multiplied by scale and aoe.
			hit(world, p, hitAt, 7.0 * scale * aoe, MANTIS_STRIKE_DAMAGE, 0.3, 5.0);
			Vec3 dm = p.m_20184_();
			// Each strike drives the caster forward at 0.35 and drops any downward motion, so a
			// chain of strikes keeps them from falling.
			p.m_20334_(fwdFlat.f_82479_ * 0.35, Math.max(dm.f_82480_, 0), fwdFlat.f_82481_ * 0.35);
			p.f_19864_ = true;
		} else if (t > firstStrike && t < finisherTick) {

			// On the off ticks between strikes, horizontal motion is cut to 40 percent, so the
			// forward drive does not build up.
			Vec3 dm = p.m_20184_();
			p.m_20334_(dm.f_82479_ * 0.4, dm.f_82480_, dm.f_82481_ * 0.4);
			p.f_19864_ = true;
		}

		// Finisher: two arcs tilted by plus and minus 0.65 radians cross in front of the caster,
		// and one hit of 30 base damage lands with range 10 and knockback 1.6.
		if (t == finisherTick) {
			animate(world, p, -5, 2);
			if (mantis != null) {
				mantis.setPhase(3);
				mantis.setHaki(true);
				mantis.strike();
			}
			sound(sl, p.m_20182_(), "minepiece:sword_sweep", (float) (2.0 * scale * aoe), 0.6f);
			sound(sl, p.m_20182_(), "minepiece:thunder_impact", 1.2f, 1.4f);
			drawVerticalArc(sl, chest.m_82549_(fwdFlat.m_82490_(0.4)), look, 4.2 * scale * aoe, 0.65, true, right);
			drawVerticalArc(sl, chest.m_82549_(fwdFlat.m_82490_(0.4)), look, 4.2 * scale * aoe, -0.65, true, right);
			Vec3 slashAt = chest.m_82549_(look.m_82490_(2.8 * scale * aoe));
			hit(world, p, chest.m_82549_(look.m_82490_(3.2 * scale * aoe)), 10.0 * scale * aoe, MANTIS_FINISHER_DAMAGE, 1.6,
					5.0);
			kv(sl, VfxId.SPIN_CUT, slashAt, look, (float) (11.0 * scale * aoe), 1f, 0f, 0);
			// Haki users get the Haki burst; other casters get the pulse effect at the same spot
			// and size.
			if (conq) {
				kv(sl, VfxId.HAKI_BURST, chest.m_82549_(look.m_82490_(2.8 * scale * aoe)), (float) (6.0 * scale * aoe), 1f, 0f);
			} else {
				kv(sl, VfxId.BLUEHOLE_PULSE, chest.m_82549_(look.m_82490_(2.8 * scale * aoe)), (float) (6.0 * scale * aoe), 1f,
						0f);
			}
			sl.m_8767_(ParticleTypes.f_123766_, slashAt.f_82479_, slashAt.f_82480_, slashAt.f_82481_, 6, 1.4, 1.0, 1.4, 0.0);
		}
		// The mantis is dismissed 6 ticks after the finisher, on tick 29 with the defaults, while
		// the caster stays held until endTick.
		if (t == finisherTick + 6 && mantis != null)
			mantis.finish();
		if (t >= endTick)
			endGaban(entity);
	}

	/**
	 * A missing key reads as id 0, so that case returns null without a lookup. Otherwise the
	 * entity must exist, be a GabanMantisEntity and be alive.
	 */
	private static GabanMantisEntity mantis(ServerLevel sl, LivingEntity owner) {
		int id = (int) owner.getPersistentData().m_128459_(MANTIS_KEY);
		if (id == 0)
			return null;
		return sl.m_6815_(id) instanceof GabanMantisEntity m && m.m_6084_() ? m : null;
	}

	/* ======================================================================
	 * KAMUDO  (skill 6)
	 * Charges thunder on both axes while frozen, stores the facing at the end
	 * of the charge, then sends a travelling crescent slash along it. Costs the
	 * caster slowness and weakness afterwards.
	 * ====================================================================== */
	private static void castKamudo(LevelAccessor world, Entity entity) {
		ServerLevel sl = serverLevel(world);
		if (sl == null)
			return;
		if (!(entity instanceof LivingEntity p) || !p.m_6084_()) {
			endGaban(entity);
			return;
		}
		int t = tick(entity);
		if (t > MAX_TICKS) {
			endGaban(entity);
			return;
		}
		double scale = sizeScale(p);
		double aoe = SkillFx.bountyAoEScale(entity);
		// With the defaults, release is 25, lastSegment 31 and endTick 43.
		int release = KAMUDO_CHARGE + 1;
		int lastSegment = release + KAMUDO_SEGMENTS - 1;
		int endTick = lastSegment + 12;
		boolean conq = hasConq(p);
		int sov = conq ? 1 : 0;

		if (t == 1) {
			applyCooldown(p);
			animate(world, p, -19, 3);
			sound(sl, p.m_20182_(), "minepiece:haki_haoshoku", 1.6f, 1.0f);
			if (p instanceof Player _pl)
				_pl.m_5661_(Component.m_237113_("\u00a74Kamudo \u2014 Gate of God! \u00a77The axes blaze with Supreme King Haki!"), true);
		}

		// Charge phase, ticks 1 to 24: the caster is held, and this branch returns before any
		// release code runs.
		if (t < release) {
			freeze(p);
			double yaw = Math.toRadians(p.m_146908_());
			Vec3 fwd = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
			Vec3 right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
			// The two hand points sit 0.55 blocks to each side, 0.35 forward and 1.3 above the
			// feet.
			Vec3 handR = p.m_20182_().m_82549_(right.m_82490_(0.55)).m_82549_(fwd.m_82490_(0.35)).m_82520_(0, 1.3, 0);
			Vec3 handL = p.m_20182_().m_82549_(right.m_82490_(-0.55)).m_82549_(fwd.m_82490_(0.35)).m_82520_(0, 1.3, 0);
			// power rises from 1/24 on tick 1 to 1.0 on tick 24. It drives particle counts, the
			// orbit radius and the progress value sent with the effects.
			double power = (double) t / KAMUDO_CHARGE;
			for (Vec3 hand : new Vec3[] { handR, handL }) {
				sl.m_8767_(thunderBlack(conq), hand.f_82479_, hand.f_82480_, hand.f_82481_, 2, 0.25, 0.35, 0.25, 0.02);
				sl.m_8767_(ParticleTypes.f_175827_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 2 + (int) (power * 4), 0.35, 0.45,
						0.35, 0.25);
				sl.m_8767_(conq ? DUST_RED : DUST_WHITE, hand.f_82479_, hand.f_82480_, hand.f_82481_, 2, 0.2, 0.3, 0.2, 0.0);
			}
			// Two motes orbit on opposite sides, moving 0.55 radians further each tick. The radius
			// shrinks from about 1.5 to 1.0 as power grows, and the height climbs 0.09 per tick,
			// wrapping back at 2.4.
			for (int h = 0; h < 2; h++) {
				double a = t * 0.55 + h * Math.PI;
				double r = 1.5 - power * 0.5;
				double y = (t * 0.09) % 2.4;
				Vec3 pt = p.m_20182_().m_82520_(Math.cos(a) * r, y, Math.sin(a) * r);
				sl.m_8767_(conq ? DUST_BLACK : DUST_WHITE, pt.f_82479_, pt.f_82480_, pt.f_82481_, 1, 0, 0, 0, 0);
				sl.m_8767_(conq ? DUST_RED : DUST_WHITE, pt.f_82479_, pt.f_82480_ + 0.15, pt.f_82481_, 1, 0, 0, 0, 0);
			}
			// Bolts start once power passes 0.4, so on ticks 12, 15, 18, 21 and 24. Ticks
			// divisible by 6 strike the right hand; the others strike the left.
			if (t % 3 == 0 && power > 0.4) {
				Vec3 hand = (t % 6 == 0) ? handR : handL;
				bolt(sl, hand.m_82520_(sl.f_46441_.m_188500_() * 3 - 1.5, 5.0, sl.f_46441_.m_188500_() * 3 - 1.5), hand,
						thunderBlack(conq), 7);
			}
			// A shockwave and rumble play on ticks 8, 16 and 24, louder and higher in pitch as
			// power grows.
			if (t % 8 == 0) {
				sl.m_8767_(mp("particle_shockwave", ParticleTypes.f_123796_), p.m_20185_(), p.m_20186_() + 0.1, p.m_20189_(), 1, 0,
						0, 0, 0);
				sound(sl, p.m_20182_(), "minepiece:thunder_impact", 0.7f + (float) power * 0.5f,
						0.5f + (float) power * 0.6f);
			}
			if (t % 2 == 0)
				kv(sl, VfxId.CONQ_CHARGE, handR.m_82549_(handL).m_82490_(0.5), (float) (2.5 * scale * aoe), 1f, (float) power,
						sov);
			if (t % 4 == 0) {
				kv(sl, VfxId.THUNDER_OVERCHARGE, handR, (float) (1.5 * scale * aoe), 1f, (float) power, sov);
				kv(sl, VfxId.THUNDER_OVERCHARGE, handL, (float) (1.5 * scale * aoe), 1f, (float) power, sov);
			}
			// On the last charge tick, the facing and a point at 60 percent of body height are
			// stored. Later slash ticks use these unless none were stored, so turning after the
			// charge does not steer the slash.
			if (t == KAMUDO_CHARGE) {
				Vec3 look = p.m_20154_();
				putVec(p, "gaban_d", look);
				putVec(p, "gaban_o", p.m_20182_().m_82520_(0, p.m_20206_() * 0.6, 0));
			}
			return;
		}

		// putVec stored these under gaban_dx, gaban_dy and gaban_dz and under the matching gaban_o
		// keys.
		Vec3 dir = getVec(p, "gaban_d"), origin = getVec(p, "gaban_o");
		// A near-zero stored direction means nothing was captured, for example after endGaban
		// zeroed it. In that case the live look vector and chest position are used.
		if (dir.m_82556_() < 1.0E-4) {
			dir = p.m_20154_();
			origin = chestPos(p);
		}
		dir = dir.m_82541_();
		// The horizontal part of the direction moves the caster. It stays zero when the direction
		// points straight up or down, and then the caster gets no horizontal push.
		Vec3 flat = new Vec3(dir.f_82479_, 0, dir.f_82481_);
		if (flat.m_82556_() > 1.0E-4)
			flat = flat.m_82541_();
		// Release tick: burst sounds, the strike effects, six bolts dropping beside the origin and
		// a ring of 40 dust motes with radius 3 on the ground.
		if (t == release) {
			animate(world, p, -5, 2);
			sound(sl, p.m_20182_(), "minepiece:sword_sweep", 2.2f, 0.45f);
			sound(sl, p.m_20182_(), "minepiece:thunder_impact", 2.0f, 0.8f);
			sound(sl, p.m_20182_(), "minecraft:entity.lightning_bolt.thunder", 1.2f, 1.2f);
			sl.m_8767_(ParticleTypes.f_123747_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 1, 0, 0, 0, 0);
			sl.m_8767_(ParticleTypes.f_123813_, origin.f_82479_ + dir.f_82479_ * 2, origin.f_82480_, origin.f_82481_ + dir.f_82481_ * 2, 2, 0.8, 0.8,
					0.8, 0.0);
			kv(sl, VfxId.CONQ_STRIKE, origin, dir, (float) (10.0 * scale * aoe), 1f, 0f, sov);
			kv(sl, VfxId.THUNDER_END, origin.m_82549_(dir.m_82490_(2.0)), dir, (float) (8.0 * scale * aoe), 1f, 0f, sov);
			kv(sl, VfxId.SLASH_RELEASE, origin.m_82549_(dir.m_82490_(9.0)), dir, (float) (13.0 * scale * aoe), 1f, 0f, 0);
			kv(sl, VfxId.BLUEHOLE_PULSE,
					new Vec3(p.m_20185_(), groundY(sl, p.m_20185_(), p.m_20186_(), p.m_20189_()) + 0.2, p.m_20189_()),
					(float) (4.0 * scale * aoe), 1f, 0f, sov);
			ParticleOptions skh = thunderBlack(conq);
			for (int b = 0; b < 6; b++) {
				// Side vector perpendicular to the flat direction: flat (1,0,0) gives (0,0,1).
				// With no flat part, it falls back to the x axis.
				Vec3 side = flat.m_82556_() > 1.0E-4 ? new Vec3(-flat.f_82481_, 0, flat.f_82479_) : new Vec3(1, 0, 0);
				Vec3 from = origin.m_82549_(side.m_82490_((sl.f_46441_.m_188500_() - 0.5) * 3.0))
						.m_82520_(0, sl.f_46441_.m_188500_() * 2.0, 0);
				bolt(sl, from.m_82520_(0, 6.0, 0), from, skh, 9);
			}
			double gy = groundY(sl, p.m_20185_(), p.m_20186_(), p.m_20189_());
			for (int i = 0; i < 40; i++) {
				double a = (i / 40.0) * Math.PI * 2, r = 3.0;
				double x = p.m_20185_() + Math.cos(a) * r, z = p.m_20189_() + Math.sin(a) * r;
				sl.m_8767_(conq ? ((i % 2 == 0) ? DUST_BLACK : DUST_RED) : DUST_WHITE, x, gy + 0.3, z, 1, 0.1,
						0.25, 0.1, 0.0);
			}
		}
		// Segment phase: k runs from 0 to 6 over ticks 25 to 31.
		if (t <= lastSegment) {
			int k = t - release;
			// The caster lunges along flat at 1.5 times (1 - k/8), which is 1.5 on the first
			// segment and 0.375 on the last. Vertical speed is set to 0.15 only on the release
			// tick.
			p.m_20334_(flat.f_82479_ * 1.5 * (1.0 - k / 8.0), t == release ? 0.15 : p.m_20184_().f_82480_,
					flat.f_82481_ * 1.5 * (1.0 - k / 8.0));
			p.f_19864_ = true;
			// The crescent centre starts 4 blocks out and moves 7 blocks per segment, giving 4,
			// 11, 18 and so on up to 46 blocks along dir. A second, smaller crescent trails 3.5
			// blocks behind it.
			Vec3 c = origin.m_82549_(dir.m_82490_(4.0 + k * 7.0));
			drawCrescent(sl, c, dir, 4.6 * scale * aoe, conq);
			drawCrescent(sl, c.m_82546_(dir.m_82490_(3.5)), dir, 4.0 * scale * aoe, conq);
			kv(sl, VfxId.SLASH_FLIGHT, c, dir, (float) (7.0 * scale * aoe), 1f, 0f, 0);
			if (k % 2 == 0)
				kv(sl, VfxId.THUNDER_DASH, c, dir, (float) (6.0 * scale * aoe), 1f, 0f, sov);
			for (int b = 0; b < 4; b++) {
				Vec3 top = c.m_82520_(sl.f_46441_.m_188500_() * 6 - 3, 5.5, sl.f_46441_.m_188500_() * 6 - 3);
				Vec3 bot = c.m_82520_(sl.f_46441_.m_188500_() * 4 - 2, -2, sl.f_46441_.m_188500_() * 4 - 2);
				bolt(sl, top, bot, thunderBlack(conq), 8);
			}
			for (int b = 0; b < 2; b++) {
				Vec3 a0 = c.m_82520_(0, 4.6 * scale * aoe, 0).m_82549_(dir.m_82490_(-1.2));
				Vec3 a1 = c.m_82520_(0, -4.6 * scale * aoe, 0).m_82549_(dir.m_82490_(-1.2));
				bolt(sl, a0, a1, thunderBlack(conq), 10);
			}
			sl.m_8767_(ParticleTypes.f_175827_, c.f_82479_, c.f_82480_, c.f_82481_, 14, 1.8, 2.5, 1.8, 0.3);
			sl.m_8767_(ParticleTypes.f_123755_, c.f_82479_, origin.f_82480_ - 0.8, c.f_82481_, 6, 1.2, 0.2, 1.2, 0.02);
			sl.m_8767_(mp("particle_shock_hit", ParticleTypes.f_123797_), c.f_82479_, c.f_82480_, c.f_82481_, 3, 1.5, 1.5, 1.5, 0.0);
			if (k % 2 == 0)
				sound(sl, c, "minepiece:sword_sweep", 1.6f, 0.5f + sl.f_46441_.m_188501_() * 0.2f);
			// Each segment makes its own hit of 90 base damage, centred on that segment's
			// crescent, with a range of 7 multiplied by scale and aoe.
			hit(world, p, c, 7.0 * scale * aoe, KAMUDO_DAMAGE, 0.6, 5.0);
			if (KAMUDO_CARVES_BLOCKS)
				carve(sl, entity, c.m_82520_(0, 1, 0), 1);
		} else if (t < endTick) {
			freeze(p);
		}
		// On tick 43, the recovery cost of slowness and a second effect is applied for 60 ticks,
		// and then the cast ends.
		if (t >= endTick) {
			selfCost(p, KAMUDO_SELF_COST_TICKS);
			endGaban(entity);
		}
	}

	/*
	 * Draws a vertical crescent at the given centre: the middle bulges forward
	 * along dir while the horns trail back. Used by Kamudo's travelling slash.
	 */
	private static void drawCrescent(ServerLevel sl, Vec3 c, Vec3 dir, double height, boolean conq) {
		// Draws 25 points with s running from -1 to 1. Each point sits s times height above or
		// below the centre and 1.8 times s squared back along dir, so the tips at s = ±1 trail 1.8
		// blocks behind the middle.
		for (int i = -12; i <= 12; i++) {
			double s = i / 12.0;
			Vec3 pt = c.m_82520_(0, s * height, 0).m_82549_(dir.m_82490_(-1.8 * s * s));
			// With Haki, even indexes draw black and odd indexes draw red.
			sl.m_8767_(conq ? ((i % 2 == 0) ? DUST_BLACK : DUST_RED) : DUST_WHITE, pt.f_82479_, pt.f_82480_, pt.f_82481_, 1, 0.05,
					0.05, 0.05, 0.0);
		}
	}

	/* ======================================================================
	 * GRIM THRONG  (skill 7)
	 * Crouching wind-up, a forward leap, then the caster hovers while spinning
	 * pulses hit everything around and below, ending in a ground slam with
	 * expanding rings.
	 * ====================================================================== */
	private static void castGrimThrong(LevelAccessor world, Entity entity) {
		ServerLevel sl = serverLevel(world);
		if (sl == null)
			return;
		if (!(entity instanceof LivingEntity p) || !p.m_6084_()) {
			endGaban(entity);
			return;
		}
		int t = tick(entity);
		if (t > MAX_TICKS) {
			endGaban(entity);
			return;
		}
		double scale = sizeScale(p);
		double aoe = SkillFx.bountyAoEScale(entity);
		// With the defaults, the leap is on tick 9, hovering starts on tick 15, pulses run to tick
		// 55, the slam lands on tick 57 and the cast ends on tick 64.
		int leapTick = 9;
		int hoverStart = leapTick + 6;
		int lastPulse = hoverStart + GRIM_PULSES * 2 - 2;
		int finisherTick = lastPulse + 2;
		int endTick = finisherTick + 7;
		boolean conq = hasConq(p);
		int sov = conq ? 1 : 0;

		if (t == 1) {
			applyCooldown(p);
			animate(world, p, -4, 1);
			sound(sl, p.m_20182_(), "minepiece:haki_haoshoku", 1.4f, 0.7f);
			kv(sl, VfxId.ULT_CHARGE, chestPos(p), (float) (3.0 * scale * aoe), 1f, 0f, conq ? 1 : 0);
			if (p instanceof Player _pl)
				_pl.m_5661_(Component.m_237113_("\u00a74\u00a7lYachitakeru \u2014 Eight Thousand Slashes!"), true);
		}

		Vec3 chest = chestPos(p);

		// Crouch on ticks 1 to 8: the caster is held, and ten motes per tick are drawn inward from
		// 3 to 5 blocks out. A charge effect plays on ticks 3 and 6, with progress t/9, i.e. 3/9
		// and 6/9.
		if (t < leapTick) {
			freeze(p);
			for (int i = 0; i < 10; i++) {
				double a = sl.f_46441_.m_188500_() * Math.PI * 2;
				double r = 3.0 + sl.f_46441_.m_188500_() * 2.0;
				Vec3 pt = p.m_20182_().m_82520_(Math.cos(a) * r, sl.f_46441_.m_188500_() * 2.2, Math.sin(a) * r);
				Vec3 vv = chest.m_82546_(pt).m_82541_().m_82490_(0.35);
				sl.m_8767_(conq ? ((i % 2 == 0) ? DUST_BLACK : DUST_RED) : DUST_WHITE, pt.f_82479_, pt.f_82480_, pt.f_82481_, 0, vv.f_82479_,
						vv.f_82480_, vv.f_82481_, 1.0);
			}
			if (t % 3 == 0) {
				sl.m_8767_(mp("particle_shockwave", ParticleTypes.f_123796_), p.m_20185_(), p.m_20186_() + 0.1, p.m_20189_(), 1, 0,
						0, 0, 0);
				kv(sl, VfxId.ULT_CHARGE, chest, (float) (3.0 * scale * aoe), 1f, (float) t / leapTick, conq ? 1 : 0);
			}
			return;
		}

		if (t == leapTick) {
			animate(world, p, -4, 2);
			double yaw = Math.toRadians(p.m_146908_());
			Vec3 fwd = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
			// The leap sets forward motion to 0.55 times the facing on each horizontal axis and
			// upward motion to 1.25.
			p.m_20334_(fwd.f_82479_ * 0.55, 1.25, fwd.f_82481_ * 0.55);
			p.f_19864_ = true;
			sound(sl, p.m_20182_(), "minepiece:sword_sweep", 1.8f, 0.6f);
			sl.m_8767_(ParticleTypes.f_123813_, p.m_20185_(), p.m_20186_() + 0.2, p.m_20189_(), 3, 0.8, 0.1, 0.8, 0.0);
			sl.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 0.2, p.m_20189_(), 25, 1.0, 0.1, 1.0, 0.15);
			kv(sl, VfxId.GARP_DASH_START, p.m_20182_().m_82520_(0, 0.2, 0), (float) (3.0 * scale * aoe), 1f, 0f, sov);
			return;
		}

		// f_19789_ is zeroed on every tick from tick 10 onward: here, and again on each tick from
		// the slam on.
		p.f_19789_ = 0;
		// Ticks 10 to 14 only trail dust while the leap carries the caster.
		if (t < hoverStart) {
			sl.m_8767_(conq ? DUST_BLACK : DUST_WHITE, p.m_20185_(), p.m_20186_() + 0.2, p.m_20189_(), 6, 0.4, 0.2, 0.4, 0.0);
			sl.m_8767_(conq ? DUST_RED : DUST_WHITE, p.m_20185_(), p.m_20186_() + 0.5, p.m_20189_(), 4, 0.4, 0.3, 0.4, 0.0);
			return;
		}

		if (t <= lastPulse) {
			Vec3 dm = p.m_20184_();
			// During the pulse phase, vertical motion is set to 0 each tick and horizontal motion
			// is cut to 30 percent. This holds the caster in the air where the leap left them.
			p.m_20334_(dm.f_82479_ * 0.3, 0.0, dm.f_82481_ * 0.3);
			p.f_19864_ = true;
			// Pulses fire on even offsets from hoverStart, giving 21 pulses with indexes 0 to 20;
			// the animation cycles through three variants.
			if ((t - hoverStart) % 2 == 0) {
				int i = (t - hoverStart) / 2;
				animate(world, p, -5, i % 3);
				pulse(world, sl, p, chest, scale, i);
			}
			return;
		}

		// Tick 56, between the last pulse and the slam, runs none of the stage code.
		if (t == finisherTick) {
			animate(world, p, -5, 2);
			double groundY = groundY(sl, p.m_20185_(), p.m_20186_(), p.m_20189_());
			Vec3 ground = new Vec3(p.m_20185_(), groundY, p.m_20189_());
			sound(sl, p.m_20182_(), "minepiece:thunder_impact", 2.5f, 0.7f);
			sound(sl, p.m_20182_(), "minecraft:entity.generic.explode", 2.0f, 0.6f);
			sl.m_8767_(ParticleTypes.f_123747_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 1, 0, 0, 0, 0);
			sl.m_8767_(ParticleTypes.f_123812_, ground.f_82479_, ground.f_82480_ + 0.5, ground.f_82481_, 1, 0, 0, 0, 0);
			ParticleOptions skh = thunderBlack(conq);
			for (int b = 0; b < 8; b++) {
				double a = sl.f_46441_.m_188500_() * Math.PI * 2;
				Vec3 from = chest.m_82520_(Math.cos(a) * 3, sl.f_46441_.m_188500_() * 2 - 1, Math.sin(a) * 3);
				bolt(sl, from.m_82520_(0, 7.0, 0), from, skh, 9);
			}
			sl.m_8767_(mp("particle_shockwave", ParticleTypes.f_123796_), ground.f_82479_, ground.f_82480_ + 0.2, ground.f_82481_, 6, 2.0,
					0.2, 2.0, 0.05);
			kv(sl, VfxId.ULT_RELEASE, chest, (float) (14.0 * scale * aoe), 1f, 1f, conq ? 1 : 0);
			kv(sl, VfxId.BLUEHOLE_IMPACT, ground.m_82520_(0, 0.2, 0), (float) (12.0 * scale * aoe), 1f, 0f, sov);
			if (conq) {
				kv(sl, VfxId.HAKI_BURST, chest, (float) (10.0 * scale * aoe), 1f, 0f);
			} else {
				kv(sl, VfxId.BLUEHOLE_PULSE, chest, (float) (10.0 * scale * aoe), 1f, 0f);
			}
			// The slam hit is centred 3 blocks above the ground column under the caster, with a
			// range of 30 multiplied by scale and aoe, 55 base damage and knockback 1.8. The
			// caster is then driven downward at 1.4.
			hit(world, p, ground.m_82520_(0, 3.0, 0), 30.0 * scale * aoe, GRIM_FINISHER_DAMAGE, 1.8, 1.0);
			p.m_20334_(0, -1.4, 0);
			p.f_19864_ = true;
		}
		if (t >= finisherTick) {
			p.f_19789_ = 0;
			// Rings appear on ticks 57, 59 and 61 with radii of 4, 9.5 and 15 blocks. Each ring
			// has 48 motes, with an extra particle on every fourth.
			int ring = (t - finisherTick) / 2;
			if ((t - finisherTick) % 2 == 0 && ring < 3) {
				double groundY = groundY(sl, p.m_20185_(), p.m_20186_(), p.m_20189_());
				double radius = 4.0 + ring * 5.5;
				kv(sl, VfxId.BLUEHOLE_PULSE, new Vec3(p.m_20185_(), groundY + 0.2, p.m_20189_()), (float) radius, 1f, 0f, sov);
				for (int i = 0; i < 48; i++) {
					double a = (i / 48.0) * Math.PI * 2;
					double x = p.m_20185_() + Math.cos(a) * radius, z = p.m_20189_() + Math.sin(a) * radius;
					sl.m_8767_(conq ? ((i % 2 == 0) ? DUST_BLACK : DUST_RED) : DUST_WHITE, x, groundY + 0.3, z,
							1, 0.1, 0.2, 0.1, 0.0);
					if (i % 4 == 0)
						sl.m_8767_(ParticleTypes.f_123813_, x, groundY + 0.5, z, 1, 0, 0, 0, 0);
				}
			}
		}
		// With the defaults, the cast ends on tick 64.
		if (t >= endTick)
			endGaban(entity);
	}

	/*
	 * One Grim Throng pulse: a burst of slash particles around the chest, two
	 * spinning blades, ground debris, and a wide hit centred below the caster.
	 */
	private static void pulse(LevelAccessor world, ServerLevel sl, LivingEntity p, Vec3 chest, double scale, int i) {
		RandomSource rnd = sl.f_46441_;
		double aoe = SkillFx.bountyAoEScale(p);
		boolean conq = hasConq(p);
		sound(sl, p.m_20182_(), "minepiece:sword_sweep", (float) (1.4 * scale * aoe), 0.6f + rnd.m_188501_() * 0.8f);
		if (i % 5 == 0)
			sound(sl, p.m_20182_(), "minepiece:haki_haoshoku", 0.6f, 1.4f);
		// The progress value is i/21: 0 on the first pulse and about 0.95 on the last.
		kv(sl, VfxId.BARRAGE_TICK, chest, (float) (8.0 * scale * aoe), 1f, i / (float) GRIM_PULSES);
		// Every fourth pulse (indexes 0, 4 and so on up to 20) adds the larger effect; every fifth
		// adds the Haki sound.
		if (i % 4 == 0)
			kv(sl, VfxId.YASO_TICK, chest, (float) (10.0 * scale * aoe), 1f, i / (float) GRIM_PULSES);
		// Eighteen slash particles start 1.5 blocks out in random directions and, with a count of
		// 0, move outward along those directions.
		for (int pt = 0; pt < 18; pt++) {
			Vec3 d = randomDir(rnd);
			Vec3 start = chest.m_82549_(d.m_82490_(1.5));
			sl.m_8767_(ParticleTypes.f_123797_, start.f_82479_, start.f_82480_, start.f_82481_, 0, d.f_82479_, d.f_82480_, d.f_82481_, 1.6);
			if (pt % 3 == 0)
				sl.m_8767_(ParticleTypes.f_123808_, start.f_82479_, start.f_82480_, start.f_82481_, 0, d.f_82479_, d.f_82480_, d.f_82481_, 1.3);
			if (pt % 4 == 0)
				sl.m_8767_(conq ? DUST_BLACK : DUST_WHITE, start.f_82479_, start.f_82480_, start.f_82481_, 0, d.f_82479_, d.f_82480_, d.f_82481_, 1.0);
		}
		// Two blades point opposite each other from the chest. Each is drawn as six points from
		// 1.5 to 9 blocks out, with a small wave in height that shifts with i.
		double spin = Math.toRadians(i * GRIM_SPIN_DEG);
		for (int h = 0; h < 2; h++) {
			double a = spin + h * Math.PI;
			Vec3 blade = new Vec3(Math.cos(a), 0, Math.sin(a));
			for (int r = 1; r <= 6; r++) {
				Vec3 pt = chest.m_82549_(blade.m_82490_(r * 1.5)).m_82520_(0, 0.35 * Math.sin(r * 0.9 + i), 0);
				particle(sl, conq && h == 0 ? DUST_BLACK : (conq ? DUST_RED : DUST_WHITE), pt);
			}
		}
		if (i % 2 == 0) {
			Vec3 from = chest.m_82549_(randomDir(rnd).m_82490_(2.0));
			bolt(sl, from.m_82520_(0, 5.0, 0), from, thunderBlack(conq), 7);
		}
		randomDir(rnd);
		for (int pt = 0; pt < 4; pt++) {
			double a = rnd.m_188500_() * Math.PI * 2;
			// Debris lands 2 to 11 blocks from the caster, each piece placed at the surface height
			// of its own column.
			double r = 2.0 + rnd.m_188500_() * 9.0;
			double x = p.m_20185_() + Math.cos(a) * r;
			double z = p.m_20189_() + Math.sin(a) * r;
			double y = groundY(sl, x, p.m_20186_(), z);
			sl.m_8767_(ParticleTypes.f_123813_, x, y + 0.5, z, 1, 0.3, 0.2, 0.3, 0.0);
			sl.m_8767_(ParticleTypes.f_123755_, x, y + 0.3, z, 3, 0.4, 0.2, 0.4, 0.02);
		}
		// The hit is centred 3 blocks below the feet with a range of 22 multiplied by scale and
		// aoe. This reaches targets on the ground under the hovering caster; the knockback is a
		// small 0.1.
		Vec3 centre = new Vec3(p.m_20185_(), p.m_20186_() - 3, p.m_20189_());
		hit(world, p, centre, 22.0 * scale * aoe, GRIM_PULSE_DAMAGE, 0.1, 5.0);
	}

	/* ------------------------------ shared core ------------------------------- */
	private static int tick(Entity e) {
		// cnt2 is advanced in step with cnt1, but only cnt1 is returned.
		e.getPersistentData().m_128347_("cnt1", e.getPersistentData().m_128459_("cnt1") + 1);
		e.getPersistentData().m_128347_("cnt2", e.getPersistentData().m_128459_("cnt2") + 1);
		return (int) e.getPersistentData().m_128459_("cnt1");
	}

	private static ServerLevel serverLevel(LevelAccessor world) {
		return world instanceof ServerLevel sl ? sl : null;
	}

	/**
	 * Each level of the effect's amplifier, capped at 50, adds 2.5 percent to the size factor.
	 * Amplifier 4 gives 1.1 times; the cap gives 2.25 times.
	 */
	private static double sizeScale(LivingEntity p) {
		int strength = 0;
		if (p.m_21023_(MobEffects.f_19600_))
			strength = Math.min(p.m_21124_(MobEffects.f_19600_).m_19564_(), 50);
		return ReturnEntitySizeProcedure.execute(p) * (1.0 + strength * 0.025);
	}

	private static Vec3 chestPos(LivingEntity p) {
		return p.m_20182_().m_82520_(0, p.m_20206_() * 0.65, 0);
	}

	/**
	 * COOLDOWN_TICKS is read from the caster's data; a value of zero or below applies no cooldown
	 * effect.
	 */
	private static void applyCooldown(LivingEntity p) {
		int cd = (int) p.getPersistentData().m_128459_("COOLDOWN_TICKS");
		if (cd > 0)
			p.m_7292_(
					new MobEffectInstance(MinepieceModMobEffects.COOLDOWN_TIME_COMBAT.get(), cd, 0, false, false));
	}

	/*
	 * Holds the caster in place during a cast: heavy slowness, no horizontal
	 * movement and no upward motion.
	 */
	private static void freeze(LivingEntity p) {
		// Lasts five ticks at amplifier 9 and is reapplied on each held tick, so it covers the
		// whole hold.
		p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 9, false, false));
		// Downward motion is kept, so a held caster still falls.
		p.m_20334_(0, Math.min(p.m_20184_().f_82480_, 0), 0);
		p.f_19864_ = true;
	}

	private static void selfCost(LivingEntity p, int ticks) {
		// Slowness at amplifier 1 and the second effect at amplifier 0, both for the given number
		// of ticks and not ambient or visible.
		p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 1, false, false));
		p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ticks, 0, false, false));
		if (p instanceof Player _pl)
			_pl.m_5661_(Component.m_237113_("\u00a77Damn these creaky joints... it sucks gettin' old."), true);
	}

	/**
	 * Writes the two values to ANIMATION_1 and ANIMATION_2, each only when the entity has that
	 * attribute, then calls PlayAnimationProcedure. The casts pass -19, -5 or -4 as the first
	 * value and a small variant index as the second.
	 */
	private static void animate(LevelAccessor world, Entity e, double a1, double a2) {
		if (e instanceof LivingEntity l) {
			var at1 = (Attribute) MinepieceModAttributes.ANIMATION_1.get();
			var at2 = (Attribute) MinepieceModAttributes.ANIMATION_2.get();
			if (l.m_21204_().m_22171_(at1))
				l.m_21051_(at1).m_22100_(a1);
			if (l.m_21204_().m_22171_(at2))
				l.m_21051_(at2).m_22100_(a2);
		}
		PlayAnimationProcedure.execute(world, e);
	}

	private static void hit(LevelAccessor world, Entity owner, Vec3 at, double range, double damage, double knockback,
			double effect) {
		CompoundTag d = owner.getPersistentData();
		// Damage grows 5 percent per point of cnt6: a cnt6 of 4 gives 1.2, so a 9-damage strike is
		// written as 10.8.
		double power = 1.0 + d.m_128459_("cnt6") * 0.05;
		// These keys are written into the owner's data just before RangeAttackProcedure is called,
		// so each hit overwrites the values the previous hit wrote.
		d.m_128347_("Damage", damage * power);
		d.m_128347_("Range", range);
		d.m_128347_("effect", effect);
		d.m_128347_("projectile_type", 1.0);
		d.m_128347_("knockback", knockback);
		d.m_128379_("attack", true);
		RangeAttackProcedure.execute(world, at.f_82479_, at.f_82480_, at.f_82481_, owner);

		// Reset after the call, so the next hit starts with effectConfirm at 0.
		d.m_128347_("effectConfirm", 0);
		d.m_128379_("attack", true);
	}

	private static void drawVerticalArc(ServerLevel sl, Vec3 centre, Vec3 look, double radius, double tilt,
			boolean downStroke, Vec3 right) {
		// Builds the arc's frame: f is the look direction, and up is world up with its component
		// along f removed. Tilt then rotates up toward right by tilt radians.
		Vec3 f = look.m_82541_();
		Vec3 up = new Vec3(0, 1, 0).m_82546_(f.m_82490_(f.f_82480_)).m_82541_();
		Vec3 u = up.m_82490_(Math.cos(tilt)).m_82549_(right.m_82490_(Math.sin(tilt)));
		int n = 22;
		for (int i = 0; i <= n; i++) {
			double f01 = (double) i / n;
			// Draws 23 points from +78 to -78 degrees for a downstroke, and in the reverse order
			// otherwise, i.e. from above the look line to below it. Each angle is drawn in two
			// rings, at full radius and 0.88 of it.
			double a = Math.toRadians(downStroke ? (78 - 156 * f01) : (-78 + 156 * f01));
			for (int ring = 0; ring < 2; ring++) {
				double r = radius * (ring == 0 ? 1.0 : 0.88);
				Vec3 pt = centre.m_82549_(f.m_82490_(Math.cos(a) * r)).m_82549_(u.m_82490_(Math.sin(a) * r));
				sl.m_8767_(ring == 0 ? DUST_WHITE : DUST_GREEN, pt.f_82479_, pt.f_82480_, pt.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
			}
		}
	}

	/**
	 * Splits the line from top to bottom into segments. Each inner joint is jittered by up to 0.6
	 * horizontally and 0.2 vertically, while the last joint lands exactly on bottom. Each segment
	 * gets four particles, so points where segments meet are drawn twice.
	 */
	private static void bolt(ServerLevel sl, Vec3 top, Vec3 bottom, ParticleOptions particle, int segments) {
		Vec3 prev = top;
		for (int i = 1; i <= segments; i++) {
			Vec3 next = top.m_165921_(bottom, (double) i / segments);
			if (i < segments)
				next = next.m_82520_((sl.f_46441_.m_188500_() - 0.5) * 1.2, (sl.f_46441_.m_188500_() - 0.5) * 0.4,
						(sl.f_46441_.m_188500_() - 0.5) * 1.2);
			for (int k = 0; k <= 3; k++) {
				Vec3 pt = prev.m_165921_(next, k / 3.0);
				sl.m_8767_(particle, pt.f_82479_, pt.f_82480_, pt.f_82481_, 1, 0, 0, 0, 0);
			}
			prev = next;
		}
	}

	private static void particle(ServerLevel sl, ParticleOptions p, Vec3 v) {
		sl.m_8767_(p, v.f_82479_, v.f_82480_, v.f_82481_, 1, 0, 0, 0, 0);
	}

	private static ParticleOptions thunderBlack(boolean conq) {
		return conq ? mp("particle_thunder_black", ParticleTypes.f_175827_) : ParticleTypes.f_175827_;
	}

	/**
	 * Looks the id up under the minepiece namespace. An absent type, or one that is not itself a
	 * ParticleOptions, resolves to fallback, and the result is cached for later calls.
	 */
	private static ParticleOptions mp(String id, ParticleOptions fallback) {
		return PARTICLE_CACHE.computeIfAbsent(id, key -> {
			var type = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", key));
			return type instanceof ParticleOptions options ? options : fallback;
		});
	}

	/**
	 * The id must be a full resource location including its namespace, such as
	 * minepiece:sword_sweep; when the lookup gives null, no sound plays.
	 */
	private static void sound(ServerLevel sl, Vec3 at, String id, float volume, float pitch) {
		var ev = SOUND_CACHE.computeIfAbsent(id,
				key -> ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(key)));
		if (ev != null)
			sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ev, SoundSource.PLAYERS, volume, pitch);
	}

	/**
	 * Reads the MOTION_BLOCKING heightmap at the floored column. A result not above the bound
	 * returned by m_141937_ falls back to fallbackY.
	 */
	private static double groundY(ServerLevel sl, double x, double fallbackY, double z) {
		int gy = sl.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));
		return gy > sl.m_141937_() ? gy : fallbackY;
	}

	/**
	 * Picks a uniform point on the unit sphere: y is uniform in [-1, 1], the angle is random and
	 * the horizontal radius is sqrt(1 - y²). For example, y = 0.6 gives radius 0.8.
	 */
	private static Vec3 randomDir(RandomSource rnd) {
		double a = rnd.m_188500_() * Math.PI * 2, y = rnd.m_188500_() * 2 - 1;
		double r = Math.sqrt(Math.max(0, 1 - y * y));
		return new Vec3(Math.cos(a) * r, y, Math.sin(a) * r);
	}

	/**
	 * Limits v to the range -1 to 1.
	 */
	private static double clamp1(double v) {
		return Math.max(-1, Math.min(1, v));
	}

	/**
	 * Stores a vector as three doubles under the key plus x, y and z. getVec reads them back;
	 * missing keys read as 0, which gives the zero vector.
	 */
	private static void putVec(Entity e, String key, Vec3 v) {
		e.getPersistentData().m_128347_(key + "x", v.f_82479_);
		e.getPersistentData().m_128347_(key + "y", v.f_82480_);
		e.getPersistentData().m_128347_(key + "z", v.f_82481_);
	}

	private static Vec3 getVec(Entity e, String key) {
		return new Vec3(e.getPersistentData().m_128459_(key + "x"), e.getPersistentData().m_128459_(key + "y"),
				e.getPersistentData().m_128459_(key + "z"));
	}

	/*
	 * Breaks blocks no harder than CARVE_MAX_HARDNESS inside a sphere of radius r,
	 * without drops and skipping block entities; only when mob griefing is on.
	 */
	private static void carve(ServerLevel sl, Entity owner, Vec3 c, int r) {
		if (!sl.m_46469_().m_46207_(GameRules.f_46132_))
			return;
		// With r = 1, the sphere test keeps the centre block and its six face neighbours, seven
		// blocks in all.
		BlockPos o = BlockPos.m_274446_(c);
		for (int x = -r; x <= r; x++)
			for (int y = -r; y <= r; y++)
				for (int z = -r; z <= r; z++) {
					if (x * x + y * y + z * z > r * r)
						continue;
					BlockPos bp = o.m_7918_(x, y, z);
					BlockState bs = sl.m_8055_(bp);
					// Negative hardness is skipped along with the other excluded blocks, so blocks
					// that report it stay in place.
					float h = bs.m_60800_(sl, bp);
					if (bs.m_60795_() || h < 0 || h > CARVE_MAX_HARDNESS)
						continue;
					if (sl.m_7702_(bp) != null)
						continue;
					sl.m_46953_(bp, false, owner);
				}
	}

	/**
	 * Resets skill to 0, clears the stored Kamudo direction, dismisses the mantis and drops its
	 * key. Errors in this block are swallowed, so the skill effect below is still removed.
	 */
	private static void endGaban(Entity entity) {
		try {
			entity.getPersistentData().m_128347_("skill", 0);
			// Only the direction keys are cleared; with a zero direction, a later Kamudo release
			// falls back to the live look vector.
			entity.getPersistentData().m_128347_("gaban_dx", 0);
			entity.getPersistentData().m_128347_("gaban_dy", 0);
			entity.getPersistentData().m_128347_("gaban_dz", 0);
			if (entity instanceof LivingEntity le && le.m_9236_() instanceof ServerLevel sl) {
				GabanMantisEntity m = mantis(sl, le);
				if (m != null)
					m.finish();
				le.getPersistentData().m_128473_(MANTIS_KEY);
			}
		} catch (Throwable ignored) {
		}

		// Ensure skillEffect is always cleared for all skills
		SkillSlots.removeSkillEffect(entity);
	}
}
