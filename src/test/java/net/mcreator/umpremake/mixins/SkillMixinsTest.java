/*
 * Calls base-mod procedures directly, the way the base mod calls them, and checks the outcomes of
 * the mod's injections into them. Cases covered are Mera fire cleanup, technique-key selection for
 * Imu and Gaban, string slashes, guard counters, technique names, the bounty cap, respawn energy,
 * charged El Thor scaling, and client fruit visuals. The player p is shared across tests, and
 * fruit and sneak set its devil fruit and crouch state. reset runs before each test to clear the
 * skill tag, the fruit, the selection variables and the position. The lookups at the end scan the
 * level's entity list in iteration order.
 */
package net.mcreator.umpremake.mixins;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.entity.ProjectileSlashEntity;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.procedures.*;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.minepiece.entity.EntityHaoshokuHaki2Entity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.procedures.ChargedElThorProcedure;
import net.mcreator.umpremake.procedures.ImuPerfectGuardProcedure;
import net.mcreator.umpremake.client.fruitfx.FruitFxClientData;
import net.mcreator.umpremake.snakeman.SnakemanArmEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Base-mod skill procedures, called as the base mod calls them, run the mod's injections into them. */
class SkillMixinsTest {
	static ServerPlayer p;

	@BeforeAll
	static void boot() {
		TestGame.boot();
		p = TestGame.player();
	}

	static void fruit(Item item) {
		// Passing null means no fruit: an empty stack with UseDevilAbilities false; any item also
		// turns abilities on.
		TestGame.vars(p).PlayerDevilFruit = item == null ? ItemStack.f_41583_ : new ItemStack(item);
		TestGame.vars(p).UseDevilAbilities = item != null;
	}

	static void sneak(boolean on) {
		// Both the flag and the pose are set, so code that reads either one sees the same crouch
		// state.
		p.m_20260_(on);
		p.m_20124_(on ? Pose.CROUCHING : Pose.STANDING);
	}

	@BeforeEach
	void reset() {
		// The key is removed rather than set to 0.
		p.getPersistentData().m_128473_("skill");
		fruit(null);
		TestGame.vars(p).PlayerSkill1 = 0;
		TestGame.vars(p).PlayerSelectNumber = 0;
		TestGame.vars(p).PlayerSelectName = "";
		p.m_6027_(0.5, 64, 0.5);
	}

