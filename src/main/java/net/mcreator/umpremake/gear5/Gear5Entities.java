/*
 * Builds and registers three entity types during the mod bus's RegisterEvent, in the entity-type
 * registry only. Each is stored in a static field that stays null until that event runs, so
 * reading HAND, LEG or BOLT earlier gives null.
 */
package net.mcreator.umpremake.gear5;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Registers the Gear 5 entity types.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Gear5Entities {

    public static EntityType<Gear5HandEntity> HAND;
    public static EntityType<Gear5LegEntity> LEG;
    public static EntityType<Gear5BoltEntity> BOLT;

    private Gear5Entities() {
    }

    @SubscribeEvent
    public static void register(RegisterEvent e) {
        // The lambda runs only for the entity-type key; any other registry's event leaves the
        // fields untouched.
        e.register(ForgeRegistries.Keys.ENTITY_TYPES, helper -> {
            // All three types use the same builder arguments, and each builder name matches its
            // registry path under the umpremake namespace.
            HAND = EntityType.Builder.<Gear5HandEntity>m_20704_(Gear5HandEntity::new, MobCategory.MISC)
                    .m_20699_(1f, 1f).m_20702_(32).m_20717_(1).m_20719_().m_20716_().m_20712_("gear5_hand");
            helper.register(new ResourceLocation("umpremake", "gear5_hand"), HAND);
            LEG = EntityType.Builder.<Gear5LegEntity>m_20704_(Gear5LegEntity::new, MobCategory.MISC)
                    .m_20699_(1f, 1f).m_20702_(32).m_20717_(1).m_20719_().m_20716_().m_20712_("gear5_leg");
            helper.register(new ResourceLocation("umpremake", "gear5_leg"), LEG);
            BOLT = EntityType.Builder.<Gear5BoltEntity>m_20704_(Gear5BoltEntity::new, MobCategory.MISC)
                    .m_20699_(1f, 1f).m_20702_(32).m_20717_(1).m_20719_().m_20716_().m_20712_("gear5_bolt");
            helper.register(new ResourceLocation("umpremake", "gear5_bolt"), BOLT);
        });
    }
}
