package net.mcreator.umpremake.npchaki;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.umpremake.client.NpcHakiClientData;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.TestGame;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The server decides each mod NPC's haki coat and tells the clients tracking it when it changes. */
class NpcHakiCoatTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	@Test
	void aForcedCoatReachesTheClientAndGoesAwayWhenCleared() {
		LivingEntity akainu = TestGame.spawn(MinepieceModEntities.AKAINU.get(), 3, 64, 6);
		akainu.getPersistentData().m_128359_(NpcHakiProfiles.TAG_STYLE, "fullbody");
		akainu.getPersistentData().m_128405_(NpcHakiProfiles.TAG_COLOR, 2);
		TestGame.ticks(6);
		assertEquals(NpcHakiStyle.FULLBODY, NpcHakiClientData.style(akainu.m_19879_()));
		assertEquals(2, NpcHakiClientData.palette(akainu.m_19879_()));
		akainu.getPersistentData().m_128473_(NpcHakiProfiles.TAG_STYLE);
		TestGame.ticks(6);
		assertEquals(NpcHakiStyle.NONE, NpcHakiClientData.style(akainu.m_19879_()));
		akainu.m_146870_();
	}

	@Test
	void luffyShowsTheConquerorCoatOnlyWhileFightingUnderSovereignHaki() {
		Mob luffy = TestGame.spawn(MinepieceModEntities.LUFFY_WANO_COUNTRY.get(), -3, 64, 6);
		luffy.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 400, 0));
		luffy.m_7292_(new MobEffectInstance(MinepieceModMobEffects.ARMAMENT_HAKI.get(), 400, 9));
		TestGame.ticks(6);
		assertNotEquals(NpcHakiStyle.CONQUEROR, NpcHakiClientData.style(luffy.m_19879_()), "idle: no Conqueror coat");
		TestGame.player().m_5706_(luffy);
		luffy.m_6710_(TestGame.player());
		TestGame.ticks(6);
		assertEquals(NpcHakiStyle.CONQUEROR, NpcHakiClientData.style(luffy.m_19879_()));
		luffy.m_146870_();
	}
}
