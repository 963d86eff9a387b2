package net.mcreator.umpremake.events;

import java.util.List;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.mcreator.umpremake.gear5.NpcAwakening;
import net.mcreator.umpremake.snakeman.SnakemanArmEntity;
import net.mcreator.umpremake.util.GearFourTargetRules;
import net.mcreator.umpremake.util.NpcLuffyForms;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * NPC Gear Four movement: shave-style dashes. In Gear Four, while idle, he dashes toward a
 * distant target or away from nearby threats, and some hits make him dash aside. Each dash
 * gives a brief blink of invisibility and speed, plays the dash animation and sound and
 * leaves particle puffs at both ends.
 * <p>
 * Below Gear Four, a desperate Luffy escalates when hurt, and the first blow that would kill
 * him is cut down to leave him at one health point (a one-time last-stand guard, reset on
 * death).
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE, modid = "umpremake")
public class NpcGearFourMovement {

	private static final double STRIKE_RANGE = 5.0;      // charge dash only outside this distance
	private static final double MELEE_RANGE = 3.2;       // hold position inside this distance
	private static final double STEP = 0.5;              // one dash stride in blocks
	private static final double STRIKE_DASH = 10.0;      // max charge dash distance
	private static final double EVADE_DASH = 10.0;       // max evasive dash distance
	private static final int STRIKE_COOLDOWN = 24;       // ticks after a charge dash
	private static final int EVADE_COOLDOWN = 14;        // ticks after an evasive dash
	private static final int THREAT_SCAN_PERIOD = 4;     // ticks between surrounding scans
	private static final double THREAT_RADIUS = 14.0;    // scan radius for threats
	private static final int HURT_EVADE_CHANCE = 20;     // % roll to dash away on a hurt
	/**
	 * Each dash keeps invisibility going for this many ticks through the counter that tickBuffs
	 * refreshes.
	 */
	private static final int INVIS_TICKS = 3;    // ~0.15 s invisibility blips
	private static final int INVIS_AMP = 9;      // invisibility amplifier
	private static final int SPEED_TICKS = 5;    // ~0.25 s burst of speed
	private static final double ANIM_1 = -21.0;  // animation_1 value set on each dash
	private static final double ANIM_2 = 0.0;    // animation_2 value set on each dash

	private static final String KEY_INVIS = "um_g4_invis";
	private static final String KEY_SPEED = "um_g4_spd";
	private static final String KEY_DASH_CD = "um_g4_dash_cd";
	private static final String KEY_SCAN_GATE = "um_g4_scan";
	private static final String KEY_THREAT = "um_g4_threat";
	// Set once the last-stand guard has been spent; cleared on death.
	private static final String KEY_LAST_STAND = "um_g4_laststand";

	private static final ResourceLocation SHAVE_SOUND =
			new ResourceLocation("minepiece", "high_speed_movement");

	@SubscribeEvent
	public static void onLivingTick(LivingEvent.LivingTickEvent event) {
		LivingEntity npc = event.getEntity();
		if (npc.m_9236_().m_5776_()) return;
		if (!NpcLuffyForms.isLuffy(npc)) return;
		// Everything stands down while the awakening is active.
		if (NpcAwakening.active(npc)) return;

		// Dash buffs run out their remaining ticks in any form.
		tickBuffs(npc, npc.getPersistentData(), MobEffects.f_19609_, KEY_INVIS, INVIS_TICKS, INVIS_AMP);
		tickBuffs(npc, npc.getPersistentData(), MobEffects.f_19596_, KEY_SPEED, SPEED_TICKS, 0);

		if (!NpcLuffyForms.inGearFour(npc)) return;
		long now = npc.m_9236_().m_46467_();
		CompoundTag pd = npc.getPersistentData();
		// One shared cooldown holds the charge, tick-evade and hurt-evade dashes, so any dash
		// blocks the others.
		if (now < pd.m_128454_(KEY_DASH_CD)) return;
		if (!idle(npc)) return;

		LivingEntity target = npc instanceof Mob mob ? mob.m_5448_() : null;
		if (target == null || !target.m_6084_()) return;
		double dist = npc.m_20270_(target);

		// A nearby threat takes priority: dash away from it. The cooldown only starts if
		// the dash actually moved him.
		if (threatNearby(npc, pd, now)) {
			// An evasive dash has no standoff target; it goes until 10 blocks or the first stride
			// that does not fit.
			if (dash(npc, evadeDirection(npc, target), EVADE_DASH, null, 0.0))
				pd.m_128356_(KEY_DASH_CD, now + EVADE_COOLDOWN);
			return;
		}
		// Close enough: hold position.
		if (dist <= MELEE_RANGE) return;
		// Within striking range: no dash either. Otherwise charge, stopping at striking range.
		if (dist <= STRIKE_RANGE) return;
		if (dash(npc, toward(npc, target), STRIKE_DASH, target, STRIKE_RANGE))
			pd.m_128356_(KEY_DASH_CD, now + STRIKE_COOLDOWN);
	}

