package net.mcreator.umpremake;

import java.util.List;
import java.util.stream.Collectors;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.loading.Launcher;

/** What the tests do as a player would: boot once per test class (one JVM each), type commands, let ticks pass, press keys. */
public final class TestGame {
	public static void boot() {
		try {
			// Only the first call in a JVM finds no server; later calls reuse the running server
			// and leave the player's tick counter untouched.
			boolean fresh = Launcher.server == null;
			Launcher.boot();
			// The player has been in the world for 5 s: the spawn-time roll (Conqueror's Haki "birth" awakening,
			// 5% per check in the first 100 ticks) is behind it, so every run starts from the same player.
			if (fresh)
				Launcher.player.f_19797_ = 100;
		} catch (Exception e) {
			// Boot failures become unchecked, so @BeforeAll methods need no throws clause and the
			// whole class fails at once.
			throw new IllegalStateException(e);
		}
	}

	public static ServerPlayer player() {
		return Launcher.player;
	}

	public static ServerLevel level() {
		return Launcher.server.m_129783_();
	}

	public static Minecraft client() {
		return Launcher.client;
	}

	/**
	 * Passes on Launcher's result; tests treat 1 as success.
	 */
	public static int command(String line) {
		return Launcher.command(line);
	}

	public static void ticks(int n) {
		Launcher.ticks(n);
	}

	/**
	 * Every message since boot, not only the current test's; tests use contains, so texts from
	 * earlier tests still match.
	 */
	public static List<String> messages() {
		return player().messages.stream().map(Component::getString).collect(Collectors.toList());
	}

	/** Presses and releases a key (GLFW key code) on the client, then lets one tick pass. */
	public static void press(int key) {
		// GLFW action 1 is press and 0 is release; the tick between them lets key handlers see the
		// key held for one tick.
		client().f_91068_.m_90893_(0L, key, 0, 1, 0);
		ticks(1);
		client().f_91068_.m_90893_(0L, key, 0, 0, 0);
	}

	/** A zombie standing still, with `hp` health, as a target. */
	public static Mob dummy(double x, double y, double z, double hp) {
		Mob m = (Mob) spawn(EntityType.f_20501_, x, y, z);
		m.m_21557_(true);
		// The max is raised before the health is set, so an hp above the default maximum is not
		// cut down.
		m.m_21051_(Attributes.f_22276_).m_22100_(hp);
		m.m_21153_((float) hp);
		return m;
	}

	/** The base mod's player variables (the capability the base mod attaches to every player). */
	public static MinepieceModVariables.PlayerVariables vars(Player p) {
		// Null when the capability is absent; callers dereference the result, so they assume every
		// player has it.
		return p.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
	}

	public static <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
		T e = type.m_20615_(level());
		// The position is set before the entity joins the level, so it appears at x, y, z.
		e.m_6027_(x, y, z);
		level().m_7967_(e);
		return e;
	}
}
