// Stand-in for Minecraft: the (integrated) server with its levels, players, commands, advancements and tick.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import org.slf4j.Logger;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.RegistryManager;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer implements CommandSource, Executor {
	private static final Logger LOGGER = LogUtils.getLogger();
	private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
	private final Queue<TickTask> tasks = new ConcurrentLinkedQueue<>();
	private final PlayerList playerList;
	private final ServerAdvancementManager advancements;
	private final RecipeManager recipes;
	private final Commands commands;
	private int tickCount;
	private final Thread serverThread = Thread.currentThread();

	public MinecraftServer() {
		ServerLifecycleHooks.setCurrentServer(this);
		// Only the overworld is created in this stub, so m_129880_ gives null for the nether and
		// the end, which Minecraft creates as well.
		levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
		playerList = new PlayerList(this);
		ReloadableResourceManager data = new ReloadableResourceManager(PackType.SERVER_DATA);
		advancements = new ServerAdvancementManager(data);
		recipes = new RecipeManager(data);
		data.m_214159_("worldgen/biome", id -> id.m_135815_().endsWith(".json")).keySet().forEach(file -> RegistryManager.ACTIVE.getRegistry(Registries.f_256952_)
				.register(new ResourceLocation(file.m_135827_(), file.m_135815_().substring("worldgen/biome/".length(), file.m_135815_().length() - 5)), new Biome()));
		commands = new Commands(Commands.CommandSelection.INTEGRATED, new CommandBuildContext() {});
	}

	public void m_5705_(BooleanSupplier hasTimeLeft) {
		tickCount++;
		MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, hasTimeLeft, this));
		for (ServerLevel level : levels.values()) {
			level.m_8793_(hasTimeLeft);
		}
		MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, hasTimeLeft, this));
		TickTask task;
		while ((task = tasks.poll()) != null) {
			task.run();
		}
	}

	public void m_6937_(TickTask task) {
		tasks.add(task);
	}

	@Override
	public void execute(Runnable task) {
		if (Thread.currentThread() == serverThread)
			task.run();
		else
			tasks.add(new TickTask(tickCount, task));
	}

	/**
	 * Minecraft's stopServer also saves and closes each level, which this stub does not do.
	 */
	public void m_7570_(boolean waitForShutdown) {
		playerList.m_11302_();
		ServerLifecycleHooks.setCurrentServer(null);
	}

	public int m_129921_() {
		return tickCount;
	}

	public ServerLevel m_129783_() {
		return levels.get(Level.f_46428_);
	}

	public ServerLevel m_129880_(ResourceKey<Level> dimension) {
		return levels.get(dimension);
	}

	public Iterable<ServerLevel> m_129785_() {
		return levels.values();
	}

	public PlayerList m_6846_() {
		return playerList;
	}

	public Commands m_129892_() {
		return commands;
	}

	public ServerAdvancementManager m_129889_() {
		return advancements;
	}

	public RecipeManager m_129894_() {
		return recipes;
	}

	public GameRules m_129900_() {
		return m_129783_().m_46469_();
	}

	public RegistryAccess m_206579_() {
		return m_129783_().m_9598_();
	}

	public int m_129944_(GameProfile profile) {
		return playerList.m_11303_(profile) ? 4 : 0;
	}

	public CommandSourceStack m_129893_() {
		// The position is the origin here; Minecraft places this source at the overworld's shared
		// spawn position.
		return new CommandSourceStack(this, Vec3.f_82478_, Vec2.f_82462_, m_129783_(), 4, "Server", Component.m_237113_("Server"), this, null);
	}

	@Override
	public void m_213846_(Component message) {
		LOGGER.info(message.getString());
	}

	@Override
	public boolean m_6999_() {
		return true;
	}

	@Override
	public boolean m_7028_() {
		return true;
	}
}
