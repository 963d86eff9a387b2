package net.mcreator.umpremake.jjk;

import java.util.List;
import java.util.function.Supplier;

import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Open domain. Once fully expanded it cleaves every living entity inside the
 * sphere every cleaveInterval ticks (sparing immune players and the owner's
 * pets) and, with gamerule mobGriefing on, breaks blocks within the sphere.
 */
public class JjkMalevolentShrine extends JjkDomainType {

    // environment destruction tuning
    public boolean breakBlocks = true;     // also requires gamerule mobGriefing
    /**
     * Random columns tried per tick; skipped or out-of-range picks still count toward this.
     */
    public int blocksPerTick = 8;
    /**
     * Compared against the domain's age with %, so it must be above 0.
     */
    public int cleaveInterval = 5;       // ticks between cleaves
    public float cleaveBase = 1f;
    /**
     * Example: a 20-health mob takes 1 + 20 * 0.02 = 1.4 per cleave.
     */
    public float cleavePercent = 0.02f;    // fraction of max health added to each cleave

    public Supplier<SoundEvent> slashSound = umpremakeSoundEvents.JJK_SHRINE_SLASH;

    public JjkMalevolentShrine() {
        super("malevolent_shrine");
        // Every timing field is set, so changes to the base defaults never shift this domain.
        maxRadius = 30;
        castTicks = 20;
        expandTicks = 28;
        holdTicks = 500;
        collapseTicks = 24;
        sealed = false;
        castTitle = "Domain Expansion";
        expandTitle = "Malevolent Shrine";
        expandSubtitle = "\u00a74\u00a7l伏魔御厨子"; // 伏魔御厨子 — Subdue Demons Shrine
        castSound = umpremakeSoundEvents.JJK_SHRINE_CAST;
        expandSound = umpremakeSoundEvents.JJK_SHRINE_EXPAND;
        collapseSound = umpremakeSoundEvents.JJK_SHRINE_COLLAPSE;
        ambientSound = umpremakeSoundEvents.JJK_SHRINE_AMBIENT;
    }

    @Override
    public void onDomainTick(JjkDomainEntity d, ServerLevel sl, Entity owner, Vec3 c, float r, List<LivingEntity> near) {
        // Age is the entity's tick count, the same clock radiusAt uses.
        int age = d.f_19797_;
        // Uses <=, so cleaving begins one tick after full radius is reached.
        if (age <= expandEnd()) return;   // nothing happens until fully expanded

        // Squared once so the distance checks below avoid square roots.
        double r2 = (double) r * r;
        if (age % cleaveInterval == 0) {
            // the owner's own pets are spared
            DamageSource src = sl.m_269111_().m_269104_(d, owner);
            // Caps slash sounds at 6 per cleave, however many entities are hit.
            int sounds = 0;
            for (LivingEntity v : near) {
                if (isImmune(v)) continue;
                // Assumes owner is non-null, since its UUID is read here.
                if (v instanceof OwnableEntity pet && owner.m_20148_().equals(pet.m_21805_())) continue;
                // skip entities whose midpoint lies outside the sphere
                if (v.m_20182_().m_82520_(0, v.m_20206_() * 0.5, 0).m_82557_(c) > r2) continue;
                // reset the hurt cooldown so every cleave lands
                v.f_19802_ = 0;
                // Damage scales with each victim's max health, so tougher mobs take proportionally
                // more.
                v.m_6469_(src, cleaveBase + v.m_21233_() * cleavePercent);
                if (sounds++ < 6 && slashSound != null)
                    sl.m_6263_(null, v.m_20185_(), v.m_20186_(), v.m_20189_(), slashSound.get(), SoundSource.HOSTILE, 1f, 0.8f + sl.f_46441_.m_188501_() * 0.5f);
            }
        }

        if (breakBlocks && sl.m_46469_().m_46207_(GameRules.f_46132_))
            dismantle(sl, c, r, near);
    }

    /** Breaks blocks near the tops of random columns inside the sphere. */
    private void dismantle(ServerLevel sl, Vec3 c, float r, List<LivingEntity> near) {
        RandomSource rnd = sl.f_46441_;
        for (int i = 0; i < blocksPerTick; i++) {
            double ang = rnd.m_188500_() * Math.PI * 2;
            // The sqrt spreads picks evenly over the disc rather than bunching them at the centre;
            // r - 1 keeps columns inside the edge.
            double dist = Math.sqrt(rnd.m_188500_()) * (r - 1);
            int x = Mth.m_14107_(c.f_82479_ + Math.cos(ang) * dist);
            int z = Mth.m_14107_(c.f_82481_ + Math.sin(ang) * dist);
            // Y 64 is only used for a loaded-chunk check, so unloaded chunks are never
            // force-loaded.
            if (!sl.m_46749_(new BlockPos(x, 64, z))) continue;
            // Picks one of the top three blocks below the surface heightmap.
            int y = sl.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1 - rnd.m_188503_(3);
            breakAt(sl, new BlockPos(x, y, z), c, r);
        }
        // plus one block near a random entity inside
        if (!near.isEmpty()) {
            LivingEntity v = near.get(rnd.m_188503_(near.size()));
            // Offset of -2..2 in x and z and -1..2 in y around the entity's block.
            breakAt(sl, v.m_20183_().m_7918_(rnd.m_188503_(5) - 2, rnd.m_188503_(4) - 1, rnd.m_188503_(5) - 2), c, r);
        }
    }

    private void breakAt(ServerLevel sl, BlockPos p, Vec3 c, float r) {
        // Rejects positions below the world floor or in unloaded chunks.
        if (p.m_123342_() < sl.m_141937_() || !sl.m_46749_(p)) return;
        // Re-checks the sphere, because the random pick and the entity offset can fall outside it.
        if (p.m_203198_(c.f_82479_, c.f_82480_, c.f_82481_) > (double) r * r) return;
        BlockState s = sl.m_8055_(p);
        // Leaves air, block entities and anything holding fluid untouched.
        if (s.m_60795_() || s.m_155947_() || !s.m_60819_().m_76178_()) return;
        if (s.m_60800_(sl, p) < 0) return;   // bedrock, etc.
        // false = no drops
        sl.m_46961_(p, false);
    }

}
