// Stand-in for Minecraft: what a structure piece is saved with.
package net.minecraft.world.level.levelgen.structure.pieces;

public record StructurePieceSerializationContext() {
}
