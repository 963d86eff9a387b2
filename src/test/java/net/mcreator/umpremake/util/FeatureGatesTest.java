/*
 * Checks what booting the mod sets up: the packet channel, the creative tab, and the config files
 * with their defaults. It then checks that the conquerorsReworkEnabled game rule gates haki
 * clashes between two mobs. Finally it checks that Conqueror's preferences set on the client and
 * sent as a packet reach the server player's settings.
 */
package net.mcreator.umpremake.util;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.client.ConquerorsHakiConfigHandler;
import net.mcreator.umpremake.config.ConquerorsClashConfig;
import net.mcreator.umpremake.config.ConquerorsPlayerConfig;
import net.mcreator.umpremake.config.HakiClashVFXConfig;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.network.ConquerorsConfigSyncPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.config.ModConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Booting the mod, its configs and per-world game rules, and the jobs they switch. */
class FeatureGatesTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	@Test
	void bootingTheModRegistersItsConfigsChannelAndTab() {
		assertNotNull(PacketHandler.INSTANCE, "common setup registers the packet channel");
		assertNotNull(umpremakeModItems.ULTIMATE_TAB.get());
		// File names of every config the mod loader knows.
		var files = ModLoader.get().configs.stream().map(ModConfig::getFileName).toList();
		assertTrue(files.containsAll(java.util.List.of("armament-haki-npc-config.toml", "conquerors-clash-config.toml", "haki-clash-vfx-config.toml",
				"observation-haki-npc-config.toml")), files.toString());
		assertEquals(4, ConquerorsClashConfig.MIN_CONQUERORS_LEVEL.get());
		assertTrue(HakiClashVFXConfig.ENABLED.get());
		// The armament file must appear exactly once, not twice.
		assertTrue(files.stream().filter(f -> f.equals("armament-haki-npc-config.toml")).count() == 1);
	}

	@Test
	void conquerorsRuleSwitchesTheHakiClashOfTwoSovereigns() {
		// Run order matters: clashes(20) turns the rule off and clashes(60) turns it on, and each
		// call sets the rule back to true afterwards.
		assertEquals(0, clashes(20), "no clash while the rule is off");
		assertTrue(clashes(60) > 0, "clash once the rule is back on");
	}

	/** Two sovereign-haki fighters face each other for 100 ticks; counts the clash announcements the player gets. */
	static long clashes(double x) {
		// x both places the pair and picks the rule value: 20 gives false and 60 gives true, which
		// also keeps the two pairs 40 blocks apart.
		boolean on = x > 40;
		TestGame.command("gamerule umpremake_conquerorsReworkEnabled " + on);
		Monster a = TestGame.spawn(EntityType.f_20501_, x, 64, 0.5);
		Monster b = TestGame.spawn(EntityType.f_20501_, x + 6, 64, 0.5);
		for (Monster m : new Monster[] { a, b })
			m.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 2000, 4));
		// Each mob targets the other so they face off.
		a.m_6710_(b);
		b.m_6710_(a);
		// Only messages logged after this count are scanned.
		int before = TestGame.player().messages.size();
		TestGame.ticks(100);
		long n = TestGame.messages().subList(before, TestGame.messages().size()).stream().filter(s -> s.contains("CONQUEROR'S HAKI CLASH")).count();
		a.m_146870_();
		b.m_146870_();
		TestGame.command("gamerule umpremake_conquerorsReworkEnabled true");
		return n;
	}

	@Test
	void conquerorsPreferencesFromTheClientReachTheServerPlayer() {
		ConquerorsHakiConfigHandler.setRangeMultiplier(0.5f);
		ConquerorsHakiConfigHandler.setAutoKnockoutEnabled(false);
		PacketHandler.sendToServer(new ConquerorsConfigSyncPacket());
		assertEquals(0.5f, ConquerorsPlayerConfig.getRangeMultiplier(TestGame.player()));
		assertFalse(ConquerorsPlayerConfig.isAutoKnockoutEnabled(TestGame.player()));
		// Resets the client-side preferences for the tests that follow.
		ConquerorsHakiConfigHandler.resetToDefaults();
	}
}
