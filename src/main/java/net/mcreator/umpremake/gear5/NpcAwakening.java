package net.mcreator.umpremake.gear5;

import net.mcreator.minepiece.api.IAnimatableEntity;
import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.mcreator.umpremake.kaidovfx.net.VfxId;
import net.mcreator.umpremake.kaidovfx.net.VfxNet;
import net.mcreator.umpremake.procedures.AILuffy1Procedure;
import net.mcreator.umpremake.procedures.CustomGearChangeProcedure;
import net.mcreator.umpremake.snakeman.SnakemanArmEntity;
import net.mcreator.umpremake.util.AwakeningEffects;
import net.mcreator.umpremake.util.NpcLuffyForms;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * NPC Gear 5 AWAKENING — a lethal hit on an eligible Luffy NPC does not kill it; it starts a
 * scripted awakening instead.
 *
 * Timeline (370 ticks), driven by the {@code um_awk_t} counter:
 *  1..12    collapse (death pose + dust)
 *  13..120  heartbeat (10 escalating beats, ground rings, haki particles)
 *  121      transform: Gear 5 effect, burst, shockwave, heal to 60% of max HP
 *  122..370 eruption pulse, then the NPC is released
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcAwakening {
	private static final int COLLAPSE = 12;
	private static final int HEART_END = 120;
	private static final int TOTAL = 370;

	private NpcAwakening() {
	}

	/** Heartbeat ticks, counted from the end of the collapse phase. */
	private static final int[] BEATS = {4, 22, 38, 52, 64, 74, 83, 91, 97, 102};
	/** The transform restores this fraction of max HP (not a full heal). */
	private static final double HEAL_FRACTION = 0.6;
	private static final int GRACE_TICKS = 100;
	/** Transform burst radius. */
	private static final double BURST_RADIUS = 14.0;
	private static final double BURST_DAMAGE = 6.0;
	private static final double BURST_KNOCKBACK = 2.6;
	/** Collapsed pose held through the collapse and heartbeat. */
	private static final String DEATH_ANIM = "death";
	/** Gear 5 laugh pose played at the transform. */
	private static final String LAUGH_ANIM = "luffy_laugh";

	private static final String KEY_T = "um_awk_t";
	private static final String KEY_LAUGH = "um_g5_laugh";
	private static final String KEY_USED = "um_awk_used";
	private static final String KEY_NOAI = "um_awk_noai";
	private static final String KEY_INV = "um_awk_inv";
	/** Length of the laugh hold started by {@link #transformEntry}. */
	private static final int LAUGH_TICKS = 60;

	/** True while this NPC's awakening script is running. */
	public static boolean active(Entity e) {
		return e != null && e.getPersistentData().m_128451_(KEY_T) > 0;
	}

	private static boolean eligible(LivingEntity npc) {
		if (!NpcLuffyForms.isLuffy(npc)) return false;
		if (!(npc instanceof LuffyWanoCountryEntity)) return false; // Wano NPC only
		CompoundTag t = npc.getPersistentData();
		// KEY_USED makes the awakening one per NPC. It stays set after the script ends, so a
		// second lethal hit kills normally. Only forceStart and a normal death clear it.
		if (t.m_128451_(KEY_T) > 0 || t.m_128471_(KEY_USED)) return false; // already running / used once
		if (Gear5State.isGear5(npc)) return false; // already awakened
		return true;
	}

	/** Cancels every incoming attack while the awakening runs. */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onAttack(LivingAttackEvent e) {
		if (active(e.getEntity())) e.setCanceled(true); // mid-awakening NPC takes NO damage
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onHurt(LivingHurtEvent e) {
		if (active(e.getEntity())) {
			e.setAmount(0f); // belt-and-braces: reduce + cancel
			e.setCanceled(true);
		}
	}

	/**
	 * Blocks all damage while the awakening runs, and starts the awakening when damage that would
	 * kill an eligible NPC arrives, before it is applied.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onDamage(LivingDamageEvent e) {
		LivingEntity npc = e.getEntity();
		// Every event handler returns early off the server side, so the script's state in
		// persistent data is only read and written on the server.
		if (npc.m_9236_().m_5776_()) return; // server/logic side only
		if (active(npc)) { // mid-awakening NPC takes NO damage
			e.setAmount(0f);
			e.setCanceled(true);
			return;
		}
		// Trigger when the damage would exceed current health plus absorption.
		if (eligible(npc) && e.getAmount() >= npc.m_21223_() + npc.m_6103_()) {
			e.setAmount(0f);
			e.setCanceled(true);
			begin(npc);
		}
	}

	/** Fallback: a death that still reaches an eligible or awakening NPC is cancelled. */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onDeath(LivingDeathEvent e) {
		LivingEntity npc = e.getEntity();
		if (npc.m_9236_().m_5776_()) return;
		if (!NpcLuffyForms.isLuffy(npc)) return;
		if (active(npc) || eligible(npc)) {
			e.setCanceled(true);
			// Death has already been cancelled here, so HP is lifted to 1 to leave the NPC alive
			// but collapsed, matching what begin sets.
			npc.m_21153_(1f);
			// begin is skipped if the script is already running, so the timeline is never
			// restarted from tick 1.
			if (!active(npc)) begin(npc);
		} else {
			// A normal death clears the used flag so the persistent data carries no one-time gate
			// past this death.
			npc.getPersistentData().m_128473_(KEY_USED); // awakening already used: die normally
		}
	}

	/** No knockback for the whole awakening. */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onKnockback(LivingKnockBackEvent e) {
		if (active(e.getEntity())) e.setCanceled(true);
	}

	/** Denies harmful mob effects while the awakening runs; beneficial and neutral effects pass. */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onEffect(MobEffectEvent.Applicable e) {
		if (!active(e.getEntity())) return;
		if (e.getEffectInstance().m_19544_().m_19483_() == MobEffectCategory.HARMFUL)
			e.setResult(Event.Result.DENY);
	}

	/**
	 * Starts the awakening on {@code npc} regardless of HP. Returns true if the script started.
	 * Clears {@link #KEY_USED} first so the one-time gate does not block it. No-ops if already
	 * running or already Gear 5.
	 */
	public static boolean forceStart(LivingEntity npc) {
		if (npc == null || npc.m_9236_().m_5776_()) return false;
		if (!NpcLuffyForms.isLuffy(npc)) return false;
		if (active(npc) || Gear5State.isGear5(npc)) return false;
		npc.getPersistentData().m_128473_(KEY_USED);
		begin(npc);
		return true;
	}

	/** Marks the awakening as used, clears running skills, freezes the NPC and plays the opening effects. */
	private static void begin(LivingEntity npc) {
		CompoundTag t = npc.getPersistentData();
		// Set the used flag and a positive KEY_T before anything else. active() becomes true at
		// once, so further damage or death events in the same tick are blocked instead of starting
		// a second awakening.
		t.m_128379_(KEY_USED, true);
		t.m_128405_(KEY_T, 1);
		npc.m_21153_(1f);
		// Drop any running skill state.
		t.m_128347_("skill", 0);
		t.m_128473_("g4_barrage");
		t.m_128473_("redhawk_on");
		npc.m_21195_(MinepieceModMobEffects.SKILL.get());
		npc.m_21195_(MinepieceModMobEffects.COOLDOWN_TIME.get());
		npc.m_21195_(MinepieceModMobEffects.COOLDOWN_TIME_COMBAT.get());
		Gear5NpcSkills.cancelAll(npc); // stop any skill in flight
		discardSnakemanArms(npc);      // these arms aren't covered by cancelAll
		// Invulnerable for the awakening; only undone in finish if it was set here.
		if (!npc.m_20147_()) { npc.m_20331_(true); t.m_128379_(KEY_INV, true); }
		if (npc instanceof Mob m) {
			// Stores whether the mob had AI before the freeze. finish turns AI back on only when
			// this is true, so an NPC that was already AI-less stays that way.
			t.m_128379_(KEY_NOAI, !m.m_21525_()); // remember prior AI to restore exactly
			m.m_21557_(true);
			m.m_21573_().m_26573_();       // stop current navigation
		}
		// Kill horizontal and upward motion; falling is still allowed.
		npc.m_20334_(0, Math.min(0.0, npc.m_20184_().f_82480_), 0);
		npc.f_19864_ = true;
		npc.m_20095_();                                               // put out fire
		if (npc.m_20159_()) npc.m_8127_(); // dismount
		setDeathPose(npc, true);
		if (npc.m_9236_() instanceof ServerLevel sl) {
			Vec3 p = npc.m_20182_();
			sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11668_, SoundSource.HOSTILE, 3.0f, 0.5f);
			sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_215763_, SoundSource.HOSTILE, 3.0f, 0.5f);
			dust(sl, npc, 30, 1.6);
			Gear5Network.shake(sl, p, 40, 0.3f);
			// Errors from the camera are swallowed so that starting the awakening still completes.
			try {
				NpcGear5Camera.begin(sl, npc);
			} catch (Throwable ignored) {
			}
		}
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onTick(LivingEvent.LivingTickEvent e) {
		LivingEntity npc = e.getEntity();
		if (npc.m_9236_().m_5776_() || !(npc.m_9236_() instanceof ServerLevel sl)) return;
		CompoundTag t = npc.getPersistentData();
		// KEY_T is 0 or missing on every NPC that is not awakening, so this handler does nothing
		// for them.
		int age = t.m_128451_(KEY_T);
		if (age <= 0) return;

		// Hold HP at 1 until the heal; afterwards only keep it from dropping below 1.
		if (age <= 120) npc.m_21153_(1f);
		else if (npc.m_21223_() < 1f) npc.m_21153_(1f);
		npc.m_20095_();
		npc.m_20301_(npc.m_6062_()); // full air
		npc.f_19789_ = 0f;
		// Until the heal: no horizontal or upward motion.
		if (age <= 120) {
			Vec3 v = npc.m_20184_();
			npc.m_20334_(0, Math.min(0.0, v.f_82480_), 0);
		}
		if (npc instanceof Mob m) m.m_21573_().m_26573_();

		if (age <= 120 && age % 20 == 1) setDeathPose(npc, true); // re-send the collapsed pose periodically
		// The counter is advanced before the phases run, so the phase code sees the new value.
		// begin stores 1, so the first phase tick sees 2. Collapse dust then falls on 4, 8 and 12,
		// and the transform falls on 121.
		age++;
		t.m_128405_(KEY_T, age);
		// This lands at heartbeat offset 93, between the beats at 91 and 97, shortly before the
		// transform at 121.
		if (age == 105) applyGear5Look(npc); // Gear 5 look shortly before the transform

		// The camera is ticked every tick with the post-increment counter, before the phase code
		// runs.
		NpcGear5Camera.tick(sl, npc, age);

		if (age <= 12) {          // === COLLAPSE ===
			if (age % 4 == 0) dust(sl, npc, 6, 0.9);
		} else if (age <= 120) {  // === HEARTBEAT ===
			heartbeat(sl, npc, age);
		} else {                  // === ERUPTION ===
			eruption(sl, npc, t, age);
		}
	}

	/** Heartbeat phase: quiet haki particles every third tick, escalating sound and ground ring on each beat. */
	private static void heartbeat(ServerLevel sl, LivingEntity npc, int age) {
		int beatIdx = -1; // -1 = off-beat
		// Beats are matched on the offset from the collapse end. The first beat (4) fires at
		// counter 16 and the last (102) at counter 114.
		for (int i = 0; i < BEATS.length; i++) if (age - 12 == BEATS[i]) { beatIdx = i; break; }
		// Counter 13 gives about 0.01 and counter 120 gives 1.0. Ambient particle count grows from
		// 1 to 5, and speed grows from 0.01 to 0.05.
		float k = (age - 12) / 108f; // progress through the heartbeat phase, 0..1
		Vec3 p = npc.m_20182_();
		double h = npc.m_20206_();
		if (age % 3 == 0) {
			sl.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_ + 0.4, p.f_82481_,
					1 + (int) (4 * k), 0.5, 0.3, 0.5, 0.01 + 0.04 * k);
		}
		if (beatIdx < 0) return;
		// n runs from 0 on the first beat to 1 on the tenth. First beat: pitch 0.55 and volume 2.
		// Last beat: pitch 1.5 and volume 5.
		float n = beatIdx / (float) (BEATS.length - 1);
		float pitch = 0.55f + 0.95f * n;
		float vol = 2f + 3f * n;
		sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_215762_, SoundSource.HOSTILE, vol, pitch);
		sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_12208_.m_203334_(), SoundSource.HOSTILE, vol, 0.5f + 0.9f * n);
		// Beats with index 6 to 9 add the second drum hit. Beats with index 7 to 9 also send the
		// haki burst visual.
		if (beatIdx >= 6) sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_12208_.m_203334_(), SoundSource.HOSTILE, vol * 0.8f, 1.6f + 0.4f * n); // second drum hit on the later beats
		if (beatIdx >= 7) VfxNet.send(sl, VfxId.HAKI_BURST, p, npc.m_20154_(), (float) h, npc.m_20205_(), n, beatIdx);
		// Ring of block-texture particles under the feet, wider and denser each beat
		double ring = 1.5 + 6.0 * n;
		BlockState under = sl.m_8055_(BlockPos.m_274561_(p.f_82479_, p.f_82480_ - 0.3, p.f_82481_));
		int count = 10 + (int) (22.0f * n);
		for (int i = 0; i < count; i++) {
			double a = i * (Math.PI * 2.0 / count);
			double rx = p.f_82479_ + Math.cos(a) * ring, rz = p.f_82481_ + Math.sin(a) * ring;
			// Air under the feet gives no block-texture particles. The smaller particle on every
			// third ring point is still spawned.
			if (!under.m_60795_()) sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, under),
					rx, p.f_82480_ + 0.1, rz, 2, 0.1, 0.05, 0.1, 0.12 + 0.20 * n);
			if (i % 3 == 0) sl.m_8767_(ParticleTypes.f_123796_, rx, p.f_82480_ + 0.1, rz, 1, 0.05, 0.02, 0.05, 0.03);
		}
		sl.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_ + h * 0.5, p.f_82481_, 10 + (int) (24.0f * n), 0.5, h * 0.4, 0.5, 0.05 + 0.15 * n);
		sl.m_8767_(ParticleTypes.f_123747_, p.f_82479_, p.f_82480_ + h * 0.5, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
		if (!under.m_60795_()) sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, under),
				p.f_82479_, p.f_82480_ + 0.3, p.f_82481_, 6 + (int) (14.0f * n), ring * 0.4, 0.1, ring * 0.4, 0.25 + 0.3 * n);
	}

	/** Eruption phase: transform and heal at tick 121, expanding pulse afterwards, release at the end. */
	private static void eruption(ServerLevel sl, LivingEntity npc, CompoundTag t, int age) {
		Vec3 p = npc.m_20182_();
		double h = npc.m_20206_();
		NpcGear5Camera.stageNpc(sl, npc, age);
		// This block runs once, on the first eruption tick. The heal comes last, after the Gear 4
		// modifiers are removed and the new effect is applied, so it uses the current max HP.
		if (age == 121) {
			// Swap the Gear 4 modifiers for the Gear 5 effect before healing, so the heal uses the new max HP.
			CustomGearChangeProcedure.removeGear4Modifiers(npc);
			npc.m_21195_(MinepieceModMobEffects.GEAR.get());         // clear to re-apply
			npc.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 3000, 10, true, true));
			setLaughPose(npc);
			// Errors from the burst hit are swallowed so the rest of the transform, including the
			// heal, still runs.
			try { AwakeningEffects.hit(sl, npc, p, BURST_RADIUS, BURST_DAMAGE, BURST_KNOCKBACK); } catch (Throwable ignored) {}
			Gear5Shockwave.spawn(sl, npc, p, BURST_RADIUS * 1.6, 4f);
			RubberTerrain.burst(sl, p, 10.0, 120);
			VfxNet.send(sl, VfxId.TRANSFORM, p, Vec3.f_82478_, (float) h, npc.m_20205_(), 0f, 0);
			VfxNet.send(sl, VfxId.HAKI_ACTIVATE, p, npc.m_20154_(), (float) h, npc.m_20205_(), 1f, 1);
			VfxNet.send(sl, VfxId.HAKI_BURST, p, npc.m_20154_(), (float) h, npc.m_20205_(), 1f, 9);
			sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, umpremakeSoundEvents.LUFFY_OREWA.get(), SoundSource.HOSTILE, 4.0f, 1.0f);
			sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, umpremakeSoundEvents.LUFFY_HAKI_TRANSFORM.get(), SoundSource.HOSTILE, 4.0f, 1.0f);
			sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, net.minecraft.sounds.SoundEvents.f_11913_, SoundSource.HOSTILE, 4.0f, 0.6f);
			sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, net.minecraft.sounds.SoundEvents.f_11736_, SoundSource.HOSTILE, 3.0f, 1.8f);
			sl.m_8767_(ParticleTypes.f_123747_, p.f_82479_, p.f_82480_ + h * 0.5, p.f_82481_, 3, 0.3, 0.3, 0.3, 0.0);
			sl.m_8767_(ParticleTypes.f_123812_, p.f_82479_, p.f_82480_ + 0.5, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
			sl.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_ + h * 0.5, p.f_82481_, 120, 1.2, h * 0.6, 1.2, 0.5);
			sl.m_8767_(ParticleTypes.f_123796_, p.f_82479_, p.f_82480_ + 0.3, p.f_82481_, 80, 3.5, 0.3, 3.5, 0.25);
			Gear5Network.shake(sl, p, 80, 0.6f);
			try {
				NpcGear5Cutscene.titleGear5(sl, p);
			} catch (Throwable ignored) {}
			// The heal never lowers HP. Example: max 200 with current 1 gives 120, and current 150
			// stays 150.
			npc.m_21153_(Math.max(npc.m_21223_(), (float) (npc.m_21233_() * HEAL_FRACTION)));
		}

		if (age % 4 == 0) { // expanding haki pulse
			// The pulse starts at counter 124 with radius 1.8 and grows 1.8 every 4 ticks,
			// reaching about 111.6 at counter 368.
			double r = (age - 120) * 0.45;
			for (int i = 0; i < 16; i++) {
				double a = i * (Math.PI / 8);
				sl.m_8767_(ParticleTypes.f_123796_, p.f_82479_ + Math.cos(a) * r, p.f_82480_ + 0.2, p.f_82481_ + Math.sin(a) * r, 1, 0.1, 0.02, 0.1, 0.02);
			}
		}

		// The laugh pose is sent a second time 21 ticks after the transform.
		if (age == 142) setLaughPose(npc);
		// The script ends at TOTAL. finish removes KEY_T, so active() turns false and every
		// damage, knockback and effect guard stops applying.
		if (age >= TOTAL) finish(npc, t);
	}

	private static void finish(LivingEntity npc, CompoundTag t) {
		t.m_128473_(KEY_T);
		setDeathPose(npc, false); // back to the "empty" pose
		// The KEY_INV and KEY_NOAI flags are removed whatever their value, so a later awakening
		// starts from clean markers.
		if (t.m_128471_(KEY_INV)) npc.m_20331_(false); // only undo invulnerability set in begin
		t.m_128473_(KEY_INV);
		if (npc instanceof Mob m && t.m_128471_(KEY_NOAI)) m.m_21557_(false); // restore AI if it had it before
		t.m_128473_(KEY_NOAI);
		// Short grace period after the awakening
		npc.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 3, false, false));
		// Keeps at least 20 ticks of this timer after release and never shortens a longer value
		// already set.
		npc.f_19802_ = Math.max(npc.f_19802_, 20);
		npc.f_19864_ = true;
		try {
			if (npc.m_9236_() instanceof ServerLevel psl) {
				NpcGear5Camera.finish(psl, npc);
				NpcGear5Cutscene.titleNika(psl, npc.m_20182_());
			}
		} catch (Throwable ignored) {
		}
	}

	/** Plays the Gear 5 transform burst and starts a laugh hold of {@link #LAUGH_TICKS} ticks. */
	public static void transformEntry(LivingEntity npc) {
		// The laugh hold is separate from the awakening timeline. tickLaugh counts it down only
		// while no awakening is running.
		npc.getPersistentData().m_128405_(KEY_LAUGH, LAUGH_TICKS);
		setLaughPose(npc);
		if (npc.m_9236_() instanceof ServerLevel sl) {
			Vec3 p = npc.m_20182_();
			double h = npc.m_20206_();
			try { AwakeningEffects.hit(sl, npc, p, BURST_RADIUS, BURST_DAMAGE, BURST_KNOCKBACK); } catch (Throwable ignored) {}
			Gear5Shockwave.spawn(sl, npc, p, BURST_RADIUS * 1.6, 4f);
			RubberTerrain.burst(sl, p, 10.0, 120);
			VfxNet.send(sl, VfxId.TRANSFORM, p, Vec3.f_82478_, (float) h, npc.m_20205_(), 0f, 0);
			VfxNet.send(sl, VfxId.HAKI_ACTIVATE, p, npc.m_20154_(), (float) h, npc.m_20205_(), 1f, 1);
			VfxNet.send(sl, VfxId.HAKI_BURST, p, npc.m_20154_(), (float) h, npc.m_20205_(), 1f, 9);
			sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, umpremakeSoundEvents.LUFFY_OREWA.get(), SoundSource.HOSTILE, 4.0f, 1.0f);
			sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, umpremakeSoundEvents.LUFFY_HAKI_TRANSFORM.get(), SoundSource.HOSTILE, 4.0f, 1.0f);
			sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 4.0f, 0.6f);
			sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11736_, SoundSource.HOSTILE, 3.0f, 1.8f);
			sl.m_8767_(ParticleTypes.f_123747_, p.f_82479_, p.f_82480_ + h * 0.5, p.f_82481_, 3, 0.3, 0.3, 0.3, 0.0);
			sl.m_8767_(ParticleTypes.f_123812_, p.f_82479_, p.f_82480_ + 0.5, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
			sl.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_ + h * 0.5, p.f_82481_, 120, 1.2, h * 0.6, 1.2, 0.5);
			sl.m_8767_(ParticleTypes.f_123796_, p.f_82479_, p.f_82480_ + 0.3, p.f_82481_, 80, 3.5, 0.3, 3.5, 0.25);
			Gear5Network.shake(sl, p, 80, 1.0f);
		}
	}

	/** Counts down the laugh hold; re-sends the laugh pose periodically and resets the pose when it ends. */
	public static void tickLaugh(LivingEntity npc) {
		CompoundTag t = npc.getPersistentData();
		// While the awakening runs, the hold is neither decremented nor allowed to change the
		// pose. It resumes after finish.
		if (t.m_128451_(KEY_T) > 0) return; // the awakening owns the pose
		int left = t.m_128451_(KEY_LAUGH);
		if (left <= 0) return;
		// With a hold of 60, the pose is re-sent when 41, 21 and 1 ticks are left. On the last
		// tick the pose is reset to "empty".
		if (left % 20 == 1) setLaughPose(npc);
		if (left - 1 <= 0) setDeathPose(npc, false);
		t.m_128405_(KEY_LAUGH, left - 1);
	}

	private static void applyGear5Look(LivingEntity npc) {
		try { AILuffy1Procedure.applyGear5Look(npc); } catch (Throwable ignored) {}
	}

	/**
	 * Cosmetic dust at the feet: block-texture particles of the block below (if not air) plus a
	 * smoke puff. No block is changed.
	 */
	private static void dust(ServerLevel sl, LivingEntity npc, int n, double spread) {
		Vec3 p = npc.m_20182_();
		BlockState under = sl.m_8055_(BlockPos.m_274561_(p.f_82479_, p.f_82480_ - 0.3, p.f_82481_));
		if (!under.m_60795_()) {
			sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, under),
					p.f_82479_, p.f_82480_ + 0.1, p.f_82481_, n, spread, 0.1, spread, 0.15);
		}
		// The smoke puff uses half the count, rounded down, and is spawned even when the block
		// below is air.
		sl.m_8767_(ParticleTypes.f_123759_, p.f_82479_, p.f_82480_ + 0.2, p.f_82481_, n / 2, spread, 0.1, spread, 0.05);
	}

	/** Sets the collapsed "death" pose, or resets to "empty", and sends it to clients. */
	private static void setDeathPose(LivingEntity npc, boolean on) {
		try {
			if (npc instanceof IAnimatableEntity ae) {
				String anim = on ? DEATH_ANIM : "empty";
				ae.setAnimation(anim);
				ae.setAnimationProcedure(anim);
				Gear5Network.sendNpcAnim(npc, anim);
			}
		} catch (Throwable ignored) {
		}
	}

	/** Sets the Gear 5 laugh pose and sends it to clients. */
	private static void setLaughPose(LivingEntity npc) {
		try {
			if (npc instanceof IAnimatableEntity ae) {
				ae.setAnimation(LAUGH_ANIM);
				ae.setAnimationProcedure(LAUGH_ANIM);
				Gear5Network.sendNpcAnim(npc, LAUGH_ANIM);
				NpcAnim.set(npc, LAUGH_ANIM);
			}
		} catch (Throwable ignored) {
		}
	}

	/** Removes this NPC's snakeman arms within 160 blocks. */
	private static void discardSnakemanArms(LivingEntity npc) {
		try {
			for (SnakemanArmEntity arm : npc.m_9236_().m_6443_(
					SnakemanArmEntity.class, npc.m_20191_().m_82400_(160), a -> a.ownerId() == npc.m_19879_())) {
				arm.m_146870_();
			}
		} catch (Throwable ignored) {
		}
	}
}
