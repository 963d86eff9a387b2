// Stand-in for the host (Forge's loader and the game): loads the mods, starts a single-player server and client, runs commands from standard input.
package net.minecraftforge.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegistryManager;

public final class Launcher {
	private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
	private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
	public static MinecraftServer server;
	public static ServerPlayer player;
	public static Minecraft client;
	public static final Map<String, Object> mods = new HashMap<>();

	public static void main(String[] args) throws Exception {
		boot();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		int shown = 0;
		for (String line; (line = in.readLine()) != null;) {
			if (line.isBlank())
				continue;
			command(line);
			shown = print(shown);
			ticks(20);
			shown = print(shown);
		}
		stop();
	}

	private static int print(int shown) {
		for (; shown < player.messages.size(); shown++)
			System.out.println(player.messages.get(shown).getString());
		return shown;
	}

	/** Loads the mods and starts the server and the client, once per process. */
	public static synchronized void boot() throws Exception {
		if (server != null)
			return;
		Configurator.setRootLevel(Level.INFO);
		FMLEnvironment.dist = Dist.CLIENT;
		Bootstrap.m_135870_();
		client = new Minecraft();
		ModLoader loader = ModLoader.get();
		List<String> declared = declaredMods();
		Map<String, Class<?>> modClasses = new HashMap<>();
		List<Class<?>> subscribers = new ArrayList<>();
		scan(modClasses, subscribers);
		// Mods found by the scan but missing from mods.toml are constructed first, then the listed
		// ones in file order; Forge orders mods by their dependencies instead.
		List<String> order = new ArrayList<>(modClasses.keySet());
		order.removeAll(declared);
		order.addAll(declared);
		for (String id : order) {
			mods.put(id, loader.constructMod(modClasses.get(id)));
			for (Class<?> sub : subscribers) {
				String owner = sub.getAnnotation(net.minecraftforge.fml.common.Mod.EventBusSubscriber.class).modid();
				if (owner.equals(id) || owner.isEmpty() && id.equals(declared.get(0)))
					loader.registerSubscriber(sub);
			}
		}
		loader.postRegisterEvents();
		loader.postEvent(new RegisterCapabilitiesEvent());
		loader.postEvent(new EntityAttributeCreationEvent(DefaultAttributes.f_22294_));
		Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> builders = new HashMap<>();
		builders.put(EntityType.f_20532_, new AttributeSupplier.Builder(DefaultAttributes.m_22297_(EntityType.f_20532_)));
		for (EntityType<? extends LivingEntity> type : DefaultAttributes.f_22294_.keySet())
			builders.put(type, new AttributeSupplier.Builder(DefaultAttributes.m_22297_(type)));
		loader.postEvent(new EntityAttributeModificationEvent(builders));
		builders.forEach((type, builder) -> DefaultAttributes.f_22294_.put(type, builder.m_22265_()));
		loader.postEvent(new SpawnPlacementRegisterEvent());
		loader.postEvent(new FMLCommonSetupEvent());
		loader.postEvent(new RegisterKeyMappingsEvent(client.f_91066_));
		loader.postEvent(new EntityRenderersEvent.RegisterRenderers());
		loader.postEvent(new RegisterParticleProvidersEvent(client.f_91061_));
		loader.postEvent(new RegisterShadersEvent(client.m_91098_()));
		loader.postEvent(new RegisterGuiOverlaysEvent());
		loader.postEvent(new RegisterClientReloadListenersEvent());
		loader.postEvent(new FMLClientSetupEvent());
		ForgeRegistry<CreativeModeTab> tabs = RegistryManager.ACTIVE.getRegistry(Registries.f_279569_);
		for (CreativeModeTab tab : tabs.getValues())
			loader.postEvent(new BuildCreativeModeTabContentsEvent(tab, ResourceKey.m_135785_(Registries.f_279569_, tabs.getKey(tab))));
		server = new MinecraftServer();
		MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
		MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
		MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
		player = new ServerPlayer(server, server.m_129783_(), new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes()), "Dev"));
		player.m_6027_(0.5, 64, 0.5);
		server.m_6846_().m_11261_(player);
		client.joinLevel(server.m_129783_(), player);
		MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(client.f_91074_));
	}

	/** Runs a command line as the player, as if typed in chat. */
	public static int command(String line) {
		return server.m_129892_().m_230957_(player.m_20203_(), line);
	}

	/** Lets ticks pass: server (unless a pausing screen is open), client, and one frame each. */
	public static void ticks(int n) {
		for (int i = 0; i < n; i++) {
			if (!client.m_91104_())
				server.m_5705_(() -> true);
			client.m_91398_();
			client.f_91063_.m_109093_(1.0F, System.nanoTime(), true);
		}
	}

	public static void stop() {
		MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(client.f_91074_));
		client.m_91399_();
		MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
		server.m_7570_(false);
		MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
	}

	private static List<String> declaredMods() throws IOException {
		List<String> ids = new ArrayList<>();
		try (InputStream in = Launcher.class.getResourceAsStream("/META-INF/mods.toml")) {
			String toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("\\[\\[mods]]\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
			while (m.find())
				ids.add(m.group(1));
		}
		return ids;
	}

	/** Finds the @Mod and @Mod.EventBusSubscriber classes in the classes directory that holds mods.toml, as FML scans a mod file. */
	private static void scan(Map<String, Class<?>> modClasses, List<Class<?>> subscribers) throws Exception {
		URL toml = Launcher.class.getResource("/META-INF/mods.toml");
		Path root = Paths.get(toml.toURI()).getParent().getParent();
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		try (Stream<Path> files = Files.walk(root)) {
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class")).sorted()::iterator) {
				String[] found = new String[2];
				new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
					@Override
					public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
						if (desc.equals(SUBSCRIBER))
							found[1] = "";
						if (!desc.equals(MOD))
							return null;
						return new AnnotationVisitor(Opcodes.ASM9) {
							@Override
							public void visit(String name, Object value) {
								found[0] = (String) value;
							}
						};
					}
				}, ClassReader.SKIP_CODE);
				if (found[0] == null && found[1] == null)
					continue;
				String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
				Class<?> cls = Class.forName(name, false, cl);
				if (found[0] != null)
					modClasses.put(found[0], cls);
				else
					subscribers.add(cls);
			}
		}
	}
}
