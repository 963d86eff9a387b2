/*
 * Forge mod entry point: its constructor binds every deferred register, config and game-event
 * handler once when the mod loads, and later lifecycle listeners finish networking and capability
 * setup. Listeners added to the mod bus fire in lifecycle order (capability registration, common
 * setup, and client setup on the client only). Handler objects put on the global Forge bus receive
 * game events for the rest of the session. Packet channels are set up in common setup rather than
 * here, after registries have been filled.
 */
package net.mcreator.umpremake;

import net.mcreator.umpremake.init.umpremakeEffects;
import net.mcreator.umpremake.init.umpremakeModBlocks;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.init.umpremakeModMobEffects;
import net.mcreator.umpremake.init.umpremakeModParticleTypes;
import net.mcreator.umpremake.init.umpremakeModRecipes;
import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.mcreator.umpremake.obs.capability.CapabilityHandler;
import net.mcreator.umpremake.obs.capability.DodgeChargesCapability;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("umpremake")
public class umpremake {
	public static final Logger LOGGER = LogManager.getLogger(umpremake.class);
	public static final String MODID = "umpremake";

	public umpremake() {
		LOGGER.info("=== ULTIMATE MINE PIECE VISUAL ENHANCER ===");

		// The mod bus carries registration and lifecycle events for this mod only; the Forge bus
		// below carries in-world game events.
		IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
		IEventBus forgeBus = MinecraftForge.EVENT_BUS;

		// Mod lifecycle
		modBus.addListener(this::setup);
		modBus.addListener(this::registerCapabilities);
		// The client listener is added only on a physical client, so a dedicated server never
		// references client setup work.
		if (FMLEnvironment.dist == Dist.CLIENT) {
			modBus.addListener(this::clientSetup);
		}

		// Bootstrap Sabaody blocks before the deferred registries are bound
		net.mcreator.umpremake.sabaody.SabaodyBlocks.bootstrap();

		// Deferred registers must be attached to the mod bus during construction; one attached
		// after the registry events have fired would never get its entries created.
		registerAllDeferredRegistries(modBus);

		// Umpremake item and entity registries
		net.mcreator.umpremake.init.ImuItems.ITEM_REG.register(modBus);
		// Each of these holders owns its own deferred register, so an entry declared in a holder
		// that is not bound here would never be registered.
		net.mcreator.umpremake.init.DoflamingoItems.ITEM_REG.register(modBus);
		net.mcreator.umpremake.init.UmpBookItems.ITEM_REG.register(modBus);
		net.mcreator.umpremake.jjk.JjkItems.ITEM_REG.register(modBus);
		net.mcreator.umpremake.init.ImuEntities.ENTITY_REG.register(modBus);
		net.mcreator.minepiecevisuals.init.ModEntities.REGISTRY.register(modBus);

		// Forge event handlers
		registerEventHandlers(forgeBus);

		// Observation Haki NPC config
		ModLoadingContext.get().registerConfig(
				ModConfig.Type.SERVER,
				net.mcreator.umpremake.config.ObservationHakiNPCConfig.CONFIG_SPEC,
				"observation-haki-npc-config.toml");
		// MinePiece Visuals config
		ModLoadingContext.get().registerConfig(
				ModConfig.Type.COMMON,
				net.mcreator.minepiecevisuals.config.MpvConfig.SPEC,
				"minepiecevisuals-common.toml");
		// Armament Haki NPC config
		ModLoadingContext.get().registerConfig(
				ModConfig.Type.SERVER,
				net.mcreator.umpremake.config.ArmamentHakiNPCConfig.CONFIG_SPEC,
				"armament-haki-npc-config.toml");
		// These two config classes register their specs themselves, unlike the three configs
		// above, which are registered inline with explicit types and file names.
		net.mcreator.umpremake.config.ConquerorsClashConfig.register();
		net.mcreator.umpremake.config.HakiClashVFXConfig.register();

		// Observation Addon content registries (effects, sounds, particles, entities, handlers)
		net.mcreator.umpremake.obs.init.ModMobEffects.register(modBus);
		net.mcreator.umpremake.obs.init.ModSoundEvents.register(modBus);
		net.mcreator.umpremake.obs.init.ModParticleTypes.register(modBus);
		net.mcreator.umpremake.obs.init.ModEntities.REGISTRY.register(modBus);
		// Registering an instance subscribes its non-static @SubscribeEvent methods, so each
		// handler keeps any per-instance state for the whole session.
		MinecraftForge.EVENT_BUS.register(new net.mcreator.umpremake.obs.handler.DodgeHandler());
		MinecraftForge.EVENT_BUS.register(new net.mcreator.umpremake.obs.handler.AutoDodgeHandler());
		MinecraftForge.EVENT_BUS.register(new net.mcreator.umpremake.obs.handler.TeleportDodgeHandler());
		MinecraftForge.EVENT_BUS.register(new net.mcreator.umpremake.obs.handler.FutureSightHandler());
		MinecraftForge.EVENT_BUS.register(new net.mcreator.umpremake.obs.handler.FutureSightCounterHandler());
		MinecraftForge.EVENT_BUS.register(new net.mcreator.umpremake.obs.handler.VisionHandler());
		MinecraftForge.EVENT_BUS.register(new net.mcreator.umpremake.obs.handler.ObservationAdvancementHandler());
		MinecraftForge.EVENT_BUS.register(new net.mcreator.umpremake.kaidovfx.server.KaidoVfxHandler());
		MinecraftForge.EVENT_BUS.register(new net.mcreator.umpremake.kaidovfx.server.MihawkVfxHandler());
		MinecraftForge.EVENT_BUS.register(new net.mcreator.umpremake.kaidovfx.server.GarpVfxHandler());
		MinecraftForge.EVENT_BUS.register(new net.mcreator.umpremake.kaidovfx.server.SanjiVfxHandler());
		MinecraftForge.EVENT_BUS.register(new net.mcreator.umpremake.kaidovfx.server.ZoroVfxHandler());
		MinecraftForge.EVENT_BUS.register(new net.mcreator.umpremake.events.ObservationHakiNPCHandler());
		MinecraftForge.EVENT_BUS.register(new net.mcreator.umpremake.sabaody.SabaodyBiomeBinder());
		MinecraftForge.EVENT_BUS.register(new net.mcreator.umpremake.sabaody.SabaodySpawnGuard());
		// The generic filter on Entity means attachCapabilities runs only for capability
		// attachment on entities, once for each entity as it is created.
		MinecraftForge.EVENT_BUS.addGenericListener(
			net.minecraft.world.entity.Entity.class, this::attachCapabilities);

		LOGGER.info("=== MinePiece Observation Addon loaded ===");
		LOGGER.info("=== ULTIMATE MINE PIECE: Visual enhancer loaded ===");
	}

