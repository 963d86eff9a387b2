package net.mcreator.umpremake.sabaody;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/**
 * The Sabaody island structure: every 8x8-chunk cell that overlaps the island's
 * bounding box gets one island piece, anchored at the cell centre on sea level.
 */
public class SabaodyIslandStructure extends Structure {
	public static final Codec<SabaodyIslandStructure> CODEC = m_226607_(SabaodyIslandStructure::new);

	public SabaodyIslandStructure(StructureSettings settings) {
		super(settings);
	}

	/** The Grand Line strip: true inside the corridor z 1000..3000, x within -2000 +- 6000. */
	public static boolean isGrandLine(double x, double z) {
		// Bounds are strict, so the corridor's edge lines count as outside.
		return z < SabaodyIslandShape.GL_MAX_Z && z > SabaodyIslandShape.GL_MIN_Z
				&& Math.abs(x - SabaodyIslandShape.GL_CENTER_X) < SabaodyIslandShape.GL_HALF_X;
	}

	/** Summary of the Sabaody island for a given world seed. */
	public static String describe(long worldSeed) {
		SabaodyIslandShape.Island is = SabaodyIslandShape.islandFor(worldSeed);
		return String.format(
				"Sabaody island centre %d, %d (about %d x %d blocks), radius %.0f",
				is.centerX, is.centerZ, is.spanX(), is.spanZ(), is.radius);
	}

	@Override
	protected Optional<GenerationStub> m_214086_(GenerationContext ctx) {
		// The structure's shape comes only from the seed, so every chunk computes the same island
		// on its own.
		long worldSeed = ctx.f_226627_(); // the world seed
		SabaodyIslandShape.Island is = SabaodyIslandShape.islandFor(worldSeed);
		ChunkPos c = ctx.f_226628_();
		int cellX = SabaodyIslandShape.cellOriginChunk(c.f_45578_);
		int cellZ = SabaodyIslandShape.cellOriginChunk(c.f_45579_);
		// Only the chunk generator's start check reaches here; each cell that overlaps the box
		// produces one piece, and empty cells produce no structure.
		if (!SabaodyIslandShape.cellTouches(is, cellX, cellZ)) return Optional.empty();
		int sea = ctx.f_226622_().m_6337_();
		// +8 puts the start in the centre of the cell's origin chunk.
		BlockPos centre = new BlockPos((cellX << 4) + 8, sea, (cellZ << 4) + 8);
		return Optional.of(new GenerationStub(centre,
				pieces -> pieces.m_142679_(new SabaodyIslandPiece(cellX, cellZ, worldSeed, sea))));
	}

	@Override
	public StructureType<?> m_213658_() {
		return SabaodyStructures.SABAODY_ISLAND.get();
	}
}
