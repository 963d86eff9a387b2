package net.mcreator.umpremake.mixins;

import net.mcreator.umpremake.entity.GravityPlatformEntity;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Prevent the player's own walking (WASD) while standing on a GravityPlatformEntity.
 *
 * <p>We zero out horizontal travel input whenever the player's feet are
 * on/near a live platform.
 */
@Mixin(value = Player.class, remap = false)
public class NoWalkWhenOnPlatformMixin {

    /**
     * Rewrites the travel input before any movement is computed from it.
     */
    @ModifyVariable(method = "m_7023_", at = @At("HEAD"), argsOnly = true, remap = false)
    private Vec3 umpremake$noWalkOnPlatform(Vec3 input) {
        Player self = (Player) (Object) this;
        if (!GameRuleHelper.isGravityPlatformEnabled(self)) return input;
        if (self.m_9236_().m_5776_() && !self.m_6109_()) return input;
        // Riding and spectator players keep their input unchanged.
        if (self.m_20159_() || self.m_5833_()) return input;

        // The search box is the player's box grown by 0.5 on every side, and only platforms that
        // are still alive count.
        AABB search = self.m_20191_().m_82400_(0.5);
        for (GravityPlatformEntity plat : self.m_9236_().m_6443_(GravityPlatformEntity.class, search, e -> e.m_6084_())) {
            AABB platBB = plat.m_20191_();
            double platTop = platBB.f_82292_;
            // Feet must be between 0.5 below and 1.0 above the platform top; for example, with the
            // top at y=64, feet from 63.5 to 65.0 match.
            if (self.m_20186_() <= platTop + 1.0 && self.m_20186_() >= platTop - 0.5) {
                // Preserve vertical (gravity/jump) but drop horizontal travel.
                return new Vec3(0, input.f_82480_, 0);
            }
        }
        return input;
    }
}