	@SubscribeEvent
	public static void onHurt(LivingHurtEvent event) {
		LivingEntity npc = event.getEntity();
		if (npc.m_9236_().m_5776_()) return;
		if (!NpcLuffyForms.isLuffy(npc)) return;
		if (NpcAwakening.active(npc)) return;
		CompoundTag pd = npc.getPersistentData();
		// Desperate below Gear Four: let the handler climb at once, and spend the last-stand
		// guard on a blow that would kill him.
		if (GearFourTargetRules.desperate(npc) && !NpcLuffyForms.inGearFour(npc)) {
			NpcGearFourHandler.forceEscalate(npc);
			// Only a blow at least equal to current health uses up the guard; for example 12
			// damage at 8 health becomes 7 and leaves him at 1.
			if (guardAvailable(pd) && event.getAmount() >= npc.m_21223_()) {
				pd.m_128347_(KEY_LAST_STAND, 1.0);
				event.setAmount(Math.max(0.0F, npc.m_21223_() - 1.0F));
				if (npc.m_9236_() instanceof ServerLevel sl) {
					sl.m_8767_(ParticleTypes.f_123796_, npc.m_20185_(), npc.m_20186_() + npc.m_20206_() * 0.5,
							npc.m_20189_(), 24, npc.m_20205_(), npc.m_20206_() * 0.5, npc.m_20205_(), 0.05);
				}
				// Returning here means this same hit can never also set off an evasive dash.
				return;
			}
		}
		// In Gear Four, some hits trigger an evasive dash.
		if (!NpcLuffyForms.inGearFour(npc)) return;
		if (!idle(npc)) return;
		long now = npc.m_9236_().m_46467_();
		if (now < pd.m_128454_(KEY_DASH_CD)) return;
		// Passes when nextInt(100) gives 0 to 19, which is a 20 percent chance.
		if (npc.m_217043_().m_188503_(100) >= HURT_EVADE_CHANCE) return;
		LivingEntity target = npc instanceof Mob mob ? mob.m_5448_() : null;
		if (target == null) return;
		if (dash(npc, evadeDirection(npc, target), EVADE_DASH, null, 0.0))
			pd.m_128356_(KEY_DASH_CD, now + EVADE_COOLDOWN);
	}

	/** Marks the last-stand guard as spent. */
	public static void spendLastStand(LivingEntity npc) {
		try {
			npc.getPersistentData().m_128347_(KEY_LAST_STAND, 1.0);
		} catch (Throwable ignored) {}
	}

	@SubscribeEvent
	public static void onDeath(LivingDeathEvent event) {
		try {
			LivingEntity le = event.getEntity();
			if (NpcLuffyForms.isLuffy(le))
				le.getPersistentData().m_128473_(KEY_LAST_STAND);
		} catch (Throwable ignored) {}
	}

	private static boolean guardAvailable(CompoundTag pd) {
		// Any positive value means the guard has been spent; spendLastStand and the hurt guard
		// both store 1.0.
		return pd.m_128459_(KEY_LAST_STAND) <= 0.0;
	}

	/**
	 * Steps horizontally up to {@code maxDistance} in {@link #STEP} strides while his hitbox
	 * still fits and, with {@code stopBefore} set, until within {@code standoff} of it, then
	 * teleports to the last fitting spot. Returns whether he moved at all.
	 */
	private static boolean dash(LivingEntity npc, Vec3 direction, double maxDistance, LivingEntity stopBefore, double standoff) {
		if (direction == null) return false;
		// No dashing when the ground is far below.
		if (NpcLuffyForms.groundDepth(npc) > 15.0) return false;
		Vec3 dir = flatten(direction);
		if (dir == null) return false;
		Vec3 from = npc.m_20182_();
		Vec3 pos = from;
		double travelled = 0.0;
		// Up to 20 strides of 0.5 blocks for a 10-block dash; the walk stops at the first stride
		// that fails, so it never skips over a wall.
		while (travelled + STEP <= maxDistance) {
			Vec3 next = pos.m_82549_(dir.m_82490_(STEP));
			// Distance is measured between feet positions, so a dash with a 5.0 standoff ends
			// about 5 blocks from the target's feet.
			if (stopBefore != null && next.m_82554_(stopBefore.m_20182_()) <= standoff) break;
			if (!fits(npc, next)) break; // blocks or a body in the stride: he stops short
			pos = next;
			travelled += STEP;
		}
		// The squared distance 0.25 equals one stride, so moving less than a full 0.5-block stride
		// counts as no dash and starts no cooldown.
		if (pos.m_82557_(from) < 0.25) return false; // not even one stride fits
		shaveEffects(npc, from, pos);
		npc.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
		// Velocity is zeroed so the old motion does not carry him past the spot he teleports to.
		npc.m_20256_(Vec3.f_82478_);
		// Arrive facing the fight; a teleport leaves the yaw as it was.
		faceToward(npc, stopBefore != null ? stopBefore : targetOf(npc), dir);
		npc.m_21011_(InteractionHand.MAIN_HAND, true);
		return true;
	}

