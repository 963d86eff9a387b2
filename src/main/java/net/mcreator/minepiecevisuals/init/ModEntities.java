/*
 * Declares seven entity types in a deferred register under the "umpremake" namespace, each built
 * lazily by a supplier that Forge calls when the entity type registry fires. Every entry runs the
 * same builder chain and differs only in its entity class, its registry name and the integer
 * passed to m_20702_. The RegistryObject constants are the handles other code uses, such as the
 * client renderer registration, and their get() fails until that registration has run.
 */
package net.mcreator.minepiecevisuals.init;

import net.mcreator.minepiecevisuals.entity.ArmamentImpactEntity;
import net.mcreator.minepiecevisuals.entity.ConquerorVisualEntity;
import net.mcreator.minepiecevisuals.entity.GarpVisualEntity;
import net.mcreator.minepiecevisuals.entity.GuraVisualEntity;
import net.mcreator.minepiecevisuals.entity.OpeVisualEntity;
import net.mcreator.minepiecevisuals.entity.PikaVisualEntity;
import net.mcreator.minepiecevisuals.entity.RumbleVisualEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEntities {
    /**
     * Entries exist only once this register has been added to an event bus, and every name below
     * is resolved under the namespace given here.
     */
    public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "umpremake");

    /**
     * Both the common factory and, through setCustomClientFactory, the Forge client-side factory
     * that builds the entity from its spawn packet use the same constructor reference, so each
     * entity class needs constructors matching both signatures. The string passed to m_20712_
     * repeats the registry name.
     */
    public static final RegistryObject<EntityType<GuraVisualEntity>> GURA_VISUAL = REGISTRY.register("gura_visual",
            () -> EntityType.Builder.<GuraVisualEntity>m_20704_(GuraVisualEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20702_(64)
                    .m_20717_(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .setCustomClientFactory(GuraVisualEntity::new)
                    .m_20712_("gura_visual"));

    public static final RegistryObject<EntityType<PikaVisualEntity>> PIKA_VISUAL = REGISTRY.register("pika_visual",
            () -> EntityType.Builder.<PikaVisualEntity>m_20704_(PikaVisualEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20702_(64)
                    .m_20717_(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .setCustomClientFactory(PikaVisualEntity::new)
                    .m_20712_("pika_visual"));

    /**
     * Same chain as the others, except that m_20702_ receives 80. That sits between the 64 used by
     * gura, pika and armament impact and the 128 used by conqueror, garp and ope.
     */
    public static final RegistryObject<EntityType<RumbleVisualEntity>> RUMBLE_VISUAL = REGISTRY.register("rumble_visual",
            () -> EntityType.Builder.<RumbleVisualEntity>m_20704_(RumbleVisualEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20702_(80)
                    .m_20717_(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .setCustomClientFactory(RumbleVisualEntity::new)
                    .m_20712_("rumble_visual"));

    /**
     * Registered with 128 for m_20702_, the same value used by garp and ope below.
     */
    public static final RegistryObject<EntityType<ConquerorVisualEntity>> CONQUEROR_VISUAL = REGISTRY.register(
            "conqueror_visual",
            () -> EntityType.Builder.<ConquerorVisualEntity>m_20704_(ConquerorVisualEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20702_(128)
                    .m_20717_(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .setCustomClientFactory(ConquerorVisualEntity::new)
                    .m_20712_("conqueror_visual"));

    public static final RegistryObject<EntityType<GarpVisualEntity>> GARP_VISUAL = REGISTRY.register("garp_visual",
            () -> EntityType.Builder.<GarpVisualEntity>m_20704_(GarpVisualEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20702_(128)
                    .m_20717_(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .setCustomClientFactory(GarpVisualEntity::new)
                    .m_20712_("garp_visual"));

    public static final RegistryObject<EntityType<OpeVisualEntity>> OPE_VISUAL = REGISTRY.register("ope_visual",
            () -> EntityType.Builder.<OpeVisualEntity>m_20704_(OpeVisualEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20702_(128)
                    .m_20717_(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .setCustomClientFactory(OpeVisualEntity::new)
                    .m_20712_("ope_visual"));

    /**
     * Uses 64 like gura and pika. setShouldReceiveVelocityUpdates(true), set on every entry, tells
     * Forge to send motion updates for these types to clients.
     */
    public static final RegistryObject<EntityType<ArmamentImpactEntity>> ARMAMENT_IMPACT = REGISTRY.register("armament_impact",
            () -> EntityType.Builder.<ArmamentImpactEntity>m_20704_(ArmamentImpactEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20702_(64)
                    .m_20717_(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .setCustomClientFactory(ArmamentImpactEntity::new)
                    .m_20712_("armament_impact"));
}
