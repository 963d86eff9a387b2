package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Gear 4 Python Barrage (skill 27). Starts a sustained cadence:
 * PUNCHES (24) hits, GAP_TICKS apart, alternating arms. Long-running and
 * interruptible; advanced by {@link #drive}.
 */
public class GearFourPythonBarrageProcedure {

	private static final int PUNCHES = 24;
	private static final int GAP_TICKS = 4;
	private static final float DMG_MUL = 0.18f;
	private static final double ANIM_1 = -7;
	private static final double ANIM_2 = 3;

	public static void trigger(LevelAccessor world, Entity entity) {
		if (!(entity instanceof LivingEntity living))
			return;
		if (entity.getPersistentData().m_128459_("g4_barrage") > 0)
			return;
		// Stored as a double count; a nonzero value is what blocks re-triggering until stop zeroes
		// it.
		entity.getPersistentData().m_128347_("g4_barrage", PUNCHES);
		long now = entity.m_9236_().m_46467_();
		// Setting the cadence mark to now lets the first punch fire on the very next drive call.
		entity.getPersistentData().m_128356_("g4_barrage_cd", now);
		entity.getPersistentData().m_128356_("g4_barrage_start", now);
		setPose(living, ANIM_1, ANIM_2);
		try {
			net.mcreator.minepiece.procedures.PlayAnimationProcedure.execute(world, entity);
		} catch (Exception e) {
		}
		net.mcreator.umpremake.gear5.Gear5Anims.play(living, 22, false);
	}

	/**
	 * Advances the barrage by one step: fires the next punch once the gap has passed
	 * and stops when all punches are spent or the time cap is exceeded.
	 */
	public static void drive(LevelAccessor world, Entity entity) {
		try {
			if (!(entity instanceof LivingEntity living) || !living.m_6084_()) {
				stop(world, entity);
				return;
			}
			long now = entity.m_9236_().m_46467_();
			// Full-barrage cap: safety net so an interrupted/forgotten barrage can never run forever.
			long cap = 300; // 15s
			long bs = entity.getPersistentData().m_128454_("g4_barrage_start");
			// A start of 0 means the key was removed by stop, so the cap check is skipped rather
			// than firing at once.
			if (bs > 0 && (now - bs) > cap) {
				stop(world, entity);
				return;
			}
			// Re-assert the Gear 4 pose every tick.
			setPose(living, ANIM_1, ANIM_2);
			double left = entity.getPersistentData().m_128459_("g4_barrage");
			if (left <= 0) {
				stop(world, entity);
				return;
			}
			// pace the cadence
			if (now < entity.getPersistentData().m_128454_("g4_barrage_cd"))
				return;
			// Count and next-fire tick are written before firing, so a throw inside fire still
			// consumes the punch and reaches the catch that stops.
			entity.getPersistentData().m_128347_("g4_barrage", left - 1);
			entity.getPersistentData().m_128356_("g4_barrage_cd", now + GAP_TICKS);
			// Parity of the count before decrementing picks the arm, so 24 starts right, 23 left,
			// and sides alternate every punch.
			boolean right = ((int) left) % 2 == 0;
			net.mcreator.umpremake.snakeman.SnakemanArmEntity.fire(living, net.mcreator.umpremake.snakeman.SnakemanArmEntity.Mode.PYTHON, right, DMG_MUL);
			if (left - 1 <= 0)
				stop(world, entity); // barrage done
		} catch (Throwable t) {
			// Any error: stop the barrage.
			stop(world, entity);
		}
	}

	public static void stop(LevelAccessor world, Entity entity) {
		// The reset animation plays only if punches were still pending, so a second stop after
		// cleanup does not replay it.
		if (entity instanceof LivingEntity cut && entity.getPersistentData().m_128459_("g4_barrage") > 0) {
			net.mcreator.umpremake.gear5.Gear5Anims.play(cut, 0);
		}
		// drop back from the barrage slot or idle and clear the skill effect
		if (net.mcreator.umpremake.util.SkillSlots.isSlotOrIdle(entity, 27)) {
			entity.getPersistentData().m_128347_("skill", 0.0);
			net.mcreator.umpremake.util.SkillSlots.removeSkillEffect(entity);
		}
		// Zeroing the count reopens trigger, which refuses while it is above 0.
		entity.getPersistentData().m_128347_("g4_barrage", 0.0);
		entity.getPersistentData().m_128473_("g4_barrage_cd");
		entity.getPersistentData().m_128473_("g4_barrage_start");
		if (entity instanceof LivingEntity living) {
			setPose(living, 0, 0);
			try {
				net.mcreator.minepiece.procedures.PlayAnimationProcedure.execute(world, entity);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Each attribute is written only if the entity has it; any failure leaves the pose unchanged.
	 */
	private static void setPose(LivingEntity living, double a1, double a2) {
		try {
			var attr1 = MinepieceModAttributes.ANIMATION_1.get();
			if (attr1 != null && living.m_21204_().m_22171_(attr1))
				living.m_21051_(attr1).m_22100_(a1);
			var attr2 = MinepieceModAttributes.ANIMATION_2.get();
			if (attr2 != null && living.m_21204_().m_22171_(attr2))
				living.m_21051_(attr2).m_22100_(a2);
		} catch (Exception e) {
		}
	}
}
