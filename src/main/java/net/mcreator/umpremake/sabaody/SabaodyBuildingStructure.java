/*
 * Decides whether a Sabaody building generates at a chunk and at what heights. It rejects chunks
 * outside the island bounds plus a 128-block margin, or with land value below 0.10. It then
 * samples a 3×3 grid of surface and ocean-floor heights over the footprint to set ground gy and
 * foundation fy. A match yields a stub that adds a single SabaodyBuildingPiece.
 */
package net.mcreator.umpremake.sabaody;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * Structure for the Sabaody buildings. Matches only on island land, and reaches the foundation down to the lowest
 * sea floor under the footprint (at most 40 blocks), so wide buildings at coasts sit level instead of following the
 * slope.
 */
public class SabaodyBuildingStructure extends Structure {
    /**
     * Serialises the standard structure settings plus the "building" name.
     */
    public static final Codec<SabaodyBuildingStructure> CODEC = RecordCodecBuilder.<SabaodyBuildingStructure>mapCodec(inst ->
            inst.group(
                    m_226567_(inst),
                    Codec.STRING.fieldOf("building").forGetter(s -> s.building))
            .apply(inst, (settings, building) -> new SabaodyBuildingStructure(settings, building))).codec();
    private final String building;

    public SabaodyBuildingStructure(Structure.StructureSettings settings, String building) {
        super(settings);
        this.building = building;
    }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext ctx) {
        ChunkPos cp = ctx.f_226628_();
        // Works from the chunk's centre block column.
        int x = cp.m_151390_();
        int z = cp.m_151393_();
        SabaodyIslandShape.Island island = SabaodyIslandShape.islandFor(ctx.f_226627_());
        int margin = 128;
        if (x < island.minX - margin || x > island.maxX + margin || z < island.minZ - margin
                || z > island.maxZ + margin) return Optional.empty();
        if (SabaodyIslandShape.landValue(island, x, z) < 0.10D) return Optional.empty();

        ChunkGenerator gen = ctx.f_226622_();
        int[] half = SabaodyBuildingPiece.half(building);
        // Samples are inset from the half-extents; for shakky_bar {9, 7} the offsets are ±5 in x
        // and ±3 in z.
        int fx = half[0] - 4;
        int fz = half[1] - 3;
        int sea = gen.m_6337_();
        int gy = sea;
        int fy = Integer.MAX_VALUE;
        int[] ox = {-fx, 0, fx};
        int[] oz = {-fz, 0, fz};
        for (int ix : ox) for (int iz : oz) {
            int top = gen.m_223235_(x + ix, z + iz, Heightmap.Types.WORLD_SURFACE_WG,
                    ctx.f_226629_(), ctx.f_226624_());
            int floor = gen.m_223235_(x + ix, z + iz, Heightmap.Types.OCEAN_FLOOR_WG,
                    ctx.f_226629_(), ctx.f_226624_());
            // Ground is the highest sampled surface minus one, and never below sea level.
            gy = Math.max(gy, top - 1);
            fy = Math.min(fy, floor - 1);
        }
        // Clamps fy to [gy−40, gy−3]; with gy 70, a floor of 20 becomes 30 and a floor of 69
        // becomes 67.
        fy = Math.min(Math.max(fy, gy - 40), gy - 3);
        // The city uses only the centre column for ground and sets the foundation 8 below it.
        if (building.equals("sabaody_city")) {
            int centerTop = gen.m_223235_(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                    ctx.f_226629_(), ctx.f_226624_());
            gy = Math.max(sea, centerTop - 1);
            fy = gy - 8;
        }
        // Copies into locals the lambda can capture.
        int fgy = gy;
        int ffy = fy;
        long seed = ctx.f_226626_().m_188505_();
        return Optional.of(new GenerationStub(new BlockPos(x, gy, z), builder ->
                builder.m_142679_(new SabaodyBuildingPiece(building, x, z, fgy, ffy, seed))));
    }

    @Override
    public StructureType<?> m_213658_() {
        return SabaodyStructures.BUILDING.get();
    }
}
