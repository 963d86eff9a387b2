package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public class PassiveAbilityHandler {

    /**
     * Activates the passive ability of the character's devil fruit
     * @param world The world accessor
     * @param entity The player entity
     */
    public static void activatePassiveAbility(LevelAccessor world, Entity entity) {
        // If the entity is null, this returns silently and sends no message.
        if (entity == null) return;

        // Get the devil fruit the player is using
        ItemStack devilFruit = ReturnCharactorDevilFrutiProcedure.execute(entity);

        // An empty stack means no fruit, so the player gets a red message and nothing is
        // activated.
        if (devilFruit.m_41619_()) {
            entity.m_213846_(Component.m_237113_("\u00a7cNo devil fruit equipped"));
            return;
        }

        // Check which devil fruit they have equipped
        if (devilFruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_OPE_OPE.get()) {
            // Activate Ope Ope: Room passive
            OpeOpeRoomManager.execute(world, entity);
        } else {
            // Any fruit other than Ope Ope only produces this message; no other fruit has a
            // passive here.
            entity.m_213846_(Component.m_237113_("\u00a7cThis devil fruit has no passive ability"));
        }
    }
}
