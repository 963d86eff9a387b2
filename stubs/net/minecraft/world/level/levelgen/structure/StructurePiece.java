// Stand-in for Minecraft: a piece of a structure, placed chunk by chunk.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {
    protected BoundingBox f_73383_;

    /**
     * type and genDepth are ignored here; Minecraft keeps both.
     */
    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox box) {
        f_73383_ = box;
    }

    /**
     * Minecraft reads the box from the "BB" entry, depth from "GD" and orientation from "O"; this
     * stub reads six separate integer keys.
     */
    public StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, 0, new BoundingBox(tag.m_128451_("BX0"), tag.m_128451_("BY0"), tag.m_128451_("BZ0"),
                tag.m_128451_("BX1"), tag.m_128451_("BY1"), tag.m_128451_("BZ1")));
    }

    public BoundingBox m_73547_() {
        return f_73383_;
    }

    protected abstract void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag);

    public abstract void m_213694_(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos);
}
