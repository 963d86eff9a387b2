/*
 * Builds one island piece inside a fixed 128-block square box set at a cell's chunk corner,
 * reaching from 48 below to 80 above sea level. Each generation call clips that box to the area
 * being written now and rebuilds the island shape from the stored world seed. It then lays ground,
 * trees, the log wheel and bubbles in that order, and finally repaints the chunk's biome. Shape
 * queries go to SabaodyIslandShape. Tree, wheel and bubble blocks pass through put, which drops
 * anything outside the write area. The four fields are saved to a tag and read back, so a reloaded
 * piece generates the same blocks.
 */
package net.mcreator.umpremake.sabaody;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/** The generated structure. Renders the current terrain field inside this piece's box. */
public class SabaodyIslandPiece extends StructurePiece {

    /**
     * Chunk coordinates of the box's minimum corner; a shift by 4 gives block coordinates, e.g.
     * chunk 3 gives block 48.
     */
    private final int cellChunkX;
    private final int cellChunkZ;
    /**
     * Only input to islandFor on each generation call, so every chunk of the piece gets the same
     * island shape.
     */
    private final long worldSeed;
    /**
     * Sea level Y; every surface, root and box height is measured from it.
     */
    private final int sea;

    public SabaodyIslandPiece(int cellChunkX, int cellChunkZ, long worldSeed, int sea) {
        // Box is 128 blocks on X and Z from the cell corner, and Y runs from sea-48 to sea+80;
        // e.g. cellChunkX 2 and sea 63 give X 32..159 and Y 15..143.
        super(SabaodyStructures.ISLAND_PIECE.get(), 0, new BoundingBox(
                cellChunkX << 4, sea - 48, cellChunkZ << 4,
                (cellChunkX << 4) + 128 - 1, sea + 80,
                (cellChunkZ << 4) + 128 - 1));
        this.cellChunkX = cellChunkX;
        this.cellChunkZ = cellChunkZ;
        this.worldSeed = worldSeed;
        this.sea = sea;
    }

    /**
     * Restores a saved piece; the keys must match the ones written below, and worldSeed is read
     * back as a long.
     */
    public SabaodyIslandPiece(CompoundTag tag) {
        super(SabaodyStructures.ISLAND_PIECE.get(), tag);
        this.cellChunkX = tag.m_128451_("cellX");
        this.cellChunkZ = tag.m_128451_("cellZ");
        this.worldSeed = tag.m_128454_("worldSeed");
        this.sea = tag.m_128451_("sea");
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag) {
        // Writes the same four values that the tag constructor reads.
        tag.m_128405_("cellX", cellChunkX);
        tag.m_128405_("cellZ", cellChunkZ);
        tag.m_128356_("worldSeed", worldSeed);
        tag.m_128405_("sea", sea);
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager sm, ChunkGenerator gen, RandomSource rnd,
                            BoundingBox box, ChunkPos chunkPos, BlockPos pos) {
        SabaodyIslandShape.Island is = SabaodyIslandShape.islandFor(worldSeed);
        BoundingBox bb = m_73547_();
        // Intersects the piece box with the area being written; e.g. piece X 32..159 and area X
        // 48..63 give x0 48 and x1 63.
        int x0 = Math.max(box.m_162395_(), bb.m_162395_());
        int x1 = Math.min(box.m_162399_(), bb.m_162399_());
        int z0 = Math.max(box.m_162398_(), bb.m_162398_());
        int z1 = Math.min(box.m_162401_(), bb.m_162401_());
        // No overlap means nothing is placed and the biome repaint is skipped as well.
        if (x0 > x1 || z0 > z1) return;

        BlockState grass = SabaodyBlocks.SABAODY_GRASS.get().m_49966_();
        BlockState soil = SabaodyBlocks.SABAODY_SOIL.get().m_49966_();
        // Roots get property f_61362_ set to true; ground places them without put, so this value
        // stays as set.
        BlockState wetRoot = SabaodyBlocks.YARUKIMAN_ROOTS.get().m_49966_()
                .m_61124_(BlockStateProperties.f_61362_, true);

        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Order matters: ground clears non-air blocks above the surface first, so leaves, bubbles
        // and wheel parts placed later with air-only mode 2 find space.
        ground(level, box, is, x0, x1, z0, z1, grass, soil, wetRoot, m);
        trees(level, box, is, x0, x1, z0, z1);
        wheel(level, box, is);
        bubbles(level, box, is, x0, x1, z0, z1);
        paintIslandBiome(level, chunkPos, is);
    }