	/**
	 * Whether his hitbox fits at {@code pos}: no block collision and no other living entity
	 * inside it. Reports blocked on any error.
	 */
	private static boolean fits(LivingEntity npc, Vec3 pos) {
		try {
			AABB box = npc.m_6972_(npc.m_20089_()).m_20393_(pos);
			if (!npc.m_9236_().m_45756_(npc, box)) return false;
			// Any living entity, even an ally, blocks the stride, so he never teleports into a
			// body.
			return npc.m_9236_().m_6249_(npc, box, e -> e instanceof LivingEntity).isEmpty();
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Idle means no skill in progress, no barrage, no Red Hawk, no SKILL effect and none of
	 * his own snakeman arms around.
	 */
	private static boolean idle(LivingEntity npc) {
		CompoundTag pd = npc.getPersistentData();
		if (pd.m_128459_("skill") != 0) return false;
		if (pd.m_128459_("g4_barrage") > 0) return false;
		if (pd.m_128459_("redhawk_on") > 0) return false;
		if (npc.m_21124_(MinepieceModMobEffects.SKILL.get()) != null) return false;
		try {
			List<SnakemanArmEntity> arms = npc.m_9236_().m_6443_(SnakemanArmEntity.class,
					npc.m_20191_().m_82400_(140.0),
					arm -> arm.ownerId() == npc.m_19879_());
			return arms.isEmpty();
		} catch (Throwable t) {
			return true;
		}
	}

	/**
	 * Whether an incoming projectile or a close, non-allied living entity other than his
	 * target threatens him. Rescanned every {@link #THREAT_SCAN_PERIOD} ticks; the last
	 * result is cached in between.
	 */
	private static boolean threatNearby(LivingEntity npc, CompoundTag pd, long now) {
		if (now < pd.m_128454_(KEY_SCAN_GATE))
			return pd.m_128459_(KEY_THREAT) > 0;
		pd.m_128356_(KEY_SCAN_GATE, now + THREAT_SCAN_PERIOD);
		boolean threat = false;
		try {
			AABB area = npc.m_20191_().m_82400_(THREAT_RADIUS);
			List<Entity> around = npc.m_9236_().m_45933_(npc, area);
			for (Entity e : around) {
				if (!e.m_6084_()) continue;
				if (e instanceof Projectile p) {
					// Incoming if it's already here or heading at him.
					Vec3 toHim = npc.m_20182_().m_82546_(p.m_20182_());
					if (toHim.m_82556_() < 1.0) { threat = true; break; }
					Vec3 vel = p.m_20184_();
					// A dot product above 0.85 means the projectile is heading within about 32
					// degrees of straight at him.
					if (vel.m_82556_() > 1.0e-4 && vel.m_82541_().m_82526_(toHim.m_82541_()) > 0.85) {
						threat = true; break;
					}
				} else if (e instanceof LivingEntity le) {
					if (le != npc && npc.m_20270_(le) < 3.5
							&& !le.m_7307_(npc)
							&& le != targetOf(npc)) { threat = true; break; }
				}
			}
		} catch (Throwable ignored) {}
		pd.m_128347_(KEY_THREAT, threat ? 1.0 : 0.0);
		return threat;
	}

	/** Sideways with a slight back-off from the target; random if he stands on top of it. */
	private static Vec3 evadeDirection(LivingEntity npc, LivingEntity target) {
		Vec3 toward = flatten(target.m_20182_().m_82546_(npc.m_20182_()));
		// Both parts are random in -0.5 to 0.5; a zero vector here makes flatten return null, and
		// the dash is skipped.
		if (toward == null) return new Vec3(npc.m_217043_().m_188500_() - 0.5, 0, npc.m_217043_().m_188500_() - 0.5);
		double sign = npc.m_217043_().m_188499_() ? 1.0 : -1.0;
		Vec3 side = new Vec3(-toward.f_82481_ * sign, 0, toward.f_82479_ * sign);
		// A perpendicular unit vector plus a pull back of 0.35 from the target; dash() normalises
		// the sum, so about 19 degrees toward the rear.
		return side.m_82549_(toward.m_82490_(-0.35));
	}

	private static Vec3 toward(LivingEntity npc, LivingEntity target) {
		return flatten(target.m_20182_().m_82546_(npc.m_20182_()));
	}

	/** Horizontal-only unit vector; null if degenerate. */
	private static Vec3 flatten(Vec3 v) {
		if (v == null) return null;
		Vec3 flat = new Vec3(v.f_82479_, 0, v.f_82481_);
		if (flat.m_82556_() < 1.0e-4) return null;
		return flat.m_82541_();
	}

	/**
	 * Turns body and head toward a living target, or along {@code fallback} without one,
	 * and pitches toward it.
	 */
	private static void faceToward(LivingEntity npc, LivingEntity target, Vec3 fallback) {
		Vec3 look = target != null && target.m_6084_()
				? target.m_20182_().m_82546_(npc.m_20182_())
				: fallback;
		if (look == null || look.m_82556_() < 1.0e-4) return;
		Vec3 flat = flatten(look);
		float yaw = flat == null ? npc.m_146908_()
				: (float) Math.toDegrees(Math.atan2(-flat.f_82479_, flat.f_82481_));
		npc.m_146922_(yaw);
		npc.m_5616_(yaw);
		npc.m_5618_(yaw);
		// The previous-tick yaw and pitch are set too so the turn is not interpolated across
		// frames.
		npc.f_19859_ = yaw;
		npc.f_20886_ = yaw;
		if (flat != null) {
			double horizontal = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
			float pitch = (float) -Math.toDegrees(Math.atan2(look.f_82480_, horizontal));
			npc.m_146926_(pitch);
			npc.f_19860_ = pitch;
		}
	}

	private static LivingEntity targetOf(LivingEntity npc) {
		return npc instanceof Mob mob ? mob.m_5448_() : null;
	}

	/**
	 * Refreshes a short effect while the counter under {@code key} is positive, counting it
	 * down by one each tick, so the effect expires on its own afterwards.
	 */
	private static void tickBuffs(LivingEntity npc, CompoundTag pd, MobEffect effect, String key, int ticks, int amplifier) {
		double left = pd.m_128459_(key);
		// The counter comes down by one per tick, so a counter of 3 refreshes the effect for three
		// more ticks after the dash.
		if (left <= 0) return;
		pd.m_128347_(key, left - 1.0);
		if (!npc.m_9236_().m_5776_())
			npc.m_7292_(new MobEffectInstance(effect, ticks, amplifier, false, false));
	}

	/**
	 * Effects of one dash: arms the invisibility and speed counters and applies both effects,
	 * sets the animation attributes and plays the animation, then the sound and a particle
	 * puff at departure and arrival.
	 */
	private static void shaveEffects(LivingEntity npc, Vec3 from, Vec3 to) {
		CompoundTag pd = npc.getPersistentData();
		// Counters read by tickBuffs.
		pd.m_128347_(KEY_INVIS, (double) INVIS_TICKS);
		pd.m_128347_(KEY_SPEED, (double) SPEED_TICKS);
		if (!npc.m_9236_().m_5776_()) {
			npc.m_7292_(new MobEffectInstance(MobEffects.f_19609_, INVIS_TICKS, INVIS_AMP, false, false));
			npc.m_7292_(new MobEffectInstance(MobEffects.f_19596_, SPEED_TICKS, 0, false, false));
		}
		try {
			Attribute a1 = MinepieceModAttributes.ANIMATION_1.get();
			if (a1 != null && npc.m_21204_().m_22171_(a1))
				npc.m_21051_(a1).m_22100_(ANIM_1);
			Attribute a2 = MinepieceModAttributes.ANIMATION_2.get();
			// Attributes the entity lacks are skipped, so animation values are only set on
			// entities that carry them.
			if (a2 != null && npc.m_21204_().m_22171_(a2))
				npc.m_21051_(a2).m_22100_(ANIM_2);
		} catch (Throwable ignored) {}
		// Play the animation selected by the attributes above.
		try { PlayAnimationProcedure.execute(npc.m_9236_(), npc); } catch (Throwable ignored) {}
		playShaveSound(npc);
		poof(npc, from, 14, 0.35);
		poof(npc, to, 22, 0.5);
	}

	/** Particle puff at one end of a dash. */
	private static void poof(LivingEntity npc, Vec3 at, int count, double spread) {
		if (!(npc.m_9236_() instanceof ServerLevel sl)) return;
		sl.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.6, at.f_82481_,
				count, spread, spread * 0.8, spread, 0.02);
		sl.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_ + 0.6, at.f_82481_,
				count / 2, spread * 0.5, spread * 0.5, spread * 0.5, 0.01);
	}

	/** Plays the high-speed movement sound at his position, if registered. */
	private static void playShaveSound(LivingEntity npc) {
		try {
			SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(SHAVE_SOUND);
			if (sound == null) return;
			npc.m_9236_().m_6263_(null, npc.m_20185_(), npc.m_20186_(), npc.m_20189_(), sound, SoundSource.NEUTRAL, 1.0F, 1.15F);
		} catch (Throwable ignored) {}
	}
}
