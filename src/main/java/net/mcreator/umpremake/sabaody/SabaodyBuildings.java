/*
 * Builds the Sabaody city block by block into a world-generation level, clipped to one structure
 * piece's box, on flat ground whose surface and foundation heights come from a shared Terrain.
 * city is the top-level entry: it levels the footprint with flatten, then calls town, house,
 * marineBase, wheel, path, lampPost, sphere and foreignTemplate, all of which write through fill,
 * set or setIfAir. Most helpers overwrite whatever is there, so call order decides which feature
 * wins where two overlap. Only sphere, setIfAir and wheel leave non-air blocks alone.
 */
package net.mcreator.umpremake.sabaody;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Building helpers for the Sabaody structures.
 * <p>
 * Every write is clipped to the structure piece's bounding box, so parts that
 * stick out of the piece are simply skipped.
 */
final class SabaodyBuildings {
    // Flat terrain: gy is the ground level, fy the bottom of the foundations.
    static final class Terrain {
        /**
         * gy is the y of the walkable surface (path, floor and grass layer), and fy is where soil
         * filling starts below it.
         */
        final int gy, fy;

        Terrain(int gy, int fy) {
            this.gy = gy;
            this.fy = fy;
        }

        /**
         * Returns gy for every column, so every helper that samples top places its structure at
         * one shared height.
         */
        int top(int x, int z) {
            return gy;
        }

        /**
         * Accepts every column, so the corner checks in house and marineBase never reject a
         * footprint.
         */
        boolean ok(int x, int z) {
            return true;
        }
    }

    /**
     * Each material accessor resolves the registered block through get() on every call and returns
     * its default state.
     */
    static BlockState planks() {
        return SabaodyBlocks.SABAODY_PLANKS.get().m_49966_();
    }

    static BlockState bricks() {
        return SabaodyBlocks.SABAODY_BRICKS.get().m_49966_();
    }

    static BlockState roof() {
        return SabaodyBlocks.SABAODY_ROOF.get().m_49966_();
    }

    static BlockState marine() {
        return SabaodyBlocks.MARINE_BRICKS.get().m_49966_();
    }

    static BlockState pathB() {
        return SabaodyBlocks.SABAODY_PATH.get().m_49966_();
    }

    static BlockState lamp() {
        return SabaodyBlocks.SABAODY_LAMP.get().m_49966_();
    }

    static BlockState log() {
        return SabaodyBlocks.YARUKIMAN_LOG.get().m_49966_();
    }

    static BlockState bubble() {
        return SabaodyBlocks.BUBBLE_BLOCK.get().m_49966_();
    }

    static BlockState soil() {
        return SabaodyBlocks.SABAODY_SOIL.get().m_49966_();
    }

    static BlockState air() {
        return Blocks.f_50016_.m_49966_();
    }

