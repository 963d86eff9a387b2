package net.mcreator.umpremake.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkHooks;

/**
 * Candle service cake summon.
 *
 * BUILD (first 70 ticks):
 *   Wax blocks are placed three per tick, tier by tier from the bottom up.
 *   Each finished tier fires a stun pulse with a growing radius and queues
 *   a ring of ground around the cake to be turned into wax.
 *   When the build ends, the remaining rings are flushed, a big stun pulse
 *   fires and nearby targets are captured onto the cake top.
 *
 * STRUCTURE (relative to the entity's block position):
 *   tier1: 9x9 at Y0
 *   tier2: 7x7 at Y1
 *   tier3: 5x5 at Y2
 *   tier4: 3x3 at Y3
 *   pillar: 1x1 wax_block at Y4..6
 *   top:   1x1 wax_slab at Y7
 *
 * BURN:
 *   Captured targets are held on top and take damage over time; other
 *   targets in range are slowed, or captured while slots are free.
 *   Afterwards the cake crumbles and ends in an explosion.
 *
 * USAGE:
 *   configure(variant): 0=default, 1=volatile, 2=ornate
 */
public class CandleServiceSetEntity extends Mob {

    // ─── Owner ─────────────────────────────────────────────────────────────
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.m_135353_(CandleServiceSetEntity.class, EntityDataSerializers.f_135041_);

    // ─── State ─────────────────────────────────────────────────────────────
    private int age = 0;
    private static final int CONSTRUCTION_DURATION = 70;
    private static final int CAKE_REVERT_DELAY = 500;  // ticks before each wax block reverts to its original block (25 sec)
    // Burn time and capture slots depend on the variant (see configure):
    // 0 = default, 1 = volatile, 2 = ornate
    private int burnDuration = 240;
    private int capturedCount = 3;
    public static final int TIER1_RADIUS = 4;  // 9x9
    public static final int TIER2_RADIUS = 3;  // 7x7
    public static final int TIER3_RADIUS = 2;  // 5x5
    public static final int TIER4_RADIUS = 1;  // 3x3
    public static final int TIER2_Y = 1;
    public static final int TIER3_Y = 2;
    public static final int TIER4_Y = 3;
    // Wax-block pillar in the center column, slab on top of it
    public static final int PILLAR_Y_START = 4;
    public static final int PILLAR_Y_END = 6;
    public static final int TOP_Y = 7;

    // Sequential construction: one step per block, 168 steps in total.
    // Layer breakdown for stun-pulse triggers:
    private static final int TIER1_CELLS = 9 * 9;  // 81
    private static final int TIER2_CELLS = 7 * 7;  // 49
    private static final int TIER3_CELLS = 5 * 5;  // 25
    private static final int TIER4_CELLS = 3 * 3;  // 9
    private static final int PILLAR_CELLS = 3;     // wax blocks at Y4..6
    private static final int SLAB_CELLS = 1;       // top slab at Y7
    private static final int TIER1_END = TIER1_CELLS;                                  // 81
    private static final int TIER2_END = TIER1_END + TIER2_CELLS;                      // 130
    private static final int TIER3_END = TIER2_END + TIER3_CELLS;                      // 155
    private static final int TIER4_END = TIER3_END + TIER4_CELLS;                      // 164
    private static final int PILLAR_END = TIER4_END + PILLAR_CELLS;                    // 167
    private static final int SLAB_IDX = PILLAR_END;                                    // 167 — top slab
    private static final int TOTAL_BLOCKS = PILLAR_END + SLAB_CELLS;                   // 168

    // Outer radius of the ground that gets turned into wax.
    public static final int TERRAIN_MAX_RADIUS = 22;

    // Ring engulf — outer rings progressively trigger as the cake builds
    // each layer. 4 rings fan out across the build duration. Each ring
    // converts the ground surface in its band into WAX_BLOCK.
    private static final int TERRAIN_RING_COUNT = 4;
    private static final int TERRAIN_CELLS_PER_TICK = 18;  // ring drains fast — wave of wax

    // Multiplication-of-terror: each layer's stun pulse grows in radius.
    private static final double STUN_RADIUS_BASE = 6.0;
    private static final double STUN_RADIUS_MAX = 22.0;  // matches terrain max
    private static final double CONTINUOUS_TRAP_RADIUS = 16.0;
    private static final int ERUPTION_INTERVAL = 45;
    private static final int ERUPTION_JETS = 8;
    private static final double ERUPTION_RANGE = 9.0;
    private static final double ERUPTION_SPLASH_RADIUS = 2.5;
    private static final double ERUPTION_BASE_DAMAGE = 7.0;

    private static final int WAX_STATUE_AMP_GAP = 12;

    private int buildStep = 0;             // cumulative build steps processed
    private int lastLayerDone = -1;        // last layer index that finished, for stun-pulse trigger
    private final List<UUID> captured = new ArrayList<>();
    // Track every wax block we place so dissolve can crumble them.
    private final java.util.List<net.minecraft.core.BlockPos> cakeBlocks = new java.util.ArrayList<>();
    private BlockPos topCenter;            // for placing leash positions on captured mobs

    // ─── Variant + state ──────────────────────────────────────────────────
    // Set via configure(). 0=default, 1=volatile, 2=ornate.
    private int variant = 0;
    private boolean dissolving = false;
    private int dissolveStep = 0;
    private static final int DISSOLVE_DURATION = 60;  // 3 sec crumble

    // Terrain rings queued so far; pending cells are drained during the
    // build and flushed when it ends.
    private int terrainRingsTriggered = 0;        // how many rings have fired
    private final java.util.List<BlockPos> ringCellsPending = new java.util.ArrayList<>();
    private BlockPos cakeBase;

    public CandleServiceSetEntity(EntityType<? extends CandleServiceSetEntity> type, Level level) {
        super(type, level);
        // The entity only drives effects: it has no AI, takes no damage, is invisible, ignores
        // gravity and stays loaded.
        this.m_21557_(true);   // no AI
        this.m_20331_(true);   // invulnerable
        this.m_6842_(true);    // invisible
        this.m_20242_(true);   // no gravity
        this.m_21530_();       // never despawns
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The owner must be registered here with an empty default before setOwner or getOwnerId
        // can be used.
        this.f_19804_.m_135372_(OWNER, Optional.empty());
    }

    /**
     * A null id stores empty, which makes getOwnerEntity return null.
     */
    public void setOwner(UUID id) { this.f_19804_.m_135381_(OWNER, Optional.ofNullable(id)); }
    public Optional<UUID> getOwnerId() { return this.f_19804_.m_135370_(OWNER); }
    public Player getOwnerEntity() {
        // Always null on the client, and null when the owner is offline or not a player.
        if (this.m_9236_() instanceof ServerLevel sl) {
            return getOwnerId().map(sl::m_8791_)
                    .filter(e -> e instanceof Player)
                    .map(e -> (Player) e)
                    .orElse(null);
        }
        return null;
    }

    public int getAge() { return age; }
    public java.util.List<UUID> getCaptured() { return captured; }

