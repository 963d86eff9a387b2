/*
 * Runs two Raki Raki skills chosen by an entity's persistent "skill" value, and applies the
 * outcomes of a jackpot roulette. execute checks a game rule, reduces skill modulo 50, and sends
 * 21 to castTouch and 23 to castJackpot; any other value only resets skill. Every branch of
 * execute leads to endSkill, which writes skill back to 0, so a given skill value fires once.
 * castJackpot only writes the spin state (raki_spin, raki_spin_tick, raki_spin_index,
 * raki_spin_result) into the caster's persistent data. applyJackpotOutcome is public and takes the
 * result as an argument, so its caller decides when a stored result is applied.
 */
package net.mcreator.umpremake.procedures;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.minepiece.entity.MeteorEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.mcreator.umpremake.entity.GoeShockwaveEntity;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.mcreator.umpremake.util.RakiJackpotTable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Raki Raki skills, selected by the "skill" value modulo 50.
 *
 *   21 → steal luck: dash at the nearest living entity within 10 blocks, hit it
 *        for 10, put bad luck, slowness and a stun on it and luck on the caster.
 *   23 → jackpot roulette: starts a 70-tick spin with a result pre-rolled from
 *        RakiJackpotTable; applyJackpotOutcome applies a result.
 */
public class CustomSkillRakiRakiProcedure {

	public static final int RAKI_GREEN = 0x46E08A;

	public static void execute(LevelAccessor world, Entity entity) {
		if (!GameRuleHelper.isRakiRakiEnabled(world)) return;
		if (entity == null) return;
		// The double modulo keeps any fraction and the sign. For example, 71.5 % 50 gives 21.5,
		// which the int cast truncates to 21 (castTouch), while -29 stays -29 and falls to the
		// default branch.
		double skill = entity.getPersistentData().m_128459_("skill") % 50;

		switch ((int) skill) {
			case 21 -> castTouch(world, entity);
			case 23 -> castJackpot(world, entity);
			default -> endSkill(entity);
		}
	}

	/**
	 * Writes the current game time into both keys with the same tick value. Any exception is
	 * swallowed, so a failed stamp never stops the cast that called it.
	 */
	private static void stampCast(Entity entity) {
		try {
			long t = entity.m_9236_().m_46467_();
			entity.getPersistentData().m_128356_("goe_last_cast", t);
			entity.getPersistentData().m_128356_("goru_last_cast", t);
		} catch (Exception ignored) {
		}
	}