	/**
	 * Register all deferred registries with the mod event bus.
	 */
	private void registerAllDeferredRegistries(IEventBus modBus) {
		// The null guards let a holder whose register was never created be skipped instead of
		// failing; the registers after them are bound without a guard.
		LOGGER.info("=== Registering All Deferred Registries ===");
		// DodgeChargesCapability is registered in registerCapabilities(); no deferred registry required.
		if (umpremakeModItems.CREATIVE_MODE_TABS != null) umpremakeModItems.CREATIVE_MODE_TABS.register(modBus);
		if (umpremakeModItems.ITEMS != null) umpremakeModItems.ITEMS.register(modBus);
		if (umpremakeSoundEvents.SOUNDS != null) umpremakeSoundEvents.SOUNDS.register(modBus);
		if (umpremakeModMobEffects.MOB_EFFECTS != null) umpremakeModMobEffects.MOB_EFFECTS.register(modBus);
		if (umpremakeEffects.EFFECTS != null) umpremakeEffects.EFFECTS.register(modBus);
		if (umpremakeModEntities.REGISTRY != null) umpremakeModEntities.REGISTRY.register(modBus);
		if (umpremakeModParticleTypes.REGISTRY != null) umpremakeModParticleTypes.REGISTRY.register(modBus);

		// Ultimate Mine Piece
		umpremakeModBlocks.BLOCKS.register(modBus);
		net.mcreator.umpremake.sabaody.SabaodyFeatures.FEATURES.register(modBus);
		net.mcreator.umpremake.sabaody.SabaodyStructures.TYPES.register(modBus);
		net.mcreator.umpremake.sabaody.SabaodyStructures.PIECES.register(modBus);
		// The recipe holder binds its own registers, so it takes the bus rather than exposing a
		// register here.
		umpremakeModRecipes.register(modBus);
		LOGGER.info("=== All deferred registries registered ===");
	}

	private void setup(final FMLCommonSetupEvent event) {
		LOGGER.info("=== ULTIMATE MINE PIECE: Common Setup ===");
		// Common setup listeners of different mods may run in parallel; enqueued work runs
		// afterwards on the main thread, so the packet channel registrations below do not race
		// each other.
		event.enqueueWork(() -> {
			net.mcreator.umpremake.network.PacketHandler.register();
			net.mcreator.umpremake.obs.network.NetworkHandler.register();
			LOGGER.info("=== Observation Addon networking registered ===");
			net.mcreator.umpremake.kaidovfx.net.VfxNet.init();
			// Gear5Network receives the setup event itself rather than a plain register call.
			net.mcreator.umpremake.gear5.Gear5Network.onSetup(event);
			LOGGER.info("=== Ultimate Mine Piece ready ===");
		});
	}

	/**
	 * Client setup only logs; nothing client-specific is registered here.
	 */
	private void clientSetup(FMLClientSetupEvent event) {
		LOGGER.info("=== ULTIMATE MINE PIECE: Client Setup ===");
		event.enqueueWork(() -> {
			LOGGER.info("=== Item Rendering System ACTIVE ===");
			LOGGER.info("=== Observation Addon client loaded ===");
		});
	}

	private void registerCapabilities(RegisterCapabilitiesEvent event) {
		// Registering the capability type lets Forge create its capability token, which
		// CapabilityHandler needs before it attaches the capability to entities.
		event.register(DodgeChargesCapability.class);
	}

	private void attachCapabilities(AttachCapabilitiesEvent<Entity> event) {
		// All attachment logic lives in CapabilityHandler; this method only adapts the generic
		// listener to it.
		CapabilityHandler.attachCapabilities(event);
	}

	/**
	 * Registers this mod instance on the Forge event bus.
	 */
	private void registerEventHandlers(IEventBus forgeBus) {
		LOGGER.info("Registering event handlers...");
		// Registering this instance subscribes any non-static @SubscribeEvent methods declared on
		// it to the Forge bus.
		forgeBus.register(this);
		LOGGER.info("Event handlers registered successfully!");
	}
}
