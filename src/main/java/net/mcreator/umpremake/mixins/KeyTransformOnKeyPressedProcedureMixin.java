package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.procedures.KeyTransformOnKeyPressedProcedure;
import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.mcreator.umpremake.KaidoDragonManager;
import net.mcreator.umpremake.phoenix.PhoenixForm;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Handles the transform key for the phoenix form and the Kaido dragon mode
 * before the base procedure runs.
 */
@Mixin(value = KeyTransformOnKeyPressedProcedure.class, remap = false)
public class KeyTransformOnKeyPressedProcedureMixin {

    /**
     * Guard against re-entry: when we call KeyTransformOnKeyPressedProcedure.execute()
     * inside the exit branch it would hit our @Inject again. This flag lets the
     * base procedure run without our inject handling it a second time.
     */
    private static final ThreadLocal<Boolean> UMPREMAKE_BASE_RUN = ThreadLocal.withInitial(() -> false);

    /**
     * Runs at the head of the base procedure, so returning without cancel lets the base transform
     * logic proceed unchanged.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void umpremake$onTransformKey(LevelAccessor world, Entity entity, CallbackInfo ci) {
        // Set only while this method itself re-invokes the base procedure, so the nested call
        // skips straight to the base logic.
        if (UMPREMAKE_BASE_RUN.get()) return;
        // Client-side calls return early; the phoenix and dragon state changes below are done only
        // on the server.
        if (entity == null || world == null || world.m_5776_()) return;
        if (!(entity instanceof Player player)) return;
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        ItemStack fruit = ReturnCharactorDevilFrutiProcedure.execute(player);

        // --- Tori-Tori path: phoenix state machine ---
        if (fruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_TORI_TORI_PHOENIX.get()) {
            // Checked before the form attribute, so a full phoenix always exits first rather than
            // trying to enter again.
            if (PhoenixForm.isFull(serverPlayer)) {
                // Already in phoenix form — exit it, then let the base procedure run once.
                PhoenixForm.exit(serverPlayer);
                // The finally block clears the flag even if the base procedure throws, or every
                // later key press on this thread would bypass this handler.
                UMPREMAKE_BASE_RUN.set(true);
                try {
                    KeyTransformOnKeyPressedProcedure.execute(world, entity);
                } finally {
                    UMPREMAKE_BASE_RUN.set(false);
                }
                // Cancels the outer call because the base procedure has already run once inside
                // the try block.
                ci.cancel();
                return;
            }
            // An untransformed Tori-Tori user falls through to the base procedure; only a second
            // press while already transformed tries the phoenix form.
            if (getForm(player) > 0) {
                // Already transformed: skip the base procedure only if the phoenix form was entered.
                if (PhoenixForm.enter(serverPlayer)) {
                    ci.cancel();
                }
                return;
            }
            return;
        }

        // --- Kaido Dragon path ---
        if (!GameRuleHelper.isKaidoDragonEnabled(world)) return;
        // The fruit item is compared by identity against the registered item, so only the Seiryu
        // fruit reaches the dragon logic.
        if (fruit.m_41720_() != MinepieceModItems.ITEM_DEVIL_FRUIT_UO_UO_SEIRYU.get()) return;

        if (KaidoDragonManager.isDragonMode(serverPlayer)) {
            // Already in dragon — revert and skip the base procedure.
            KaidoDragonManager.exitDragonMode(serverPlayer);
            ci.cancel();
            return;
        }

        // A missing FORM attribute reads as 0, which counts as not transformed.
        double form = getForm(player);
        if (form > 0) {
            // Already in some transform — jump straight to dragon.
            KaidoDragonManager.enterDragonMode(serverPlayer);
            ci.cancel();
            return;
        }

        // Not transformed: clear the human marker and let the base procedure run.
        serverPlayer.getPersistentData().m_128473_("ump_kaido_human");
    }

    /**
     * Returns the current FORM attribute value, or 0 when the entity is not living or lacks the
     * attribute.
     */
    private static double getForm(Entity entity) {
        if (entity instanceof LivingEntity living) {
            AttributeInstance instance = living.m_21051_(MinepieceModAttributes.FORM.get());
            if (instance != null) return instance.m_22135_();
        }
        return 0;
    }
}
