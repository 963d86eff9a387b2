/*
 * Holds two deferred registers under the umpremake namespace, one for structure types and one for
 * structure piece types, plus the entries for the island and building structures and their pieces.
 * The RegistryObject fields resolve only once their register has been attached and has run.
 */
package net.mcreator.umpremake.sabaody;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * The Sabaody structures' type + piece registrations.
 */
public final class SabaodyStructures {
	public static final DeferredRegister<StructureType<?>> TYPES = DeferredRegister.create(Registries.f_256938_, "umpremake");
	public static final DeferredRegister<StructurePieceType> PIECES = DeferredRegister.create(Registries.f_256786_, "umpremake");

	/**
	 * The outer lambda is the registry supplier. The inner lambda is the StructureType itself,
	 * which only returns the structure's codec.
	 */
	public static final RegistryObject<StructureType<SabaodyIslandStructure>> SABAODY_ISLAND =
			TYPES.register("sabaody_island", () -> () -> SabaodyIslandStructure.CODEC);
	/**
	 * The cast selects the piece type that rebuilds a piece from its saved tag alone, through the
	 * piece's tag constructor.
	 */
	public static final RegistryObject<StructurePieceType> ISLAND_PIECE =
			PIECES.register("sabaody_island_piece", () -> (StructurePieceType.ContextlessType) SabaodyIslandPiece::new);

	/** The Sabaody building structure type. */
	public static final RegistryObject<StructureType<SabaodyBuildingStructure>> SABAODY_BUILDING =
			TYPES.register("sabaody_building", () -> () -> SabaodyBuildingStructure.CODEC);
	/** Alias for {@link #SABAODY_BUILDING}. */
	public static final RegistryObject<StructureType<SabaodyBuildingStructure>> BUILDING = SABAODY_BUILDING;

	/** The Sabaody building piece. */
	public static final RegistryObject<StructurePieceType> BUILDING_PIECE =
			PIECES.register("sabaody_building_piece",
					() -> (StructurePieceType.ContextlessType) SabaodyBuildingPiece::new);

	/**
	 * Holds only static registrations and is never instantiated.
	 */
	private SabaodyStructures() {}
}
