package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.procedures.LogicAttackProcedure;
import net.mcreator.umpremake.phoenix.PhoenixFx;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Phoenix Flare outside the phoenix form: blue healing flames around the caster for 100 ticks.
 */
public class PhoenixHealingFlareProcedure {

    private static final double RADIUS = 6.0;

    /**
     * healTicks counts down from 100 (a player's first tick passes 100 twice). On 91, 81, ... 1
     * the caster and everything it would not attack within RADIUS heal 2 x scale and are put out,
     * 20 x scale in all.
     */
    public static void tick(LevelAccessor world, Entity entity, double scale, int healTicks) {
        // Only a server level and a living caster take part; any other pair leaves the call
        // without effect.
        if (!(world instanceof ServerLevel level) || !(entity instanceof LivingEntity caster))
            return;
        Vec3 c = caster.m_20182_();
        // Keyed on 99, not 100, so the bloom and sound play once even when 100 is passed twice.
        if (healTicks == 99) {
            PhoenixFx.bloom(level, c, RADIUS, 40);
            level.m_5594_(null, caster.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.5f, 1.6f);
        }
        // Flames on even ticks only, 50 bursts over the 100 ticks.
        if (healTicks % 2 == 0)
            PhoenixFx.flames(level, c.m_82520_(0, 1.0, 0), 3, 0.6, 0.02);
        // Ticks ending in 1 heal: 91, 81, ... 1 is ten pulses of 2 x scale.
        if (healTicks % 10 != 1)
            return;
        // The box is a 12-block cube centred on the caster, so its corners reach past RADIUS.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(c, c).m_82400_(RADIUS),
                e -> e.m_6084_() && !LogicAttackProcedure.execute(world, caster, e))) {
            e.m_5634_((float) (2.0 * scale));
            e.m_20095_();
            PhoenixFx.glow(level, e.m_20182_().m_82520_(0, 1.0, 0), 4, 0.4);
        }
        PhoenixFx.ring(level, c, 0.3, 16, 0.5, true);
    }
}
