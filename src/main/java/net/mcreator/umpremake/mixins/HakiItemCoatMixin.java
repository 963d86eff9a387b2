/*
 * Adds a Haki coating overlay after ItemInHandRenderer's item-render step, passing every render
 * argument straight to HakiItemCoat.render.
 */
package net.mcreator.umpremake.mixins;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.umpremake.client.haki.HakiItemCoat;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 手持ちアイテムに Haki のコーティングを重ねて描画する ItemInHandRenderer mixin。
 * 描画エラーは最初の 1 回だけログに出す。
 */
@Mixin(value = ItemInHandRenderer.class, remap = false)
public abstract class HakiItemCoatMixin {

    /**
     * Static, so once one failure is logged, failures from every renderer instance stay silent for
     * the rest of the run; rendering is still attempted on each call.
     */
    private static boolean umpremake$logged = false;

    /**
     * require = 0 lets loading go on if this target method is not found, in which case no coating
     * is drawn.
     */
    @Inject(method = "m_269530_", at = @At("TAIL"), require = 0, remap = false)
    private void umpremake$hakiCoat(LivingEntity entity, ItemStack stack, ItemDisplayContext ctx, boolean leftHand,
            PoseStack pose, MultiBufferSource buffer, int light, CallbackInfo ci) {
        // Every Throwable is caught so a coating failure never reaches the vanilla hand rendering
        // that has already finished.
        try {
            HakiItemCoat.render(entity, stack, ctx, leftHand, pose, buffer, light);
        } catch (Throwable t) {
            if (!umpremake$logged) {
                umpremake$logged = true;
                System.err.println("[umpremake] Haki item coat failed (disabled for this error): " + t);
            }
        }
    }
}
