/*
 * Drives two area attacks through the simulated game, advancing it with TestGame.ticks and
 * checking the state in between: the wifi_haki_state number in the player's persistent data,
 * health lost by nearby mobs, an effect on them, a cooldown chat line and how many
 * EntityHaoshokuHaki2Entity exist. One storm starts from a key packet and the other from a PRESS_Z
 * flag, or from a mob's skill value, together with a sovereign effect level. The game boots once
 * for the class, and each test gets a fresh player.
 */
package net.mcreator.umpremake.procedures;

import static net.mcreator.umpremake.TestGame.vars;
import static net.mcreator.umpremake.procedures.ProcKit.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.minepiece.entity.EntityHaoshokuHaki2Entity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.network.WifiHakiKeyPacket;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The crimson storm and the WiFi Haki thunder storm. */
class HakiStormTest {
	ServerPlayer p;

	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	@BeforeEach
	void reset() {
		p = fresh();
	}

	static Monster still(Monster m) {
		m.m_21557_(true);
		return m;
	}

	/**
	 * The test expects 1 while charging, 3 while firing and 0 once the storm has ended.
	 */
	double state() {
		return p.getPersistentData().m_128459_("wifi_haki_state");
	}

	@Test
	void wifiHakiChargesSixSecondsThenStrikesAroundTheLockedTargetAndCoolsDown() {
		var adv = p.f_8924_.m_129889_().m_136041_(new ResourceLocation("umpremake:haoshoku/wifi_haki"));
		for (String c : p.m_8960_().m_135996_(adv).m_8219_())
			p.m_8960_().m_135988_(adv, c);
		// The storm's 32 bolts land up to 12 blocks from the locked zombie and each hits within 5.5 blocks:
		// a herd on an 8-block grid around it (off the look line, so it stays the locked one) catches every bolt.
		List<Monster> herd = new ArrayList<>(List.of(mob(EntityType.f_20501_, 12)));
		// This adds eight more zombies for a herd of 9. Only the dx 0, dz -8 slot is shifted by
		// 1.5, because unshifted it would sit at x 0.5, z 4.5, on the locked zombie's x and in
		// front of it.
		for (int dx = -8; dx <= 8; dx += 8)
			for (int dz = -8; dz <= 8; dz += 8)
				if (dx != 0 || dz != 0)
					herd.add(still(TestGame.spawn(EntityType.f_20501_, 0.5 + dx + (dx == 0 && dz < 0 ? 1.5 : 0), 64, 12.5 + dz)));
		// Sturdy enough to live through every bolt, so the paralysis can be watched.
		herd.forEach(m -> {
			// Max health is raised before health is set, because setting health clamps it to the
			// current maximum, which would cap the zombie at its old value.
			m.m_21051_(Attributes.f_22276_).m_22100_(2000);
			m.m_21153_(2000);
		});
		PacketHandler.sendToServer(new WifiHakiKeyPacket());
		// The state is still charging at tick 100 and firing by tick 145, yet no damage is dealt
		// at either point, so the bolts land some time after the state changes.
		TestGame.ticks(100);
		assertEquals(1, state(), "still charging");
		assertTrue(herd.stream().allMatch(m -> lost(m) == 0));
		TestGame.ticks(45);
		assertEquals(3, state(), "the storm is firing");
		assertTrue(herd.stream().allMatch(m -> lost(m) == 0), "the first bolts are still falling");
		// By tick 260 the storm must be over. anyMatch asks for at least one zombie that is both
		// hurt and carrying f_19597_, since not every zombie need be struck.
		TestGame.ticks(115);
		assertTrue(herd.stream().anyMatch(m -> lost(m) > 0 && m.m_21023_(MobEffects.f_19597_)), "struck and paralysed");
		assertEquals(0, state(), "the storm has ended");
		PacketHandler.sendToServer(new WifiHakiKeyPacket());
		TestGame.ticks(1);
		assertTrue(said("Cooldown:"));
		TestGame.ticks(25);
		// orElseThrow fails the test if no herd member still reports more than 5 from its f_19597_
		// instance's m_19557_.
		Monster held = herd.stream().filter(m -> m.m_21023_(MobEffects.f_19597_) && m.m_21124_(MobEffects.f_19597_).m_19557_() > 5).findFirst().orElseThrow();
		// Friction alone in LivingEntity's travel step would leave 0.5 × 0.546 ≈ 0.27 on the
		// ground or 0.5 × 0.91 = 0.455 in the air after one tick, so an exact 0 shows the mob was
		// held.
		held.m_20256_(new Vec3(0.5, 0, 0));
		TestGame.ticks(1);
		assertEquals(0, held.m_20184_().f_82479_, "held in place while paralysed");
	}

	@Test
	void crimsonStormFiresOnAConquerorsPressAtSovereignEightWithACooldown() {
		// Amplifier 6 is level VII, one short of the level VIII that the storm needs.
		vars(p).PlayerSkill1 = 255;
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 10000, 6));
		p.getPersistentData().m_128379_("PRESS_Z", true);
		TestGame.ticks(2);
		assertEquals(0, count(EntityHaoshokuHaki2Entity.class), "Sovereign VII is not enough");
		p.getPersistentData().m_128379_("PRESS_Z", false);
		// The stronger effect is applied while PRESS_Z is up, and the one tick before pressing
		// again keeps the presses apart.
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 10000, 7));
		TestGame.ticks(1);
		p.getPersistentData().m_128379_("PRESS_Z", true);
		TestGame.ticks(2);
		assertEquals(1, count(EntityHaoshokuHaki2Entity.class));
		// Releasing and pressing again one tick later still finds a single storm entity, so the
		// cooldown refuses a second cast instead of stacking it.
		p.getPersistentData().m_128379_("PRESS_Z", false);
		TestGame.ticks(1);
		p.getPersistentData().m_128379_("PRESS_Z", true);
		TestGame.ticks(2);
		assertEquals(1, count(EntityHaoshokuHaki2Entity.class), "no second storm within the cooldown");
	}

	@Test
	void crimsonStormBoltsStrikeOverTheFollowingTicks() {
		// A zombie casts it inside a stone box, so every bolt aims at the box, beside the target.
		for (BlockPos b : BlockPos.m_121940_(new BlockPos(98, 64, -2), new BlockPos(103, 67, 3)))
			if (b.m_123341_() == 98 || b.m_123341_() == 103 || b.m_123343_() == -2 || b.m_123343_() == 3 || b.m_123342_() == 67)
				TestGame.level().m_7731_(b, Blocks.f_50069_.m_49966_(), 3);
		// The walls and roof leave a hollow of x 99 to 102, y 64 to 66 and z -1 to 2, which holds
		// both the caster and the target one block away on x and z.
		Monster caster = still(TestGame.spawn(EntityType.f_20501_, 100.5, 64, 0.5));
		Mob target = TestGame.dummy(101.5, 64, 1.5, 100);
		caster.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 10000, 7));
		caster.getPersistentData().m_128347_("skill", 255);
		TestGame.ticks(2);
		assertEquals(1, count(EntityHaoshokuHaki2Entity.class), "the storm started");
		// Two ticks start the storm with nothing landed yet, and the 25 ticks after that let the
		// first bolts hit, so the strikes are delayed rather than immediate.
		assertEquals(0, lost(target), "no bolt has landed yet");
		TestGame.ticks(25);
		assertTrue(lost(target) > 0, "the first bolts have struck");
	}
}
