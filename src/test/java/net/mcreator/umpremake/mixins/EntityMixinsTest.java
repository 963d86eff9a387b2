/*
 * Checks what the mixins into base-mod characters, models and screens, and into game entity
 * classes, change during play, by driving them in a booted game and asserting on the results. The
 * areas covered are gravity platforms holding players and mobs, model and texture resource
 * choices, AI procedures picking skill ids, technique screen buttons, and armament haki measured
 * as rendered vertices. The single player p is fetched once in boot and shared by every test, so
 * tests that move it or change its hand or variables set them back. The helpers count skill picks,
 * measure the vertices of one rendered frame, click a widget by mouse position and find the last
 * entity of a class.
 */
package net.mcreator.umpremake.mixins;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;
import net.mcreator.minepiece.client.gui.SelectTechniqueScreen;
import net.mcreator.minepiece.entity.*;
import net.mcreator.minepiece.entity.model.*;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.*;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.entity.GravityPlatformEntity;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.procedures.PhoenixBountyProcedure;
import net.mcreator.umpremake.procedures.SoulHomieTickProcedure;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.effect.MobEffectInstance;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import com.mojang.blaze3d.vertex.BufferBuilder;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Mixins into base-mod characters, models, screens and into the game's own entity classes, seen through what they change in play. */
class EntityMixinsTest {
	static ServerPlayer p;

	@BeforeAll
	static void boot() {
		TestGame.boot();
		p = TestGame.player();
	}

	@Test
	void playerOnAGravityPlatformIsGroundedAndCannotWalk() {
		// f_19789_ is set to a nonzero value so that the later check for 0 shows the platform
		// resets it.
		p.m_6027_(40.5, 70, 0.5);
		p.f_19789_ = 5;
		GravityPlatformEntity plat = TestGame.spawn(umpremakeModEntities.GRAVITY_PLATFORM.get(), 40.5, 70, 0.5);
		TestGame.ticks(3);
		assertTrue(p.m_20096_(), "on ground");
		assertEquals(0, p.f_19789_);
		// The platform is spawned at y 70 and the player ends at 70.5, so its top is half a block
		// above its spawn height.
		assertEquals(70.5, p.m_20186_(), 1e-6, "standing on the platform top");
		// f_20902_ is held at 1 for three ticks and then cleared; z must still be 0.5 afterwards,
		// meaning the player did not move at all.
		p.f_20902_ = 1;
		TestGame.ticks(3);
		p.f_20902_ = 0;
		assertEquals(0.5, p.m_20189_(), 1e-6, "no walking on the platform");
		plat.m_146870_();
		// Moves the shared player back near the origin, where the other tests expect it.
		p.m_6027_(0.5, 64, 0.5);
	}

	@Test
	void aMobBeneathAGravityPlatformStaysOnTheGround() {
		GravityPlatformEntity plat = TestGame.spawn(umpremakeModEntities.GRAVITY_PLATFORM.get(), 100.5, 66, 0.5);
		// The cow is two blocks below the platform; its y must stay exactly 64 after three ticks.
		Mob cow = TestGame.spawn(EntityType.f_20557_, 100.5, 64, 0.5);
		TestGame.ticks(3);
		assertEquals(64, cow.m_20186_(), 1e-6, "not lifted through the platform");
		plat.m_146870_();
		cow.m_146870_();
	}

	@Test
	void ownedKaidoDragonUsesTheCustomGeometryAndIsNotPickable() {
		KaidouEntity dragon = MinepieceModEntities.KAIDOU.get().m_20615_(TestGame.level());
		// The same entity gives true before the "ump_kaido_owner" string is stored and false
		// after, so the owner tag alone flips it.
		assertTrue(dragon.m_6087_());
		dragon.getPersistentData().m_128359_("ump_kaido_owner", p.m_20149_());
		assertFalse(dragon.m_6087_());
		assertEquals("umpremake:geo/kaido_dragon_custom.geo.json", new KaidouModel().getModelResource(dragon).toString());
	}

