/*
 * Opens domain expansions through item use and through an NPC's Indigo skill procedure. Each
 * domain is found by scanning every level entity for a live JjkDomainEntity owned by the caster.
 * Trapped mobs lose AI and get an effect at amplifier 6. Malevolent Shrine damages them once
 * expanded, and a trapped player cannot use items. Removing the domain releases everything. The
 * tests share one player, moved to spots at least 100 blocks apart, and each test removes its
 * domain and mobs.
 */
package net.mcreator.umpremake.jjk;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.BufferBuilder;
import net.mcreator.minepiece.entity.MinepieceGeoMob;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.procedures.SkillIndigoProcedure;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Domain expansions: opened by their items or by the JJK skill slots, trapping, cleaving, and the trap's restrictions. */
class JjkDomainTest {
	/**
	 * Set once in boot and shared by every test.
	 */
	static ServerPlayer p;

	@BeforeAll
	static void boot() {
		TestGame.boot();
		p = TestGame.player();
	}

	static void use(Item item) {
		ItemStack stack = new ItemStack(item);
		p.m_21008_(InteractionHand.MAIN_HAND, stack);
		// Uses the item through the server's game mode directly, without client input.
		p.f_8941_.m_6261_(p, TestGame.level(), stack, InteractionHand.MAIN_HAND);
	}

	static JjkDomainEntity domainOf(net.minecraft.world.entity.Entity owner) {
		// A linear scan over all entities. It returns null when the owner has no live domain.
		for (var e : TestGame.level().m_8583_())
			if (e instanceof JjkDomainEntity d && d.isOwner(owner) && d.m_6084_())
				return d;
		return null;
	}

	@Test
	void unlimitedVoidTrapsMobsStillsThemAndIsDrawnAroundThem() {
		p.m_6027_(0.5, 64, 0.5);
		Monster z = TestGame.spawn(EntityType.f_20501_, 6.5, 64, 0.5);
		use(JjkItems.JJK_UNLIMITED_VOID.get());
		JjkDomainEntity d = domainOf(p);
		assertNotNull(d);
		// A second use while the domain is open keeps the same instance.
		use(JjkItems.JJK_UNLIMITED_VOID.get());
		assertSame(d, domainOf(p));
		// Sixty-six ticks give the domain time to expand and catch the zombie 6 blocks away.
		TestGame.ticks(66);
		assertTrue(JjkDomainEntity.isTrapped(z));
		assertTrue(z.m_21525_(), "AI off");
		assertEquals(6, z.m_21124_(MobEffects.f_19597_).m_19564_());
		// Rendering one more tick must add over 100 vertices.
		long before = BufferBuilder.vertexCount;
		TestGame.ticks(1);
		assertTrue(BufferBuilder.vertexCount > before + 100, "the void is drawn");
		d.m_146870_();
		assertFalse(JjkDomainEntity.isTrapped(z));
		assertFalse(z.m_21525_(), "AI back on release");
		z.m_146870_();
	}

	@Test
	void malevolentShrineCleavesWhatIsInside() {
		p.m_6027_(100.5, 64, 0.5);
		Monster z = TestGame.spawn(EntityType.f_20501_, 106.5, 64, 0.5);
		use(JjkItems.JJK_MALEVOLENT_SHRINE.get());
		JjkDomainEntity d = domainOf(p);
		// Waits until 12 ticks after the domain type's expansion ends.
		TestGame.ticks(d.getDomainType().expandEnd() + 12);
		assertTrue(z.m_21223_() < z.m_21233_(), "cleaved");
		d.m_146870_();
		z.m_146870_();
		p.m_6027_(0.5, 64, 0.5);
	}

	@Test
	void npcJjkSkillOpensADomainAndTheTrappedPlayerCannotUseItems() {
		p.m_6027_(204.5, 64, 0.5);
		MinepieceGeoMob npc = TestGame.spawn(MinepieceModEntities.MARINE.get(), 200.5, 64, 0.5);
		// Skill 2405 makes the Indigo procedure open Unlimited Void, as the assertion below
		// checks.
		npc.getPersistentData().m_128347_("skill", 2405);
		SkillIndigoProcedure.execute(TestGame.level(), npc.m_20185_(), npc.m_20186_(), npc.m_20189_(), npc);
		JjkDomainEntity d = domainOf(npc);
		assertNotNull(d);
		assertEquals(JjkDomainTypes.UNLIMITED_VOID, d.getDomainType());
		// The player stands 4 blocks from the NPC, so 60 ticks leave it trapped.
		TestGame.ticks(60);
		assertTrue(JjkDomainEntity.isTrapped(p));
		ItemStack egg = new ItemStack(umpremakeModItems.SOUL_CREATURE_EGG.get());
		// The egg carries a creature_type tag. Its count staying at 1 shows the use was blocked.
		egg.m_41784_().m_128359_("creature_type", "WOOD_HOMIE");
		p.m_21008_(InteractionHand.MAIN_HAND, egg);
		p.f_8941_.m_6261_(p, TestGame.level(), egg, InteractionHand.MAIN_HAND);
		assertEquals(1, egg.m_41613_(), "item use is blocked inside the void");
		d.m_146870_();
		npc.m_146870_();
		p.m_6027_(0.5, 64, 0.5);
	}
}