    // ─── Configuration (call BEFORE first tick) ──────────────────────────
    /** Set up this cake for one of 3 variants. Mutates spawn state. */
    public void configure(int variant) {
        // Must run before the first tick. burnDuration and capturedCount are read from tick 71 and
        // at the end-of-build capture.
        this.variant = variant;
        // Values other than 1 and 2 use the default numbers, but variant keeps the raw value,
        // which applyDot also treats as default.
        switch (variant) {
            case 1: // VOLATILE — single target, longest burn, strongest damage over time
                this.burnDuration = 360;  // 18 sec
                this.capturedCount = 1;
                break;
            case 2: // ORNATE — control tool
                this.burnDuration = 160;
                this.capturedCount = 5;
                break;
            case 0:
            default:
                this.burnDuration = 240;
                this.capturedCount = 3;
                break;
        }
    }
    public int getVariant() { return variant; }

    // ─── Step → (pos, state) resolver ─────────────────────────────────────
    // Maps a sequential step index to the right block position & state.
    // Order: tier1 cells → tier2 → tier3 → tier4 → 3 pillar blocks → top slab.
    private static void blockForStep(int step, BlockPos base, BlockPos[] out, BlockState[] outState) {
        // These branches must follow the same order as the *_END constants. Changing a tier size
        // means updating the CELLS constant, not this chain.
        if (step < TIER1_END) {
            int[] rc = footprintCell(step, TIER1_RADIUS);
            out[0] = base.m_7918_(rc[1], 0, rc[0]);
        } else if (step < TIER2_END) {
            int[] rc = footprintCell(step - TIER1_END, TIER2_RADIUS);
            out[0] = base.m_7918_(rc[1], TIER2_Y, rc[0]);
        } else if (step < TIER3_END) {
            int[] rc = footprintCell(step - TIER2_END, TIER3_RADIUS);
            out[0] = base.m_7918_(rc[1], TIER3_Y, rc[0]);
        } else if (step < TIER4_END) {
            int[] rc = footprintCell(step - TIER3_END, TIER4_RADIUS);
            out[0] = base.m_7918_(rc[1], TIER4_Y, rc[0]);
        } else if (step < PILLAR_END) {
            int idx = step - TIER4_END;  // 0..2
            out[0] = base.m_6630_(PILLAR_Y_START + idx);
        } else {
            out[0] = base.m_6630_(TOP_Y);
        }
        // Top block (at TOP_Y) is a slab; everything else is a wax block.
        outState[0] = (step == SLAB_IDX)
                ? net.mcreator.umpremake.init.umpremakeModBlocks.WAX_SLAB.get().m_49966_()
                : net.mcreator.umpremake.init.umpremakeModBlocks.WAX_BLOCK.get().m_49966_();
    }
    private static int[] footprintCell(int idx, int radius) {
        int side = 2 * radius + 1;
        // Turns a flat index into row and column offsets in [-radius, radius], row-major. For
        // example, idx 10 with radius 4 gives side 9, r = 10/9 - 4 = -3 and c = 10%9 - 4 = -3. idx
        // must stay below side*side or the cell falls outside the square.
        int r = idx / side - radius;
        int c = idx % side - radius;
        return new int[]{r, c};
    }

    // Which tier the given step belongs to (for stun-pulse trigger).
    private static int layerForStep(int step) {
        if (step < TIER1_END) return 0;
        if (step < TIER2_END) return 1;
        if (step < TIER3_END) return 2;
        if (step < TIER4_END) return 3;
        if (step < PILLAR_END) return 4;
        if (step == SLAB_IDX) return 5;
        return 6;
    }

    // ─── Build one block per call ────────────────────────────────────────
    private void buildOneBlock(ServerLevel sl, BlockPos base) {
        if (buildStep >= TOTAL_BLOCKS) return;
        BlockPos[] outPos = new BlockPos[1];
        BlockState[] outState = new BlockState[1];
        blockForStep(buildStep, base, outPos, outState);
        BlockPos p = outPos[0];
        BlockState state = outState[0];
        // topCenter is the block above the slab at Y7, where captured targets stand.
        if (buildStep == SLAB_IDX) topCenter = base.m_6630_(TOP_Y + 1);
        // Remember the cake's base so the terrain rings have a center.
        if (buildStep == 0) cakeBase = base.m_7949_();

        // Bedrock is never replaced; the step is skipped.
        BlockState current = sl.m_8055_(p);
        // Bedrock cells are skipped but the step still counts, so later steps keep their fixed
        // positions.
        if (current.m_60734_() == net.minecraft.world.level.block.Blocks.f_50752_) {
            buildStep++;
            return;
        }
        // Don't trap the owner: skip cells in the layer the owner's feet are in.
        net.minecraft.world.entity.player.Player owner = getOwnerEntity();
        if (owner != null) {
            double playerFootY = owner.m_20186_() - 0.01;
            // Skips any cell whose block Y contains the owner's feet, not just the owner's column.
            // The 0.01 offset puts feet standing exactly on a block top into the block below.
            if (playerFootY > p.m_123342_() && playerFootY < p.m_123342_() + 1.0) {
                buildStep++;
                return;
            }
        }
        BlockState original = current;
        sl.m_7731_(p, state, 3);
        // Stores an immutable copy so later changes to p cannot alter the tracked list.
        cakeBlocks.add(p.m_7949_());  // defensive copy
        // Each placed block is scheduled to revert after 500 ticks, no matter when the cake
        // dissolves. Crumbling can remove it before the revert runs.
        net.mcreator.umpremake.procedures.WaxRevertHandler.schedule(
                sl, p.m_7949_(), original, CAKE_REVERT_DELAY);
        protectPosition(sl, p);

        // Fast placement — block + small burst (building magic, not freeze shockwave)
        for (int i = 0; i < 8; i++) {
            double a = (i / 8.0) * Math.PI * 2;
            sl.m_8767_(pWaxGlow(),
                    p.m_123341_() + 0.5 + Math.cos(a) * 0.35,
                    p.m_123342_() + 0.5,
                    p.m_123343_() + 0.5 + Math.sin(a) * 0.35,
                    1, 0.05, 0.05, 0.05, 0.02);
        }
        // Pitch RISES with each placement — building "energy" feel
        float pitch = 0.9f + (buildStep * 0.012f);
        sl.m_5594_(null, p, net.minecraft.sounds.SoundEvents.f_11967_,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, pitch);
        buildStep++;
    }

