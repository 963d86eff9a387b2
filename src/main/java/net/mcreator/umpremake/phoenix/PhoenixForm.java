package net.mcreator.umpremake.phoenix;

import java.util.List;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.CostReCalculateProcedure;
import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.mcreator.umpremake.advancement.AwakeningProgression;
import net.mcreator.umpremake.phoenix.client.PhoenixClientState;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;

/**
 * Phoenix full form state.
 *
 * While in form the player is hidden under a {@link PhoenixFormEntity} body, may fly,
 * is protected from fall damage, and the form ends after {@link #FORM_DURATION_TICKS},
 * when the fruit is lost or when minepiece's FORM attribute drops to 0.
 *
 * State is a persistent NBT flag plus a {@link PhoenixClientState} mirror on the client.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class PhoenixForm {

	/**
	 * Skill id for the full form; this class never reads it.
	 */
	public static final String FORM_ID = "toritori_phoenix_full";

	/**
	 * 60 * 60 = 3600 ticks, which is three minutes at 20 ticks per second.
	 */
	public static final int FORM_DURATION_TICKS = 60 * 60;

	private static final String KEY = "umpremake_phoenix_form";
	private static final String START_KEY = "umpremake_phoenix_form_start";

	/** Whether the player is in the Phoenix full form (client side reads the mirrored state). */
	public static boolean isFull(Player p) {
		if (p.m_9236_().m_5776_()) {
			// The client has no persistent flag, so it reads the mirror that PhoenixNet.sendState
			// fills. A null result counts as not in form.
			Boolean c = DistExecutor.unsafeCallWhenOn(Dist.CLIENT,
					() -> () -> PhoenixClientState.isFull(p.m_20148_()));
			return c != null && c;
		}
		// On the server, a player with no stored flag reads as false, so the form is off by
		// default.
		return p.getPersistentData().m_128471_(KEY);
	}

	public static boolean hasFruit(Player p) {
		return ReturnCharactorDevilFrutiProcedure.execute(p).m_41720_()
				== MinepieceModItems.ITEM_DEVIL_FRUIT_TORI_TORI_PHOENIX.get();
	}

	/** minepiece's FORM attribute value. 0 if absent. */
	public static double minePieceForm(Player p) {
		AttributeInstance form = p.m_21051_(MinepieceModAttributes.FORM.get());
		return form == null ? 0D : form.m_22135_();
	}

	/** Enter full form. Gated behind the 1,500,000,000 bounty advancement; returns whether it actually fired. */
	public static boolean enter(ServerPlayer p) {
		// This also stops a second enter from resetting the start time or spawning a second burst.
		if (!hasFruit(p) || isFull(p)) return false;
		if (!AwakeningProgression.hasAdvancement(p, "minepiece:grade_1500_m")) {
			p.m_5661_(Component.m_237113_(
					"§cThe full phoenix sleeps: reach a 1,500,000,000 bounty to unlock it."), true);
			return false;
		}
		p.getPersistentData().m_128379_(KEY, true);
		// The start time comes from the overworld clock, so it is the same in every dimension the
		// player moves to.
		p.getPersistentData().m_128356_(START_KEY, gameTime(p));
		// This must run after the flag is set, because it reads isFull to choose the full-form
		// move name.
		refreshSelectedTechnique(p);
		ensureEntity(p);
		burst(p);                       // immediate self FX, independent of the entity
		PhoenixNet.sendState(p, true);

		// Shortly after, play the spawn clip on the player's form body.
		if (p.m_9236_() instanceof ServerLevel sl) {
			// The body is searched for 2 ticks later rather than now, so the entity ensureEntity
			// just added can be found first.
			PhoenixFx.later(sl, 2, () -> {
				for (PhoenixFormEntity body : sl.m_6443_(PhoenixFormEntity.class,
						p.m_20191_().m_82400_(32), e -> e.getOwner() == p)) {
					PhoenixNet.sendAnim(body, "spawn");
				}
			});
		}
		return true;
	}

	/**
	 * Overworld game time keeps advancing while the player is in another dimension, so the form
	 * still expires there.
	 */
	private static long gameTime(ServerPlayer p) {
		return p.f_8924_.m_129783_().m_46467_();
	}

	public static void exit(ServerPlayer p) {
		// This guard lets onTick, onLogout and onDeath all call exit without repeating the
		// cleanup.
		if (!isFull(p)) return;
		p.getPersistentData().m_128379_(KEY, false);
		p.getPersistentData().m_128473_(START_KEY);
		// The flag is cleared first, so this switches the slot back to the base skill name.
		refreshSelectedTechnique(p);
		p.m_6842_(false);   // show the player again
		// Creative and spectator players keep their own flight, which is only taken away from
		// survival players.
		if (!p.m_7500_() && !p.m_5833_()) {
			p.m_150110_().f_35936_ = false;
			p.m_150110_().f_35935_ = false;
			p.m_6885_();
		}
		// 0.05 is the vanilla default; in form, onTick raises it to 0.075.
		p.m_150110_().m_35943_(0.05f);
		// A player who leaves the form mid-air gets 200 ticks (10 s) of slow falling and a reset
		// fall distance, so the landing after the form does no damage.
		if (!p.m_20096_() && !p.m_7500_() && !p.m_5833_()) {
			p.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 200, 0, false, false, false));
			p.f_19789_ = 0f;
		}
		// despawn any form body this player owns
		p.m_9236_().m_6443_(PhoenixFormEntity.class, p.m_20191_().m_82400_(48),
				e -> e.getOwner() == p).forEach(e -> e.m_146870_());
		// The client mirror is cleared last, after all server state has been restored.
		PhoenixNet.sendState(p, false);
	}

	// --- Active-slot technique mirror ------------------------------------------

	/**
	 * Updates the selected technique for the slot picked on the wheel: the full-form move
	 * name while in form, otherwise the base skill name, with its cost. Re-applied on
	 * enter/exit so entering/leaving form swaps it either way.
	 */
	private static void refreshSelectedTechnique(ServerPlayer p) {
		// This check keeps the slot wheel untouched for players who hold a different fruit.
		if (!hasFruit(p)) return; // no fruit → never touch slots
		MinepieceModVariables.PlayerVariables vars = p.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (vars == null) return;
		// PlayerSelectNumber is a double; rounding maps it to the integer case labels below.
		int slot = (int) Math.round(vars.PlayerSelectNumber);
		boolean full = isFull(p);
		String name;
		double cost;
		boolean physical = false;
		switch (slot) {
			case 21 -> { name = full ? PhoenixFullSkills.moveName(21) : Component.m_237115_("Phoenix Attack Speed").getString(); cost = 50D; physical = true; }
			case 22 -> { name = full ? PhoenixFullSkills.moveName(22) : Component.m_237115_("Ongle").getString(); cost = 100D; }
			case 23 -> { name = full ? PhoenixFullSkills.moveName(23) : Component.m_237115_("Blue Bird").getString(); cost = 150D; }
			case 25 -> { name = full ? PhoenixFullSkills.moveName(25) : Component.m_237115_("Marco Tornado").getString(); cost = 200D; }
			case 26 -> { name = full ? PhoenixFullSkills.moveName(26) : Component.m_237115_("Phoenix Flare").getString(); cost = 300D; }
			case 28 -> { name = full ? PhoenixFullSkills.moveName(28) : Component.m_237115_("Hoo In").getString(); cost = 250D; }
			// Only slot 29 costs more in full form: 700 instead of 350.
			case 29 -> { name = full ? PhoenixFullSkills.moveName(29) : Component.m_237115_("Fujiazami").getString(); cost = full ? 700D : 350D; }
			default -> { return; } // not a Phoenix slot → leave slots alone
		}
		vars.PlayerSelectName = name;
		// The adjusted cost goes to PlayerSelectCost, while the base cost is kept in
		// PlayerSelectCostOrgin.
		vars.PlayerSelectCost = CostReCalculateProcedure.execute(p, physical, cost);
		vars.PlayerSelectCostOrgin = cost;
		vars.PhysicalAttack = physical;
		vars.PassiveTechnique = false;
		vars.syncPlayerVariables(p);
	}

	// --- FX ---------------------------------------------------------------------

	private static void burst(ServerPlayer p) {
		if (!(p.m_9236_() instanceof ServerLevel sl)) return;
		SimpleParticleType blue = MinepieceModParticleTypes.PARTICLE_FLAME_BLUE.get();
		SimpleParticleType yellow = MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get();
		sl.m_8767_(blue, p.m_20185_(), p.m_20186_() + p.m_20206_() * 0.5, p.m_20189_(), 24, 0.6, 0.8, 0.6, 0.06);
		sl.m_8767_(yellow, p.m_20185_(), p.m_20186_() + p.m_20206_() * 0.5, p.m_20189_(), 14, 0.5, 0.7, 0.5, 0.04);
		// layered transform burst: flash + blast + bloom + a ring of pillars
		Vec3 c = p.m_20182_();
		PhoenixFx.flash(sl, c.m_82520_(0, 1.5, 0), 9.0);
		PhoenixFx.boom(sl, c, 2.6);
		PhoenixFx.bloom(sl, c, 6.0, 60);
		for (int i = 0; i < 12; i++) {
			// Twelve pillars are spaced 30 degrees apart on a circle of radius 4.5 blocks.
			double a = i * Math.PI * 2 / 12;
			PhoenixFx.pillar(sl, c.m_82520_(Math.cos(a) * 4.5, 0, Math.sin(a) * 4.5), 8.0, 10);
		}
		// screen shake around the transformation
		PhoenixFx.shake(sl, c, 30.0, 0.9f, 10);
	}

	// --- Entity lifecycle -------------------------------------------------------

	static void ensureEntity(ServerPlayer p) {
		// FORM is checked for null, so nothing is spawned when the entity type is not set.
		if (PhoenixEntities.FORM == null) return;
		AABB box = p.m_20191_().m_82400_(32);
		List<PhoenixFormEntity> list = p.m_9236_().m_6443_(PhoenixFormEntity.class, box,
				e -> e.getOwner() == p);
		// At most one body is kept per owner within the 32-block box.
		if (!list.isEmpty()) return;
		PhoenixFormEntity e = PhoenixEntities.FORM.m_20615_(p.m_9236_());
		if (e == null) return;
		e.setOwner(p);
		e.m_146884_(p.m_20182_());
		p.m_9236_().m_7967_(e);
	}

	// --- Game events ------------------------------------------------------------

	@SubscribeEvent
	public static void onTick(TickEvent.PlayerTickEvent ev) {
		// All logic runs only on the server, once per tick at the END phase.
		if (ev.phase != TickEvent.Phase.END || !(ev.player instanceof ServerPlayer p)) return;
		if (!isFull(p)) return;
		boolean holdingFruit = hasFruit(p);
		// Exit the form: lost the fruit, or minepiece FORM hit 0 (technique ends).
		if (!holdingFruit || minePieceForm(p) <= 0D) {
			exit(p);
			return;
		}
		// Full form lasts 3 minutes; expire server-side, then drop it.
		long now = gameTime(p);
		long start = p.getPersistentData().m_128454_(START_KEY);
		// A missing start key reads as 0, so the clock starts on the first tick in form.
		if (start <= 0) {
			p.getPersistentData().m_128356_(START_KEY, now);
		} else if (now - start >= FORM_DURATION_TICKS) {
			p.m_5661_(Component.m_237113_(
					"§6The phoenix form burns out after three minutes."), true);
			exit(p);
			return;
		}
		// Keep the player hidden under the form body and re-assert flight and the
		// form's flying speed each tick.
		p.m_6842_(true);
		if (!p.m_7500_() && !p.m_5833_()) {
			// onUpdateAbilities syncs the change to the client, so it is only sent when mayfly
			// actually changes.
			if (!p.m_150110_().f_35936_) {
				p.m_150110_().f_35936_ = true;
				p.m_6885_();
			}
			p.m_150110_().m_35943_(0.075f);
		}
		// Make sure the form body exists (server, every 20 ticks ≈ 1s).
		if ((p.f_19797_ % 20) == 0) ensureEntity(p);
	}

	@SubscribeEvent
	public static void onFall(LivingFallEvent ev) {
		// isFull works on both sides, so the fall is cancelled on the client as well as the
		// server.
		if (ev.getEntity() instanceof Player p && isFull(p)) ev.setCanceled(true);
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent ev) {
		// The form does not survive logout, so the onLogin restore path only runs if the flag is
		// still set at login.
		if (ev.getEntity() instanceof ServerPlayer p && isFull(p)) exit(p);
	}

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent ev) {
		if (ev.getEntity() instanceof ServerPlayer p) {
			PhoenixNet.sendState(p, isFull(p));
			if (isFull(p)) {
				// The form is restored here: the client mirror, invisibility, the body and flight.
				if (!p.getPersistentData().m_128441_(START_KEY)) p.getPersistentData().m_128356_(START_KEY, gameTime(p));
				p.m_6842_(true);
				ensureEntity(p);
				if (!p.m_7500_() && !p.m_5833_()) {
					p.m_150110_().f_35936_ = true;
					p.m_6885_();
				}
			}
		}
	}

	/**
	 * A death in form first tries the Phoenix auto-rebirth; if it succeeds the death is
	 * cancelled, otherwise the form ends.
	 */
	@SubscribeEvent
	public static void onDeath(LivingDeathEvent ev) {
		if (!(ev.getEntity() instanceof ServerPlayer p) || !isFull(p)) return;
		// A successful rebirth cancels the death and leaves the form on.
		if (PhoenixAbilities.tryAutoRebirth(p)) {
			ev.setCanceled(true);
			return;
		}
		exit(p);
	}

	/**
	 * This overload is for callers that only hold a LivingEntity; non-players always give false.
	 */
	public static boolean isFull(LivingEntity e) {
		return e instanceof Player p && isFull(p);
	}
}
