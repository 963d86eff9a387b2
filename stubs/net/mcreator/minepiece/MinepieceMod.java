// Stand-in for the base mod: its @Mod entry point, binding its registers, network channel and event handlers.
package net.mcreator.minepiece;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModEntityRenderers;
import net.mcreator.minepiece.init.MinepieceModGameRules;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModKeyMappings;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.minepiece.init.MinepieceModSounds;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.SetupAnimationsProcedure;
import net.mcreator.minepiece.procedures.WhenRespawnProcedure;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("minepiece")
public class MinepieceMod {
	public static final Logger LOGGER = LogManager.getLogger(MinepieceMod.class);
	public static final String MODID = "minepiece";
	private static final String PROTOCOL_VERSION = "1";
	public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(new ResourceLocation(MODID, MODID),
			() -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);

	public MinepieceMod() {
		IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
		MinepieceModSounds.REGISTRY.register(bus);
		MinepieceModItems.REGISTRY.register(bus);
		MinepieceModEntities.REGISTRY.register(bus);
		MinepieceModMobEffects.REGISTRY.register(bus);
		MinepieceModParticleTypes.REGISTRY.register(bus);
		MinepieceModAttributes.REGISTRY.register(bus);
		bus.addListener(MinepieceModEntities::registerAttributes);
		bus.addListener(MinepieceModAttributes::addAttributes);
		bus.addListener(MinepieceModVariables::init);
		if (FMLEnvironment.dist == Dist.CLIENT) {
			bus.addListener(MinepieceModKeyMappings::registerKeyMappings);
			bus.addListener(MinepieceModEntityRenderers::registerRenderers);
		}
		MinecraftForge.EVENT_BUS.addGenericListener(Entity.class, MinepieceModVariables::attachPlayerVariables);
		MinecraftForge.EVENT_BUS.register(MinepieceModVariables.class);
		MinecraftForge.EVENT_BUS.register(WhenRespawnProcedure.class);
		PACKET_HANDLER.registerMessage(0, MinepieceModVariables.PlayerVariablesSyncMessage.class,
				MinepieceModVariables.PlayerVariablesSyncMessage::buffer, MinepieceModVariables.PlayerVariablesSyncMessage::new,
				MinepieceModVariables.PlayerVariablesSyncMessage::handler);
		PACKET_HANDLER.registerMessage(1, SetupAnimationsProcedure.MinepieceModAnimationMessage.class,
				SetupAnimationsProcedure.MinepieceModAnimationMessage::buffer, SetupAnimationsProcedure.MinepieceModAnimationMessage::new,
				SetupAnimationsProcedure.MinepieceModAnimationMessage::handler);
		LOGGER.info("Game rule {} registered", MinepieceModGameRules.MINEPIECE_PLAYER_BOUNTY_LIMIT);
	}
}
