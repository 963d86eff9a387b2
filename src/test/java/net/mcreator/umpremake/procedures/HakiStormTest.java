package net.mcreator.umpremake.procedures;

import static net.mcreator.umpremake.procedures.ProcKit.*;
import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.entity.EntityHaoshokuHaki2Entity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.network.WifiHakiKeyPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J40 crimson storm, J43 WiFi Haki thunder storm. */
class HakiStormTest {
	ServerPlayer p;

	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	@BeforeEach
	void reset() {
		p = fresh();
	}

	double state() {
		return p.getPersistentData().m_128459_("wifi_haki_state");
	}

	@Test
	void wifiHakiNeedsItsAdvancement() {
		PacketHandler.sendToServer(new WifiHakiKeyPacket());
		TestGame.ticks(1);
		assertTrue(said("Requires WiFi Haki advancement"));
		assertEquals(0, state());
	}

	@Test
	void wifiHakiChargesSixSecondsThenStrikesTheLockedTargetAndCoolsDown() {
		var adv = p.f_8924_.m_129889_().m_136041_(new ResourceLocation("umpremake:haoshoku/wifi_haki"));
		for (String c : p.m_8960_().m_135996_(adv).m_8219_())
			p.m_8960_().m_135988_(adv, c);
		Monster z = mob(EntityType.f_20501_, 12);
		PacketHandler.sendToServer(new WifiHakiKeyPacket());
		TestGame.ticks(100);
		assertEquals(1, state(), "still charging");
		assertEquals(0, lost(z));
		TestGame.ticks(25);
		assertTrue(lost(z) > 0);
		assertTrue(z.m_21023_(MobEffects.f_19597_));
		assertEquals(0, state(), "the storm has ended");
		PacketHandler.sendToServer(new WifiHakiKeyPacket());
		TestGame.ticks(1);
		assertTrue(said("Cooldown:"));
	}

	@Test
	void crimsonStormFiresOnAConquerorsPressAtSovereignEightWithACooldown() {
		vars(p).PlayerSkill1 = 255;
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 10000, 6));
		p.getPersistentData().m_128379_("PRESS_Z", true);
		TestGame.ticks(2);
		assertEquals(0, count(EntityHaoshokuHaki2Entity.class), "Sovereign VII is not enough");
		p.getPersistentData().m_128379_("PRESS_Z", false);
		p.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 10000, 7));
		TestGame.ticks(1);
		p.getPersistentData().m_128379_("PRESS_Z", true);
		TestGame.ticks(2);
		assertEquals(1, count(EntityHaoshokuHaki2Entity.class));
		p.getPersistentData().m_128379_("PRESS_Z", false);
		TestGame.ticks(1);
		p.getPersistentData().m_128379_("PRESS_Z", true);
		TestGame.ticks(2);
		assertEquals(1, count(EntityHaoshokuHaki2Entity.class), "no second storm within the cooldown");
	}
}
