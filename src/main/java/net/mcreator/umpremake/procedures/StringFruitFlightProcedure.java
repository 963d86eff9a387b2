/*
 * Runs once per player tick on the server for holders of the ITEM_DEVIL_FRUIT_ITO_ITO fruit,
 * metering flight with a fuel counter kept in the player's persistent data. The fly effect is
 * granted while airborne flight is held and fuel remains, and fuel refills otherwise. An empty
 * tank sets a timed lockout. While flying, updateWebSwing keeps a per-UUID WebState in ACTIVE that
 * holds an anchor point ahead and above, and applySwingNudge reshapes velocity around that anchor
 * every tick. clearSwingState drops the state on lockout, on the ability-flag branch, on landing,
 * or after a short grace period.
 */
package net.mcreator.umpremake.procedures;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class StringFruitFlightProcedure {

	/**
	 * A new anchor lands 16 blocks ahead along the travel direction and 10 blocks up, shifted by
	 * up to ±3 blocks on X and Z.
	 */
	private static final double ANCHOR_FORWARD_DIST = 16.0;

	private static final double ANCHOR_HEIGHT = 10.0;


	private static final double ANCHOR_JITTER = 3.0;

	/**
	 * This distance also serves as the rope length in applySwingNudge. An anchor farther than this
	 * from the entity is replaced.
	 */
	private static final double RETIRE_DISTANCE = 20.0;

	/**
	 * The retiring anchor survives for this many swing updates before being cleared.
	 */
	private static final int RETIRE_FADE_TICKS = 6;

	private static final double SWING_STRENGTH = 0.045;

	private static final int WISP_COUNT = 3;

	private static final double WISP_LENGTH = 5.0;

	/**
	 * Fuel drops by one per flying tick, so a full tank lasts 209 ticks. The start message shows
	 * 209 / 20 = 10 s.
	 */
	private static final int FUEL_MAX = 209;

	/**
	 * A grounded refill from empty takes ceil(209 / 4) = 53 ticks. The airborne rate of 1 takes
	 * 209 ticks.
	 */
	private static final int REFILL_GROUNDED = 4;

	private static final int REFILL_AIR = 1;

	/**
	 * Stored as an absolute game time under LOCK, so the lockout ends 200 ticks after the tank
	 * empties.
	 */
	private static final int BURN_LOCKOUT = 200;

	private static final String FUEL = "ito_flight_fuel";

	private static final String LOCK = "ito_flight_lock";

	private static final String FLYING = "ito_flight_on";

	/**
	 * After flight stops, swing state is kept for up to 20 non-flying ticks unless the player
	 * touches ground.
	 */
	private static final int RELEASE_GRACE_TICKS = 20;

	/**
	 * A fresh anchor must be older than this many ticks before it can be retired for falling
	 * behind.
	 */
	private static final int MIN_ANCHOR_INTERVAL = 8;


	/**
	 * The anchor counts as behind when the unit vector to it, dotted with the travel direction, is
	 * below 0.15, roughly 81° off course.
	 */
	private static final double AHEAD_DOT = 0.15;

	/**
	 * Keyed by entity UUID. Entries are created lazily by updateWebSwing and removed only through
	 * clearSwingState.
	 */
	private static final Map<UUID, WebState> ACTIVE = new ConcurrentHashMap<>();

	/**
	 * Per-entity swing state: the live anchor, the anchor being phased out with its countdown,
	 * ticks since the anchor was fired, and ticks since flight last ran.
	 */
	private static final class WebState {

		Vec3 anchor;

		Vec3 retiringAnchor;

		int retireTicks = 0;

		int anchorAge = 0;

		int releaseTicks = 0;

		long wispSeed = 0L;
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (!GameRuleHelper.isItoItoEnabledServer())
			return;
		if (event.phase != TickEvent.Phase.END)
			return;
		Player entity = event.player;
		// Only the server side runs the fuel and swing logic.
		if (entity.m_9236_().f_46443_)
			return;
		ItemStack fruit = ReturnCharactorDevilFrutiProcedure.execute(entity);
		if (fruit == null || fruit.m_41619_() || fruit.m_41720_() != umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get())
			return;
		// When this ability flag is set, swing state is dropped and fuel and effects are left
		// untouched.
		if (entity.m_150110_().f_35937_) {
			clearSwingState(entity.m_20148_());
			return;
		}

		MobEffect fly = (MobEffect) MinepieceModMobEffects.FLY_EFFECT.get();
		CompoundTag data = entity.getPersistentData();
		// On first use the tank starts full.
		if (!data.m_128441_(FUEL))
			data.m_128405_(FUEL, FUEL_MAX);
		long gameTime = entity.m_9236_().m_46467_();

		// Flight stays disabled until the lockout after running out of fuel expires
		if (data.m_128441_(LOCK)) {
			// LOCK holds the game time at which flight returns. Until then the fly effect is
			// stripped every tick.
			if (data.m_128454_(LOCK) > gameTime) {
				entity.m_21195_(fly);
				clearSwingState(entity.m_20148_());
				return;
			}
			// The key is removed once expired, so later ticks skip this check.
			data.m_128473_(LOCK);
		}
		// Flight requires the PRESS_SPACE_AIR flag in persistent data plus three entity-state
		// checks all coming out false. Being on the ground alone ends flight.
		boolean flying = entity.getPersistentData().m_128471_("PRESS_SPACE_AIR") && !entity.m_20096_() && !entity.m_20069_()
				&& !entity.m_21255_();

		if (!flying) {
			// Refill fuel, faster while standing on the ground
			int banked = data.m_128451_(FUEL);
			int rate = entity.m_20096_() ? REFILL_GROUNDED : REFILL_AIR;
			if (banked < FUEL_MAX)
				data.m_128405_(FUEL, Math.min(FUEL_MAX, banked + rate));
			if (data.m_128471_(FLYING))
				data.m_128379_(FLYING, false);
			entity.m_21195_(fly);
		} else {
			int fuel = data.m_128451_(FUEL);
			// Running dry sets the lockout, adds a 200-tick cooldown effect, and reports 200 / 20
			// = 10 s.
			if (fuel <= 0) {
				data.m_128356_(LOCK, gameTime + BURN_LOCKOUT);
				entity.m_21195_(fly);
				entity.m_7292_(new MobEffectInstance((MobEffect) MinepieceModMobEffects.COOLDOWN_TIME_FLY.get(), BURN_LOCKOUT, 0, false, true));
				clearSwingState(entity.m_20148_());
				data.m_128379_(FLYING, false);

				entity.m_5661_(Component.m_237113_("§f§lIto §7- strings give out §8(§710s§8)"), true);
				return;
			}
			// The effect duration equals the remaining fuel and is reapplied each tick, so it
			// never outlasts the tank.
			entity.m_7292_(new MobEffectInstance(fly, fuel, 0, false, true));
			data.m_128405_(FUEL, fuel - 1);
			// The FLYING flag makes the start message appear once per flight rather than every
			// tick.
			if (!data.m_128471_(FLYING)) {
				data.m_128379_(FLYING, true);

				entity.m_5661_(Component.m_237113_("§f§lIto §7- strings up §8(§7" + fuel / 20 + "s§8)"), true);
			}

			// Two warnings fire as fuel passes 60 and 52, showing 60 / 20 = 3 s and 52 / 20 = 2 s
			// through integer division.
			if (fuel == 52 || fuel == 60) {
				entity.m_5661_(Component.m_237113_("§f§lIto §7- strings faltering §8(§7" + fuel / 20 + "s§8)"), true);
			}
		}
		if (flying && entity.m_9236_() instanceof ServerLevel serverLevel) {
			updateWebSwing(serverLevel, entity);
		} else {
			// Keep the swing state briefly after release, drop it on landing
			WebState st = ACTIVE.get(entity.m_20148_());
			// releaseTicks is reset to zero on each flying tick inside updateWebSwing, so it
			// counts consecutive ticks out of flight.
			if (st != null) {
				st.releaseTicks++;
				if (st.releaseTicks > RELEASE_GRACE_TICKS || entity.m_20096_())
					clearSwingState(entity.m_20148_());
			}
		}
	}

	/**
	 * Fires or replaces the anchor as needed, then applies the swing velocity. The retiring anchor
	 * counts down afterwards.
	 */
	public static void updateWebSwing(ServerLevel level, LivingEntity entity) {
		WebState state = ACTIVE.computeIfAbsent(entity.m_20148_(), id -> new WebState());
		state.releaseTicks = 0;
		state.anchorAge++;
		// Distances are measured from mid-body height.
		Vec3 entityPos = entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.5, 0);

		Vec3 vel = entity.m_20184_();
		Vec3 horizontalVel = new Vec3(vel.f_82479_, 0, vel.f_82481_);
		// The travel direction comes from horizontal velocity when speed exceeds 0.05, and
		// otherwise from the horizontal look.
		Vec3 travelDir = horizontalVel.m_82553_() > 0.05 ? horizontalVel.m_82541_()
				: new Vec3(entity.m_20154_().f_82479_, 0, entity.m_20154_().f_82481_).m_82541_();
		// Looking straight up or down normalises to a zero vector, so +Z is used instead.
		if (travelDir.m_82556_() < 1.0E-3)
			travelDir = new Vec3(0, 0, 1);

		// Fire a new anchor when the current one is too far away or has fallen behind
		boolean tooFar = state.anchor != null && entityPos.m_82554_(state.anchor) > RETIRE_DISTANCE;
		boolean behind = false;
		if (state.anchor != null && state.anchorAge > MIN_ANCHOR_INTERVAL) {
			Vec3 toAnchor = state.anchor.m_82546_(entityPos);
			double len = toAnchor.m_82553_();
			// Within 6 blocks the direction check is skipped, so an anchor overhead is not retired
			// for being sideways.
			if (len > 6.0)
				behind = toAnchor.m_82490_(1.0 / len).m_82526_(travelDir) < AHEAD_DOT;
		}
		if (state.anchor == null || tooFar || behind) {
			// The replaced anchor becomes the retiring one with a full countdown, overwriting any
			// earlier retiring anchor.
			if (state.anchor != null) {
				state.retiringAnchor = state.anchor;
				state.retireTicks = RETIRE_FADE_TICKS;
			}
			state.anchor = fireNewAnchor(level, entity, entityPos, travelDir);
			state.anchorAge = 0;
		}

		applySwingNudge(entity, entityPos, state.anchor, travelDir);

		if (state.retiringAnchor != null) {
			// Runs 6/6, 5/6 … 1/6 over the countdown, and the anchor is cleared when the counter
			// reaches zero.
			float fade = state.retireTicks / (float) RETIRE_FADE_TICKS;

			state.retireTicks--;
			if (state.retireTicks <= 0)
				state.retiringAnchor = null;
		}
	}

	public static void clearSwingState(UUID id) {
		ACTIVE.remove(id);
	}

	/**
	 * Example: entityPos (0, 65, 0), travelDir (0, 0, 1) and zero jitter give an anchor at (0, 75,
	 * 16). The sound plays at the entity with pitch between 1.3 and 1.5.
	 */
	private static Vec3 fireNewAnchor(ServerLevel level, LivingEntity entity, Vec3 entityPos, Vec3 travelDir) {
		double jitterX = (entity.m_217043_().m_188500_() - 0.5) * 2.0 * ANCHOR_JITTER;
		double jitterZ = (entity.m_217043_().m_188500_() - 0.5) * 2.0 * ANCHOR_JITTER;
		Vec3 anchor = entityPos.m_82549_(travelDir.m_82490_(ANCHOR_FORWARD_DIST)).m_82520_(jitterX, ANCHOR_HEIGHT, jitterZ);

		level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), SoundEvents.f_12087_, SoundSource.PLAYERS, 0.7f,
				1.3f + entity.m_217043_().m_188501_() * 0.2f);
		return anchor;
	}

	/**
	 * The new velocity is built as the old velocity minus any outward rope component, plus pull
	 * toward the anchor, a look-driven pump, a horizontal cruise push and a downward pull. The
	 * result is clamped and then written back.
	 */
	private static void applySwingNudge(LivingEntity entity, Vec3 entityPos, Vec3 anchor, Vec3 travelDir) {
		Vec3 toAnchor = anchor.m_82546_(entityPos);
		double distance = toAnchor.m_82553_();
		if (distance < 0.1)
			return;
		Vec3 radial = toAnchor.m_82490_(1.0 / distance);

		Vec3 vel = entity.m_20184_();
		double ropeLength = RETIRE_DISTANCE;
		// An anchor behind the travel direction gives no pull and no positional correction.
		boolean anchorBehind = radial.m_82526_(travelDir) < 0.0;

		double stretch = Math.max(0, distance - ropeLength);

		// Remove velocity moving away from the anchor so the rope stays taut
		double radialSpeed = vel.m_82526_(radial);
		Vec3 tangential = vel;
		// Only velocity moving away from the anchor is removed, and inward motion is kept.
		if (radialSpeed < 0)
			tangential = vel.m_82546_(radial.m_82490_(radialSpeed));

		// Example: 22 blocks from the anchor gives a stretch of 2, so the pull is 0.28 + 0.24 =
		// 0.52. The pull caps at 0.63 once the stretch reaches about 2.92.
		Vec3 pull = anchorBehind ? Vec3.f_82478_ : radial.m_82490_(0.28 + Math.min(0.35, stretch * 0.12));

		Vec3 look = entity.m_20154_();
		// This is the look direction with its anchor-ward part subtracted, leaving the part
		// perpendicular to the rope.
		Vec3 lookTangent = look.m_82546_(radial.m_82490_(look.m_82526_(radial)));
		if (lookTangent.m_82556_() > 1.0E-3)
			lookTangent = lookTangent.m_82541_();
		else
			lookTangent = Vec3.f_82478_;
		Vec3 pump = lookTangent.m_82490_(0.16);

		Vec3 cruise = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_().m_82490_(0.06);
		// A vertical look normalises to zero, and this guard keeps cruise at zero in that case.
		if (cruise.m_82556_() < 1.0E-3)
			cruise = Vec3.f_82478_;
		Vec3 gravity = new Vec3(0, -SWING_STRENGTH, 0);

		Vec3 next = tangential.m_82549_(pull).m_82549_(pump).m_82549_(cruise).m_82549_(gravity);

		// Lift near the bottom of the world while moving fast
		double worldMinY = entity.m_9236_().m_141937_();
		// Within 6 blocks of the world's minimum Y, with low upward speed and tangential speed
		// above 0.6, a 0.12 lift is added.
		if (entityPos.f_82480_ - worldMinY < 6.0 && next.f_82480_ < 0.1 && tangential.m_82553_() > 0.6)
			next = next.m_82520_(0, 0.12, 0);

		// Speed is capped at 1.35. Afterwards a very slow result under 0.45 gets a 0.10 push along
		// the look tangent.
		if (next.m_82553_() > 1.35)
			next = next.m_82541_().m_82490_(1.35);

		if (next.m_82553_() < 0.45)
			next = next.m_82549_(lookTangent.m_82490_(0.10));

		// Pull the entity back toward the anchor when beyond rope length
		if (!anchorBehind && distance > ropeLength) {
			// Example: at 25 blocks the overshoot is 5, so the entity is moved 2 blocks toward the
			// anchor.
			double over = distance - ropeLength;
			entity.m_6034_(entity.m_20185_() + radial.f_82479_ * over * 0.4, entity.m_20186_() + radial.f_82480_ * over * 0.4,
					entity.m_20189_() + radial.f_82481_ * over * 0.4);
		}
		entity.m_20256_(next);
		// The velocity-changed flag is set so the new motion reaches the client, and fall distance
		// is reset so swinging never builds fall damage.
		entity.f_19864_ = true;
		entity.f_19789_ = 0.0F;
	}
}
