/*
 * Maps each spawned effect entity's kind to a camera reaction. Pillars, shockwaves, crescents and
 * the single-effect kinds call ImuCameraShake.hit, flares call flash with a tint per kind, and
 * other kinds do nothing. Pillar and shockwave strength and range grow with the effect's scale up
 * to fixed caps.
 */
package net.mcreator.umpremake.client;

import net.mcreator.umpremake.entity.ImuFxEntity;
import net.minecraft.world.phys.Vec3;

/** Per-kind FX hook: drives camera shake/flash from spawned effect entities. */
public final class ImuClientFx {
    private ImuClientFx() {}

    public static void onSpawn(ImuFxEntity fx) {
        Vec3 p = fx.m_20182_();
        float s = fx.getFxScale();
        switch (fx.getKind()) {
            case PILLAR_SHADOW, PILLAR_CRIMSON, PILLAR_VIOLET ->
                    ImuCameraShake.hit(p, Math.min(2.4f, 0.6f + s * 0.35f), 3f, 30f + s * 4f);
            case SHOCKWAVE_SHADOW, SHOCKWAVE_CRIMSON, SHOCKWAVE_VIOLET ->
                    ImuCameraShake.hit(p, Math.min(3.2f, 0.5f + s * 0.16f), Math.min(10f, s * 0.5f), 18f + s * 2.5);
            case CRESCENT_CRIMSON, CRESCENT_SHADOW ->
                    ImuCameraShake.hit(p, 1.2f, 3f, 22f);
            case FLARE_SHADOW -> ImuCameraShake.flash(p, Math.min(0.55f, 0.12f + s * 0.05f), 34f, 0xFFC4D0);
            case FLARE_CRIMSON -> ImuCameraShake.flash(p, Math.min(0.55f, 0.12f + s * 0.05f), 34f, 0xFFD2B8);
            case FLARE_VIOLET -> ImuCameraShake.flash(p, Math.min(0.55f, 0.12f + s * 0.05f), 34f, 0xE4C8FF);
            case ABYSS -> ImuCameraShake.hit(p, 1.0f, 0f, 22f);
            case SINGULARITY_VIOLET -> ImuCameraShake.hit(p, 1.4f, 0f, 26f);
            case FISSURE_CRIMSON -> ImuCameraShake.hit(p, 1.6f, 2f, 22f);
            case NEMESIS -> ImuCameraShake.hit(p, 3.0f, 8f, 40f);
            case GRAM_SLASH -> ImuCameraShake.hit(p, 2.0f, 6f, 28f);
            case SIGIL -> ImuCameraShake.hit(p, 0.8f, 0f, 20f);
            default -> {}
        }
    }
}
