package net.mcreator.umpremake;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.network.PacketHandler;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.Launcher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod loads through the launcher: registries filled, common setup run, a command answers. */
class BootTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	@Test
	void registriesAndCommonSetupRan() {
		assertNotNull(PacketHandler.INSTANCE, "common setup registers the packet channel");
		assertNotNull(umpremakeModItems.ULTIMATE_TAB.get());
		assertTrue(ModLoader.get().configs.stream().anyMatch(c -> c.getFileName().equals("observation-haki-npc-config.toml")));
		assertTrue(Launcher.mods.containsKey("umpremake") && Launcher.mods.containsKey("minepiece"));
	}

	@Test
	void commandFeedbackReachesThePlayer() {
		assertEquals(1, TestGame.command("umpremake stringparticle 3"));
		assertTrue(TestGame.messages().stream().anyMatch(s -> s.contains("doffy 3")));
		TestGame.command("umpremake stringparticle x");
		assertTrue(TestGame.messages().stream().anyMatch(s -> s.startsWith("Expected integer")));
	}
}
