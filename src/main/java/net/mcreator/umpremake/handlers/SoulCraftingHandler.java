/*
 * Turns a craft that used soul fragments into a soul creature egg. When a craft finishes and the
 * soul homie rule is on, the handler collects the non-empty grid stacks and takes the first
 * fragment. It then asks resolveCreatureType to map the remaining ingredients to a creature key,
 * and if no key matches, the normal craft stands. On a match it builds an egg tagged with that key
 * plus any power, source and greater data from the fragment, removes the normal result and gives
 * the egg to the player. resolveCreatureType checks items against the fixed lists in isFlower,
 * isWoodBlock and isStoneBlock.
 */
package net.mcreator.umpremake.handlers;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.ItemHandlerHelper;

@Mod.EventBusSubscriber(modid = "umpremake")
public class SoulCraftingHandler {

    @SubscribeEvent
    public static void onCraftingResult(PlayerEvent.ItemCraftedEvent event) {
        // The rule is checked first, so while the rule is off a craft is never changed.
        if (!GameRuleHelper.isSoulHomieEnabledServer()) return;
        Container craftMatrix = event.getInventory();
        if (craftMatrix == null) return;

        // Only occupied slots are kept, so the list size counts filled slots, not the size of the
        // grid.
        List<ItemStack> ingredients = new ArrayList<>();
        for (int i = 0; i < craftMatrix.m_6643_(); i++) {
            ItemStack stack = craftMatrix.m_8020_(i);
            if (!stack.m_41619_()) ingredients.add(stack);
        }

        // If several slots hold fragments, only the first in slot order supplies the data copied
        // to the egg.
        Optional<ItemStack> soulOpt = ingredients.stream()
            .filter(s -> s.m_150930_(umpremakeModItems.SOUL_FRAGMENT.get()))
            .findFirst();
        if (soulOpt.isEmpty()) return;

        ItemStack soulStack = soulOpt.get();
        // Each remaining entry is one slot. Two slots of the same item count as two other
        // ingredients, and resolveCreatureType rejects that.
        List<ItemStack> otherIngredients = ingredients.stream()
            .filter(s -> !s.m_150930_(umpremakeModItems.SOUL_FRAGMENT.get()))
            .toList();

        String creatureType = resolveCreatureType(soulStack, otherIngredients, ingredients);
        // A null type leaves the ordinary crafting result exactly as it was.
        if (creatureType == null) return;

        ItemStack egg = new ItemStack(umpremakeModItems.SOUL_CREATURE_EGG.get());
        // The egg's tag is fetched or created, so the keys below always have a tag to go into.
        CompoundTag tag = egg.m_41784_();
        tag.m_128359_("creature_type", creatureType);

        // Переносим данные с фрагмента
        CompoundTag fragmentTag = soulStack.m_41783_();
        // Only keys present on the fragment are copied. A fragment with no tag gives an egg that
        // holds only creature_type.
        if (fragmentTag != null) {
            if (fragmentTag.m_128441_("soul_power"))   tag.m_128347_("soul_power",   fragmentTag.m_128459_("soul_power"));
            if (fragmentTag.m_128441_("source_name"))  tag.m_128359_("source_name",  fragmentTag.m_128461_("source_name"));
            if (fragmentTag.m_128441_("source_type"))  tag.m_128359_("source_type",  fragmentTag.m_128461_("source_type"));
            if (fragmentTag.m_128441_("greater"))      tag.m_128379_("greater",     fragmentTag.m_128471_("greater"));
        }

        // Обнуляем результат крафта и выдаём яйцо игроку
        ItemStack crafted = event.getCrafting();
        // Unless the result is on the cursor it may already be in the inventory (a shift-click
        // moves it there and reports a copy), so matching items are taken back from there.
        if (crafted != event.getEntity().f_36096_.m_142621_())
            event.getEntity().m_150109_().m_36022_(s -> ItemStack.m_150942_(s, crafted), crafted.m_41613_(), craftMatrix);
        // The count is zeroed only after the inventory step above, because that step reads the
        // count. Zeroing first would take nothing back from the inventory.
        crafted.m_41764_(0);
        // The egg is handed to the inventory; whatever does not fit is dropped at the player.
        ItemHandlerHelper.giveItemToPlayer(event.getEntity(), egg);
    }

