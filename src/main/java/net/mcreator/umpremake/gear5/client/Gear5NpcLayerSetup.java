package net.mcreator.umpremake.gear5.client;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Adds a {@link Gear5NpcLayer} to every GeoEntityRenderer when renderer layers
 * are built, skipping any entity type whose id path contains "luffy".
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class Gear5NpcLayerSetup {

	private Gear5NpcLayerSetup() {}

	@SubscribeEvent
	public static void layers(EntityRenderersEvent.AddLayers e) {
		int n = 0;
		// Every registered entity type is visited; the catch is inside the loop, so one failing
		// lookup or renderer only skips that type and the rest still get the layer.
		for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
			try {
				ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
				if (key != null && key.m_135815_().contains("luffy")) continue; // never on Luffy
				EntityRenderer<?> r = e.getRenderer((EntityType<? extends net.minecraft.world.entity.LivingEntity>) type);
				// Only GeckoLib renderers accept render layers here; vanilla renderers fall
				// through untouched. The counter n is incremented but never read.
				if (r instanceof GeoEntityRenderer geo) {
					geo.addRenderLayer(new Gear5NpcLayer<>(geo));
					n++;
				}
			} catch (Throwable ignored) {
				// skip renderers that fail
			}
		}
	}
}
