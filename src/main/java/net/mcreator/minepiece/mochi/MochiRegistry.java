/*
 * Registers, on the mod event bus, one block and four effect entity types under the "minepiece"
 * namespace, and keeps the entity types in public static fields for other code. The block and the
 * entity types are handled in separate callbacks of the same RegisterEvent, and the fields are
 * filled only when the entity-type callback runs. Every entity type comes from build, so all four
 * share one small hitbox and the same tracking settings.
 */
package net.mcreator.minepiece.mochi;

import net.mcreator.minepiece.awakening.AwakeningVfxEntity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Registers the Mochi block and the four Mochi world-effect entity types.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, modid = "umpremake")
public final class MochiRegistry {

	/**
	 * Null until register handles the ENTITY_TYPES key; read these only after registration.
	 */
	public static EntityType<MochiWorldVfxEntity> WORLD_VFX;
	public static EntityType<NagareMochiVfxEntity> NAGARE_VFX;
	public static EntityType<AmadareMochiVfxEntity> AMADARE_VFX;
	public static EntityType<GinchakuMochiVfxEntity> GINCHAKU_VFX;

	private MochiRegistry() {}

	/**
	 * The id given here should match the registry name used in register, since both are passed
	 * separately.
	 */
	private static <T extends AwakeningVfxEntity> EntityType<T> build(String id, EntityType.EntityFactory<T> factory) {
		return EntityType.Builder.m_20704_(factory, MobCategory.MISC).m_20699_(0.2F, 0.2F).m_20702_(16).m_20717_(1)
				.m_20719_().m_20716_().m_20698_().m_20712_(id);
	}

	@SubscribeEvent
	public static void register(RegisterEvent event) {
		event.register(ForgeRegistries.Keys.BLOCKS, helper ->
				helper.register(new ResourceLocation("minepiece", "mochi_block"), MochiBlocks.MOCHI));

		event.register(ForgeRegistries.Keys.ENTITY_TYPES, helper -> {
			// The types are built inside the callback, so the static fields are set just before
			// they are registered.
			WORLD_VFX = build("mochi_world_vfx", MochiWorldVfxEntity::new);
			NAGARE_VFX = build("nagare_mochi_vfx", NagareMochiVfxEntity::new);
			AMADARE_VFX = build("amadare_mochi_vfx", AmadareMochiVfxEntity::new);
			GINCHAKU_VFX = build("ginchaku_mochi_vfx", GinchakuMochiVfxEntity::new);
			helper.register(new ResourceLocation("minepiece", "mochi_world_vfx"), WORLD_VFX);
			helper.register(new ResourceLocation("minepiece", "nagare_mochi_vfx"), NAGARE_VFX);
			helper.register(new ResourceLocation("minepiece", "amadare_mochi_vfx"), AMADARE_VFX);
			helper.register(new ResourceLocation("minepiece", "ginchaku_mochi_vfx"), GINCHAKU_VFX);
		});
	}
}
