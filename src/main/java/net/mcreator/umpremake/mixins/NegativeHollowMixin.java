/*
 * Does the same for negative hollows: after m_6518_ returns, the soul keys from the spawn tag go
 * into persistent data. Each tick then uses that data to pick a texture and to run
 * SoulHomieTickProcedure.tickNegativeHollow in place of the base tick.
 */
package net.mcreator.umpremake.mixins;

import javax.annotation.Nullable;

import net.mcreator.minepiece.entity.EntityNegativeHollowEntity;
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

@Mixin(value = EntityNegativeHollowEntity.class, remap = false)
public class NegativeHollowMixin {

    @Inject(method = "m_6518_", at = @At("RETURN"))
    private void restoreSoulData(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            @Nullable SpawnGroupData livingData, @Nullable CompoundTag compound,
            CallbackInfoReturnable<SpawnGroupData> cir) {
        // Only the copy step depends on the hollow-AI rule; once the data is stored, onTick acts
        // on it whatever the rule says.
        if (!GameRuleHelper.isHollowAIEnabledServer()) return;
        EntityNegativeHollowEntity self = (EntityNegativeHollowEntity) (Object) this;
        CompoundTag data = self.getPersistentData();
        // Without soul_creature_type in the spawn tag, nothing is copied and the hollow stays
        // plain.
        if (compound != null && compound.m_128441_("soul_creature_type")) {
            data.m_128359_("soul_creature_type", compound.m_128461_("soul_creature_type"));
            data.m_128347_("soul_power", compound.m_128459_("soul_power"));
            data.m_128359_("summoner_uuid", compound.m_128461_("summoner_uuid"));
            // The summoner's UUID is written under two keys, summoner_uuid and OWNER_UUID.
            data.m_128359_("OWNER_UUID", compound.m_128461_("summoner_uuid"));
            data.m_128359_("source_name", compound.m_128461_("source_name"));
            data.m_128347_("cnt6", compound.m_128459_("cnt6"));
            // ump_lifetime is reset to 0 at each restore.
            data.m_128356_("ump_lifetime", 0L);
        }
    }

    @Inject(method = "m_6075_", at = @At("HEAD"), cancellable = true)
    private void onTick(CallbackInfo ci) {
        EntityNegativeHollowEntity self = (EntityNegativeHollowEntity) (Object) this;
        // When the level's m_5776_ check is true, this returns and the base tick runs, so the
        // texture and procedure apply only on the other side.
        if (self.m_9236_().m_5776_()) return;
        CompoundTag data = self.getPersistentData();
        if (!data.m_128461_("soul_creature_type").isEmpty()) {
            // For example, BONE_HOMIE gives ghost1_2 and any other type gives ghost1_1;
            // STONE_HOMIE gets ghost1_1 here but ghost1_2 in MiniHollowMixin.
            String tex = data.m_128461_("soul_creature_type").equals("BONE_HOMIE") ? "ghost1_2" : "ghost1_1";
            if (!tex.equals(self.getTexture())) {
                self.setTexture(tex);
            }
            SoulHomieTickProcedure.tickNegativeHollow(self, data);
            // Cancelling skips the entity's own tick entirely for soul creatures.
            ci.cancel();
        }
    }
}
