/*
 * Declares the Sabaody blocks as static fields, each added through reg to the shared block
 * register together with a block item of the same name. Entries are added only when the static
 * initialisers run, which happens the first time the class is loaded, for example through
 * bootstrap. Two always-false predicates, noOcclusion and noSpawn, are passed as property
 * callbacks to the see-through blocks, while the soil, grass and building blocks use plain
 * properties that differ only in colour, hardness, sound and, for the lamp, one extra function.
 */
package net.mcreator.umpremake.sabaody;

import java.util.function.Supplier;

import net.mcreator.umpremake.init.umpremakeModBlocks;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HalfTransparentBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.RegistryObject;

/**
 * The Sabaody block set: log/roots/leaves, the translucent bubble block, soil,
 * grass, and building palette — each registered together with a BlockItem.
 */
public final class SabaodyBlocks {

    /**
     * Holds only static state, so it is never instantiated.
     */
    private SabaodyBlocks() {
    }

    /** Forces the static registrations to run; safe to call repeatedly. */
    public static void bootstrap() {
        // Class-load side effect only.
    }

    /**
     * Registers the block first, then an item supplier that calls block.get() only when the item
     * is built. Calling get on a RegistryObject whose entry does not exist yet fails, so the item
     * must not be created before the block is registered. Both entries share the name, so
     * "yarukiman_log" yields a block and an item with the same path.
     */
    private static RegistryObject<Block> reg(String name, Supplier<Block> supplier) {
        RegistryObject<Block> block = umpremakeModBlocks.BLOCKS.register(name, supplier);
        umpremakeModItems.ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
        return block;
    }

    /**
     * Returns false for every state and position; its signature matches the state predicate that
     * the property setters below accept, so any check it is passed to is false everywhere.
     */
    private static boolean noOcclusion(BlockBehaviour.BlockStateBase state, BlockGetter level, BlockPos pos) {
        return false;
    }

    /**
     * Returns false for every state, position and entity type; only the leaves and the bubble
     * block pass it.
     */
    private static boolean noSpawn(BlockState state, BlockGetter level, BlockPos pos,
                                   EntityType<?> type) {
        return false;
    }

    /* ── tree ──────────────────────────────────────────────────────────── */

    public static final RegistryObject<Block> YARUKIMAN_LOG = reg("yarukiman_log", () ->
            new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283825_)
                    .m_60978_(2.0f)
                    .m_60918_(SoundType.f_56736_)));

    /**
     * The roots use SabaodyRootBlock and pass noOcclusion to two predicate setters, the same pair
     * the leaves use, but they do not take noSpawn.
     */
    public static final RegistryObject<Block> YARUKIMAN_ROOTS = reg("yarukiman_roots", () ->
            new SabaodyRootBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283762_)
                    .m_60978_(1.5f)
                    .m_60918_(SoundType.f_222467_)
                    .m_60955_()
                    .m_60960_(SabaodyBlocks::noOcclusion)
                    .m_60971_(SabaodyBlocks::noOcclusion)));

    /**
     * The leaves are a plain LeavesBlock; besides the two noOcclusion setters, they also pass
     * noSpawn.
     */
    public static final RegistryObject<Block> YARUKIMAN_LEAVES = reg("yarukiman_leaves", () ->
            new LeavesBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283915_)
                    .m_60978_(0.2f)
                    .m_60918_(SoundType.f_56740_)
                    .m_60955_()
                    .m_60922_(SabaodyBlocks::noSpawn)
                    .m_60960_(SabaodyBlocks::noOcclusion)
                    .m_60971_(SabaodyBlocks::noOcclusion)));

    /* ── surface ───────────────────────────────────────────────────────── */

    public static final RegistryObject<Block> BUBBLE_BLOCK = reg("bubble_block", () ->
            new HalfTransparentBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283828_)
                    .m_60978_(0.3f)
                    .m_60918_(SoundType.f_56744_)
                    .m_60955_()
                    .m_60922_(SabaodyBlocks::noSpawn)
                    .m_60924_(SabaodyBlocks::noOcclusion)
                    .m_60960_(SabaodyBlocks::noOcclusion)
                    .m_60971_(SabaodyBlocks::noOcclusion)));

    /**
     * A plain Block with no predicates, like every block from here down.
     */
    public static final RegistryObject<Block> SABAODY_SOIL = reg("sabaody_soil", () ->
            new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283762_)
                    .m_60978_(0.5f)
                    .m_60918_(SoundType.f_56739_)));

    /**
     * Differs from the soil only in map colour, sound and a hardness of 0.6 instead of 0.5.
     */
    public static final RegistryObject<Block> SABAODY_GRASS = reg("sabaody_grass", () ->
            new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283824_)
                    .m_60978_(0.6f)
                    .m_60918_(SoundType.f_56740_)));

    /* ── building ──────────────────────────────────────────────────────── */

    public static final RegistryObject<Block> SABAODY_PLANKS = reg("sabaody_planks", () ->
            new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283825_)
                    .m_60978_(2.0f)
                    .m_60918_(SoundType.f_56736_)));

    /**
     * The bricks, roof, marine bricks and path share one sound, with hardness values of 2.0, 1.5,
     * 2.5 and 1.0 respectively.
     */
    public static final RegistryObject<Block> SABAODY_BRICKS = reg("sabaody_bricks", () ->
            new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283913_)
                    .m_60978_(2.0f)
                    .m_60918_(SoundType.f_56742_)));

    public static final RegistryObject<Block> SABAODY_ROOF = reg("sabaody_roof", () ->
            new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283898_)
                    .m_60978_(1.5f)
                    .m_60918_(SoundType.f_56742_)));

    /**
     * At 2.5, the marine bricks have the highest hardness in the set.
     */
    public static final RegistryObject<Block> MARINE_BRICKS = reg("marine_bricks", () ->
            new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283811_)
                    .m_60978_(2.5f)
                    .m_60918_(SoundType.f_56742_)));

    /**
     * At 1.0, the path has the lowest hardness of the building blocks.
     */
    public static final RegistryObject<Block> SABAODY_PATH = reg("sabaody_path", () ->
            new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283947_)
                    .m_60978_(1.0f)
                    .m_60918_(SoundType.f_56742_)));

    /**
     * The lambda returns 15 for every state, so this value never changes with block state; the
     * lamp is the only block here given such a function.
     */
    public static final RegistryObject<Block> SABAODY_LAMP = reg("sabaody_lamp", () ->
            new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283757_)
                    .m_60978_(0.4f)
                    .m_60918_(SoundType.f_56744_)
                    .m_60953_(state -> 15)));
}