	@Test
	void marcoWalksToAWoundedAllyAndStartsTheHealingFlare() {
		MarcoEntity marco = TestGame.spawn(MinepieceModEntities.MARCO.get(), 60.5, 64, 0.5);
		Monster ally = TestGame.spawn(EntityType.f_20501_, 63.5, 64, 0.5);
		ally.getPersistentData().m_128359_("OWNER_UUID", marco.m_20149_());
		// With the ally at full health, one AI call must leave "skill" at 0.
		AIMarcoProcedure.execute(TestGame.level(), marco);
		assertEquals(0, marco.getPersistentData().m_128459_("skill"), "a healthy ally needs no flare");
		// After the ally drops to 4 health, one call must set skill 26 and 100 heal ticks on
		// Marco.
		ally.m_21153_(4);
		AIMarcoProcedure.execute(TestGame.level(), marco);
		assertEquals(26, marco.getPersistentData().m_128459_("skill"));
		assertEquals(100, PhoenixBountyProcedure.getHealTicks(marco));
		marco.m_146870_();
		ally.m_146870_();
	}

	@Test
	void gabanAndRayleighNpcsStartTheirOwnSkills() {
		Mob npc = TestGame.spawn(MinepieceModEntities.MARINE.get(), 80.5, 64, 0.5);
		Monster target = TestGame.spawn(EntityType.f_20501_, 85.5, 64, 0.5);
		npc.m_6710_(target);
		// Calls the AI until it sets a skill or 2000 calls pass; the assertion accepts ids 2255
		// through 2257, so any of three picks passes.
		for (int i = 0; i < 2000 && npc.getPersistentData().m_128459_("skill") == 0; i++)
			AIGabanProcedure.execute(TestGame.level(), npc);
		double skill = npc.getPersistentData().m_128459_("skill");
		assertTrue(skill >= 2255 && skill <= 2257, "Gaban skill " + skill);
		// Clearing both the tag and the SKILL effect is needed, otherwise the Rayleigh loop would
		// stop at once on the Gaban id still stored.
		npc.getPersistentData().m_128347_("skill", 0);
		npc.m_21195_(MinepieceModMobEffects.SKILL.get());
		for (int i = 0; i < 2000 && npc.getPersistentData().m_128459_("skill") == 0; i++)
			AIRayleighProcedure.execute(TestGame.level(), npc);
		skill = npc.getPersistentData().m_128459_("skill");
		assertTrue(skill >= 2355 && skill <= 2357, "Rayleigh skill " + skill);
		npc.m_146870_();
		target.m_146870_();
	}

	@Test
	void awakenedKatakuriMostlyPicksItsCloseRangeAwakenedSlots() {
		CharlotteKatakuriEntity k = TestGame.spawn(MinepieceModEntities.CHARLOTTE_KATAKURI.get(), 100.5, 64, 0.5);
		Monster target = TestGame.spawn(EntityType.f_20501_, 104.5, 64, 0.5);
		k.m_6710_(target);
		// Out of 300 picks, a healthy Katakuri gives fewer than 120 of ids 25, 27 and 30, and one
		// at 40% of max health gives more than 160.
		assertTrue(closeRangePicks(k) < 120, "a healthy Katakuri casts its own slots");
		k.m_21153_(k.m_21233_() * 0.4F);
		assertTrue(closeRangePicks(k) > 160, "an awakened one mostly picks 25, 27, 30");
		k.m_146870_();
		target.m_146870_();
	}

	static int closeRangePicks(CharlotteKatakuriEntity k) {
		int n = 0;
		// Each of the 300 rounds zeroes "skill" first, so every call makes a fresh pick instead of
		// keeping the last one.
		for (int i = 0; i < 300; i++) {
			k.getPersistentData().m_128347_("skill", 0);
			AIKatakuriProcedure.execute(TestGame.level(), k);
			int s = (int) k.getPersistentData().m_128459_("skill");
			if (s == 25 || s == 27 || s == 30)
				n++;
		}
		return n;
	}

