/*
 * Runs a three-mode terrain ability for a server player across many calls, using the player's
 * persistent data as its only state between calls. The first call, while KEY_ACTIVE is unset,
 * casts a ray, picks sphere, platform or path mode from sneaking and the hit block, and stores
 * that mode's parameters under the tact_ext keys. Each later call bumps a tick counter, and every
 * second call runs one work step of the stored mode. A step carves a tunnel slice, lays a square
 * ring, or hollows a spherical shell, and launches carved blocks as physics entities. The run ends
 * through endSkill, which wipes every key, when the mode's step limit, the ROOM boundary, a missed
 * ray or a missing ROOM is reached.
 */
package net.mcreator.umpremake.procedures;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.entity.BlockPhysicsEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * TACT EXTENSION - GRAND TACT
 * <p>
 * ┌─────────────────────────────────────────────────────────────────────────┐
 * │  Requires ROOM to be active.                                            │
 * │  Mode depends on the target:                                            │
 * │                                                                         │
 * │  PATH MODE      → Aiming at a non-water block                           │
 * │    Carves a 128 blocks long tunnel 7 wide × 5 tall                      │
 * │    Fills the floor with a block sampled near the player                 │
 * │    Launches carved blocks as physics entities                           │
 * │                                                                         │
 * │  PLATFORM MODE  → Aiming at water                                       │
 * │    Square rings spread outward from that point up to 129×129            │
 * │    Uses the nearest solid block type as material                        │
 * │                                                                         │
 * │  SPHERE MODE    → Shift held during trigger                             │
 * │    Expands a sphere shell from the clicked point up to radius 24        │
 * └─────────────────────────────────────────────────────────────────────────┘
 */
public class OpeOpeTactExtensionProcedure {

    // ── Path mode ─────────────────────────────────────────────────────────────
    private static final int PATH_LENGTH      = 128;   // total blocks carved
    /**
     * The width loop runs w from -3 to +3, which gives 7 columns on each side of the slice centre
     * line combined.
     */
    private static final int TUNNEL_HALF_WIDTH = 3;    // 7 wide total (-3..+3 = 7)
    /**
     * Heights run from h = 0 to 4, so the tunnel starts at the slice centre's own height and rises
     * four blocks above it.
     */
    private static final int TUNNEL_HEIGHT    = 5;     // 5 tall

    // ── Platform mode ─────────────────────────────────────────────────────────
    private static final int PLATFORM_RADIUS  = 64;    // 64 expansion steps → 129×129

    // ── Sphere mode ───────────────────────────────────────────────────────────
    private static final int SPHERE_RADIUS    = 24;

    // ── Shared tick control ───────────────────────────────────────────────────
    private static final int   WORK_INTERVAL  = 2;     // ticks between work steps

    /**
     * A single static generator shared by every player, used for launch jitter, spin speeds and
     * carving sound pitch.
     */
    private static final Random RNG = new Random();

    // ── NBT keys ──────────────────────────────────────────────────────────────
    private static final String KEY_ACTIVE  = "tact_ext_active";
    /**
     * The stored string must match a case in tickExtension exactly; any other value matches no
     * case, so no work step runs for it.
     */
    private static final String KEY_MODE    = "tact_ext_mode";    // "PATH","PLATFORM","SPHERE"
    /**
     * Counts calls since init; its parity decides whether a call does work or only ambient
     * handling.
     */
    private static final String KEY_TICK    = "tact_ext_tick";
    /**
     * Progress of the running mode: the slice index in path mode, and the ring or shell radius in
     * the other two modes.
     */
    private static final String KEY_STEP    = "tact_ext_step";
    // Path mode
    private static final String KEY_OX  = "tact_ext_ox";
    /**
     * Path origin: eye X and Z with a player Y, written once at init and read back on every slice.
     */
    private static final String KEY_OY  = "tact_ext_oy";
    private static final String KEY_OZ  = "tact_ext_oz";
    /**
     * Path direction as a unit vector from snapDirection, so each step moves the slice centre
     * exactly one block along it.
     */
    private static final String KEY_DX  = "tact_ext_dx";
    private static final String KEY_DY  = "tact_ext_dy";
    private static final String KEY_DZ  = "tact_ext_dz";
    /**
     * Registry name kept as a string so it can live in NBT; placeBlockByName resolves it again on
     * every placement.
     */
    private static final String KEY_FILL_BLK = "tact_ext_fill";
    // Platform mode
    private static final String KEY_PX  = "tact_ext_px";
    /**
     * Stored already floored in initPlatform, so every ring lies on one integer layer.
     */
    private static final String KEY_PY  = "tact_ext_py";
    private static final String KEY_PZ  = "tact_ext_pz";
    /**
     * Registry name of the platform material, resolved per placement the same way as the path fill
     * block.
     */
    private static final String KEY_PLAT_BLK = "tact_ext_pblk";
    // Sphere mode
    private static final String KEY_SX  = "tact_ext_sx";
    /**
     * Sphere centre stored unrounded; each shell cell is offset from it and only then converted to
     * a block position.
     */
    private static final String KEY_SY  = "tact_ext_sy";
    private static final String KEY_SZ  = "tact_ext_sz";

