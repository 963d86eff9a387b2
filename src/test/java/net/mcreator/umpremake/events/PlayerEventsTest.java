/*
 * Checks player-side event handlers through the full game: eating fruits with simulated clicks,
 * Gear 4 movement and its unlock, the Imu halo, bound demons, the join book, Doru upkeep and the
 * Kaido dragon transform. Each test sets the player's capability variables, attributes and
 * persistent tags directly, ticks the world, then reads effects, chat lines, position or client
 * sync data. The per-test set-up returns the player to a fixed spot, full health, no fruit and
 * form 0, looking straight up. Tests that add a lasting effect remove it before they end.
 */
package net.mcreator.umpremake.events;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.entity.CharlotteKatakuriEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.KeyTransformOnKeyPressedProcedure;
import net.mcreator.umpremake.KaidoDragonManager;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.client.KaidoDragonClientData;
import net.mcreator.umpremake.init.UmpBookItems;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.obs.init.ModMobEffects;
import net.mcreator.umpremake.util.ImuDomiReversi;
import net.mcreator.umpremake.util.NikaFruitState;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import virtuoel.pehkui.api.ScaleTypes;

/** Player-side event handlers: fruit intros, Gear 4 extras and unlock, Imu halo, bound demons, the guide book, Doru upkeep, Kaido's dragon form. */
class PlayerEventsTest {
	static ServerPlayer p;

	@BeforeAll
	static void boot() {
		TestGame.boot();
		p = TestGame.player();
	}

	@BeforeEach
	void fresh() {
		p.messages.clear();
		p.m_21221_().clear();
		p.m_21153_(p.m_21233_());
		// Clears the fruit so a test starts with no fruit unless it sets one.
		TestGame.vars(p).PlayerDevilFruit = ItemStack.f_41583_;
		TestGame.vars(p).PlayerSkill1 = 0;
		p.m_21051_(MinepieceModAttributes.FORM.get()).m_22100_(0);
		// Fixed start at (0.5, 64, 0.5); distance checks such as the shave depend on it.
		p.m_6027_(0.5, 64, 0.5);
		// Pitch -90 looks straight up, as the eat helper expects.
		p.m_146926_(-90F);
	}

	static boolean told(String text) {
		return TestGame.messages().stream().anyMatch(s -> s.contains(text));
	}