    /** Lays grass and soil on land columns and hangs wet roots along the shore. */
    private void ground(WorldGenLevel level, BoundingBox box, SabaodyIslandShape.Island is,
                        int x0, int x1, int z0, int z1, BlockState grass, BlockState soil,
                        BlockState wetRoot, BlockPos.MutableBlockPos m) {
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                // A value above 0 is land; values from just above -0.06 up to 0 form the shore
                // band that may get roots.
                double lv = SabaodyIslandShape.landValue(is, x, z);
                if (lv <= 0) {
                    if (lv > -0.06) {
                        // The column hash mixed with the anchor seed gives the same answer in any
                        // chunk, so roots line up across chunk borders.
                        int h = hash(SabaodyIslandShape.anchorSeed(is, x, z), x, z);
                        // Roughly one shore column in four gets a hanging root.
                        if ((h % 4) == 0) {
                            // Length is 6..13, since bits 4 to 6 of the hash add 0..7; e.g. h =
                            // 0x50 gives 6 + 5 = 11.
                            int len = 6 + ((h >> 4) & 7);
                            // Hangs down from one block below sea level and overwrites whatever is
                            // there.
                            for (int y = sea - 1; y >= sea - len; y--) {
                                level.m_7731_(m.m_122178_(x, y, z), wetRoot, 2);
                            }
                        }
                    }
                    continue;
                }
                int top = sea + SabaodyIslandShape.heightAboveSea(is, x, z);
                int depth = SabaodyIslandShape.soilDepth(is, x, z);
                level.m_7731_(m.m_122178_(x, top, z), grass, 2);
                // Soil always reaches at least 30 below sea level, however shallow the depth; e.g.
                // top 70, depth 4 and sea 63 give bottom 33.
                int bottom = Math.min(top - depth, sea - 30);
                for (int y = top - 1; y >= bottom; y--) {
                    level.m_7731_(m.m_122178_(x, y, z), soil, 2);
                }
                int guard = 0;
                // Adds up to 40 more soil blocks below, stopping early at the level's lower bound.
                for (int y = bottom - 1; guard++ < 40 && y > level.m_141937_(); y--) {
                    level.m_7731_(m.m_122178_(x, y, z), soil, 2);
                }
                // Clear everything above the surface.
                BlockState air = Blocks.f_50016_.m_49966_();
                // Clears up to 150 blocks above the grass, capped one below the level's upper
                // limit, and writes only where the block is not already air.
                for (int ay = top + 1, clearTop = Math.min(top + 150, level.m_151558_() - 1); ay <= clearTop; ay++) {
                    m.m_122178_(x, ay, z);
                    if (!level.m_8055_(m).m_60795_()) level.m_7731_(m, air, 2);
                }
            }
        }
    }

    /** Places every tree whose anchor can reach this area. */
    private void trees(WorldGenLevel level, BoundingBox box, SabaodyIslandShape.Island is,
                       int x0, int x1, int z0, int z1) {
        int g = SabaodyIslandShape.treeGrid();
        // Scans one extra grid cell on each side because a tree anchored in a neighbouring cell
        // can still reach into this area.
        for (int gx = Math.floorDiv(x0, g) - 1; gx <= Math.floorDiv(x1, g) + 1; gx++) {
            for (int gz = Math.floorDiv(z0, g) - 1; gz <= Math.floorDiv(z1, g) + 1; gz++) {
                BlockPos a = SabaodyIslandShape.treeAnchor(is, gx, gz);
                // Cells without a tree give null.
                if (a == null) continue;
                int tx = a.m_123341_();
                int tz = a.m_123343_();
                // Roots reach at most 18 blocks out and the canopy 11, so a 22-block margin
                // catches every tree that can touch the area.
                if (tx + 22 < x0 || tx - 22 > x1 || tz + 22 < z0 || tz - 22 > z1) continue;
                placeTree(level, box, is, tx, tz);
            }
        }
    }

    /**
     * Builds a hollow spherical bubble shell for every bubble anchor that can touch this area,
     * placed just above the surface at its anchor column.
     */
    private void bubbles(WorldGenLevel level, BoundingBox box, SabaodyIslandShape.Island is,
                         int x0, int x1, int z0, int z1) {
        int g = SabaodyIslandShape.bubbleGrid();
        BlockState bubble = SabaodyBlocks.BUBBLE_BLOCK.get().m_49966_();
        for (int gx = Math.floorDiv(x0, g) - 1; gx <= Math.floorDiv(x1, g) + 1; gx++) {
            for (int gz = Math.floorDiv(z0, g) - 1; gz <= Math.floorDiv(z1, g) + 1; gz++) {
                BlockPos a = SabaodyIslandShape.bubbleAnchor(is, gx, gz);
                if (a == null) continue;
                int bx = a.m_123341_(), bz = a.m_123343_();
                // Radius comes from a Random seeded by the anchor, so every chunk computes the
                // same bubble.
                Random r = new Random(SabaodyIslandShape.anchorSeed(is, bx, bz));
                // Radius is 5..11.
                int rad = 5 + r.nextInt(7);
                // Skips bubbles whose shell, plus one block of margin, misses the area.
                if (bx + rad + 1 < x0 || bx - rad - 1 > x1 || bz + rad + 1 < z0 || bz - rad - 1 > z1) continue;
                // Centre is raised by 35% of the radius, e.g. rad 10 raises it 3, so part of the
                // sphere lies in the ground; put's air-only mode leaves that part out.
                int by = sea + SabaodyIslandShape.heightAboveSea(is, bx, bz) + (int) (rad * 0.35);
                for (int dx = -rad - 1; dx <= rad + 1; dx++) {
                    for (int dy = -rad - 1; dy <= rad + 1; dy++) {
                        for (int dz = -rad - 1; dz <= rad + 1; dz++) {
                            double dd = Math.sqrt(dx * dx + dy * dy + dz * dz);
                            // Blocks within 0.8 of the radius form a shell about one to two blocks
                            // thick.
                            if (Math.abs(dd - rad) < 0.8) {
                                put(level, box, new BlockPos(bx + dx, by + dy, bz + dz), bubble, 2);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A radius-15 wheel of logs standing on the surface at the wheel anchor: the ring lies in
     * the XY plane with its axle along Z, and bubbles ride around the rim.
     */
    private void wheel(WorldGenLevel level, BoundingBox box, SabaodyIslandShape.Island is) {
        // A single anchor per island, the same in every chunk that runs this.
        BlockPos a = SabaodyIslandShape.wheelAnchor(is);
        int wxA = a.m_123341_(), wzA = a.m_123343_();
        if (!SabaodyIslandShape.isLand(is, wxA, wzA)) return; // anchor is not on land
        final int R = 15;                                     // ring radius
        int gy = sea + SabaodyIslandShape.heightAboveSea(is, wxA, wzA); // surface at the anchor column
        int hubY = gy + R + 4;   // hub height
        final int plat = 4;      // hub half-width along Z
        BlockState log = SabaodyBlocks.YARUKIMAN_LOG.get().m_49966_();
        BlockState bubble = SabaodyBlocks.BUBBLE_BLOCK.get().m_49966_();

        // Skip when the wheel cannot reach this box.
        if (wxA + R + 5 < box.m_162395_() || wxA - R - 5 > box.m_162399_()
                || wzA + plat + 2 < box.m_162398_() || wzA - plat - 2 > box.m_162401_()) return;

        // Bubbles centred on the rim reach about 3.35 past R, so the 4-block margin on X, and plat
        // + 1 on Z, covers every part.
        for (int x = wxA - R - 4; x <= wxA + R + 4; x++) {
            for (int z = wzA - plat - 1; z <= wzA + plat + 1; z++) {
                // Rim bottom is at hubY - R = gy + 4, so starting at the surface loses nothing of
                // the ring.
                for (int y = gy; y <= hubY + R + 4; y++) {
                    int dx = x - wxA, dy = y - hubY, dz = z - wzA;
                    double r = Math.hypot(dx, dy);
                    BlockState s = null;
                    // Tests run in order and the first match wins, so the axle takes precedence
                    // over rim and spokes where they overlap.
                    if (r < 2.3 && Math.abs(dz) <= 2) s = log;                    // axle along Z
                    else if (dx == 0 && dy == 0 && Math.abs(dz) <= 4) s = log;    // hub cap
                    else if (Math.abs(dz) == 4 && Math.abs(dx) <= 1 && y <= hubY) s = log; // paddle cheeks
                    else if (Math.abs(dz) <= 1 && Math.abs(r - R) < 0.8) s = log; // wheel rim in the XY plane
                    else if (dz == 0 && r <= R) {                                 // wheel spokes
                        // Twelve spokes every 30 degrees; perp is the distance from the spoke
                        // line, and along >= 0 keeps only the half running out from the hub, e.g.
                        // k 0 at dx 5, dy 0 gives perp 0 and along 5, a log.
                        for (int k = 0; k < 12; k++) {
                            double ang = Math.PI * k / 6.0;
                            double perp = Math.abs(dx * Math.sin(ang) - dy * Math.cos(ang));
                            double along = dx * Math.cos(ang) + dy * Math.sin(ang);
                            if (along >= 0 && perp < 0.6) { s = log; break; }
                        }
                    }
                    if (s == null) {
                        // a few captured bubbles riding the rim
                        for (int k = 0; k < 12; k++) {
                            double ang = Math.PI * k / 6.0;
                            double px = R * Math.cos(ang);
                            double py = R * Math.sin(ang);
                            double dd = Math.sqrt((dx - px) * (dx - px) + (dy - py) * (dy - py) + dz * dz);
                            if (Math.abs(dd - 2.6) < 0.75) { s = bubble; break; }
                        }
                    }
                    // Mode 2 puts wheel parts only into air, so they never replace terrain or
                    // trees.
                    if (s != null) put(level, box, new BlockPos(x, y, z), s, 2);
                }
            }
        }
    }

    /**
     * Paints the island biome over chunks overlapping the island's bounds, on columns that are
     * on or close to land; other columns keep their existing biome.
     */
    private void paintIslandBiome(WorldGenLevel level, ChunkPos chunkPos, SabaodyIslandShape.Island is) {
        // Chunks lying wholly outside the island's min and max bounds keep their biomes.
        if (chunkPos.m_45608_() < is.minX || chunkPos.m_45604_() > is.maxX
                || chunkPos.m_45609_() < is.minZ || chunkPos.m_45605_() > is.maxZ) return;
        Holder<Biome> sabaody;
        // Any failure during the lookup, errors included, leaves the biomes as they are.
        try {
            sabaody = level.m_9598_()
                    .m_175515_(Registries.f_256952_)
                    .m_246971_(SabaodyBiomes.SABAODY);
        } catch (Throwable t) {
            return; // biome not available — leave the chunk's biome alone
        }
        ChunkAccess chunk =
                level.m_6325_(chunkPos.f_45578_, chunkPos.f_45579_);
        // The resolver gets quarter coordinates; QuartPos converts them to block coordinates
        // before the land test.
        chunk.m_183442_((qx, qy, qz, sampler) -> {
            int bx = QuartPos.m_175402_(qx), bz = QuartPos.m_175402_(qz);
            // The -0.05 threshold is a little below 0, so the shore band just outside the land
            // also gets the island biome.
            if (SabaodyIslandShape.landValue(is, bx, bz) > -0.05) return sabaody;
            return chunk.m_203495_(qx, qy, qz); // otherwise keep the existing biome
        }, null);
    }

    // ---------- living landscape: trees ----------

    private void placeTree(WorldGenLevel level, BoundingBox box, SabaodyIslandShape.Island is,
                           int tx, int tz) {
        // Trunk base is the surface height at the anchor, the same height ground uses for grass.
        int base = sea + SabaodyIslandShape.heightAboveSea(is, tx, tz);
        // All sizes and leaf gaps come from one Random seeded by the anchor; the order of draws
        // must stay fixed or trees will differ between chunks.
        Random r = new Random(SabaodyIslandShape.anchorSeed(is, tx, tz));
        // Trunk height is 24..40, canopy radius 8..11, root count 6..8 and base root length 7..11.
        int h = 24 + r.nextInt(17);
        int canopy = 8 + r.nextInt(4);
        int roots = 6 + r.nextInt(3);
        int rootLen = 7 + r.nextInt(5);
        BlockState log = SabaodyBlocks.YARUKIMAN_LOG.get().m_49966_();
        BlockState root = SabaodyBlocks.YARUKIMAN_ROOTS.get().m_49966_();
        BlockState leaves = SabaodyBlocks.YARUKIMAN_LEAVES.get().m_49966_()
                .m_61124_(LeavesBlock.f_54419_, true);

        for (int y = 0; y < h; y++) {
            // The lower third of the trunk is thicker, radius 3 below h/3 and 2 above; the +1 in
            // the disc test widens each layer slightly.
            int rad = y < h / 3 ? 3 : 2;
            for (int dx = -rad; dx <= rad; dx++) {
                for (int dz = -rad; dz <= rad; dz++) {
                    if (dx * dx + dz * dz <= rad * rad + 1) {
                        // The bottom two layers use overwrite mode 1 so the trunk replaces the
                        // grass; higher layers fill only open or water spots.
                        put(level, box, new BlockPos(tx + dx, base + y, tz + dz), log, y <= 1 ? 1 : 0);
                    }
                }
            }
        }
        for (int i = 0; i < roots; i++) {
            // Roots are spaced evenly around the trunk, each turned by up to 0.4 radians.
            double ang = Math.PI * 2 * i / roots + r.nextDouble() * 0.4;
            double len = rootLen + r.nextInt(5);
            int peak = 8 + r.nextInt(4);
            for (double s = 0; s <= len; s += 0.5) {
                double f = s / len;
                // Each root starts 3 blocks out and arcs down along peak times (1 - f squared);
                // e.g. peak 10 at half length gives 7.5, rounded to 8.
                int x = (int) Math.round(Math.cos(ang) * (3.0 + s));
                int z = (int) Math.round(Math.sin(ang) * (3.0 + s));
                int y = (int) Math.round(peak * (1.0 - f * f));
                put(level, box, new BlockPos(tx + x, base + y, tz + z), root, 0);
                // The block below makes each root two blocks tall.
                put(level, box, new BlockPos(tx + x, base + y - 1, tz + z), root, 0);
            }
        }
        int c = canopy;
        for (int dx = -c; dx <= c; dx++) {
            for (int dy = -3; dy <= 5; dy++) {
                for (int dz = -c; dz <= c; dz++) {
                    // Ellipsoid test with horizontal radius c and a vertical half-axis of sqrt 20,
                    // about 4.47, cut to dy -3..5 around the trunk top.
                    double d = (double) (dx * dx) / (c * c) + (dy * dy) / 20.0 + (double) (dz * dz) / (c * c);
                    // About one leaf spot in eight stays empty; the draw happens even for spots
                    // outside the box, so the sequence is the same in every chunk.
                    if (d <= 1.0 && r.nextInt(8) != 0) {
                        put(level, box, new BlockPos(tx + dx, base + h + dy, tz + dz), leaves, 2);
                    }
                }
            }
        }
    }

    /** mode: 0 = field block (only replaces air/replaceable/water), 1 = overwrite, 2 = air only. */
    private static void put(WorldGenLevel level, BoundingBox box, BlockPos p, BlockState s, int mode) {
        // Positions outside the current write area are dropped, which keeps each call's writes
        // within its own area.
        if (!box.m_71051_(p)) return;
        BlockState old = level.m_8055_(p);
        // Mode 1 writes anything; mode 2 needs air; mode 0 also accepts replaceable blocks and
        // water.
        boolean ok = mode == 1
                || (mode == 2 ? old.m_60795_()
                        : old.m_60795_() || old.m_247087_() || level.m_6425_(p).m_205070_(FluidTags.f_13131_));
        if (!ok) return;
        // States with property f_61362_ get it set to whether water is at the spot, so roots
        // placed through put are wet only in water.
        if (s.m_61138_(BlockStateProperties.f_61362_)) {
            s = s.m_61124_(BlockStateProperties.f_61362_, level.m_6425_(p).m_205070_(FluidTags.f_13131_));
        }
        level.m_7731_(p, s, 2);
    }

    /** Deterministic per-column hash. */
    private static int hash(long seed, int x, int z) {
        // Mixes seed and coordinates with multiplies and shifts; equal inputs always give equal
        // results.
        long h = seed ^ ((long) x * 0x9E3779B97F4A7C15L) ^ ((long) z * 0xC2B2AE3D27D4EB4FL);
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 29;
        // Masking off the sign bit keeps the result non-negative, so the h % 4 test in ground sees
        // only 0..3.
        return (int) (h & 0x7FFFFFFF);
    }
}
