/*
 * Turns entity state into visual-effect packets on the server each living tick, sent through
 * VfxNet. onTick routes each entity three ways: KaidouEntity to kaido, Seiryu-using players to
 * kaidoPlayer (which remaps the skill id and calls kaidoForcedForm), and everything else to tagged
 * for projectiles. All per-entity state lives in persistent NBT. The kvfx_lx/ly/lz keys hold last
 * position, kvfx_form the last form, kvfx_skill the tracked skill, kvfx_t the ticks spent in it,
 * and kvfx_flags the once-per-skill bits. Projectiles that tagged marks with T_TAG get a final
 * impact effect from onLeave when they are removed.
 */
package net.mcreator.umpremake.kaidovfx.server;

import java.util.List;

import net.mcreator.minepiece.entity.KaidouEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.ReturnEntitySizeProcedure;
import net.mcreator.umpremake.KaidoDragonManager;
import net.mcreator.umpremake.kaidovfx.net.VfxId;
import net.mcreator.umpremake.kaidovfx.net.VfxNet;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class KaidoVfxHandler {

	/**
	 * Reach of the breath ray cast, and the beam length sent when the ray hits no block; public so
	 * other code can match it.
	 */
	public static final double BREATH_LEN = 24.0;
	/**
	 * Boolean key that tagged sets on projectiles it attributes to a Kaido; onLeave checks it
	 * before any impact effect.
	 */
	private static final String T_TAG = "kvfx_tag";

	@SubscribeEvent
	public void onTick(LivingEvent.LivingTickEvent ev) {
		LivingEntity e = ev.getEntity();
		// Client-side ticks are ignored so effects are only emitted once, from the server.
		if (!(e.m_9236_() instanceof ServerLevel lv))
			return;
		if (e instanceof KaidouEntity)
			kaido(lv, e);
		else if (e instanceof ServerPlayer sp && KaidoDragonManager.isSeiryuUser(sp))
			kaidoPlayer(lv, sp);
		else
			tagged(lv, e);
	}

	private void kaidoPlayer(ServerLevel lv, LivingEntity e) {
		CompoundTag pd = e.getPersistentData();
		// Player form is only 2 or 0, chosen by dragon mode rather than an attribute, and it is
		// passed on as a forced form.
		int form = KaidoDragonManager.isDragonMode(e instanceof Player pl ? pl : null) ? 2 : 0;
		double raw = pd.m_128459_("skill");
		// Temporarily remap the player's skill id onto the boss skill ids, restored afterwards
		int sub = raw > 0 ? (int) (raw % 50) : -1;
		// Example: a raw skill of 73 gives 73 % 50 = 23, which maps to 360. A raw value of 0 or
		// below gives -1, then 0, which kaidoForcedForm treats as inactive.
		int mapped = switch (sub) {
			case 23 -> 360;
			case 24 -> 362;
			case 25 -> 25;
			case 26 -> 26;
			case 27 -> 361;
			case 29 -> 29;
			default -> 0;
		};
		pd.m_128347_("skill", (double) mapped);
		// The finally block restores the raw value even if effect code throws, so other readers of
		// "skill" never see the mapped id. kvfx_skill, however, stores the mapped id.
		try {
			kaidoForcedForm(lv, e, form);
		} finally {
			pd.m_128347_("skill", raw);
		}
	}

	/**
	 * Same pipeline as kaido but with the form supplied by the caller, no early return for form 0,
	 * and a guarded size lookup.
	 */
	private void kaidoForcedForm(ServerLevel lv, LivingEntity e, int forceForm) {
		CompoundTag pd = e.getPersistentData();
		int form = forceForm;
		float H, W;
		// Dragon form scales the readings and puts floors under them. Example: readings of 1.8 and
		// 0.6 give H = max(4, 3.96) = 4 and W = max(2, 1.2) = 2.
		if (form == 2) { H = Math.max(4.0F, e.m_20206_() * 2.2F); W = Math.max(2.0F, e.m_20205_() * 2.0F); }
		else           { H = Math.max(1.6F, e.m_20206_());          W = Math.max(0.7F, e.m_20205_() * 1.35F); }
		Vec3 pos = e.m_20182_();
		Vec3 delta = Vec3.f_82478_;
		// delta is the movement since the previous tick; it stays zero on the first tick because
		// no last position is stored yet.
		if (pd.m_128441_("kvfx_lx"))
			delta = pos.m_82546_(new Vec3(pd.m_128459_("kvfx_lx"), pd.m_128459_("kvfx_ly"), pd.m_128459_("kvfx_lz")));
		pd.m_128347_("kvfx_lx", pos.f_82479_);
		pd.m_128347_("kvfx_ly", pos.f_82480_);
		pd.m_128347_("kvfx_lz", pos.f_82481_);
		// The first form seen is stored silently, so an entity spawning in a form does not emit
		// TRANSFORM; only later changes do.
		if (!pd.m_128441_("kvfx_form"))
			pd.m_128405_("kvfx_form", form);
		if (pd.m_128451_("kvfx_form") != form) {
			pd.m_128405_("kvfx_form", form);
			VfxNet.send(lv, VfxId.TRANSFORM, pos, Vec3.f_82478_, H, W, 0f, form);
		}
		boolean haki = e.m_21023_(MinepieceModMobEffects.SOVEREIGN_HAKI.get());
		// Bit 0 is haki and the form sits from bit 1 up. Example: form 2 with haki gives 1 | 4 =
		// 5.
		int auraBits = (haki ? 1 : 0) | (form << 1);
		// The ambient aura is sent only when f_19797_ is a multiple of 3, i.e. every third tick.
		if (e.f_19797_ % 3 == 0)
			VfxNet.send(lv, VfxId.AURA, pos, Vec3.f_82478_, H, W, 0f, auraBits);

		double skill = pd.m_128459_("skill");
		boolean active = skill > 0 && e.m_21023_(MinepieceModMobEffects.SKILL.get());
		// Resetting kvfx_skill to 0 makes a later use of the same skill count as new, restarting t
		// and the once flags.
		if (!active) {
			pd.m_128347_("kvfx_skill", 0.0);
			return;
		}
		// On a skill change t and flags restart, so t is 1 on the first active tick of each skill.
		if (pd.m_128459_("kvfx_skill") != skill) {
			pd.m_128347_("kvfx_skill", skill);
			pd.m_128405_("kvfx_t", 0);
			pd.m_128405_("kvfx_flags", 0);
		}
		int t = pd.m_128451_("kvfx_t") + 1;
		pd.m_128405_("kvfx_t", t);

		Vec3 look = e.m_20154_();
		double size = 1.0;
		// If the size procedure throws, size keeps its default of 1.0.
		try { size = ReturnEntitySizeProcedure.execute(e); } catch (Exception ex) {}

		switch ((int) skill) {
			case 3168 -> {
				// Fires at t = 1, 9, 17, 25, 33 and 41, six bursts. The float grows as t/40 (41
				// gives 1.025) and the int counts 0 to 5.
				if (t <= 41 && t % 8 == 1)
					VfxNet.send(lv, VfxId.HAKI_BURST, pos, look, H, W, t / 40f, t / 8);
			}
			case 255 -> {
				if (once(pd, 1))
					VfxNet.send(lv, VfxId.HAKI_ACTIVATE, pos, look, H, W, 1f, auraBits);
			}
			case 360 -> {
				double cnt3 = pd.m_128459_("cnt3");
				double cnt6 = pd.m_128459_("cnt6");
				double cnt1 = pd.m_128459_("cnt1");
				// cnt3 of 0 is the charge phase. Example: cnt6 = 2 gives strength 0.4, and from
				// cnt6 = 5 an overcharge is added every tenth t.
				if (cnt3 == 0) {
					float g = (float) Mth.m_14008_(cnt6 / 5.0, 0, 1);
					VfxNet.send(lv, VfxId.THUNDER_CHARGE, pos, look, H, W, g, auraBits);
					if (cnt6 >= 5 && t % 10 == 0)
						VfxNet.send(lv, VfxId.THUNDER_OVERCHARGE, pos, look, H, W, 1f, auraBits);
				} else {
					if (once(pd, 1))
						VfxNet.send(lv, VfxId.THUNDER_LAUNCH, pos, look, H, W, 1f, auraBits);
					// The dash lasts while cnt1 is below 3 + 2 × size, so size 1 gives 5. A dash
					// tick with a near-zero delta sends nothing, and THUNDER_END fires once the
					// threshold is reached.
					double dash = 3.0 + 2.0 * size;
					if (cnt1 < dash) {
						if (delta.m_82556_() > 1.0e-4)
							VfxNet.send(lv, VfxId.THUNDER_DASH, pos, delta, H, W, 1f, auraBits);
					} else if (once(pd, 2))
						VfxNet.send(lv, VfxId.THUNDER_END, pos, look, H, W, 1f, auraBits);
				}
			}
			case 361 -> {
				double cnt1 = pd.m_128459_("cnt1");
				// Ascent strength is 0 on the skill's first tick and 1 after.
				if (cnt1 == 0)
					VfxNet.send(lv, VfxId.ASCENT, pos, new Vec3(0, 1, 0), H, W, t == 1 ? 0f : 1f, auraBits);
				else {
					if (once(pd, 1))
						VfxNet.send(lv, VfxId.DIVE_START, pos, look, H, W, 1f, auraBits);
					if (delta.m_82556_() > 1.0e-4)
						VfxNet.send(lv, VfxId.DIVE_TRAIL, pos, delta, H, W, 1f, auraBits);
					// cnt1 over 30 forces the impact even without ground contact or the COLLIDED
					// effect. The cnt1 > 2 test blocks an impact in the first dive ticks.
					boolean hit = e.m_20096_() || e.m_21023_(MinepieceModMobEffects.COLLIDED.get()) || cnt1 > 30;
					if (cnt1 > 2 && hit && once(pd, 2))
						VfxNet.send(lv, VfxId.DIVE_IMPACT, pos, look, H, W, 1f, auraBits);
				}
			}
			case 26 -> {
				double cnt1 = pd.m_128459_("cnt1");
				Vec3 m = mouth(e);
				// cnt1 0 to 14 charges with strength cnt1/14, 15 to 24 fires the beam, and from 25
				// nothing is sent.
				if (cnt1 < 15) {
					float g = (float) Mth.m_14008_(cnt1 / 14.0, 0, 1);
					VfxNet.send(lv, VfxId.BREATH_CHARGE, m, look, H, W, g, auraBits);
				} else if (cnt1 < 25) {
					Vec3 end = m.m_82549_(look.m_82490_(BREATH_LEN));
					// The ray starts at the mouth, runs BREATH_LEN along the look vector and
					// ignores fluids, so water does not shorten the beam.
					BlockHitResult r = lv.m_45547_(new ClipContext(m, end,
						ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, e));
					boolean blocked = r.m_6662_() != HitResult.Type.MISS;
					double len = blocked ? r.m_82450_().m_82554_(m) : BREATH_LEN;
					// Beam width has a floor of 0.55; W = 3 gives 1.26. For this packet the float
					// slot carries the length and the int slot the blocked flag instead of
					// auraBits.
					float bw = (float) Math.max(0.55, W * 0.42);
					VfxNet.send(lv, VfxId.BREATH_BEAM, m, look, H, bw, (float) len, blocked ? 1 : 0);
					// The impact is sent on even ticks only, at the hit point, with the struck
					// face's normal as direction.
					if (blocked && t % 2 == 0) {
						Vec3 n = new Vec3(r.m_82434_().m_122429_(), r.m_82434_().m_122430_(), r.m_82434_().m_122431_());
						VfxNet.send(lv, VfxId.BREATH_IMPACT, r.m_82450_(), n, H, W, 1f, auraBits);
					}
				}
			}
			case 362 -> {
				double cnt1 = pd.m_128459_("cnt1");
				double cnt6 = pd.m_128459_("cnt6");
				Vec3 m = mouth(e);
				// Charge strength follows cnt6 while cnt1 is below 8; from 8 the release fires
				// once.
				if (cnt1 < 8) {
					float g = (float) Mth.m_14008_(cnt6 / 5.0, 0, 1);
					VfxNet.send(lv, VfxId.ORB_CHARGE, m, look, H, W, g, auraBits);
				} else if (once(pd, 1))
					VfxNet.send(lv, VfxId.ORB_RELEASE, m, look, H, W, 1f, auraBits);
			}
			case 25 -> {
				double cnt1 = pd.m_128459_("cnt1");
				if (cnt1 < 15)
					VfxNet.send(lv, VfxId.WIND_GATHER, pos, look, H, W, (float) Mth.m_14008_(cnt1 / 14.0, 0, 1), auraBits);
			}
			case 29 -> {
				double cnt1 = pd.m_128459_("cnt1");
				if (cnt1 <= 20) {
					// While cnt1 is 0 to 20, an extra aura with bit 8 set is sent every tick, and
					// a pulse every fifth t (1, 6, 11…) carries cnt1/20 and a pulse index.
					VfxNet.send(lv, VfxId.AURA, pos, Vec3.f_82478_, H, W, 1f, auraBits | 8);
					if (t % 5 == 1)
						VfxNet.send(lv, VfxId.IKOKU_PULSE, pos, look, H, W, (float) (cnt1 / 20.0), t / 5);
				}
			}
		}
	}

	private void kaido(ServerLevel lv, LivingEntity e) {
		CompoundTag pd = e.getPersistentData();
		// Form comes from the FORM attribute here. H and W are the raw readings, unlike the player
		// path.
		int form = formOf(e);
		float H = e.m_20206_(), W = e.m_20205_();
		Vec3 pos = e.m_20182_();
		Vec3 delta = Vec3.f_82478_;
		if (pd.m_128441_("kvfx_lx"))
			delta = pos.m_82546_(new Vec3(pd.m_128459_("kvfx_lx"), pd.m_128459_("kvfx_ly"), pd.m_128459_("kvfx_lz")));
		pd.m_128347_("kvfx_lx", pos.f_82479_);
		pd.m_128347_("kvfx_ly", pos.f_82480_);
		pd.m_128347_("kvfx_lz", pos.f_82481_);
		if (!pd.m_128441_("kvfx_form"))
			pd.m_128405_("kvfx_form", form);
		if (pd.m_128451_("kvfx_form") != form) {
			pd.m_128405_("kvfx_form", form);
			VfxNet.send(lv, VfxId.TRANSFORM, pos, Vec3.f_82478_, H, W, 0f, form);
		}
		// An untransformed Kaido only gets form bookkeeping and TRANSFORM packets, and its
		// kvfx_skill is left as it was.
		if (form < 1)
			return;
		boolean haki = e.m_21023_(MinepieceModMobEffects.SOVEREIGN_HAKI.get());
		int auraBits = (haki ? 1 : 0) | (form << 1);
		if (e.f_19797_ % 3 == 0)
			VfxNet.send(lv, VfxId.AURA, pos, Vec3.f_82478_, H, W, 0f, auraBits);

		double skill = pd.m_128459_("skill");
		boolean active = skill > 0 && e.m_21023_(MinepieceModMobEffects.SKILL.get());
		if (!active) {
			pd.m_128347_("kvfx_skill", 0.0);
			return;
		}
		if (pd.m_128459_("kvfx_skill") != skill) {
			pd.m_128347_("kvfx_skill", skill);
			pd.m_128405_("kvfx_t", 0);
			pd.m_128405_("kvfx_flags", 0);
		}
		int t = pd.m_128451_("kvfx_t") + 1;
		pd.m_128405_("kvfx_t", t);

		Vec3 look = e.m_20154_();
		// Unlike the player path, an exception here propagates out of the tick handler.
		double size = ReturnEntitySizeProcedure.execute(e);

		switch ((int) skill) {
			case 3168 -> {
				if (t <= 41 && t % 8 == 1)
					VfxNet.send(lv, VfxId.HAKI_BURST, pos, look, H, W, t / 40f, t / 8);
			}
			case 255 -> {
				if (once(pd, 1))
					VfxNet.send(lv, VfxId.HAKI_ACTIVATE, pos, look, H, W, 1f, auraBits);
			}
			case 360 -> {
				double cnt3 = pd.m_128459_("cnt3");
				double cnt6 = pd.m_128459_("cnt6");
				double cnt1 = pd.m_128459_("cnt1");
				if (cnt3 == 0) {
					float g = (float) Mth.m_14008_(cnt6 / 5.0, 0, 1);
					VfxNet.send(lv, VfxId.THUNDER_CHARGE, pos, look, H, W, g, auraBits);
					if (cnt6 >= 5 && t % 10 == 0)
						VfxNet.send(lv, VfxId.THUNDER_OVERCHARGE, pos, look, H, W, 1f, auraBits);
				} else {
					if (once(pd, 1))
						VfxNet.send(lv, VfxId.THUNDER_LAUNCH, pos, look, H, W, 1f, auraBits);
					double dash = 3.0 + 2.0 * size;
					if (cnt1 < dash) {
						if (delta.m_82556_() > 1.0e-4)
							VfxNet.send(lv, VfxId.THUNDER_DASH, pos, delta, H, W, 1f, auraBits);
					} else if (once(pd, 2))
						VfxNet.send(lv, VfxId.THUNDER_END, pos, look, H, W, 1f, auraBits);
				}
			}
			case 361 -> {
				double cnt1 = pd.m_128459_("cnt1");
				if (cnt1 == 0)
					VfxNet.send(lv, VfxId.ASCENT, pos, new Vec3(0, 1, 0), H, W, t == 1 ? 0f : 1f, auraBits);
				else {
					if (once(pd, 1))
						VfxNet.send(lv, VfxId.DIVE_START, pos, look, H, W, 1f, auraBits);
					if (delta.m_82556_() > 1.0e-4)
						VfxNet.send(lv, VfxId.DIVE_TRAIL, pos, delta, H, W, 1f, auraBits);
					boolean hit = e.m_20096_() || e.m_21023_(MinepieceModMobEffects.COLLIDED.get()) || cnt1 > 30;
					if (cnt1 > 2 && hit && once(pd, 2))
						VfxNet.send(lv, VfxId.DIVE_IMPACT, pos, look, H, W, 1f, auraBits);
				}
			}
			case 26 -> {
				double cnt1 = pd.m_128459_("cnt1");
				Vec3 m = mouth(e);
				if (cnt1 < 15) {
					float g = (float) Mth.m_14008_(cnt1 / 14.0, 0, 1);
					VfxNet.send(lv, VfxId.BREATH_CHARGE, m, look, H, W, g, auraBits);
				} else if (cnt1 < 25) {
					Vec3 end = m.m_82549_(look.m_82490_(BREATH_LEN));
					BlockHitResult r = lv.m_45547_(new ClipContext(m, end,
						ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, e));
					boolean blocked = r.m_6662_() != HitResult.Type.MISS;
					double len = blocked ? r.m_82450_().m_82554_(m) : BREATH_LEN;
					float bw = (float) Math.max(0.55, W * 0.42);
					VfxNet.send(lv, VfxId.BREATH_BEAM, m, look, H, bw, (float) len, blocked ? 1 : 0);
					if (blocked && t % 2 == 0) {
						Vec3 n = new Vec3(r.m_82434_().m_122429_(), r.m_82434_().m_122430_(), r.m_82434_().m_122431_());
						VfxNet.send(lv, VfxId.BREATH_IMPACT, r.m_82450_(), n, H, W, 1f, auraBits);
					}
				}
			}
			case 362 -> {
				double cnt1 = pd.m_128459_("cnt1");
				double cnt6 = pd.m_128459_("cnt6");
				Vec3 m = mouth(e);
				if (cnt1 < 8) {
					float g = (float) Mth.m_14008_(cnt6 / 5.0, 0, 1);
					VfxNet.send(lv, VfxId.ORB_CHARGE, m, look, H, W, g, auraBits);
				} else if (once(pd, 1))
					VfxNet.send(lv, VfxId.ORB_RELEASE, m, look, H, W, 1f, auraBits);
			}
			case 25 -> {
				double cnt1 = pd.m_128459_("cnt1");
				if (cnt1 < 15)
					VfxNet.send(lv, VfxId.WIND_GATHER, pos, look, H, W, (float) Mth.m_14008_(cnt1 / 14.0, 0, 1), auraBits);
			}
			case 29 -> {
				double cnt1 = pd.m_128459_("cnt1");
				if (cnt1 <= 20) {
					VfxNet.send(lv, VfxId.AURA, pos, Vec3.f_82478_, H, W, 1f, auraBits | 8);
					if (t % 5 == 1)
						VfxNet.send(lv, VfxId.IKOKU_PULSE, pos, look, H, W, (float) (cnt1 / 20.0), t / 5);
				}
			}
		}
	}

	private void tagged(ServerLevel lv, LivingEntity e) {
		EntityType<?> type = e.m_6095_();
		boolean energy = type == MinepieceModEntities.ENTITY_ENERGY.get();
		boolean tornado = type == MinepieceModEntities.TORNADO.get();
		boolean slash = type == MinepieceModEntities.PROJECTILE_SLASH.get();
		// Only the energy, tornado and slash entity types get effects; others return at once.
		if (!energy && !tornado && !slash)
			return;
		CompoundTag pd = e.getPersistentData();
		// Tag freshly spawned projectiles only when a nearby transformed Kaido is using the matching skill
		if (!pd.m_128471_(T_TAG)) {
			// Attribution is tried only in the first four ticks of an entity's life. Once tagged,
			// the entity keeps its trail on every later tick.
			if (e.f_19797_ > 4)
				return;
			// Energy projectiles belong to skill 362 and tornadoes and slashes to skill 25.
			KaidouEntity owner = findOwner(lv, e, energy ? 362 : 25);
			if (owner == null)
				return;
			pd.m_128379_(T_TAG, true);
			if (slash)
				VfxNet.send(lv, VfxId.WIND_SLASH_BURST, e.m_20182_(), owner.m_20154_(), owner.m_20206_(), owner.m_20205_(), 1f, 0);
		}
		if (energy) {
			Vec3 d = e.m_20184_();
			// When motion is near zero the trail falls back to the entity's look direction so it
			// still has a heading.
			if (d.m_82556_() < 1.0e-4)
				d = e.m_20154_();
			boolean haki = pd.m_128471_("kvfx_haki");
			// The trail is placed at half height, with size taken as the larger of the two
			// dimensions.
			VfxNet.send(lv, VfxId.ORB_TRAIL, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(), d, Math.max(e.m_20206_(), e.m_20205_()), e.m_20205_(), 1f, haki ? 1 : 0);
		} else if (tornado) {
			if (e.f_19797_ % 2 == 0)
				VfxNet.send(lv, VfxId.TORNADO_TICK, e.m_20182_(), Vec3.f_82478_, e.m_20206_(), e.m_20205_(), 1f, 0);
		} else
			VfxNet.send(lv, VfxId.SLASH_TRAIL, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(), e.m_20154_(), Math.max(e.m_20206_(), 1f), e.m_20205_(), 1f, 0);
	}

	@SubscribeEvent
	public void onLeave(EntityLeaveLevelEvent ev) {
		Entity en = ev.getEntity();
		if (!(ev.getLevel() instanceof ServerLevel lv))
			return;
		if (!en.getPersistentData().m_128471_(T_TAG))
			return;
		Entity.RemovalReason rr = en.m_146911_();
		// Removals with no reason, or whose reason fails m_146965_, produce no effect.
		if (rr == null || !rr.m_146965_())
			return;
		// Only energy projectiles get a removal impact; tagged tornadoes and slashes end silently.
		if (en.m_6095_() == MinepieceModEntities.ENTITY_ENERGY.get())
			VfxNet.send(lv, VfxId.ORB_IMPACT, en.m_20185_(), en.m_20186_() + en.m_20206_() * 0.5, en.m_20189_(), Vec3.f_82478_, Math.max(en.m_20206_(), en.m_20205_()), en.m_20205_(), 1f, en.getPersistentData().m_128471_("kvfx_haki") ? 1 : 0);
	}

	private static KaidouEntity findOwner(ServerLevel lv, LivingEntity spawned, int skillId) {
		// The search covers the spawned entity's box inflated by 14 blocks and keeps the nearest
		// transformed Kaido whose skill matches, by m_20280_.
		List<KaidouEntity> list = lv.m_45976_(KaidouEntity.class, spawned.m_20191_().m_82400_(14.0));
		KaidouEntity best = null;
		double bd = Double.MAX_VALUE;
		for (KaidouEntity k : list) {
			if (formOf(k) < 1 || (int) k.getPersistentData().m_128459_("skill") != skillId)
				continue;
			double d = k.m_20280_(spawned);
			if (d < bd) { bd = d; best = k; }
		}
		// The owner's haki state is copied onto an energy projectile so its trail and impact can
		// read it after the owner changes.
		if (best != null && skillId == 362)
			spawned.getPersistentData().m_128379_("kvfx_haki", best.m_21023_(MinepieceModMobEffects.SOVEREIGN_HAKI.get()));
		return best;
	}


	public static Vec3 mouth(LivingEntity e) {
		// Adding 90° turns yaw into a forward vector. Example: yaw 0, pitch 0 and width 2 give d =
		// 3, so the point sits 3 along +z at three-quarter height. Positive pitch lowers it.
		double yaw = Math.toRadians(e.m_146908_() + 90.0F);
		double pitch = Math.toRadians(e.m_146909_());
		double d = 1.0F + e.m_20205_();
		return new Vec3(
			e.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * d,
			e.m_20186_() + e.m_20206_() * 0.75 - Math.sin(pitch) * d,
			e.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * d);
	}

	public static int formOf(LivingEntity e) {
		Attribute a = MinepieceModAttributes.FORM.get();
		AttributeInstance inst = e.m_21051_(a);
		// The attribute value is rounded, so 1.6 gives 2; entities without the attribute count as
		// form 0.
		return inst == null ? 0 : (int) Math.round(inst.m_22115_());
	}

	// Returns true only the first time the given flag bit is set during the current skill
	private static boolean once(CompoundTag pd, int bit) {
		// Flags are cleared whenever the tracked skill changes, so each bit (1 or 2 here) can fire
		// once per skill use.
		int f = pd.m_128451_("kvfx_flags");
		if ((f & bit) != 0)
			return false;
		pd.m_128405_("kvfx_flags", f | bit);
		return true;
	}
}
