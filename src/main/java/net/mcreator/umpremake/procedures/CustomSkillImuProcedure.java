package net.mcreator.umpremake.procedures;

import javax.annotation.Nullable;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.minepiece.procedures.AttackSweepProcedure;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.mcreator.umpremake.entity.ImuFxEntity;
import net.mcreator.umpremake.entity.ImuProjectileEntity;
import net.mcreator.umpremake.item.ImuBladeItem;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.mcreator.umpremake.util.ImuAnim;
import net.mcreator.umpremake.util.ImuCombat;
import net.mcreator.umpremake.util.ImuDomiReversi;
import net.mcreator.umpremake.util.ImuFxScheduler;
import net.mcreator.umpremake.util.ImuHaloEffects;
import net.mcreator.umpremake.util.ImuSfx;
import net.mcreator.umpremake.util.ImuVfx;
import net.mcreator.umpremake.wings.ImuWings;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Imu skill kit. One procedure dispatching on the skill slot
 * (6 Nemesis, 7 Dominion, 8 Omen, 9 Nova Eclipse, 10 Gram, 11/30 Perfect
 * Guard, 12 sweep, 13 Nemesis Dash, 14 Domi Reversi). Each cast is a
 * timeline driven by cnt1.
 */
public class CustomSkillImuProcedure {

	// ── tunables ──
	private static final float NEMESIS_DAMAGE = 95f;
	private static final double NEMESIS_RADIUS = 12.0;
	private static final double NEMESIS_REACH = 48.0;

	// Nemesis ascent: wind, then an upward launch.
	private static final int NEM_WIND_TICKS = 5;
	private static final double NEM_RISE_VY = 1.3;

	// Nemesis descent: pause mid-air, then dive along a line that bends
	// toward the aim point each tick until it lands or reaches the aim.
	private static final int NEM_HANG_TICKS = 3;
	private static final double NEM_DIVE_V0 = 0.9;   // starting dive speed
	private static final double NEM_DIVE_ACC = 0.5;  // per-tick speed gain
	private static final double NEM_DIVE_MAX = 4.0;  // blocks/tick cap
	private static final int NEM_RECOVER_TICKS = 12;

	// Nemesis dash: one straight dash line, slowing steadily (v0 * 0.8^t),
	// sweeping targets along the way, then a closing cut.
	private static final double NEM_DASH_FREE_DIST = 9.0;    // no-target dash length (blocks)
	private static final double NEM_DASH_ASSIST_RANGE = 16.0; // assist target search range
	private static final int NEM_DASH_TICKS = 10;            // hard cap on the streak
	private static final float NEMESIS_DASH_DAMAGE = 18f;    // per-target sweep damage
	private static final float NEM_DASH_CUT_MUL = 1.4f;      // closing cut = sweep damage × this

	// ── attack tunables ──
	private static final float GRAM_DAMAGE = 60f;
	private static final double GRAM_RANGE = 7.5;

	private static final double OMEN_SPEED = 1.35;
	private static final int OMEN_CHARGE_MAX = 50;
	private static final double STAR_SPEED = 1.7;
	private static final int ECLIPSE_CHARGE_MAX = 40;
	private static final float ECLIPSE_DAMAGE = 14f;
	private static final float OMEN_DAMAGE = 38f;
	private static final float STAR_DAMAGE = 40f;

	private static final String VARIANT = "imu_variant";
	public static final int SLOT_DOMI_REVERSI = 14;

	/** Persistent-data keys. */
	private static final String DR_TARGETS = "imu_dr_targets";
	private static final String PHASE = "imu_phase";
	private static final String IMPACT = "imu_impact";
	private static final String PROJ = "imu_proj";
	private static final String TARGET = "imu_nemesis_target";
	private static final String TX = "imu_nemesis_tx";
	private static final String TY = "imu_nemesis_ty";
	private static final String TZ = "imu_nemesis_tz";
	private static final String PLUNGE = "imu_nemesis_plunge";
	private static final String NEM_WINGS = "imu_nemesis_wings"; // wings are ours this cast
	// Nemesis per-cast state.
	private static final String N_ST = "imu_n_state";
	private static final String N_TK = "imu_n_tick";
	private static final String N_TOT = "imu_n_total";
	private static final String N_LAST = "imu_n_last";
	private static final String N_LOCK = "imu_n_lock";   // don't restart right after end
	private static final String N_Y0 = "imu_n_y0";
	// slot of the previous tick, to detect a slot switch
	private static final String LAST_SLOT = "imu_last_slot";
	private static final String N_MODE = "imu_n_mode";   // 0 = ascent, 1 = dash
	private static final String N_DX = "imu_n_dx";       // dive/dash dir x
	private static final String N_DY = "imu_n_dy";       // dive dir y
	private static final String N_DZ = "imu_n_dz";       // dive/dash dir z
	private static final String N_Y = "imu_n_y";         // last tick's height during the rise
	private static final String N_DIST = "imu_n_dist";   // dash: target length
	private static final String N_V0 = "imu_n_v0";       // dash: starting speed
	private static final String N_COL = "imu_n_col";     // dash: consecutive wall hits
	private static final String N_PX = "imu_n_px";       // dash: last pos x
	private static final String N_PZ = "imu_n_pz";       // dash: last pos z
	private static final String N_HITS = "imu_n_hits";   // dash: per-cast hit-mob ids (one hit each)
	private static final int ST_WIND = 0;
	private static final int ST_RISE = 1;
	private static final int ST_HANG = 2;
	private static final int ST_DIVE = 3;
	private static final int ST_IMPACT = 4;
	private static final int ST_DASH = 5;
	private static final int ST_CUT = 6;
	// per-cast state of the other slots
	private static final String LAUNCH_T = "imu_launch_t";
	private static final String SIGIL = "imu_sigil";
	private static final String CHARGE = "imu_charge";
	// Nova Eclipse barrage bookkeeping.
	private static final String BARRAGE_T = "imu_barrage_t";
	private static final String BARRAGE_N = "imu_barrage_n";
	private static final String BARRAGE_FRAC = "imu_barrage_frac";

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		if (!GameRuleHelper.isImuEnabled(world)) {
			endSkill(entity);
			return;
		}

		// The stored skill value is taken modulo 50, so for example 56 and 6 both select slot 6.
		// The fractional part is dropped by the int cast.
		int slot = (int) (entity.getPersistentData().m_128459_("skill") % 50);
		if (slot == 12) {
			try {
				AttackSweepProcedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
			} catch (Throwable ignored) {
			}
			return;
		}
		// Slot 12 is handled before this check and runs on any level. Every other slot needs a
		// server level and a living caster.
		if (!(world instanceof ServerLevel sl) || !(entity instanceof LivingEntity living))
			return;
		CompoundTag d = living.getPersistentData();
		// cnt1 is the cast clock. It counts from 1 on the first tick of a cast, and finish resets
		// it to 0 so the next cast starts at 1 again.
		int t = (int) d.m_128459_("cnt1") + 1;
		d.m_128347_("cnt1", t);

		// The cooldown effect is re-applied every tick while COOLDOWN_TICKS is positive, so it
		// keeps a full duration for as long as the cast runs.
		refreshCooldown(living, d);

		// With no previous record, -1 is used. Any real slot then counts as a change, which makes
		// the first Nemesis tick start a fresh cast.
		int prevSlot = d.m_128441_(LAST_SLOT) ? d.m_128451_(LAST_SLOT) : -1;
		d.m_128405_(LAST_SLOT, slot);
		final boolean slotChanged = prevSlot != slot;
		// Safety net: a cast can never run forever.
		if (t > 400) {
			finish(living, d);
			return;
		}
		// Per-cast skill variant (shift = alt), latched once. NPCs roll for it
		// at cast start.
		if (t == 1 && (slot == 7 || slot == 8 || slot == 9 || slot == 10)) {
			boolean isPlayer = living instanceof Player;
			d.m_128379_(VARIANT, living.m_6047_() || (!isPlayer && sl.f_46441_.m_188501_() < 0.40f));
		}