    /**
     * Определяет тип существа по ингредиенту, положенному вместе с фрагментом души.
     */
    private static String resolveCreatureType(ItemStack soul, List<ItemStack> others, List<ItemStack> allIngredients) {
        // Полная сборка — 3 и более фрагментов без примесей
        long soulCount = allIngredients.stream().filter(s -> s.m_150930_(umpremakeModItems.SOUL_FRAGMENT.get())).count();
        // soulCount counts slots holding fragments, not items, so one slot with three fragments
        // counts once. Three fragment slots alone give GREATER_SOUL. Three fragment slots plus one
        // stick slot fail this test and go on to the single-ingredient checks.
        if (soulCount >= 3 && others.isEmpty()) return "GREATER_SOUL";

        // Outside the greater case, exactly one non-fragment slot is required. No other slot with
        // fewer than three fragment slots gives null, and so do two or more other slots.
        if (others.size() != 1) return null;

        ItemStack material = others.get(0);
        Item mat = material.m_41720_();

        // The checks run in a fixed order and the first match wins, so an item that fits more than
        // one group gets the earlier type.
        if (mat == Items.f_42049_ || mat == Items.f_42050_)         return "SOUL_SAND_HOMIE";
        if (mat == Items.f_42046_ || mat == Items.f_42047_
         || mat == Items.f_42055_)                                   return "PUMPKINHEAD";
        if (mat == Items.f_42262_ || mat == Items.f_42500_)         return "BONE_HOMIE";

        // Растения
        if (material.m_204117_(ItemTags.f_13149_) || isFlower(mat))   return "PLANT_HOMIE";

        // Дерево
        if (material.m_204117_(ItemTags.f_13168_) || isWoodBlock(mat)) return "WOOD_HOMIE";

        // Камень
        if (isStoneBlock(mat)) return "STONE_HOMIE";

        return null; // незарегистрированный ингредиент — ничего не происходит
    }

    /**
     * Each candidate is compared by identity against a fixed list. An item not listed here can
     * still count as a plant through the tag check in resolveCreatureType.
     */
    private static boolean isFlower(Item item) {
        return item == Items.f_41939_ || item == Items.f_41940_
            || item == Items.f_41941_ || item == Items.f_41942_
            || item == Items.f_41943_ || item == Items.f_41944_
            || item == Items.f_41945_ || item == Items.f_41946_
            || item == Items.f_41947_ || item == Items.f_41948_
            || item == Items.f_41949_ || item == Items.f_41950_
            || item == Items.f_41951_ || item == Items.f_42206_
            || item == Items.f_42207_ || item == Items.f_42208_ || item == Items.f_42209_
            || item == Items.f_42210_ || item == Items.f_42211_
            || item == Items.f_41865_ || item == Items.f_41866_
            || item == Items.f_41911_ || item == Items.f_41982_;
    }

    /**
     * Only the items listed here, or items covered by the tag check before it, give WOOD_HOMIE.
     */
    private static boolean isWoodBlock(Item item) {
        return item == Items.f_42647_ || item == Items.f_42700_
            || item == Items.f_42753_ || item == Items.f_42794_
            || item == Items.f_42795_ || item == Items.f_42796_
            || item == Items.f_220174_ || item == Items.f_271154_
            || item == Items.f_243694_ || item == Items.f_42797_
            || item == Items.f_42798_ || item == Items.f_41837_
            || item == Items.f_41838_ || item == Items.f_41839_
            || item == Items.f_41840_ || item == Items.f_41841_
            || item == Items.f_41842_ || item == Items.f_220179_
            || item == Items.f_271090_ || item == Items.f_256933_
            || item == Items.f_41843_ || item == Items.f_41844_;
    }

    /**
     * Stone has no tag fallback, so STONE_HOMIE comes only from the items listed here.
     */
    private static boolean isStoneBlock(Item item) {
        return item == Items.f_41905_ || item == Items.f_42594_
            || item == Items.f_42018_ || item == Items.f_41998_
            || item == Items.f_42019_ || item == Items.f_41994_
            || item == Items.f_41958_ || item == Items.f_42064_
            || item == Items.f_42170_ || item == Items.f_151034_
            || item == Items.f_151035_ || item == Items.f_151048_
            || item == Items.f_151047_ || item == Items.f_151054_
            || item == Items.f_41856_ || item == Items.f_42252_
            || item == Items.f_42048_ || item == Items.f_42755_
            || item == Items.f_42051_ || item == Items.f_41999_
            || item == Items.f_42754_ || item == Items.f_42102_;
    }
}
