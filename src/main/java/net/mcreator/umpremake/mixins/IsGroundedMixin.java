/*
 * Runs at the end of every living entity's AI step and lets players stand on gravity platforms.
 * For a server-side, unmounted player while live platforms exist, it searches nearby platforms. On
 * the first platform whose box overlaps the player's box, it writes onGround and fall distance
 * through EntityAccessor.
 */
package net.mcreator.umpremake.mixins;

import java.util.List;

import net.mcreator.umpremake.entity.GravityPlatformEntity;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * LivingEntity.aiStep() の末尾でプレイヤーと GravityPlatformEntity の接触を調べ、
 * 接触していれば onGround = true・落下距離 0 にしてプラットフォームを地面扱いにする。
 */
@Mixin(value = LivingEntity.class, remap = false)
public class IsGroundedMixin {
    @Inject(method = "m_8107_", at = @At("TAIL"), remap = false)
    private void umpremake$platformGrounded(CallbackInfo ci) {
        LivingEntity self =
            (LivingEntity)(Object)this;
        if (!GameRuleHelper.isGravityPlatformEnabled(self)) return;
        // Client-side copies are skipped, so only the server's entity changes.
        if (self.m_9236_().m_5776_()) return;
        // 騎乗中は上書きしない
        if (self.m_20159_()) return;
        // Mobs and other non-player living entities never get the grounded override.
        if (!(self instanceof Player)) return;
        // 生存中のプラットフォームがなければ AABB 探索を省く
        if (!GravityPlatformEntity.hasLivePlatforms()) return;
        AABB bb = self.m_20191_();
        // The search box is the player's box grown by 0.5 on each side, and only living platforms
        // are kept.
        List<GravityPlatformEntity> platforms =
            self.m_9236_().m_6443_(
                GravityPlatformEntity.class,
                bb.m_82400_(0.5),
                e -> e.m_6084_()
            );
        for (GravityPlatformEntity p : platforms) {
            // A true overlap with the unexpanded box is still needed, e.g. a platform 0.3 blocks
            // below the feet passes the search but does not ground the player.
            if (bb.m_82381_(p.m_20191_())) {
                EntityAccessor acc = (EntityAccessor)(Object)self;
                acc.setOnGround(true);
                acc.setFallDistance(0f);
                // Returns on the first hit; further platforms would only write the same values.
                return;
            }
        }
    }
}
