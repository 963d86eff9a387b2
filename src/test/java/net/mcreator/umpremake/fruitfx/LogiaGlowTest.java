package net.mcreator.umpremake.fruitfx;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.client.fruitfx.FruitFxClientData;
import net.mcreator.umpremake.network.FruitFxSyncPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A logia user struck by a real hit lights the struck body part on the clients watching it. */
class LogiaGlowTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
		TestGame.ticks(20);
	}

	static long glowPackets() {
		return PacketHandler.INSTANCE.sent.stream().filter(m -> m instanceof FruitFxSyncPacket).count();
	}

	@Test
	void enelGlowsWithLightningWhereHitWithACooldown() {
		LivingEntity enel = TestGame.spawn(MinepieceModEntities.ENEL.get(), TestGame.player().m_20185_() + 2, 64, TestGame.player().m_20189_());
		TestGame.ticks(1);
		long before = glowPackets();
		TestGame.player().m_5706_(enel);
		assertEquals(before + 1, glowPackets());
		assertEquals(FruitFx.LIGHTNING, FruitFxClientData.element(enel));
		assertNotEquals(FruitFx.NONE, FruitFxClientData.limbs(enel));
		enel.m_6469_(TestGame.level().m_269111_().m_269075_(TestGame.player()), 1);
		assertEquals(before + 1, glowPackets(), "a second hit within 10 ticks sends nothing");
		enel.m_146870_();
	}

	@Test
	void aCowHasNoFruitToLight() {
		LivingEntity cow = TestGame.spawn(EntityType.f_20557_, TestGame.player().m_20185_() - 2, 64, TestGame.player().m_20189_());
		long before = glowPackets();
		TestGame.player().m_5706_(cow);
		assertEquals(before, glowPackets());
		cow.m_146870_();
	}
}
