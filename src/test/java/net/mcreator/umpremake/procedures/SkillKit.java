package net.mcreator.umpremake.procedures;

import static net.mcreator.umpremake.TestGame.*;

import java.util.ArrayList;

import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Player state as the base mod keeps it, and the base mod's per-tick skill step, for this area's tests. */
final class SkillKit {
	/** The fruit the player has eaten (null: none). */
	static void fruit(Item item) {
		// Eating a fruit also turns devil abilities on; null turns them off.
		vars(player()).PlayerDevilFruit = item == null ? ItemStack.f_41583_ : new ItemStack(item);
		vars(player()).UseDevilAbilities = item != null;
	}

	/** A fresh player at the origin facing +Z, no skill running, no other entities. */
	static ServerPlayer fresh() {
		ServerPlayer p = player();
		for (Entity e : level().m_6443_(Entity.class, new AABB(-300, -64, -300, 300, 320, 300), e -> !(e instanceof Player)))
			e.m_146870_();
		// Copied first, since removing from the collection being iterated would fail.
		for (MobEffectInstance i : new ArrayList<>(p.m_21220_()))
			p.m_21195_(i.m_19544_());
		p.getPersistentData().m_128347_("skill", 0);
		p.getPersistentData().m_128347_("cnt1", 0);
		p.m_7678_(0.5, 64, 0.5, 0, 0);
		p.m_20256_(Vec3.f_82478_);
		p.m_21153_(p.m_21233_());
		p.m_6858_(false);
		p.m_20124_(net.minecraft.world.entity.Pose.STANDING);
		p.m_150110_().f_35937_ = false;
		fruit(null);
		vars(player()).PlayerSkill1 = 0;
		vars(player()).PlayerSelectNumber = 0;
		// Energy and its max at 100000 keep any cost in these tests far below the limit.
		vars(player()).PlayerEnergy = vars(player()).PlayerEnergyMAX = 100000;
		ticks(1);
		return p;
	}

	/** The base mod starts the technique `skill` on the player (skill id, cnt1, SKILL effect). */
	static void start(double skill) {
		StartTechniqueEntityProcedure.execute(level(), player(), 1, skill, 400);
	}

	/** The base mod's skill loop: runs its skill procedure `step` each tick while the skill lasts, at most n ticks. */
	static int run(int n, Runnable step) {
		int i = 0;
		// Stops as soon as skill returns to 0, so the returned count is between 0 and n.
		for (; i < n && player().getPersistentData().m_128459_("skill") != 0; i++) {
			step.run();
			ticks(1);
		}
		return i;
	}
}
