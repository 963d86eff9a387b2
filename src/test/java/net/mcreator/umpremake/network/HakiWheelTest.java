package net.mcreator.umpremake.network;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.Window;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.client.gui.HakiRadialScreen;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The haki wheel's slots send their packets on umpremake:main; the server acts for the sender. */
class HakiWheelTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	/** Opens the wheel and clicks slot {@code i} of 9 (slot 0 at the top, clockwise), 100 GUI pixels out. */
	static void pick(int i) {
		TestGame.client().m_91152_(new HakiRadialScreen());
		Window w = TestGame.client().m_91268_();
		double a = -Math.PI / 2 + 2 * Math.PI * i / 9;
		double gx = w.m_85445_() / 2 + 100 * Math.cos(a), gy = w.m_85446_() / 2 + 100 * Math.sin(a);
		TestGame.client().f_91067_.m_91561_(0L, gx * w.m_85441_() / w.m_85445_(), gy * w.m_85442_() / w.m_85446_());
		TestGame.client().f_91067_.m_91530_(0L, 0, 1, 0);
		TestGame.client().f_91067_.m_91530_(0L, 0, 0, 0);
		TestGame.ticks(1);
	}

	@Test
	void armamentSlotNeedsTheBasicArmamentAdvancement() throws Exception {
		ServerPlayer p = TestGame.player();
		pick(3);
		assertNull(TestGame.client().f_91080_, "a click picks and closes the wheel");
		assertFalse(p.m_21023_(MinepieceModMobEffects.ARMAMENT_HAKI.get()));
		Advancement basic = p.f_8924_.m_129889_().m_136041_(new ResourceLocation("umpremake:armament/basic_armament"));
		for (String c : p.m_8960_().m_135996_(basic).m_8219_())
			p.m_8960_().m_135988_(basic, c);
		Thread.sleep(600);
		pick(3);
		assertTrue(p.m_21023_(MinepieceModMobEffects.ARMAMENT_HAKI.get()));
	}
}