	/** Holds the item and keeps the use button down (looking at the sky) until it is eaten. */
	static void eat(Item fruit) {
		// Selects hotbar slot 1 and closes any screen so the click reaches the game.
		p.m_150109_().f_35977_ = 1;
		TestGame.client().m_91152_(null);
		p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(fruit));
		TestGame.ticks(1);
		// Button 1 is pressed and then released through the mouse handler; the 20 ticks after it
		// give the eating time to finish.
		TestGame.client().f_91067_.m_91530_(0L, 1, 1, 0);
		TestGame.client().f_91067_.m_91530_(0L, 1, 0, 0);
		TestGame.ticks(20);
	}

	@Test
	void eatingGoeGoeGrantsVoicePowerAndListsItsSkills() {
		eat(umpremakeModItems.ITEM_DEVIL_FRUIT_GOE_GOE.get());
		// An empty main hand proves the fruit was used up.
		assertTrue(p.m_21205_().m_41619_(), "eaten");
		assertTrue(told("Goe Goe no Mi - Obtained!"));
		assertEquals(1, p.getPersistentData().m_128451_("goe_power"));
	}

	@Test
	void otherFruitIntrosAndTheirGameRules() {
		eat(umpremakeModItems.ITEM_DEVIL_FRUIT_NIKA.get());
		assertTrue(told("Model: Nika - Obtained!"));
		assertTrue(NikaFruitState.has(p));
		eat(umpremakeModItems.ITEM_DEVIL_FRUIT_RAKI_RAKI.get());
		assertTrue(told("Raki Raki no Mi - Obtained!"));
		// The Doru intro is tied to this game rule; with it off, eating gives no message.
		TestGame.command("gamerule umpremake_doruDoruReworkEnabled false");
		eat(umpremakeModItems.ITEM_DEVIL_FRUIT_DORU_DORU.get());
		// The rule is restored before the assertion so a failure does not leave it off.
		TestGame.command("gamerule umpremake_doruDoruReworkEnabled true");
		assertFalse(told("Doru Doru"), "the rule is off");
		eat(umpremakeModItems.ITEM_DEVIL_FRUIT_DORU_DORU.get());
		assertTrue(told("Doru Doru no Mi - Obtained!"));
	}

	@Test
	void gearFourGivesDoubleJumpAndASneakShaveWithACooldown() {
		// Levels the view (pitch 0, yaw 0) so the shave goes straight along +z.
		p.m_146926_(0F);
		p.m_146922_(0F);
		// Amplifier 3 is Gear 4.
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 100000, 3));
		TestGame.ticks(1);
		assertTrue(p.m_21023_(MinepieceModMobEffects.DOUBLE_JUMP_EFFECT.get()));
		// Sneaking triggers the shave on the next tick.
		p.m_20260_(true);
		TestGame.ticks(1);
		double z = p.m_20189_();
		// Starting at z 0.5, a shave of 8 blocks puts the player past z 8.
		assertTrue(z > 8, "shaved 8 blocks ahead: " + z);
		TestGame.ticks(1);
		// A second tick still sneaking must not move the player more than 0.3, because of the
		// 20-tick cooldown.
		assertEquals(z, p.m_20189_(), 0.3, "20-tick cooldown");
		p.m_20260_(false);
		p.m_21195_(MinepieceModMobEffects.GEAR.get());
		TestGame.ticks(1);
		assertFalse(p.m_21023_(MinepieceModMobEffects.DOUBLE_JUMP_EFFECT.get()), "gone with the gear");
	}

	@Test
	void aShaveStoredInAnEarlierSessionDoesNotBlockTheNext() {
		p.m_146926_(0F);
		p.m_146922_(0F);
		// the last dash was late in a longer session; after relogging the tick count starts again
		p.getPersistentData().m_128405_("um_g4_shave_tick", p.f_19797_ + 100000);
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 100000, 3));
		p.m_20260_(true);
		TestGame.ticks(1);
		p.m_20260_(false);
		assertTrue(p.m_20189_() > 8, "shaved 8 blocks ahead: " + p.m_20189_());
		p.m_21195_(MinepieceModMobEffects.GEAR.get());
		TestGame.ticks(1);
	}

	@Test
	void slayingKatakuriUnlocksGearFour() {
		CharlotteKatakuriEntity k = TestGame.spawn(MinepieceModEntities.CHARLOTTE_KATAKURI.get(), 2.5, 64, 0.5);
		// Both targets are left at 1 health so one punch kills each.
		k.m_21153_(1);
		Monster z = TestGame.spawn(EntityType.f_20501_, -2.5, 64, 0.5);
		z.m_21153_(1);
		p.m_5706_(z);
		// Killing the zombie first shows that no other kill unlocks Gear 4.
		assertFalse(GearFourUnlockHandler.unlocked(p), "any other kill does nothing");
		p.m_5706_(k);
		assertTrue(GearFourUnlockHandler.unlocked(p));
		assertTrue(told("GEAR 4 UNLOCKED"));
	}

	@Test
	void imuPlayersKeepTheirHaloUnlessHidden() {
		// Skill slot value 21 marks an Imu player.
		TestGame.vars(p).PlayerSkill1 = 21;
		TestGame.ticks(1);
		assertTrue(p.m_21023_(ModMobEffects.IMU_HALO.get()));
		// 120 ticks checks that the halo is renewed rather than left to run out.
		TestGame.ticks(120);
		assertTrue(p.m_21023_(ModMobEffects.IMU_HALO.get()), "renewed before it runs out");
		TestGame.vars(p).PlayerSkill1 = 0;
		TestGame.ticks(1);
		assertFalse(p.m_21023_(ModMobEffects.IMU_HALO.get()));
	}

	@Test
	void aBoundDemonAndItsMasterCannotHurtEachOther() {
		Monster demon = TestGame.spawn(EntityType.f_20501_, 2.5, 64, 0.5);
		// Tagging the zombie with the player's UUID binds it to the player.
		demon.getPersistentData().m_128362_(ImuDomiReversi.OWNER, p.m_20148_());
		demon.m_6710_(p);
		demon.m_7327_(p);
		// The player started at full health, so full health here means the blow was cancelled.
		assertEquals(p.m_21233_(), p.m_21223_(), "the demon's blow is cancelled");
		assertNull(demon.m_5448_(), "and it lets go of its master");
		float hp = demon.m_21223_();
		p.m_5706_(demon);
		assertEquals(hp, demon.m_21223_());
		Monster stranger = TestGame.spawn(EntityType.f_20501_, -2.5, 64, 0.5);
		// A stranger with attack damage 3 shows that damage still works against unbound mobs.
		stranger.m_21051_(Attributes.f_22281_).m_22100_(3);
		stranger.m_7327_(p);
		assertTrue(p.m_21223_() < p.m_21233_());
	}

	@Test
	void theGuideBookWasGivenOnceOnJoin() {
		int books = 0;
		// Sums stack counts over every inventory slot, so two books in one stack or in two slots
		// both fail.
		for (int i = 0; i < p.m_150109_().m_6643_(); i++)
			if (p.m_150109_().m_8020_(i).m_150930_(UmpBookItems.UMP_BOOK.get()))
				books += p.m_150109_().m_8020_(i).m_41613_();
		assertEquals(1, books);
		assertTrue(p.getPersistentData().m_128471_("umpremake_book_given"));
	}

	@Test
	void doruUsersHaveACandleFlameAboveTheirHead() {
		// Counts particles over 30 ticks without the fruit as a baseline.
		int before = TestGame.level().particles;
		TestGame.ticks(30);
		int plain = TestGame.level().particles - before;
		TestGame.vars(p).PlayerDevilFruit = new ItemStack(umpremakeModItems.ITEM_DEVIL_FRUIT_DORU_DORU.get());
		before = TestGame.level().particles;
		TestGame.ticks(30);
		// 30 ticks at one flame every 3 ticks is at least 10 flames over the baseline.
		assertTrue(TestGame.level().particles - before >= plain + 10, "one flame every 3 ticks");
	}

	@Test
	void aLostCandleCakeFreesTheDoruUserForANewOne() {
		TestGame.vars(p).PlayerDevilFruit = new ItemStack(umpremakeModItems.ITEM_DEVIL_FRUIT_DORU_DORU.get());
		Monster stand = TestGame.spawn(EntityType.f_20501_, 0.5, 64, 0.5);
		// The stand is removed at once, so the stored UUID points at an entity that no longer
		// exists.
		stand.m_146870_();
		p.getPersistentData().m_128379_("doru_cake_active", true);
		p.getPersistentData().m_128362_("doru_cake_entity", stand.m_20148_());
		TestGame.ticks(1);
		// The next tick finds the cake missing and drops the active key, freeing the user.
		assertFalse(p.getPersistentData().m_128441_("doru_cake_active"));
	}

	@Test
	void aNikaUsersWheelIsRebuiltWhenTheGearChanges() {
		TestGame.vars(p).PlayerDevilFruit = new ItemStack(umpremakeModItems.ITEM_DEVIL_FRUIT_NIKA.get());
		// Preset capability values so the wheel rebuild has what it reads.
		TestGame.vars(p).PlayerSelectNumber = 21;
		TestGame.vars(p).PlayerEnergyMAX = 1000;
		TestGame.vars(p).PlayerSelectName = "";
		p.getPersistentData().m_128347_("skill", 0);
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 100000, 3));
		TestGame.ticks(1);
		// Gear 4 (amplifier 3) must rebuild the selection name with a Gear 4 move.
		assertTrue(TestGame.vars(p).PlayerSelectName.contains("Python"), TestGame.vars(p).PlayerSelectName);
		TestGame.vars(p).PlayerSelectName = "";
		TestGame.ticks(5);
		// Five more ticks with an unchanged gear must leave the blanked name alone.
		assertEquals("", TestGame.vars(p).PlayerSelectName, "rebuilt only on a change");
		p.m_21195_(MinepieceModMobEffects.GEAR.get());
	}

	/** The base mod's transform key procedure, as its key message runs it on the server. */
	static void transformKey() {
		// Runs the transform procedure directly and then ticks once so the handlers and sync
		// react.
		KeyTransformOnKeyPressedProcedure.execute(TestGame.level(), p);
		TestGame.ticks(1);
	}

	@Test
	void transformedSeiryuUserBecomesKaidosDragonAndBack() {
		TestGame.vars(p).PlayerDevilFruit = new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_UO_UO_SEIRYU.get());
		// Form 1 means already transformed, which is the state in which the key switches to the
		// dragon.
		p.m_21051_(MinepieceModAttributes.FORM.get()).m_22100_(1);
		transformKey();
		assertTrue(KaidoDragonManager.isDragonMode(p));
		assertTrue(p.m_20145_(), "the player body is hidden behind the dragon");
		// Dragon mode sets the size attribute to DRAGON_SIZE and the height scale to 2.5; turning
		// back resets both to 1.
		assertEquals(KaidoDragonManager.DRAGON_SIZE, p.m_21051_(MinepieceModAttributes.SIZE.get()).m_22115_());
		assertEquals(2.5f, ScaleTypes.HEIGHT.getScaleData(p).getScale());
		assertTrue(KaidoDragonClientData.isDragonMode(p.m_20148_()), "synced to the client");
		transformKey();
		assertFalse(KaidoDragonManager.isDragonMode(p));
		assertFalse(p.m_20145_());
		assertEquals(1.0, p.m_21051_(MinepieceModAttributes.SIZE.get()).m_22115_());
		assertEquals(1f, ScaleTypes.HEIGHT.getScaleData(p).getScale());
		assertFalse(KaidoDragonClientData.isDragonMode(p.m_20148_()));
	}

	@Test
	void untransformedOrOtherFruitUsersKeepTheBaseTransform() {
		TestGame.vars(p).PlayerDevilFruit = new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_UO_UO_SEIRYU.get());
		// Form is 0 from the set-up, so the key takes the base transform, which must also clear
		// the human marker.
		p.getPersistentData().m_128379_(KaidoDragonManager.HUMAN_TAG, true);
		transformKey();
		assertFalse(KaidoDragonManager.isDragonMode(p));
		assertFalse(p.getPersistentData().m_128441_(KaidoDragonManager.HUMAN_TAG), "the human marker is cleared for the base transform");
		TestGame.vars(p).PlayerDevilFruit = new ItemStack(MinepieceModItems.ITEM_DEVIL_FRUIT_MERA_MERA.get());
		// A transformed user of another fruit must not get the dragon either.
		p.m_21051_(MinepieceModAttributes.FORM.get()).m_22100_(1);
		transformKey();
		assertFalse(KaidoDragonManager.isDragonMode(p));
	}
}
