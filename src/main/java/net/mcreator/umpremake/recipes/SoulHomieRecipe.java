/*
 * Defines a data-driven crafting recipe with two modes, chosen by whether a material id is
 * present. With no material, three soul fragments merge into one greater fragment whose tag holds
 * a fixed soul power. With a material, one fragment plus one matching item yields a creature egg
 * that copies the fragment's soul data and records the creature type. The nested serializer builds
 * instances from recipe JSON and mirrors them over the network, and the game calls matches before
 * assemble on the same grid.
 */
package net.mcreator.umpremake.recipes;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class SoulHomieRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    /**
     * Copied verbatim into each egg's creature_type tag; it is never used for matching.
     */
    private final String creatureType;
    /**
     * A null value selects greater-soul mode across matching, assembly, grid sizing and the
     * preview result.
     */
    private final String materialId;

    public SoulHomieRecipe(ResourceLocation id, String creatureType, String materialId) {
        this.id = id;
        this.creatureType = creatureType;
        this.materialId = materialId;
    }

    public boolean matches(CraftingContainer inv, @Nonnull Level level) {
        // Works on the occupied stacks only, so the layout and the number of empty slots in the
        // grid never affect a match.
        List<ItemStack> ingredients = getIngredients(inv);
        long soulCount = ingredients.stream().filter(s -> s.m_150930_(umpremakeModItems.SOUL_FRAGMENT.get())).count();
        List<ItemStack> others = ingredients.stream().filter(s -> !s.m_150930_(umpremakeModItems.SOUL_FRAGMENT.get())).toList();

        // The grid must hold exactly three fragments and nothing else, so four fragments, or three
        // plus any other item, fail.
        if (materialId == null) {
            // Greater Soul: 3 normal soul fragments, no other ingredients
            return soulCount == 3 && others.isEmpty();
        } else {
            // Soul Homie: 1 soul fragment + 1 material
            if (soulCount != 1 || others.size() != 1) return false;
            // Exactly two stacks remain at this point, and the non-fragment one is checked against
            // the configured material.
            Item mat = others.get(0).m_41720_();
            return matchesMaterial(mat, others.get(0));
        }
    }

    @Nonnull
    public ItemStack assemble(CraftingContainer inv, @Nonnull RegistryAccess registryAccess) {
        // Starts from the empty stack so that, if no fragment is found, the egg branch sees no tag
        // and falls back to the default power.
        ItemStack soul = ItemStack.f_41583_;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_150930_(umpremakeModItems.SOUL_FRAGMENT.get())) {
                soul = s;
                // Only the first fragment slot is read; in egg mode the matching rules guarantee
                // there is just one.
                break;
            }
        }

        // The located fragment is ignored here, so any tags on the three inputs are discarded.
        if (materialId == null) {
            // Greater Soul: combine 3 normal fragments into one soul with soul_power = 3
            ItemStack greater = new ItemStack(umpremakeModItems.SOUL_FRAGMENT.get(), 1);
            CompoundTag tag = greater.m_41784_();
            tag.m_128347_("soul_power", 3.0);
            tag.m_128359_("source_name", "Greater Soul");
            tag.m_128379_("greater", true);
            return greater;
        } else {
            // Creature egg inherits the soul's data from the fragment used
            ItemStack egg = new ItemStack(umpremakeModItems.SOUL_CREATURE_EGG.get());
            CompoundTag tag = egg.m_41784_();
            tag.m_128359_("creature_type", creatureType);
            CompoundTag soulTag = soul.m_41783_();
            // Each key is copied only if present, so a fragment whose tag lacks soul_power yields
            // an egg without one.
            if (soulTag != null) {
                if (soulTag.m_128441_("soul_power")) tag.m_128347_("soul_power", soulTag.m_128459_("soul_power"));
                if (soulTag.m_128441_("source_name")) tag.m_128359_("source_name", soulTag.m_128461_("source_name"));
                if (soulTag.m_128441_("source_type")) tag.m_128359_("source_type", soulTag.m_128461_("source_type"));
            } else {
                // An untagged fragment counts as power 1.0, against 3.0 for a greater soul.
                tag.m_128347_("soul_power", 1.0);
            }
            return egg;
        }
    }

    @Override
    public boolean m_8004_(int w, int h) {
        // Greater souls need room for three stacks and eggs for two: a 2x2 grid gives 4 and fits
        // both, while 1x2 gives 2 and fits only the egg.
        return w * h >= (materialId == null ? 3 : 2);
    }

    @Nonnull
    @Override
    public ItemStack m_8043_(@Nonnull RegistryAccess registryAccess) {
        // Returns a bare preview stack with no tag, because the real tag depends on the fragment
        // actually placed.
        if (materialId == null) {
            return new ItemStack(umpremakeModItems.SOUL_FRAGMENT.get());
        } else {
            return new ItemStack(umpremakeModItems.SOUL_CREATURE_EGG.get());
        }
    }

    @Nonnull
    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Nonnull
    @Override
    public RecipeSerializer<?> m_7707_() {
        return SoulHomieRecipeSerializer.INSTANCE;
    }

    @Nonnull
    @Override
    public CraftingBookCategory m_245232_() {
        return CraftingBookCategory.MISC;
    }

    private boolean matchesMaterial(Item mat, ItemStack stack) {
        // Unreachable from matches, which only calls this in egg mode, but it keeps the switch
        // from receiving null.
        if (materialId == null) return false;
        switch (materialId) {
            case "soul_sand":
                return mat == Items.f_42049_ || mat == Items.f_42050_;
            case "pumpkin":
                return mat == Items.f_42046_ || mat == Items.f_42047_ || mat == Items.f_42055_;
            case "bone":
                return mat == Items.f_42262_ || mat == Items.f_42500_;
            case "flower":
                // The item tag is tried first; the explicit list also admits items that may not
                // carry that tag.
                return stack.m_204117_(ItemTags.f_13149_) || isFlower(mat);
            case "wood":
                // Either of two item tags, or the fixed list below, counts as wood.
                return stack.m_204117_(ItemTags.f_13168_) || stack.m_204117_(ItemTags.f_13182_) || isWoodItem(mat);
            case "stone":
                return isStoneItem(mat);
            default:
                // Any other value is treated as a full registry key in namespace:path form and
                // must equal the item's id exactly.
                ResourceLocation rl = ForgeRegistries.ITEMS.getKey(mat);
                return rl != null && rl.toString().equals(materialId);
        }
    }

    private static List<ItemStack> getIngredients(CraftingContainer inv) {
        // A fresh list is returned per call, so callers may filter it without touching the
        // container.
        List<ItemStack> list = new ArrayList<>();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (!s.m_41619_()) list.add(s);
        }
        return list;
    }

    private static boolean isFlower(Item item) {
        return item == Items.f_41939_ || item == Items.f_41940_ || item == Items.f_41941_ || item == Items.f_41942_ ||
                item == Items.f_41943_ || item == Items.f_41944_ || item == Items.f_41945_ || item == Items.f_41946_ ||
                item == Items.f_41947_ || item == Items.f_41948_ || item == Items.f_41949_ || item == Items.f_41950_ ||
                item == Items.f_41951_ || item == Items.f_42206_ || item == Items.f_42207_ || item == Items.f_42208_ ||
                item == Items.f_42209_;
    }

    private static boolean isWoodItem(Item item) {
        return item == Items.f_42647_ || item == Items.f_42700_ || item == Items.f_42753_ || item == Items.f_42794_ ||
                item == Items.f_42795_ || item == Items.f_42796_ || item == Items.f_220174_ || item == Items.f_271154_ ||
                item == Items.f_243694_ || item == Items.f_42797_ || item == Items.f_42798_ || item == Items.f_41837_ ||
                item == Items.f_41838_ || item == Items.f_41839_ || item == Items.f_41840_ || item == Items.f_41841_ ||
                item == Items.f_41842_;
    }

    private static boolean isStoneItem(Item item) {
        return item == Items.f_41905_ || item == Items.f_42594_ || item == Items.f_42018_ || item == Items.f_41998_ ||
                item == Items.f_41994_ || item == Items.f_41958_ || item == Items.f_42064_ || item == Items.f_42170_ ||
                item == Items.f_151034_ || item == Items.f_151035_ || item == Items.f_41856_ || item == Items.f_42252_ ||
                item == Items.f_42048_ || item == Items.f_42755_ || item == Items.f_42051_ || item == Items.f_41999_ ||
                item == Items.f_42102_;
    }

    @Nonnull
    public ItemStack m_5874_(CraftingContainer container, @Nonnull RegistryAccess access) {
        // Forwards to assemble so both entry points produce the same result.
        return assemble((CraftingContainer) container, access);
    }

    public boolean m_5818_(CraftingContainer container, @Nonnull Level level) {
        // Forwards to matches so both entry points apply the same rules.
        return matches((CraftingContainer) container, level);
    }

    public static class SoulHomieRecipeSerializer implements RecipeSerializer<SoulHomieRecipe> {
        /**
         * Single shared instance, returned by the recipe's serializer getter.
         */
        public static final SoulHomieRecipeSerializer INSTANCE = new SoulHomieRecipeSerializer();
        public static final ResourceLocation ID = new ResourceLocation("umpremake", "soul_homie");

        @Nonnull
        @Override
        public SoulHomieRecipe m_6729_(@Nonnull ResourceLocation id, JsonObject json) {
            String creature = json.get("creature_type").getAsString();
            // Omitting the material key is what makes a recipe a greater-soul recipe.
            String material = json.has("material") ? json.get("material").getAsString() : null;
            return new SoulHomieRecipe(id, creature, material);
        }

        @Override
        public SoulHomieRecipe m_8005_(@Nonnull ResourceLocation id, FriendlyByteBuf buf) {
            String creature = buf.m_130277_();
            // Reads in the same order the write method below emits: creature string, presence
            // flag, then the optional material.
            String material = buf.readBoolean() ? buf.m_130277_() : null;
            return new SoulHomieRecipe(id, creature, material);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, SoulHomieRecipe recipe) {
            buf.m_130070_(recipe.creatureType);
            // The flag lets a null material survive the round trip; without it the reader could
            // not tell the two modes apart.
            buf.writeBoolean(recipe.materialId != null);
            if (recipe.materialId != null) buf.m_130070_(recipe.materialId);
        }
    }
}
