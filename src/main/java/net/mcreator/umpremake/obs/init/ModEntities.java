/*
 * Registers the auto_dodge_ghost entity type under the umpremake namespace and supplies its
 * attributes through the mod bus. The type exists only after REGISTRY is attached to the mod event
 * bus. registerAttributes then reads it through AUTO_DODGE_GHOST.get().
 */
package net.mcreator.umpremake.obs.init;

import net.mcreator.umpremake.obs.entity.AutoDodgeGhostEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Entity registry for Observation Haki entities.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModEntities {

    public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "umpremake");

    /**
     * The supplier is lazy: the builder runs during registration, not at class load, and uses the
     * MISC category and a build id that matches the registry name.
     */
    public static final RegistryObject<EntityType<AutoDodgeGhostEntity>> AUTO_DODGE_GHOST = REGISTRY.register(
            "auto_dodge_ghost",
            () -> EntityType.Builder.<AutoDodgeGhostEntity>m_20704_(AutoDodgeGhostEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.8f)
                    .m_20702_(32)
                    .m_20717_(1)
                    .m_20698_()
                    .m_20719_()
                    .m_20712_("auto_dodge_ghost")
    );

    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // This runs after the registries are filled, so get() resolves here. The attribute set
        // comes from AutoDodgeGhostEntity.m_21183_() passed through m_22265_().
        event.put(AUTO_DODGE_GHOST.get(), AutoDodgeGhostEntity.m_21183_().m_22265_());
    }
}
