/*
 * Registers two miscellaneous-category entity types, one built on ImuFxEntity and one on
 * ImuProjectileEntity, in a deferred entity-type register under the umpremake namespace. Both use
 * the same builder chain with identical settings. They differ only in the first float pair (0.5
 * for the first type, 0.9 for the second) and in the id string passed last.
 */
package net.mcreator.umpremake.init;

import net.mcreator.umpremake.entity.ImuFxEntity;
import net.mcreator.umpremake.entity.ImuProjectileEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ImuEntities {
    private ImuEntities() {}

    public static final DeferredRegister<EntityType<?>> ENTITY_REG =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "umpremake");

    /**
     * The supplier runs only when the register fires, so no builder work happens at class load;
     * the string in the last call repeats the registry name.
     */
    public static final RegistryObject<EntityType<ImuFxEntity>> FX = ENTITY_REG.register(
            "imu_fx",
            () -> EntityType.Builder.<ImuFxEntity>m_20704_(ImuFxEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20716_()
                    .m_20698_()
                    .m_20712_("imu_fx")
    );

    public static final RegistryObject<EntityType<ImuProjectileEntity>> PROJECTILE = ENTITY_REG.register(
            "imu_projectile",
            () -> EntityType.Builder.<ImuProjectileEntity>m_20704_(ImuProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.9f, 0.9f)
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20716_()
                    .m_20698_()
                    .m_20712_("imu_projectile")
    );
}
