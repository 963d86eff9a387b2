// Stand-in for Minecraft: the vanilla blocks, registered under minecraft:<name>.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
    public static final Block f_50016_ = reg("air", new AirBlock(p().m_60910_().m_280170_()));
    public static final Block f_50069_ = reg("stone", new Block(p().m_60913_(1.5F, 6.0F)));
    public static final Block f_50440_ = reg("grass_block", new Block(p().m_60978_(0.6F).m_60918_(SoundType.f_56740_)));
    public static final Block f_50493_ = reg("dirt", new Block(p().m_60978_(0.5F).m_60918_(SoundType.f_56739_)));
    public static final Block f_50546_ = reg("coarse_dirt", new Block(p().m_60978_(0.5F).m_60918_(SoundType.f_56739_)));
    public static final Block f_50599_ = reg("podzol", new Block(p().m_60978_(0.5F).m_60918_(SoundType.f_56739_)));
    public static final Block f_50195_ = reg("mycelium", new Block(p().m_60978_(0.6F).m_60918_(SoundType.f_56740_)));
    public static final Block f_50652_ = reg("cobblestone", new Block(p().m_60913_(2.0F, 6.0F)));
    public static final Block f_50079_ = reg("mossy_cobblestone", new Block(p().m_60913_(2.0F, 6.0F)));
    public static final Block f_50752_ = reg("bedrock", new Block(p().m_60913_(-1.0F, 3600000.0F)));
    public static final Block f_49990_ = reg("water", new LiquidBlock(Fluids.f_76193_, p().m_60910_().m_280170_().m_278788_().m_60978_(100.0F)));
    public static final Block f_49991_ = reg("lava", new LiquidBlock(Fluids.f_76195_, p().m_60910_().m_280170_().m_278788_().m_60978_(100.0F).m_60953_(s -> 15)));
    /**
     * Sand, red sand and gravel are plain blocks here, so unlike Minecraft's they never fall.
     */
    public static final Block f_49992_ = reg("sand", new Block(p().m_60978_(0.5F)));
    public static final Block f_49993_ = reg("red_sand", new Block(p().m_60978_(0.5F)));
    public static final Block f_49994_ = reg("gravel", new Block(p().m_60978_(0.6F).m_60918_(SoundType.f_56739_)));
    public static final Block f_50062_ = reg("sandstone", new Block(p().m_60978_(0.8F)));
    public static final Block f_50394_ = reg("red_sandstone", new Block(p().m_60978_(0.8F)));
    public static final Block f_50058_ = reg("glass", new HalfTransparentBlock(p().m_60978_(0.3F).m_60918_(SoundType.f_56744_).m_60955_()));
    public static final BaseFireBlock f_50083_ = reg("fire", new BaseFireBlock(p().m_60910_().m_60966_().m_280170_().m_60953_(s -> 15)));
    public static final Block f_50000_ = reg("spruce_log", new RotatedPillarBlock(p().m_60978_(2.0F).m_60918_(SoundType.f_56736_)));
    public static final Block f_50002_ = reg("jungle_log", new RotatedPillarBlock(p().m_60978_(2.0F).m_60918_(SoundType.f_56736_)));
    public static final LeavesBlock f_50053_ = reg("jungle_leaves", new LeavesBlock(p().m_60978_(0.2F).m_60918_(SoundType.f_56740_).m_60955_()));
    /**
     * Blocks given no sound keep the stone default from Properties, so snow, sand or mud sound
     * like stone here, unlike Minecraft.
     */
    public static final Block f_50127_ = reg("snow_block", new Block(p().m_60978_(0.2F)));
    public static final Block f_50129_ = reg("clay", new Block(p().m_60978_(0.6F).m_60918_(SoundType.f_56739_)));
    public static final Block f_50134_ = reg("netherrack", new Block(p().m_60978_(0.4F).m_60918_(SoundType.f_56718_)));
    public static final Block f_50135_ = reg("soul_sand", new Block(p().m_60978_(0.5F)));
    public static final Block f_50136_ = reg("soul_soil", new Block(p().m_60978_(0.5F)));
    public static final Block f_50137_ = reg("basalt", new RotatedPillarBlock(p().m_60913_(1.25F, 4.2F)));
    public static final Block f_50259_ = reg("end_stone", new Block(p().m_60913_(3.0F, 9.0F)));
    public static final Block f_50730_ = reg("blackstone", new Block(p().m_60913_(1.5F, 6.0F)));
    public static final Block f_152496_ = reg("tuff", new Block(p().m_60913_(1.5F, 6.0F)));
    public static final Block f_152497_ = reg("calcite", new Block(p().m_60978_(0.75F)));
    public static final Block f_152499_ = reg("dripstone_block", new Block(p().m_60913_(1.5F, 1.0F)));
    public static final Block f_152544_ = reg("rooted_dirt", new Block(p().m_60978_(0.5F).m_60918_(SoundType.f_56739_)));
    public static final Block f_152549_ = reg("moss_block", new Block(p().m_60978_(0.1F).m_60918_(SoundType.f_56740_)));
    public static final Block f_152550_ = reg("deepslate", new RotatedPillarBlock(p().m_60913_(3.0F, 6.0F)));
    public static final Block f_152597_ = reg("smooth_basalt", new Block(p().m_60913_(1.25F, 4.2F)));
    public static final Block f_220834_ = reg("packed_mud", new Block(p().m_60913_(1.0F, 3.0F)));
    public static final Block f_220864_ = reg("mud", new Block(p().m_60978_(0.5F)));
    public static final Block f_50618_ = reg("hay_block", new RotatedPillarBlock(p().m_60978_(0.5F).m_60918_(SoundType.f_56740_)));
    public static final Block f_50681_ = reg("lantern", new Block(p().m_60978_(3.5F).m_60955_().m_60953_(s -> 15)));
    public static final Block f_50684_ = reg("barrel", new Block(p().m_60978_(2.5F).m_60918_(SoundType.f_56736_)));
    public static final Block f_50741_ = reg("spruce_planks", new Block(p().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    public static final Block f_50745_ = reg("dark_oak_planks", new Block(p().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));

    static {
        // Only these tag links are set, so every other block is in no tag here, unlike Minecraft,
        // where tags come from data.
        for (Block log : List.of(f_50000_, f_50002_)) log.m_204297_().m_205769_(List.of(BlockTags.f_13106_));
        f_50053_.m_204297_().m_205769_(List.of(BlockTags.f_13035_));
    }

    private static BlockBehaviour.Properties p() {
        return BlockBehaviour.Properties.m_284310_();
    }

    private static <T extends Block> T reg(String name, T block) {
        ForgeRegistries.BLOCKS.register("minecraft:" + name, block);
        return block;
    }
}
