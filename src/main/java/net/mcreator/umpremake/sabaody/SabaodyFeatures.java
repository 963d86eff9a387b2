/*
 * Holds the deferred register for the mod's two worldgen features; the entries exist only once
 * FEATURES is attached to a bus.
 */
package net.mcreator.umpremake.sabaody;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class SabaodyFeatures {
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(ForgeRegistries.FEATURES, "umpremake");

    public static final RegistryObject<Feature<NoneFeatureConfiguration>> GIANT_MANGROVE =
            FEATURES.register("giant_yarukiman", SabaodyMangroveFeature::new);
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> BUBBLE_GROVE =
            FEATURES.register("bubble_grove", SabaodyBubbleGroveFeature::new);

    private SabaodyFeatures() {
    }
}
