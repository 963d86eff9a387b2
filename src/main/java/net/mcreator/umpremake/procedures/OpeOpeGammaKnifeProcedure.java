/*
 * Each call moves the skill forward by one step, with progress kept in the caster's persistent
 * "cnt1" value. Counts below WAIT draw the charge, the count equal to WAIT performs the single
 * stab, and the count TOTAL_TICKS resets the skill data through endSkill. Without an active ROOM
 * the skill ends at once with a message. stab picks one target in front of the caster inside the
 * ROOM and damages it.
 */
package net.mcreator.umpremake.procedures;

import java.util.Comparator;
import java.util.List;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Gamma Knife: charges a blade in the palm, then stabs the nearest target in front that stands
 * inside the ROOM. The blade cuts the organs, not the skin: armor-ignoring damage and no knockback.
 */
public class OpeOpeGammaKnifeProcedure {

	/**
	 * With WAIT at 10, the charge visuals run on counts 0 to 9 and the stab happens on count 10.
	 */
	private static final int WAIT = 10; // charge ticks before the stab
	/**
	 * The counter climbs to 20, and the call that reads 20 ends the skill instead of incrementing;
	 * starting from 0 that makes 21 calls in all.
	 */
	private static final int TOTAL_TICKS = 20;
	/**
	 * Fixed damage; nothing in this class scales it.
	 */
	private static final float INTERNAL_DAMAGE = 150f;

	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!(entity instanceof LivingEntity caster))
			return;

		if (!OpeOpeRoomManager.hasActiveRoom(caster)) {
			if (caster instanceof Player player)
				player.m_5661_(Component.m_237113_("§c§lGAMMA KNIFE requires ROOM to be active!"), true);
			endSkill(entity);
			return;
		}

		// The counter is stored as a double and truncated to an int; a missing key reads as 0, so
		// the first call starts the charge.
		int currentTick = (int) entity.getPersistentData().m_128459_("cnt1");
		// The palm point sits 1.2 blocks above the given position; it is the origin of the charge
		// visuals and the start of the blade's path.
		Vec3 palm = new Vec3(x, y + 1.2, z);
		// Held in place while the blade charges and strikes.
		caster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 2, 9, false, false));

		// The progress passed to the charge visual is currentTick / WAIT, for example 0.0 on the
		// first call and 0.9 on the last charge call; the charge is drawn only on a ServerLevel.
		if (currentTick < WAIT && world instanceof ServerLevel level)
			OpeOpeVisualDriver.gammaCharge(level, entity, palm, currentTick / (double) WAIT);
		if (currentTick == WAIT)
			stab(world, caster, palm);

		// The end check comes after the stab, so the call at count 10 both stabs and moves the
		// counter to 11.
		if (currentTick >= TOTAL_TICKS) {
			endSkill(entity);
		} else {
			entity.getPersistentData().m_128347_("cnt1", currentTick + 1);
		}
	}

	/**
	 * Gets the ROOM radius, gathers candidates, swings the main hand, and then either reports that
	 * there is no target or strikes the nearest one.
	 */
	private static void stab(LevelAccessor world, LivingEntity caster, Vec3 palm) {
		double roomRadius = OpeOpeRoomManager.getRoomRadius(caster);
		Vec3 eyePos = caster.m_146892_();
		// The search box is the caster's bounds grown by the ROOM radius; isInsideRoom then
		// filters each candidate.
		Vec3 lookDir = caster.m_20154_();
		// Same choice as Shambles: inside the ROOM, within about 60 degrees of the look, nearest first.
		List<LivingEntity> targets = world.m_6443_(LivingEntity.class, caster.m_20191_().m_82400_(roomRadius),
				e -> e != caster && e.m_6084_()
						&& OpeOpeRoomManager.isInsideRoom(caster, e.m_20185_(), e.m_20186_(), e.m_20189_())
						&& lookDir.m_82526_(e.m_146892_().m_82546_(eyePos).m_82541_()) >= 0.5);
		// The arm swing comes before the empty check, so a miss still shows the attack.
		caster.m_21011_(InteractionHand.MAIN_HAND, true);

		if (targets.isEmpty()) {
			world.m_5594_(null, caster.m_20183_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 0.7f, 1.3f);
			if (caster instanceof Player player)
				player.m_5661_(Component.m_237113_("§cGamma Knife §7- No target inside the ROOM"), true);
			return;
		}
		// Picks the nearest target by squared distance from the eyes; the list is not empty at
		// this point, so get cannot fail.
		LivingEntity target = targets.stream().min(Comparator.comparingDouble(e -> e.m_20238_(eyePos))).get();
		// Aims at half the target's height: a target standing at (10, 64, 0) with height 1.8 gives
		// an aim point of (10, 64.9, 0). The vector from the palm to that point gives both the
		// direction and the length of the blade visual.
		Vec3 toTarget = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(palm);

		// The blade, sound and damage are applied only on a ServerLevel; on any other world the
		// chat line below still names the target.
		if (world instanceof ServerLevel level) {
			OpeOpeVisualDriver.gammaBlade(level, caster, palm, toTarget.m_82541_(), toTarget.m_82553_());
			level.m_5594_(null, caster.m_20183_(), umpremakeSoundEvents.LAW_GAMMA_KNIFE.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
			target.m_6469_(level.m_269111_().m_269425_(), INTERNAL_DAMAGE);
		}

		if (caster instanceof Player player)
			player.m_5661_(Component.m_237113_("§b§lGAMMA KNIFE! §7- Internal strike on §c" + target.m_7755_().getString()), true);
	}

	/**
	 * Resets both "skill" and "cnt1" to 0 so the next cast counts from zero, and removes the SKILL
	 * effect from living casters.
	 */
	private static void endSkill(Entity entity) {
		entity.getPersistentData().m_128347_("skill", 0);
		entity.getPersistentData().m_128347_("cnt1", 0);
		if (entity instanceof LivingEntity livingEntity)
			livingEntity.m_21195_(MinepieceModMobEffects.SKILL.get());
	}
}