		switch (slot) {
			case 6 -> nemesisMove(sl, living, d, false, slotChanged);
			case 13 -> nemesisMove(sl, living, d, true, slotChanged);
			case 7 -> dominion(sl, living, d, t);
			case 8 -> omen(sl, living, d, t);
			case 9 -> novaEclipse(sl, living, d, t);
			case 10 -> gram(sl, living, d, t);
			case 11, 30 -> perfectGuard(sl, living, d);
			case SLOT_DOMI_REVERSI -> domiReversi(sl, living, d, t);
			// Any slot without a handler ends the cast at once, so an unknown value cannot leave
			// cnt1 counting.
			default -> finish(living, d); // unknown Imu slot
		}
	}

	// ── Nemesis ─────────────────────────────────────────────────────────────

	/**
	 * Nemesis: slot 6 runs the ascent (wind → leap → hang → dive → impact)
	 * unless sneaking; slot 13 or sneaking runs the dash + closing cut.
	 * A cast is fresh when no state exists, the last tick is more than 6
	 * ticks old or the slot changed. N_TOT caps the whole sequence at 160
	 * ticks; N_LOCK blocks a restart for 10 ticks after an end.
	 */
	private static void nemesisMove(ServerLevel sl, LivingEntity e, CompoundTag d, boolean forceDash,
			boolean slotChanged) {
		long now = sl.m_46467_();
		// A cast counts as fresh when any of these holds: no state is stored, more than 6 ticks
		// have passed since the last tick, or the slot switched (6 to 13 or back). A gap means the
		// previous cast was interrupted, so its state is dropped rather than resumed.
		boolean fresh = !d.m_128441_(N_ST) || (now - d.m_128454_(N_LAST)) > 6 || slotChanged;
		// During the 10-tick lock-out set by nemEnd, a fresh start is refused and the whole skill
		// is finished. A held key therefore cannot chain casts back to back.
		if (fresh && now < d.m_128454_(N_LOCK)) { // lock kills restarts outright
			finish(e, d);
			return;
		}
		if (fresh) {
			nemClear(d);
			// The mode is decided once, here. Sneaking on later ticks does not switch an ascent
			// into a dash.
			boolean dash = forceDash || e.m_6047_();
			begin(e, d, ImuBladeItem.Form.NEMESIS);
			d.m_128405_(N_MODE, dash ? 1 : 0);
			d.m_128405_(N_TK, 0);
			d.m_128405_(N_TOT, 0);
			ImuAnim.play(e, "imu_nemesis");
			morphFx(sl, e);

			if (dash) {
				// ── Nemesis Dash: dash toward the assist target or along the look
				nemDashStart(sl, e, d);
			} else {
				// ── Nemesis Ascent: wind up, then leap ──
				d.m_128405_(N_ST, ST_WIND);
				ImuVfx.castStart(sl, e, ImuVfx.Tint.SHADOW);
				ImuSfx.play(sl, e.m_20182_(), "minepiece:unlimited_void", SoundEvents.f_12376_, 0.9f, 1.5f);
				ImuAnim.npc(e, "imu_nem_charge", 14);
				storeNemesisAim(sl, e, d);
			}
		}
		// N_LAST is updated before the state handlers run. A handler that calls nemEnd clears it
		// again, so the next tick is seen as fresh.
		d.m_128356_(N_LAST, now);

		// N_TOT counts every tick of the sequence across state changes, unlike N_TK, which nemGo
		// resets. The 160 cap therefore bounds the whole ascent or dash.
		int tot = d.m_128451_(N_TOT) + 1;
		d.m_128405_(N_TOT, tot);
		if (tot > 160) { // global bound on the whole sequence
			nemEnd(e, d);
			return;
		}
		// tk is the value before the increment, so each state sees 0 on its first tick after
		// nemGo.
		int tk = d.m_128451_(N_TK);
		d.m_128405_(N_TK, tk + 1);

		switch (d.m_128451_(N_ST)) {
			case ST_WIND -> nemWind(sl, e, d, tk);
			case ST_RISE -> nemRise(sl, e, d, tk);
			case ST_HANG -> nemHang(sl, e, d, tk);
			case ST_DIVE -> nemDive(sl, e, d, tk);
			case ST_IMPACT -> {
				if (tk >= NEM_RECOVER_TICKS)
					nemEnd(e, d);
				else
					root(e, 2); // planted recovery
			}
			case ST_DASH -> nemDash(sl, e, d, tk);
			case ST_CUT -> nemCut(sl, e, d, tk);
			default -> nemEnd(e, d);
		}
	}

	/**
	 * Changing state always restarts the per-state tick, so the thresholds in each state are
	 * measured from entry into that state.
	 */
	private static void nemGo(CompoundTag d, int state) {
		d.m_128405_(N_ST, state);
		d.m_128405_(N_TK, 0);
	}

	/** End the cast and start the restart lock-out. */
	private static void nemEnd(LivingEntity e, CompoundTag d) {
		nemClear(d);
		// The lock-out expiry is absolute game time, current time + 10. It is read by the
		// fresh-cast check in nemesisMove.
		d.m_128356_(N_LOCK, e.m_9236_().m_46467_() + 10);
		finish(e, d);
	}

	private static void nemClear(CompoundTag d) {
		// This clears only the Nemesis keys. The aim keys (TX/TY/TZ/TARGET) are cleared by begin
		// and storeNemesisAim instead.
		for (String k : new String[] { N_ST, N_TK, N_TOT, N_LAST, N_MODE, N_DX, N_DY, N_DZ,
				N_Y, N_Y0, N_DIST, N_V0, N_COL, N_PX, N_PZ, N_HITS })
			d.m_128473_(k);
	}

	/** ST_WIND: root, keep the aim fresh, shadow ring + converging motes,
	 *  then launch on the fifth tick. */
	private static void nemWind(ServerLevel sl, LivingEntity e, CompoundTag d, int tk) {
		// Cast while airborne: skip the leap and go straight to the hang.
		if (tk == 0 && !nemesisGrounded(e)) {
			// The root (slowness) is removed so the caster is not held slowed through the hang.
			e.m_21195_(MobEffects.f_19597_);
			nemGo(d, ST_HANG);
			ImuSfx.sweep(sl, e.m_20182_(), 0.5f);
			ImuAnim.npc(e, "imu_nem_dive", 60);
			return;
		}
		root(e, 3);
		if (tk % 2 == 0)
			storeNemesisAim(sl, e, d);
		// The ring radius shrinks by 0.28 per tick, from 1.6 at tk 0 to 0.48 at tk 4, the last
		// wind tick.
		ring(sl, dark(), e.m_20182_().m_82520_(0, 0.15, 0), 1.6 - tk * 0.28, ImuCombat.pc(e, 6), -0.05);
		// Motes drawn in toward the body.
		ImuVfx.converge(sl, ImuVfx.Tint.SHADOW.dust(1.4f), e.m_20182_().m_82520_(0, 1.0, 0), 4.5,
				ImuCombat.pc(e, 14), 0.5);
		ImuVfx.orbitMotes(sl, e, ImuVfx.Tint.SHADOW, tk, 1.0, 6);
		// The launch happens at tk 4, the fifth wind tick, matching NEM_WIND_TICKS.
		if (tk >= 4) {
			nemLaunch(sl, e, d);
			nemGo(d, ST_RISE);
		}
	}

	/** The leap: fixed upward speed plus a horizontal shove toward the aim
	 *  that grows with the horizontal distance (clamped). */
	private static void nemLaunch(ServerLevel sl, LivingEntity e, CompoundTag d) {
		Vec3 aim = nemesisAim(sl, e, d);
		Vec3 to = aim.m_82546_(e.m_20182_());
		double hd = Math.hypot(to.f_82479_, to.f_82481_);
		// The horizontal shove is 4.5% of the horizontal distance, clamped to 0.12–0.7. For
		// example, 10 blocks away gives 0.45, and 15.6 blocks or more give the cap of 0.7.
		double hs = Mth.m_14008_(hd * 0.045, 0.12, 0.7);
		// When the aim is directly above or below, the shove falls back to a small push along the
		// flat look, so the leap never divides by a near-zero distance.
		Vec3 h = hd > 0.001
				? new Vec3(to.f_82479_ / hd * hs, 0, to.f_82481_ / hd * hs)
				: flatLook(e).m_82490_(0.2);
		// Slowness at level 9 would cancel the launch velocity, so it is removed first.
		e.m_21195_(MobEffects.f_19597_); // drop the root before moving
		// NEM_WINGS is set only when this cast equipped the wings. Wings the caster already wore
		// are just switched to FLAP and are never unequipped by releaseNemesisWings.
		if (ImuWings.isEquipped(e)) {
			ImuWings.setMode(e, ImuWings.Mode.FLAP);
		} else {
			ImuWings.equip(e, ImuWings.Mode.FLAP);
			d.m_128379_(NEM_WINGS, true);
		}
		e.m_20334_(h.f_82479_, NEM_RISE_VY, h.f_82481_);
		e.f_19864_ = true;
		e.f_19789_ = 0;
		// N_Y0 is the launch height used to judge whether the leap gained height. N_Y is the
		// per-tick height used to judge whether the caster is still climbing.
		d.m_128347_(N_Y, e.m_20186_());
		d.m_128347_(N_Y0, e.m_20186_());

		Vec3 p = e.m_20182_();
		ImuVfx.flare(sl, p.m_82520_(0, 1.0, 0), 3.0f, ImuVfx.Tint.CRIMSON);
		ImuVfx.shock(sl, p, 6.0f, ImuVfx.Tint.SHADOW);
		ImuVfx.pillar(sl, p, 0.8f, ImuVfx.Tint.SHADOW);
		ImuVfx.debris(sl, p, 3.0, ImuCombat.pc(e, 22));
		sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_SHOCKWAVE.get(),
				p.f_82479_, p.f_82480_ + 1.0, p.f_82481_, 1, 0, 0, 0, 0);
		sl.m_8767_(dark(), p.f_82479_, p.f_82480_, p.f_82481_, ImuCombat.pc(e, 20), 0.3, 1.2, 0.3, 0.3);
		ImuSfx.play(sl, p, "minepiece:high_speed_movement", SoundEvents.f_11893_, 1.0f, 1.2f);
		ImuVfx.boom(sl, p, 0.5f);
		ImuAnim.npc(e, "imu_nem_leap", 36);
	}

	/** ST_RISE: ride the leap; hand off to the hang once the climb stops, on a
	 *  head bump, or after 24 ticks. Ends the cast if no height was gained. */
	private static void nemRise(ServerLevel sl, LivingEntity e, CompoundTag d, int tk) {
		e.f_19789_ = 0;
		if (tk % 2 == 0)
			storeNemesisAim(sl, e, d);
		ImuVfx.trail(sl, e.m_20182_().m_82520_(0, 0.9, 0), ImuVfx.Tint.SHADOW, 1.6f);
		if (tk % 2 == 0)
			ImuVfx.afterimage(sl, e, ImuVfx.Tint.SHADOW);
		sl.m_8767_(dark(), e.m_20185_(), e.m_20186_() + 0.8, e.m_20189_(), ImuCombat.pc(e, 4),
				0.25, 0.4, 0.25, 0.02);

		// The leap counts as successful once the caster is more than 1 block above the launch
		// height.
		boolean gained = e.m_20186_() > d.m_128459_(N_Y0) + 1.0;
		boolean rising = e.m_20186_() > d.m_128459_(N_Y) + 0.02;
		d.m_128347_(N_Y, e.m_20186_());

		// If there is still no gain after 10 ticks, the leap was blocked (for example by a low
		// ceiling), and the cast ends instead of diving from the ground.
		if (!gained && tk >= 10) { // leap never got off the ground
			nemEnd(e, d);
			return;
		}

		// A horizontal... vertical collision while airborne after gaining height is treated as
		// hitting a ceiling.
		boolean headBump = gained && e.f_19863_ && !e.m_20096_();
		// The climb counts as over when the height rises by less than 0.02 in a tick, but only
		// from tk 3 on. This keeps the first ticks after launch from misreading the apex.
		if ((gained && !rising && tk >= 3) || headBump || tk >= 24) {
			if (ImuWings.isEquipped(e))
				ImuWings.setMode(e, ImuWings.Mode.FOLD);
			ImuSfx.sweep(sl, e.m_20182_(), 0.5f);
			ImuAnim.npc(e, "imu_nem_dive", 60);
			nemGo(d, ST_HANG);
		}
	}

	/** ST_HANG: freeze mid-air while tracking the aim, then cache the dive
	 *  direction and start the dive on the third tick. */
	private static void nemHang(ServerLevel sl, LivingEntity e, CompoundTag d, int tk) {
		e.f_19789_ = 0;
		// Velocity is zeroed every hang tick, so gravity never builds up during the pause.
		e.m_20334_(0, 0, 0);
		e.f_19864_ = true;
		storeNemesisAim(sl, e, d);

		Vec3 hand = e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0);
		ImuVfx.converge(sl, ImuVfx.Tint.SHADOW.dust(1.4f), hand, 3.5,
				ImuCombat.pc(e, 12), 0.45);
		if (tk == 0)
			ImuVfx.flare(sl, hand, 2.5f, ImuVfx.Tint.SHADOW);

		// The dive starts on the third hang tick (tk 2). The direction cached here becomes the
		// starting direction that nemDive bends.
		if (tk >= 2) {
			// The aim is measured from 30% of body height, the same point nemDive uses, so the
			// first dive tick does not jump direction.
			Vec3 to = nemesisAim(sl, e, d).m_82546_(e.m_20182_().m_82520_(0, e.m_20206_() * 0.3, 0));
			// If the caster is already at the aim, the dive falls back to straight down.
			Vec3 dir = to.m_82556_() < 1.0e-4 ? new Vec3(0, -1, 0) : to.m_82541_();
			d.m_128347_(N_DX, dir.f_82479_);
			d.m_128347_(N_DY, dir.f_82480_);
			d.m_128347_(N_DZ, dir.f_82481_);
			nemGo(d, ST_DIVE);
		}
	}

	/** ST_DIVE: accelerate along a direction that turns toward the current aim
	 *  each tick. Ends on landing/collision/water, within 1.8 blocks of the
	 *  aim, or after 70 ticks. */
	private static void nemDive(ServerLevel sl, LivingEntity e, CompoundTag d, int tk) {
		e.f_19789_ = 0;
		Vec3 aim = nemesisAim(sl, e, d);
		Vec3 from = e.m_20182_().m_82520_(0, e.m_20206_() * 0.3, 0);
		Vec3 to = aim.m_82546_(from);
		double dist = to.m_82553_();
		// Landing is ignored on tk 0, so ground contact left over from the hang tick cannot end
		// the dive before it moves.
		boolean landed = tk > 0 && (e.m_20096_() || e.f_19863_ || e.m_20069_());
		// The dive ends in one of three ways: contact, coming within 1.8 blocks of the aim, or 70
		// ticks. The last keeps a dive toward an unreachable aim from running until the 160-tick
		// cap.
		if (landed || dist < 1.8 || tk >= 70) {
			nemImpactNow(sl, e, d);
			return;
		}
		// Blend the held direction toward the aim.
		Vec3 want = to.m_82541_();
		Vec3 cur = new Vec3(d.m_128459_(N_DX), d.m_128459_(N_DY), d.m_128459_(N_DZ));
		if (cur.m_82556_() < 1.0e-6)
			cur = want;
		final double turn = 0.45;
		// Each tick the held direction moves 45% of the way toward the aim direction and is then
		// renormalised. The dive therefore curves toward a moving target instead of snapping onto
		// it.
		Vec3 dir = cur.m_82549_(want.m_82546_(cur).m_82490_(turn)).m_82541_();
		d.m_128347_(N_DX, dir.f_82479_);
		d.m_128347_(N_DY, dir.f_82480_);
		d.m_128347_(N_DZ, dir.f_82481_);
		// Capped speed, slowed near the aim so it doesn't overshoot.
		double speed = Math.min(NEM_DIVE_MAX, NEM_DIVE_V0 + NEM_DIVE_ACC * tk);
		// Near the aim, the speed is also limited to the distance minus 0.6, with a floor of 0.6.
		// For example, at 3 blocks away the speed is at most 2.4, so one tick cannot carry the
		// caster past the aim.
		speed = Math.min(speed, Math.max(0.6, dist - 0.6));
		e.m_20256_(dir.m_82490_(speed));
		e.f_19864_ = true;

		ImuVfx.trail(sl, e.m_20182_().m_82520_(0, 1.0, 0), ImuVfx.Tint.SHADOW, 2.0f);
		ImuVfx.afterimage(sl, e, ImuVfx.Tint.SHADOW);
		ImuVfx.helix(sl, e.m_20182_().m_82520_(0, 0.2, 0), 4.0, 0.9, 1.5, 10, tk * 0.7,
				ImuVfx.Tint.SHADOW.glow(1.0f));
		if (sl.m_213780_().m_188500_() < 0.05)
			sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_BIG_SMOKE.get(),
					e.m_20185_(), e.m_20186_() + 1.4, e.m_20189_(), 1, 0.4, 0.4, 0.4, 0.2);
		sl.m_8767_(dark(), e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(), ImuCombat.pc(e, 3),
				0.2, 0.8, 0.2, 0.02);
	}

	/** Dive ended: stop, release the wings and slam. */
	private static void nemImpactNow(ServerLevel sl, LivingEntity e, CompoundTag d) {
		// The caster is stopped before the blast, so leftover dive speed does not carry it past
		// the impact point.
		e.m_20334_(0, 0, 0);
		e.f_19864_ = true;
		if (ImuWings.isEquipped(e))
			ImuWings.setMode(e, ImuWings.Mode.AUTO);
		// The wings are released after switching to AUTO. If this cast equipped them,
		// releaseNemesisWings may then remove them entirely.
		releaseNemesisWings(e, d);
		nemesisImpact(sl, e);
		nemGo(d, ST_IMPACT);
	}

	private static void nemDashStart(ServerLevel sl, LivingEntity e, CompoundTag d) {
		e.m_21195_(MobEffects.f_19597_);
		Vec3 look = flatLook(e);
		Vec3 dir = look;
		double dist = NEM_DASH_FREE_DIST;
		// The assist only accepts targets within about 41° of the flat look (dot ≥ 0.75) and
		// within 16 blocks horizontally.
		LivingEntity tgt = nemAssist(sl, e, look, NEM_DASH_ASSIST_RANGE, 0.75);
		if (tgt != null) {
			Vec3 to = tgt.m_20182_().m_82546_(e.m_20182_());
			double hd = Math.hypot(to.f_82479_, to.f_82481_);
			if (hd > 0.001)
				dir = new Vec3(to.f_82479_ / hd, 0, to.f_82481_ / hd);
			// With a target, the dash aims to stop 1.7 blocks short of it, clamped to 2.5–16
			// blocks. For example, a mob 10 blocks away gives a dash of 8.3.
			dist = Mth.m_14008_(hd - 1.7, 2.5, NEM_DASH_ASSIST_RANGE);
		}
		// shorten the dash in front of walls
		for (double h : new double[] { 0.4, 1.4 }) {
			Vec3 a = e.m_20182_().m_82520_(0, h, 0);
			BlockHitResult hit = sl.m_45547_(new ClipContext(a, a.m_82549_(dir.m_82490_(dist + 0.6)),
					ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, e));
			if (hit.m_6662_() != HitResult.Type.MISS)
				dist = Math.min(dist, Math.max(1.5, hit.m_82450_().m_82554_(a) - 0.7));
		}
		d.m_128347_(N_DX, dir.f_82479_);
		d.m_128347_(N_DZ, dir.f_82481_);
		d.m_128347_(N_DIST, dist);
		// The speed decays as v0·0.8^t, so 10 ticks travel v0·(1−0.8^10)/0.2. Solving for v0 makes
		// the total equal dist. For example, 9 blocks gives v0 ≈ 1.8/0.893 ≈ 2.02.
		d.m_128347_(N_V0, dist * 0.2 / (1.0 - Math.pow(0.8, NEM_DASH_TICKS)));
		d.m_128347_(N_PX, e.m_20185_());
		d.m_128347_(N_PZ, e.m_20189_());
		// A new, empty hit list means each mob can be swept at most once per dash.
		d.m_128365_(N_HITS, new ListTag()); // fresh hit list
		if (tgt != null)
			d.m_128362_(TARGET, tgt.m_20148_());
		nemGo(d, ST_DASH);
		ImuVfx.afterimage(sl, e, ImuVfx.Tint.SHADOW);
		ImuVfx.shock(sl, e.m_20182_(), 3.0f, ImuVfx.Tint.SHADOW);
		ImuVfx.circle(sl, e.m_20182_(), 2.6f, ImuVfx.Tint.SHADOW);
		ImuSfx.play(sl, e.m_20182_(), "minepiece:high_speed_movement", SoundEvents.f_11893_, 1.0f, 1.25f);
		ImuAnim.npc(e, "imu_dash", 24);
	}

	/** ST_DASH: decaying-speed glide that sweeps targets along the travelled
	 *  segment each tick; hands over to the cut when it runs out, slows below
	 *  0.12 or keeps hitting a wall. */
	private static void nemDash(ServerLevel sl, LivingEntity e, CompoundTag d, int tk) {
		Vec3 dir = new Vec3(d.m_128459_(N_DX), 0, d.m_128459_(N_DZ));
		// This repeats the decay assumed in nemDashStart. For a 2.5-block dash, v0 ≈ 0.56, and the
		// speed drops below the 0.12 cutoff at tk 7, before the 10-tick cap.
		double v = d.m_128459_(N_V0) * Math.pow(0.8, tk);
		int col = d.m_128451_(N_COL);
		// The wall counter grows only on consecutive ticks with horizontal collision, and not
		// before tk 2. Three in a row hand over to the cut, and any free tick resets the counter.
		col = (e.f_19862_ && tk > 1) ? col + 1 : 0;
		d.m_128405_(N_COL, col);
		if (tk >= NEM_DASH_TICKS || v < 0.12 || col >= 3) {
			nemGo(d, ST_CUT);
			return;
		}
		Vec3 cur = e.m_20184_();
		// On the ground the vertical speed is zeroed. In the air, gravity is kept but the fall is
		// limited to 0.45 per tick, so the dash stays mostly level.
		double vy = e.m_20096_() ? 0 : Math.max(cur.f_82480_, -0.45);
		// The hop fires only on the first blocked tick (col == 1), so a step can be climbed once
		// without bouncing against a real wall.
		if (e.f_19862_ && e.m_20096_() && col == 1)
			vy = 0.42; // one-time hop over a step
		e.m_20334_(dir.f_82479_ * v, vy, dir.f_82481_ * v);
		e.f_19864_ = true;
		e.f_19789_ = 0;
		// The sweep segment runs from last tick's XZ position to the current one, at the current
		// height. This covers the ground crossed between ticks, not just the end point.
		Vec3 a = new Vec3(d.m_128459_(N_PX), e.m_20186_(), d.m_128459_(N_PZ));
		Vec3 b = e.m_20182_();
		nemSweep(sl, e, d, a, b, dir);
		d.m_128347_(N_PX, b.f_82479_);
		d.m_128347_(N_PZ, b.f_82481_);
		ImuVfx.afterimage(sl, e, ImuVfx.Tint.SHADOW);
		ImuVfx.trail(sl, e.m_20182_().m_82520_(0, 0.9, 0), ImuVfx.Tint.SHADOW, 1.5f);
		sl.m_8767_(dark(), e.m_20185_(), e.m_20186_() + 0.4, e.m_20189_(), ImuCombat.pc(e, 3),
				0.6, 0.1, 0.6, 0.01);
		// black streaks trailing behind, scattered sideways
		Vec3 side = dir.m_82537_(new Vec3(0, 1, 0));
		for (int i = 0; i < 3; i++) {
			Vec3 o = e.m_20182_().m_82520_(0, 0.3 + sl.f_46441_.m_188500_() * 1.4, 0)
					.m_82549_(side.m_82490_((sl.f_46441_.m_188500_() - 0.5) * 1.6));
			ImuVfx.line(sl, (ParticleOptions) MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get(),
					o, o.m_82549_(dir.m_82490_(-2.5)), 0.5);
		}
	}

	/** Hits each not-yet-hit target within reach of the segment a→b (XZ) and
	 *  roughly at the caster's height, once per cast. */
	private static void nemSweep(ServerLevel sl, LivingEntity e, CompoundTag d, Vec3 a, Vec3 b,
			Vec3 dir) {
		// Type 8 reads the list as strings. Hits are stored as UUID strings so the list survives
		// in persistent data between ticks.
		ListTag hits = d.m_128437_(N_HITS, 8);
		double reach = 1.9;
		// The box is the segment's XZ bounds widened by the reach, and the caster's height range
		// widened by 1 block. It is only a coarse prefilter before the exact distance test below.
		AABB box = new AABB(Math.min(a.f_82479_, b.f_82479_) - reach, e.m_20186_() - 1,
				Math.min(a.f_82481_, b.f_82481_) - reach, Math.max(a.f_82479_, b.f_82479_) + reach,
				e.m_20186_() + e.m_20206_() + 1, Math.max(a.f_82481_, b.f_82481_) + reach);
		for (LivingEntity t : sl.m_6443_(LivingEntity.class, box,
				x -> ImuCombat.canHit(e, x))) {
			String id = t.m_20148_().toString();
			boolean seen = false;
			for (int i = 0; i < hits.size(); i++)
				if (hits.m_128778_(i).equals(id)) {
					seen = true;
					break;
				}
			if (seen)
				continue;
			// A target's half-width is added to the reach, so wide mobs are hit when their edge,
			// not their centre, is within 1.9 blocks of the path.
			if (segDist2D(t.m_20185_(), t.m_20189_(), a.f_82479_, a.f_82481_, b.f_82479_, b.f_82481_)
					> reach + t.m_20205_() * 0.5)
				continue;
			if (Math.abs(t.m_20186_() - e.m_20186_()) > 2.4)
				continue;
			// The id is added before the damage is dealt. A target hit in this tick is then
			// skipped on every later tick of the dash.
			hits.add(StringTag.m_129297_(id));
			ImuCombat.hurt(sl, e, t, NEMESIS_DASH_DAMAGE * (float) ImuCombat.playerMul(e));
			// The knockback direction is sideways, left or right at random, plus 40% forward along
			// the dash.
			ImuCombat.knock(t, dir.m_82537_(new Vec3(0, 1, 0)).m_82490_(sl.f_46441_.m_188499_() ? 1 : -1)
					.m_82549_(dir.m_82490_(0.4)), 0.5, 0.28); // sideways sweep + shove
			ImuCombat.stun(t, 8);
			Vec3 c = t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0);
			sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get(),
					c.f_82479_, c.f_82480_, c.f_82481_, 8, 0.3, 0.4, 0.3, 0.25);
			ImuVfx.flare(sl, c, 1.6f, ImuVfx.Tint.SHADOW);
		}
		d.m_128365_(N_HITS, hits);
	}

	/** ST_CUT: one closing slash in front of the dash direction, then end
	 *  after 5 ticks. */
	private static void nemCut(ServerLevel sl, LivingEntity e, CompoundTag d, int tk) {
		Vec3 dir = new Vec3(d.m_128459_(N_DX), 0, d.m_128459_(N_DZ));
		if (tk == 0) {
			Vec3 from = e.m_20182_();
			double range = 3.4;
			for (LivingEntity t : sl.m_6443_(LivingEntity.class,
					e.m_20191_().m_82377_(range, 1.6, range), x -> ImuCombat.canHit(e, x))) {
				Vec3 to = t.m_20182_().m_82546_(from);
				double hd = Math.hypot(to.f_82479_, to.f_82481_);
				if (hd > range + t.m_20205_() * 0.5)
					continue;
				// Targets within 1.2 blocks are hit from any side. Farther ones must be in the
				// front half-plane of the dash direction.
				if (hd > 1.2 && (to.f_82479_ * dir.f_82479_ + to.f_82481_ * dir.f_82481_) / hd < 0.0)
					continue; // behind
				if (Math.abs(t.m_20186_() - e.m_20186_()) > 2.5)
					continue;
				ImuCombat.hurt(sl, e, t, NEMESIS_DASH_DAMAGE * NEM_DASH_CUT_MUL * (float) ImuCombat.playerMul(e));
				ImuCombat.knock(t, dir, 0.9, 0.3);
				ImuCombat.stun(t, 14);
			}
			// slash VFX out in front along the dash line
			Vec3 sp = from.m_82520_(0, e.m_20206_() * 0.55, 0).m_82549_(dir.m_82490_(1.8));
			ImuVfx.xSlash(sl, sp, e.m_146908_(), 1.0f, false);
			ImuVfx.crescent(sl, sp, e.m_146908_(), 0.9f, false);
			ImuVfx.flare(sl, sp, 3.0f, ImuVfx.Tint.CRIMSON);
			ImuVfx.shock(sl, from, 4.0f, ImuVfx.Tint.SHADOW);
			ImuVfx.boom(sl, sp, 0.3f);
			ImuAnim.npc(e, "imu_dash_cut", 14);
			// slow down horizontally, never push upward
			Vec3 cur = e.m_20184_();
			// Horizontal speed is cut to 0.18 and vertical speed is limited to 0 or less, so the
			// cut never launches the caster upward.
			e.m_20334_(dir.f_82479_ * 0.18, Math.min(cur.f_82480_, 0.0), dir.f_82481_ * 0.18);
			e.f_19864_ = true;
		}
		// The cut ends 5 ticks after it starts. The 10-tick restart lock-out begins then.
		if (tk >= 5)
			nemEnd(e, d);
	}

	/** Dash assist: the hittable mob within range (horizontal, ±4 vertical)
	 *  and at least 1 block away whose direction is within `minDot` of the
	 *  look, preferring alignment over distance. */
	private static LivingEntity nemAssist(ServerLevel sl, LivingEntity e, Vec3 look, double range, double minDot) {
		LivingEntity best = null;
		double bestScore = -1.0e9;
		for (LivingEntity x : sl.m_6443_(LivingEntity.class,
				e.m_20191_().m_82377_(range, 4.0, range), v -> ImuCombat.canHit(e, v))) {
			Vec3 to = x.m_20182_().m_82546_(e.m_20182_());
			double hd = Math.hypot(to.f_82479_, to.f_82481_);
			// Targets closer than 1 block are ignored, so a mob already touching the caster does
			// not swallow the dash direction.
			if (hd < 1.0 || hd > range)
				continue;
			double dot = (to.f_82479_ * look.f_82479_ + to.f_82481_ * look.f_82481_) / hd;
			if (dot < minDot)
				continue;
			// Alignment counts double against relative distance. For example, dot 0.9 at 16 blocks
			// scores 0.8, while dot 0.75 at 2 blocks scores 1.375, so the closer mob wins.
			double score = dot * 2.0 - hd / range;
			if (score > bestScore) {
				bestScore = score;
				best = x;
			}
		}
		return best;
	}

	/** Distance from point to segment (XZ). */
	private static double segDist2D(double px, double pz, double ax, double az, double bx, double bz) {
		double vx = bx - ax, vz = bz - az;
		double l = vx * vx + vz * vz;
		// The projection is clamped to the segment. A zero-length segment (caster did not move)
		// measures the distance to its start point.
		double t = l < 1.0e-6 ? 0 : Mth.m_14008_(((px - ax) * vx + (pz - az) * vz) / l, 0, 1);
		return Math.hypot(px - (ax + vx * t), pz - (az + vz * t));
	}

	/** Scan down (up to 10 blocks, starting at foot+0.2) for the first block
	 *  with a collision shape and return the point on top of it; the input
	 *  point if none is found. */
	private static Vec3 groundBelow(ServerLevel sl, Vec3 p) {
		// The scan starts 0.2 above the feet, so the block the caster stands in is checked first.
		BlockPos.MutableBlockPos bp = new BlockPos.MutableBlockPos(p.f_82479_, p.f_82480_ + 0.2, p.f_82481_);
		for (int i = 0; i < 10; i++) {
			// The first block with a non-empty collision shape wins, and the result is its top
			// face. After 10 blocks without one, the caster's own position is used.
			if (!sl.m_8055_(bp).m_60812_(sl, bp).m_83281_())
				return new Vec3(p.f_82479_, bp.m_123342_() + 1.0, p.f_82481_);
			bp.m_122184_(0, -1, 0);
		}
		return p;
	}

	/** On ground, in water or on a climbable block. */
	private static boolean nemesisGrounded(LivingEntity e) {
		return e.m_20096_() || e.m_20069_() || e.m_6147_();
	}

	/** The Nemesis slam: blast + ground VFX, a rolling shock front and a
	 *  delayed finisher burst. */
	private static void nemesisImpact(ServerLevel sl, LivingEntity e) {
		ImuAnim.npc(e, "imu_nem_impact", 26);
		Vec3 p = groundBelow(sl, e.m_20182_());
		ImuFxEntity.spawn(sl, ImuFxEntity.Kind.NEMESIS, p.f_82479_, p.f_82480_ + 0.02, p.f_82481_, e.m_146908_(), 2.4f);
		ImuFxEntity.spawn(sl, ImuFxEntity.Kind.SHADOW_BURST, p.f_82479_, p.f_82480_ + 0.6, p.f_82481_, 0, 2.2f);

		// The main slam is 95 damage within 12 blocks, scaled by the player multiplier.
		ImuCombat.blast(sl, e, p, NEMESIS_RADIUS, NEMESIS_DAMAGE * (float) ImuCombat.playerMul(e), 1.7, 45);
		ImuSfx.impact(sl, p, 0.6f);
		sl.m_8767_(dark(), p.f_82479_, p.f_82480_ + 0.5, p.f_82481_, 1, 0, 0, 0, 0);
		sl.m_8767_(dark(), p.f_82479_, p.f_82480_ + 0.2, p.f_82481_, ImuCombat.pc(e, 90), 4.5, 0.3, 4.5, 0.12);
		// concentric rings of dark particles around the strike
		for (int i = 0; i < ImuCombat.pc(e, 5); i++) {
			double r = 1.5 + i * 1.4;
			for (int k = 0; k < ImuCombat.pc(e, 14); k++) {
				double a = k * 0.4487989505128276 + i;
				sl.m_8767_(dark(), p.f_82479_ + Math.cos(a) * r, p.f_82480_ + 0.15, p.f_82481_ + Math.sin(a) * r,
						ImuCombat.pc(e, 3), 0.2, 0.1, 0.2, 0.35);
			}
		}
		ImuVfx.megaImpact(sl, e, p, 15, ImuVfx.Tint.SHADOW, true);
		for (int i = 0; i < 6; i++)
			ImuVfx.fissure(sl, p, e.m_146908_() + i * 60f + sl.f_46441_.m_188503_(20), 1.5f);
		ImuVfx.xSlash(sl, p.m_82520_(0, 1.8, 0), e.m_146908_(), 1.4f, false);
		ImuVfx.singularity(sl, p, 0.9f);

		// shock front rolling out from the crash point
		ImuFxScheduler.shockFront(sl, e, p, NEMESIS_RADIUS * 1.8, 14, NEMESIS_DAMAGE * 0.3f * (float) ImuCombat.playerMul(e), 1.3, 20, 2);

		// delayed finisher burst
		ImuFxScheduler.later(sl, 10, () -> {
			ImuVfx.shock(sl, p, 9, ImuVfx.Tint.CRIMSON);
			ImuVfx.expandingRing(sl, p, 9, 8, ImuVfx.Tint.CRIMSON);
			ImuVfx.boom(sl, p, 0.6f);
		});

		// Fall distance is zeroed so the dive does not also cause fall damage on landing.
		e.f_19789_ = 0;
	}

	// ══════════════════════════════════════════════════════════════════════
	// Other attacks
	// ══════════════════════════════════════════════════════════════════════

	/**
	 * DOMINION: root, form the star at tick 5 orbiting the caster, throw it
	 * along the aim at tick 35, end at tick 46. The variant recalls it
	 * instead (dominionRecall).
	 */
	private static void dominion(ServerLevel sl, LivingEntity e, CompoundTag d, int t) {
		if (d.m_128471_(VARIANT)) {
			dominionRecall(sl, e, d, t);
			return;
		}
		if (t == 1) {
			begin(e, d, ImuBladeItem.Form.DOMINION);
			ImuAnim.play(e, "imu_dominion");
			morphFx(sl, e);
			ImuSfx.play(sl, e.m_20182_(), "minepiece:gravity", SoundEvents.f_11745_, 1.0f, 0.8f);
			ImuVfx.castStart(sl, e, ImuVfx.Tint.CRIMSON);
			ImuAnim.npc(e, "imu_dom_wind", 36);
		}
		// The root lasts until tick 42, after the throw at 35, so the caster stays planted through
		// the throw animation.
		if (t <= 42)
			root(e, 3);
		// The tether is drawn only while the stored id still resolves to a projectile. A star that
		// has already been removed stops it quietly.
		if (t >= 6 && t < 35 && d.m_128403_(PROJ)
				&& sl.m_8791_(d.m_128342_(PROJ)) instanceof ImuProjectileEntity orbiting) {
			Vec3 hand = e.m_20182_().m_82520_(0, e.m_20206_() * 0.62, 0);
			// tether from the hand to the orbiting star
			ImuVfx.line(sl, ImuVfx.Tint.CRIMSON.glow(0.7f), hand, orbiting.m_20182_(), 0.45);
			sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get(),
					orbiting.m_20185_(), orbiting.m_20186_(), orbiting.m_20189_(), 2, 0.2, 0.2, 0.2, 0.1);
			if (t % 3 == 0)
				ImuVfx.ringOut(sl, ImuVfx.Tint.CRIMSON.dust(1.3f),
						e.m_20182_().m_82520_(0, 0.2, 0), 3.4, 18, 0.2, 0.02);
			if (t % 8 == 0)
				ImuVfx.shock(sl, e.m_20182_(), 5.0f + t * 0.10f, ImuVfx.Tint.CRIMSON);
			// t % 28 == 6 fires at ticks 6 and 34 inside this window.
			if (t % 28 == 6)
				ImuVfx.circle(sl, e.m_20182_(), 5.5f, ImuVfx.Tint.CRIMSON);
		}
		if (t == 5) {
			ImuBladeItem.setHeldForm(e, ImuBladeItem.Form.DOMINION_EMPTY);
			Vec3 c = e.m_20182_().m_82520_(0, e.m_20206_() * 0.62, 0);
			Vec3 front = flatLook(e).m_82490_(3.5);
			ImuProjectileEntity star = ImuProjectileEntity.create(sl, e, ImuProjectileEntity.Kind.STAR, c.m_82549_(front), 2);
			star.startOrbit(3.5, 16f);
			star.setDamage(STAR_DAMAGE);
			d.m_128362_(PROJ, star.m_20148_());
			ImuSfx.sweep(sl, e.m_20182_(), 0.6f);
		}
		// THROW along the aim
		if (t == 35 && d.m_128403_(PROJ)) {
			if (sl.m_8791_(d.m_128342_(PROJ)) instanceof ImuProjectileEntity star) {
				// The throw aims from the star's own position to the looked-at block, with a
				// fallback to the look vector when that block is under 3 blocks from the star.
				Vec3 dir = aimDirection(e, star.m_20182_(), NEMESIS_REACH);
				star.launch(dir, STAR_SPEED, 45);
				star.setDamage(STAR_DAMAGE);
				ImuSfx.sweep(sl, star.m_20182_(), 0.5f);
				ImuSfx.play(sl, star.m_20182_(), "minepiece:crush", SoundEvents.f_11668_, 0.9f, 1.4f);
				ImuAnim.npc(e, "imu_dom_throw", 16);
				ImuVfx.shock(sl, e.m_20182_(), 7.0f, ImuVfx.Tint.CRIMSON);
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_SHOCKWAVE.get(),
						star.m_20185_(), star.m_20186_(), star.m_20189_(), 1, 0, 0, 0, 0);
				ImuVfx.line(sl, ImuVfx.Tint.CRIMSON.glow(1.2f), e.m_20182_().m_82520_(0, 1.2, 0), star.m_20182_(),
						0.35);
				sl.m_8767_(dark(), star.m_20185_(), star.m_20186_(), star.m_20189_(), 2, 0.1, 0.1, 0.1, 0.0);
			}
			d.m_128473_(PROJ);
		}
		if (t >= 46) {
			finish(e, d);
		}
	}

	/**
	 * OMEN: root and grow an orb in front of the caster; players release Z
	 * (after tick 8), NPCs fire after 30 charge ticks, and it fires on its own
	 * at full charge. The charge fraction scales size and speed; damage is flat.
	 */
	private static void omen(ServerLevel sl, LivingEntity e, CompoundTag d, int t) {
		if (d.m_128471_(VARIANT)) {
			omenSwarm(sl, e, d, t);
			return;
		}
		if (t == 1) {
			begin(e, d, null);
			ImuAnim.play(e, "imu_omen");
			ImuSfx.play(sl, e.m_20182_(), "minepiece:unlimited_void", SoundEvents.f_11736_, 0.9f, 1.6f);
			ImuVfx.castStart(sl, e, ImuVfx.Tint.VIOLET);
			ImuAnim.npc(e, "imu_omen_charge", 54);
		}
		// The orb is re-resolved from its stored id every tick. Null means either it is not
		// created yet (before tick 3) or it has been released.
		ImuProjectileEntity orb = d.m_128403_(PROJ)
				&& sl.m_8791_(d.m_128342_(PROJ)) instanceof ImuProjectileEntity o ? o : null;
		// The orb spawns on tick 3, 2.3 blocks along the look from the eyes and 0.4 lower.
		if (t == 3 && orb == null) {
			Vec3 p = e.m_146892_().m_82549_(e.m_20154_().m_82490_(2.3)).m_82520_(0, -0.4, 0);
			orb = ImuProjectileEntity.create(sl, e, ImuProjectileEntity.Kind.OMEN, p, 0);
			d.m_128362_(PROJ, orb.m_20148_());
		}
		if (orb == null) {
			// orb already released: end 12 ticks after launch
			if (t >= (d.m_128441_(LAUNCH_T) ? (int) d.m_128459_(LAUNCH_T) + 12 : 999))
				finish(e, d);
			return;
		}

		root(e, 3);
		int chargeTicks = t - 3;
		boolean player = e instanceof Player;
		// PRESS_Z is the held-key flag. A player releases the orb by letting go of it, but not
		// before tick 8.
		boolean holding = e.getPersistentData().m_128471_("PRESS_Z");
		boolean maxed = chargeTicks >= OMEN_CHARGE_MAX;
		// NPCs fire at 60% of the maximum charge, that is at 30 charge ticks (tick 33).
		boolean npcFire = !player && chargeTicks >= (OMEN_CHARGE_MAX * 6 / 10);
		boolean playerRelease = player && !holding && t >= 8;
		if (t > 3 && (playerRelease || npcFire || maxed)) {
			// ── LAUNCH: charge scales size and speed; damage stays flat ──
			float frac = maxed ? 1f
					: !player ? 0.60f : Mth.m_14036_((chargeTicks - 5) / (float) (OMEN_CHARGE_MAX - 5), 0.10f, 1f);
			orb.setCharge(frac);
			orb.setDamage(OMEN_DAMAGE * (float) ImuCombat.playerMul(e));
			orb.launch(aimDirection(e, orb.m_20182_(), 70.0), OMEN_SPEED + 0.25 * frac, 60);
			ImuSfx.play(sl, orb.m_20182_(), "minepiece:high_speed_movement", SoundEvents.f_215771_, 0.8f, 1.0f + 0.4f * frac);
			sl.m_8767_(dark(), orb.m_20185_(), orb.m_20186_(), orb.m_20189_(), ImuCombat.pc(e, (int) (20 + 30 * frac)),
					0.5, 0.5, 0.5, 0.2);
			ImuVfx.shock(sl, e.m_20182_(), 8f + 6f * frac, ImuVfx.Tint.VIOLET);
			ImuAnim.npc(e, "imu_omen_throw", 26);
			ImuVfx.burst(sl, ImuVfx.Tint.VIOLET.dust(1.6f), orb.m_20182_(), ImuCombat.pc(e, 40), 0.8);
			sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_SHOCKWAVE.get(),
					orb.m_20185_(), orb.m_20186_(), orb.m_20189_(), 1, 0, 0, 0, 0);
			ImuVfx.xSlash(sl, orb.m_20182_(), e.m_146908_(), 0.7f + frac, false);
			// the orb is no longer ours: record the release and let go of it
			d.m_128347_(LAUNCH_T, t);
			d.m_128473_(PROJ);
		} else {
			// ── CHARGE ramp ──
			float frac = Mth.m_14036_(chargeTicks / (float) OMEN_CHARGE_MAX, 0f, 1f);
			orb.setCharge(frac);
			// SFX pitch rises with the charge
			if (t % 3 == 0)
				ImuSfx.play(sl, e.m_20182_(), "minepiece:gravity", SoundEvents.f_11737_, 0.6f, 0.8f + frac * 1.4f);
			// a tightening ring around the caster
			ring(sl, dark(), e.m_20182_().m_82520_(0, 1.0, 0), 2.6 - 2.0 * frac, ImuCombat.pc(e, 10), -0.06);
			Vec3 oc = orb.m_20182_();
			ImuVfx.converge(sl, ImuVfx.Tint.VIOLET.dust(1.5f), oc, 3.0 + 7.0 * frac,
					ImuCombat.pc(e, (int) (6 + 18 * frac)), 0.45);
			ImuVfx.converge(sl, ImuVfx.ink(), oc, 2.0 + 4.0 * frac, ImuCombat.pc(e, 5), 0.3);
			ImuVfx.orbitMotes(sl, e, ImuVfx.Tint.VIOLET, t, 1.3, 5);
			if (t % 6 == 0)
				ImuVfx.shock(sl, e.m_20182_(), 3.0f + 5.0f * frac, ImuVfx.Tint.VIOLET);
			if (t % 5 == 0)
				ImuVfx.bolt(sl, oc, e.m_146892_().m_82520_(0, -0.3, 0), 0.8, ImuVfx.Tint.VIOLET);
			// periodic ground circle
			if (t % 28 == 2)
				ImuVfx.circle(sl, e.m_20182_(), 5f + 4f * frac, ImuVfx.Tint.VIOLET);
			// soft pull on mobs in range
			double pullR = 5.0 + 9.0 * frac;
			for (LivingEntity v : sl.m_6443_(LivingEntity.class, orb.m_20191_().m_82400_(pullR),
					x -> ImuCombat.canHit(e, x))) {
				Vec3 to = oc.m_82546_(v.m_20182_().m_82520_(0, v.m_20206_() * 0.5, 0));
				double dd = Math.max(1.5, to.m_82553_());
				// The pull per tick is 0.9/distance, never more than 0.28, and distance is floored
				// at 1.5. For example, a mob 9 blocks away gains 0.1 per tick toward the orb.
				v.m_20256_(v.m_20184_().m_82549_(to.m_82541_().m_82490_(Math.min(0.28, 0.9 / dd))));
				v.f_19864_ = true;
			}
		}
		// safety cap
		if (t > 110)
			finish(e, d);
	}

	/**
	 * NOVA ECLIPSE: a sigil forms behind the caster at tick 8 and grows while
	 * charging; on release (players) or after tick 34 (NPCs) or 48 (max) it
	 * fires a homing barrage, one shot every other tick, then bursts.
	 */
	private static void novaEclipse(ServerLevel sl, LivingEntity e, CompoundTag d, int t) {
		if (d.m_128471_(VARIANT)) {
			eclipseMeteor(sl, e, d, t);
			return;
		}
		if (t == 1) {
			begin(e, d, null);
			ImuAnim.play(e, "imu_eclipse");
			ImuHaloEffects.morph(e);
			ImuSfx.play(sl, e.m_20182_(), "minepiece:unlimited_void", SoundEvents.f_11736_, 0.9f, 0.6f);
			ImuAnim.npc(e, "imu_ecl_charge", 58);
		}
		// sigil centre: 2 blocks behind the body, 5 up
		double rad = Math.toRadians(e.f_20883_);
		Vec3 back = new Vec3(Math.sin(rad), 0, -Math.cos(rad)).m_82490_(2.0);
		Vec3 sigilCentre = e.m_20182_().m_82549_(back).m_82520_(0, 5.0, 0);
		ImuFxEntity sigil = d.m_128403_(SIGIL) && sl.m_8791_(d.m_128342_(SIGIL)) instanceof ImuFxEntity s ? s : null;
		if (t == 8 && sigil == null) {
			sigil = ImuFxEntity.spawn(sl, ImuFxEntity.Kind.SIGIL, sigilCentre.f_82479_, sigilCentre.f_82480_,
					sigilCentre.f_82481_, e.f_20883_, 1.1f);
			sigil.follow(e, 2.0, 5.0);
			d.m_128362_(SIGIL, sigil.m_20148_());
			ImuHaloEffects.sigilBurst(sl, sigilCentre, e.f_20883_);
			ImuSfx.play(sl, sigilCentre, "minepiece:unlimited_void", SoundEvents.f_11860_, 1.0f, 1.1f);
			ImuVfx.shock(sl, e.m_20182_(), 7.0f, ImuVfx.Tint.CRIMSON);
			ImuVfx.pillar(sl, e.m_20182_(), 0.7f, ImuVfx.Tint.CRIMSON);
			ImuVfx.burst(sl, ImuVfx.Tint.CRIMSON.dust(1.6f), sigilCentre, ImuCombat.pc(e, 40), 0.7);
		}
		// BARRAGE_T being absent is what marks the charge phase. Setting it on release switches
		// every later tick to the barrage branch.
		if (!d.m_128441_(BARRAGE_T)) {
			// ── CHARGE ──
			root(e, 3);
			// Without a sigil, nothing in the charge branch can release the barrage. The cast then
			// runs until the tick-178 cap.
			if (sigil != null) {
				sigil.extendLife(3);
				boolean player = e instanceof Player;
				boolean holding = e.getPersistentData().m_128471_("PRESS_Z");
				boolean maxed = t >= 48;
				boolean npcFire = !player && t >= 34;
				boolean playerRelease = player && !holding && t >= 14;
				if (t > 10 && (playerRelease || npcFire || maxed)) {
					// A player's fraction is (t − 12)/40, clamped to 0.15–1. For example, a
					// release at tick 32 gives 0.5. NPCs always use 0.65.
					float frac = maxed ? 1f : !player ? 0.65f : Mth.m_14036_((t - 12) / 40.0f, 0.15f, 1f);
					d.m_128347_(BARRAGE_T, t);
					d.m_128347_(BARRAGE_N, 0);
					ImuAnim.npc(e, "imu_ecl_fire", 62);
					d.m_128347_(BARRAGE_FRAC, frac);
					sigil.setFxScale(1.1f + 1.3f * frac);
					ImuHaloEffects.sigilBurst(sl, sigilCentre, e.f_20883_);
					ImuSfx.play(sl, sigilCentre, "minepiece:unlimited_void", SoundEvents.f_11859_, 1.0f,
							0.8f + 0.6f * frac);
				} else if (t > 8) {
					// CHARGE counts only the charging ticks after tick 8. Maximum visual growth is
					// reached after 40 of them.
					double charge = d.m_128459_(CHARGE) + 1.0;
					d.m_128347_(CHARGE, charge);
					float frac = Mth.m_14036_((float) (charge / ECLIPSE_CHARGE_MAX), 0f, 1f);
					sigil.setFxScale(1.1f + 1.3f * frac);
					if (t % 4 == 0)
						ImuSfx.play(sl, sigilCentre, "minepiece:gravity", SoundEvents.f_11737_, 0.5f,
								0.6f + frac * 1.2f);
					ring(sl, dark(), sigilCentre, 2.0 - 1.6 * frac, ImuCombat.pc(e, 8), -0.05);
					ImuVfx.converge(sl, ImuVfx.Tint.CRIMSON.dust(1.4f), sigilCentre, 5.0 + 4.0 * frac,
							ImuCombat.pc(e, (int) (6 + 12 * frac)), 0.5);
					ImuVfx.orbitMotes(sl, e, ImuVfx.Tint.CRIMSON, t, 1.2, 4);
					if (t % 5 == 0)
						ImuVfx.bolt(sl, sigilCentre, e.m_20182_().m_82520_(0, e.m_20206_() * 0.8, 0), 0.9,
								ImuVfx.Tint.CRIMSON);
					if (t % 10 == 0)
						ImuVfx.shock(sl, e.m_20182_(), 4.0f + 6.0f * frac, ImuVfx.Tint.CRIMSON);
				}
			}
		} else {
			// ── BARRAGE ──
			root(e, 3);
			int from = (int) d.m_128459_(BARRAGE_T);
			int n = (int) d.m_128459_(BARRAGE_N);
			float frac = (float) d.m_128459_(BARRAGE_FRAC);
			// The shot count is 14 plus 24 times the fraction. For example, frac 0.5 gives 26
			// shots and full charge gives 38.
			int shots = 14 + Math.round(24.0f * frac);
			if (sigil != null)
				sigil.extendLife(3);
			// Shots fire only on even ticks after the release tick, so a barrage of n shots takes
			// about 2n ticks.
			if (n < shots && t > from && t % 2 == 0) {
				// random origin on the sigil disc, aimed at the look point with jitter
				Vec3 right = new Vec3(Math.cos(rad), 0, Math.sin(rad));
				double ang = sl.f_46441_.m_188500_() * Math.PI * 2.0;
				// The square root of a uniform value spreads the origins evenly over the 2.3-block
				// disc instead of crowding the centre.
				double rr = Math.sqrt(sl.f_46441_.m_188500_()) * 2.3;
				Vec3 origin = sigilCentre.m_82549_(right.m_82490_(Math.cos(ang) * rr))
						.m_82520_(0, Math.sin(ang) * rr, 0);
				Vec3 aim = e.m_19907_(60.0, 0.0F, false).m_82450_();
				Vec3 jitter = new Vec3(sl.f_46441_.m_188583_(), sl.f_46441_.m_188583_() * 0.5, sl.f_46441_.m_188583_())
						.m_82490_(1.3);
				Vec3 dir = aim.m_82549_(jitter).m_82546_(origin);
				ImuProjectileEntity mini = ImuProjectileEntity.create(sl, e, ImuProjectileEntity.Kind.ECLIPSE, origin, 1);
				mini.setHoming(true);
				mini.setPower(1.0f + 1.5f * frac, 1.0f + 0.5f * frac, 1.0f + 0.5f * frac);
				mini.setDamage(ECLIPSE_DAMAGE * (float) ImuCombat.playerMul(e));
				mini.launch(dir, 1.1 + 0.4 * frac, 70);
				sl.m_8767_(dark(), origin.f_82479_, origin.f_82480_, origin.f_82481_, ImuCombat.pc(e, 4),
						0.2, 0.2, 0.2, 0.1);
				ImuSfx.play(sl, origin, "minepiece:high_speed_movement", SoundEvents.f_11896_, 0.45f,
						1.5f + sl.f_46441_.m_188501_() * 0.5f);
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get(),
						origin.f_82479_, origin.f_82480_, origin.f_82481_, 3, 0.1, 0.1, 0.1, 0.08);
				sl.m_8767_(ImuVfx.Tint.CRIMSON.glow(1.6f), origin.f_82479_, origin.f_82480_, origin.f_82481_, 2,
						0.15, 0.15, 0.15, 0.0);
				ImuVfx.line(sl, ImuVfx.Tint.CRIMSON.glow(0.8f), origin,
						origin.m_82549_(dir.m_82541_().m_82490_(3.5)), 0.5); // muzzle streak
				d.m_128347_(BARRAGE_N, n + 1.0);
			}
			// The sigil bursts 8 ticks after the last shot. For example, release at tick 48 with
			// 38 shots ends at 48 + 76 + 8 = 132, inside the 178 cap.
			if (n >= shots && t >= from + shots * 2 + 8) {
				// sigil bursts once the barrage is done
				if (sigil != null) {
					Vec3 sc = sigil.m_20182_();
					ImuVfx.burst(sl, ImuVfx.Tint.CRIMSON.dust(2.0f), sc, ImuCombat.pc(e, 70), 1.0);
					ImuVfx.burst(sl, ImuVfx.dark(), sc, ImuCombat.pc(e, 40), 0.8);
					ImuVfx.flare(sl, new Vec3(sc.f_82479_, sc.f_82480_, sc.f_82481_), 3f, ImuVfx.Tint.CRIMSON);
					sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_SHOCKWAVE.get(),
							sc.f_82479_, sc.f_82480_, sc.f_82481_, 1, 0, 0, 0, 0);
					ImuSfx.play(sl, sc, "minepiece:thunder_impact", SoundEvents.f_11913_, 1.0f, 1.1f);
				}
				if (sigil != null)
					sigil.m_146870_();
				d.m_128473_(SIGIL);
				finish(e, d);
			}
		}
		if (t > 178)
			finish(e, d);
	}

	/**
	 * GRAM: root and wind up, then at tick 12 one wide cone slash in front
	 * plus a travelling blade wave; end at tick 27.
	 */
	private static void gram(ServerLevel sl, LivingEntity e, CompoundTag d, int t) {
		if (d.m_128471_(VARIANT)) {
			gramRiseSlam(sl, e, d, t);
			return;
		}
		if (t == 1) {
			begin(e, d, ImuBladeItem.Form.GRAM);
			ImuAnim.play(e, "imu_gram");
			morphFx(sl, e);
			ImuSfx.play(sl, e.m_20182_(), "minepiece:unlimited_void", SoundEvents.f_11739_, 1.0f, 0.7f);
			ImuVfx.castStart(sl, e, ImuVfx.Tint.CRIMSON);
			ImuAnim.npc(e, "imu_gram_wind", 26);
		}
		if (t <= 22)
			root(e, 3);
		if (t >= 2 && t <= 11) {
			ImuVfx.helix(sl, e.m_20182_(), e.m_20206_() + 0.8, 0.9 - t * 0.04, 1.5, 12, t * 0.8,
					ImuVfx.Tint.CRIMSON.glow(1.1f));
			ImuVfx.converge(sl, ImuVfx.Tint.CRIMSON.dust(1.3f), e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0),
					4.0, ImuCombat.pc(e, 8), 0.45);
			if (t % 3 == 0)
				ImuVfx.shock(sl, e.m_20182_(), 3.0f + t * 0.4f, ImuVfx.Tint.CRIMSON);
		}
		if (t >= 4 && t <= 11) {
			Vec3 hand = e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0);
			sl.m_8767_(dark(), hand.f_82479_, hand.f_82480_, hand.f_82481_, 1, 0.4, 0.2, 0.4, 0.02);
		}
		if (t == 12) {
			Vec3 p = e.m_20182_();
			ImuFxEntity.spawn(sl, ImuFxEntity.Kind.GRAM_SLASH, p.f_82479_, p.f_82480_ + 0.9, p.f_82481_,
					e.m_146908_(), 2.2f);
			// The cone slash happens only on tick 12, the one hit of the normal Gram.
			ImuCombat.cone(sl, e, GRAM_RANGE, 88.0, 4.0, GRAM_DAMAGE, 2.0, 25);
			ImuSfx.sweep(sl, p, 0.55f);
			ImuSfx.sweep(sl, p, 0.9f);
			ImuSfx.play(sl, p, "minepiece:hit_strong", SoundEvents.f_12316_, 1.2f, 0.7f);
			Vec3 look = flatLook(e);
			// dark puffs along the slash arc
			for (int a = -70; a <= 70; a += 35) {
				double ang = Math.toRadians(a);
				Vec3 dir = new Vec3(look.f_82479_ * Math.cos(ang) - look.f_82481_ * Math.sin(ang), 0,
						look.f_82479_ * Math.sin(ang) + look.f_82481_ * Math.cos(ang));
				sl.m_8767_(dark(), p.f_82479_ + dir.f_82479_ * 5.0, p.f_82480_ + 1.0, p.f_82481_ + dir.f_82481_ * 5.0,
						1, 0, 0, 0, 0);
			}
			Vec3 chest = p.m_82520_(0, e.m_20206_() * 0.6, 0);
			ImuVfx.xSlash(sl, chest.m_82549_(look.m_82490_(2.2)), e.m_146908_(), 1.5f, true);
			ImuVfx.flare(sl,
					new Vec3(chest.f_82479_ + look.f_82479_ * 2.0, chest.f_82480_, chest.f_82481_ + look.f_82481_ * 2.0),
					3f, ImuVfx.Tint.CRIMSON);
			ImuVfx.arc(sl, ImuVfx.Tint.CRIMSON.glow(1.8f), p.m_82520_(0, 0.4, 0), look, 6.75, -75.0, 75.0, 26, 1.4);
			ImuVfx.arc(sl, ImuVfx.dark(), p.m_82520_(0, 1.2, 0), look, 5.25, -80.0, 80.0, 22, 1.0);
			ImuVfx.arc(sl, (ParticleOptions) MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get(),
					p.m_82520_(0, 1.0, 0), look, 7.5, -70.0, 70.0, 18, 1.2);
			ImuVfx.fissure(sl, p.m_82549_(look.m_82490_(1.2)), e.m_146908_(), 1.8f);
			ImuVfx.crescent(sl, chest.m_82549_(look.m_82490_(1.4)), e.m_146908_(), 1.35f, true);
			ImuAnim.npc(e, "imu_gram_slash", 30);
			ImuVfx.shock(sl, p, 7.0f, ImuVfx.Tint.CRIMSON);
			ImuVfx.debris(sl, p.m_82549_(look.m_82490_(4.0)), 3.0, ImuCombat.pc(e, 26));
			// travelling blade wave beyond the slash
			ImuFxScheduler.bladeWave(sl, e, p.m_82549_(look.m_82490_(6.0)), look, 14.0, 2.0, 7,
					27.0f * (float) ImuCombat.playerMul(e), 1.4, 1);
			// Seven scheduled steps place a puff every 2 blocks beyond the slash end, matching the
			// 2-block spacing of the blade wave.
			ImuFxScheduler.every(sl, 0, 7, st -> {
				Vec3 w = p.m_82549_(look.m_82490_(6.0 + 2.0 * (st + 1))).m_82520_(0, 1.0, 0);
				ImuVfx.burst(sl, ImuVfx.Tint.CRIMSON.dust(1.6f), w, 8, 0.4);
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_SHOCKWAVE.get(),
						w.f_82479_, w.f_82480_, w.f_82481_, 0, 0, 0, 0, 0);
			});
			ImuVfx.boom(sl, p.m_82549_(look.m_82490_(3.0)), 0.7f);
		}
		if (t >= 27)
			finish(e, d);
	}

	/**
	 * DOMINION variant: form the star at tick 5, throw it as a boomerang at
	 * tick 30 and keep the tether while it exists; end once it is gone (after
	 * tick 32) or at tick 130.
	 */
	private static void dominionRecall(ServerLevel sl, LivingEntity e, CompoundTag d, int t) {
		if (t == 1) {
			begin(e, d, ImuBladeItem.Form.DOMINION);
			ImuAnim.play(e, "imu_dominion");
			morphFx(sl, e);
			ImuSfx.play(sl, e.m_20182_(), "minepiece:gravity", SoundEvents.f_11745_, 1.0f, 0.6f);
			ImuVfx.castStart(sl, e, ImuVfx.Tint.CRIMSON);
			ImuAnim.npc(e, "imu_dom_wind", 36);
		}
		// The caster stays rooted for most of the boomerang flight. The cast normally ends once
		// the star is gone.
		if (t <= 100)
			root(e, 3);
		if (t == 5) {
			ImuBladeItem.setHeldForm(e, ImuBladeItem.Form.DOMINION_EMPTY);
			Vec3 c = e.m_20182_().m_82520_(0, e.m_20206_() * 0.62, 0);
			ImuProjectileEntity made = ImuProjectileEntity.create(sl, e, ImuProjectileEntity.Kind.STAR,
					c.m_82549_(flatLook(e).m_82490_(3.5)), 2);
			made.startOrbit(3.5, 16f);
			made.setDamage(STAR_DAMAGE);
			d.m_128362_(PROJ, made.m_20148_());
			ImuSfx.sweep(sl, e.m_20182_(), 0.6f);
		}
		ImuProjectileEntity star = d.m_128403_(PROJ)
				&& sl.m_8791_(d.m_128342_(PROJ)) instanceof ImuProjectileEntity found ? found : null;
		// The boomerang is thrown only if the star still exists at tick 30. Otherwise the end
		// check below closes the cast after tick 32.
		if (t == 30 && star != null) {
			star.setDamage(STAR_DAMAGE);
			star.launchBoomerang(aimDirection(e, star.m_20182_(), NEMESIS_REACH), STAR_SPEED, 16);
			ImuSfx.sweep(sl, star.m_20182_(), 0.45f);
			ImuSfx.play(sl, star.m_20182_(), "minepiece:crush", SoundEvents.f_11668_, 0.9f, 1.2f);
			ImuAnim.npc(e, "imu_dom_throw", 14);
			ImuVfx.shock(sl, e.m_20182_(), 7.0f, ImuVfx.Tint.CRIMSON);
			sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_SHOCKWAVE.get(),
					star.m_20185_(), star.m_20186_(), star.m_20189_(), 1, 0, 0, 0, 0);
		}
		if (star != null && t >= 6) {
			// tether from the hand to the star
			Vec3 hand = e.m_20182_().m_82520_(0, e.m_20206_() * 0.62, 0);
			ImuVfx.line(sl, ImuVfx.Tint.CRIMSON.glow(0.8f), hand, star.m_20182_(), 0.45);
			sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get(),
					star.m_20185_(), star.m_20186_(), star.m_20189_(), 2, 0.2, 0.2, 0.2, 0.1);
			if (t < 30 && t % 3 == 0)
				ImuVfx.ringOut(sl, ImuVfx.Tint.CRIMSON.dust(1.3f),
						e.m_20182_().m_82520_(0, 0.2, 0), 3.4, 18, 0.2, 0.02);
		}
		if (t == 44)
			ImuAnim.npc(e, "imu_dom_pull", 60);
		// The cast ends after tick 32 if the star is gone, whether it returned or was removed. It
		// ends at tick 130 in any case.
		if ((t > 32 && star == null) || t > 130) {
			ImuVfx.shock(sl, e.m_20182_(), 6.0f, ImuVfx.Tint.CRIMSON);
			finish(e, d);
		}
	}

	/** OMEN variant: five homing void seeds fanned across the look, one every
	 *  other tick from tick 6 to 14. */
	private static void omenSwarm(ServerLevel sl, LivingEntity e, CompoundTag d, int t) {
		if (t == 1) {
			begin(e, d, null);
			ImuAnim.play(e, "imu_omen");
			ImuSfx.play(sl, e.m_20182_(), "minepiece:unlimited_void", SoundEvents.f_11736_, 0.9f, 1.9f);
			ImuVfx.castStart(sl, e, ImuVfx.Tint.VIOLET);
			ImuAnim.npc(e, "imu_omen_swarm", 32);
		}
		if (t <= 18)
			root(e, 3);
		if (t >= 2 && t < 6)
			ImuVfx.converge(sl, ImuVfx.Tint.VIOLET.dust(1.4f), e.m_146892_().m_82549_(e.m_20154_().m_82490_(1.5)),
					3.5, ImuCombat.pc(e, 10), 0.4);
		if (t >= 6 && t <= 14 && t % 2 == 0) {
			// Seeds fire on ticks 6, 8, 10, 12 and 14, giving k = 0 to 4.
			int k = (t - 6) / 2; // 0..4
			// The spawn offsets are −26°, −13°, 0°, 13° and 26°. The launch direction turns by
			// only 60% of that, so the seeds fan out less than their spawn points.
			double yaw = (k - 2) * 13.0;
			Vec3 face = rotY(e.m_20154_(), yaw);
			Vec3 origin = e.m_146892_().m_82549_(face.m_82490_(1.7)).m_82520_(0, 0.15, 0);
			ImuProjectileEntity seed = ImuProjectileEntity.create(sl, e, ImuProjectileEntity.Kind.VOID_SEED, origin, 1);
			seed.setHoming(true);
			seed.setPower(1.0f, 1.0f, 1.0f);
			seed.setDamage(OMEN_DAMAGE * 0.55f * (float) ImuCombat.playerMul(e));
			seed.launch(rotY(aimDirection(e, origin, 60.0), yaw * 0.6).m_82520_(0, 0.12, 0), 1.15, 70);
			ImuVfx.burst(sl, ImuVfx.Tint.VIOLET.dust(1.4f), origin, ImuCombat.pc(e, 12), 0.35);
			sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_DARK.get(),
					origin.f_82479_, origin.f_82480_, origin.f_82481_, 8, 0.2, 0.2, 0.2, 0.12);
			ImuSfx.play(sl, origin, "minepiece:high_speed_movement", SoundEvents.f_215771_, 0.35f, 1.7f + k * 0.08f);
			if (k == 2)
				ImuVfx.shock(sl, e.m_20182_(), 6f, ImuVfx.Tint.VIOLET);
		}
		if (t >= 22)
			finish(e, d);
	}

	/** NOVA ECLIPSE variant: a sigil 13 blocks above the aim point rains
	 *  meteors onto a disc around it (ticks 30-73), then a slam at the aim on
	 *  tick 86. */
	private static void eclipseMeteor(ServerLevel sl, LivingEntity e, CompoundTag d, int t) {
		final int chargeEnd = 30;        // sigil charges until this tick
		final int shots = 22;            // meteors per cascade
		if (t == 1) {
			begin(e, d, null);
			ImuAnim.play(e, "imu_eclipse");
			ImuHaloEffects.morph(e);
			ImuSfx.play(sl, e.m_20182_(), "minepiece:unlimited_void", SoundEvents.f_11736_, 0.9f, 0.5f);
			ImuAnim.npc(e, "imu_ecl_charge", 40);
			storeNemesisAim(sl, e, d);
		}
		root(e, 3);
		// The aim is refreshed every third tick up to tick 24. After that it freezes, so the
		// meteor zone stays put once the barrage starts.
		if (t <= 24 && t % 3 == 0)
			storeNemesisAim(sl, e, d); // keep the aim fresh during the charge
		Vec3 aim = nemesisAim(sl, e, d);
		Vec3 sky = aim.m_82520_(0, 13, 0);

		ImuFxEntity sigil = d.m_128403_(SIGIL) && sl.m_8791_(d.m_128342_(SIGIL)) instanceof ImuFxEntity s ? s : null;
		if (t == 8 && sigil == null) {
			sigil = ImuFxEntity.spawn(sl, ImuFxEntity.Kind.SIGIL, sky.f_82479_, sky.f_82480_, sky.f_82481_,
					e.f_20883_, 3f);
			d.m_128362_(SIGIL, sigil.m_20148_());
			ImuHaloEffects.sigilBurst(sl, sky, e.f_20883_);
			ImuSfx.play(sl, sky, "minepiece:unlimited_void", SoundEvents.f_11860_, 1.0f, 0.7f);
			ImuAnim.npc(e, "imu_ecl_meteor", 62);
			ImuVfx.pillar(sl, aim, 0.6f, ImuVfx.Tint.CRIMSON);
		}
		// landing-zone circle every 28 ticks through the charge and barrage
		if (t >= 8 && t < 74 && (t - 8) % 28 == 0)
			ImuVfx.circle(sl, aim, 7.5f, ImuVfx.Tint.CRIMSON);
		if (sigil != null) {
			sigil.extendLife(3);
			// The sigil follows the aim only while charging. After tick 30 it stays where it was.
			if (t <= chargeEnd)
				sigil.m_6034_(sky.f_82479_, sky.f_82480_, sky.f_82481_); // follow the aim while charging
		}

		if (t >= 8 && t < chargeEnd) {
			// ── CHARGE ──
			double frac = (t - 8) / 22.0;
			ring(sl, ImuVfx.Tint.CRIMSON.glow(1.2f), aim.m_82520_(0, 0.2, 0), 6.5 - 1.5 * frac, ImuCombat.pc(e, 22), 0);
			ImuVfx.converge(sl, ImuVfx.Tint.CRIMSON.dust(1.4f), sky, 6.0, ImuCombat.pc(e, 8), 0.5);
			if (t % 6 == 0)
				ImuVfx.shock(sl, aim, 6.5f, ImuVfx.Tint.CRIMSON);
			if (t % 5 == 0)
				ImuVfx.bolt(sl, sky, aim, 1.2, ImuVfx.Tint.CRIMSON);
		}

		// ── BARRAGE: random origins around the sigil, random hit points on a
		// disc around the aim, one meteor every other tick.
		if (sigil != null && t >= chargeEnd && t < chargeEnd + shots * 2 && t % 2 == 0) {
			double a1 = sl.f_46441_.m_188500_() * Math.PI * 2.0;
			double r1 = Math.sqrt(sl.f_46441_.m_188500_()) * 2.8;
			Vec3 origin = sky.m_82520_(Math.cos(a1) * r1, (sl.f_46441_.m_188500_() - 0.5) * 2.5, Math.sin(a1) * r1);
			double a2 = sl.f_46441_.m_188500_() * Math.PI * 2.0;
			double r2 = Math.sqrt(sl.f_46441_.m_188500_()) * 6.2;
			Vec3 hit = aim.m_82520_(Math.cos(a2) * r2, 0, Math.sin(a2) * r2);
			ImuProjectileEntity m = ImuProjectileEntity.create(sl, e, ImuProjectileEntity.Kind.ECLIPSE, origin, 1);
			m.setPower(2.2f, 1.3f, 1.3f);
			m.setDamage(ECLIPSE_DAMAGE * 1.3f * (float) ImuCombat.playerMul(e));
			m.launch(hit.m_82546_(origin), 1.7, 40);
			sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get(), origin.f_82479_,
					origin.f_82480_, origin.f_82481_, 3, 0.1, 0.1, 0.1, 0.08);
			ImuVfx.line(sl, ImuVfx.Tint.CRIMSON.glow(0.8f), origin,
					origin.m_82549_(hit.m_82546_(origin).m_82541_().m_82490_(4.0)), 0.5); // muzzle streak
			ImuSfx.play(sl, origin, "minepiece:high_speed_movement", SoundEvents.f_11896_, 0.40f,
					1.3f + sl.f_46441_.m_188501_() * 0.4f);
		}
		// The closing slam comes at tick 86, 56 ticks after the charge ends. That is 13 ticks
		// after the last meteor.
		if (t == chargeEnd + 56) { // closing slam at the aim
			ImuAnim.npc(e, "imu_ecl_slam", 28);
			ImuCombat.blast(sl, e, aim, 8, ECLIPSE_DAMAGE * 3.0f * (float) ImuCombat.playerMul(e), 1.7, 40);
			ImuVfx.megaImpact(sl, e, aim, 13, ImuVfx.Tint.CRIMSON, true);
			ImuVfx.singularity(sl, aim.m_82520_(0, 0.2, 0), 0.9f);
			for (int i = 0; i < 4; i++)
				ImuVfx.fissure(sl, aim, i * 90f + sl.f_46441_.m_188503_(30), 1.2f);
			ImuFxScheduler.shockFront(sl, e, aim, 12, 10, ECLIPSE_DAMAGE * 1.5f * (float) ImuCombat.playerMul(e), 1.2, 15, 1);
			// sigil gone on the same impact
			if (sigil != null) {
				ImuVfx.burst(sl, ImuVfx.Tint.CRIMSON.dust(2.0f), sky, ImuCombat.pc(e, 60), 1.0);
				ImuVfx.flare(sl, new Vec3(sky.f_82479_, sky.f_82480_, sky.f_82481_), 3f, ImuVfx.Tint.CRIMSON);
				sigil.m_146870_();
			}
			d.m_128473_(SIGIL);
		}

		// The cast ends at tick 102. The second condition is always covered by the first.
		if (t >= 102 || t > 150) {
			if (sigil != null)
				sigil.m_146870_();
			d.m_128473_(SIGIL);
			finish(e, d);
		}
	}

	/** GRAM variant: wind up, an upward slash that launches nearby targets and
	 *  the caster, then a plunge that slams on landing. */
	private static void gramRiseSlam(ServerLevel sl, LivingEntity e, CompoundTag d, int t) {
		if (t == 1) {
			begin(e, d, ImuBladeItem.Form.GRAM);
			ImuAnim.play(e, "imu_gram");
			morphFx(sl, e);
			ImuSfx.play(sl, e.m_20182_(), "minepiece:unlimited_void", SoundEvents.f_11739_, 1.0f, 0.9f);
			ImuVfx.castStart(sl, e, ImuVfx.Tint.CRIMSON);
			ImuAnim.npc(e, "imu_nem_charge", 12);
		}
		// phase 0 wind (1-9) → phase 1 leap (10-16) → phase 2 plunge
		// (17-) → phase 3 recovery (impact+14).
		double phase = d.m_128459_(PHASE);

		final int LEAP_T = 9;
		final int IMPACT_T = 18;
		if (t == LEAP_T)
			ImuAnim.npc(e, "imu_gram_rise", 18);
		if (t <= LEAP_T) {
			root(e, 3);
			ImuVfx.helix(sl, e.m_20182_(), e.m_20206_() + 0.8, 0.9, 1.5, 12, t * 0.8, ImuVfx.Tint.CRIMSON.glow(1.1f));
			ImuVfx.converge(sl, ImuVfx.Tint.CRIMSON.dust(1.3f), e.m_20182_().m_82520_(0, 0.8, 0), 3.5, ImuCombat.pc(e, 8), 0.45);
		}

		// 10: upward slash — hits targets in front (or very close) and lifts
		// them, then the caster leaps.
		if (t == 10) {
			Vec3 look = flatLook(e);
			Vec3 p = e.m_20182_();
			double reach = 6.0;
			for (LivingEntity v : sl.m_6443_(LivingEntity.class,
					e.m_20191_().m_82377_(reach, 3.0, reach), x -> ImuCombat.canHit(e, x))) {
				Vec3 to = v.m_20182_().m_82546_(p);
				// Targets beyond 2 blocks must be roughly in front (dot ≥ 0.15). Closer ones are
				// hit from any side.
				if (to.m_82553_() > reach + v.m_20205_() || (to.m_82553_() > 2 && to.m_82541_().m_82526_(look) < 0.15))
					continue;
				ImuCombat.hurt(sl, e, v, GRAM_DAMAGE * 0.5f * (float) ImuCombat.playerMul(e));
				// Targets are launched slightly faster upward (1.25) than the caster (1.1), so
				// they rise ahead of it.
				v.m_20334_(look.f_82479_ * 0.15, 1.25, look.f_82481_ * 0.15); // launch upward
				v.f_19864_ = true;
				ImuCombat.stun(v, 30);
				sl.m_8767_(ImuVfx.Tint.CRIMSON.dust(1.6f), v.m_20185_(), v.m_20186_() + v.m_20206_() * 0.5, v.m_20189_(),
						14, 0.3, 0.4, 0.3, 0.3);
			}
			e.m_21195_(MobEffects.f_19597_);
			if (ImuWings.isEquipped(e)) {
				ImuWings.setMode(e, ImuWings.Mode.FLAP);
			} else {
				ImuWings.equip(e, ImuWings.Mode.FLAP);
				d.m_128379_(NEM_WINGS, true);
			}
			e.m_20334_(look.f_82479_ * 0.2, 1.1, look.f_82481_ * 0.2);
			e.f_19864_ = true;
			Vec3 chest = p.m_82520_(0, e.m_20206_() * 0.6, 0).m_82549_(look.m_82490_(2.0));
			ImuVfx.xSlash(sl, chest, e.m_146908_(), 1.5f, true);
			ImuVfx.crescent(sl, chest.m_82520_(0, 0.3, 0), e.m_146908_(), 1.5f, true);
			ImuVfx.flare(sl, new Vec3(chest.f_82479_, chest.f_82480_, chest.f_82481_), 3f, ImuVfx.Tint.CRIMSON);
			ImuVfx.helix(sl, p.m_82549_(look.m_82490_(1.5)), 7.0, 1.4, 1.0, 26, 0, ImuVfx.Tint.CRIMSON.glow(1.8f));
			ImuVfx.pillar(sl, p, 0.9f, ImuVfx.Tint.CRIMSON);
			ImuVfx.shock(sl, p, 7.0f, ImuVfx.Tint.CRIMSON);
			ImuVfx.debris(sl, p.m_82549_(look.m_82490_(2.0)), 3.0, ImuCombat.pc(e, 24));
			sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_SHOCKWAVE.get(),
					chest.f_82479_, chest.f_82480_, chest.f_82481_, 1, 0, 0, 0, 0);
			ImuSfx.sweep(sl, p, 0.5f);
			ImuVfx.boom(sl, p, 0.6f);
			d.m_128347_(PHASE, 1);
			// the leap animation comes a few ticks after the shove
			ImuFxScheduler.later(sl, 6, () -> ImuAnim.npc(e, "imu_nem_leap", 30));
		}

		// rise: trail + afterimages, then start the plunge
		if (phase == 1) {
			e.f_19789_ = 0;
			ImuVfx.trail(sl, e.m_20182_().m_82520_(0, 0.9, 0), ImuVfx.Tint.CRIMSON, 1.8f);
			if (t % 2 == 0)
				ImuVfx.afterimage(sl, e, ImuVfx.Tint.CRIMSON);
			// The plunge begins on tick 17, that is IMPACT_T − 1.
			if (t >= IMPACT_T - 1) {
				if (ImuWings.isEquipped(e))
					ImuWings.setMode(e, ImuWings.Mode.FOLD);
				// drop down at a fixed speed with a slight forward drift
				Vec3 look = flatLook(e);
				e.m_20334_(look.f_82479_ * 0.25, -3.4, look.f_82481_ * 0.25);
				e.f_19864_ = true;
				d.m_128347_(PHASE, 2);
				d.m_128347_(PLUNGE, t);
				ImuSfx.sweep(sl, e.m_20182_(), 0.5f);
				ImuAnim.npc(e, "imu_nem_dive", 50);
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_SHOCKWAVE.get(),
						e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(), 1, 0, 0, 0, 0);
			}
		}

		// plunge: slam on landing, in water, or 40 ticks after the plunge began
		if (phase == 2) {
			e.f_19789_ = 0;
			ImuVfx.trail(sl, e.m_20182_().m_82520_(0, 1.0, 0), ImuVfx.Tint.CRIMSON, 2.2f);
			ImuVfx.afterimage(sl, e, ImuVfx.Tint.CRIMSON);
			if (sl.m_213780_().m_188500_() < 0.05)
				sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_BIG_SMOKE.get(),
						e.m_20185_(), e.m_20186_() + 1.4, e.m_20189_(), 1, 0.4, 0.4, 0.4, 0.2);
			// The slam fires on landing, in water, or 40 ticks after the plunge started, so a
			// plunge into the void still ends.
			if (e.m_20096_() || e.m_20069_() || (t >= d.m_128459_(PLUNGE) + 40)) {
				Vec3 p = e.m_20182_();
				releaseNemesisWings(e, d);
				ImuCombat.blast(sl, e, p, 9, GRAM_DAMAGE * 1.1f * (float) ImuCombat.playerMul(e), 1.8, 35);
				ImuFxEntity.spawn(sl, ImuFxEntity.Kind.GRAM_SLASH, p.f_82479_, p.f_82480_ + 0.9, p.f_82481_,
						e.m_146908_(), 2.8f);
				ImuAnim.npc(e, "imu_nem_impact", 26);
				ImuVfx.megaImpact(sl, e, p, 12, ImuVfx.Tint.CRIMSON, true);
				for (int i = 0; i < 3; i++)
					ImuVfx.fissure(sl, p, e.m_146908_() + (i - 1) * 40f, 1.6f);
				// rolling shock front along the ground
				ImuFxScheduler.shockFront(sl, e, p, 14, 10, GRAM_DAMAGE * 0.30f * (float) ImuCombat.playerMul(e), 1.2, 15, 1);
				d.m_128347_(PHASE, 3);
				d.m_128347_(IMPACT, t);
			}
		}
		// Recovery lasts 14 ticks after the slam. Tick 100 is the overall cap for a plunge that
		// never ends.
		if ((phase == 3 && t >= d.m_128459_(IMPACT) + 14) || t > 100)
			finish(e, d);
	}

	/** Rotate about the Y axis by degrees. */
	private static Vec3 rotY(Vec3 v, double deg) {
		double a = Math.toRadians(deg);
		double c = Math.cos(a), s = Math.sin(a);
		return new Vec3(v.f_82479_ * c - v.f_82481_ * s, v.f_82480_, v.f_82479_ * s + v.f_82481_ * c);
	}

	/**
	 * DOMI REVERSI (slot 14): charge in the hand, then at tick 12 — only with
	 * Strength active — curse the targets picked by ImuDomiReversi while the
	 * caster can still cast more. Ends at tick 64.
	 */
	private static void domiReversi(ServerLevel sl, LivingEntity e, CompoundTag d, int t) {
		if (t == 1) {
			begin(e, d, null);
			ImuAnim.play(e, "imu_omen");
			ImuAnim.npc(e, "imu_domi_cast", 62);
			ImuVfx.castStart(sl, e, ImuVfx.Tint.VIOLET);
			ImuSfx.play(sl, e.m_20182_(), "minepiece:unlimited_void", SoundEvents.f_11736_, 0.9f, 0.4f);
			ImuDomiReversi.announce(sl, e.m_20182_(), "Kuwaru", ChatFormatting.DARK_PURPLE);
		}
		if (t <= 62)
			root(e, 3);
		Vec3 hand = e.m_20182_().m_82520_(0, e.m_20206_() * 0.55, 0).m_82549_(flatLook(e).m_82490_(0.9));
		// charge gathers into the hand until tick 11
		if (t >= 2 && t <= 11) {
			ImuVfx.converge(sl, ImuVfx.Tint.VIOLET.dust(1.3f), hand, 2.8, ImuCombat.pc(e, 8), 0.3);
			sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_DARK.get(),
					hand.f_82479_, hand.f_82480_ + 0.3, hand.f_82481_, 6, 0.4, 0.4, 0.4, 0.6);
			if (t == 3)
				ImuVfx.abyss(sl, hand.m_82492_(0, 0.04, 0), 0.9f);
		}
		if (t == 12) {
			// Strength is required to cast it
			if (e.m_21124_(MobEffects.f_19600_) == null) {
				if (e instanceof Player p)
					p.m_5661_(Component.m_237113_("Domi Reversi failed: you need Strength to cast it.")
							.m_130944_(new ChatFormatting[] { ChatFormatting.DARK_RED, ChatFormatting.BOLD }), true);
				finish(e, d);
				return;
			}
			ImuDomiReversi.announce(sl, e.m_20182_(), "Domi Reversi", ChatFormatting.DARK_RED);
			ImuVfx.flare(sl, hand, 2.5f, ImuVfx.Tint.SHADOW);
			ImuVfx.shock(sl, e.m_20182_(), 5.0f, ImuVfx.Tint.VIOLET);
			sl.m_6263_(null, hand.f_82479_, hand.f_82480_, hand.f_82481_, SoundEvents.f_215772_, SoundSource.PLAYERS, 1.2f, 0.7f);
			// canCastMore is checked before the loop and again for each target, so the picks stop
			// as soon as the caster reaches their limit.
			if (ImuDomiReversi.canCastMore(e))
				for (LivingEntity v : ImuDomiReversi.pickTargets(sl, e)) {
					if (!ImuDomiReversi.canCastMore(e))
						break;
					// Each picked target gets its own curse, started with the value 0.
					ImuDomiReversi.begin(sl, e, v, 0);
					// a filament from the hand to each target
					ImuVfx.line(sl, ImuVfx.Tint.VIOLET.glow(1.0f), hand,
							v.m_20182_().m_82520_(0, 0.2, 0), 0.5);
				}
		}
		if (t >= 64)
			finish(e, d);
	}

	/** PERFECT GUARD: guard pose + VFX, run the guard procedure, end at once. */
	private static void perfectGuard(ServerLevel sl, LivingEntity e, CompoundTag d) {
		guardPose(sl, e);
		Vec3 gp = e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0);
		ImuVfx.flare(sl, new Vec3(gp.f_82479_, gp.f_82480_, gp.f_82481_), 3f, ImuVfx.Tint.CRIMSON);
		ImuVfx.shock(sl, e.m_20182_(), 5.0f, ImuVfx.Tint.SHADOW);
		ImuVfx.burst(sl, (ParticleOptions) MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get(), gp, 30, 0.8);
		ImuVfx.burst(sl, ImuVfx.Tint.SHADOW.dust(1.5f), gp, ImuCombat.pc(e, 24), 0.6);
		ImuSfx.play(sl, e.m_20182_(), "minepiece:hit_strong", SoundEvents.f_11668_, 1.0f, 1.6f);
		// Perfect Guard has no timeline. It runs once and ends within the same tick.
		ImuPerfectGuardProcedure.execute(sl, e);
		finish(e, d);
	}

	/** Set the animation attributes for the guard pose and play it. */
	private static void guardPose(LevelAccessor world, LivingEntity e) {
		// Each attribute is set only if the caster has it, so entities without these attributes
		// are skipped instead of failing.
		if (e.m_21204_().m_22171_((Attribute) MinepieceModAttributes.ANIMATION_1.get()))
			e.m_21051_((Attribute) MinepieceModAttributes.ANIMATION_1.get()).m_22100_(-9);
		if (e.m_21204_().m_22171_((Attribute) MinepieceModAttributes.ANIMATION_2.get()))
			e.m_21051_((Attribute) MinepieceModAttributes.ANIMATION_2.get()).m_22100_(0);
		PlayAnimationProcedure.execute(world, e);
	}

	// ── shared lifecycle ────────────────────────────────────────────────────

	/** Begin a fresh skill: set the form + clear leftover per-cast state. */
	private static void begin(LivingEntity e, CompoundTag d, @Nullable ImuBladeItem.Form form) {
		// Players are made to hold the blade before the form is set, so the form change applies to
		// the held blade.
		if (e instanceof Player p)
			ImuBladeItem.ensureHeld(p);
		if (form == null)
			ImuBladeItem.restoreBase(e);
		else
			ImuBladeItem.setHeldForm(e, form);
		// Every per-cast key of the non-Nemesis skills is reset here, so a new cast never reads
		// another skill's leftovers.
		d.m_128347_(PHASE, 0);
		d.m_128347_(IMPACT, 0);
		d.m_128473_(TARGET);
		d.m_128473_(TX);
		d.m_128473_(TY);
		d.m_128473_(TZ);
		d.m_128473_(PLUNGE);
		d.m_128473_(LAUNCH_T);
		d.m_128473_(SIGIL);
		d.m_128473_(CHARGE);
		d.m_128473_(BARRAGE_T);
		d.m_128473_(BARRAGE_N);
		d.m_128473_(BARRAGE_FRAC);
	}

	private static void finish(LivingEntity e, CompoundTag d) {
		// VARIANT is removed here, so the next cast decides it again on its tick 1.
		d.m_128473_(VARIANT);
		ImuAnim.npcRelease(e);
		ImuBladeItem.restoreBase(e);
		releaseNemesisWings(e, d);
		if (ImuWings.isEquipped(e))
			ImuWings.setMode(e, ImuWings.Mode.AUTO);
		// The root is removed explicitly, so the caster is never left slowed after a cast that
		// ended early.
		e.m_21195_(MobEffects.f_19597_);
		try {
			e.m_21195_((MobEffect) MinepieceModMobEffects.SKILL.get());
		} catch (Throwable ignored) {
		}
		d.m_128379_("attack", false);
		// Zeroing skill and cnt1 stops the dispatch and makes the next cast start at tick 1.
		d.m_128347_("skill", 0);
		d.m_128347_("cnt1", 0);
		// The Nemesis state is cleared but N_LOCK is kept, so a restart lock-out set by nemEnd
		// survives the finish.
		nemClear(d);
		if (e instanceof LivingEntity) {
			ItemStack held = e.m_21205_();
			if (held.m_41720_() instanceof ImuBladeItem)
				held.m_41751_(held.m_41784_());
		}
	}

	/** Release wings equipped by this cast: players in flight and airborne
	 *  NPCs holding jump keep them in AUTO mode; otherwise they are removed. */
	private static void releaseNemesisWings(LivingEntity e, CompoundTag d) {
		// Only wings equipped by this cast are ever touched here.
		if (!d.m_128471_(NEM_WINGS))
			return;
		d.m_128473_(NEM_WINGS);
		// A player in flight keeps the wings in AUTO, so ending the skill does not drop them
		// mid-air.
		if (e instanceof Player p && ImuFlightProcedure.isFlying(p)) {
			ImuWings.setMode(e, ImuWings.Mode.AUTO);
			return;
		}
		// For NPCs, holding jump while airborne and not in water counts as flying.
		if (!(e instanceof Player) && e.getPersistentData().m_128471_("PRESS_SPACE")
				&& !e.m_20096_() && !e.m_20069_()) {
			ImuWings.setMode(e, ImuWings.Mode.AUTO);
			return;
		}
		ImuWings.unequip(e);
	}

	private static void endSkill(Entity entity) {
		try {
			entity.getPersistentData().m_128347_("skill", 0);
		} catch (Exception ignored) {
		}
	}

	private static void refreshCooldown(LivingEntity e, CompoundTag d) {
		try {
			int cd = (int) d.m_128459_("COOLDOWN_TICKS");
			if (cd > 0)
				e.m_7292_(new MobEffectInstance((MobEffect) MinepieceModMobEffects.COOLDOWN_TIME_COMBAT.get(), cd, 0,
						false, false));
		} catch (Throwable ignored) {
		}
	}

	/** Root via strong slowness. */
	private static void root(LivingEntity e, int ticks) {
		e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 9, false, false));
	}

	private static Vec3 flatLook(LivingEntity e) {
		Vec3 l = e.m_20154_();
		Vec3 f = new Vec3(l.f_82479_, 0, l.f_82481_);
		return f.m_82556_() < 1.0e-6 ? new Vec3(0, 0, 1) : f.m_82541_();
	}

	/** Direction from `from` to the block the caster looks at within `reach`;
	 *  the plain look vector when that point is closer than 3 blocks. */
	private static Vec3 aimDirection(LivingEntity e, Vec3 from, double reach) {
		Vec3 aim = e.m_19907_(reach, 0.0F, false).m_82450_();
		Vec3 dir = aim.m_82546_(from);
		// A look point within 3 blocks of from (squared length under 9) would give an unstable
		// direction, so the plain look is used instead.
		return dir.m_82556_() < 9.0 ? e.m_20154_() : dir;
	}

	/**
	 * Store the Nemesis aim point: the living mob on the look line within
	 * reach (also stored as the target), else the looked-at block, else a
	 * point 6 blocks ahead of the caster.
	 */
	private static void storeNemesisAim(ServerLevel sl, LivingEntity e, CompoundTag d) {
		// The target is cleared first. If this read finds no entity, an earlier target can no
		// longer steer the aim.
		d.m_128473_(TARGET); // every store is a fresh read
		Vec3 eye = e.m_146892_();
		Vec3 look = e.m_20154_();
		Vec3 end = eye.m_82549_(look.m_82490_(NEMESIS_REACH));
		// The entity search box is the caster's box stretched 48 blocks along the look and grown
		// by 1 block. Hits then come from that ray.
		AABB sweep = e.m_20191_().m_82369_(look.m_82490_(NEMESIS_REACH)).m_82400_(1.0);
		EntityHitResult ehr = ProjectileUtil.m_37304_(sl, e, eye, end, sweep, t -> ImuCombat.canHit(e, t));
		HitResult bhr = e.m_19907_(NEMESIS_REACH, 0.0F, false);
		// The block point is stored first. A living entity on the line then overwrites it, so
		// entities take priority over blocks.
		Vec3 p = bhr.m_6662_() != HitResult.Type.MISS
				? bhr.m_82450_()
				: e.m_20182_().m_82549_(flatLook(e).m_82490_(6));
		d.m_128347_(TX, p.f_82479_);
		d.m_128347_(TY, p.f_82480_);
		d.m_128347_(TZ, p.f_82481_);
		if (ehr != null && ehr.m_82443_() instanceof LivingEntity le && le.m_6084_()) {
			d.m_128362_(TARGET, le.m_20148_());
			Vec3 lp = le.m_20182_();
			d.m_128347_(TX, lp.f_82479_);
			d.m_128347_(TY, lp.f_82480_);
			d.m_128347_(TZ, lp.f_82481_);
			return;
		}
	}

	/** The live position of the stored target if it is still alive, else the
	 *  stored point, else the caster's position. */
	private static Vec3 nemesisAim(ServerLevel sl, LivingEntity e, CompoundTag d) {
		if (d.m_128403_(TARGET) && sl.m_8791_(d.m_128342_(TARGET)) instanceof LivingEntity le && le.m_6084_())
			return le.m_20182_();
		d.m_128473_(TARGET);
		// A stored point is used if any part of it exists. With none, the caster's own position is
		// used, which makes the dive target the spot where the caster stands.
		if (d.m_128441_(TX) || d.m_128441_(TY) || d.m_128441_(TZ))
			return new Vec3(d.m_128459_(TX), d.m_128459_(TY), d.m_128459_(TZ));
		return e.m_20182_();
	}

	/** Shadow burst at the hand when the blade changes form. */
	private static void morphFx(ServerLevel sl, LivingEntity e) {
		Vec3 hand = e.m_20182_().m_82520_(0, e.m_20206_() * 0.55, 0).m_82549_(e.m_20154_().m_82490_(0.8));
		ImuFxEntity.spawn(sl, ImuFxEntity.Kind.SHADOW_BURST, hand.f_82479_, hand.f_82480_, hand.f_82481_, 0f, 0.45f);
		sl.m_8767_(dark(), hand.f_82479_, hand.f_82480_, hand.f_82481_, ImuCombat.pc(e, 30), 0.5, 0.5, 0.5, 0.6);
		ImuVfx.burst(sl, ImuVfx.Tint.SHADOW.dust(1.4f), hand, ImuCombat.pc(e, 18), 0.45);
		sl.m_8767_((SimpleParticleType) MinepieceModParticleTypes.PARTICLE_THUNDER_BLACK.get(),
				hand.f_82479_, hand.f_82480_, hand.f_82481_, 10, 0.3, 0.3, 0.3, 0.3);
	}

	private static ParticleOptions dark() {
		return (ParticleOptions) MinepieceModParticleTypes.PARTICLE_DARK.get();
	}

	/** Horizontal particle ring around a point, with a random phase offset. */
	private static void ring(ServerLevel sl, ParticleOptions type, Vec3 c, double r, int n, double dy) {
		for (int i = 0; i < n; i++) {
			// A random phase is added each call, so successive rings do not stack on the same
			// points.
			double a = i * (Math.PI * 2 / n) + sl.f_46441_.m_188500_();
			sl.m_8767_(type, c.f_82479_ + Math.cos(a) * r, c.f_82480_, c.f_82481_ + Math.sin(a) * r, 1, 0, dy, 0, 0.01);
		}
	}

}