    // ─────────────────────────────────────────────────────────────────────────
    // ENTRY POINT (Base Logic)
    // ─────────────────────────────────────────────────────────────────────────

    public static void execute(LevelAccessor world, Entity entity) {
        // Only a server player in a server level proceeds; any other caller returns without
        // touching state.
        if (!(entity instanceof ServerPlayer player)) return;
        if (!(world instanceof ServerLevel sWorld))      return;

        // Checked on every call, not just at init, so if ROOM disappears mid-run the extension
        // stops and all of its keys are cleared.
        if (!OpeOpeRoomManager.hasActiveRoom(player)) {
            player.m_240418_(
                    Component.m_237113_("§c§lTACT EXTENSION requires ROOM to be active!"), true);
            endSkill(entity);
            return;
        }

        // This flag is the only switch between the setup call and the work calls, and initPath,
        // initPlatform and initSphere each set it.
        boolean active = player.getPersistentData().m_128471_(KEY_ACTIVE);
        if (!active) {
            // The setup call does no carving or building of its own; the first work step happens
            // on a later call.
            initExtension(sWorld, player);
        } else {
            tickExtension(sWorld, player);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // INIT - determine mode and configure
    // ─────────────────────────────────────────────────────────────────────────

    private static void initExtension(ServerLevel world, ServerPlayer player) {
        Vec3 eye  = player.m_20299_(1.0f);
        Vec3 look = player.m_20154_();

        // Cast long range to find target
        Vec3 end = eye.m_82549_(look.m_82490_(256.0));
        // Ray of 256 blocks along the look vector; ClipContext.Fluid.ANY lets the ray stop on
        // fluid surfaces, which is what makes platform mode reachable.
        BlockHitResult hit = world.m_45547_(new ClipContext(
                eye, end,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.ANY,
                player));

        // A miss ends the skill at once, so nothing is stored for later calls.
        if (hit.m_6662_() == HitResult.Type.MISS) {
            player.m_240418_(
                    Component.m_237113_("§cNo block in range!"), true);
            endSkill(player);
            return;
        }

        Vec3 hitPos = hit.m_82450_();
        // The exact hit point must lie inside ROOM; the block position itself is used afterwards
        // only for the fluid test and the material search.
        if (!OpeOpeRoomManager.isInsideRoom(player,
                hitPos.f_82479_, hitPos.f_82480_, hitPos.f_82481_)) {
            player.m_240418_(
                    Component.m_237113_("§cTarget must be inside ROOM!"), true);
            endSkill(player);
            return;
        }

        BlockPos hitBlock = hit.m_82425_();
        // The hit block counts as water when its fluid state matches either of two fluid types.
        boolean isWater = world.m_8055_(hitBlock).m_60819_()
                .m_192917_(Fluids.f_76193_)
                || world.m_8055_(hitBlock).m_60819_()
                .m_192917_(Fluids.f_76192_);

        boolean sneaking = player.m_6144_();

        // Sneaking is tested first, so a sneaking player gets sphere mode even when aiming at
        // water.
        if (sneaking) {
            // ── SPHERE MODE ──────────────────────────────────────────────────
            initSphere(world, player, hitPos);
        } else if (isWater) {
            // ── PLATFORM MODE ────────────────────────────────────────────────
            initPlatform(world, player, hitPos, hitBlock);
        } else {
            // ── PATH MODE ────────────────────────────────────────────────────
            initPath(world, player, eye);
        }
    }

    // ── PATH MODE INIT ───────────────────────────────────────────────────────

    private static void initPath(ServerLevel world, ServerPlayer player, Vec3 eyePos) {
        // Determine horizontal direction from player look, snapped to 4 cardinals + slight vertical
        Vec3 lookVec = player.m_20154_();
        // For example, a look of (0.3, -0.6, 0.74) snaps to (0, -0.447, 0.894): +Z dominates, and
        // the steep downward look adds -0.5 before normalising.
        Vec3 dir     = snapDirection(lookVec);

        // Active is set first so the very next call goes to tickExtension; tick and step start at
        // zero.
        player.getPersistentData().m_128379_(KEY_ACTIVE,  true);
        player.getPersistentData().m_128359_(KEY_MODE,     "PATH");
        player.getPersistentData().m_128405_(KEY_TICK,  0);
        player.getPersistentData().m_128405_(KEY_STEP,  0);

        // Store origin
        player.getPersistentData().m_128347_(KEY_OX, eyePos.f_82479_);
        // Y comes from a different player accessor than the eye's X and Z, so the tunnel floor
        // follows that value rather than eye height.
        player.getPersistentData().m_128347_(KEY_OY, player.m_20186_());
        player.getPersistentData().m_128347_(KEY_OZ, eyePos.f_82481_);

        // Store direction
        player.getPersistentData().m_128347_(KEY_DX, dir.f_82479_);
        player.getPersistentData().m_128347_(KEY_DY, dir.f_82480_);
        player.getPersistentData().m_128347_(KEY_DZ, dir.f_82481_);

        // Sample floor block from nearby ground
        String fillBlock = findNearestSolidBlockType(world,
                BlockPos.m_274446_(eyePos), 12);
        // The floor material is sampled within 12 blocks of the eye, which falls back to
        // "minecraft:stone" when nothing qualifies.
        player.getPersistentData().m_128359_(KEY_FILL_BLK, fillBlock);

        // The chosen material is shown on the action bar through prettyName, e.g. "Stone bricks".
        player.m_240418_(
                Component.m_237113_("§5§lGRAND TACT §7- §cPATH MODE §7(§b"
                        + prettyName(fillBlock) + "§7)"), true);

        // false selects the 6.0 effect radius and passes true as the last grandTact argument.
        grandOpeningEffect(world, eyePos, false);
    }

    // ── PLATFORM MODE INIT ───────────────────────────────────────────────────

    private static void initPlatform(ServerLevel world, ServerPlayer player,
                                     Vec3 hitPos, BlockPos hitBlock) {
        player.getPersistentData().m_128379_(KEY_ACTIVE,  true);
        player.getPersistentData().m_128359_(KEY_MODE,     "PLATFORM");
        player.getPersistentData().m_128405_(KEY_TICK,  0);
        player.getPersistentData().m_128405_(KEY_STEP,  0);

        player.getPersistentData().m_128347_(KEY_PX, hitPos.f_82479_);
        // Flooring Y here means findWaterSurface and getRingPositions start from a whole-block
        // layer.
        player.getPersistentData().m_128347_(KEY_PY, Math.floor(hitPos.f_82480_));
        player.getPersistentData().m_128347_(KEY_PZ, hitPos.f_82481_);

        // Nearest solid block around the target supplies the platform material
        String matBlock = findNearestSolidBlockType(world, hitBlock, 16);
        // The material search starts at the hit block and reaches 16 blocks, a wider reach than
        // the path mode's 12.
        player.getPersistentData().m_128359_(KEY_PLAT_BLK, matBlock);

        player.m_240418_(
                Component.m_237113_("§5§lGRAND TACT §7- §bPLATFORM MODE §7(§b"
                        + prettyName(matBlock) + "§7)"), true);

        // true selects the larger 10.0 radius and passes false as grandTact's last argument.
        grandOpeningEffect(world, hitPos, true);
    }

    // ── SPHERE MODE INIT ─────────────────────────────────────────────────────

    private static void initSphere(ServerLevel world, ServerPlayer player, Vec3 hitPos) {
        player.getPersistentData().m_128379_(KEY_ACTIVE,  true);
        player.getPersistentData().m_128359_(KEY_MODE,     "SPHERE");
        player.getPersistentData().m_128405_(KEY_TICK,  0);
        player.getPersistentData().m_128405_(KEY_STEP,  0);

        // No rounding here; shell cells are computed as sx + dx etc. and converted per cell in
        // tickSphere.
        player.getPersistentData().m_128347_(KEY_SX, hitPos.f_82479_);
        player.getPersistentData().m_128347_(KEY_SY, hitPos.f_82480_);
        player.getPersistentData().m_128347_(KEY_SZ, hitPos.f_82481_);

        player.m_240418_(
                Component.m_237113_("§5§lGRAND TACT §7- §eSPHERE MODE §7(Radius "
                        + SPHERE_RADIUS + ")"), true);

        // The sphere opening uses the same 6.0 radius as path mode.
        grandOpeningEffect(world, hitPos, false);
    }

    // ── Opening cinematic ────────────────────────────────────────────────────

    private static void grandOpeningEffect(ServerLevel world, Vec3 pos, boolean water) {
        BlockPos centerPos = BlockPos.m_274446_(pos);
        // The radius and the final flag both follow from the water argument: 10.0 with false, or
        // 6.0 with true.
        OpeOpeVisualDriver.grandTact(world, null, pos, water ? 10.0 : 6.0, !water);
        // Two sounds at the block containing pos; the null first argument is the same as in every
        // other sound call here.
        world.m_5594_(null, centerPos, SoundEvents.f_11887_,
                SoundSource.PLAYERS, 2.0f, 0.8f);
        world.m_5594_(null, centerPos,
                SoundEvents.f_12211_.m_203334_(), SoundSource.PLAYERS, 1.8f, 1.2f);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // TICK - dispatch to mode handler
    // ─────────────────────────────────────────────────────────────────────────

    private static void tickExtension(ServerLevel world, ServerPlayer player) {
        // The tick is raised before the parity test, so after init the calls go 1 ambient, 2 work,
        // 3 ambient, 4 work, and so on.
        int tick = player.getPersistentData().m_128451_(KEY_TICK) + 1;
        player.getPersistentData().m_128405_(KEY_TICK, tick);

        String mode = player.getPersistentData().m_128461_(KEY_MODE);

        // Ambient particles on the ticks between work steps
        if (tick % WORK_INTERVAL != 0) {
            // Odd ticks end here, so the step counter only advances on even ticks, once per
            // WORK_INTERVAL calls.
            ambientParticles(world, player, mode);
            return;
        }

        // Sound is triggered inside mode handlers below

        switch (mode) {
            // Each handler reads and advances KEY_STEP itself and calls endSkill when it finishes.
            case "PATH"     -> tickPath(world, player);
            case "PLATFORM" -> tickPlatform(world, player);
            case "SPHERE"   -> tickSphere(world, player);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // PATH MODE TICK
    // ─────────────────────────────────────────────────────────────────────────

    private static void tickPath(ServerLevel world, ServerPlayer player) {
        int step = player.getPersistentData().m_128451_(KEY_STEP);

        // Slices 0 to 127 are carved; the 129th work call, at tick 258, only reports completion
        // and ends the skill.
        if (step >= PATH_LENGTH) {
            player.m_240418_(
                    Component.m_237113_("§5Grand Tact §7- Path complete! (128 blocks)"), true);
            endSkill(player);
            return;
        }

        // Origin and direction are re-read from NBT on every step, so each slice depends only on
        // the stored values and the step number.
        Vec3 origin = vecFromNBT(player, KEY_OX, KEY_OY, KEY_OZ);
        Vec3 dir    = vecFromNBT(player, KEY_DX, KEY_DY, KEY_DZ);
        String fillBlock = player.getPersistentData().m_128461_(KEY_FILL_BLK);

        // Current step center in world space
        Vec3 sliceCenter = origin.m_82549_(dir.m_82490_(step + 1));
        // The slice centre is origin + dir × (step + 1), so step 0 is one block ahead. A dir of
        // (0.894, 0.447, 0) climbs 0.447 per step while gaining 0.894 horizontally.
        BlockPos centerPos = BlockPos.m_274446_(sliceCenter);

        // Room boundary check
        if (!OpeOpeRoomManager.isInsideRoom(player,
                sliceCenter.f_82479_, sliceCenter.f_82480_, sliceCenter.f_82481_)) {
            // Reaching the boundary ends the whole skill; slices already carved stay as they are.
            player.m_240418_(
                    Component.m_237113_("§cPath reached ROOM boundary!"), true);
            endSkill(player);
            return;
        }

        // Perpendicular basis for the tunnel cross-section
        Vec3 perp = getPerpendicularHorizontal(dir);  // horizontal perpendicular

        // Collect blocks to blow off this slice
        List<BlockPos> tornBlocks = new ArrayList<>();

        // Carve slice: width × height
        for (int w = -TUNNEL_HALF_WIDTH; w <= TUNNEL_HALF_WIDTH; w++) {
            // Each cell is the slice centre shifted sideways by w along perp and raised by h,
            // giving up to 7 × 5 = 35 cells per slice.
            for (int h = 0; h < TUNNEL_HEIGHT; h++) {
                Vec3 offset = perp.m_82490_(w).m_82520_(0, h, 0);
                BlockPos carvePos = BlockPos.m_274446_(sliceCenter.m_82549_(offset));
                // The state is read before any change so the same slice can both carve the cell
                // and fill below it.
                BlockState state = world.m_8055_(carvePos);

                // Air, one specific block (Blocks.f_50752_), and any state whose m_60800_ value is
                // negative are left in place; everything else is carved.
                if (!state.m_60795_()
                        && !state.m_60713_(Blocks.f_50752_)
                        && state.m_60800_(world, carvePos) >= 0) {
                    // The position is recorded before it is set to air, so the list holds exactly
                    // the cells cleared in this slice.
                    tornBlocks.add(carvePos);
                    // Replace with air directly
                    world.m_7731_(carvePos, Blocks.f_50016_.m_49966_(), 3);
                }

                // Floor detection: check one block below at every column
                if (h == 0) {
                    // For each of the 7 columns, the cell below the h = 0 row is the floor cell;
                    // it is checked whether or not the column itself was carved.
                    BlockPos floorPos = carvePos.m_7495_();
                    fillFloor(world, floorPos, fillBlock);
                }
            }
        }

        // ── OpeOpe blow-off: launch carved blocks forward ────────────────────
        if (!tornBlocks.isEmpty()) {
            // Base launch velocity: 1.5 along the path plus 0.5 upward, shared by every batch in
            // this slice.
            Vec3 launchDir = dir.m_82490_(1.5).m_82520_(0, 0.5, 0);
            // Launch in batches of five blocks per physics entity
            for (int bi = 0; bi < tornBlocks.size(); bi += 5) {
                // Groups of five positions; a full 35-cell slice therefore spawns 7 entities, and
                // a 12-cell slice spawns 3 (5, 5, 2).
                int end = Math.min(bi + 5, tornBlocks.size());
                List<BlockPos> batch = tornBlocks.subList(bi, end);
                // A null result from ofBlocks skips that batch with no velocity or targets set.
                BlockPhysicsEntity entity = BlockPhysicsEntity.ofBlocks(world, batch);
                if (entity != null) {
                    // Each batch jitters by up to ±0.25 on X and Z and up to +0.3 on Y around the
                    // base launch velocity.
                    entity.m_20334_(
                            launchDir.f_82479_ + (RNG.nextDouble()-0.5)*0.5,
                            launchDir.f_82480_ + RNG.nextDouble()*0.3,
                            launchDir.f_82481_ + (RNG.nextDouble()-0.5)*0.5
                    );
                    // Orbit centre and pull target are both the point 8 blocks further along the
                    // path from this slice.
                    entity.setOrbitCenter(sliceCenter.m_82549_(dir.m_82490_(8.0)));
                    entity.setPullTarget(sliceCenter.m_82549_(dir.m_82490_(8.0)));
                    // Spin on each axis is random in ±10.
                    entity.setRotationSpeed(
                            (RNG.nextFloat()-0.5f)*20,
                            (RNG.nextFloat()-0.5f)*20,
                            (RNG.nextFloat()-0.5f)*20
                    );
                }
            }

            // The orbit visual fires on every eighth step, and only if this slice carved
            // something.
            if (step % 8 == 0) {
                OpeOpeVisualDriver.tactOrbit(world, player, sliceCenter, 4.5);
            }
        }

        // Carving sound every 2 steps
        if (step % 2 == 0) {
            // Sound on even steps at the slice centre, with pitch drawn from 0.4 to 0.7.
            world.m_5594_(null, centerPos,
                    SoundEvents.f_11988_, SoundSource.BLOCKS,
                    1.2f, 0.4f + RNG.nextFloat() * 0.3f);
            for (int i = 0; i < 16; i++) {
                double ang = 2 * Math.PI * i / 16;
            }
        }

        // Progress HUD
        if (step % 16 == 0) {
            // Progress appears at steps 0, 16, …, 112, and the final message replaces it at the
            // end.
            player.m_240418_(
                    Component.m_237113_("§5Grand Tact §7- Carving §c" + step
                            + "§7/§c" + PATH_LENGTH), true);
        }

        // The step is saved only after the slice is done; the early returns above all end the
        // skill instead.
        player.getPersistentData().m_128405_(KEY_STEP, step + 1);
    }

    /** Fill the floor block below the tunnel if it's air/fluid. */
    private static void fillFloor(ServerLevel world, BlockPos floorPos, String blockName) {
        BlockState floor = world.m_8055_(floorPos);
        // Fills the cell when it is air or its fluid state's m_76178_ check is false; other floors
        // are left untouched.
        if (floor.m_60795_() || !floor.m_60819_().m_76178_()) {
            placeBlockByName(world, floorPos, blockName);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // PLATFORM MODE TICK
    // ─────────────────────────────────────────────────────────────────────────

    private static void tickPlatform(ServerLevel world, ServerPlayer player) {
        int step = player.getPersistentData().m_128451_(KEY_STEP);

        // One square ring per step, from ring 0 to ring PLATFORM_RADIUS
        if (step > PLATFORM_RADIUS) {
            // Rings 0 to 64 are laid over 65 work steps; a half-width of 64 gives 2 × 64 + 1 = 129
            // blocks per side.
            player.m_240418_(
                    Component.m_237113_("§5Grand Tact §7- Platform complete! (129×129)"), true);
            endSkill(player);
            return;
        }

        // Centre X and Z stay fractional; only Y was floored at init.
        double cx = player.getPersistentData().m_128459_(KEY_PX);
        double cy = player.getPersistentData().m_128459_(KEY_PY);
        double cz = player.getPersistentData().m_128459_(KEY_PZ);
        String platBlock = player.getPersistentData().m_128461_(KEY_PLAT_BLK);

        // Ring to place this tick (expands outward)
        int r = step;

        // Ring r holds 8r positions for r > 0, so ring 1 has 8 and ring 64 has 512; ring 0 is the
        // single centre cell.
        List<BlockPos> ring = getRingPositions(cx, cy, cz, r);
        List<BlockPos> placedBlocks = new ArrayList<>();

        for (BlockPos pos : ring) {
            // Cells outside ROOM are skipped one by one, so the platform is clipped to ROOM rather
            // than stopped.
            if (!OpeOpeRoomManager.isInsideRoom(player,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5)) continue;

            // Prefer the water surface near this column
            BlockPos surface = findWaterSurface(world, pos);
            // If no matching water lies within 4 blocks vertically, the block goes at the ring's
            // own layer instead.
            if (surface == null) surface = pos;

            // Placing at the topmost water cell turns the water surface itself into the platform.
            placeBlockByName(world, surface, platBlock);
            placedBlocks.add(surface);

            // Clear above
            BlockPos above = surface.m_7494_();
            // Clearing the cell above gives the platform open headroom of one block.
            if (!world.m_8055_(above).m_60795_()) {
                world.m_7731_(above, Blocks.f_50016_.m_49966_(), 3);
            }
        }

        // Pitch climbs by 0.02 per ring, from 0.9 at ring 0 to 2.18 at ring 64.
        world.m_5594_(null, BlockPos.m_274561_(cx, cy, cz),
                SoundEvents.f_11991_, SoundSource.BLOCKS,
                1.5f, 0.9f + step * 0.02f);

        // The visual fires every eighth ring with radius r, but never less than 2.
        if (step % 8 == 0)
            OpeOpeVisualDriver.grandTact(world, player, new Vec3(cx, cy+1, cz), Math.max(2, (double) r), false);

        for (BlockPos pos : placedBlocks) {
        }

        if (step % 8 == 0) {
            // Progress appears on the same eighth-ring steps as the visual.
            player.m_240418_(
                    Component.m_237113_("§5Grand Tact §7- Building §b" + step
                            + "§7/§b" + PLATFORM_RADIUS), true);
        }

        player.getPersistentData().m_128405_(KEY_STEP, step + 1);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // SPHERE MODE TICK
    // ─────────────────────────────────────────────────────────────────────────

    private static void tickSphere(ServerLevel world, ServerPlayer player) {
        int step = player.getPersistentData().m_128451_(KEY_STEP);

        // Shells of radius 0 to 24 are carved over 25 work steps; the 26th work call only ends the
        // skill.
        if (step > SPHERE_RADIUS) {
            player.m_240418_(
                    Component.m_237113_("§5Grand Tact §7- Sphere complete! (r=24)"), true);
            endSkill(player);
            return;
        }

        double sx = player.getPersistentData().m_128459_(KEY_SX);
        double sy = player.getPersistentData().m_128459_(KEY_SY);
        double sz = player.getPersistentData().m_128459_(KEY_SZ);

        // The step number is used directly as the shell radius.
        int r = step;
        Vec3 sphereCenter = new Vec3(sx, sy, sz);

        List<BlockPos> tornBlocks = new ArrayList<>();

        // Carve sphere shell at radius r
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Skips cells already inside the previous step's cutoff, so each step touches
                    // just the new spherical shell and never re-carves inner layers.
                    if (r > 1 && dx*dx + dy*dy + dz*dz <= (r-1)*(r-1) + 2) continue;
                    // Shell bounds: r = 3 keeps squared distances 7 to 11, r = 1 keeps 0 to 3 (all
                    // 27 cells), and r = 0 keeps only the centre. Each upper bound r² + 2 equals
                    // the next shell's lower cutoff, so shells neither overlap nor leave gaps.
                    if (dx*dx + dy*dy + dz*dz > r*r + 2) continue;

                    // The offset is added to the unrounded centre before conversion, so the shell
                    // follows the exact hit point.
                    BlockPos pos = BlockPos.m_274561_(sx+dx, sy+dy, sz+dz);
                    // Cells outside ROOM are skipped individually, so the sphere is clipped by the
                    // room shape.
                    if (!OpeOpeRoomManager.isInsideRoom(player,
                            pos.m_123341_()+0.5, pos.m_123342_()+0.5, pos.m_123343_()+0.5)) continue;

                    BlockState state = world.m_8055_(pos);
                    // Same carve filter as the path tunnel: skip air, that one block, and negative
                    // m_60800_ values.
                    if (!state.m_60795_() && !state.m_60713_(Blocks.f_50752_)
                            && state.m_60800_(world, pos) >= 0) {
                        tornBlocks.add(pos);
                        // Replace with air directly
                        world.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }

        // Batching matches path mode, five positions per physics entity.
        if (!tornBlocks.isEmpty()) {
            // Radial blow off outward
            for (int bi = 0; bi < tornBlocks.size(); bi += 5) {
                int end = Math.min(bi + 5, tornBlocks.size());
                List<BlockPos> batch = tornBlocks.subList(bi, end);
                BlockPhysicsEntity entity = BlockPhysicsEntity.ofBlocks(world, batch);
                if (entity != null) {
                    // The push direction runs from the sphere centre to where the entity sits, so
                    // each batch flies outward along its own radius.
                    Vec3 away = entity.m_20182_().m_82546_(sphereCenter).m_82541_();
                    // Outward speed of 0.8 plus jitter of up to ±0.15 horizontally and up to +0.2
                    // upward.
                    entity.m_20334_(
                            away.f_82479_*0.8 + (RNG.nextDouble()-0.5)*0.3,
                            away.f_82480_*0.8 + RNG.nextDouble()*0.2,
                            away.f_82481_*0.8 + (RNG.nextDouble()-0.5)*0.3
                    );
                    // Spin on each axis is random in ±12.5, wider than the path mode's ±10.
                    entity.setRotationSpeed(
                            (RNG.nextFloat()-0.5f)*25,
                            (RNG.nextFloat()-0.5f)*25,
                            (RNG.nextFloat()-0.5f)*25
                    );
                }
            }

            // The visual fires on radii divisible by 4, and only when this shell carved something.
            if (r % 4 == 0)
                OpeOpeVisualDriver.grandTact(world, player, sphereCenter, Math.max(2, (double) r), true);
        }

        // Volume and pitch grow with the step; at step 24 they are 1.72 and 0.98.
        world.m_5594_(null, BlockPos.m_274561_(sx, sy, sz),
                SoundEvents.f_12211_.m_203334_(), SoundSource.BLOCKS,
                1.0f + step * 0.03f, 0.5f + step * 0.02f);

        // Progress appears on every fourth radius, whether or not anything was carved.
        if (step % 4 == 0) {
            player.m_240418_(
                    Component.m_237113_("§5Grand Tact §7- Sphere §e" + step
                            + "§7/§e" + SPHERE_RADIUS), true);
        }

        player.getPersistentData().m_128405_(KEY_STEP, step + 1);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // AMBIENT PARTICLES
    // ─────────────────────────────────────────────────────────────────────────

    private static void ambientParticles(ServerLevel world, ServerPlayer player, String mode) {
    }

    // ─────────────────────────────────────────────────────────────────────────
    // CLEANUP
    // ─────────────────────────────────────────────────────────────────────────

    public static void cleanup(Entity entity) {
        // A null entity is ignored; otherwise every key of all three modes is removed, whatever
        // mode was active.
        if (entity == null) return;
        CompoundTag data = entity.getPersistentData();
        data.m_128473_(KEY_ACTIVE);
        data.m_128473_(KEY_MODE);
        data.m_128473_(KEY_TICK);
        data.m_128473_(KEY_STEP);
        data.m_128473_(KEY_OX); data.m_128473_(KEY_OY); data.m_128473_(KEY_OZ);
        data.m_128473_(KEY_DX); data.m_128473_(KEY_DY); data.m_128473_(KEY_DZ);
        data.m_128473_(KEY_FILL_BLK);
        data.m_128473_(KEY_PX); data.m_128473_(KEY_PY); data.m_128473_(KEY_PZ);
        data.m_128473_(KEY_PLAT_BLK);
        data.m_128473_(KEY_SX); data.m_128473_(KEY_SY); data.m_128473_(KEY_SZ);
    }

    /**
     * Besides clearing state, this writes 0 to the "skill" and "cnt1" entries and removes the
     * SKILL effect from living entities.
     */
    private static void endSkill(Entity entity) {
        cleanup(entity);
        entity.getPersistentData().m_128347_("skill", 0);
        entity.getPersistentData().m_128347_("cnt1", 0);
        if (entity instanceof LivingEntity living)
            living.m_21195_(MinepieceModMobEffects.SKILL.get());
    }

    /**
     * Resolves umpremake:law_tact from the sound registry and plays a built-in sound instead when
     * no entry is found.
     */
    private static void playTactVoiceLine(ServerLevel world, Player player) {
        SoundEvent tactSound = net.minecraftforge.registries.ForgeRegistries.SOUND_EVENTS
                .getValue(new ResourceLocation("umpremake", "law_tact"));
        world.m_5594_(null, player.m_20183_(),
                tactSound != null ? tactSound : SoundEvents.f_271165_,
                SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // HELPERS
    // ─────────────────────────────────────────────────────────────────────────

    /** Snaps a look vector to the nearest horizontal cardinal (with slight vertical allowed). */
    private static Vec3 snapDirection(Vec3 look) {
        // Only the larger of |x| and |z| survives, and a tie goes to X.
        double ax = Math.abs(look.f_82479_), az = Math.abs(look.f_82481_), ay = Math.abs(look.f_82480_);
        double sx, sz;
        if (ax >= az) {
            sx = look.f_82479_ > 0 ? 1.0 : -1.0;
            sz = 0;
        } else {
            sx = 0;
            sz = look.f_82481_ > 0 ? 1.0 : -1.0;
        }
        // Slight vertical component allowed if player looks up/down strongly
        double sy = ay > 0.45 ? (look.f_82480_ > 0 ? 0.5 : -0.5) : 0.0;
        // Normalising makes every stored direction unit length, so path steps are one block apart
        // even with the vertical tilt.
        return new Vec3(sx, sy, sz).m_82541_();
    }

    /** Returns a horizontal perpendicular to the given direction. */
    private static Vec3 getPerpendicularHorizontal(Vec3 dir) {
        // Cross product with Y-up, then normalize
        Vec3 up = new Vec3(0, 1, 0);
        // With up = (0, 1, 0), the cross product reduces to (dz, 0, -dx): dir (0, 0, 1) gives perp
        // (1, 0, 0), and dir (1, 0, 0) gives (0, 0, -1).
        Vec3 perp = new Vec3(
                dir.f_82481_ * up.f_82480_ - dir.f_82480_ * up.f_82481_,
                dir.f_82479_ * up.f_82481_ - dir.f_82481_ * up.f_82479_,
                dir.f_82480_ * up.f_82479_ - dir.f_82479_ * up.f_82480_
        ).m_82541_();
        // If degenerate, fallback
        return perp.m_82556_() < 0.01 ? new Vec3(1, 0, 0) : perp;
    }

    /** Returns the registry name of the nearest solid block within the radius. */
    private static String findNearestSolidBlockType(ServerLevel world, BlockPos origin, int radius) {
        // Each pass scans the full cube of half-size r, so the match found comes from the smallest
        // cube that holds one, with ties settled by the dx, dz, dy loop order.
        for (int r = 1; r <= radius; r++) {
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++)
                    for (int dy = -r; dy <= r; dy++) {
                        BlockPos p = origin.m_7918_(dx, dy, dz);
                        BlockState st = world.m_8055_(p);
                        // A candidate must be non-air, pass the fluid-state m_76178_ check, not be
                        // Blocks.f_50752_, pass m_280296_ and have a non-negative m_60800_ value.
                        if (!st.m_60795_()
                                && st.m_60819_().m_76178_()
                                && !st.m_60713_(Blocks.f_50752_)
                                && st.m_280296_()
                                && !(st.m_60800_(world, p) < 0)) {
                            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(st.m_60734_());
                            // A block with no registry key is passed over and the search keeps
                            // going.
                            if (key != null) return key.toString();
                        }
                    }
        }
        // Default when nothing qualifies inside the radius.
        return "minecraft:stone";
    }

    /** Finds the topmost water block within four blocks above or below the given position. */
    private static BlockPos findWaterSurface(ServerLevel world, BlockPos start) {
        // Scanning from +4 down to -4 returns the highest match; only the first of the two fluid
        // types accepted by isWater counts here.
        for (int dy = 4; dy >= -4; dy--) {
            BlockPos p = start.m_7918_(0, dy, 0);
            if (world.m_8055_(p).m_60819_().m_192917_(Fluids.f_76193_)) return p;
        }
        return null;
    }

    /** Returns all XZ positions on the square ring at radius r. */
    private static List<BlockPos> getRingPositions(double cx, double cy, double cz, int r) {
        List<BlockPos> list = new ArrayList<>();
        // Ring 0 is just the centre; every larger ring is the border of a (2r + 1) × (2r + 1)
        // square.
        if (r == 0) { list.add(BlockPos.m_274561_(cx, cy, cz)); return list; }
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++) {
                // Keeps only cells on the square's edge, so interior cells laid by earlier rings
                // are not revisited.
                if (Math.abs(dx) == r || Math.abs(dz) == r) {
                    list.add(BlockPos.m_274561_(cx+dx, cy, cz+dz));
                }
            }
        return list;
    }

    private static void placeBlockByName(ServerLevel world, BlockPos pos, String name) {
        try {
            // An id that ResourceLocation rejects throws here and lands in the catch, which places
            // Blocks.f_50069_.
            ResourceLocation rl = new ResourceLocation(name);
            Block block = ForgeRegistries.BLOCKS.getValue(rl);
            // A registry result of null or air places nothing, so the existing block stays.
            if (block != null && block != Blocks.f_50016_)
                world.m_7731_(pos, block.m_49966_(), 3);
        } catch (Exception e) {
            world.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
        }
    }

    private static String prettyName(String s) {
        // Drops the namespace and replaces underscores, then capitalises the first letter:
        // "minecraft:stone_bricks" becomes "Stone bricks".
        String name = s.contains(":") ? s.substring(s.indexOf(':')+1) : s;
        name = name.replace('_', ' ');
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Reads three doubles by key from the player's persistent data; the Vec3 is built fresh on
     * each call.
     */
    private static Vec3 vecFromNBT(ServerPlayer player,
                                   String kx, String ky, String kz) {
        return new Vec3(
                player.getPersistentData().m_128459_(kx),
                player.getPersistentData().m_128459_(ky),
                player.getPersistentData().m_128459_(kz)
        );
    }
}
