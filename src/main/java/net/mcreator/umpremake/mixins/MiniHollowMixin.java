/*
 * Turns a mini hollow spawned with soul-creature data into a creature run by
 * SoulHomieTickProcedure. After the spawn-setup method m_6518_ returns, soul keys from the
 * optional spawn tag are copied into the entity's persistent data. At the start of each tick,
 * m_6075_ reads that data back. A non-empty soul_creature_type picks a texture and hands the tick
 * to SoulHomieTickProcedure.
 */
package net.mcreator.umpremake.mixins;

import javax.annotation.Nullable;

import net.mcreator.minepiece.entity.EntityMiniHollowEntity;
import net.mcreator.umpremake.procedures.SoulHomieTickProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = EntityMiniHollowEntity.class, remap = false)
public class MiniHollowMixin {

    @Inject(method = "m_6518_", at = @At("RETURN"))
    private void restoreSoulData(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            @Nullable SpawnGroupData livingData, @Nullable CompoundTag compound,
            CallbackInfoReturnable<SpawnGroupData> cir) {
        // Only this copy step checks the hollow-AI rule; onTick does not, so an entity that
        // already holds soul data keeps the custom tick.
        if (!GameRuleHelper.isHollowAIEnabledServer()) return;
        EntityMiniHollowEntity self = (EntityMiniHollowEntity) (Object) this;
        CompoundTag data = self.getPersistentData();
        // Keys are copied only when the tag has soul_creature_type; the other keys are copied as
        // they read, even if absent.
        if (compound != null && compound.m_128441_("soul_creature_type")) {
            data.m_128359_("soul_creature_type", compound.m_128461_("soul_creature_type"));
            data.m_128347_("soul_power", compound.m_128459_("soul_power"));
            data.m_128359_("summoner_uuid", compound.m_128461_("summoner_uuid"));
            // The summoner's UUID is stored under both summoner_uuid and OWNER_UUID.
            data.m_128359_("OWNER_UUID", compound.m_128461_("summoner_uuid"));
            data.m_128359_("source_name", compound.m_128461_("source_name"));
            data.m_128347_("cnt6", compound.m_128459_("cnt6"));
            // ump_lifetime restarts at 0 each time the data is restored.
            data.m_128356_("ump_lifetime", 0L);
        }
    }

    @Inject(method = "m_6075_", at = @At("HEAD"), cancellable = true)
    private void onTick(CallbackInfo ci) {
        EntityMiniHollowEntity self = (EntityMiniHollowEntity) (Object) this;
        CompoundTag data = self.getPersistentData();
        // An empty type marks a plain mini hollow, and its base tick runs.
        if (!data.m_128461_("soul_creature_type").isEmpty()) {
            String s;
            // For example, STONE_HOMIE and SOUL_SAND_HOMIE use ghost1_2, while any other type,
            // such as BONE_HOMIE, uses ghost1_1.
            switch (data.m_128461_("soul_creature_type")) {
                case "STONE_HOMIE":
                case "SOUL_SAND_HOMIE":
                    s = "ghost1_2";
                    break;
                default:
                    s = "ghost1_1";
                    break;
            }
            String tex = s;
            // Comparing first means setTexture is called only when the texture changes.
            if (!tex.equals(self.getTexture())) {
                self.setTexture(tex);
            }
            SoulHomieTickProcedure.tickMiniHollow(self, data);
            // Cancelling at HEAD skips the entity's own tick, so the procedure is the only
            // per-tick logic here; unlike NegativeHollowMixin, there is no level-side check first.
            ci.cancel();
        }
    }

}
