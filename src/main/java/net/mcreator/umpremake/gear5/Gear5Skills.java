/*
 * Runs the Gear 5 move set for a living entity. dispatch turns a skill-wheel press into the start
 * of one move, after it checks Gear 5 state, any running move, open sky for Kaminari and a
 * per-slot cooldown. Most moves keep their progress in the entity's persistent data as a counter
 * plus extra keys: a begin step seeds the counter at 1, and the matching tick method advances it
 * on each call, runs the phase for that count and clears it when the move finishes or Gear 5 ends.
 * isBusy reads those counters, and cancelAll zeroes them and releases the spawned grip arm, blade,
 * hands and legs. The giant scale from Gear5Giant feeds most ranges, damage values and speeds, so
 * a scale of 1 gives the base figures.
 */
package net.mcreator.umpremake.gear5;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.mcreator.umpremake.kaidovfx.net.VfxId;
import net.mcreator.umpremake.kaidovfx.net.VfxNet;
import net.mcreator.umpremake.snakeman.SnakemanArmEntity;
import net.mcreator.umpremake.util.AwakeningEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Single router for the Gear 5 skill wheel (skill indices 21..30).
 */
public final class Gear5Skills {

	/**
	 * Slot numbers that dispatch compares with the press value taken modulo 50. Slot 22 has no
	 * constant but still passes the range check, so it reaches the empty default branch after
	 * ready has armed the default cooldown.
	 */
	public static final int SLOT_GRAB = 21;
	public static final int SLOT_STOMP = 23;
	public static final int SLOT_SLAM = 24;
	public static final int SLOT_GATLING = 26;
	public static final int SLOT_ROCKET = 27;
	public static final int SLOT_WHIP = 28;
	public static final int SLOT_KAMINARI = 29;
	public static final int SLOT_FIST = 30;

	private Gear5Skills() {
	}

	/**
	 * Shared random source for knockback jitter, burst scatter, sound pitch and the placement of
	 * the volley effect in the gatling barrage.
	 */
	private static final Random RNG = new Random();

	/**
	 * Routes a Gear 5 slot press. Returns true if the slot was a Gear 5
	 * slot (and has now been consumed).
	 */
	public static boolean dispatch(LevelAccessor world, Entity entity, double skillRaw) {
		// Non-living entities are left alone and the press is reported as not handled.
		if (!(entity instanceof LivingEntity living)) {
			return false;
		}
		// Only the remainder modulo 50 picks the slot: a raw value of 74 gives 24, the slam slot,
		// and 125 gives 25, which is rejected below.
		int s = (int) (skillRaw % 50);
		if (s < 21 || s > 30 || s == 25) {
			return false;
		}
		// From here on the press is consumed. The "skill" value is zeroed on both sides before any
		// other check, and every later path returns true.
		entity.getPersistentData().m_128347_("skill", 0.0);
		// The client stops here, so a move only starts on the server.
		if (world.m_5776_()) {
			return true;
		}
		// Outside Gear 5, or when the user is not alive, the press is swallowed without a message.
		if (!Gear5State.isGear5(living) || !living.m_6084_()) {
			return true;
		}
		// Checked before ready, so a press that is refused because another move is running, or
		// because the sky is covered, does not start the slot's cooldown.
		if (isBusy(living)) {
			if (living instanceof Player pl) {
				pl.m_5661_(Component.m_237113_("\u00A77Finish your current Gear 5 move first"), true);
			}
			return true;
		}
		if (s == SLOT_KAMINARI && !canKaminari(living)) {
			if (living instanceof Player pl) {
				pl.m_5661_(Component.m_237113_("\u00A77Kaminari needs an open sky"), true);
			}
			return true;
		}
		// ready both checks the cooldown and arms it, so it has to stay the last check before a
		// move starts.
		if (!ready(living, s)) {
			return true;
		}
		switch (s) {
			case SLOT_GRAB -> Gear5HandEntity.fire(living, Gear5HandEntity.Mode.GRAB, mainRight(living));
			case SLOT_STOMP -> stompBegin(living);
			case SLOT_SLAM -> Gear5HandEntity.fire(living, Gear5HandEntity.Mode.SLAM, mainRight(living));
			case SLOT_GATLING -> {
				// Gatling has no begin method. The counter starts here, and the m_6144_ value at
				// the moment of the press is saved as g5_gat_shift, which picks tickGatling's path
				// for the whole barrage.
				living.getPersistentData().m_128405_("g5_gat", 1);
				living.getPersistentData().m_128379_("g5_gat_shift", living.m_6144_());
				Gear5Anims.play(living, 6);
			}
			case SLOT_ROCKET -> rocketBegin(living);
			case SLOT_WHIP -> {
				living.getPersistentData().m_128405_("g5_whip", 1);
				Gear5Anims.play(living, 8);
			}
			case SLOT_KAMINARI -> {
				kaminariBegin(living);
				// The clip is mirrored when the main arm is the left one.
				Gear5Anims.play(living, 9, !mainRight(living));
			}
			case SLOT_FIST -> fistBegin(living);
			default ->
				{
				}
		}
		return true;
	}

	/** Whether the main arm is the right one (defaults to right). */
	private static boolean mainRight(LivingEntity l) {
		// Any exception from the arm lookup falls back to the right arm.
		try {
			return l.m_5737_() == HumanoidArm.RIGHT;
		} catch (Exception e) {
			return true;
		}
	}

	/** Every timed Gear 5 move's persistent-data counter. */
	private static final String[] ACTIVE_KEYS = { "g5_kam", "g5_fist", "g5_gat", "g5_rocket", "g5_whip", "g5_stomp", "g5_stomp_grow" };

