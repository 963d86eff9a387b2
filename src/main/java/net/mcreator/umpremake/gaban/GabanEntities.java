/*
 * Builds the mantis entity type while the entity-type registry is being filled and registers it as
 * umpremake:gaban_mantis. The result is kept in a public static field that the other classes read.
 */
package net.mcreator.umpremake.gaban;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class GabanEntities {
	/**
	 * Null until register runs, so GabanClientSetup and GabanMantisEntity.summon both check it
	 * before use.
	 */
	public static EntityType<GabanMantisEntity> MANTIS;

	private GabanEntities() {
	}

	@SubscribeEvent
	public static void register(RegisterEvent event) {
		event.register(ForgeRegistries.Keys.ENTITY_TYPES, helper -> {
			MANTIS = EntityType.Builder.<GabanMantisEntity>m_20704_(GabanMantisEntity::new, MobCategory.MISC)
					.m_20699_(1.6f, 3.2f)
					.m_20702_(24)
					.m_20717_(1)
					.m_20719_()
					.m_20716_()
					.m_20712_("gaban_mantis");
			// This id matches the string given to the builder above, so both refer to the same
			// entry.
			helper.register(new ResourceLocation("umpremake", "gaban_mantis"), MANTIS);
		});
	}
}