	/**
	 * ANIMATION_1 gets the animation id and ANIMATION_2 is zeroed, each only if the entity has
	 * that attribute. PlayAnimationProcedure runs either way. Non-living entities get nothing.
	 */
	private static void playAnim(LevelAccessor world, Entity entity, double anim1) {
		if (entity instanceof LivingEntity livingEntity) {
			try {
				if (livingEntity.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_1.get()))
					livingEntity.m_21051_(MinepieceModAttributes.ANIMATION_1.get()).m_22100_(anim1);
				if (livingEntity.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_2.get()))
					livingEntity.m_21051_(MinepieceModAttributes.ANIMATION_2.get()).m_22100_(0);
			} catch (Exception ignored) {
			}
			PlayAnimationProcedure.execute(world, entity);
		}
	}

	// steal the nearest neighbour's luck
	private static void castTouch(LevelAccessor world, Entity entity) {
		// Both casts need a server level and a living caster; otherwise the skill is reset with no
		// effect.
		if (!(world instanceof ServerLevel sl) || !(entity instanceof LivingEntity living)) {
			endSkill(entity);
			return;
		}
		// Stamped before the target search, so a cast that finds no target still records its cast
		// time.
		stampCast(entity);

		// nearest living foe inside 10 blocks
		AABB box = new AABB(entity.m_20185_() - 10, entity.m_20186_() - 5, entity.m_20189_() - 10,
				entity.m_20185_() + 10, entity.m_20186_() + 5, entity.m_20189_() + 10);
		// The filter drops the caster itself and any entity that fails the m_6084_ check.
		List<LivingEntity> list = sl.m_6443_(LivingEntity.class, box,
				e -> e != living && e.m_6084_());
		LivingEntity target = null;
		double best = Double.MAX_VALUE;
		// Linear scan keeping the smallest m_20280_ value. On a tie the earlier entity in the list
		// wins because the comparison is strict.
		for (LivingEntity e : list) {
			double d2 = e.m_20280_(living);
			if (d2 < best) {
				best = d2;
				target = e;
			}
		}
		// No candidate means the cast ends with only a message to players, but the cast stamp is
		// already written.
		if (target == null) {
			if (living instanceof Player p)
				p.m_5661_(Component.m_237113_("§7No luck to steal nearby!"), true);
			endSkill(entity);
			return;
		}

		// dash at the target
		Vec3 lunge = target.m_20182_().m_82546_(living.m_20182_()).m_82541_()
				.m_82490_(1.6).m_82520_(0, 0.35, 0);
		living.m_20256_(lunge);
		living.f_19864_ = true;

		// the hit
		try {
			// These keys are written onto the caster before RangeAttackProcedure runs with the
			// caster as its source. They set damage 10, range 4 and knockback 1.
			living.getPersistentData().m_128347_("Damage", 10.0);
			living.getPersistentData().m_128347_("Range", 4.0);
			living.getPersistentData().m_128347_("knockback", 1.0);
			living.getPersistentData().m_128347_("effect", 0.0);
			living.getPersistentData().m_128347_("effectConfirm", 0.0);
			living.getPersistentData().m_128379_("attack", true);
			// The attack is centred at half the target's height.
			RangeAttackProcedure.execute(sl, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
					target.m_20189_(), living);
		} catch (Exception e) {
			// If anything in the block throws, the target instead takes a flat 10 damage from a
			// source built from the caster.
			target.m_6469_(sl.m_269111_().m_269333_(living), 10.0F);
		}

		// steal the luck: bad luck, slowness and a stun on them, luck up on you
		target.m_7292_(new MobEffectInstance(MobEffects.f_19590_, 1200, 1, false, false));
		target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 0, false, false));
		try {
			// STUN comes from another mod's registry, so it is null-checked and wrapped in a try;
			// a failure skips only the stun.
			var stun = MinepieceModMobEffects.STUN.get();
			if (stun != null) target.m_7292_(new MobEffectInstance(stun, 40, 0, false, false));
		} catch (Exception ignored) {
		}
		// The caster's own 60-second level II effect, matching the curse placed on the target.
		living.m_7292_(new MobEffectInstance(MobEffects.f_19621_, 1200, 1, false, false));

		if (living instanceof Player p)
			p.m_5661_(Component.m_237113_("§a§lStole " + target.m_7755_().getString() + "'s luck!"), true);
		sl.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
				SoundEvents.f_12275_, SoundSource.PLAYERS, 0.8F, 1.6F);
		// Animation id -10 marks the touch; the jackpot uses -7.
		playAnim(world, entity, -10);
		endSkill(entity);
	}

	// start the roulette spin; its state lives in the caster's persistent data
	private static void castJackpot(LevelAccessor world, Entity entity) {
		if (!(world instanceof ServerLevel sl) || !(entity instanceof LivingEntity living)) {
			endSkill(entity);
			return;
		}
		// A positive raki_spin means a spin is still running. The new cast is refused, not
		// stamped, and the skill is reset.
		if (entity.getPersistentData().m_128451_("raki_spin") > 0) {
			if (living instanceof Player p)
				p.m_5661_(Component.m_237113_("§6Roulette already spinning!"), true);
			endSkill(entity);
			return;
		}
		stampCast(entity);
		// 70-tick spin
		entity.getPersistentData().m_128405_("raki_spin", 70);
		entity.getPersistentData().m_128405_("raki_spin_tick", 0);
		// The starting index is a random int from 0 to 17.
		entity.getPersistentData().m_128405_("raki_spin_index", sl.f_46441_.m_188503_(18));
		int spinResult = RakiJackpotTable.roll(sl.f_46441_);
		// reroll once if the result repeats the last one
		if (entity.getPersistentData().m_128441_("raki_last_result")
				&& spinResult == entity.getPersistentData().m_128451_("raki_last_result"))
			spinResult = RakiJackpotTable.roll(sl.f_46441_);
		// The result is fixed now, before the 70-tick spin, so the spin's visuals cannot change
		// what is applied.
		entity.getPersistentData().m_128405_("raki_spin_result", spinResult);
		sl.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
				SoundEvents.f_12216_.m_203334_(),
				SoundSource.PLAYERS, 1.0F, 1.2F);
		playAnim(world, entity, -7);
		endSkill(entity);
	}

	// ---- jackpot outcomes ----

	public static void applyJackpotOutcome(ServerLevel sl, LivingEntity player, int result) {
		// Sounds and the shockwave use a point 0.6 of the player's height above the feet.
		Vec3 p = player.m_20182_().m_82520_(0, player.m_20206_() * 0.6, 0);
		// Results 0–17 each have a branch; any other value only restores full health.
		switch (result) {
			// On a first cast stackEffect gives amplifier 2 (level III); repeat casts can push it
			// up to the cap of 5 while the text stays the same.
			case 0 -> {
				stackEffect(player, MobEffects.f_19596_, 2, 600, 5);
				announce(player, "§bSpeed III — 30s");
				sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_12275_, SoundSource.PLAYERS, 1.2F, 1.4F);
			}
			case 1 -> {
				stackEffect(player, MobEffects.f_19600_, 2, 600, 4);
				announce(player, "§cStrength II — 30s");
				sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_12275_, SoundSource.PLAYERS, 1.2F, 1.0F);
			}
			case 2 -> {
				stackEffect(player, MobEffects.f_19606_, 1, 600, 3);
				stackEffect(player, MobEffects.f_19617_, 2, 600, 4);
				announce(player, "§7Resistance II + Absorption — 30s");
				sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_12275_, SoundSource.PLAYERS, 1.2F, 0.7F);
			}
			// The caster is protected for 220 ticks (11 s).
			case 3 -> { // Skyfall Curse: protect yourself, curse every foe, meteors on the nearest 5
				player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 220, 4, false, false));
				player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 220, 0, false, false));
				player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 220, 3, false, false));
				try {
					// Math.max keeps a longer existing value rather than shortening it.
					player.f_19802_ = Math.max(player.f_19802_, 220);
				} catch (Exception ignored) {
				}
				// A 48×16×48 box around the chest point; unlike nearestFoes, every entity in it is
				// cursed, with no cap.
				AABB box = new AABB(p.f_82479_ - 24, p.f_82480_ - 8, p.f_82481_ - 24, p.f_82479_ + 24, p.f_82480_ + 8, p.f_82481_ + 24);
				List<LivingEntity> foes = new ArrayList<>(sl.m_6443_(LivingEntity.class, box,
						e -> e != player && e.m_6084_()));
				// Nearest first, so the meteor limit below picks the five closest.
				foes.sort((a, b) -> Double.compare(a.m_20280_(player), b.m_20280_(player)));
				int rocked = 0;
				for (LivingEntity foe : foes) {
					foe.m_7292_(new MobEffectInstance(MobEffects.f_19590_, 1200, 2, false, false));
					foe.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 0, false, false));
					// Each of the first five foes gets two meteors, ten at most.
					if (rocked < 5) { dropMeteors(sl, foe, 2); rocked++; }
				}
				announce(player, "§5Skyfall Curse — " + foes.size() + " cursed");
				sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11894_, SoundSource.PLAYERS, 1.5F, 0.7F);
			}
			case 4 -> { // full heal
				// Health is set to the maximum value before regeneration is stacked on.
				player.m_21153_(player.m_21233_());
				stackEffect(player, MobEffects.f_19605_, 1, 300, 2);
				announce(player, "§dHealed");
				sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_12275_, SoundSource.PLAYERS, 1.2F, 1.8F);
			}
			case 5 -> { // COINS: nuggets rain + three ingots for the pocket
				// Ten single items then three more, each spawned one block above the chest point
				// with a random horizontal push scaled by 0.2 and upward speed 0.4 or 0.5.
				for (int i = 0; i < 10; i++) {
					ItemEntity nugget = new ItemEntity(sl, p.f_82479_, p.f_82480_ + 1, p.f_82481_, new ItemStack(Items.f_42587_, 1));
					nugget.m_20334_(sl.f_46441_.m_188583_() * 0.2, 0.4, sl.f_46441_.m_188583_() * 0.2);
					sl.m_7967_(nugget);
				}
				for (int i = 0; i < 3; i++) {
					ItemEntity ingot = new ItemEntity(sl, p.f_82479_, p.f_82480_ + 1, p.f_82481_, new ItemStack(Items.f_42417_, 1));
					ingot.m_20334_(sl.f_46441_.m_188583_() * 0.2, 0.5, sl.f_46441_.m_188583_() * 0.2);
					sl.m_7967_(ingot);
				}
				announce(player, "§6+10 Nuggets, +3 Ingots");
				sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11871_, SoundSource.PLAYERS, 1.2F, 1.0F);
			}
			case 6 -> { // all four buffs at once
				stackEffect(player, MobEffects.f_19596_, 2, 600, 5);
				stackEffect(player, MobEffects.f_19600_, 2, 600, 4);
				stackEffect(player, MobEffects.f_19606_, 1, 600, 3);
				stackEffect(player, MobEffects.f_19617_, 2, 600, 4);
				// The last two arguments are passed as given to spawnHarmless.
				GoeShockwaveEntity.spawnHarmless(sl, p, 2, 0xFFD24A);
				announce(player, "§eSpeed + Strength + Resistance + Absorption — 30s");
				sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_12275_, SoundSource.PLAYERS, 1.4F, 1.2F);
				sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11928_, SoundSource.PLAYERS, 1.0F, 1.0F);
			}
			case 7 -> {
				stackEffect(player, MobEffects.f_19598_, 2, 600, 4);
				announce(player, "§eHaste II — 30s");
				sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_12275_, SoundSource.PLAYERS, 1.2F, 1.6F);
			}
			case 8 -> {
				player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 600, 0, false, false));
				stackEffect(player, MobEffects.f_19603_, 1, 600, 3);
				announce(player, "§bSlow Falling + Jump — 30s");
				sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_12275_, SoundSource.PLAYERS, 1.2F, 2.0F);
			}
			case 9 -> { // instant full belly and a blink of regen
				player.m_7292_(new MobEffectInstance(MobEffects.f_19618_, 300, 0, false, false));
				stackEffect(player, MobEffects.f_19605_, 1, 300, 2);
				announce(player, "§6Feast — fed + regen");
				sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_12321_, SoundSource.PLAYERS, 1.2F, 1.0F);
			}
			case 10 -> {
				player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 1200, 0, false, false));
				stackEffect(player, MobEffects.f_19605_, 1, 300, 2);
				announce(player, "§cFire Resistance — 60s");
				sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_12275_,  SoundSource.PLAYERS, 1.2F, 0.5F);
			}
			case 11 -> { // lightning and bad luck for the nearest 5
				// Up to five of the closest entities within 24 blocks each get bad luck and a
				// lightning bolt placed at their feet.
				List<LivingEntity> struck = nearestFoes(sl, player, 24, 5);
				for (LivingEntity foe : struck) {
					foe.m_7292_(new MobEffectInstance(MobEffects.f_19590_, 600, 1, false, false));
					LightningBolt bolt = new LightningBolt(EntityType.f_20465_, sl);
					bolt.m_6027_(foe.m_20185_(), foe.m_20186_(), foe.m_20189_());
					sl.m_7967_(bolt);
				}
				// The count is the number actually struck, which may be 0 with no one near.
				announce(player, "§dLightning — " + struck.size() + " struck");
			}
			case 12 -> { // wither and bad luck for the nearest 8
				List<LivingEntity> rotting = nearestFoes(sl, player, 24, 8);
				for (LivingEntity foe : rotting) {
					foe.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 200, 1, false, false));
					foe.m_7292_(new MobEffectInstance(MobEffects.f_19590_, 600, 1, false, false));
				}
				announce(player, "§2Wither — " + rotting.size() + " cursed");
				sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_12563_, SoundSource.PLAYERS, 0.8F, 1.2F);
			}
			case 13 -> { // lockdown: slow + mining fatigue + brief blindness
				List<LivingEntity> held = nearestFoes(sl, player, 24, 8);
				for (LivingEntity foe : held) {
					foe.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 3, false, false));
					foe.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 200, 2, false, false));
					foe.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 100, 0, false, false));
				}
				announce(player, "§8Lockdown — " + held.size() + " held");
				sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11668_, SoundSource.PLAYERS, 0.8F, 1.2F);
			}
			case 14 -> { // everyone up
				List<LivingEntity> lifted = nearestFoes(sl, player, 24, 8);
				for (LivingEntity foe : lifted)
					foe.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 100, 1, false, false));
				announce(player, "§bFloat Up — " + lifted.size() + " launched");
				sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11932_, SoundSource.PLAYERS, 1.0F, 1.0F);
			}
			case 15 -> { // starve them
				List<LivingEntity> hungry = nearestFoes(sl, player, 24, 8);
				for (LivingEntity foe : hungry)
					foe.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 600, 2, false, false));
				announce(player, "§6Hunger — " + hungry.size() + " starved");
				sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_12321_, SoundSource.PLAYERS, 1.0F, 0.5F);
			}
			case 16 -> { // poison
				List<LivingEntity> sick = nearestFoes(sl, player, 24, 8);
				for (LivingEntity foe : sick)
					foe.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 200, 1, false, false));
				announce(player, "§aPoison — " + sick.size() + " poisoned");
				sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_12432_, SoundSource.PLAYERS, 1.0F, 0.7F);
			}
			case 17 -> { // blindness
				List<LivingEntity> blind = nearestFoes(sl, player, 24, 8);
				for (LivingEntity foe : blind)
					foe.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 300, 0, false, false));
				announce(player, "§eBlindness — " + blind.size() + " blinded");
				sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11850_, SoundSource.PLAYERS, 0.8F, 1.4F);
			}
			default -> { // unknown result: full heal
				player.m_21153_(player.m_21233_());
			}
		}
	}

	/**
	 * Same filter and sort as the Skyfall branch, but the box is ±radius horizontally and a fixed
	 * ±8 vertically, and the list is cut to max. For example, 12 candidates with max 8 return the
	 * nearest 8, 3 candidates return all 3, and none returns an empty list. The result is a view
	 * over a new list, not over the level's list.
	 */
	private static List<LivingEntity> nearestFoes(ServerLevel sl, LivingEntity player, double radius, int max) {
		AABB box = new AABB(player.m_20185_() - radius, player.m_20186_() - 8, player.m_20189_() - radius,
				player.m_20185_() + radius, player.m_20186_() + 8, player.m_20189_() + radius);
		List<LivingEntity> foes = new ArrayList<>(sl.m_6443_(LivingEntity.class, box,
				e -> e != player && e.m_6084_()));
		foes.sort((a, b) -> Double.compare(a.m_20280_(player), b.m_20280_(player)));
		return foes.subList(0, Math.min(max, foes.size()));
	}

	// drops meteors from high above the victim
	private static void dropMeteors(ServerLevel sl, LivingEntity victim, int count) {
		for (int i = 0; i < count; i++) {
			try {
				MeteorEntity rock = new MeteorEntity(MinepieceModEntities.METEOR.get(), sl);
				// nextInt(7) - 3 spreads x and z from -3 to +3 around the victim, and y lands 22
				// to 27 blocks above the feet.
				double x = victim.m_20185_() + sl.f_46441_.m_188503_(7) - 3;
				double z = victim.m_20189_() + sl.f_46441_.m_188503_(7) - 3;
				double y = victim.m_20186_() + 22 + sl.f_46441_.m_188503_(6);
				rock.m_6027_(x, y, z);
				// The power keys are set before the rock is added, giving a purely downward power
				// of -3.
				rock.getPersistentData().m_128347_("x_power", 0.0);
				rock.getPersistentData().m_128347_("y_power", -3.0);
				rock.getPersistentData().m_128347_("z_power", 0.0);
				sl.m_7967_(rock);
			} catch (Exception ignored) {
			}
		}
	}

	private static void stackEffect(LivingEntity player, MobEffect effect,
									int bonusAmp, int duration, int cap) {
		try {
			MobEffectInstance cur = player.m_21124_(effect);
			int curAmp = cur != null ? cur.m_19564_() : 0;
			int amp = Math.max(curAmp, Math.min(cap, bonusAmp + curAmp));
			int dur = Math.max(duration, cur != null ? cur.m_19557_() : 0);
			player.m_7292_(new MobEffectInstance(effect, dur, amp, false, false));
		} catch (Exception ignored) {
		}
	}

	/**
	 * Only players see the message; other living entities get nothing.
	 */
	private static void announce(LivingEntity player, String text) {
		if (player instanceof Player p)
			p.m_5661_(Component.m_237113_(text), true);
	}

	/**
	 * Resetting to 0 means a later execute with no new value falls to the default branch and only
	 * resets again.
	 */
	private static void endSkill(Entity entity) {
		entity.getPersistentData().m_128347_("skill", 0);
	}
}
