/*
 * After each tick of an upstream Gomu arm entity, an arm flagged g4_chain_arm = 1 is put back at
 * the spawn point and aim angles stored in its persistent data. This undoes any movement upstream
 * applied during that tick, and only while the Gomu rule is enabled.
 */
package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.entity.EntityGomuArmEntity;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// @GomuEnabled: ゴム系対象時のみ発動
@Mixin(value = EntityGomuArmEntity.class, remap = false)
public class EntityGomuArmEntityMixin {

    // チェーン腕を毎 tick 発射位置・照準に固定する
    @Inject(method = "m_8119_", at = @At("TAIL"), remap = false)
    private void onTickTail(CallbackInfo ci) {
        if (!GameRuleHelper.isGomuEnabled((Entity) (Object) this))
            return;
        EntityGomuArmEntity self = (EntityGomuArmEntity) (Object) this;
        if (self.getPersistentData().m_128459_("g4_chain_arm") != 1.0D)
            return;
        double ox = self.getPersistentData().m_128459_("g4_spawn_x");
        double oy = self.getPersistentData().m_128459_("g4_spawn_y");
        double oz = self.getPersistentData().m_128459_("g4_spawn_z");
        // All three coordinates at 0.0 counts as no stored origin, which is also what missing keys
        // read as, so the arm is left where upstream moved it.
        if (ox == 0.0D && oy == 0.0D && oz == 0.0D)
            return;
        self.m_6034_(ox, oy, oz);
        self.f_19854_ = ox;
        self.f_19855_ = oy;
        self.f_19856_ = oz;
        // The angles are stored as doubles and narrowed to float for the rotation setters.
        float yaw = (float) self.getPersistentData().m_128459_("g4_aim_yaw");
        float pitch = (float) self.getPersistentData().m_128459_("g4_aim_pitch");
        self.m_146922_(yaw);
        self.m_146926_(pitch);
    }
}
