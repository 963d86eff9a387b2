// Stand-in for Minecraft: a kind of structure piece, loading pieces from NBT.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public interface StructurePieceType {
    interface ContextlessType extends StructurePieceType {
        StructurePiece m_213943_(CompoundTag tag);
    }
}
