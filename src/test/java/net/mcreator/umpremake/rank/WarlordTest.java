package net.mcreator.umpremake.rank;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.TestMethodOrder;

/** The Warlord rank: Marineford, what the rank changes (frozen bounty, marine neutrality, betrayal), the letter drop and the Emperor's marine stance. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WarlordTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	static ServerPlayer p() {
		return TestGame.player();
	}

	static String last() {
		var m = TestGame.messages();
		return m.get(m.size() - 1);
	}

	static <T extends Entity> java.util.List<T> near(Class<T> cls, double r) {
		return TestGame.level().m_6443_(cls, p().m_20191_().m_82400_(r), e -> e.m_6084_());
	}

	@Test
	@Order(1)
	void marinefordCommandPlacesTheFortressOnceAndSendsThePlayerToThePlaza() {
		assertEquals(1, TestGame.command("warlord marineford"));
		assertTrue(last().startsWith("§aMarineford ready at "));
		double x = p().m_20185_(), z = p().m_20189_();
		TestGame.ticks(20);
		assertEquals(65, p().m_20186_(), 0.01, "standing on the plaza");
		p().m_6021_(0.5, 64, 0.5);
		assertEquals(1, TestGame.command("warlord marineford"));
		assertEquals(x, p().m_20185_(), 0.01, "the same Marineford");
		assertEquals(z, p().m_20189_(), 0.01);
		p().m_6021_(0.5, 64, 0.5);
	}

	@Test
	@Order(2)
	void aWarlordsBountyStaysFrozenAndMarinesHoldTheirFire() {
		p().getPersistentData().m_128379_(WarlordRankHandler.NBT_WARLORD, true);
		p().getPersistentData().m_128347_(WarlordRankHandler.NBT_FROZEN_BOUNTY, 1_000_000);
		var vars = p().getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
		double frozen = p().getPersistentData().m_128459_(WarlordRankHandler.NBT_FROZEN_BOUNTY);
		vars.PlayerBounty = frozen + 1000;
		TestGame.ticks(10);
		assertEquals(frozen, vars.PlayerBounty);
		LivingEntity marine = TestGame.spawn(MinepieceModEntities.MARINE.get(), p().m_20185_() + 2, 64, p().m_20189_());
		p().m_6469_(TestGame.level().m_269111_().m_269333_(marine), 4);
		assertEquals(p().m_21233_(), p().m_21223_());
		p().m_5706_(marine);
		p().m_6469_(TestGame.level().m_269111_().m_269333_(marine), 4);
		assertTrue(p().m_21223_() < p().m_21233_(), "a provoked marine fights back");
		marine.m_146870_();
		p().m_21153_(p().m_21233_());
	}

	@Test
	@Order(3)
	void aWarlordWhoSlaysSengokuBecomesATraitorUntilPardoned() {
		LivingEntity sengoku = TestGame.spawn(MinepieceModEntities.SENGOKU.get(), p().m_20185_() + 2, 64, p().m_20189_());
		sengoku.m_6469_(TestGame.level().m_269111_().m_269075_(p()), 10_000);
		assertFalse(WarlordRankHandler.isWarlord(p()));
		assertEquals(1, TestGame.command("warlord status"));
		assertTrue(last().contains("TRAITOR"));
		assertEquals(1, TestGame.command("warlord pardon Dev"));
		assertFalse(WarlordRankHandler.isTraitor(p()));
	}

	@Test
	@Order(4)
	void slainWarlordNpcsDropTheLetterAtTheGameRuleChance() {
		assertEquals(1, TestGame.command("gamerule umpremake_warlordDropChance 100"));
		LivingEntity mihawk = TestGame.spawn(MinepieceModEntities.MIHAWK.get(), p().m_20185_() + 2, 64, p().m_20189_());
		mihawk.m_6469_(TestGame.level().m_269111_().m_269075_(p()), 10_000);
		assertTrue(near(ItemEntity.class, 6).stream().anyMatch(i -> i.m_32055_().m_150930_(umpremakeModItems.WARLORD_INVITATION.get())));
	}

	@Test
	@Order(5)
	void marineStanceIsOnlyForEmperors() {
		assertEquals(0, TestGame.command("marines on"));
		assertTrue(last().contains("Only a"));
		p().getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null).PlayerBounty = 5_000_000;
		assertEquals(1, TestGame.command("marines on"));
		assertTrue(WarlordRankHandler.wantsMarineHostility(p()));
		p().getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null).PlayerBounty = 0;
	}
}