    // ─── Stun-pulse — fires when each layer completes ─────────────────────
    private void stunLayerPulse(ServerLevel sl, double radius) {
        net.minecraft.world.phys.Vec3 c = this.m_20182_();
        // Stun: knockback + slow + weakness. The radius grows
        // with each layer (set by caller).
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                c.f_82479_ - radius, c.f_82480_ - 1, c.f_82481_ - radius,
                c.f_82479_ + radius, c.f_82480_ + 6, c.f_82481_ + radius);
        // The owner, other cakes and wax allies are never stunned. The box spans 1 below to 6
        // above the entity.
        for (LivingEntity e : sl.m_6443_(LivingEntity.class, box,
                ent -> ent.m_6084_() && ent != getOwnerEntity()
                        && !(ent instanceof net.mcreator.umpremake.entity.WaxGolemEntity)
                        && !(ent instanceof WaxWaveEntity)
                        && !(ent instanceof WaxChampionEntity)
                        && !(ent instanceof CandleServiceSetEntity)
                        && !(ent instanceof WaxCloneEntity))) {
            // Jump suppression for 2.5s
            e.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 50, 200, false, false));
            // Slow + weakness 5s, coat 100 ticks
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 2, false, true));
            e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1, false, true));
            net.mcreator.umpremake.handler.WaxCoatHandler.applyCoat(e, 100);
            // Outward knockback — gentle, just clears personal space
            net.minecraft.world.phys.Vec3 to = e.m_20182_().m_82546_(c);
            double d = to.m_82553_();
            if (d > 0.01) {
                to = to.m_82541_();
            } else {
                // An entity at the exact centre gets a random horizontal push direction with
                // components in [-0.5, 0.5).
                to = new net.minecraft.world.phys.Vec3(sl.f_46441_.m_188500_() - 0.5, 0,
                        sl.f_46441_.m_188500_() - 0.5);
            }
            // The push is 0.4 outward and 0.15 up. hurtMarked sends it to clients.
            e.m_5997_(to.f_82479_ * 0.4, 0.15, to.f_82481_ * 0.4);
            e.f_19864_ = true;
            // Stun puff
            sl.m_8767_(ParticleTypes.f_123811_, e.m_20185_(),
                    e.m_20186_() + e.m_20206_() * 0.7, e.m_20189_(), 6, 0.3, 0.4, 0.3, 0.05);
        }
        sl.m_5594_(null, this.m_20183_(),
                net.minecraft.sounds.SoundEvents.f_11699_,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 1.2f);
        // Visual ring at radius
        for (int i = 0; i < 30; i++) {
            double a = (i / 30.0) * Math.PI * 2;
            sl.m_8767_(pWaxGlow(),
                    c.f_82479_ + Math.cos(a) * radius,
                    c.f_82480_ + 0.5,
                    c.f_82481_ + Math.sin(a) * radius,
                    2, 0.05, 0.1, 0.05, 0.02);
        }
    }

    // Layer index → next stun-pulse radius. Grows as the tiers finish
    // so the "multiplication" feeling matches the structure growth.
    private static double stunRadiusForTier(int tierIndex) {
        // tier 0 (T1): base radius
        // tier 3 (T4): max radius
        double t = Math.min(1.0, tierIndex / 3.0);
        // Radii by layer: 0 → 6.0, 1 → about 11.33, 2 → about 16.67, 3 → 22.0. The value is
        // clamped at 22 for higher indices.
        return STUN_RADIUS_BASE + (STUN_RADIUS_MAX - STUN_RADIUS_BASE) * t;
    }

    // ─── Ring engulf — terrain transforms in concentric outward waves ────
    // Each ring is a square band between rInner (exclusive) and rOuter
    // around the cake base. Cake blocks (wax_block/wax_slab) are skipped
    // when draining.
    private void queueTerrainRing(int ringIndex) {
        // Needs cakeBase, which is only set on build step 0. A ring queued before that adds
        // nothing.
        if (cakeBase == null) return;
        double t0 = (double) ringIndex / TERRAIN_RING_COUNT;
        double t1 = (double) (ringIndex + 1) / TERRAIN_RING_COUNT;
        // Ring bands for 4 rings between radius 4 and 22: ring 0 covers 4 < d <= 9
        // (Math.round(4.5) is 5), ring 1 covers 9..13, ring 2 covers 13..18 and ring 3 covers
        // 18..22. Ring 0 adds 19*19 - 9*9 = 280 columns.
        int rInner = TIER1_RADIUS + (int) Math.round(t0 * (TERRAIN_MAX_RADIUS - TIER1_RADIUS));
        int rOuter = TIER1_RADIUS + (int) Math.round(t1 * (TERRAIN_MAX_RADIUS - TIER1_RADIUS));
        // Keeps every band at least one cell wide if the ring count is raised past the radius
        // span.
        if (rOuter <= rInner) rOuter = rInner + 1;
        for (int x = -rOuter; x <= rOuter; x++) {
            for (int z = -rOuter; z <= rOuter; z++) {
                int chebyshev = Math.max(Math.abs(x), Math.abs(z));
                // Chebyshev distance makes each band a square ring, not a circle, so corners reach
                // farther than the edges.
                if (chebyshev <= rInner || chebyshev > rOuter) continue;
                ringCellsPending.add(cakeBase.m_7918_(x, 0, z));
            }
        }
    }

    private void drainTerrainRing(ServerLevel sl) {
        if (ringCellsPending.isEmpty()) return;
        net.minecraft.world.entity.player.Player owner = getOwnerEntity();
        int converted = 0;
        while (converted < TERRAIN_CELLS_PER_TICK && !ringCellsPending.isEmpty()) {
            // Takes cells from the end, so the outer rows of the newest ring convert first.
            // Removing from the end also avoids shifting the list.
            BlockPos p = ringCellsPending.remove(ringCellsPending.size() - 1);
            BlockPos ground = findTerrainSurface(sl, p);
            // A column counts toward the 18-per-tick budget even when no ground is found or the
            // block is skipped.
            converted++;
            if (ground == null) continue;
            BlockState current = sl.m_8055_(ground);
            // Skip bedrock and cake-placed blocks — purposeful structure
            if (current.m_60734_() == net.minecraft.world.level.block.Blocks.f_50752_
                    || current.m_60734_() == net.mcreator.umpremake.init.umpremakeModBlocks.WAX_BLOCK.get()
                    || current.m_60734_() == net.mcreator.umpremake.init.umpremakeModBlocks.WAX_SLAB.get()) continue;
            // Don't suffocate owner inside the conversion column
            if (owner != null) {
                double footY = owner.m_20186_() - 0.01;
                if (owner.m_146903_() == ground.m_123341_()
                        && owner.m_146907_() == ground.m_123343_()
                        && footY > ground.m_123342_()
                        && footY < ground.m_123342_() + 1.0) continue;
            }
            BlockState original = current;
            sl.m_7731_(ground, net.mcreator.umpremake.init.umpremakeModBlocks.WAX_BLOCK.get().m_49966_(), 3);
            cakeBlocks.add(ground.m_7949_());
            net.mcreator.umpremake.procedures.WaxRevertHandler.schedule(
                    sl, ground.m_7949_(), original, CAKE_REVERT_DELAY);
            protectPosition(sl, ground);
            if (sl.f_46441_.m_188503_(3) == 0) {
                sl.m_8767_(pWaxGlow(), ground.m_123341_() + 0.5,
                        ground.m_123342_() + 0.7, ground.m_123343_() + 0.5,
                        1, 0.1, 0.05, 0.1, 0.02);
            }
        }
    }

    // Find the topmost non-air, non-bedrock block in the column at `column`,
    // scanning from one above the cake's Y level down to four below.
    // Returns null if no valid ground found.
    private BlockPos findTerrainSurface(ServerLevel sl, BlockPos column) {
        if (cakeBase == null) return null;
        BlockPos p = new BlockPos(column.m_123341_(), cakeBase.m_123342_(), column.m_123343_());
        // Checks six cells, from one above the cake's base Y down to four below. Ground outside
        // that window is left alone.
        for (int dy = 1; dy >= -4; dy--) {
            BlockPos check = p.m_6630_(dy);
            if (!sl.m_8055_(check).m_60795_()
                    && sl.m_8055_(check).m_60734_() != net.minecraft.world.level.block.Blocks.f_50752_) {
                return check;
            }
        }
        return null;
    }

    @Override
    public void m_8119_() {
        super.m_6075_();
        // All building, capture and damage run on the server only.
        if (this.m_9236_().m_5776_()) return;
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        age++;

        if (age <= CONSTRUCTION_DURATION) {
            // Sprint placement — up to 3 blocks per tick, ~56 ticks total.
            int perTick = 3;
            // 168 steps at 3 per tick end on tick 56. From tick 57 to 70, buildOneBlock returns at
            // once and only the ring drain and sparkles keep running.
            for (int i = 0; i < perTick; i++) {
                buildOneBlock(sl, BlockPos.m_274561_(this.m_20185_(), this.m_20186_(), this.m_20189_()));
            }
            // Drain ring engulf in parallel with build so wave moves with structure
            drainTerrainRing(sl);
            // Layer done? fire stun-pulse with the tier's growing radius.
            int currentLayer = layerForStep(buildStep - 1);
            // Fires on the first tick whose last processed step lies in a higher layer than any
            // seen before, so a pulse marks a layer being reached, and layer 0 fires on the very
            // first tick. Steps skipped for bedrock or the owner still advance buildStep and count
            // here.
            if (currentLayer > lastLayerDone) {
                lastLayerDone = currentLayer;
                if (currentLayer < 4) {
                    // Only LIGHT pulses on layers 0..3 — the big pulse happens when the build ends.
                    stunLayerPulse(sl, stunRadiusForTier(currentLayer));
                    // Trigger next ring of terror-terrain
                    if (terrainRingsTriggered < TERRAIN_RING_COUNT) {
                        queueTerrainRing(terrainRingsTriggered);
                        terrainRingsTriggered++;
                    }
                }
            }
            // Sprint build sparkles around structure — small burst every 4 ticks
            if (age % 4 == 0) {
                for (int i = 0; i < 10; i++) {
                    double a = (i / 10.0) * Math.PI * 2;
                    double r = 2.5 + sl.f_46441_.m_188500_() * 3;
                    sl.m_8767_(pWaxGlow(),
                            this.m_20185_() + Math.cos(a) * r,
                            this.m_20186_() + 0.5 + sl.f_46441_.m_188500_() * 6,
                            this.m_20189_() + Math.sin(a) * r,
                            1, 0.1, 0.1, 0.1, 0.02);
                }
            }
            // Runs once, on the last build tick: flush the rings, finale effects, the full-radius
            // stun, then capture.
            if (age == CONSTRUCTION_DURATION) {
                // Drain any remaining ring cells synchronously.
                while (!ringCellsPending.isEmpty()) drainTerrainRing(sl);
                // Finale — flame burst at the pillar top
                double pillarTopY = this.m_20186_() + (PILLAR_Y_END) + 1.2;  // tall flame top
                for (int i = 0; i < 40; i++) {
                    double a = sl.f_46441_.m_188500_() * Math.PI * 2;
                    double r = 0.8;
                    sl.m_8767_(pWaxFlame(),
                            this.m_20185_() + Math.cos(a) * r,
                            pillarTopY,
                            this.m_20189_() + Math.sin(a) * r,
                            1, 0.1, 0.2, 0.1, 0.04);
                    sl.m_8767_(pWaxFirefly(),
                            this.m_20185_() + Math.cos(a) * 0.6,
                            pillarTopY + 0.5,
                            this.m_20189_() + Math.sin(a) * 0.6,
                            1, 0.0, 0.0, 0.0, 0.02);
                }
                sl.m_5594_(null, this.m_20183_(),
                        net.minecraft.sounds.SoundEvents.f_11705_,
                        net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 0.7f);
                // Big stun pulse at the end of the build — matches outer ring radius.
                stunLayerPulse(sl, TERRAIN_MAX_RADIUS);
                // Capture live targets within the trap radius onto the cake.
                captureTargets(sl, 16.0, capturedCount);
            }
            // Keeps the burn logic from also running on build ticks.
            return;
        }

        if (dissolving) {
            // Crumble effect — paced by a timer.
            dissolveStep++;
            // dissolveStep runs 1..59 here, at 30 crumbles per tick, so up to 1770 tracked blocks
            // are removed before the finale. Any left over are only unprotected, not cleared.
            if (dissolveStep < DISSOLVE_DURATION) {
                for (int i = 0; i < 30; i++) crumbleOneBlock(sl);
            }
            // Flame puff up the pillar between crumbles
            if (dissolveStep % 2 == 0) {
                for (int h = 0; h < 5; h++) {
                    sl.m_8767_(pWaxFlame(),
                            this.m_20185_(),
                            this.m_20186_() + h * 1.0 + 1.0,
                            this.m_20189_(), 1, 0.1, 0.02, 0.1, 0.02);
                }
            }
            // Runs once. discard ends ticking, so the explosion is not repeated.
            if (dissolveStep >= DISSOLVE_DURATION) {
                finalExplosion(sl);
                unprotectAll(sl);
                this.m_146870_();
            }
            return;
        }

        // Post-construction tick: hold captured targets on the cake top
        // and apply the burn; drop targets that are gone or dead.
        for (UUID id : new ArrayList<>(captured)) {
            net.minecraft.world.entity.Entity ent = sl.m_8791_(id);
            if (!(ent instanceof LivingEntity target) || !target.m_6084_()) {
                captured.remove(id);
                continue;
            }
            holdOnCake(target);
            spinCandles(sl, target);
            applyDot(sl, target);
        }

        // ── Continuous trap: anyone who walks near the cake gets ensnared ──
        // Fills free capture slots first; remaining intruders are slowed
        // and damaged.
        continuousTrapTick(sl);

        // Flame ring above the pillar every 2 ticks; candle-spin happens
        // inside spinCandles() per target.
        if (age % 2 == 0) {
            double pillarTopY = this.m_20186_() + (PILLAR_Y_END) + 1.2;
            for (int i = 0; i < 6; i++) {
                double a = (i / 6.0) * Math.PI * 2 + age * 0.08;
                double r = 0.6;
                sl.m_8767_(pWaxFlame(),
                        this.m_20185_() + Math.cos(a) * r,
                        pillarTopY,
                        this.m_20189_() + Math.sin(a) * r,
                        1, 0.02, 0.05, 0.02, 0.01);
            }
        }

        // Soft wax-glow trail at the pillar top every 5 ticks — keeps the
        // tall structure visibly alive even between burning intervals.
        if (age % 5 == 0) {
            double pillarTopY = this.m_20186_() + (PILLAR_Y_END) + 1.2;
            sl.m_8767_(pWaxGlow(),
                    this.m_20185_(), pillarTopY + 0.4, this.m_20189_(),
                    2, 0.4, 0.4, 0.4, 0.02);
        }

        // Burning sound every 25 ticks
        if (age % 25 == 0) {
            sl.m_5594_(null, this.m_20183_(),
                    net.minecraft.sounds.SoundEvents.f_11705_,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 0.7f);
        }

        // The burn lasts burnDuration ticks after the build. Tick 71 is the first burn tick,
        // because the build branch returns through tick 70.
        if (age >= CONSTRUCTION_DURATION + burnDuration) {
            beginDissolve(sl);
        }
    }

    // Keeps a captured target at its slot on the cake top; snaps it back
    // if it drifts, otherwise damps its horizontal motion.
    private void holdOnCake(LivingEntity target) {
        // topCenter is only set when step 167 is processed, so targets are not positioned until
        // the slab step has run.
        if (topCenter == null) return;
        // indexOf reflects the current list order, so when an earlier target is dropped, later
        // targets move to a new slot.
        int idx = captured.indexOf(target.m_20148_());
        int n = Math.max(1, capturedCount);
        // Slot index maps to an angle around the top centre. With n = 3, slot 1 sits at 120° and
        // 0.6 blocks out. With n = 1, the single target sits on the centre.
        double ang = ((double) idx / n) * Math.PI * 2;
        double r = n > 1 ? 0.6 : 0.0;
        double tx = topCenter.m_123341_() + 0.5 + Math.cos(ang) * r;
        double ty = topCenter.m_123342_();
        double tz = topCenter.m_123343_() + 0.5 + Math.sin(ang) * r;
        double dx = target.m_20185_() - tx, dz = target.m_20189_() - tz;
        double distXZ = Math.sqrt(dx * dx + dz * dz);
        // Snaps back past 0.8 blocks horizontally or 0.5 vertically. Inside that window,
        // horizontal velocity is cut to 10% each tick, and vertical motion is left alone.
        if (distXZ > 0.8d || Math.abs(target.m_20186_() - ty) > 0.5d) {
            target.m_6021_(tx, ty, tz);
            target.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            // Clears fall distance so repeated snaps do not build up fall damage.
            target.f_19789_ = 0.0f;
        } else {
            target.m_20256_(target.m_20184_().m_82542_(0.1, 0.0, 0.1));
        }
    }

    // Rotating candle flames above each captured target.
    private void spinCandles(ServerLevel sl, LivingEntity target) {
        double tx = target.m_20185_();
        double ty = target.m_20186_() + target.m_20206_() + 0.5;
        double tz = target.m_20189_();
        if (age % 2 == 0) {
            for (int i = 0; i < 4; i++) {
                double a = (i / 4.0) * Math.PI * 2 + age * 0.3;
                double r = 0.55;
                sl.m_8767_(pWaxFlame(),
                        tx + Math.cos(a) * r, ty,
                        tz + Math.sin(a) * r, 1, 0.01, 0.04, 0.01, 0);
            }
        }
        // Also emit drifting glow particles aimed at the target periodically
        if (age % 2 == 0) {
            double a = sl.f_46441_.m_188500_() * Math.PI * 2;
            double r = 0.8;
            double srcY = target.m_20186_() + 0.2 + sl.f_46441_.m_188500_() * target.m_20206_();
            sl.m_8767_(pWaxGlow(),
                    tx + Math.cos(a) * r, srcY, tz + Math.sin(a) * r,
                    1, -Math.cos(a) * 0.05, 0, -Math.sin(a) * 0.05, 0.02);
        }
    }

    private void applyDot(ServerLevel sl, LivingEntity target) {
        net.minecraft.world.entity.player.Player owner = getOwnerEntity();
        // Without a loaded owner, captured targets are held but take no damage or escalation.
        if (owner == null) return;
        int burnAge = age - CONSTRUCTION_DURATION;
        // Damage per tick scales by variant:
        //
        // dot = base + (burnAge/burnDuration) × ramp
        //
        //   v=0 (default):  base 1.5, ramp 2.0
        //   v=1 (volatile): base 3.0, ramp 3.0
        //   v=2 (ornate):   base 1.0, ramp 1.5
        double base, ramp;
        switch (variant) {
            case 1: base = 3.0; ramp = 3.0; break;
            case 2: base = 1.0; ramp = 1.5; break;
            case 0: default: base = 1.5; ramp = 2.0; break;
        }
        // Example: variant 0 with burnDuration 240 at burnAge 120 gives 1.5 + 0.5 × 2.0 = 2.5 per
        // tick. It rises linearly to base + ramp at the end of the burn.
        double dot = base + ((double) burnAge / burnDuration) * ramp;
        try {
            // RangeAttackProcedure reads its parameters from the owner's persistent data, so every
            // key must be written before execute. These values overwrite whatever the owner's own
            // attacks last stored.
            owner.getPersistentData().m_128347_("Damage", dot);
            owner.getPersistentData().m_128347_("Range", 1.5);
            owner.getPersistentData().m_128347_("knockback", 0.0);
            owner.getPersistentData().m_128347_("effect", 0.0);
            owner.getPersistentData().m_128347_("effectConfirm", 0.0);
            owner.getPersistentData().m_128379_("attack", true);
            RangeAttackProcedure.execute(sl, target.m_20185_(),
                    target.m_20186_() + target.m_20206_() * 0.4, target.m_20189_(), owner);
        } catch (Exception ex) {
            // Fallback when the owner's attack throws: applies the same dot directly to the
            // target.
            target.m_6469_(sl.m_269111_().m_269425_(), (float) dot);
        }
        // Escalation every 20 ticks: amplifier climbs with burn time →
        // SLOW + MINING_FATIGUE + WEAKNESS deepen, WITHER from amp 2,
        // POISON for the volatile variant.
        if (age % 20 == 0) {
            // The amplifier grows by one every 30 burn ticks, capped at 4. For example, burnAge 60
            // gives amp 2, which starts wither at level 0. Slowness, fatigue and weakness never
            // drop below amplifier 2.
            int amp = Math.min(4, burnAge / 30);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, Math.max(2, amp), false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 30, Math.max(2, amp), false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 30, Math.max(2, amp), false, true));
            net.mcreator.umpremake.handler.WaxCoatHandler.applyCoat(target, 40);
            if (amp >= 2) target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 30, amp - 2, false, true));
            // Poison is added only for the volatile variant, once amp reaches 1 (30 burn ticks).
            if (variant == 1 && amp >= 1) target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 30, amp, false, true));
        }
    }

    // ─── Dissolve ─────────────────────────────────────────────────────────
    public void beginDissolve(ServerLevel sl) {
        // Idempotent. Captured targets are freed at once, so the hold and burn stop during the
        // crumble.
        if (dissolving) return;
        dissolving = true;
        dissolveStep = 0;
        // Release captured targets
        captured.clear();
    }

    // Public so other systems can end an active cake early; starts the
    // same crumble as beginDissolve.
    public void forceDissolve(ServerLevel sl) {
        // Same effect as beginDissolve. Either one started first makes the other a no-op.
        if (dissolving) return;
        dissolving = true;
        dissolveStep = 0;
        // Release captured targets
        captured.clear();
    }

    private void crumbleOneBlock(ServerLevel sl) {
        if (cakeBlocks.isEmpty()) return;
        // Clean dead refs and find the highest remaining wax block
        int bestIdx = -1, bestY = Integer.MIN_VALUE;
        // Entries no longer wax or slab (reverted or broken) are dropped. Of the rest, the highest
        // Y is crumbled first, so the cake falls from the top down.
        for (int i = 0; i < cakeBlocks.size(); i++) {
            BlockPos p = cakeBlocks.get(i);
            BlockState s = sl.m_8055_(p);
            if (s.m_60734_() != net.mcreator.umpremake.init.umpremakeModBlocks.WAX_BLOCK.get()
                    && s.m_60734_() != net.mcreator.umpremake.init.umpremakeModBlocks.WAX_SLAB.get()) {
                cakeBlocks.set(i, null);
                continue;
            }
            if (p.m_123342_() > bestY) { bestY = p.m_123342_(); bestIdx = i; }
        }
        cakeBlocks.removeIf(java.util.Objects::isNull);
        // Returns when nothing valid remains.
        if (bestIdx < 0 || bestIdx >= cakeBlocks.size()) return;
        BlockPos target = cakeBlocks.remove(bestIdx);
        // Remove → fire burst
        sl.m_7731_(target, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
        unprotectPosition(sl, target);
        for (int i = 0; i < 12; i++) {
            double a = (i / 12.0) * Math.PI * 2;
            sl.m_8767_(pWaxGlow(),
                    target.m_123341_() + 0.5 + Math.cos(a) * 0.4,
                    target.m_123342_() + 0.5,
                    target.m_123343_() + 0.5 + Math.sin(a) * 0.4,
                    2, 0.05, 0.1, 0.05, 0.04);
            sl.m_8767_(pWaxFlame(),
                    target.m_123341_() + 0.5, target.m_123342_() + 0.5, target.m_123343_() + 0.5,
                    1, 0.1, 0.1, 0.1, 0.02);
        }
        sl.m_5594_(null, target,
                net.minecraft.sounds.SoundEvents.f_12389_,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 0.7f);
    }

    private void finalExplosion(ServerLevel sl) {
        net.minecraft.world.phys.Vec3 c = this.m_20182_();
        // Vanilla explosion emitter + explosion
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123813_,
                c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 2, 0.3, 0.3, 0.3, 0.0);
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123812_,
                c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 1, 0.2, 0.2, 0.2, 0.0);
        // 40 glow particles + 20 smoke puffs
        for (int i = 0; i < 40; i++) {
            double a = sl.f_46441_.m_188500_() * Math.PI * 2;
            double r = sl.f_46441_.m_188500_() * 4.5;
            sl.m_8767_(pWaxGlow(),
                    c.f_82479_ + Math.cos(a) * r,
                    c.f_82480_ + 1.0 + sl.f_46441_.m_188500_() * 2.0,
                    c.f_82481_ + Math.sin(a) * r,
                    1, 0.0, 0.04, 0.0, 0.04);
        }
        for (int i = 0; i < 20; i++) {
            double a = sl.f_46441_.m_188500_() * Math.PI * 2;
            double r = sl.f_46441_.m_188500_() * 4.5;
            sl.m_8767_(pWaxSmoke(),
                    c.f_82479_ + Math.cos(a) * r,
                    c.f_82480_ + 1.0 + sl.f_46441_.m_188500_() * 1.5,
                    c.f_82481_ + Math.sin(a) * r,
                    1, 0.0, 0.06, 0.0, 0.04);
        }
        // Vertical flame column up the cake height
        for (int h = 0; h < 7; h++) {
            sl.m_8767_(pWaxFlame(),
                    c.f_82479_, c.f_82480_ + h * 1.0, c.f_82481_,
                    1, 0.1, 0.0, 0.1, 0.02);
        }
        // Damage and knockback in a wide radius, falling off with distance.
        double BLAST_RADIUS = 8.0;
        // AABB vertical (Y) range: from the cake base up to 6 blocks above
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                c.f_82479_ - BLAST_RADIUS, c.f_82480_,
                c.f_82481_ - BLAST_RADIUS,
                c.f_82479_ + BLAST_RADIUS, c.f_82480_ + 6, c.f_82481_ + BLAST_RADIUS);
        for (LivingEntity e : sl.m_6443_(LivingEntity.class, box,
                ent -> ent.m_6084_() && ent != getOwnerEntity()
                        && !(ent instanceof net.mcreator.umpremake.entity.WaxGolemEntity)
                        && !(ent instanceof WaxWaveEntity)
                        && !(ent instanceof WaxChampionEntity)
                        && !(ent instanceof CandleServiceSetEntity))) {
            double d = e.m_20270_(this);
            // 1 at the centre, 0 at 8 blocks and beyond. Distance is to this entity, so entities
            // in box corners can be past the radius.
            double falloff = Math.max(0, 1.0 - d / BLAST_RADIUS);
            // Strong outward knockback + upward arc — wax thrown into air
            net.minecraft.world.phys.Vec3 to = e.m_20182_().m_82546_(c);
            double len = to.m_82553_();
            // An entity at the centre is pushed along +Z instead of normalising a near-zero
            // vector.
            if (len < 0.1) to = new net.minecraft.world.phys.Vec3(0, 0, 0.1);
            else to = to.m_82541_();
            // The horizontal push ranges from 1.6 at the edge to 2.2 at the centre, and the lift
            // from 0.7 to 1.1.
            e.m_5997_(to.f_82479_ * (1.6 + falloff * 0.6),
                    0.7 + falloff * 0.4,
                    to.f_82481_ * (1.6 + falloff * 0.6));
            e.f_19864_ = true;
            // Damage goes through the owner's range attack:
            //   dmg = (18 + 12 × falloff) × max(0.5, doru_cake_scale)
            try {
                net.minecraft.world.entity.player.Player owner = getOwnerEntity();
                if (owner != null) {
                    // Example: falloff 0.5 (4 blocks away) gives 24 × scale. A missing
                    // "doru_cake_scale" reads as 0 and is raised to 0.5, giving 12.
                    double dmg = (18.0 + 12.0 * falloff) *
                            Math.max(0.5, owner.getPersistentData().m_128459_("doru_cake_scale"));
                    owner.getPersistentData().m_128347_("Damage", dmg);
                    owner.getPersistentData().m_128347_("Range", 8.0);
                    owner.getPersistentData().m_128347_("knockback", 1.4);
                    owner.getPersistentData().m_128347_("effect", 0.0);
                    owner.getPersistentData().m_128347_("effectConfirm", 0.0);
                    owner.getPersistentData().m_128379_("attack", true);
                    RangeAttackProcedure.execute(sl, e.m_20185_(),
                            e.m_20186_() + e.m_20206_() * 0.4, e.m_20189_(), owner);
                }
            } catch (Exception ex) { }
        }
        sl.m_5594_(null, this.m_20183_(),
                net.minecraft.sounds.SoundEvents.f_11913_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.7f, 0.6f);
        sl.m_5594_(null, this.m_20183_(),
                net.minecraft.sounds.SoundEvents.f_12389_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.3f, 0.5f);
        sl.m_5594_(null, this.m_20183_(),
                net.minecraft.sounds.SoundEvents.f_11964_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.3f, 0.5f);
        sl.m_5594_(null, this.m_20183_(),
                net.minecraft.sounds.SoundEvents.f_11668_,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.0f);
        sl.m_5594_(null, this.m_20183_(),
                net.minecraft.sounds.SoundEvents.f_11705_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.3f, 0.7f);
    }

    // ─── Capture up to N nearest LivingEntity in radius ──────────────────
    public int captureTargets(ServerLevel sl, double range, int maxTargets) {
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                this.m_20185_() - range, this.m_20186_() - 2, this.m_20189_() - range,
                this.m_20185_() + range, this.m_20186_() + 6, this.m_20189_() + range);
        List<LivingEntity> near = sl.m_6443_(LivingEntity.class, box,
                e -> e.m_6084_() && e != getOwnerEntity()
                        && !(e instanceof net.mcreator.umpremake.entity.WaxGolemEntity)
                        && !(e instanceof WaxWaveEntity)
                        && !(e instanceof WaxChampionEntity)
                        && !(e instanceof CandleServiceSetEntity)
                        && !(e instanceof WaxCloneEntity));
        // Nearest first, so the limited slots go to the closest targets. The box spans 2 blocks
        // below to 6 above the entity.
        near.sort((a, b) -> Double.compare(a.m_20270_(this), b.m_20270_(this)));
        int captured = 0;
        for (LivingEntity e : near) {
            if (captured >= maxTargets) break;
            this.captured.add(e.m_20148_());
            // Snap inward immediately
            if (topCenter != null) {
                // Uses the count captured in this call, not the list size, for the slot angle.
                // When the list already has entries, this can land on an occupied slot.
                double ang = ((double) captured / Math.max(1, maxTargets)) * Math.PI * 2;
                double r = maxTargets > 1 ? 0.6 : 0.0;
                double tx = topCenter.m_123341_() + 0.5 + Math.cos(ang) * r;
                double ty = topCenter.m_123342_();
                double tz = topCenter.m_123343_() + 0.5 + Math.sin(ang) * r;
                e.m_6021_(tx, ty, tz);
                e.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
                e.f_19789_ = 0.0f;
            }
            captured++;
        }
        return captured;
    }

    // Continuous trap effect — anyone near the cake gets pulled in
    // (fills capturedCount slots); the rest are slowed and take damage
    // while they stay in range.
    private void continuousTrapTick(ServerLevel sl) {
        double radius = CONTINUOUS_TRAP_RADIUS;
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                this.m_20185_() - radius, this.m_20186_() - 2, this.m_20189_() - radius,
                this.m_20185_() + radius, this.m_20186_() + 6, this.m_20189_() + radius);
        java.util.List<LivingEntity> nearby = sl.m_6443_(LivingEntity.class, box,
                e -> e.m_6084_() && e != getOwnerEntity()
                        && !captured.contains(e.m_20148_())
                        && !(e instanceof net.mcreator.umpremake.entity.WaxGolemEntity)
                        && !(e instanceof WaxWaveEntity)
                        && !(e instanceof WaxChampionEntity)
                        && !(e instanceof CandleServiceSetEntity)
                        && !(e instanceof WaxCloneEntity));
        if (nearby.isEmpty()) return;
        // Auto-grab: fill empty captured slots with nearest targets first
        int freeSlots = capturedCount - captured.size();
        if (freeSlots > 0) {
            nearby.sort((a, b) -> Double.compare(a.m_20270_(this), b.m_20270_(this)));
            java.util.List<LivingEntity> toCapture = new java.util.ArrayList<>();
            for (LivingEntity e : nearby) {
                if (toCapture.size() >= freeSlots) break;
                toCapture.add(e);
            }
            for (LivingEntity e : toCapture) {
                captured.add(e.m_20148_());
                // Snap inward immediately so they land on the cake, not
                // hovering at radius boundary while the trap pressure works.
                if (topCenter != null) {
                    // Uses the slot just appended, so the angle matches holdOnCake's indexOf as
                    // long as no earlier entry has been removed.
                    double ang = ((double) (captured.size() - 1) / Math.max(1, capturedCount))
                            * Math.PI * 2;
                    double r = capturedCount > 1 ? 0.6 : 0.0;
                    double tx = topCenter.m_123341_() + 0.5 + Math.cos(ang) * r;
                    double ty = topCenter.m_123342_();
                    double tz = topCenter.m_123343_() + 0.5 + Math.sin(ang) * r;
                    e.m_6021_(tx, ty, tz);
                    e.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
                    e.f_19789_ = 0.0f;
                    // Capture flash — wax rises + glow burst so player can see
                    sl.m_8767_(pWaxGlow(),
                            e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(),
                            10, 0.2, 0.3, 0.2, 0.03);
                    sl.m_5594_(null, e.m_20183_(),
                            net.minecraft.sounds.SoundEvents.f_11967_,
                            net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 0.8f);
                }
                // Removing the grabbed entities leaves only overflow intruders for the drag and
                // damage below.
                nearby.remove(e);
            }
            // Nobody left outside the slots — nothing more to do.
            if (nearby.isEmpty()) return;
        }
        // Overflow intruders (slots full): heavy slow + DOT pressure.
        for (LivingEntity e : nearby) {
            // Heavy velocity drag — they wade through wax-saturated air
            net.minecraft.world.phys.Vec3 motion = e.m_20184_();
            // Multiplies velocity every tick, so horizontal speed collapses to 5% per tick and
            // vertical to 40%. hurtMarked sends the change to clients.
            e.m_20334_(motion.f_82479_ * 0.05, motion.f_82480_ * 0.4, motion.f_82481_ * 0.05);
            e.f_19864_ = true;
            e.f_19812_ = true;
            // Slow + WaxCoat (~visible status). Refreshed every 20t.
            if (age % 20 == 0) {
                // Heavy slow while inside trap radius + jump suppression so
                // they can't jump out of the trap volume.
                e.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.f_19597_, 35, 4, false, true));
                e.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.f_19603_, 35, 200, false, false));
                // Mining fatigue + weakness
                e.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.f_19599_, 35, 2, false, true));
                e.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.f_19613_, 35, 1, false, true));
                net.mcreator.umpremake.handler.WaxCoatHandler.applyCoat(e, 40);
            }
            // Light particles around struggling intruders every 4 ticks
            if (age % 4 == 0) {
                sl.m_8767_(pWaxGlow(),
                        e.m_20185_(), e.m_20186_() + 0.7, e.m_20189_(),
                        2, 0.2, 0.15, 0.2, 0.02);
                if (sl.f_46441_.m_188503_(6) == 0) {
                    sl.m_8767_(pWaxSmoke(),
                            e.m_20185_(), e.m_20186_() + 0.5, e.m_20189_(),
                            1, 0.1, 0.1, 0.1, 0.01);
                }
            }
            // Owner's range attack every 20t for unslotted targets.
            if (age % 20 == 0) {
                net.minecraft.world.entity.player.Player owner = getOwnerEntity();
                if (owner != null) {
                    try {
                        double dot = 1.2;
                        owner.getPersistentData().m_128347_("Damage", dot);
                        owner.getPersistentData().m_128347_("Range", 2.0);
                        owner.getPersistentData().m_128347_("knockback", 0.0);
                        owner.getPersistentData().m_128347_("effect", 0.0);
                        owner.getPersistentData().m_128347_("effectConfirm", 0.0);
                        owner.getPersistentData().m_128379_("attack", true);
                        RangeAttackProcedure.execute(sl, e.m_20185_(),
                                e.m_20186_() + e.m_20206_() * 0.4, e.m_20189_(), owner);
                    } catch (Exception ex) {
                        // Direct 1.2 damage is used only if the owner attack throws. With no
                        // owner, intruders take no damage.
                        e.m_6469_(sl.m_269111_().m_269425_(), 1.2f);
                    }
                }
            }
        }
    }

    // ─── Persistence ──────────────────────────────────────────────────────
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The owner is stored only when present, so loading leaves the synced value empty
        // otherwise.
        getOwnerId().ifPresent(id -> tag.m_128362_("Owner", id));
        tag.m_128405_("Age", age);
        tag.m_128405_("BuildStep", buildStep);
        tag.m_128405_("LastLayerDone", lastLayerDone);
        tag.m_128405_("BurnDuration", burnDuration);
        tag.m_128405_("CapturedCount", capturedCount);
        tag.m_128405_("Variant", variant);
        tag.m_128379_("Dissolving", dissolving);
        tag.m_128405_("DissolveStep", dissolveStep);
        tag.m_128405_("TerrainRingsTriggered", terrainRingsTriggered);
        if (cakeBase != null) {
            tag.m_128405_("CakeBaseX", cakeBase.m_123341_());
            tag.m_128405_("CakeBaseY", cakeBase.m_123342_());
            tag.m_128405_("CakeBaseZ", cakeBase.m_123343_());
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) setOwner(tag.m_128342_("Owner"));
        age = tag.m_128451_("Age");
        buildStep = tag.m_128451_("BuildStep");
        lastLayerDone = tag.m_128451_("LastLayerDone");
        burnDuration = tag.m_128451_("BurnDuration");
        // Old or incomplete saves fall back to the default variant's 240 ticks and 3 slots, never
        // zero.
        if (burnDuration <= 0) burnDuration = 240;
        capturedCount = tag.m_128451_("CapturedCount");
        if (capturedCount <= 0) capturedCount = 3;
        variant = tag.m_128451_("Variant");
        dissolving = tag.m_128471_("Dissolving");
        dissolveStep = tag.m_128451_("DissolveStep");
        terrainRingsTriggered = tag.m_128451_("TerrainRingsTriggered");
        // cakeBase is restored only if the X coordinate key is present. Otherwise ring queueing
        // and surface search stay disabled.
        if (tag.m_128441_("CakeBaseX")) cakeBase = new BlockPos(tag.m_128451_("CakeBaseX"),
                tag.m_128451_("CakeBaseY"), tag.m_128451_("CakeBaseZ"));
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    // ─── Protected wax positions ──────────────────────────────────────────
    // Positions of wax placed by active cakes, tracked per level so other
    // code can ask whether a block belongs to a cake.
    private static final Map<ServerLevel, Set<BlockPos>> PROTECTED_POSITIONS = new ConcurrentHashMap<>();
    public static boolean isProtectedWax(ServerLevel level, BlockPos pos) {
        Set<BlockPos> set = PROTECTED_POSITIONS.get(level);
        return set != null && set.contains(pos);
    }
    private void protectPosition(ServerLevel sl, BlockPos pos) {
        // Stores an immutable copy so membership checks stay consistent.
        PROTECTED_POSITIONS.computeIfAbsent(sl, k -> ConcurrentHashMap.newKeySet())
                .add(pos.m_7949_());
    }
    private void unprotectPosition(ServerLevel sl, BlockPos pos) {
        Set<BlockPos> set = PROTECTED_POSITIONS.get(sl);
        if (set != null) set.remove(pos);
    }
    private void unprotectAll(ServerLevel sl) {
        Set<BlockPos> set = PROTECTED_POSITIONS.get(sl);
        if (set == null) return;
        // Removes only this cake's tracked positions. A position shared with another cake is
        // unprotected for both.
        for (BlockPos p : cakeBlocks) set.remove(p);
    }
    @Override
    public void onRemovedFromWorld() {
        super.onRemovedFromWorld();
        // Clears this cake's protection when the entity leaves the world by any route, not only
        // after the explosion.
        if (this.m_9236_() instanceof ServerLevel sl) {
            unprotectAll(sl);
        }
    }

    // ─── Particle type helpers ────────────────────────────────────────────
    private static net.minecraft.core.particles.SimpleParticleType pWaxFlame() {
        return (net.minecraft.core.particles.SimpleParticleType)
                net.mcreator.minepiece.init.MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get();
    }
    private static net.minecraft.core.particles.SimpleParticleType pWaxGlow() {
        return (net.minecraft.core.particles.SimpleParticleType)
                net.mcreator.minepiece.init.MinepieceModParticleTypes.PARTICLE_LIGHT_SMALL.get();
    }
    private static net.minecraft.core.particles.SimpleParticleType pWaxSmoke() {
        return (net.minecraft.core.particles.SimpleParticleType)
                net.mcreator.minepiece.init.MinepieceModParticleTypes.PARTICLE_BIG_SMOKE.get();
    }
    private static net.minecraft.core.particles.SimpleParticleType pWaxSparks() {
        return (net.minecraft.core.particles.SimpleParticleType)
                net.mcreator.minepiece.init.MinepieceModParticleTypes.PARTICLE_FIRE_SPARK.get();
    }
    private static net.minecraft.core.particles.SimpleParticleType pWaxFirefly() {
        return (net.minecraft.core.particles.SimpleParticleType)
                net.mcreator.minepiece.init.MinepieceModParticleTypes.PARTICLE_FIRE_FLY.get();
    }
}
