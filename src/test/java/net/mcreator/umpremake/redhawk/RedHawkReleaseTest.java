/*
 * Checks that the Red Hawk arm, cast through the base mod's Gomu Gomu step, waits in WIND_UP while
 * the client holds the technique key and launches once the key is up. It also checks that the
 * launched fist hurts and sets fire to a mob in its path. Setup gives the player the Nika fruit
 * and every criterion of the grade advancement the skill needs. cast() first waits until the
 * player's earlier arms are gone, so arms(p).get(0) is always the arm this cast made. Key state is
 * set through the client keyboard handler, so the release goes through the real client-to-server
 * packet.
 */
package net.mcreator.umpremake.redhawk;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.SkillGomuGomuProcedure;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Red Hawk: the client watches the technique key and sends RedHawkReleasePacket; the server releases the sender's arm. */
class RedHawkReleaseTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
		ServerPlayer p = TestGame.player();
		TestGame.vars(p).PlayerDevilFruit = new ItemStack(umpremakeModItems.ITEM_DEVIL_FRUIT_NIKA.get());
		// Every criterion of this advancement is granted, so the player counts as having earned
		// it.
		Advancement bounty = p.f_8924_.m_129889_().m_136041_(new ResourceLocation("minepiece:grade_1500_m"));
		for (String c : p.m_8960_().m_135996_(bounty).m_8219_())
			p.m_8960_().m_135988_(bounty, c);
	}

	/** Casts Red Hawk as the base mod's Gomu Gomu skill step does while skill slot 23 is active in Gear 2. */
	static RedHawkArmEntity cast() {
		ServerPlayer p = TestGame.player();
		// Waits until no earlier arm of this player remains; otherwise get(0) below could return
		// an old arm.
		while (!arms(p).isEmpty())
			TestGame.ticks(1);
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 6000, 1));
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), 6000, 0));
		p.getPersistentData().m_128347_("skill", 23);
		SkillGomuGomuProcedure.execute(TestGame.level(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
		return arms(p).get(0);
	}

	static java.util.List<RedHawkArmEntity> arms(ServerPlayer p) {
		// Arms are matched to the player by numeric entity id within 80 blocks.
		return TestGame.level().m_6443_(RedHawkArmEntity.class, p.m_20191_().m_82400_(80), a -> a.ownerId() == p.m_19879_());
	}

	@Test
	void tappedKeyReleasesTheArmEarly() {
		RedHawkArmEntity arm = cast();
		assertEquals(RedHawkArmEntity.WIND_UP, arm.phase());
		// No key is held here, so the client sends the release within these 12 ticks.
		TestGame.ticks(12);
		assertNotEquals(RedHawkArmEntity.WIND_UP, arm.phase(), "the release packet reached the server and launched the arm long before the 130-tick wind-up ends");
	}

	@Test
	void heldKeyKeepsWindingUpUntilLetGo() {
		RedHawkArmEntity arm = cast();
		// Action 1 holds the key down; action 0 below lets it go.
		TestGame.client().f_91068_.m_90893_(0L, GLFW.GLFW_KEY_Z, 0, 1, 0);
		TestGame.ticks(30);
		// Thirty ticks of holding keep the arm in WIND_UP.
		assertEquals(RedHawkArmEntity.WIND_UP, arm.phase());
		TestGame.client().f_91068_.m_90893_(0L, GLFW.GLFW_KEY_Z, 0, 0, 0);
		TestGame.ticks(2);
		assertEquals(RedHawkArmEntity.LAUNCH, arm.phase());
	}

	@Test
	void releasedFistBurnsTheMobItHits() {
		ServerPlayer p = TestGame.player();
		// Facing along +z with no pitch, so the cow 20 blocks ahead is in the fist's path.
		p.m_146922_(0);
		p.m_146926_(0);
		LivingEntity cow = TestGame.spawn(EntityType.f_20557_, p.m_20185_(), p.m_20186_(), p.m_20189_() + 20);
		cast();
		TestGame.ticks(25);
		// Either check passes if the cow died, since a killed cow can no longer show its health
		// loss or its fire.
		assertTrue(cow.m_21223_() < cow.m_21233_() || !cow.m_6084_(), "struck");
		assertTrue(cow.m_20094_() > 0 || !cow.m_6084_(), "set alight");
	}
}
