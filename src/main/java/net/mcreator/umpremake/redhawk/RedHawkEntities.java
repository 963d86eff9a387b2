/*
 * Builds the arm entity type inside the mod-bus registry event for entity types, keeps it in a
 * public static field and registers it under umpremake:redhawk_arm. Because the field is set only
 * inside that callback, code that reads it, such as the renderer registration, must run after the
 * event.
 */
package net.mcreator.umpremake.redhawk;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Registers the RED HAWK entity types on the MOD bus by listening to
 * {@link RegisterEvent} against {@link ForgeRegistries.Keys#ENTITY_TYPES} — no
 * DeferredRegister chain.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class RedHawkEntities {

    private RedHawkEntities() {}

    /**
     * Null until the registration callback below assigns it; nothing else in this class writes it.
     */
    public static EntityType<RedHawkArmEntity> ARM;

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(ForgeRegistries.Keys.ENTITY_TYPES, helper -> {
            // The type is built inside the callback rather than at class load, and the id string
            // passed at the end matches the registry path used just below.
            ARM = EntityType.Builder
                    .<RedHawkArmEntity>m_20704_(RedHawkArmEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20702_(12)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20716_()
                    .m_20712_("redhawk_arm");
            helper.register(new ResourceLocation("umpremake", "redhawk_arm"), ARM);
        });
    }
}
