package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.procedures.DevilFruitSkill1Procedure;
import net.mcreator.umpremake.TestGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Game state for this area's tests: the eaten fruit, the base mod's per-tick skill step, a fresh player and targets. */
final class ProcKit {
	/**
	 * null means no fruit and is stored as the empty stack.
	 */
	static void fruit(Player p, Item item) {
		TestGame.vars(p).PlayerDevilFruit = item == null ? ItemStack.f_41583_ : new ItemStack(item);
	}

	/** The player back at the spawn point, whole, with no skill running, no effects and no mobs around. */
	static ServerPlayer fresh() {
		ServerPlayer p = TestGame.player();
		// Discards every non-player entity in the same ±300 box that count() searches.
		for (Entity e : TestGame.level().m_6443_(Entity.class, new AABB(-300, -64, -300, 300, 320, 300), e -> !(e instanceof Player)))
			e.m_146870_();
		// Copied to an array first, since removing from the collection being iterated would fail.
		for (MobEffectInstance i : p.m_21220_().toArray(new MobEffectInstance[0]))
			p.m_21195_(i.m_19544_());
		p.m_6034_(0.5, 64, 0.5);
		p.m_20256_(Vec3.f_82478_);
		p.m_146922_(0);
		p.m_146926_(0);
		p.m_21153_(p.m_21233_());
		fruit(p, null);
		TestGame.vars(p).PlayerEnergy = 100;
		// Keys are copied for the same reason before each is removed.
		for (String k : p.getPersistentData().m_128431_().toArray(new String[0]))
			p.getPersistentData().m_128473_(k);
		p.messages.clear();
		// One tick lets the reset settle before the test begins.
		TestGame.ticks(1);
		return p;
	}

	/** Starts skill slot `slot` and runs the base mod's per-tick fruit skill step for `n` ticks. */
	static void cast(Player p, int slot, int n) {
		p.getPersistentData().m_128347_("skill", slot);
		// cnt1 is the skill's tick counter, zeroed so the cast starts from its first tick.
		p.getPersistentData().m_128347_("cnt1", 0);
		for (int i = 0; i < n; i++) {
			// The skill step runs before each game tick with the player's current position.
			DevilFruitSkill1Procedure.execute(TestGame.level(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
			TestGame.ticks(1);
		}
	}

	/** A mob `dz` blocks in front of the spawn point (the player looks along +z). */
	static <T extends Mob> T mob(EntityType<T> type, double dz) {
		T m = TestGame.spawn(type, 0.5, 64, 0.5 + dz);
		m.m_21557_(true);
		return m;
	}

	static boolean said(String part) {
		return TestGame.messages().stream().anyMatch(s -> s.contains(part));
	}

	static <T extends Entity> int count(Class<T> cls) {
		return TestGame.level().m_6443_(cls, new AABB(-300, -64, -300, 300, 320, 300), e -> true).size();
	}

	/**
	 * Health below max, e.g. max 20 and 14 left gives 6.
	 */
	static float lost(LivingEntity e) {
		return e.m_21233_() - e.m_21223_();
	}
}
