package net.mcreator.umpremake.mixins;

import java.util.List;

import net.mcreator.minepiece.entity.EntityHaoshokuHaki2Entity;
import net.mcreator.minepiece.procedures.EntityHaoshokuHaki2OnEntityTickUpdateProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stamps the caster (an NPC / mob or a player) onto an
 * {@link EntityHaoshokuHaki2Entity} burst's persistent data when the
 * tick procedure runs. Bursts tagged as clash bolts are cancelled.
 *
 * <p><b>Gated by the conquerors_haki_rework gamerule.</b> When the rule is
 * OFF, the mixin returns immediately without reading or writing any tags.</p>
 */
@Mixin(value = EntityHaoshokuHaki2OnEntityTickUpdateProcedure.class, remap = false)
public class EntityHaoshokuHaki2TickMixin {
    /**
     * Player casters are stamped here; once either tag holds a UUID string, later ticks skip every
     * search.
     */
    private static final String OWNER_TAG = "ump_haoshoku_owner";
    // Separate stamp for NPC / mob casters; player casters get OWNER_TAG.
    private static final String NPC_OWNER_TAG = "ump_haoshoku_npc_owner";

    /**
     * Runs at HEAD so a cancel stops the whole tick procedure; require = 1 fails loading if the
     * target signature no longer matches.
     */
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V",
            at = @At("HEAD"), remap = false, cancellable = true, require = 1)
    private static void ump$stampOwner(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (!(entity instanceof EntityHaoshokuHaki2Entity burst)) return;
        // Feature flag: no-op when conquerors_haki_rework is OFF.
        if (!GameRuleHelper.isConquerorsReworkEnabledServer()) return;
        CompoundTag data = burst.getPersistentData();
        // Bursts from a clash bolt are always cancelled, before any
        // caster-fill logic.
        if (data.m_128471_("ump_clash_bolt")) {
            // Cancelling skips the original tick procedure for this burst on every tick while the
            // tag stays set.
            ci.cancel();
            return;
        }
        // Already stamped as a player or NPC caster: nothing to do.
        if (!data.m_128461_(OWNER_TAG).isEmpty()) return;
        // The NPC tag is checked too, so a burst is never stamped with both tags.
        if (!data.m_128461_(NPC_OWNER_TAG).isEmpty()) return;
        // Entity search and nearest-player lookup need a Level; other accessors leave the burst
        // unstamped.
        if (!(world instanceof Level level)) return;
        try {
            // Primary: a living non-player within 3 blocks that is using
            // Haoshoku (skill == 255 or sovereign_haki effect).
            AABB tightBox = new AABB(burst.m_20183_()).m_82400_(3.0);
            // The box is a 3-block grow of the block cell, so the distance filter below trims its
            // corners to a true 3-block radius.
            List<LivingEntity> near = level.m_6443_(LivingEntity.class, tightBox,
                    e -> e != null && e.m_6084_() && !(e instanceof Player)
                            && e.m_20270_(burst) < 3.0);
            // The first matching candidate in list order wins; no closest-first sorting is done.
            for (LivingEntity candidate : near) {
                // Exact float compare: only a stored value of exactly 255 counts, and a missing
                // key reads as 0.
                boolean usingHaki = candidate.getPersistentData().m_128459_("skill") == 255.0;
                if (!usingHaki) {
                    try {
                        MobEffect sov = ForgeRegistries.MOB_EFFECTS.getValue(
                                new net.minecraft.resources.ResourceLocation("minepiece", "sovereign_haki"));
                        if (sov != null && candidate.m_21023_(sov)) usingHaki = true;
                    } catch (Exception ignored) {}
                }
                if (usingHaki) {
                    // Stamping an NPC returns early, so a nearby player is never considered once
                    // an NPC matched.
                    data.m_128359_(NPC_OWNER_TAG, candidate.m_20148_().toString());
                    return;
                }
            }
        } catch (Exception ignored) {}
        // Fallback: closest player within 2.5 blocks.
        Player nearest = level.m_45930_(burst, 2.5);
        // No player within 2.5 blocks leaves the burst unstamped, and the search repeats next
        // tick.
        if (nearest == null) return;
        try {
            // Spectator and creative players are never stamped as casters.
            if (nearest.m_5833_() || nearest.m_7500_()) return;
        } catch (Exception ignored) {}
        if (!isPlayerUsingConquerors(nearest)) return;
        data.m_128359_(OWNER_TAG, nearest.m_20148_().toString());
    }

    /**
     * Returns true if either check passes; any exception inside a check counts as not using haki.
     */
    private static boolean isPlayerUsingConquerors(Player player) {
        if (player == null) return false;
        // 1. Skill progress field at max (255).
        try {
            CompoundTag data = player.getPersistentData();
            if (data.m_128459_("skill") == 255.0) return true;
        } catch (Exception ignored) {}
        // 2. Active sovereign_haki effect.
        try {
            MobEffect sov = ForgeRegistries.MOB_EFFECTS.getValue(
                    new net.minecraft.resources.ResourceLocation("minepiece", "sovereign_haki"));
            if (sov != null && player.m_21023_(sov)) return true;
        } catch (Exception ignored) {}
        return false;
    }
}
