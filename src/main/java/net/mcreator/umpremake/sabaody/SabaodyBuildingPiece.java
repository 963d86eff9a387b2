/*
 * Defines a structure piece that stores a building name, a centre x/z, a ground level gy and a
 * foundation level fy, and writes these to NBT and reads them back. When placed, it sends the name
 * to the matching SabaodyBuildings drawing routines; each routine gets the chunk's bounding box
 * and a Terrain built from gy/fy. The city case also spawns civilians. Placement runs once per
 * overlapped chunk, so every write is clipped to that chunk's box.
 */
package net.mcreator.umpremake.sabaody;

import net.mcreator.umpremake.init.umpremakeModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * One piece per building, with its box reaching from the foundation up to 45 blocks above ground.
 */
public class SabaodyBuildingPiece extends StructurePiece {
    private final String building;
    /**
     * Block coordinates of the building centre, saved as "cx"/"cz".
     */
    private final int cx, cz;
    /**
     * Ground level chosen by the structure, saved as "gy".
     */
    private final int gy;
    /**
     * Foundation level, the lowest y the building may reach down to, saved as "fy".
     */
    private final int fy;

    /**
     * Half-extents {x, z} by building name, shared with the structure's height sampling; any
     * unknown name gets {10, 10}. A new array is returned on each call.
     */
    static int[] half(String b) {
        switch (b) {
            case "shakky_bar": return new int[]{9, 7};
            case "pigs_head_bar": return new int[]{8, 7};
            case "auction_house": return new int[]{16, 16};
            case "marine_base": return new int[]{22, 17};
            case "sabaody_town": return new int[]{36, 28};
            case "sabaody_park": return new int[]{24, 10};
            case "sabaody_city": return new int[]{112, 100};
            default: return new int[]{10, 10};
        }
    }

    /**
     * For shakky_bar at cx = 100 the box spans x 91..109 and z cz−7..cz+7, with y from fy to
     * gy+45.
     */
    public SabaodyBuildingPiece(String building, int cx, int cz, int gy, int fy, long seed) {
        super((StructurePieceType) SabaodyStructures.BUILDING_PIECE.get(), 0,
                new BoundingBox(cx - half(building)[0], fy, cz - half(building)[1],
                        cx + half(building)[0], gy + 45, cz + half(building)[1]));
        this.building = building;
        this.cx = cx;
        this.cz = cz;
        this.gy = gy;
        this.fy = fy;
    }

    /**
     * Reads back exactly the keys the save method writes, so a key renamed in one place must be
     * renamed in the other.
     */
    public SabaodyBuildingPiece(CompoundTag tag) {
        super((StructurePieceType) SabaodyStructures.BUILDING_PIECE.get(), tag);
        this.building = tag.m_128461_("building");
        this.cx = tag.m_128451_("cx");
        this.cz = tag.m_128451_("cz");
        this.gy = tag.m_128451_("gy");
        this.fy = tag.m_128451_("fy");
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.m_128359_("building", building);
        tag.m_128405_("cx", cx);
        tag.m_128405_("cz", cz);
        tag.m_128405_("gy", gy);
        tag.m_128405_("fy", fy);
    }

