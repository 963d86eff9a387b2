/*
 * Registers six blocks under the "umpremake" namespace through Forge's deferred block register,
 * and gives each a block item of the same name in umpremakeModItems.ITEMS. Blocks are created only
 * when the registry runs, through the constructor references passed to registerBlock.
 */
package net.mcreator.umpremake.init;

import java.util.function.Supplier;

import net.mcreator.umpremake.block.MochiBlock;
import net.mcreator.umpremake.block.RubberBlock;
import net.mcreator.umpremake.block.ScorchedEarthBlock;
import net.mcreator.umpremake.block.StringBlock;
import net.mcreator.umpremake.block.WaxBlock;
import net.mcreator.umpremake.block.WaxSlabBlock;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class umpremakeModBlocks {
    /**
     * This must stay above the block fields, because static initializers run in textual order and
     * registerBlock uses BLOCKS.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "umpremake");

    /**
     * Each name becomes both the block id and its item id, so the names must be unique.
     */
    public static final RegistryObject<Block> WAX_BLOCK = registerBlock("wax_block", WaxBlock::new);
    public static final RegistryObject<Block> WAX_SLAB = registerBlock("wax_slab", WaxSlabBlock::new);
    public static final RegistryObject<Block> STRING_BLOCK = registerBlock("string_block", StringBlock::new);
    public static final RegistryObject<Block> MOCHI_BLOCK = registerBlock("mochi_block", MochiBlock::new);
    public static final RegistryObject<Block> SCORCHED_EARTH = registerBlock("scorched_earth", ScorchedEarthBlock::new);
    public static final RegistryObject<Block> RUBBER_BLOCK = registerBlock("rubber_block", RubberBlock::new);

    private static RegistryObject<Block> registerBlock(String name, Supplier<Block> blockSupplier) {
        RegistryObject<Block> block = BLOCKS.register(name, blockSupplier);
        // block.get() sits inside the lambda so the block is looked up only when the item is
        // built, after block registration, not while this class loads.
        umpremakeModItems.ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
        return block;
    }
}
