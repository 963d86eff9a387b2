/*
 * Creates the arm entity type during Forge's registry event and stores it in ARM, where other code
 * can reach it.
 */
package net.mcreator.umpremake.snakeman;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/** Registers the Snakeman arm entity type. */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SnakemanEntities {
    private SnakemanEntities() {}

    /**
     * Null until the registry event runs, so reading it before then yields null.
     */
    public static EntityType<SnakemanArmEntity> ARM;

    @SubscribeEvent
    public static void register(RegisterEvent e) {
        e.register(ForgeRegistries.Keys.ENTITY_TYPES, helper -> {
            ARM = EntityType.Builder.<SnakemanArmEntity>m_20704_(SnakemanArmEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20702_(32)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20716_()
                    .m_20712_("snakeman_arm");
            // The registry id umpremake:snakeman_arm matches the name passed to the builder's last
            // call.
            helper.register(new ResourceLocation("umpremake", "snakeman_arm"), ARM);
        });
    }
}
