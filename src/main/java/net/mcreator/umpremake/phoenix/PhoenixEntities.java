/*
 * Builds and registers two entity types, phoenix_ability and phoenix_form, under the umpremake
 * namespace when the mod-bus RegisterEvent fires.
 */
package net.mcreator.umpremake.phoenix;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Entity types for the Phoenix form, registered on RegisterEvent.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class PhoenixEntities {
    /**
     * These stay null until register runs for the entity type registry, so any code reading them
     * earlier gets null.
     */
    public static EntityType<PhoenixFormEntity> FORM;
    public static EntityType<PhoenixAbilityEntity> ABILITY;

    private PhoenixEntities() {}

    @SubscribeEvent
    public static void register(RegisterEvent e) {
        // Forge fires RegisterEvent once per registry, and this lambda runs only for the entity
        // type key.
        e.register(ForgeRegistries.Keys.ENTITY_TYPES, r -> {
            // The builder gets the constructor reference and MobCategory.MISC, and its id string
            // matches the path of the ResourceLocation it is registered under.
            ABILITY = EntityType.Builder.<PhoenixAbilityEntity>m_20704_(PhoenixAbilityEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f).m_20702_(16).m_20717_(1)
                    .m_20719_().m_20716_().m_20712_("phoenix_ability");
            r.register(new ResourceLocation("umpremake", "phoenix_ability"), ABILITY);

            FORM = EntityType.Builder.<PhoenixFormEntity>m_20704_(PhoenixFormEntity::new, MobCategory.MISC)
                    .m_20699_(1.2f, 1.2f).m_20702_(16).m_20717_(1)
                    .m_20719_().m_20716_().m_20698_().m_20712_("phoenix_form");
            r.register(new ResourceLocation("umpremake", "phoenix_form"), FORM);
        });
    }
}