	/**
	 * Also covers the stomp grow counter, so a user who is still growing before a stomp counts as
	 * busy and cannot start another move.
	 */
	public static boolean isBusy(LivingEntity l) {
		CompoundTag t = l.getPersistentData();
		for (String k : ACTIVE_KEYS) {
			if (t.m_128451_(k) > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stops the timed Gear 5 moves immediately, clears their phase data and
	 * releases held entities (grip arm, Kaminari blade and hand, legs).
	 */
	public static void cancelAll(LivingEntity o) {
		CompoundTag t = o.getPersistentData();
		// Read before the counters are zeroed. Afterwards g5_kam would always read 0, and the
		// grip, blade and hand below would never be released.
		boolean kam = t.m_128451_("g5_kam") > 0;
		// Only these five counters are zeroed here; the stomp counters keep running under
		// tickStomp.
		for (String k : new String[] { "g5_kam", "g5_fist", "g5_gat", "g5_rocket", "g5_whip" }) {
			t.m_128405_(k, 0);
		}
		// Removes every Kaminari and fist phase key, plus the gatling sneak flag, so the next
		// start cannot pick up a half-finished phase.
		for (String k : new String[] { "g5_kdive", "g5_kthrow", "g5_kts", "g5_khit", "g5_kend", "g5_kcaught", "g5_kct", "g5_kcharge", "g5_khs", "g5_khid", "g5_kgrow", "g5_kgs", "g5_gat_shift", "g5_fy", "g5_fhid", "g5_ffired", "g5_fc", "g5_fhit" }) {
			t.m_128473_(k);
		}
		// The grip arm, the blade and the caught hand are found through stored entity ids, and
		// that lookup needs a ServerLevel.
		if (kam && o.m_9236_() instanceof ServerLevel sl) {
			releaseGrip(sl, t);
			discardBolt(sl, t);
			Gear5HandEntity.releaseCatch(o);
		}
		// tickKaminari turns gravity off for the whole move, so a cancelled Kaminari has to turn
		// it back on.
		if (kam) {
			o.m_20242_(false);
		}
		// The legs are released on the server for any cancel, not only when the whip was running.
		if (!o.m_9236_().m_5776_()) {
			Gear5LegEntity.release(o);
		}
	}

	// ---------------------------------------------------------------- cooldowns

	/** Per-skill cooldowns (slot -> ticks), tracked in on-entity persistent data. */
	private static boolean ready(LivingEntity l, int slot) {
		// Creative players skip both the check and the arming, so no g5_cd_ key is ever written
		// for them.
		if (l instanceof Player p && p.m_7500_()) {
			return true; // creative bypasses cooldowns
		}
		CompoundTag t = l.getPersistentData();
		// One key per slot holds the game time at which that slot can be used again.
		String key = "g5_cd_" + slot;
		long now = l.m_9236_().m_46467_();
		if (t.m_128454_(key) > now) {
			if (l instanceof Player pl) {
				long left = t.m_128454_(key) - now;
				// The remaining ticks are rounded up to whole seconds: 45 left shows (45 + 19) /
				// 20 = 3 s, and 40 left shows 2 s.
				pl.m_5661_(Component.m_237113_("\u00A7cRecharging \u00A77(" + ((left + 19) / 20) + "s)"), true);
			}
			return false;
		}
		// Cooldown lengths in ticks. Both slam and the unnamed slot 22 fall through to the default
		// of 70.
		int cd = switch (slot) {
			case SLOT_KAMINARI -> 160;
			case SLOT_GATLING -> 80;
			case SLOT_WHIP -> 90;
			case SLOT_FIST -> 200;
			case SLOT_ROCKET -> 60;
			case SLOT_STOMP -> 40;
			case SLOT_GRAB -> 50;
			default -> 70; // slam
		};
		// The cooldown is armed when the move starts, not when it ends. A long move such as the
		// fist cannon, which may run up to 400 calls, can therefore use up part or all of its
		// 200-tick cooldown while it is still running.
		t.m_128356_(key, now + cd);
		return true;
	}

	// ----------------------------------------------------------- FIST CANNON 30

	public static void fistBegin(LivingEntity o) {
		// Seeds the fist cannon. The counter starts at 1, g5_fy records the start height that
		// limits the climb in tickFist, and the hand id is -1 until the fist fires. The fired,
		// fire-count and hit keys are removed so that a leftover flag cannot skip the climb.
		CompoundTag t = o.getPersistentData();
		t.m_128405_("g5_fist", 1);
		t.m_128347_("g5_fy", o.m_20182_().f_82480_);
		t.m_128405_("g5_fhid", -1);
		t.m_128473_("g5_ffired");
		t.m_128473_("g5_fc");
		t.m_128473_("g5_fhit");
		// Clip 10 is mirrored for a left main arm.
		Gear5Anims.play(o, 10, !mainRight(o));
		if (o.m_9236_() instanceof ServerLevel sl) {
			sl.m_6263_(null, o.m_20185_(), o.m_20186_(), o.m_20189_(), SoundEvents.f_11932_, SoundSource.PLAYERS, 1.8F, 0.7F);
			sl.m_8767_(ParticleTypes.f_123796_, o.m_20185_(), o.m_20186_() + 0.2, o.m_20189_(), 30, 1.2, 0.4, 1.2, 0.15);
			Gear5Network.shake(sl, o.m_20182_(), 40, 0.4F);
		}
	}

	/** Plays a fist phase clip for players; NPCs only replay the rise clip when asked. */
	private static void fistPhase(LivingEntity o, int phase, boolean npcRetrigger) {
		// Server players get the clip for the given phase. Other entities replay clip 10 only when
		// npcRetrigger is true, and otherwise get nothing.
		if (o instanceof ServerPlayer) {
			Gear5Anims.play(o, phase, !mainRight(o));
		} else if (npcRetrigger) {
			Gear5Anims.play(o, 10);
		}
	}

	/**
	 * Each call advances the counter and then runs one of three phases. First the user climbs to a
	 * height limit, or for at most 120 calls. Then the fist hand is fired and its id stored.
	 * Finally the user hovers while a player steers the fist for 70 calls. The move ends as soon
	 * as g5_fhit reads true.
	 */
	public static void tickFist(LivingEntity o) {
		CompoundTag t = o.getPersistentData();
		int a = t.m_128451_("g5_fist");
		if (a <= 0) {
			return;
		}
		// Leaving Gear 5, or running past 400 calls, aborts the move; players also get clip 0.
		if (!Gear5State.isGear5(o) || a > 400) {
			if (o instanceof ServerPlayer) {
				Gear5Anims.play(o, 0, false);
			}
			endFist(o);
			return;
		}
		if (!(o.m_9236_() instanceof ServerLevel sl)) {
			return;
		}
		// The counter moves on before the phase logic, so a is the count for this call and the
		// stored value is the count for the next call.
		t.m_128405_("g5_fist", a + 1);
		o.f_19789_ = 0;
		if (!t.m_128471_("g5_ffired")) {
			float fg = Gear5Giant.scaleOf(o);
			// The height factor grows by 35% of the extra scale. Scale 1 gives 1.0 and scale 3
			// gives 1.7, so the climb target is 50 or 85 blocks above the start height.
			float fgf = 1.0F + 0.35F * (fg - 1.0F);
			// The target is also capped 8 below the value of sl.m_151558_().
			double top = Math.min(t.m_128459_("g5_fy") + 50 * fgf, sl.m_151558_() - 8);
			// The climb goes on while the user is more than half a block below the target and the
			// count is at most 120. After that the fist fires from wherever the user has reached.
			if (o.m_20182_().f_82480_ < top - 0.5 && a <= 120) {
				Vec3 v = o.m_20184_();
				double remaining = top - o.m_20182_().f_82480_;
				// Speed ramps up with the count. At scale 1, a = 1 gives 1.4 × min(1, 0.52) =
				// 0.728, and the full 1.4 is reached from a = 8.
				double sp = 1.4 * (1.0F + 0.5F * (fg - 1.0F)) * Math.min(1.0, 0.45 + a * 0.07);
				// Near the target the speed eases off. With 2 blocks left the limit is max(0.35, 2
				// × 0.16 + 0.2) = 0.52, and the 0.35 floor keeps the last blocks from stalling.
				sp = Math.min(sp, Math.max(0.35, remaining * 0.16 + 0.2));
				// Horizontal motion is cut to 20% on each call, which keeps the climb nearly
				// vertical.
				o.m_20334_(v.f_82479_ * 0.2, sp, v.f_82481_ * 0.2);
				o.f_19864_ = true;
				sl.m_8767_(ParticleTypes.f_123796_, o.m_20185_(), o.m_20186_() - 0.4, o.m_20189_(), 6, 0.8, 0.3, 0.8, 0.1);
				if (a % 8 == 0) {
					Gear5Network.shake(sl, o.m_20182_(), 24, 0.15F);
				}
				// Returning here keeps the fire step waiting until the climb is over.
				return;
			}
			// If no fist spawns, the move ends at once instead of waiting for a hit that can never
			// come.
			Gear5HandEntity fist = Gear5HandEntity.fire(o, Gear5HandEntity.Mode.FIST, mainRight(o));
			if (fist == null) {
				endFist(o);
				return;
			}
			Vec3 g = fist.goal();
			float full = fist.fullSize();
			// The fist's goal is lowered by 30% of its full size and applied with factor 1.0.
			fist.retarget(new Vec3(g.f_82479_, g.f_82480_ - full * 0.3, g.f_82481_), 1.0);
			// The fist is lifted above the user by 26 blocks, or by 60% of its full size when that
			// is larger: a full size of 60 gives 36. This is multiplied by the height factor and
			// capped 2 below the top limit.
			double up = Math.max(26, full * 0.6) * fgf;
			double hy = Math.min(o.m_20186_() + up, sl.m_151558_() - 2);
			fist.m_6034_(fist.m_20185_(), hy, fist.m_20189_());
			// The stored id lets each hover call find the fist to steer it, and g5_fc records the
			// count at firing, which is where the 70-call steering window starts.
			t.m_128405_("g5_fhid", fist.m_19879_());
			t.m_128379_("g5_ffired", true);
			t.m_128405_("g5_fc", a);
			return;
		}
		// charging - Bajrang Gun mode: players steer the fist during this phase.
		if (o instanceof ServerPlayer sp && a < t.m_128451_("g5_fc") + 70) {
			if (sl.m_6815_(t.m_128451_("g5_fhid")) instanceof Gear5HandEntity fh) {
				Gear5Aim.Aim aim = Gear5Aim.crosshair(sp, 64, 6, 64);
				// The fist's goal follows the crosshair point with factor 0.35, against 1.0 at
				// firing.
				fh.retarget(aim.point(), 0.35);
				// The reticle is drawn only when aimGround is not close to the zero vector.
				if (fh.aimGround().m_82556_() > 1.0E-4) {
					Gear5Aim.reticle(sp, sl, fh.aimGround(), 30, aim.entity() != null, a, 36);
				}
				// The aim line in the action bar is refreshed on every 4th count.
				if (a % 4 == 0) {
					String what = aim.entity() != null ? aim.entity().m_7755_().getString() : "ground";
					sp.m_5661_(Component.m_237113_("\u00A7cBajrang Gun \u00A77aim: \u00A7f" + what), true);
				}
			}
		}
		// hold in the sky while the fist flies
		o.m_20256_(Vec3.f_82478_);
		o.f_19864_ = true;
		sl.m_8767_(ParticleTypes.f_123796_, o.m_20185_(), o.m_20186_() - 0.6, o.m_20189_(), 3, 1.0, 0.2, 1.0, 0.05);
		// This fires exactly once, on the count where the steering window closes: clip 17, a loud
		// sound, a shake and a leap effect. Any Throwable from the effect send is ignored.
		if (a == t.m_128451_("g5_fc") + 70) {
			fistPhase(o, 17, true);
			sl.m_6263_(null, o.m_20185_(), o.m_20186_(), o.m_20189_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 4.0F, 0.7F);
			Gear5Network.shake(sl, o.m_20182_(), 60, 0.5F);
			try {
				VfxNet.send(sl, VfxId.GI_LEAP, o.m_20182_(), new Vec3(0, 1, 0), 3F, 3F, 1F, 1);
			} catch (Throwable ignored) {
			}
		}
		// The end check comes after the hover step, so the user is still held in place on the last
		// call.
		if (t.m_128471_("g5_fhit")) {
			fistPhase(o, 18, false);
			endFist(o);
		}
	}

	/**
	 * Zeroes the counter and removes the phase keys; the fist hand entity itself is not touched
	 * here.
	 */
	private static void endFist(LivingEntity o) {
		CompoundTag t = o.getPersistentData();
		t.m_128405_("g5_fist", 0);
		t.m_128473_("g5_fy");
		t.m_128473_("g5_fhid");
		t.m_128473_("g5_ffired");
		t.m_128473_("g5_fc");
		t.m_128473_("g5_fhit");
	}

	// ----------------------------------------------------------- STOMP 23

	/** Starts the stomp: a giant hops straight into it, anyone else first grows
	 *  and hops once grown. Ignored while a stomp is already running. */
	public static void stompBegin(LivingEntity o) {
		CompoundTag t = o.getPersistentData();
		if (t.m_128451_("g5_stomp") > 0 || t.m_128451_("g5_stomp_grow") > 0) {
			return; // already stomping or growing
		}
		if (Gear5Giant.isGiant(o)) {
			// already giant: hop straight into the stomp
			t.m_128405_("g5_stomp_grown", 0);
			t.m_128405_("g5_stomp", 1);
			hopStomp(o);
		} else {
			// grow first; the stomp hops once grown
			t.m_128405_("g5_stomp_grown", 1);
			t.m_128405_("g5_stomp_grow", 1);
			// The user starts growing with the value 160, and clip 3 plays while they grow.
			Gear5Giant.start(o, 160);
			Gear5Anims.play(o, 3);
		}
	}

	/** True once the grow phase has run past 44 ticks and the scale has reached about 5. */
	public static boolean stompGrown(LivingEntity o) {
		CompoundTag t = o.getPersistentData();
		if (t.m_128451_("g5_stomp_grow") <= 44) {
			return false;
		}
		// The 4.9 threshold still accepts a scale that lands just under 5.
		return Gear5Giant.scaleOf(o) >= 4.9F;
	}

	/** Launches the user upward to start the stomp. */
	public static void hopStomp(LivingEntity o) {
		float g = Gear5Giant.scaleOf(o);
		Gear5Anims.play(o, 4);
		Vec3 v = o.m_20184_();
		// Upward speed rises by 0.10 per unit of scale, up to scale 5: scale 1 gives 0.65, and
		// scale 5 or more gives 1.05.
		o.m_20334_(v.f_82479_, 0.55 + 0.10 * Math.min(g, 5.0F), v.f_82481_);
		o.f_19864_ = true;
		if (o.m_9236_() instanceof ServerLevel sl) {
			sl.m_6263_(null, o.m_20185_(), o.m_20186_(), o.m_20189_(), SoundEvents.f_12057_, SoundSource.PLAYERS, 1.5F, 0.5F);
			// Particle spread is 0.24 per unit of scale, so 0.24 at scale 1 and 1.2 at scale 5.
			sl.m_8767_(ParticleTypes.f_123759_, o.m_20185_(), o.m_20186_() + 0.2, o.m_20189_(), 20, 0.6 * g * 0.4, 0.1, 0.6 * g * 0.4, 0.12);
			sl.m_8767_(ParticleTypes.f_123796_, o.m_20185_(), o.m_20186_() + 0.2, o.m_20189_(), 14, 0.5 * g * 0.4, 0.1, 0.5 * g * 0.4, 0.05);
		}
	}

	/**
	 * Clears both counters and the air key, so tickStomp does nothing on later calls.
	 */
	public static void endStomp(LivingEntity o) {
		CompoundTag t = o.getPersistentData();
		t.m_128405_("g5_stomp", 0);
		t.m_128405_("g5_stomp_grow", 0);
		t.m_128473_("g5_stomp_air");
		// only shrink back if the stomp itself grew the user
		if (t.m_128451_("g5_stomp_grown") == 1) {
			t.m_128405_("g5_stomp_grown", 0);
			Gear5Giant.beginShrink(o);
		}
	}

	/**
	 * Two stages share this method. While g5_stomp_grow is positive it only counts the grow phase;
	 * otherwise it runs the hop and dive on g5_stomp.
	 */
	public static void tickStomp(ServerPlayer p) {
		CompoundTag t = p.getPersistentData();
		// grow phase
		if (t.m_128451_("g5_stomp_grow") > 0) {
			if (!Gear5State.isGear5(p)) {
				endStomp(p);
				return;
			}
			int g = t.m_128451_("g5_stomp_grow") + 1;
			t.m_128405_("g5_stomp_grow", g);
			p.f_19789_ = 0;
			// The grow phase ends when stompGrown holds (more than 44 calls and a scale of at
			// least 4.9) or after 140 calls, whichever comes first. The stomp counter then starts
			// at 1 and the hop happens in this same call.
			if (g > 140 || stompGrown(p)) { // grown, or timed out
				t.m_128405_("g5_stomp_grow", 0);
				t.m_128405_("g5_stomp", 1);
				hopStomp(p);
			}
			// Returning keeps the new stomp counter from being advanced on the call that started
			// it.
			return;
		}
		int a = t.m_128451_("g5_stomp");
		if (a <= 0) {
			return;
		}
		t.m_128405_("g5_stomp", a + 1);
		p.f_19789_ = 0;
		if (a == 5) { // drive downward
			Vec3 v = p.m_20184_();
			// Downward speed is -1.55 at scale 1 and -2.15 from scale 5 on, while horizontal drift
			// is cut to 30%.
			p.m_20334_(v.f_82479_ * 0.3, -(1.4 + 0.15 * Math.min(Gear5Giant.scaleOf(p), 5.0F)), v.f_82481_ * 0.3);
			p.f_19864_ = true;
		}
		// The m_20096_ check counts only after count 4, so the user cannot land before the dive
		// has begun. If there is no landing by count 60, the stomp ends without an impact.
		if (a > 4 && p.m_20096_()) {
			endStomp(p);
			stompImpact(p);
		} else if (a > 60) {
			endStomp(p);
		}
	}

	/** Landing blast: area damage plus a ground shockwave. */
	public static void stompImpact(LivingEntity o) {
		if (!(o.m_9236_() instanceof ServerLevel sl)) {
			return;
		}
		float g = Gear5Giant.scaleOf(o); // giant scale
		// Scale 1 gives a radius of 12, and scale 5 gives 12 × 2.2 = 26.4; the 34 cap is only
		// reached above about scale 7.1.
		double radius = Math.min(34.0, 12.0 * (1.0 + 0.30 * (g - 1.0))); // capped at 34 blocks
		// Damage is 26 at scale 1 and 46.8 at scale 5.
		double dmg = 26.0 * (1.0 + 0.20 * (g - 1.0));
		Vec3 c = o.m_20182_();
		// The direct hit radius is 40% of the shockwave radius, capped at 6 + scale: scale 1 gives
		// min(4.8, 7) = 4.8, and scale 5 gives min(10.56, 11) = 10.56.
		AwakeningEffects.hit(sl, o, c, Math.min(radius * 0.4, 6.0 + g), dmg, 1.8);
		// Shockwave strength is 16 at scale 1 and 28.8 at scale 5.
		Gear5Shockwave.spawn(sl, o, c, radius, (float) (16.0 * (1.0 + 0.2 * (g - 1.0))));
		sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 3.0F, 0.55F);
		sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11668_, SoundSource.PLAYERS, 3.0F, 0.5F);
		sl.m_8767_(ParticleTypes.f_123812_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 1, 0, 0, 0, 0);
		sl.m_8767_(ParticleTypes.f_123796_, c.f_82479_, c.f_82480_ + 0.3, c.f_82481_, 60, radius * 0.18, 0.2, radius * 0.18, 0.15);
		sl.m_8767_(ParticleTypes.f_123759_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 60, radius * 0.15, 0.5, radius * 0.15, 0.2);
		// Shake strength is 0.65 at scale 1 and reaches the 1.0 cap from scale 4.5.
		Gear5Network.shake(sl, c, 64, Math.min(1.0F, 0.55F + 0.1F * g));
	}

	// ----------------------------------------------------------- GATLING 26

	public static void tickGatling(ServerPlayer p) {
		// The counter runs from 1 to 44. On the call that reads above 44, or once Gear 5 has
		// ended, the counter and the sneak flag are cleared.
		CompoundTag t = p.getPersistentData();
		int a = t.m_128451_("g5_gat");
		if (a <= 0) {
			return;
		}
		if (!Gear5State.isGear5(p) || a > 44) {
			t.m_128405_("g5_gat", 0);
			t.m_128473_("g5_gat_shift");
			return;
		}
		t.m_128405_("g5_gat", a + 1);
		// The opening sounds play once; if the custom sound throws, it is simply skipped.
		if (a == 1) { // barrage open
			ServerLevel sl = (ServerLevel) p.m_9236_();
			sl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.2F, 0.9F);
			try {
				sl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), umpremakeSoundEvents.LUFFY_ARM_STRETCH.get(), SoundSource.PLAYERS, 1.4F, 1.0F);
			} catch (Exception ignored) {
			}
		}
		if (t.m_128471_("g5_gat_shift")) {
			// stretchy path: regular Snakeman python strikes, no AoE volleys
			if (a % 3 == 0) {
				boolean right = (a / 3) % 2 == 0;
				boolean last = (a + 3) > 44;
				SnakemanArmEntity.fire(p, SnakemanArmEntity.Mode.PYTHON, right, last ? 1.2F : 0.35F, true, last ? 3.5F : 3.0F);
			}
			return;
		}
		// Count 44 is even, so the final volley falls on the every-other-count schedule anyway. On
		// this path the counter is zeroed right here, before the above-44 reset is ever reached.
		boolean last = a >= 44;
		if (a % 2 == 0 || last) { // volley every other tick
			barrageVolley(p, a, last);
		}
		if (last) {
			t.m_128405_("g5_gat", 0);
		}
	}

	/** Cache of looked-up minepiece particles. */
	private static final Map<String, ParticleOptions> GAT_PARTICLES = new ConcurrentHashMap<>();

	/** Lazily resolves a minepiece particle (missing ids resolve to null). */
	private static ParticleOptions gatParticle(String id) {
		// ConcurrentHashMap does not store a null result from computeIfAbsent, so a particle id
		// missing from the registry is looked up again on each call instead of being cached.
		return GAT_PARTICLES.computeIfAbsent(id, key -> {
			ParticleType<?> type = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", key));
			return type instanceof ParticleOptions options ? options : null;
		});
	}

	/** Shockwave and black-thunder puff from minepiece's particles, if present. */
	private static void gatBurst(ServerLevel sl, Vec3 at, float pop) {
		// The shockwave count is 4 × pop, truncated: at scale 1, pop is 1.4 and gives 5 particles,
		// while the last volley's pop of 2.24 gives 8.
		var shock = gatParticle("particle_shockwave");
		if (shock != null) {
			sl.m_8767_(shock, at.f_82479_, at.f_82480_, at.f_82481_, (int) (4 * pop), 0.5, 0.5, 0.5, 0.05);
		}
		var thunder = gatParticle("particle_thunder_black");
		if (thunder != null) {
			sl.m_8767_(thunder, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.4, 0.4, 0.4, 0.02);
		}
	}

	/**
	 * Accepts any living user but casts the level to ServerLevel, so it may only be called on the
	 * server.
	 */
	static void barrageVolley(LivingEntity p, int a, boolean last) {
		ServerLevel sl = (ServerLevel) p.m_9236_();
		float g = Gear5Giant.scaleOf(p); // giant scale
		Vec3 look = p.m_20154_().m_82541_();
		// The volley centre sits at 55% of the user's height, pushed along the look by 4 + 2.5 ×
		// scale: 6.5 blocks at scale 1 and 16.5 at scale 5.
		Vec3 c = p.m_20182_().m_82520_(0, p.m_20206_() * 0.55, 0).m_82549_(look.m_82490_(4.0 + 2.5 * g));
		// The box half-width is 3.8 at scale 1 and 8.6 at scale 5.
		double r = 2.6 + 1.2 * g; // grows with size
		AABB box = new AABB(c.f_82479_ - r, c.f_82480_ - r, c.f_82481_ - r, c.f_82479_ + r, c.f_82480_ + r, c.f_82481_ + r);
		// Damage is 3 at scale 1 and 5.4 at scale 5.
		float dmg = (float) (3.0 * (1.0 + 0.2 * (g - 1.0)));
		if (last) {
			dmg *= 2.0F; // the grand finale volley
		}
		// Leaves out the user, dead entities, entities for which m_7307_ holds against the user,
		// and players for whom m_7500_ or m_5833_ is true.
		for (LivingEntity e : sl.m_6443_(LivingEntity.class, box, x -> x.m_6084_() && x != p && !x.m_7307_(p) && !(x instanceof Player q && (q.m_7500_() || q.m_5833_())))) {
			e.f_19802_ = 0; // reset the hurt cooldown so every volley lands
			// Players and other users pass different damage sources.
			e.m_6469_(p instanceof Player pl ? sl.m_269111_().m_269075_(pl) : sl.m_269111_().m_269333_(p), dmg);
			// Knockback is 0.55 along the look, plus up to ±0.175 of random sideways push on x and
			// z and 0.22 upward.
			e.m_20256_(e.m_20184_().m_82520_(look.f_82479_ * 0.55 + (RNG.nextDouble() - 0.5) * 0.35, 0.22, look.f_82481_ * 0.55 + (RNG.nextDouble() - 0.5) * 0.35));
			e.f_19864_ = true;
		}
		// stretchy punches sprinkled into the barrage (alternating arms)
		int arms = last ? 2 : 1;
		for (int f = 0; f < arms; f++) {
			// The arm switches every two counts: a = 2 gives 1, so left, and a = 4 gives 2, so
			// right. The last volley fires both arms, because f adds 0 and then 1.
			boolean right = ((a / 2) + f) % 2 == 0;
			SnakemanArmEntity.fire(p, SnakemanArmEntity.Mode.PYTHON, right, 0.0F, true, 1.5F + g);
		}
		// extra particle bursts scattered around the volley
		int bursts = last ? 6 : 2;
		for (int i = 0; i < bursts; i++) {
			// Burst points land within 80% of the box half-width on each axis around the centre.
			Vec3 at = c.m_82520_((RNG.nextDouble() - 0.5) * 2.0 * r * 0.8, (RNG.nextDouble() - 0.5) * 2.0 * r * 0.8, (RNG.nextDouble() - 0.5) * 2.0 * r * 0.8);
			gatBurst(sl, at, (0.9F + 0.5F * g) * (last ? 1.6F : 1.0F));
		}
		// rising pitch over the barrage
		float pitch = 1.05F + (a / 44.0F) * 0.5F + RNG.nextFloat() * 0.12F;
		sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, last ? 2.0F : 0.85F, pitch);
		if (a % 6 == 0 || last) {
			try {
				sl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), umpremakeSoundEvents.LUFFY_ARM_STRETCH.get(), SoundSource.PLAYERS, 0.9F, 0.9F + RNG.nextFloat() * 0.3F);
			} catch (Exception ignored) {
			}
		}
		if (last) {
			sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.6F, 0.9F);
		}
		// impact vfx somewhere inside the volley zone
		try {
			Vec3 at = c.m_82520_((RNG.nextDouble() - 0.5) * r, (RNG.nextDouble() - 0.5) * r * 0.7, (RNG.nextDouble() - 0.5) * r);
			// Progress a / 44 is passed with the effect; any Throwable from the send is ignored.
			VfxNet.send(sl, last ? VfxId.INF_FINAL : VfxId.INF_HIT, at, look, p.m_20206_(), p.m_20205_(), a / 44.0F, 0);
		} catch (Throwable ignored) {
		}
		net.mcreator.umpremake.gear5.Gear5Network.shake(sl, c, 24, last ? 0.35F : 0.08F);
	}

	// ----------------------------------------------------------- ROCKET 27

	public static void rocketBegin(LivingEntity o) {
		// The look direction is stored at the start, so tickRocket keeps to that line even if the
		// user turns.
		CompoundTag t = o.getPersistentData();
		Vec3 look = o.m_20154_().m_82541_();
		t.m_128347_("g5_rx", look.f_82479_);
		t.m_128347_("g5_ry", look.f_82480_);
		t.m_128347_("g5_rz", look.f_82481_);
		t.m_128405_("g5_rocket", 1);
		Gear5Anims.play(o, 7);
		if (o.m_9236_() instanceof ServerLevel sl) {
			sl.m_6263_(null, o.m_20185_(), o.m_20186_(), o.m_20189_(), SoundEvents.f_11932_, SoundSource.PLAYERS, 2.0F, 0.7F);
			sl.m_8767_(ParticleTypes.f_123796_, o.m_20185_(), o.m_20186_() + 0.3, o.m_20189_(), 30, 0.5, 0.2, 0.5, 0.12);
		}
	}

	/**
	 * The counter advances while the user flies along the stored line, and contact damage lands
	 * every third count. The blast happens on the call where the flight ends.
	 */
	public static void tickRocket(ServerPlayer p) {
		CompoundTag t = p.getPersistentData();
		int a = t.m_128451_("g5_rocket");
		if (a <= 0) {
			return;
		}
		ServerLevel sl = p.m_284548_();
		float g = Gear5Giant.scaleOf(p);
		Vec3 dir = new Vec3(t.m_128459_("g5_rx"), t.m_128459_("g5_ry"), t.m_128459_("g5_rz"));
		// A stored direction close to zero falls back to the current look.
		if (dir.m_82556_() < 1.0E-4) {
			dir = p.m_20154_();
		}
		// end conditions: impact a wall, dive into the ground, or the cap
		boolean gone = !Gear5State.isGear5(p);
		// The flight ends at count 14, when Gear 5 ends, or after count 3 if f_19862_ is set, or
		// if f_19863_ is set while diving steeper than -0.3 in y. Collisions during the first
		// three counts are ignored around take-off.
		boolean end = a >= 14 || gone || (a > 3 && (p.f_19862_ || (p.f_19863_ && dir.f_82480_ < -0.3)));
		if (end) {
			t.m_128405_("g5_rocket", 0);
			// Losing Gear 5 ends the rocket quietly, without the blast.
			if (gone) {
				return;
			}
			// impact blast at the stop point
			p.m_20256_(dir.m_82490_(0.4));
			p.f_19864_ = true;
			Vec3 c = p.m_20182_();
			// The blast centre is 2 × scale ahead of the user. Radius is 6 and damage 16 at scale
			// 1; at scale 5 they are 8.4 and 28.8.
			AwakeningEffects.hit(sl, p, c.m_82549_(dir.m_82490_(2 * g)), 6.0 * (1.0 + 0.15 * (g - 1.0)), 16.0 * (1.0 + 0.2 * (g - 1.0)), 1.6);
			Gear5Shockwave.spawn(sl, p, c, 8.0 + g, 8.0F);
			sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 2.0F, 0.8F);
			sl.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_ + 1, c.f_82481_, 2, 0.3, 0.3, 0.3, 0.0);
			Gear5Network.shake(sl, c, 40, 0.5F);
			return;
		}
		t.m_128405_("g5_rocket", a + 1);
		// Flight speed is 2.4 blocks per call at scale 1 and 3.36 at scale 5, with 0.04 added
		// upward.
		double sp = 2.4 * (1.0 + 0.1 * (g - 1.0));
		p.m_20256_(dir.m_82490_(sp).m_82520_(0, 0.04, 0)); // straight-ish line
		p.f_19864_ = true;
		p.f_19789_ = 0;
		// jet trail
		Vec3 pos = p.m_20182_().m_82520_(0, p.m_20206_() * 0.5, 0);
		sl.m_8767_(ParticleTypes.f_123759_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 6, 0.4 * g * 0.5, 0.5 * g * 0.5, 0.4 * g * 0.5, 0.05);
		sl.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 6, 0.3, 0.4, 0.3, 0.02);
		sl.m_8767_(ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 4, 0.3, 0.4, 0.3, 0.08);
		// Contact hits land on counts 1, 4, 7, 10 and 13. The box half-width is 2.4 at scale 1 and
		// 4.8 at scale 5; each entity hit takes 6 damage and is pushed along the flight.
		if (a % 3 == 1) {
			double r = 2.4 * (1.0 + 0.25 * (g - 1.0));
			AABB box = new AABB(pos.f_82479_ - r, pos.f_82480_ - r, pos.f_82481_ - r, pos.f_82479_ + r, pos.f_82480_ + r, pos.f_82481_ + r);
			for (LivingEntity e : sl.m_6443_(LivingEntity.class, box, x -> x.m_6084_() && x != p && !x.m_7307_(p) && !(x instanceof Player pl && (pl.m_7500_() || pl.m_5833_())))) {
				e.f_19802_ = 0;
				e.m_6469_(sl.m_269111_().m_269075_(p), 6.0F);
				e.m_20256_(e.m_20184_().m_82520_(dir.f_82479_ * 1.2, 0.35, dir.f_82481_ * 1.2));
				e.f_19864_ = true;
			}
		}
	}

	// ----------------------------------------------------------- WHIP 28

	public static void tickWhip(ServerPlayer p) {
		// The counter runs from 1 to 16. On the call that reads above 16, or once Gear 5 has
		// ended, the counter clears and the legs are released.
		CompoundTag t = p.getPersistentData();
		int a = t.m_128451_("g5_whip");
		if (a <= 0) {
			return;
		}
		if (!Gear5State.isGear5(p) || a > 16) {
			t.m_128405_("g5_whip", 0);
			Gear5LegEntity.release(p);
			return;
		}
		t.m_128405_("g5_whip", a + 1);
		ServerLevel sl = p.m_284548_();
		float g = Gear5Giant.scaleOf(p);
		// Reach is 9 at scale 1 and 19.8 at scale 5.
		double reach = 9.0 * (1.0 + 0.3 * (g - 1.0));
		Vec3 c = p.m_20182_();
		if (a == 1) {
			sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, 1.2F, 0.5F);
		}
		// spinning ring of particles around the user
		double ang = a * 1.1;
		for (int i = 0; i < 3; i++) {
			double r = reach * (0.45 + 0.2 * i);
			sl.m_8767_(ParticleTypes.f_123796_, c.f_82479_ + Math.cos(ang) * r, c.f_82480_ + 0.6 * g, c.f_82481_ + Math.sin(ang) * r, 2, 0.2, 0.1, 0.2, 0.02);
		}
		// four lash bursts with the legs
		if (a == 5 || a == 8 || a == 11 || a == 14) {
			Gear5LegEntity.fire(p, a == 5 || a == 11, a * 1.1, 3.8, reach);
			// 28 particles are spaced evenly on a circle at full reach, and every 4th one adds a
			// second particle at 80% reach, higher up.
			for (int i = 0; i < 28; i++) {
				double aa = i * (Math.PI * 2 / 28);
				sl.m_8767_(ParticleTypes.f_123796_, c.f_82479_ + Math.cos(aa) * reach, c.f_82480_ + 0.5, c.f_82481_ + Math.sin(aa) * reach, 2, 0.2, 0.1, 0.2, 0.05);
				if (i % 4 == 0) {
					sl.m_8767_(ParticleTypes.f_123766_, c.f_82479_ + Math.cos(aa) * reach * 0.8, c.f_82480_ + 0.8 * g, c.f_82481_ + Math.sin(aa) * reach * 0.8, 1, 0, 0, 0, 0);
				}
			}
			sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, 2.0F, 0.6F);
			sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12388_, SoundSource.PLAYERS, 2.0F, 0.5F);
			try {
				sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, umpremakeSoundEvents.LUFFY_ARM_STRETCH.get(), SoundSource.PLAYERS, 1.4F, 1.0F);
			} catch (Exception ignored) {
			}
			net.mcreator.umpremake.gear5.Gear5Network.shake(sl, c, 32, 0.25F);
		}
		// continuous lash damage
		Gear5LegEntity.lashDamage(sl, p, sl.m_269111_().m_269075_(p), (float) (22.0 * (1.0 + 0.2 * (g - 1.0))), 1.6);
	}

	// ----------------------------------------------------------- KAMINARI 29

	/** Kaminari needs open sky above the user's head. */
	public static boolean canKaminari(LivingEntity o) {
		// Checks the position ceil(height) blocks above the block position: a height of 1.8 checks
		// 2 blocks up.
		return o.m_9236_().m_45527_(o.m_20183_().m_6630_((int) Math.ceil(o.m_20206_())));
	}

	/**
	 * Stores the starting hand point, the target point and the tracked entity id, then sets the
	 * counter to 1 so that tickKaminari runs its setup on the next call.
	 */
	public static void kaminariBegin(LivingEntity o) {
		CompoundTag t = o.getPersistentData();
		float g = Gear5Giant.scaleOf(o);
		// initial hand point above and in front of the user
		Vec3 look = o.m_20154_();
		// Only the horizontal look is used; looking straight up or down falls back to +z.
		Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
		flat = flat.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : flat.m_82541_();
		// The hand starts 2 × scale ahead and 1.25 × height + 1 up: for a height of 1.8 at scale 1
		// that is 2 blocks ahead and 3.25 up.
		Vec3 hand = o.m_20182_().m_82549_(flat.m_82490_(2.0 * g)).m_82520_(0, o.m_20206_() * 1.25 + 1.0, 0);
		// pick the living entity best centred in the forward look cone
		Vec3 target = null;
		LivingEntity bestE = null;
		double best = Double.MAX_VALUE;
		Vec3 eye = o.m_146892_();
		// The search box spans from the eye to 48 blocks along the look, widened by 10 on every
		// side.
		AABB area = new AABB(eye, eye.m_82549_(look.m_82490_(48))).m_82400_(10);
		for (LivingEntity e : o.m_9236_().m_6443_(LivingEntity.class, area, x -> x.m_6084_() && x != o && !x.m_7307_(o) && !(x instanceof Player pl && (pl.m_7500_() || pl.m_5833_())))) {
			Vec3 to = e.m_20191_().m_82399_().m_82546_(eye);
			double d = to.m_82553_();
			// Entities whose centre is within 1 block of the eye are skipped, which also keeps the
			// division below away from a near-zero length.
			if (d < 1) {
				continue;
			}
			double cos = look.m_82526_(to.m_82490_(1 / d));
			// The cone has a half-angle of about 66 degrees (cos 0.4).
			if (cos < 0.4) {
				continue;
			}
			// Lower scores win, so near and centred targets are favoured. An entity 10 blocks dead
			// ahead scores 10, one 8 blocks away at cos 0.5 scores 12, so the farther but centred
			// one is picked.
			double score = d * (2 - cos);
			if (score < best) {
				best = score;
				target = e.m_20182_();
				bestE = e;
			}
		}
		// players aim with the crosshair instead
		if (o instanceof ServerPlayer sp) {
			Gear5Aim.Aim aim = Gear5Aim.crosshair(sp, 120, 3, 64);
			target = aim.point();
			bestE = aim.entity();
		}
		// When no point was found, the point from AwakeningEffects.aimPoint at 30 is used.
		if (target == null) {
			target = AwakeningEffects.aimPoint(o, 30);
		}
		t.m_128347_("g5_kx", hand.f_82479_);
		t.m_128347_("g5_ky", hand.f_82480_);
		t.m_128347_("g5_kz", hand.f_82481_);
		t.m_128347_("g5_tx", target.f_82479_);
		t.m_128347_("g5_ty", target.f_82480_);
		t.m_128347_("g5_tz", target.f_82481_);
		// -1 marks that no entity is tracked.
		t.m_128405_("g5_ktid", bestE != null ? bestE.m_19879_() : -1);
		t.m_128405_("g5_kam", 1);
		t.m_128379_("g5_kdive", false);
	}

	/** Plays a Kaminari clip, mirrored for left-handed users. */
	private static void kamAnim(ServerPlayer p, int anim) {
		Gear5Anims.play(p, anim, !mainRight(p));
	}

	/** Updates the target from the crosshair: a locked entity is tracked exactly,
	 *  otherwise the point eases toward the crosshair point. */
	private static void kaminariAim(ServerPlayer p, ServerLevel sl, CompoundTag t, int a) {
		// Uses the same crosshair arguments as kaminariBegin.
		Gear5Aim.Aim aim = Gear5Aim.crosshair(p, 120, 3, 64);
		Vec3 cur = new Vec3(t.m_128459_("g5_tx"), t.m_128459_("g5_ty"), t.m_128459_("g5_tz"));
		LivingEntity lock = aim.entity();
		Vec3 next = lock != null ? aim.point() : Gear5Aim.smooth(cur, aim.point(), 0.35);
		t.m_128347_("g5_tx", next.f_82479_);
		t.m_128347_("g5_ty", next.f_82480_);
		t.m_128347_("g5_tz", next.f_82481_);
		t.m_128405_("g5_ktid", lock != null ? lock.m_19879_() : -1);
		Gear5Aim.reticle(p, sl, next, 10, lock != null, a, 24);
		if (a % 4 == 0) {
			String what = lock != null ? lock.m_7755_().getString() : "ground";
			// Every 4th count the action bar shows the horizontal distance, truncated to whole
			// blocks.
			p.m_5661_(Component.m_237113_("\u00A7bKaminari \u00A77aim: \u00A7f" + what + " \u00A77(" + (int) Gear5Aim.horizontal(next, p.m_20182_()) + " blocks)"), true);
		}
	}

	/** Unit direction between two points, straight down when they coincide. */
	private static Vec3 aimDir(Vec3 from, Vec3 to) {
		Vec3 d = to.m_82546_(from);
		// Squared lengths under 0.001, about 0.03 blocks, count as the same point.
		return d.m_82556_() > 1.0E-3 ? d.m_82541_() : new Vec3(0, -1, 0);
	}

	/** Throw path: rises 1.4 * g above the start during the wind-up, then
	 *  accelerates from that point onto the target. */
	private static Vec3 throwPos(Vec3 start, Vec3 target, float g, float kk, float wind) {
		// Example with wind 0.19: at kk = 0.095 the wind-up fraction is 0.5, smoothstep gives 0.5,
		// and the point is 0.7 × scale above the start. At kk = 0.595 the flight fraction u is
		// 0.5, so the point has covered u² = 25% of the way from the lifted point to the target.
		// At kk = 1 it lands on the target.
		Vec3 lifted = start.m_82520_(0, 1.4 * g, 0);
		if (kk < wind) {
			float wk = kk / wind;
			return start.m_82520_(0, 1.4 * g * (wk * wk * (3 - 2 * wk)), 0);
		}
		float u = (kk - wind) / (1 - wind);
		return lifted.m_82549_(target.m_82546_(lifted).m_82490_(u * u)); // ease-in
	}

	/** The held blade's direction: the look angle tipped down with a small
	 *  deterministic sway scaled by amp. */
	private static Vec3 heldDir(ServerPlayer p, int a, float amp) {
		// The look is tipped 0.45 downward before normalising. The three sines run at different
		// rates so each axis drifts on its own, and amp 1 gives at most 0.05, 0.04 and 0.05.
		Vec3 d = p.m_20154_().m_82520_(0, -0.45, 0);
		d = d.m_82520_(Math.sin(a * 0.37) * 0.05 * amp, Math.sin(a * 0.53 + 1) * 0.04 * amp, Math.cos(a * 0.29) * 0.05 * amp);
		return d.m_82541_();
	}

	/**
	 * Flags pick the phase in order. Count 1 is setup. Then the user flies to the apex and catches
	 * the blade until g5_kcharge is set, charges for 70 counts until g5_kgrow, grows for 50 counts
	 * until g5_kthrow, flies the throw for 16 counts until g5_khit, and holds until g5_kend. Each
	 * flag is set once at its phase change and removed only at the end or on a cancel.
	 */
	public static void tickKaminari(ServerPlayer p) {
		CompoundTag t = p.getPersistentData();
		int a = t.m_128451_("g5_kam");
		if (a <= 0) {
			return;
		}
		// Leaving Gear 5 mid-move clears every phase key, turns gravity back on, releases the
		// grip, blade and caught hand, and plays clip 0.
		if (!Gear5State.isGear5(p)) {
			t.m_128405_("g5_kam", 0);
			t.m_128473_("g5_kdive");
			t.m_128473_("g5_kthrow");
			t.m_128473_("g5_kts");
			t.m_128473_("g5_khit");
			t.m_128473_("g5_kend");
			t.m_128473_("g5_kcaught");
			t.m_128473_("g5_kcharge");
			t.m_128473_("g5_khs");
			t.m_128473_("g5_khid");
			t.m_128473_("g5_kgrow");
			t.m_128473_("g5_kgs");
			p.m_20242_(false);
			releaseGrip(p.m_284548_(), t);
			discardBolt(p.m_284548_(), t);
			Gear5HandEntity.releaseCatch(p);
			Gear5Anims.play(p, 0, false);
			return;
		}
		t.m_128405_("g5_kam", a + 1);
		ServerLevel sl = p.m_284548_();
		float g = Gear5Giant.scaleOf(p); // giant scale

		// keep aiming until the throw starts
		if (!t.m_128471_("g5_kthrow")) {
			// Aiming stops once the throw begins; after that the target only moves through the
			// homing in the throw phase.
			kaminariAim(p, sl, t, a);
		}

		Vec3 hand = new Vec3(t.m_128459_("g5_kx"), t.m_128459_("g5_ky"), t.m_128459_("g5_kz"));
		Vec3 target = new Vec3(t.m_128459_("g5_tx"), t.m_128459_("g5_ty"), t.m_128459_("g5_tz"));
		int thr = 16; // throw duration in ticks
		// first tick: refresh the target from the tracked entity and pick the apex
		if (a == 1) {
			// Count 1 re-reads the tracked entity, so the apex leans toward where it is now.
			Entity te = sl.m_6815_(t.m_128451_("g5_ktid"));
			if (te instanceof LivingEntity le && le.m_6084_()) {
				target = le.m_20182_();
			}
			// apex: up to 12 blocks toward the target, then a clear spot about 40 blocks up
			Vec3 lean = new Vec3(target.f_82479_ - p.m_20185_(), 0, target.f_82481_ - p.m_20189_());
			double leanLen = lean.m_82553_();
			// The apex base moves at most 12 horizontal blocks toward the target. A target 30
			// blocks away gives a point 12 blocks along that line; a target straight below leaves
			// the base at the user.
			Vec3 apexBase = leanLen > 1.0E-3 ? p.m_20182_().m_82549_(lean.m_82490_(Math.min(leanLen, 12.0) / leanLen)) : p.m_20182_();
			Vec3 above = safeAbove(sl, apexBase);
			t.m_128347_("g5_kdx", above.f_82479_);
			t.m_128347_("g5_kdy", above.f_82480_);
			t.m_128347_("g5_kdz", above.f_82481_);
			t.m_128347_("g5_tx", target.f_82479_);
			t.m_128347_("g5_ty", target.f_82480_);
			t.m_128347_("g5_tz", target.f_82481_);
			bolt(sl, above);
			sl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11932_, SoundSource.PLAYERS, 1.5F, 0.8F);
			// the blade spawns high above the apex
			double by = Math.min(above.f_82480_ + 26, sl.m_151558_() - 2);
			Gear5BoltEntity blade = Gear5BoltEntity.spawn(p, new Vec3(above.f_82479_ + 5, by, above.f_82481_ + 3), 5.0F);
			t.m_128405_("g5_kbid", blade != null ? blade.m_19879_() : -1);
			// a stretched arm reaches for the blade
			SnakemanArmEntity grip = SnakemanArmEntity.fire(p, SnakemanArmEntity.Mode.PYTHON, p.m_5737_() == HumanoidArm.RIGHT);
			if (grip != null && blade != null) {
				grip.holdAt(blade.m_20182_());
				t.m_128405_("g5_kaid", grip.m_19879_());
			}
			p.m_20242_(true); // no gravity for the whole move
			// An upward push of 2.0 starts the flight toward the apex.
			p.m_20334_(0, 2.0, 0);
			p.f_19864_ = true;
			p.f_19789_ = 0;
			net.mcreator.umpremake.gear5.Gear5Network.shake(sl, p.m_20182_(), 32, 0.12F);
		} else if (!t.m_128471_("g5_kcharge")) {
			Vec3 apex = new Vec3(t.m_128459_("g5_kdx"), t.m_128459_("g5_kdy"), t.m_128459_("g5_kdz"));
			// During the flight the hand point is worked out again from the user's position on
			// every call.
			hand = p.m_20182_().m_82520_(0, p.m_20206_() + 0.6, 0); // hand point above the head
			t.m_128347_("g5_kx", hand.f_82479_);
			t.m_128347_("g5_ky", hand.f_82480_);
			t.m_128347_("g5_kz", hand.f_82481_);
			// fly toward the apex
			Vec3 to = apex.m_82546_(p.m_20182_());
			double dist = to.m_82553_();
			// The user has arrived when within 2.5 blocks, or from count 100 on regardless of
			// position.
			boolean arrived = dist < 2.5 || a >= 100; // time out after 100 ticks
			if (!arrived) {
				// Speed is the remaining distance capped at 2.6, so the final step lands on the
				// apex instead of overshooting it.
				double sp = Math.min(dist, 2.6); // up to 2.6 blocks per tick
				p.m_20256_(to.m_82490_(sp / Math.max(dist, 1e-4)));
			} else {
				p.m_20256_(Vec3.f_82478_);
			}
			p.f_19864_ = true;
			p.f_19789_ = 0;
			// reel the blade in until the hand catches it
			boolean caught = t.m_128471_("g5_kcaught");
			Gear5BoltEntity blade = kaminariBolt(sl, t);
			Vec3 aimAt = hand;
			if (!caught) {
				// a lost blade counts as caught
				if (blade == null) {
					caught = true;
				} else {
					Vec3 bp = blade.m_20182_();
					double gap = bp.m_82554_(hand);
					// The catch radius is 3 × scale. Beyond it the blade moves up to 4.5 blocks
					// per call toward the hand: a blade 30 blocks away at scale 1 needs 27 / 4.5 =
					// 6 calls.
					if (gap > 3.0F * g) { // pull the blade toward the hand
						Vec3 d = hand.m_82546_(bp);
						Vec3 np = bp.m_82549_(d.m_82490_(Math.min(gap, 4.5) / gap));
						blade.m_6034_(np.f_82479_, np.f_82480_, np.f_82481_);
						blade.face(d.m_82541_());
						aimAt = np;
						if (a % 6 == 0) {
							bolt(sl, np); // lightning along the pull
						}
					} else { // caught: the blade snaps to the hand
						t.m_128379_("g5_kcaught", true);
						// g5_kct records the catch count, which the glow fade below measures from.
						t.m_128405_("g5_kct", a);
						kamAnim(p, 11);
						caught = true;
						blade.m_6034_(hand.f_82479_, hand.f_82480_, hand.f_82481_);
						blade.face(heldDir(p, a, 1.0F));
						blade.setLength(9.0F * (1.0F + 0.3F * (g - 1.0F)));
						blade.setIntensity(1.0F);
						sl.m_6263_(null, hand.f_82479_, hand.f_82480_, hand.f_82481_, SoundEvents.f_12090_, SoundSource.PLAYERS, 3F, 1.1F);
						sl.m_8767_(ParticleTypes.f_123747_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 2, 1.0, 1.0, 1.0, 0.0);
						Gear5Network.shake(sl, hand, 40, 0.15F);
					}
				}
			}
			if (caught && blade != null) { // held in the hand; the glow dims over 8 ticks after the catch
				blade.m_6034_(hand.f_82479_, hand.f_82480_, hand.f_82481_);
				blade.face(heldDir(p, a, 1.0F));
				// The glow fades from 1.0 at the catch, to 0.89 four counts later, to 0.78 from
				// eight counts on.
				float dec = Math.max(0, 1 - (a - t.m_128451_("g5_kct")) / 8.0F);
				blade.setIntensity(0.78F + 0.22F * dec);
			}
			sl.m_8767_(ParticleTypes.f_175830_, aimAt.f_82479_, aimAt.f_82480_, aimAt.f_82481_, 6, 0.4, 0.4, 0.4, 0.25);
			// A lost grip arm is replaced at most once every 10 counts.
			Entity gripE = sl.m_6815_(t.m_128451_("g5_kaid"));
			if (gripE instanceof SnakemanArmEntity ga) {
				ga.holdAt(aimAt);
			} else if (a % 10 == 0) {
				SnakemanArmEntity ng = SnakemanArmEntity.fire(p, SnakemanArmEntity.Mode.PYTHON, p.m_5737_() == HumanoidArm.RIGHT);
				if (ng != null) {
					ng.holdAt(aimAt);
					t.m_128405_("g5_kaid", ng.m_19879_());
				}
			}
			// Charging starts once the user has arrived and caught the blade, or is forced from
			// count 100 even if the blade was never caught.
			if ((arrived && caught) || a >= 100) {
				// start charging: refresh the target from the tracked entity
				Entity te2 = sl.m_6815_(t.m_128451_("g5_ktid"));
				if (te2 instanceof LivingEntity le2 && le2.m_6084_()) {
					target = le2.m_20182_();
					t.m_128347_("g5_tx", target.f_82479_);
					t.m_128347_("g5_ty", target.f_82480_);
					t.m_128347_("g5_tz", target.f_82481_);
				} else {
					target = new Vec3(t.m_128459_("g5_tx"), t.m_128459_("g5_ty"), t.m_128459_("g5_tz"));
				}
				t.m_128379_("g5_kcharge", true);
				// g5_khs marks the start of the charge, which runs for 70 counts from it.
				t.m_128405_("g5_khs", a);
				kamAnim(p, 12);
				p.m_20256_(Vec3.f_82478_);
				p.f_19864_ = true;
				sl.m_6263_(null, hand.f_82479_, hand.f_82480_, hand.f_82481_, SoundEvents.f_12090_, SoundSource.PLAYERS, 4F, 0.9F);
			}
		} else if (!t.m_128471_("g5_kgrow")) {
			p.m_20256_(Vec3.f_82478_); // stay aloft while charging
			p.f_19864_ = true;
			p.f_19789_ = 0;
			hand = p.m_20182_().m_82520_(0, p.m_20206_() + 0.6, 0);
			t.m_128347_("g5_kx", hand.f_82479_);
			t.m_128347_("g5_ky", hand.f_82480_);
			t.m_128347_("g5_kz", hand.f_82481_);
			target = new Vec3(t.m_128459_("g5_tx"), t.m_128459_("g5_ty"), t.m_128459_("g5_tz"));
			// Charge progress goes from 0 to 1 over 70 counts and is clamped to that range.
			float ck = (a - t.m_128451_("g5_khs")) / 70.0F;
			if (ck < 0) {
				ck = 0;
			}
			if (ck > 1) {
				ck = 1;
			}
			Gear5BoltEntity blade = kaminariBolt(sl, t); // the blade held in the hand
			// A lost blade is respawned at the hand, and its id is read again so the rest of this
			// call uses the new one.
			if (blade == null) {
				Gear5BoltEntity nb = Gear5BoltEntity.spawn(p, hand, 5.0F);
				t.m_128405_("g5_kbid", nb != null ? nb.m_19879_() : -1);
				blade = kaminariBolt(sl, t);
			}
			if (blade != null) {
				blade.m_6034_(hand.f_82479_, hand.f_82480_, hand.f_82481_);
				blade.face(heldDir(p, a, 1.0F + 3.0F * ck)); // sway grows with the charge
				float e5 = ck * ck * (3.0F - 2 * ck); // smoothstep
				float l0 = 9F, l1 = 22F * 0.60F; // 60% cap
				// Length eases from 9 to 13.2 along a smoothstep: at half charge e5 is 0.5, giving
				// 11.1. That is multiplied by a wobble of up to ±4% that grows with the charge,
				// and by 1 + 0.3 per unit of extra scale.
				blade.setLength((l0 + (l1 - l0) * e5) * (1.0F + 0.04F * ck * (float) Math.sin(a * 0.9)) * (1.0F + 0.3F * (g - 1.0F)));
				blade.setIntensity(0.78F + 0.22F * e5);
			}
			sl.m_8767_(ParticleTypes.f_175830_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 10, 0.8, 0.8, 0.8, 0.3);
			if (a % 8 == 0) {
				// Every 8th count, lightning strikes at a random point within ±4 on x and z and 2
				// to 6 blocks above the hand.
				bolt(sl, hand.m_82520_((p.m_217043_().m_188500_() - 0.5) * 8, 2 + p.m_217043_().m_188500_() * 4, (p.m_217043_().m_188500_() - 0.5) * 8));
			}
			// charge vfx
			if (a % 6 == 0) {
				try {
					VfxNet.send(sl, VfxId.GI_CHARGE, hand, new Vec3(0, 1, 0), 2.5F, 2.5F, ck, 0);
				} catch (Throwable ignored) {
				}
			}
			if (a % 5 == 0) {
				net.mcreator.umpremake.gear5.Gear5Network.shake(sl, hand, 36, 0.06F + 0.12F * ck);
			}
			Entity gripE = sl.m_6815_(t.m_128451_("g5_kaid"));
			if (gripE instanceof SnakemanArmEntity ga) {
				ga.holdAt(hand);
			} else if (a % 10 == 0) {
				SnakemanArmEntity ng = SnakemanArmEntity.fire(p, SnakemanArmEntity.Mode.PYTHON, p.m_5737_() == HumanoidArm.RIGHT);
				if (ng != null) {
					ng.holdAt(hand);
					t.m_128405_("g5_kaid", ng.m_19879_());
				}
			}
			// charge done: swap the grip for the big hand and the grown blade
			if (a >= t.m_128451_("g5_khs") + 70) { // ~3.5s of charging
				// The grip and the small blade are removed before the big hand and the grown blade
				// spawn, so only one blade id is ever stored.
				releaseGrip(sl, t);
				discardBolt(sl, t);
				Vec3 chest = p.m_20182_().m_82520_(0, p.m_20206_() * 0.6, 0);
				Vec3 out = hand.m_82546_(chest);
				double ol = out.m_82553_();
				// The big hand is placed 2.5 blocks further out along the line from chest to hand;
				// if the hand is within 0.5 of the chest it stays where it is.
				Vec3 hp = ol > 0.5 ? hand.m_82549_(out.m_82490_(2.5 / ol)) : hand; // pushed away from the chest
				Gear5HandEntity big = Gear5HandEntity.fireCatch(p, hp, mainRight(p), 1.05F);
				if (big != null) {
					big.m_6034_(hp.f_82479_, hp.f_82480_, hp.f_82481_);
					t.m_128405_("g5_khid", big.m_19879_());
				}
				// The grown blade starts at 22 × 0.60 = 13.2 times the scale factor, the same
				// length the charge ended at. The grow phase also starts from 24 × 0.55 = 13.2, so
				// the length carries over without a jump.
				Gear5BoltEntity grown = Gear5BoltEntity.spawn(p, hp, 22.0F * 0.60F * (1.0F + 0.3F * (g - 1.0F)));
				t.m_128405_("g5_kbid", grown != null ? grown.m_19879_() : -1);
				if (grown != null) {
					grown.face(aimDir(hp, target));
					grown.setIntensity(1.0F);
				}
				// re-aim at the tracked target's current position
				Entity te3 = sl.m_6815_(t.m_128451_("g5_ktid"));
				if (te3 instanceof LivingEntity le3 && le3.m_6084_()) {
					target = le3.m_20182_();
					t.m_128347_("g5_tx", target.f_82479_);
					t.m_128347_("g5_ty", target.f_82480_);
					t.m_128347_("g5_tz", target.f_82481_);
				} else {
					target = new Vec3(t.m_128459_("g5_tx"), t.m_128459_("g5_ty"), t.m_128459_("g5_tz"));
				}
				t.m_128379_("g5_kgrow", true);
				// g5_kgs marks the start of the grow phase, which lasts 50 counts.
				t.m_128405_("g5_kgs", a);
				kamAnim(p, 13);
				sl.m_6263_(null, hp.f_82479_, hp.f_82480_, hp.f_82481_, SoundEvents.f_12090_, SoundSource.PLAYERS, 5F, 0.7F);
				sl.m_8767_(ParticleTypes.f_123747_, hp.f_82479_, hp.f_82480_, hp.f_82481_, 3, 1, 1, 1, 0.0);
				net.mcreator.umpremake.gear5.Gear5Network.shake(sl, hp, 48, 0.2F);
			}
		} else if (!t.m_128471_("g5_kthrow")) {
			// grow phase (50 ticks): the hand and blade swell, then the throw
			p.m_20256_(Vec3.f_82478_);
			p.f_19864_ = true;
			p.f_19789_ = 0;
			target = new Vec3(t.m_128459_("g5_tx"), t.m_128459_("g5_ty"), t.m_128459_("g5_tz"));
			float gk = (a - t.m_128451_("g5_kgs")) / 50.0F;
			if (gk < 0) {
				gk = 0;
			}
			if (gk > 1) {
				gk = 1;
			}
			float ge = gk * gk * (3.0F - 2 * gk); // smoothstep
			Entity bigE0 = sl.m_6815_(t.m_128451_("g5_khid"));
			if (bigE0 instanceof Gear5HandEntity bh0) { // hand present: grow it and keep the blade on it
				// At scale 1 the base is 3, so the hand grows from 3 × 1.05 = 3.15 to 3 × 4 = 12
				// along the smoothstep, with a ±2.5% pulse.
				float hb = 3.0F * (1.0F + (g - 1.0F) * 0.5F);
				float h0 = 1.05F;
				bh0.setSize(hb * (h0 + (4.0F - h0) * ge) * (1.0F + 0.025F * (float) Math.sin(a * 0.8)));
				// the hand drifts slightly further away from the chest
				Vec3 hp0 = bh0.m_20182_();
				Vec3 chest0 = p.m_20182_().m_82520_(0, p.m_20206_() * 0.6, 0);
				Vec3 away0 = hp0.m_82546_(chest0);
				double al0 = away0.m_82553_();
				// Each call pushes the hand 0.12 blocks further from the chest, so it drifts about
				// 6 blocks over the 50 counts.
				Vec3 anchor = al0 > 0.5 ? hp0.m_82549_(away0.m_82490_(0.12 / al0)) : hp0;
				bh0.m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
				Gear5BoltEntity blade0 = kaminariBolt(sl, t);
				if (blade0 != null) {
					blade0.m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
					blade0.face(aimDir(anchor, target));
					// At scale 1 the blade grows from 13.2 to 24 along the same smoothstep.
					blade0.setLength(24.0F * (0.55F + 0.45F * ge) * (1.0F + 0.3F * (g - 1.0F)));
					blade0.setIntensity(1.0F);
				}
				// The anchor is stored as the hand point, and the throw uses it as its start
				// point.
				t.m_128347_("g5_kx", anchor.f_82479_);
				t.m_128347_("g5_ky", anchor.f_82480_);
				t.m_128347_("g5_kz", anchor.f_82481_);
				sl.m_8767_(ParticleTypes.f_175830_, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 10, 0.8, 0.8, 0.8, 0.3);
				if (a % 6 == 0) {
					try {
						VfxNet.send(sl, VfxId.GI_CHARGE, anchor, new Vec3(0, 1, 0), 2.5F + 2.5F * gk, 2.5F, gk, 0);
					} catch (Throwable ignored) {
					}
				}
				if (a % 5 == 0) {
					net.mcreator.umpremake.gear5.Gear5Network.shake(sl, anchor, 36, 0.1F + 0.1F * gk);
				}
			} else {
				// re-create the hand if it was lost
				if (a % 10 == 0) {
					Vec3 hp0 = new Vec3(t.m_128459_("g5_kx"), t.m_128459_("g5_ky"), t.m_128459_("g5_kz"));
					Gear5HandEntity nb = Gear5HandEntity.fireCatch(p, hp0, mainRight(p), 1.05F);
					if (nb != null) {
						nb.m_6034_(hp0.f_82479_, hp0.f_82480_, hp0.f_82481_);
						t.m_128405_("g5_khid", nb.m_19879_());
					}
				}
			}
			if (a >= t.m_128451_("g5_kgs") + 50) { // fully grown -> THROW
				Entity te4 = sl.m_6815_(t.m_128451_("g5_ktid"));
				if (te4 instanceof LivingEntity le4 && le4.m_6084_()) {
					target = le4.m_20182_();
					t.m_128347_("g5_tx", target.f_82479_);
					t.m_128347_("g5_ty", target.f_82480_);
					t.m_128347_("g5_tz", target.f_82481_);
				} else {
					target = new Vec3(t.m_128459_("g5_tx"), t.m_128459_("g5_ty"), t.m_128459_("g5_tz"));
				}
				t.m_128379_("g5_kthrow", true);
				// g5_kts marks the start of the throw; impact comes thr = 16 counts later.
				t.m_128405_("g5_kts", a);
				kamAnim(p, 14);
				Vec3 hp1 = new Vec3(t.m_128459_("g5_kx"), t.m_128459_("g5_ky"), t.m_128459_("g5_kz"));
				sl.m_6263_(null, hp1.f_82479_, hp1.f_82480_, hp1.f_82481_, SoundEvents.f_12090_, SoundSource.PLAYERS, 5F, 0.7F);
				try {
					VfxNet.send(sl, VfxId.GI_LEAP, p.m_20182_(), new Vec3(0, 1, 0), 3F, 3F, 1F, 0);
				} catch (Throwable ignored) {
				}
				net.mcreator.umpremake.gear5.Gear5Network.shake(sl, hp1, 48, 0.2F);
			}
		} else if (!t.m_128471_("g5_khit")) {
			// throw flight
			p.m_20256_(p.m_20184_().m_82490_(0));
			p.f_19864_ = true;
			p.f_19789_ = 0;
			target = new Vec3(t.m_128459_("g5_tx"), t.m_128459_("g5_ty"), t.m_128459_("g5_tz"));
			Vec3 start = new Vec3(t.m_128459_("g5_kx"), t.m_128459_("g5_ky"), t.m_128459_("g5_kz"));
			// kk is 0 at the start of the throw and 1 after 16 counts. After 3 counts it is
			// 0.1875, still inside the 0.19 wind-up.
			float kk = (float) (a - t.m_128451_("g5_kts")) / thr;
			if (kk < 0) {
				kk = 0;
			}
			if (kk > 1) {
				kk = 1;
			}
			float wind = 0.19F;
			// early in the flight the target is pulled toward the tracked entity
			if (sl.m_6815_(t.m_128451_("g5_ktid")) instanceof LivingEntity homeE && homeE.m_6084_() && kk < 0.7F) {
				target = target.m_82549_(homeE.m_20182_().m_82546_(target).m_82490_(0.4));
				t.m_128347_("g5_tx", target.f_82479_);
				t.m_128347_("g5_ty", target.f_82480_);
				t.m_128347_("g5_tz", target.f_82481_);
			}
			Gear5Aim.reticle(p, sl, target, 10, true, a, 24);
			Vec3 lifted = start.m_82520_(0, 1.4 * g, 0); // top of the wind-up
			Vec3 pos = throwPos(start, target, g, kk, 0.19F);
			// prevPos is the point one count earlier. The box from prevPos to pos, widened by 3,
			// covers the whole stretch flown in this call, so the fast late steps do not skip over
			// entities.
			Vec3 prevPos = throwPos(start, target, g, Math.max(0, kk - 1.0F / thr), 0.19F);
			float u = kk < 0.19F ? 0 : (kk - 0.19F) / 0.81F; // flight phase 0..1
			Gear5BoltEntity thrown = kaminariBolt(sl, t);
			if (thrown != null) {
				thrown.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
				thrown.face(aimDir(lifted, target)); // points from the wind-up top at the target
				// By the end of the flight (u = 1) the blade is up to 35% longer.
				thrown.setLength(24.0F * (1.0F + 0.3F * (g - 1.0F)) * (1.0F + 0.35F * u * u)); // stretch
			}
			Entity bigE = sl.m_6815_(t.m_128451_("g5_khid"));
			if (bigE instanceof Gear5HandEntity bh) {
				// the hand reaches toward the target and back during the flight
				float tk = kk <= 0.19F ? 0 : (kk - 0.19F) / 0.81F;
				if (tk > 1) {
					tk = 1;
				}
				// At tk 0.25, hk and he are both 0.5, putting the hand 22.5% of the way to the
				// target. It reaches the 45% maximum at tk 0.5 and is back at the start by tk 1.
				float hk = tk < 0.5F ? (tk * 2) : (2 - tk * 2), he = hk * hk * (3 - 2 * hk); // out, then back
				Vec3 hp = start.m_82549_(target.m_82546_(start).m_82490_(0.45 * he));
				bh.m_6034_(hp.f_82479_, hp.f_82480_, hp.f_82481_);
			}
			if (a % 4 == 0) {
				bolt(sl, pos); // lightning along the path
			}
			double r = 4.6 * g;
			sl.m_8767_(ParticleTypes.f_175830_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 24, r * 0.3, r * 0.3, r * 0.3, 0.3);
			sl.m_8767_(ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 6, r * 0.2, r * 0.2, r * 0.2, 0.1);
			AABB box = new AABB(prevPos, pos).m_82400_(3);
			// Every call of the flight deals 8 damage to each entity in the swept box.
			for (LivingEntity e : sl.m_6443_(LivingEntity.class, box, x -> x.m_6084_() && x != p && !x.m_7307_(p) && !(x instanceof Player pl && (pl.m_7500_() || pl.m_5833_())))) {
				e.f_19802_ = 0;
				e.m_6469_(sl.m_269111_().m_269075_(p), 8.0F);
			}
			if (a >= t.m_128451_("g5_kts") + thr) { // IMPACT
				// The blade, grip and caught hand are released before the blast, and g5_khid is
				// removed because that hand is no longer held.
				discardBolt(sl, t);
				releaseGrip(sl, t);
				Gear5HandEntity.releaseCatch(p);
				t.m_128473_("g5_khid");
				// lightning ring and the strike blast
				bolt(sl, target);
				bolt(sl, target.m_82520_(-2, 0, -1));
				bolt(sl, target.m_82520_(2, 0, 1));
				bolt(sl, target.m_82520_(0, 0, -3));
				// Strike radius is 10 and damage 70 at scale 1; at scale 5 they are 14 and 126.
				AwakeningEffects.hit(sl, p, target, 10.0 * (1.0 + 0.1 * (g - 1.0)), 70.0 * (1.0 + 0.2 * (g - 1.0)), 2.2);
				Gear5Shockwave.spawn(sl, p, target, 16.0, 16.0F);
				AwakeningEffects.shatterGround(sl, target, 10.0, 160);
				AwakeningEffects.scorchGround(sl, target, 7.0, 90);
				try {
					VfxNet.send(sl, VfxId.GI_SLAM, target.m_82520_(0, 1, 0), new Vec3(0, -1, 0), 6F, 6F, 1F, 0);
				} catch (Throwable ignored) {
				}
				sl.m_6263_(null, target.f_82479_, target.f_82480_, target.f_82481_, SoundEvents.f_12090_, SoundSource.PLAYERS, 6.0F, 0.8F);
				sl.m_6263_(null, target.f_82479_, target.f_82480_, target.f_82481_, SoundEvents.f_12090_, SoundSource.PLAYERS, 5.0F, 0.6F);
				sl.m_6263_(null, target.f_82479_, target.f_82480_, target.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 4.0F, 0.6F);
				sl.m_8767_(ParticleTypes.f_175830_, target.f_82479_, target.f_82480_ + 1, target.f_82481_, 200, 4.0, 2.0, 4.0, 0.6);
				sl.m_8767_(ParticleTypes.f_123812_, target.f_82479_, target.f_82480_ + 0.5, target.f_82481_, 3, 1.5, 0.5, 1.5, 0.0);
				sl.m_8767_(ParticleTypes.f_123747_, target.f_82479_, target.f_82480_ + 2, target.f_82481_, 4, 1.5, 1.5, 1.5, 0.0);
				sl.m_8767_(ParticleTypes.f_123810_, target.f_82479_, target.f_82480_ + 4, target.f_82481_, 60, 1.2, 5.0, 1.2, 0.25);
				sl.m_8767_(ParticleTypes.f_175830_, target.f_82479_, target.f_82480_ + 6, target.f_82481_, 60, 2.0, 6.0, 2.0, 0.4);
				net.mcreator.umpremake.gear5.Gear5Network.shake(sl, target, 110, 0.5F);
				t.m_128379_("g5_khit", true);
				// The user is held for 20 more counts before the move ends.
				t.m_128405_("g5_kend", a + 20);
				kamAnim(p, 15);
			}
		} else {
			p.m_20256_(p.m_20184_().m_82490_(0)); // LANDING -> RELEASE
			p.f_19864_ = true;
			p.f_19789_ = 0;
			if (a % 5 == 0) {
				sl.m_8767_(ParticleTypes.f_175830_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 4, 0.5, 0.5, 0.5, 0.2);
			}
			// All phase flags and marks are removed and gravity comes back on. The hand, apex and
			// target coordinates and g5_ktid stay in place until the next kaminariBegin and setup
			// overwrite them.
			if (a >= t.m_128451_("g5_kend")) {
				t.m_128405_("g5_kam", 0);
				t.m_128473_("g5_kthrow");
				t.m_128473_("g5_kts");
				t.m_128473_("g5_khit");
				t.m_128473_("g5_kend");
				t.m_128473_("g5_kcaught");
				t.m_128473_("g5_kdive");
				t.m_128473_("g5_kct");
				t.m_128473_("g5_kcharge");
				t.m_128473_("g5_khs");
				t.m_128473_("g5_khid");
				t.m_128473_("g5_kgrow");
				t.m_128473_("g5_kgs");
				p.m_20242_(false);
				p.f_19789_ = 0; // no fall damage after the strike
			}
		}
	}

	private static void releaseGrip(ServerLevel sl, CompoundTag t) {
		// The arm is released only if the stored id still resolves to a SnakemanArmEntity; the key
		// is removed either way.
		Entity e = sl.m_6815_(t.m_128451_("g5_kaid"));
		if (e instanceof SnakemanArmEntity ga) {
			ga.releaseHold();
		}
		t.m_128473_("g5_kaid");
	}

	// ----------------------------------------------------------- FOOTSTEPS

	/** Giant footstep: block dust, a heavy thud, a screen shake scaled by size
	 *  and a small hit and shove for anyone underfoot. */
	public static void footstep(ServerPlayer p, float g) {
		ServerLevel sl = p.m_284548_();
		Vec3 at = p.m_20182_();
		// the block underfoot kicks up as dust
		BlockState st = sl.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.2, at.f_82481_));
		double spread = 0.4 * g;
		if (!st.m_60795_()) {
			// The dust count is 10 + 4 × scale: 14 at scale 1 and 30 at scale 5.
			sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, st), at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, (int) (10 + 4 * g), spread, 0.1, spread, 0.2);
		}
		sl.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, (int) (4 + g), spread, 0.1, spread, 0.04);
		sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_215773_, SoundSource.PLAYERS, 1.6F * 1, 0.55F);
		// bigger feet shake wider and harder
		Gear5Network.shake(sl, at, 12 + 6 * g, Math.min(0.5F, 0.08F * g));
		// underfoot shove
		double reach = 1.2 * g;
		AABB box = new AABB(at.f_82479_ - reach, at.f_82480_ - 1, at.f_82481_ - reach, at.f_82479_ + reach, at.f_82480_ + 2, at.f_82481_ + reach);
		for (LivingEntity e : sl.m_6443_(LivingEntity.class, box, x -> x.m_6084_() && x != p && !x.m_7307_(p) && !(x instanceof Player pl && (pl.m_7500_() || pl.m_5833_())))) {
			double dx = e.m_20185_() - at.f_82479_, dz = e.m_20189_() - at.f_82481_;
			// The distance is floored at 0.2 so an entity straight under the foot gives no
			// division by zero. The 0.5 horizontal push points away from the foot.
			double d = Math.max(0.2, Math.sqrt(dx * dx + dz * dz));
			e.m_6469_(sl.m_269111_().m_269075_(p), 3.0F);
			e.m_20256_(e.m_20184_().m_82520_(dx / d * 0.5, 0.3, dz / d * 0.5));
			e.f_19864_ = true;
		}
	}

	/**
	 * Looks up g5_kbid on every call. It returns null when the id does not resolve to a
	 * Gear5BoltEntity or when m_213877_ is true, so every caller has to handle a missing blade.
	 */
	private static Gear5BoltEntity kaminariBolt(ServerLevel sl, CompoundTag t) {
		Entity e = sl.m_6815_(t.m_128451_("g5_kbid"));
		return e instanceof Gear5BoltEntity b && !b.m_213877_() ? b : null;
	}

	private static void discardBolt(ServerLevel sl, CompoundTag t) {
		Gear5BoltEntity b = kaminariBolt(sl, t);
		if (b != null) {
			b.m_146870_();
		}
		// -1 is stored even when no blade was found, so later lookups start from "no blade".
		t.m_128405_("g5_kbid", -1);
	}

	/** First spot with two collision-free blocks stacked, searched over 12 blocks
	 *  starting 40 above the point; otherwise 7 blocks above the point. */
	private static Vec3 safeAbove(ServerLevel sl, Vec3 tgt) {
		// Example: a target at y 64.7 gives startY 104, and the search covers 104 to 115 unless
		// the top limit minus 3 is reached first.
		int bx = Mth.m_14107_(tgt.f_82479_), bz = Mth.m_14107_(tgt.f_82481_);
		int startY = Mth.m_14107_(tgt.f_82480_) + 40;
		for (int y = startY; y < Math.min(startY + 12, sl.m_151558_() - 3); y++) {
			BlockPos feet = new BlockPos(bx, y, bz);
			BlockPos head = new BlockPos(bx, y + 1, bz);
			if (sl.m_8055_(feet).m_60812_(sl, feet).m_83281_() && sl.m_8055_(head).m_60812_(sl, head).m_83281_()) {
				return new Vec3(bx + 0.5, y, bz + 0.5);
			}
		}
		return tgt.m_82520_(0, 7, 0); // no clear spot found
	}

	public static void bolt(ServerLevel sl, Vec3 at) {
		LightningBolt b = EntityType.f_20465_.m_20615_(sl);
		// If creating the bolt returns null, no bolt is spawned.
		if (b == null) {
			return;
		}
		b.m_6027_(at.f_82479_, at.f_82480_, at.f_82481_);
		b.m_20874_(true);
		sl.m_7967_(b);
	}
}