	@Test
	void soulHomieEggHollowsTickAsSoulsAndPlainHollowsStillDie() {
		ItemStack egg = new ItemStack(umpremakeModItems.SOUL_CREATURE_EGG.get());
		egg.m_41784_().m_128359_("creature_type", "BONE_HOMIE");
		p.m_21008_(InteractionHand.MAIN_HAND, egg);
		// The egg is placed in the main hand and used through f_8941_ with that same stack and
		// hand.
		p.f_8941_.m_6261_(p, TestGame.level(), egg, InteractionHand.MAIN_HAND);
		// Takes the last EntityNegativeHollowEntity in the level's iteration order as the one the
		// egg just made.
		EntityNegativeHollowEntity bone = last(EntityNegativeHollowEntity.class);
		assertEquals("BONE_HOMIE", bone.getPersistentData().m_128461_("soul_creature_type"));
		TestGame.ticks(1);
		// One tick is enough for the soul tick to set both the texture and a Range of 3.0.
		assertEquals(SoulHomieTickProcedure.getNegativeTexture("BONE_HOMIE"), bone.getTexture());
		assertEquals(3.0, bone.getPersistentData().m_128459_("Range"), "soul tick ran");
		bone.m_146870_();
		EntityMiniHollowEntity plain = TestGame.spawn(MinepieceModEntities.ENTITY_MINI_HOLLOW.get(), 0.5, 64, 8.5);
		// Zero health and 25 ticks must end with the plain mini hollow removed.
		plain.m_21153_(0);
		TestGame.ticks(25);
		assertTrue(plain.m_213877_(), "a dead mini hollow is removed");
	}

	@Test
	void chainArmIsPinnedToItsLaunchPoint() {
		EntityGomuArmEntity arm = TestGame.spawn(MinepieceModEntities.ENTITY_GOMU_ARM.get(), 0.5, 70, 0.5);
		CompoundTag d = arm.getPersistentData();
		// The chain flag, launch point and yaw are set and the arm is given an x velocity of 1;
		// after two ticks it must sit exactly at (3, 66, 4) with yaw 90, not at its spawn point or
		// drifted along x.
		d.m_128347_("g4_chain_arm", 1);
		d.m_128347_("g4_spawn_x", 3);
		d.m_128347_("g4_spawn_y", 66);
		d.m_128347_("g4_spawn_z", 4);
		d.m_128347_("g4_aim_yaw", 90);
		arm.m_20256_(new Vec3(1, 0, 0));
		TestGame.ticks(2);
		assertEquals(new Vec3(3, 66, 4), arm.m_20182_());
		assertEquals(90, arm.m_146908_());
		arm.m_146870_();
	}

	@Test
	void nikaLuffyNpcsUseTheGear5GeometryAndTheBipedAnimations() {
		LuffyWanoCountryEntity wano = MinepieceModEntities.LUFFY_WANO_COUNTRY.get().m_20615_(TestGame.level());
		Luffy2YearsLaterEntity later = MinepieceModEntities.LUFFY_2_YEARS_LATER.get().m_20615_(TestGame.level());
		// Before any texture is set, the Wano Luffy must not use the gear 5 geometry; setting the
		// gear 5 texture names switches both NPC models to it.
		assertNotEquals("umpremake:geo/luffy_gear5_npc.geo.json", new LuffyWanoCountryModel().getModelResource(wano).toString());
		wano.setTexture("luffy_wano_gear5");
		later.setTexture("luffy_2yl_gear5");
		assertEquals("umpremake:geo/luffy_gear5_npc.geo.json", new LuffyWanoCountryModel().getModelResource(wano).toString());
		assertEquals("umpremake:geo/luffy_gear5_npc.geo.json", new Luffy2YearsLaterModel().getModelResource(later).toString());
		assertEquals("umpremake:animations/luffy_biped.animation.json", new Luffy2YearsLaterModel().getAnimationResource(later).toString());
	}

	@Test
	void stringSlashUsesTheStrandModelAndTrailsStringParticles() {
		ProjectileSlashEntity slash = TestGame.spawn(MinepieceModEntities.PROJECTILE_SLASH.get(), 0.5, 66, 0.5);
		slash.setTexture("string");
		assertEquals("umpremake:geo/string_slash.geo.json", new ProjectileSlashModel().getModelResource(slash).toString());
		assertEquals("umpremake:textures/entities/string.png", new ProjectileSlashModel().getTextureResource(slash).toString());
		// level().particles is a running counter, so the difference over 4 ticks means at least
		// one particle per tick on average.
		int before = TestGame.level().particles;
		TestGame.ticks(4);
		assertTrue(TestGame.level().particles - before >= 4);
		slash.m_146870_();
	}

