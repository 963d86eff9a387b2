/*
 * Registers one recipe serializer, soul_homie. Its supplier hands back the shared
 * SoulHomieRecipeSerializer.INSTANCE rather than building a new object.
 */
package net.mcreator.umpremake.init;

import net.mcreator.umpremake.recipes.SoulHomieRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class umpremakeModRecipes {
    public static final DeferredRegister<RecipeSerializer<?>> REGISTRY = DeferredRegister.create(
            ForgeRegistries.RECIPE_SERIALIZERS, "umpremake");

    public static final RegistryObject<RecipeSerializer<SoulHomieRecipe>> SOUL_HOMIE =
            REGISTRY.register("soul_homie", () -> SoulHomieRecipe.SoulHomieRecipeSerializer.INSTANCE);

    /**
     * Must be called with the mod event bus while the mod is being constructed. Without this call
     * the serializer is never registered, and SOUL_HOMIE.get() fails.
     */
    public static void register(IEventBus bus) {
        REGISTRY.register(bus);
    }
}