	@Test
	void meraSkillStampsItsUseAndPutsOutTheGroundFireItLeft() {
		fruit(MinepieceModItems.ITEM_DEVIL_FRUIT_MERA_MERA.get());
		// With skill 21 and a fire block three blocks east, one call must leave both the
		// umpremake_mera_base_ts key and air where the fire was.
		p.getPersistentData().m_128347_("skill", 21);
		BlockPos fire = new BlockPos(3, 64, 0);
		TestGame.level().m_7731_(fire, Blocks.f_50083_.m_49966_(), 3);
		SkillMeraMeraProcedure.execute(TestGame.level(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
		assertTrue(p.getPersistentData().m_128441_("umpremake_mera_base_ts"), "HEAD stamps an unawakened Mera use");
		assertTrue(TestGame.level().m_8055_(fire).m_60795_(), "TAIL puts out the fire left around the user");
	}

	@Test
	void imuTechniqueKeyTakesOverTheDevilFruitChange() {
		fruit(MinepieceModItems.ITEM_DEVIL_FRUIT_MERA_MERA.get());
		// With a fruit held and PlayerSkill1 21, the key must select number 1 named attack2,
		// showing the Imu path ran in place of the fruit change.
		TestGame.vars(p).PlayerSkill1 = 21;
		KeyChangeTechniqueOnKeyPressedProcedure.execute(TestGame.level(), p);
		assertEquals(1, TestGame.vars(p).PlayerSelectNumber);
		assertEquals("minepiece.technique.attack2", TestGame.vars(p).PlayerSelectName, "Imu selector named the pick, the fruit change did not run");
	}

	@Test
	void stringUserSlashesGetTheStringTextureUnlessTheRuleIsOff() {
		fruit(umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get());
		SkillMihawk1Procedure.execute(TestGame.level(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
		assertEquals("string", lastSlash().getTexture());
		// The rule is switched off only around the Mihawk2 call and back on before the assertion,
		// so it is restored even if the assertion fails.
		TestGame.command("gamerule umpremake_itoItoReworkEnabled false");
		SkillMihawk2Procedure.execute(TestGame.level(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
		TestGame.command("gamerule umpremake_itoItoReworkEnabled true");
		assertNotEquals("string", lastSlash().getTexture());
	}

	@Test
	void opeSkill21OnlyHintsAtTheRoom() {
		fruit(MinepieceModItems.ITEM_DEVIL_FRUIT_OPE_OPE.get());
		p.getPersistentData().m_128347_("skill", 21);
		// Reads the first message sent after the call by indexing at the size taken beforehand.
		int before = p.messages.size();
		SkillOpeOpeProcedure.execute(TestGame.level(), p);
		assertTrue(p.messages.get(before).getString().contains("ROOM"));
	}

	@Test
	void gabanTechniqueKeyUsesTheGabanSelectorOutsideFruitMode() {
		// Without a fruit, PlayerSkill1 22 selects attack2; with Mera held, the name must stay
		// empty.
		TestGame.vars(p).PlayerSkill1 = 22;
		TestGame.vars(p).PlayerSelectNumber = 0;
		KeyChangeTechniqueOnKeyPressedProcedure.execute(TestGame.level(), p);
		assertEquals("minepiece.technique.attack2", TestGame.vars(p).PlayerSelectName);
		fruit(MinepieceModItems.ITEM_DEVIL_FRUIT_MERA_MERA.get());
		TestGame.vars(p).PlayerSelectName = "";
		KeyChangeTechniqueOnKeyPressedProcedure.execute(TestGame.level(), p);
		assertEquals("", TestGame.vars(p).PlayerSelectName, "a devil fruit user in fruit mode keeps the base fruit change");
	}

	@Test
	void perfectGuardCounterOfStringAndImuUsers() {
		fruit(umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get());
		// A string user's guard sets skill 30, and an Imu user with no fruit gets guardSkillId().
		JustGuardProcedure.execute(TestGame.level(), null, p);
		assertEquals(30, p.getPersistentData().m_128459_("skill"));
		fruit(null);
		TestGame.vars(p).PlayerSkill1 = 21;
		JustGuardProcedure.execute(TestGame.level(), null, p);
		assertEquals(ImuPerfectGuardProcedure.guardSkillId(), p.getPersistentData().m_128459_("skill"));
	}

	@Test
	void sneakingStringUserWithTechnique24SeesTheOverheatName() {
		fruit(umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get());
		// At number 24, standing shows the stored "Base" and crouching shows the ito_overheat
		// text; sneak is cleared before the assertion so the player is not left crouching.
		TestGame.vars(p).PlayerSelectNumber = 24;
		TestGame.vars(p).PlayerSelectName = "Base";
		assertEquals("Base", OTechniqueNameProcedure.execute(p));
		sneak(true);
		String name = OTechniqueNameProcedure.execute(p);
		sneak(false);
		assertEquals(Component.m_237115_("umpremake.technique.ito_overheat").getString(), name);
	}

	@Test
	void zushiPlayerMayAlwaysStartAndEveryPlayerHasTheTechniqueOverlay() {
		// With SKILL on and no fruit, starting is refused; holding Zushi allows it under the same
		// effect.
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), 100, 0));
		assertFalse(LogicStartProcedure.execute(p));
		fruit(MinepieceModItems.ITEM_DEVIL_FRUIT_ZUSHI_ZUSHI.get());
		assertTrue(LogicStartProcedure.execute(p));
		p.m_21195_(MinepieceModMobEffects.SKILL.get());
		fruit(null);
		// With no fruit and no SKILL effect, the overlay check still returns true.
		assertTrue(OverlayHaveTechniqueProcedure.execute(p));
	}

	@Test
	void chargedElThorFallThinsTheBigSmokeAndWidensItsHits() {
		fruit(MinepieceModItems.ITEM_DEVIL_FRUIT_GORO_GORO.get());
		p.getPersistentData().m_128347_("chargedElThorLevel", 2);
		int before = TestGame.level().particles;
		ElThorFallProcedure.execute(TestGame.level(), p);
		// Level 2 gives 8 where level 0 gives 30; a quarter of 30 is 7.5, which the expected 8
		// rounds up.
		assertEquals(8, TestGame.level().particles - before, "a quarter of the 30 smoke particles");
		p.getPersistentData().m_128347_("chargedElThorLevel", 0);
		before = TestGame.level().particles;
		ElThorFallProcedure.execute(TestGame.level(), p);
		assertEquals(30, TestGame.level().particles - before);
		double size = ReturnEntitySizeProcedure.execute(p);
		// A stored scale of 4 with skill 72 yields only 2.5 times the plain size, so the scale is
		// capped.
		p.getPersistentData().m_128347_("chargedElThorRangeScale", 4);
		p.getPersistentData().m_128347_("skill", 72);
		assertEquals(size * 2.5, ReturnEntitySizeProcedure.execute(p), 1e-9, "scale capped at 2.5");
		p.getPersistentData().m_128473_("chargedElThorRangeScale");
	}

	@Test
	void chargedElThorBreaksTerrainWiderAndHarder() {
		p.getPersistentData().m_128347_("skill", 22);
		// The stored range 2 and damage 1 with scale 2 must act as range 4 and damage 2.
		p.getPersistentData().m_128347_("chargedElThorLevel", 2);
		p.getPersistentData().m_128347_("chargedElThorRangeScale", 2);
		p.getPersistentData().m_128347_("BlockRange", 2);
		p.getPersistentData().m_128347_("BlockDamage", 1);
		BlockDestroyAllDirectionProcedure.execute(TestGame.level(), -200.5, 40.5, -200.5, p);
		ChargedElThorProcedure.clearChargedState(p);
		// Breaking is centred on -200.5, 40.5, -200.5, and the checked block at x -204 lies three
		// blocks past the block at x -201.
		assertTrue(TestGame.level().m_8055_(new BlockPos(-204, 40, -201)).m_60795_(), "stone 3 blocks off breaks at range 4 and damage 2");
		// After clearChargedState, BlockRange and BlockDamage read 2 and 1 again, so the scaling
		// is undone once the break is done.
		assertEquals(2, p.getPersistentData().m_128459_("BlockRange"));
		assertEquals(1, p.getPersistentData().m_128459_("BlockDamage"));
	}

	@Test
	void addBountyCapIsRaisedTo60Steps() {
		TestGame.command("gamerule minepiecePlayerBountyLimit 100");
		TestGame.vars(p).PlayerBounty = 0;
		// With the limit gamerule at 100, adding 9,000,000 must stop at 6,000,000.
		MinepieceCommandAddBountyProcedure.execute(p, 9_000_000);
		assertEquals(6_000_000, TestGame.vars(p).PlayerBounty);
	}

	@Test
	void kingRankRespawnsWithItsFullEnergy() {
		p.getPersistentData().m_128379_("umpremake_bounty_king_granted", true);
		TestGame.vars(p).PlayerEnergy = 10;
		WhenRespawnProcedure.execute(TestGame.level(), p);
		// The flag is removed before the assertions, so a failure does not leave it set on the
		// shared player.
		p.getPersistentData().m_128473_("umpremake_bounty_king_granted");
		assertEquals(6500, TestGame.vars(p).PlayerEnergyMAX);
		assertEquals(6500, TestGame.vars(p).PlayerEnergy);
	}

	@Test
	void meroMeroPetrifiesLivingThingsAround() {
		// One zombie is 4 blocks away and one is 30; only the near one may get STUN.
		Monster near = TestGame.spawn(EntityType.f_20501_, 4, 64, 0);
		Monster far = TestGame.spawn(EntityType.f_20501_, 30, 64, 0);
		SkillMeroMeroProcedure.execute(TestGame.level(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
		assertTrue(near.m_21023_(MinepieceModMobEffects.STUN.get()));
		assertFalse(far.m_21023_(MinepieceModMobEffects.STUN.get()));
		near.m_146870_();
		far.m_146870_();
	}

	@Test
	void imuConquerorsHakiBurstTurnsBlack() {
		HaoshokuHakiProcedure.execute(TestGame.level(), p);
		assertEquals("haki_red", lastOf(EntityHaoshokuHaki2Entity.class).getTexture());
		// PlayerSkill1 21 switches the burst from haki_red to haki_black; reset clears it before
		// the next test.
		TestGame.vars(p).PlayerSkill1 = 21;
		HaoshokuHakiProcedure.execute(TestGame.level(), p);
		assertEquals("haki_black", lastOf(EntityHaoshokuHaki2Entity.class).getTexture());
	}

	@Test
	void burstOfAPlayerUsingConquerorsIsStampedWithItsOwner() {
		HaoshokuHakiProcedure.execute(TestGame.level(), p);
		EntityHaoshokuHaki2Entity burst = lastOf(EntityHaoshokuHaki2Entity.class);
		// Skill 255 is stored before one tick of the burst, which must then record the player's
		// UUID string as ump_haoshoku_owner.
		p.getPersistentData().m_128347_("skill", 255);
		EntityHaoshokuHaki2OnEntityTickUpdateProcedure.execute(TestGame.level(), burst);
		assertEquals(p.m_20148_().toString(), burst.getPersistentData().m_128461_("ump_haoshoku_owner"));
	}

	@Test
	void gearFourPistolFiresTheSnakemanArm() {
		fruit(umpremakeModItems.ITEM_DEVIL_FRUIT_NIKA.get());
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 200, 3));
		// count keeps only entities whose m_6084_() is true, so the expected rise of exactly one
		// counts the newly fired arm.
		int arms = count(SnakemanArmEntity.class);
		GomuGomunoPistolProcedure.execute(TestGame.level(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
		p.m_21195_(MinepieceModMobEffects.GEAR.get());
		assertEquals(arms + 1, count(SnakemanArmEntity.class));
	}

	@Test
	void techniqueStartOfAFireUserLightsItsArmsOnTheClient() {
		fruit(MinepieceModItems.ITEM_DEVIL_FRUIT_MERA_MERA.get());
		// Starting a technique as a Mera user must set element 1 in the client data for the client
		// player.
		StartTechniqueEntityProcedure.execute(TestGame.level(), p, 1, 22, 100);
		assertEquals(1, FruitFxClientData.element(TestGame.client().f_91074_));
		p.m_21195_(MinepieceModMobEffects.SKILL.get());
	}

	static int count(Class<?> cls) {
		int n = 0;
		for (var e : TestGame.level().m_8583_())
			if (cls.isInstance(e) && e.m_6084_())
				n++;
		return n;
	}

	static <T> T lastOf(Class<T> cls) {
		T last = null;
		for (var e : TestGame.level().m_8583_())
			if (cls.isInstance(e))
				last = cls.cast(e);
		return last;
	}

	static ProjectileSlashEntity lastSlash() {
		// Returns null when no slash exists, so getTexture on the result would then throw.
		ProjectileSlashEntity last = null;
		for (var e : TestGame.level().m_8583_())
			if (e instanceof ProjectileSlashEntity s)
				last = s;
		return last;
	}
}
