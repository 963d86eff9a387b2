/*
 * Sets the static HaoshokuImuFlag.owner to the entity id of an Imu user for the length of one
 * upstream haoshoku call, and resets it to -1 at both ends. HaoshokuHaki2ImuBlackMixin checks
 * HaoshokuImuFlag.active() to decide on the black texture.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.procedures.HaoshokuHakiProcedure;
import net.mcreator.umpremake.entity.UmpImuEntity;
import net.mcreator.umpremake.procedures.SelectImuProcedure;
import net.mcreator.umpremake.util.HaoshokuImuFlag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Records the Imu entity (UmpImuEntity or a player selected as Imu) as the haoshoku owner
 * for the duration of HaoshokuHakiProcedure.execute, so HaoshokuHaki2ImuBlackMixin can
 * recolour only that effect.
 */
@Mixin(value = HaoshokuHakiProcedure.class, remap = false)
public class HaoshokuHakiImuMixin {

    @Inject(
            method = "execute",
            at = @At("HEAD"),
            remap = false
    )
    private static void markImu(LevelAccessor world, Entity entity,
            CallbackInfo ci) {
        // Reset before any check so an owner left from an earlier call cannot carry into a non-Imu
        // use.
        HaoshokuImuFlag.owner = -1;
        if (entity == null) return;
        // If the Imu check throws, owner stays -1.
        try {
            if (entity instanceof UmpImuEntity
                    || SelectImuProcedure.isImu(entity)) {
                // The entity's numeric id is stored rather than a reference to it.
                HaoshokuImuFlag.owner = entity.m_19879_();
            }
        } catch (Throwable ignored) {}
    }

    @Inject(
            method = "execute",
            at = @At("RETURN"),
            remap = false
    )
    private static void unmarkImu(LevelAccessor world, Entity entity,
            CallbackInfo ci) {
        // Cleared at each return point so the mark covers only this call.
        HaoshokuImuFlag.owner = -1;
    }
}
