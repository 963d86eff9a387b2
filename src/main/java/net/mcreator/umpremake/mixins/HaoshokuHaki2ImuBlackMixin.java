package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.entity.EntityHaoshokuHaki2Entity;
import net.mcreator.umpremake.util.HaoshokuImuFlag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Replaces the texture argument of setTexture() with haki_black while
 * an Imu haoshoku is being executed.
 */
@Mixin(value = EntityHaoshokuHaki2Entity.class, remap = false)
public class HaoshokuHaki2ImuBlackMixin {

    /**
     * Parameter 0 is changed on entry, so upstream only ever sees the substituted path.
     */
    @ModifyVariable(
            method = "setTexture",
            at = @At("HEAD"),
            ordinal = 0,
            argsOnly = true,
            remap = false
    )
    private String imuBlack(String textPath) {
        try {
            // HaoshokuHakiImuMixin が Imu の発動中としてマークしている間のみ black に差し替える。
            if (!HaoshokuImuFlag.active()) {
                return textPath;
            }
            return "haki_black";
        } catch (Throwable t) {
            return textPath;
        }
    }
}