	@Test
	void conquerorsHakiVisualsAreHiddenByTheVisualsConfig() {
		EntityHaoshokuHaki2Entity burst = MinepieceModEntities.ENTITY_HAOSHOKU_HAKI_2.get().m_20615_(TestGame.level());
		assertEquals("minepiecevisuals:textures/entities/transparent.png", new EntityHaoshokuHaki2Model().getTextureResource(burst).toString());
	}

	@Test
	void techniqueScreenGetsTheImuGabanRayleighButtonsAndImuIsPicked() {
		SelectTechniqueScreen screen = new SelectTechniqueScreen();
		TestGame.client().m_91152_(screen);
		Map<String, Button> buttons = new HashMap<>();
		// Buttons are collected from f_169369_ by their message text; two buttons with the same
		// label would keep only the later one.
		for (var r : screen.f_169369_)
			if (r instanceof Button b)
				buttons.put(b.m_6035_().getString(), b);
		assertTrue(buttons.keySet().containsAll(java.util.List.of("Imu", "Gaban", "Rayleigh")), buttons.keySet().toString());
		click(buttons.get("Imu"));
		// Closing the screen after the click must leave PlayerSkill1 at 21; it is then reset to 0
		// because p is shared.
		TestGame.client().m_91152_(null);
		assertEquals(21, TestGame.vars(p).PlayerSkill1);
		TestGame.vars(p).PlayerSkill1 = 0;
	}

	@Test
	void armamentHakiCoatsTheHeldItemButNotABlockInFirstPerson() {
		long sword = hakiDelta(new ItemStack(umpremakeModItems.SABAODY_WHISTLE.get()));
		long block = hakiDelta(new ItemStack(net.mcreator.umpremake.sabaody.SabaodyBlocks.SABAODY_PLANKS.get()));
		// A held item must gain more vertices from the coat than a held block, showing the coat is
		// drawn over the item but not the block.
		assertTrue(sword > block, "coat drawn over the held item: " + sword + " vs " + block);
		p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
	}

	/** Vertices one frame gains when armament haki coats the player, holding the given item. */
	static long hakiDelta(ItemStack held) {
		// Sets armament haki level 3 and removes the effect, then waits 30 ticks so the plain
		// frame is measured without any coat.
		p.m_21008_(InteractionHand.MAIN_HAND, held);
		p.m_21051_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get()).m_22100_(3);
		p.m_21195_(MinepieceModMobEffects.ARMAMENT_HAKI.get());
		TestGame.ticks(30);
		long plain = frame();
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.ARMAMENT_HAKI.get(), 400, 0));
		TestGame.ticks(30);
		long coated = frame();
		// Removing the effect and waiting again means the next call starts from an uncoated
		// player.
		p.m_21195_(MinepieceModMobEffects.ARMAMENT_HAKI.get());
		TestGame.ticks(30);
		return coated - plain;
	}

	static long frame() {
		// vertexCount is read as a running total, so the difference across one render call gives
		// the vertices of that frame.
		long before = BufferBuilder.vertexCount;
		TestGame.client().f_91063_.m_109093_(1.0F, System.nanoTime(), true);
		return BufferBuilder.vertexCount - before;
	}

	static void click(AbstractWidget b) {
		var w = TestGame.client().m_91268_();
		// Aims 2 units inside the widget's top-left corner and scales each axis by the ratio of
		// two window measures before moving f_91067_ there.
		double x = (b.m_252754_() + 2) * (double) w.m_85441_() / w.m_85445_();
		double y = (b.m_252907_() + 2) * (double) w.m_85442_() / w.m_85446_();
		TestGame.client().f_91067_.m_91561_(0L, x, y);
		// A press (third argument 1) followed by a release (0), then a tick so the click is
		// processed before the caller reads the result.
		TestGame.client().f_91067_.m_91530_(0L, 0, 1, 0);
		TestGame.client().f_91067_.m_91530_(0L, 0, 0, 0);
		TestGame.ticks(1);
	}

	static <T> T last(Class<T> cls) {
		// Returns the last matching entity in m_8583_() order, or null when none matches.
		T last = null;
		for (var e : TestGame.level().m_8583_())
			if (cls.isInstance(e))
				last = cls.cast(e);
		return last;
	}
}