    /**
     * Corners may be given in any order: each axis is normalised with min/max and then clamped to
     * the box. For example, x1=10, x2=4 with box x 0..7 gives 4..7. A region fully outside the box
     * ends with min greater than max, so the loops place nothing.
     */
    static void fill(WorldGenLevel level, BoundingBox bb, int x1, int y1, int z1, int x2, int y2, int z2, BlockState state) {
        int minX = Math.max(Math.min(x1, x2), bb.m_162395_());
        int maxX = Math.min(Math.max(x1, x2), bb.m_162399_());
        int minY = Math.max(Math.min(y1, y2), bb.m_162396_());
        int maxY = Math.min(Math.max(y1, y2), bb.m_162400_());
        int minZ = Math.max(Math.min(z1, z2), bb.m_162398_());
        int maxZ = Math.min(Math.max(z1, z2), bb.m_162401_());
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++)
                    level.m_7731_(mp.m_122178_(x, y, z), state, 2);
            }
        }
    }

    /**
     * Places a single block, but only when the position lies inside the box.
     */
    static void set(WorldGenLevel level, BoundingBox bb, int x, int y, int z, BlockState state) {
        if (bb.m_260866_(x, y, z))
            level.m_7731_(new BlockPos(x, y, z), state, 2);
    }

    // ---- Roads ----

    static void path(WorldGenLevel level, BoundingBox bb, Terrain t, int x1, int z1, int x2, int z2) {
        // Unlike fill, this clamps without reordering, so callers must pass x1<=x2 and z1<=z2.
        // Otherwise, or when the strip misses the box, it returns without writing.
        int minX = Math.max(x1, bb.m_162395_()), maxX = Math.min(x2, bb.m_162399_());
        int minZ = Math.max(z1, bb.m_162398_()), maxZ = Math.min(z2, bb.m_162401_());
        if (minX > maxX || minZ > maxZ)
            return;
        // Lays three layers: soil from fy up to gy-1, the path block at gy, and four blocks of air
        // above it. The air layer erases anything built earlier over the strip, which is why lamp
        // posts are placed after their roads.
        fill(level, bb, minX, t.fy, minZ, maxX, t.gy - 1, maxZ, soil());
        fill(level, bb, minX, t.gy, minZ, maxX, t.gy, maxZ, pathB());
        fill(level, bb, minX, t.gy + 1, minZ, maxX, t.gy + 4, maxZ, air());
    }

    // ---- Props ----

    static void lampPost(WorldGenLevel level, BoundingBox bb, Terrain t, int x, int z) {
        // The column test uses the box's lowest y only so that the check is horizontal. The post
        // is three logs from ground+1 to ground+3, with the lamp at ground+4.
        if (!t.ok(x, z) || !bb.m_260866_(x, bb.m_162396_(), z))
            return;
        int ground = t.top(x, z);
        fill(level, bb, x, ground + 1, z, x, ground + 3, z, log());
        set(level, bb, x, ground + 4, z, lamp());
    }

    /**
     * Draws a hollow shell rather than a ball: a block is placed when its distance from the centre
     * is within 0.8 of rad. With rad=3, (3,0,0) at 3.0 and (2,2,0) at 2.83 qualify, but (2,0,0) at
     * 2.0 and (0,0,4) at 4.0 do not. Only air is replaced, so a lamp post inside the shell
     * survives.
     */
    static void sphere(WorldGenLevel level, BoundingBox bb, int cx, int cy, int cz, int rad, BlockState state) {
        for (int dx = -rad - 1; dx <= rad + 1; dx++) {
            for (int dy = -rad - 1; dy <= rad + 1; dy++) {
                for (int dz = -rad - 1; dz <= rad + 1; dz++) {
                    double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    int x = cx + dx, y = cy + dy, z = cz + dz;
                    if (Math.abs(d - rad) < 0.8 && bb.m_260866_(x, y, z) && level.m_8055_(new BlockPos(x, y, z)).m_60795_())
                        level.m_7731_(new BlockPos(x, y, z), state, 2);
                }
            }
        }
    }

    // ---- Houses ----
    // kind 0 = plain house, 1 = inn, 2 = mansion. doorZ = true puts the door
    // on the north wall (low z), otherwise on the south wall.

    static void house(WorldGenLevel level, BoundingBox bb, Terrain t, int x0, int z0, int w, int d, int h, BlockState wall, int kind, boolean doorZ) {
        // Checks the four footprint corners against the terrain.
        if (!t.ok(x0, z0) || !t.ok(x0 + w - 1, z0) || !t.ok(x0, z0 + d - 1) || !t.ok(x0 + w - 1, z0 + d - 1))
            return;
        // Skips the house when the footprint plus a two-block margin misses the box. The margin
        // covers the roof overhang at x0-1 and x0+w and the mansion pillars at z0+d.
        if (x0 + w + 2 < bb.m_162395_() || x0 - 2 > bb.m_162399_() || z0 + d + 2 < bb.m_162398_() || z0 - 2 > bb.m_162401_())
            return;
        // Ground is sampled at the footprint centre and used for the whole house.
        int ground = t.top(x0 + w / 2, z0 + d / 2);
        BlockState log = log(), bubbleB = bubble(), lampB = lamp(), floor = planks(), roofB = roof();
        // The four fills must stay in this order: foundation soil, plank floor, a solid block of
        // wall material, then hollowing the interior. Together they leave a one-block-thick shell.
        fill(level, bb, x0, t.fy, z0, x0 + w - 1, ground - 1, z0 + d - 1, soil());
        fill(level, bb, x0, ground, z0, x0 + w - 1, ground, z0 + d - 1, floor);
        fill(level, bb, x0, ground + 1, z0, x0 + w - 1, ground + h, z0 + d - 1, wall);
        fill(level, bb, x0 + 1, ground + 1, z0 + 1, x0 + w - 2, ground + h, z0 + d - 2, air());
        // yarukiman log corner posts, full wall height
        for (int c = 0; c < 4; c++) {
            // Bits of c pick the corner: c=0 gives (x0,z0), 1 gives (x0+w-1,z0), 2 gives
            // (x0,z0+d-1) and 3 gives the opposite corner.
            int cx = (c & 1) == 0 ? x0 : x0 + w - 1;
            int cz = (c & 2) == 0 ? z0 : z0 + d - 1;
            fill(level, bb, cx, ground + 1, cz, cx, ground + h, cz, log);
        }
        // bubble-block windows on all four walls: two rows on tall houses
        int winA = 2, winH = h >= 5 ? 2 : 1;
        // Window rows start at ground+2. Houses with h>=8 get a second row at ground+5, and houses
        // with h>=5 get two-high windows. So h=4 gives one single-block row, while h=9 gives rows
        // at +2..+3 and +5..+6.
        int[] levels = h >= 8 ? new int[]{winA, winA + 3} : new int[]{winA};
        for (int rowY : levels) {
            int wy = ground + rowY;
            // Windows sit every 3 blocks, starting 2 in from one corner and staying 2 away from
            // the other. For w=9 that gives x0+2 and x0+5.
            for (int wx = x0 + 2; wx <= x0 + w - 3; wx += 3) {
                fill(level, bb, wx, wy, z0, wx, wy + winH - 1, z0, bubbleB);
                fill(level, bb, wx, wy, z0 + d - 1, wx, wy + winH - 1, z0 + d - 1, bubbleB);
            }
            for (int wz = z0 + 2; wz <= z0 + d - 3; wz += 3) {
                fill(level, bb, x0, wy, wz, x0, wy + winH - 1, wz, bubbleB);
                fill(level, bb, x0 + w - 1, wy, wz, x0 + w - 1, wy + winH - 1, wz, bubbleB);
            }
        }
        // doorway: wider and taller at the mansion
        int doorW = kind == 2 ? 5 : 3, doorH = kind == 2 ? 5 : 3;
        // Chooses the z of the wall to cut. doorZ=true selects the north wall z0, otherwise the
        // south wall z0+d-1.
        int doorAxis = doorZ ? z0 : z0 + d - 1;
        // The door is centred on x0+w/2 and is cut after the windows and posts, so it replaces
        // them in its span. For w=9, the door spans x0+3..x0+5 and is 3 high. For the mansion's
        // w=25, it spans x0+10..x0+14 and is 5 high.
        fill(level, bb, x0 + w / 2 - doorW / 2, ground + 1, doorAxis, x0 + w / 2 + doorW / 2, ground + doorH, doorAxis, air());
        // roofs
        int roofY = ground + h + 1;
        // A flat roof layer sits one block above the walls and overhangs by one block on every
        // side.
        fill(level, bb, x0 - 1, roofY, z0 - 1, x0 + w, roofY, z0 + d, roofB);
        // gable roof: rows stepping inward from both ends up to the ridge
        for (int i = 1; z0 - 1 + i <= z0 + d - i; i++) {
            // zl and zr are the two roof rows for this step.
            int y = roofY + i, zl = z0 - 1 + i, zr = z0 + d - i;
            fill(level, bb, x0 - 1, y, zl, x0 + w, y, zl, roofB);
            if (zr != zl)
                fill(level, bb, x0 - 1, y, zr, x0 + w, y, zr, roofB);
            // Fills the triangular gable ends with wall material between the two roof rows, on the
            // end walls x0 and x0+w-1.
            if (zr - zl >= 2) {
                fill(level, bb, x0, y, zl + 1, x0, y, zr - 1, wall);
                fill(level, bb, x0 + w - 1, y, zl + 1, x0 + w - 1, y, zr - 1, wall);
            }
        }
        // interiors
        if (kind == 1) {
            // inn: log counter, shelf along the back wall, log seats and ceiling lamps
            fill(level, bb, x0 + 2, ground + 1, z0 + 3, x0 + w - 4, ground + 1, z0 + 3, log);
            // A shelf runs along the north wall: planks at ground+2 with bubble blocks above them
            // at ground+3.
            fill(level, bb, x0 + 2, ground + 2, z0 + 1, x0 + w - 3, ground + 2, z0 + 1, floor);
            fill(level, bb, x0 + 2, ground + 3, z0 + 1, x0 + w - 3, ground + 3, z0 + 1, bubbleB);
            // Seats go every 2 blocks in the row two behind the counter.
            for (int cx = x0 + 3; cx <= x0 + w - 5; cx += 2)
                set(level, bb, cx, ground + 1, z0 + 5, log);
            // Lamps hang in the top interior layer every 4 blocks along the middle z line.
            for (int cx = x0 + 3; cx <= x0 + w - 4; cx += 4)
                set(level, bb, cx, ground + h, z0 + d / 2, lampB);
        } else if (kind == 2) {
            // mansion: plank platform, rows of log seats around a centre aisle,
            // ceiling lamps and log pillars behind the back wall
            fill(level, bb, x0 + 3, ground + 1, z0 + 2, x0 + w - 4, ground + 1, z0 + 5, floor);
            // Seat rows are placed every 3 blocks from z0+9. Columns within 1 of the centre x are
            // skipped to form a 3-wide aisle. For w=25, the centre is x0+12 and the aisle is
            // x0+11..x0+13.
            for (int pz = z0 + 9; pz <= z0 + d - 4; pz += 3)
                for (int px = x0 + 3; px <= x0 + w - 4; px++)
                    if (Math.abs(px - (x0 + w / 2)) > 1)
                        set(level, bb, px, ground + 1, pz, log);
            // Ceiling lamps are set on a 5-block grid at the top interior layer.
            for (int cx = x0 + 4; cx <= x0 + w - 5; cx += 5)
                for (int cz = z0 + 4; cz <= z0 + d - 4; cz += 5)
                    set(level, bb, cx, ground + h, cz, lampB);
            // Pillars stand at z0+d, one block outside the back wall. Any pillar within 3 of the
            // centre is skipped. For w=25, candidates are x0+2, 6, 10, 14, 18 and 22; the 10 and
            // 14 fall within 3 of x0+12 and are dropped, leaving four pillars.
            for (int bx = x0 + 2; bx <= x0 + w - 3; bx += 4)
                if (Math.abs(bx - (x0 + w / 2)) > 3)
                    fill(level, bb, bx, ground + 1, z0 + d, bx, ground + h, z0 + d, log);
        } else {
            // plain house: two log blocks as furniture and a ceiling lamp
            set(level, bb, x0 + 2, ground + 1, z0 + 2, log);
            set(level, bb, x0 + w - 3, ground + 1, z0 + d - 3, log);
            set(level, bb, x0 + w / 2, ground + h, z0 + d / 2, lampB);
        }
    }

    // ---- Towns ----

    static void town(WorldGenLevel level, BoundingBox bb, Terrain t, int cx, int cz) {
        // Every town feature is laid out relative to x0,z0, which is shifted from the given
        // centre.
        int x0 = cx - 2, z0 = cz - 8;
        // crossing roads
        path(level, bb, t, x0 - 8, z0 - 8, x0 + 7, z0 + 7);
        // The three east-west avenues are each 3 wide, centred on z0-10, z0+10 and z0+20. A 4-wide
        // lane (x0-2..x0+1) crosses them north to south.
        path(level, bb, t, x0 - 32, z0 - 11, x0 + 36, z0 - 9);
        path(level, bb, t, x0 - 32, z0 + 9, x0 + 34, z0 + 11);
        path(level, bb, t, x0 - 32, z0 + 19, x0 + 34, z0 + 21);
        path(level, bb, t, x0 - 2, z0 - 11, x0 + 1, z0 + 26);
        // lamp post under a bubble shell on the central square
        int ground = t.gy;
        // The central post is four logs high with the lamp at +5. The sphere is centred at +4 with
        // radius 3 and fills only air, so the post stays intact inside it.
        fill(level, bb, x0, ground + 1, z0, x0, ground + 4, z0, log());
        set(level, bb, x0, ground + 5, z0, lamp());
        sphere(level, bb, x0, ground + 4, z0, 3, bubble());
        // lamp posts every 12 blocks along the avenues
        for (int lx = x0 - 30; lx <= x0 + 34; lx += 12) {
            // Posts stand on each avenue's centre line at x offsets -30, -18, -6, 6, 18 and 30,
            // and come after the paths so the road's air layer cannot erase them.
            lampPost(level, bb, t, lx, z0 - 10);
            lampPost(level, bb, t, lx, z0 + 10);
            lampPost(level, bb, t, lx, z0 + 20);
        }
        // three rows of houses along the avenues, alternating planks and bricks
        int[] offs = {-30, -20, -10, 3, 13, 23};
        // Each index i is one column holding three houses, 7 deep and 4 high. The x offsets keep
        // the houses clear of the central lane.
        int[] ws = {9, 9, 8, 9, 9, 8};
        for (int i = 0; i < offs.length; i++) {
            // Adjacent columns alternate materials, and the middle row takes the opposite material
            // to the outer rows.
            BlockState front = i % 2 == 0 ? planks() : bricks();
            BlockState side = i % 2 == 0 ? bricks() : planks();
            // The first two rows have doors on their south walls (z0-13 and z0+18), facing the
            // avenues at z0-9 and z0+19. The third row's door is on its north wall z0+22 and faces
            // the z0+21 avenue edge.
            house(level, bb, t, x0 + offs[i], z0 - 19, ws[i], 7, 4, front, 0, false);
            house(level, bb, t, x0 + offs[i], z0 + 12, ws[i], 7, 4, side, 0, false);
            house(level, bb, t, x0 + offs[i], z0 + 22, ws[i], 7, 4, front, 0, true);
        }
    }

    // ---- Marine base ----

    private static void tower(WorldGenLevel level, BoundingBox bb, int groundY, int tx, int tz) {
        // Builds a 5x5 marine-brick column from ground+1 to +12, hollowed to 3x3 up to +11 so the
        // top layer stays solid. Windows are centred on each face at +4 and +8. A 7x7 overhanging
        // platform sits at +12, with merlons above it and a lamp inside at +11.
        BlockState m = marine(), b = bubble();
        fill(level, bb, tx, groundY + 1, tz, tx + 4, groundY + 12, tz + 4, m);
        fill(level, bb, tx + 1, groundY + 1, tz + 1, tx + 3, groundY + 11, tz + 3, air());
        for (int wy : new int[]{groundY + 4, groundY + 8}) {
            set(level, bb, tx + 2, wy, tz, b);
            set(level, bb, tx + 2, wy, tz + 4, b);
            set(level, bb, tx, wy, tz + 2, b);
            set(level, bb, tx + 4, wy, tz + 2, b);
        }
        fill(level, bb, tx - 1, groundY + 12, tz - 1, tx + 5, groundY + 12, tz + 5, m);
        // Merlons go on edge cells with an even coordinate sum. For negative odd sums Java's %
        // gives -1, which is still not 0, so the alternation holds everywhere.
        for (int cx = tx - 1; cx <= tx + 5; cx++)
            for (int cz = tz - 1; cz <= tz + 5; cz++)
                if ((cx == tx - 1 || cx == tx + 5 || cz == tz - 1 || cz == tz + 5) && (cx + cz) % 2 == 0)
                    set(level, bb, cx, groundY + 13, cz, m);
        set(level, bb, tx + 2, groundY + 11, tz + 2, lamp());
    }

    static void marineBase(WorldGenLevel level, BoundingBox bb, Terrain t, int bx, int bz) {
        // The base is 36 by 24 with 6-high walls. bw and bd also position the towers, gate and
        // hall, so change them together.
        int bw = 36, bd = 24, wallH = 6;
        if (!t.ok(bx, bz) || !t.ok(bx + bw - 1, bz) || !t.ok(bx, bz + bd - 1) || !t.ok(bx + bw - 1, bz + bd - 1))
            return;
        if (bx + bw + 2 < bb.m_162395_() || bx - 2 > bb.m_162399_() || bz + bd + 2 < bb.m_162398_() || bz - 2 > bb.m_162401_())
            return;
        int ground = t.top(bx + bw / 2, bz + bd / 2);
        BlockState m = marine(), b = bubble(), lampB = lamp(), log = log();
        // Soil foundation below, a path-block yard floor at ground.
        fill(level, bb, bx, t.fy, bz, bx + bw - 1, ground - 1, bz + bd - 1, soil());
        fill(level, bb, bx, ground, bz, bx + bw - 1, ground, bz + bd - 1, pathB());
        // perimeter with south gate, merlon crenellations on top
        fill(level, bb, bx, ground + 1, bz, bx + bw - 1, ground + wallH, bz + bd - 1, m);
        // Hollowing after the solid fill leaves a one-block perimeter wall.
        fill(level, bb, bx + 1, ground + 1, bz + 1, bx + bw - 2, ground + wallH, bz + bd - 2, air());
        // Crenellations sit one block above the wall top, on alternating edge cells, using the
        // same parity rule as the towers.
        for (int cx = bx; cx < bx + bw; cx++)
            for (int cz = bz; cz < bz + bd; cz++)
                if ((cx == bx || cx == bx + bw - 1 || cz == bz || cz == bz + bd - 1) && (cx + cz) % 2 == 0)
                    set(level, bb, cx, ground + wallH + 1, cz, m);
        // The gate is centred on x in the south wall: 5 wide (gate-2..gate+2) and 4 high, with
        // lamps one block outside the wall at the sides.
        int gate = bx + bw / 2;
        fill(level, bb, gate - 2, ground + 1, bz + bd - 1, gate + 2, ground + 4, bz + bd - 1, air());
        set(level, bb, gate - 3, ground + 4, bz + bd, lampB);
        set(level, bb, gate + 3, ground + 4, bz + bd, lampB);
        // corner towers
        tower(level, bb, ground, bx, bz);
        // Towers are 5 wide, so they start bw-5 or bd-5 from the origin to sit flush in the
        // corners. They are built after the wall and hollow out its corner columns.
        tower(level, bb, ground, bx + bw - 5, bz);
        tower(level, bb, ground, bx, bz + bd - 5);
        tower(level, bb, ground, bx + bw - 5, bz + bd - 5);
        // main hall: bubble-block windows on four sides, flat crenellated roof, wide entrance
        int hx = bx + bw / 2 - 7, hz = bz + 3, hw = 14, hd = 10, hh = 8;
        // The hall runs from hx=bx+11 to bx+24 and from bz+3 to bz+12. It is filled up to ground+9
        // and hollowed to ground+8, leaving a one-block ceiling.
        fill(level, bb, hx, ground + 1, hz, hx + hw - 1, ground + hh + 1, hz + hd - 1, m);
        fill(level, bb, hx + 1, ground + 1, hz + 1, hx + hw - 2, ground + hh, hz + hd - 2, air());
        // Windows repeat every 3 blocks at heights +3 and +6. With hw=14 they fall at hx+2, 5, 8
        // and 11. With hd=10 they fall at hz+2 and 5.
        for (int wy : new int[]{ground + 3, ground + 6}) {
            for (int wx = hx + 2; wx <= hx + hw - 3; wx += 3) {
                set(level, bb, wx, wy, hz, b);
                set(level, bb, wx, wy, hz + hd - 1, b);
            }
            for (int wz = hz + 2; wz <= hz + hd - 3; wz += 3) {
                set(level, bb, hx, wy, wz, b);
                set(level, bb, hx + hw - 1, wy, wz, b);
            }
        }
        // The 3-wide, 3-high entrance is cut in the hall's south face, facing the gate.
        fill(level, bb, hx + 6, ground + 1, hz + hd - 1, hx + 8, ground + 3, hz + hd - 1, air());
        // The roof sits at ground+hh+2 and overhangs by one block, with merlons one layer above
        // it.
        fill(level, bb, hx - 1, ground + hh + 2, hz - 1, hx + hw, ground + hh + 2, hz + hd, m);
        for (int cx = hx - 1; cx <= hx + hw; cx++)
            for (int cz = hz - 1; cz <= hz + hd; cz++)
                if ((cx == hx - 1 || cx == hx + hw || cz == hz - 1 || cz == hz + hd) && (cx + cz) % 2 == 0)
                    set(level, bb, cx, ground + hh + 3, cz, m);
        // Four lamps are set in the top interior layer (ground+hh), just under the ceiling.
        for (int cx : new int[]{hx + 3, hx + 10})
            for (int cz : new int[]{hz + 3, hz + 6})
                set(level, bb, cx, ground + hh, cz, lampB);
        // flagpole topped with a lamp
        fill(level, bb, hx + 7, ground + hh + 3, hz + 5, hx + 7, ground + hh + 11, hz + 5, log);
        // The flag is a 4-by-2 marine-brick banner beside the pole near its top. The pole runs
        // from ground+hh+3 to +11, with the lamp one block higher.
        fill(level, bb, hx + 8, ground + hh + 9, hz + 5, hx + 11, ground + hh + 10, hz + 5, m);
        set(level, bb, hx + 7, ground + hh + 12, hz + 5, lampB);
        // Two lamp posts stand in the yard, 6 blocks north of the south wall.
        lampPost(level, bb, t, bx + 8, bz + bd - 6);
        lampPost(level, bb, t, bx + bw - 9, bz + bd - 6);
    }

    // ---- Foreign templates ----

    static void foreignTemplate(WorldGenLevel level, StructureTemplateManager templates, BoundingBox bb, RandomSource rand, int x, int y, int z, String id) {
        // Loads a template by id from the manager. Any exception during lookup, such as a
        // malformed id, ends the call silently.
        StructureTemplate template;
        try {
            template = templates.m_230359_(new ResourceLocation(id));
        } catch (Throwable e) {
            return;
        }
        if (template == null || template.m_163801_().m_123341_() <= 1)
            return; // missing or empty template
        // Places the template with position and pivot both at (x,y,z), passing the piece box to
        // the place settings, with update flag 2.
        template.m_230328_(level, new BlockPos(x, y, z), new BlockPos(x, y, z), new StructurePlaceSettings().m_74381_(bb), rand, 2);
    }

    /**
     * Writes only into air inside the box, so it never overwrites what other helpers have already
     * built.
     */
    static void setIfAir(WorldGenLevel level, BoundingBox bb, int x, int y, int z, BlockState state) {
        if (bb.m_260866_(x, y, z) && level.m_8055_(new BlockPos(x, y, z)).m_60795_())
            level.m_7731_(new BlockPos(x, y, z), state, 2);
    }

    /**
     * Levels the footprint to {@code groundY}: lower columns are filled with
     * soil and topped with grass, everything above is cleared to air.
     */
    static void flatten(WorldGenLevel level, BoundingBox bb, int cx, int cz, int hx, int hz, int groundY) {
        // Only the box's part of the (2hx+1) by (2hz+1) footprint is visited.
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        for (int x = Math.max(cx - hx, bb.m_162395_()); x <= Math.min(cx + hx, bb.m_162399_()); x++) {
            for (int z = Math.max(cz - hz, bb.m_162398_()); z <= Math.min(cz + hz, bb.m_162401_()); z++) {
                int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z);
                // Compares the column's surface heightmap value with groundY. With groundY=64, a
                // value of 60 gets soil at 60..63 and grass at 64. A value of 70 gets air at
                // 65..70. A value of 64 is left alone, and so is the block at groundY in a cleared
                // column.
                if (top < groundY) {
                    // raise the column to the ground line and lay grass on top
                    for (int y = top; y < groundY; y++)
                        level.m_7731_(mp.m_122178_(x, y, z), soil(), 2);
                    level.m_7731_(mp.m_122178_(x, groundY, z), SabaodyBlocks.SABAODY_GRASS.get().m_49966_(), 2);
                } else if (top > groundY) {
                    for (int y = groundY + 1; y <= top; y++)
                        level.m_7731_(mp.m_122178_(x, y, z), air(), 2);
                }
            }
        }
    }

    /**
     * The central city: levelled ground, two towns, a mansion and two inns in
     * the west, the marine base and the ferris wheel in the north-east, a lamp
     * square at the centre, a row of houses in the south, the main roads with
     * lamp posts and a few minepiece templates.
     */
    static void city(WorldGenLevel level, StructureTemplateManager templates, RandomSource rand, BoundingBox bb, Terrain t, int cx, int cz) {
        // Levelling comes first so every later feature sits on ground at t.gy. The footprint spans
        // 112 blocks each way in x and 100 in z.
        flatten(level, bb, cx, cz, 112, 100, t.gy);
        // two towns on opposite corners
        town(level, bb, t, cx - 55, cz - 62);
        // This lane links the south side and runs along the north edge of the south house row.
        path(level, bb, t, cx - 72, cz + 72, cx + 40, cz + 74);
        town(level, bb, t, cx + 48, cz + 52);
        // west quarter: mansion and two inns
        house(level, bb, t, cx - 108, cz - 30, 25, 19, 9, bricks(), 2, false);
        path(level, bb, t, cx - 108, cz - 10, cx - 84, cz - 8);
        // The two inns are 9 deep and 5 high, sharing one z line west of the spine.
        house(level, bb, t, cx - 108, cz - 6, 13, 9, 5, planks(), 1, false);
        house(level, bb, t, cx - 93, cz - 6, 11, 9, 5, bricks(), 1, false);
        path(level, bb, t, cx - 108, cz + 4, cx - 83, cz + 6);
        // marine base
        marineBase(level, bb, t, cx + 56, cz - 30);
        // A road runs along the northern edge of the marine and wheel quarter.
        path(level, bb, t, cx + 40, cz - 84, cx + 84, cz - 82);
        // ferris wheel with lamp posts and bubble shells around it
        wheel(level, bb, t, cx + 62, cz - 62);
        // These posts mark the corners around the wheel, 30 blocks apart in z.
        lampPost(level, bb, t, cx + 43, cz - 47);
        lampPost(level, bb, t, cx + 81, cz - 47);
        lampPost(level, bb, t, cx + 43, cz - 77);
        lampPost(level, bb, t, cx + 81, cz - 77);
        // The shells are centred 3 above ground with radius 3. Their lowest point lands on the
        // ground block itself, which is not air, so it is skipped.
        sphere(level, bb, cx + 45, t.gy + 3, cz - 44, 3, bubble());
        sphere(level, bb, cx + 79, t.gy + 3, cz - 44, 3, bubble());
        path(level, bb, t, cx + 60, cz - 44, cx + 64, cz - 31);
        // The north-south spine is 4 wide (cx-2..cx+1) and spans nearly the whole levelled area.
        path(level, bb, t, cx - 2, cz - 98, cx + 1, cz + 98);
        // central square with a bubble-shelled lamp post
        path(level, bb, t, cx - 14, cz - 4, cx + 14, cz + 12);
        // nY is the ground level for the central square's post.
        int nY = t.gy;
        // The post is at cz+4, inside the square's z range of cz-4..cz+12.
        fill(level, bb, cx, nY + 1, cz + 4, cx, nY + 4, cz + 4, log());
        set(level, bb, cx, nY + 5, cz + 4, lamp());
        sphere(level, bb, cx, nY + 4, cz + 4, 3, bubble());
        // The four posts sit one block inside the square's corners.
        lampPost(level, bb, t, cx - 13, cz - 3);
        lampPost(level, bb, t, cx + 13, cz - 3);
        lampPost(level, bb, t, cx - 13, cz + 11);
        lampPost(level, bb, t, cx + 13, cz + 11);
        // south row of houses along a lane
        int[] boats = {-70, -50, 10, 30};
        // Four 8x7 houses sit at cz+76. Their doors are on the north wall, facing the lane at
        // cz+72..74, and materials alternate by index.
        for (int i = 0; i < boats.length; i++)
            house(level, bb, t, cx + boats[i], cz + 76, 8, 7, 4, i % 2 == 0 ? planks() : bricks(), 0, true);
        // main roads: north-south spine and east-west avenue, lamp posts every 12 blocks
        path(level, bb, t, cx - 110, cz + 16, cx + 110, cz + 19);
        // Posts sit just outside the avenue (cz+16..19) on both sides, at 19 x positions from
        // cx-108 to cx+108.
        for (int x = cx - 108; x <= cx + 108; x += 12) {
            lampPost(level, bb, t, x, cz + 15);
            lampPost(level, bb, t, x, cz + 20);
        }
        // Posts flank the spine at cx-3 and cx+2, at 17 z positions from cz-96 to cz+96. They come
        // after every road so the road air layers don't erase them.
        for (int z = cz - 96; z <= cz + 96; z += 12) {
            lampPost(level, bb, t, cx - 3, z);
            lampPost(level, bb, t, cx + 2, z);
        }
        // minepiece shops with their access paths
        foreignTemplate(level, templates, bb, rand, cx - 70, t.gy, cz + 42, "minepiece:shop_weapon");
        path(level, bb, t, cx - 56, cz + 70, cx - 53, cz + 74);
        path(level, bb, t, cx - 56, cz + 20, cx - 53, cz + 41);
        foreignTemplate(level, templates, bb, rand, cx - 30, t.gy, cz + 48, "minepiece:shop_clothes");
        path(level, bb, t, cx - 22, cz + 70, cx - 19, cz + 74);
        // minepiece marine tent with its access paths
        foreignTemplate(level, templates, bb, rand, cx + 34, t.gy, cz - 30, "minepiece:tent_marine");
        // Connecting paths to the tent and marine area.
        path(level, bb, t, cx + 42, cz - 10, cx + 45, cz + 15);
        path(level, bb, t, cx + 54, cz - 24, cx + 55, cz - 17);
    }

    /**
     * A ferris wheel in the x/y plane centred on (cx, cz): hub and axle, two
     * support struts, rim, twelve spokes and a bubble ring at each spoke end.
     * Blocks are only placed into air and clipped to the piece.
     */
    static void wheel(WorldGenLevel level, BoundingBox bb, Terrain t, int cx, int cz) {
        // The wheel is generated from the flat ground height, not from the heightmap.
        int hy = t.gy;                          // ground level
        // Twelve spokes put one every 30 degrees, matching the PI/6 step used below.
        int radius = 15, spokes = 12;
        int rimY = hy + radius + 4;             // hub height
        BlockState log = log(), b = bubble();
        // The scan covers radius+4 around the hub in x and y, and 5 blocks each side in z. This is
        // enough for bubble rings reaching at most 15+3.35 from the hub.
        for (int wx = Math.max(cx - radius - 4, bb.m_162395_()); wx <= Math.min(cx + radius + 4, bb.m_162399_()); wx++) {
            for (int wz = Math.max(cz - 5, bb.m_162398_()); wz <= Math.min(cz + 5, bb.m_162401_()); wz++) {
                for (int wy = hy + 1; wy <= rimY + radius + 4; wy++) {
                    int dx = wx - cx, dy = wy - rimY, dz = wz - cz;
                    // r is the distance from the axle in the wheel plane.
                    double r = Math.hypot(dx, dy);
                    BlockState out = null;
                    // The checks are ordered by priority, so hub, axle, struts, rim and spokes win
                    // over one another in that order. Bubbles are tried only when none of these
                    // matched.
                    if (r < 2.3 && Math.abs(dz) <= 2) {
                        out = log;                          // hub (+-Z)
                    } else if (dx == 0 && dy == 0 && Math.abs(dz) <= 4) {
                        out = log;                          // axle (+-Z)
                    } else if (Math.abs(dz) == 4 && Math.abs(dx) <= 1 && wy <= rimY) {
                        out = log;                          // support struts down to the ground
                    } else if (Math.abs(dz) <= 1 && Math.abs(r - radius) < 0.8) {
                        out = log;                          // rim girder
                    } else if (dz == 0 && r <= radius) {
                        for (int s = 0; s < spokes; s++) {  // spokes
                            double a = s * Math.PI / 6.0;
                            // dist is the perpendicular distance from the spoke's line at angle a,
                            // and t2 >= 0 keeps only the half on the spoke's side of the hub. For
                            // a=0, dist is |dy| and t2 is dx, giving the ray dy=0, dx>=0.
                            double dist = Math.abs(dx * Math.sin(a) - dy * Math.cos(a));
                            double t2 = dx * Math.cos(a) + dy * Math.sin(a);
                            if (t2 >= 0 && dist < 0.6) {
                                out = log;
                                break;
                            }
                        }
                    }
                    if (out == null) {
                        for (int s = 0; s < spokes; s++) {  // bubble rings at the spoke ends
                            double a = s * Math.PI / 6.0;
                            // Each ring is a hollow sphere of radius 2.6, accepting distances
                            // between 1.85 and 3.35. Its centre is the rim point at the spoke
                            // angle; for s=0 that is (cx+15, rimY, cz). Rim blocks already claimed
                            // there take priority.
                            double px = radius * Math.cos(a), py = radius * Math.sin(a);
                            double d = Math.sqrt((dx - px) * (dx - px) + (dy - py) * (dy - py) + dz * dz);
                            if (Math.abs(d - 2.6) < 0.75) {
                                out = b;
                                break;
                            }
                        }
                    }
                    // Writes only into air, so the wheel never overwrites terrain or earlier
                    // buildings.
                    if (out != null)
                        setIfAir(level, bb, wx, wy, wz, out);
                }
            }
        }
    }
}
