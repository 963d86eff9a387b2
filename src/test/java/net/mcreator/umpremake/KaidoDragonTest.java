package net.mcreator.umpremake;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.KeyTransformOnKeyPressedProcedure;
import net.mcreator.umpremake.client.KaidoDragonClientData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import virtuoel.pehkui.api.ScaleTypes;

/** Seiryu users switch into Kaido's dragon form from a transformation with the base mod's transform key, and back. */
class KaidoDragonTest {
	static ServerPlayer p;

	@BeforeAll
	static void boot() {
		TestGame.boot();
		p = TestGame.player();
	}

	static void eaten(Item fruit) {
		p.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null).PlayerDevilFruit = new ItemStack(fruit);
	}

	/** The base mod's transform key procedure, as its key message runs it on the server. */
	static void transformKey() {
		KeyTransformOnKeyPressedProcedure.execute(TestGame.level(), p);
		TestGame.ticks(1);
	}

	@Test
	void transformedSeiryuUserBecomesTheDragonAndBack() {
		eaten(MinepieceModItems.ITEM_DEVIL_FRUIT_UO_UO_SEIRYU.get());
		p.m_21051_(MinepieceModAttributes.FORM.get()).m_22100_(1);
		transformKey();
		assertTrue(KaidoDragonManager.isDragonMode(p));
		assertTrue(p.m_20145_(), "the player body is hidden behind the dragon");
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
		eaten(MinepieceModItems.ITEM_DEVIL_FRUIT_UO_UO_SEIRYU.get());
		p.m_21051_(MinepieceModAttributes.FORM.get()).m_22100_(0);
		p.getPersistentData().m_128379_(KaidoDragonManager.HUMAN_TAG, true);
		transformKey();
		assertFalse(KaidoDragonManager.isDragonMode(p));
		assertFalse(p.getPersistentData().m_128441_(KaidoDragonManager.HUMAN_TAG), "the human marker is cleared for the base transform");
		eaten(MinepieceModItems.ITEM_DEVIL_FRUIT_MERA_MERA.get());
		p.m_21051_(MinepieceModAttributes.FORM.get()).m_22100_(1);
		transformKey();
		assertFalse(KaidoDragonManager.isDragonMode(p));
	}
}
