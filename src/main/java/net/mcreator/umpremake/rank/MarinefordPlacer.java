/*
 * Picks a spot for the Marineford structure template and places it in the overworld. It records
 * the corner in MarinefordData and registers the operator command that teleports the player to its
 * Plaza. A spot is drawn at random inside a fixed X/Z box. It must pass GrandLineProcedure and a
 * five-point ocean heightmap test; otherwise a fixed fallback corner is used. Before the template
 * is placed, the chunks it covers are loaded and its box is emptied to air. The corner is recorded
 * only after placement returns without throwing.
 */
package net.mcreator.umpremake.rank;

import com.mojang.brigadier.CommandDispatcher;

import net.mcreator.minepiece.procedures.GrandLineProcedure;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Places the Marineford schematic into the Grand Line. Players get there via
 * {@code /warlord marineford}, which teleports them to the Plaza.
 *
 * Geometry:
 *   - .nbt is SIZE_X x SIZE_Y x SIZE_Z, its corner sits at SEA_LEVEL - 7.
 *   - Plaza ~ corner + (134, +9, 129).
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class MarinefordPlacer {

    public static final int SIZE_X = 320;
    public static final int SIZE_Y = 91;
    public static final int SIZE_Z = 471;
    // World Y of the .nbt's Y=0 plane: SEA_LEVEL (63) - 7 = 56.
    public static final int CORNER_Y = 56;

    /**
     * The Plaza offset from the corner. For example, corner (-160, 56, 1765) gives a Plaza at
     * (-26, 65, 1894).
     */
    public static final int PLAZA_DX = 134;
    public static final int PLAZA_DZ = 129;
    public static final int PLAZA_FEET_DY = 9;
    public static final ResourceLocation TEMPLATE_ID = new ResourceLocation("umpremake", "marineford");

    /**
     * Bounds for the template's centre, not its corner. The maximum values are inclusive.
     */
    private static final int MIN_X = -7820;
    private static final int MAX_X = 3820;
    private static final int MIN_Z = 1255;
    private static final int MAX_Z = 2745;
    private static final int SEA_LEVEL = 63;
    /**
     * After this many failed random draws, findOceanSpot returns its fallback corner.
     */
    private static final int MAX_TRIES = 25;

    /** Warp target: the Plaza. */
    public static BlockPos plazaPos(BlockPos corner) {
        return corner.m_7918_(PLAZA_DX, PLAZA_FEET_DY, PLAZA_DZ);
    }

    /**
     * Returns the placed corner, placing Marineford first if needed. Re-places if the saved
     * placement is outdated.
     */
    public static BlockPos ensurePlaced(ServerLevel overworld) {
        MarinefordData data = MarinefordData.get(overworld);
        // An outdated placement is cleared and re-placed at the same corner.
        if (data.isPlaced() && data.isCurrent()) return data.getCorner();
        // A class-wide lock with a repeated check inside it. Two callers that both saw an unplaced
        // or outdated record cannot place the structure twice.
        synchronized (MarinefordPlacer.class) {
            if (data.isPlaced() && data.isCurrent()) return data.getCorner();
            // A corner saved under an older version is reused. Only a record that was never placed
            // triggers a new search.
            BlockPos corner = data.isPlaced() ? data.getCorner() : findOceanSpot(overworld);
            placeAndRecord(overworld, data, corner);
            return corner;
        }
    }

    /** Explicit rebuild: clear and re-place at the saved corner, or at a fresh spot if none is saved. */
    public static BlockPos placeForced(ServerLevel overworld) {
        MarinefordData data = MarinefordData.get(overworld);
        synchronized (MarinefordPlacer.class) {
            BlockPos corner = data.isPlaced() ? data.getCorner() : findOceanSpot(overworld);
            placeAndRecord(overworld, data, corner);
            return corner;
        }
    }

    /**
     * If place throws, setCorner is never reached, so the record stays unplaced or outdated and
     * the next call tries again.
     */
    private static void placeAndRecord(ServerLevel overworld, MarinefordData data, BlockPos corner) {
        place(overworld, corner);
        data.setCorner(corner);
    }

    public static boolean isPlaced(ServerLevel overworld) {
        // Any failure while reading the record is reported as not placed.
        try {
            return MarinefordData.get(overworld).isPlaced();
        } catch (Exception e) {
            return false;
        }
    }

    private static BlockPos findOceanSpot(ServerLevel level) {
        RandomSource rnd = level.m_213780_();
        for (int i = 0; i < MAX_TRIES; i++) {
            // nextInt(bound) returns values from 0 to bound-1, so the +1 lets MAX_X and MAX_Z
            // themselves be chosen.
            int cx = MIN_X + rnd.m_188503_(MAX_X - MIN_X + 1);
            int cz = MIN_Z + rnd.m_188503_(MAX_Z - MIN_Z + 1);
            boolean grandLine;
            try {
                grandLine = GrandLineProcedure.execute(level, cx, cz);
            } catch (Exception e) {
                // An exception from the Grand Line check discards this draw and uses up one of the
                // MAX_TRIES attempts.
                continue;
            }
            if (!grandLine) continue;
            if (isOcean(level, cx, cz)) {
                // Converts the centre to the minimum corner: 160 in X and 235 in Z, with integer
                // division for 471. Centre (0, 2000) gives corner (-160, 56, 1765).
                return new BlockPos(cx - SIZE_X / 2, CORNER_Y, cz - SIZE_Z / 2);
            }
        }
        // This corner puts the template's centre at (-2000, 2000).
        return new BlockPos(-2160, CORNER_Y, 1765); // fallback when no spot was found
    }

    private static boolean isOcean(ServerLevel level, int cx, int cz) {
        // The centre plus four points 150 and 225 blocks out, which lies just inside the
        // template's corners at half-sizes 160 and 235.
        int[][] samples = {{cx, cz}, {cx - 150, cz - 225}, {cx + 150, cz - 225},
                {cx - 150, cz + 225}, {cx + 150, cz + 225}};
        try {
            for (int[] s : samples) {
                // Any surface above sea level fails the whole spot at once.
                int h = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, s[0], s[1]);
                if (h > SEA_LEVEL) return false;
                // A sample without water just below sea level still passes if its surface is at most 61,
                // two below sea level.
                if (!level.m_8055_(new BlockPos(s[0], SEA_LEVEL - 1, s[1])).m_60819_().m_205070_(FluidTags.f_13131_) && h > SEA_LEVEL - 2)
                    return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void place(ServerLevel level, BlockPos corner) {
        StructureTemplateManager mgr = level.m_215082_();
        StructureTemplate template = mgr.m_230359_(TEMPLATE_ID);
        if (template == null) throw new IllegalStateException("Missing structure " + TEMPLATE_ID);
        // Every chunk from the corner's chunk through the chunk of the far corner, inclusive, is
        // loaded first. This way clearing and placement do not write into unloaded chunks.
        ChunkPos.m_45599_(new ChunkPos(corner), new ChunkPos(corner.m_7918_(SIZE_X, 0, SIZE_Z)))
                .forEach(cp -> level.m_6325_(cp.f_45578_, cp.f_45579_));
        clearFootprint(level, corner);
        StructurePlaceSettings settings = new StructurePlaceSettings();
        // The corner is used as both position and pivot, with default settings, so there is no
        // rotation or mirroring. Flag 2 sends the changes to clients without neighbour updates.
        template.m_230328_(level, corner, corner, settings, level.m_213780_(), 2);
    }

    /** Air out the column above the corner so a re-placed schematic does not embed in
     *  leftover old terrain. Only touches blocks that are not already air. */
    private static void clearFootprint(ServerLevel level, BlockPos corner) {
        BlockPos.MutableBlockPos mpos = new BlockPos.MutableBlockPos();
        // The Y range starts at 56 and ends before 147, clamped to the level's build limits. It
        // covers exactly the template's height.
        int minY = Math.max(level.m_141937_(), corner.m_123342_());
        int maxY = Math.min(level.m_151558_(), corner.m_123342_() + SIZE_Y);
        BlockState air = Blocks.f_50016_.m_49966_();
        for (int dx = 0; dx < SIZE_X; dx++) {
            int wx = corner.m_123341_() + dx;
            for (int dz = 0; dz < SIZE_Z; dz++) {
                int wz = corner.m_123343_() + dz;
                for (int wy = minY; wy < maxY; wy++) {
                    mpos.m_122178_(wx, wy, wz);
                    // Only non-air blocks are rewritten, using flag 2, so empty parts of the
                    // roughly 13.7 million positions cost a read but no update.
                    if (!level.m_8055_(mpos).m_60795_()) level.m_7731_(mpos, air, 2);
                }
            }
        }
    }

    // -------- Command: /warlord marineford --------

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Registers two forms, /warlord marineford and /warlord marineford redo. The permission
        // level 2 check on "marineford" applies to both.
        dispatcher.register(Commands.m_82127_("warlord")
                .then(Commands.m_82127_("marineford")
                        .requires(src -> src.m_6761_(2))
                        .executes(ctx -> executeMarineford(ctx.getSource(), false))
                        .then(Commands.m_82127_("redo")
                                .executes(ctx -> executeMarineford(ctx.getSource(), true)))));
    }

    private static int executeMarineford(CommandSourceStack src, boolean redo) {
        // Only a player has a position to teleport, so any other command source gets an error and
        // result 0.
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }
        ServerLevel overworld = player.m_20194_().m_129880_(Level.f_46428_);
        if (overworld == null) {
            src.m_81352_(Component.m_237113_("Overworld not loaded."));
            return 0;
        }
        // The true argument also broadcasts this message to other operators.
        src.m_288197_(() -> Component.m_237113_(redo
                ? "§7Re-clearing and re-placing Marineford in the Grand Line... (may lag)"
                : "§7Placing Marineford in the Grand Line... (one-time, may lag)"), true);
        try {
            // Without redo, an existing current placement is reused. With redo, the structure is
            // always cleared and placed again.
            BlockPos corner = redo ? placeForced(overworld) : ensurePlaced(overworld);
            BlockPos plaza = plazaPos(corner);
            // Loads the Plaza's chunk before the teleport.
            overworld.m_46745_(plaza);
            // Adds 0.5 on X and Z to land at the block's centre, keeping the player's yaw and
            // pitch.
            player.m_8999_(overworld, plaza.m_123341_() + 0.5, plaza.m_123342_(), plaza.m_123343_() + 0.5,
                    player.m_146908_(), player.m_146909_());
            src.m_288197_(() -> Component.m_237113_("§aMarineford ready at " + corner.m_123344_()), true);
            // Failures, such as a missing template, become a chat error with result 0 instead of
            // breaking the command.
            return 1;
        } catch (Exception e) {
            src.m_81352_(Component.m_237113_("§cFailed: " + e.getMessage()));
            return 0;
        }
    }
}