    /**
     * Runs for each chunk the box overlaps; box limits the writes, and t carries gy/fy to every
     * drawing call.
     */
    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                            RandomSource rnd, BoundingBox box, ChunkPos chunkPos, BlockPos pos) {
        SabaodyBuildings.Terrain t = new SabaodyBuildings.Terrain(gy, fy);
        switch (building) {
            case "shakky_bar":
                SabaodyBuildings.house(level, box, t, cx - 6, cz - 4, 13, 9, 5,
                        SabaodyBuildings.planks(), 1, false);
                SabaodyBuildings.path(level, box, t, cx - 3, cz + 5, cx + 3, cz + 7);
                break;
            case "pigs_head_bar":
                SabaodyBuildings.house(level, box, t, cx - 5, cz - 4, 11, 9, 5,
                        SabaodyBuildings.bricks(), 1, false);
                SabaodyBuildings.path(level, box, t, cx - 3, cz + 5, cx + 3, cz + 7);
                break;
            case "auction_house":
                SabaodyBuildings.house(level, box, t, cx - 12, cz - 9, 25, 19, 9,
                        SabaodyBuildings.bricks(), 2, false);
                SabaodyBuildings.path(level, box, t, cx - 14, cz + 11, cx + 14, cz + 14);
                break;
            case "marine_base":
                SabaodyBuildings.marineBase(level, box, t, cx - 18, cz - 12);
                SabaodyBuildings.path(level, box, t, cx - 2, cz + 13, cx + 2, cz + 16);
                break;
            case "sabaody_town":
                SabaodyBuildings.town(level, box, t, cx, cz);
                break;
            case "sabaody_city":
                SabaodyBuildings.city(level, level.m_6018_().m_215082_(), rnd, box, t, cx, cz);
                // Each civilian spawns in the chunk that holds its position.
                populateCity(level, rnd, chunkPos);
                break;
            case "sabaody_park":
                SabaodyBuildings.path(level, box, t, cx - 22, cz - 8, cx + 22, cz + 8);
                SabaodyBuildings.wheel(level, box, t, cx, cz);
                SabaodyBuildings.lampPost(level, box, t, cx - 21, cz + 7);
                SabaodyBuildings.lampPost(level, box, t, cx + 21, cz + 7);
                SabaodyBuildings.lampPost(level, box, t, cx - 21, cz - 7);
                SabaodyBuildings.lampPost(level, box, t, cx + 21, cz - 7);
                SabaodyBuildings.sphere(level, box, cx - 17, t.gy + 3, cz + 6, 3, SabaodyBuildings.bubble());
                SabaodyBuildings.sphere(level, box, cx + 17, t.gy + 3, cz + 6, 3, SabaodyBuildings.bubble());
                break;
            // Unknown names leave the piece empty.
            default:
                break;
        }
    }

    /**
     * Draws 24 spots in three groups chosen by i % 3, eight each. Group 0 is a strip x cx−2..cx+1
     * by z cz−98..cz+97. Group 1 is a strip x cx−110..cx+109 by z cz+16..cz+19. The last group is
     * a block x cx−14..cx+14 by z cz−4..cz+12.
     */
    private void populateCity(WorldGenLevel level, RandomSource rnd, ChunkPos chunkPos) {
        // Every overlapped chunk draws the same 24 positions from a random seeded by the world and
        // the city centre, and spawns only those inside itself, so each civilian spawns once.
        RandomSource spots = RandomSource.m_216335_(level.m_7328_() ^ ChunkPos.m_45589_(cx, cz));

        ServerLevel server = level.m_6018_();
        for (int i = 0; i < 24; i++) {
            int x;
            int z;
            // Both coordinates are drawn before the chunk test, so every chunk consumes the
            // sequence identically; skipping draws early would shift later spots.
            switch (i % 3) {
                case 0 -> {
                    x = cx - 2 + spots.m_188503_(4);
                    z = cz - 98 + spots.m_188503_(196);
                }
                case 1 -> {
                    x = cx - 110 + spots.m_188503_(220);
                    z = cz + 16 + spots.m_188503_(4);
                }
                default -> {
                    x = cx - 14 + spots.m_188503_(29);
                    z = cz - 4 + spots.m_188503_(17);
                }
            }
            // The shift floors toward negative infinity, so x = −1 maps to chunk −1 and not to
            // chunk 0.
            if ((x >> 4) != chunkPos.f_45578_ || (z >> 4) != chunkPos.f_45579_) continue;
            // Places the civilian one block above the worldgen surface.
            int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z) + 1;
            // Skips spots within two blocks of the build-height limit.
            if (y >= level.m_151558_() - 2) continue;
            SabaodyCivilianEntity civilian = umpremakeModEntities.SABAODY_CIVILIAN.get().m_20615_(server);
            // A null entity is skipped instead of spawned.
            if (civilian == null) continue;
            // Yaw comes from the piece's random, not from spots, so facing varies without moving
            // the spawn positions.
            civilian.m_7678_(x + 0.5, y, z + 0.5, rnd.m_188501_() * 360.0F, 0.0F);
            // Finalises with a difficulty built from the level's setting and zero time values.
            civilian.m_6518_(level, new DifficultyInstance(level.m_46791_(), 0L, 0L, 0.0F),
                    MobSpawnType.STRUCTURE, null, null);
            level.m_7967_(civilian);
        }
    }
}
