/*
 * Runs the Gear 5 awakenings in TestGame's shared world and checks their timeline. A Nika player
 * brought near death enters a heartbeat phase that ignores damage. About 125 ticks later the
 * eruption turns on Gear 5, and the awakening is over 250 ticks after that. The Wano Luffy NPC
 * follows the same course after a lethal strike, with a camera-stand cutscene when the game rule
 * allows it, and it awakens only once. All tests share one booted game, so they put back what they
 * change, such as the cutscene rule.
 */
package net.mcreator.umpremake.gear5;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.gear5.client.Gear5ClientData;
import net.mcreator.umpremake.gear5.client.NpcGear5ClientCinematic;
import net.mcreator.umpremake.init.umpremakeGameRules;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Gear 5 awakenings of a Nika player and of the Wano Luffy NPC (with its cutscene), and the NPC's Gear 5 moves. */
class Gear5AwakeningTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	/**
	 * The game rule takes the flag as text, so rule(false) writes "false" into
	 * LUFFY_GEAR5_CUTSCENE_ENABLED.
	 */
	private static void rule(boolean cutscene) {
		TestGame.level().m_46469_().m_46170_(umpremakeGameRules.LUFFY_GEAR5_CUTSCENE_ENABLED).m_7377_(Boolean.toString(cutscene));
	}

	/**
	 * Spawns the NPC at ground height 64 at the given x and z.
	 */
	private static LuffyWanoCountryEntity luffy(double x, double z) {
		return TestGame.spawn(MinepieceModEntities.LUFFY_WANO_COUNTRY.get(), x, 64, z);
	}

	/** The player lands a lethal blow. */
	private static void strike(ServerPlayer p, LuffyWanoCountryEntity l) {
		// Attack goes to 1000 for the single hit and then back to 1, so the blow is lethal while
		// later hits in the same test stay weak.
		p.m_21051_(Attributes.f_22281_).m_22100_(1000);
		p.m_5706_(l);
		p.m_21051_(Attributes.f_22281_).m_22100_(1);
	}

	@Test
	void nikaPlayerAwakensIntoGearFiveAtDeathsDoor() {
		ServerPlayer p = G5.nika();
		p.m_8960_().m_135988_(p.f_8924_.m_129889_().m_136041_(new ResourceLocation("minepiece:grade_1500_m")), "granted");
		TestGame.command("umpremake awakening spark");
		Monster z = TestGame.spawn(EntityType.f_20501_, 2.5, 64, 0.5);
		// Deals current health minus 2, which leaves the player at 2 health; at 20 health the hit
		// is 18. This is the near-lethal hit that starts the awakening.
		p.m_6469_(p.m_269291_().m_269333_(z), p.m_21223_() - 2);
		TestGame.ticks(1);
		assertTrue(Gear5PlayerAwakening.active(p));
		assertTrue(TestGame.messages().contains("§f§lYour heart... §7§ois pounding...§r"));
		p.f_19802_ = 0;
		p.m_6469_(p.m_269291_().m_269333_(z), 50);
		assertEquals(1f, p.m_21223_(), "untouchable through the heartbeat");
		// The eruption comes within 125 ticks. "Healed" means at least 60% of max health, for
		// example 12 of 20.
		TestGame.ticks(125);
		assertTrue(Gear5State.isGear5(p));
		assertTrue(p.m_21223_() >= p.m_21233_() * 0.6f, "healed at the eruption");
		assertTrue(z.m_21223_() < z.m_21233_(), "the eruption blasts the surroundings");
		assertTrue(p.m_8960_().m_135996_(p.f_8924_.m_129889_().m_136041_(new ResourceLocation("umpremake:awakening/gomu/awakened"))).m_8193_());
		// At 376 ticks after the hit the awakening has ended. The value 255 in skill shows that
		// the closing bursts were queued.
		TestGame.ticks(250);
		assertFalse(Gear5PlayerAwakening.active(p));
		assertEquals(255, p.getPersistentData().m_128459_("skill"), "the closing conqueror's bursts are requested");
		// Cleanup: remove the zombie and the GEAR effect, then run two ticks so the form has ended
		// before the next test.
		z.m_146870_();
		p.m_21195_(MinepieceModMobEffects.GEAR.get());
		TestGame.ticks(2);
	}

	@Test
	void luffyRefusesToDieAndAwakensWithTheCutscene() {
		// The rule is set explicitly because every test shares the same level.
		rule(true);
		ServerPlayer p = TestGame.player();
		LuffyWanoCountryEntity l = luffy(0.5, 6.5);
		strike(p, l);
		TestGame.ticks(1);
		assertTrue(l.m_6084_());
		assertTrue(NpcAwakening.active(l));
		assertTrue(l.m_21525_(), "AI is off during the awakening");
		// The camera stand is told apart from other armor stands by its um_cam_stand tag, searched
		// within 16 blocks of Luffy.
		ArmorStand stand = TestGame.level().m_6443_(ArmorStand.class, l.m_20191_().m_82400_(16), s -> s.getPersistentData().m_128471_("um_cam_stand")).get(0);
		assertTrue(NpcGear5ClientCinematic.isActive());
		assertSame(stand, TestGame.client().m_91288_(), "the client watches through the camera stand");
		assertNotNull(p.m_21124_(MobEffects.f_19597_), "the viewer is held in place");
		TestGame.ticks(125);
		assertTrue(Gear5State.isGear5(l));
		assertTrue(Gear5ClientData.isGear5(l), "the NPC's Gear 5 reaches the client");
		TestGame.ticks(250);
		assertFalse(NpcAwakening.active(l));
		assertFalse(l.m_21525_());
		assertTrue(stand.m_213877_());
		assertFalse(NpcGear5ClientCinematic.isActive());
		assertNotSame(stand, TestGame.client().m_91288_());
		// After 30 more ticks a second lethal strike kills Luffy, because the awakening does not
		// trigger again.
		TestGame.ticks(30);
		strike(p, l);
		assertTrue(l.m_21224_(), "the awakening comes once");
	}

	@Test
	void cutsceneRuleOffAwakensWithoutCamera() {
		// The rule is switched off only for this test and restored before it ends.
		rule(false);
		LuffyWanoCountryEntity l = luffy(0.5, 6.5);
		strike(TestGame.player(), l);
		TestGame.ticks(1);
		assertTrue(NpcAwakening.active(l));
		// With the cutscene off, no armor stand of any kind exists within 16 blocks.
		assertTrue(TestGame.level().m_6443_(ArmorStand.class, l.m_20191_().m_82400_(16), s -> true).isEmpty());
		rule(true);
		l.m_146870_();
	}

	@Test
	void gearFiveLuffyFightsWithTheSkillWheel() {
		ServerPlayer p = TestGame.player();
		p.m_7678_(0.5, 64, 0.5, 0, 0);
		p.m_21153_(p.m_21233_());
		LuffyWanoCountryEntity l = luffy(4.5, 0.5);
		l.m_21557_(true);
		// Level 10 of GEAR is Gear 5. Gear5FormTest shows that level 3 is not.
		G5.gear(l, 10);
		TestGame.ticks(2);
		// Gear 5 multiplies the attack base value by 1.75, so a base of 4 gives 7.
		assertEquals(l.m_21051_(Attributes.f_22281_).m_22115_() * 1.75, l.m_21133_(Attributes.f_22281_), 1e-6);
		assertTrue(Gear5ClientData.isGear5(l));
		TestGame.ticks(20);
		// Health is refilled and the damage cooldown cleared before pressing slot 28, the whip, so
		// any health lost afterwards comes from the whip.
		p.m_21153_(p.m_21233_());
		p.f_19802_ = 0;
		G5.press(l, 28);
		TestGame.ticks(20);
		assertTrue(p.m_21223_() < p.m_21233_(), "the whip lashes the player");
		l.m_146870_();
	}
}
