// Stand-in for Minecraft: the vanilla blocks, registered under minecraft:<name>.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
    public static final Block f_50016_ = register("air", new AirBlock(p().m_60910_().m_280170_()));
    public static final Block f_50069_ = register("stone", new Block(p().m_60913_(1.5F, 6.0F)));
    public static final Block f_50440_ = register("grass_block", new Block(p().m_60978_(0.6F).m_60918_(SoundType.f_56740_)));
    public static final Block f_50493_ = register("dirt", new Block(p().m_60978_(0.5F).m_60918_(SoundType.f_56739_)));
    public static final Block f_50546_ = register("coarse_dirt", new Block(p().m_60978_(0.5F).m_60918_(SoundType.f_56739_)));
    public static final Block f_50599_ = register("podzol", new Block(p().m_60978_(0.5F).m_60918_(SoundType.f_56739_)));
    public static final Block f_50195_ = register("mycelium", new Block(p().m_60978_(0.6F).m_60918_(SoundType.f_56740_)));
    public static final Block f_50652_ = register("cobblestone", new Block(p().m_60913_(2.0F, 6.0F)));
    public static final Block f_50079_ = register("mossy_cobblestone", new Block(p().m_60913_(2.0F, 6.0F)));
    public static final Block f_50752_ = register("bedrock", new Block(p().m_60913_(-1.0F, 3600000.0F)));
    public static final Block f_49990_ = register("water", new LiquidBlock(Fluids.f_76193_, p().m_60910_().m_280170_().m_278788_().m_60978_(100.0F)));
    public static final Block f_49991_ = register("lava", new LiquidBlock(Fluids.f_76195_, p().m_60910_().m_280170_().m_278788_().m_60978_(100.0F).m_60953_(s -> 15)));
    public static final Block f_49992_ = register("sand", new Block(p().m_60978_(0.5F)));
    public static final Block f_49993_ = register("red_sand", new Block(p().m_60978_(0.5F)));
    public static final Block f_49994_ = register("gravel", new Block(p().m_60978_(0.6F).m_60918_(SoundType.f_56739_)));
    public static final Block f_50062_ = register("sandstone", new Block(p().m_60978_(0.8F)));
    public static final Block f_50394_ = register("red_sandstone", new Block(p().m_60978_(0.8F)));
    public static final Block f_50058_ = register("glass", new HalfTransparentBlock(p().m_60978_(0.3F).m_60918_(SoundType.f_56744_).m_60955_()));
    public static final BaseFireBlock f_50083_ = register("fire", new BaseFireBlock(p().m_60910_().m_60966_().m_280170_().m_60953_(s -> 15)));
    public static final Block f_50000_ = register("spruce_log", new RotatedPillarBlock(p().m_60978_(2.0F).m_60918_(SoundType.f_56736_)));
    public static final Block f_50002_ = register("jungle_log", new RotatedPillarBlock(p().m_60978_(2.0F).m_60918_(SoundType.f_56736_)));
    public static final LeavesBlock f_50053_ = register("jungle_leaves", new LeavesBlock(p().m_60978_(0.2F).m_60918_(SoundType.f_56740_).m_60955_()));
    public static final Block f_50127_ = register("snow_block", new Block(p().m_60978_(0.2F)));
    public static final Block f_50129_ = register("clay", new Block(p().m_60978_(0.6F).m_60918_(SoundType.f_56739_)));
    public static final Block f_50134_ = register("netherrack", new Block(p().m_60978_(0.4F).m_60918_(SoundType.f_56718_)));
    public static final Block f_50135_ = register("soul_sand", new Block(p().m_60978_(0.5F)));
    public static final Block f_50136_ = register("soul_soil", new Block(p().m_60978_(0.5F)));
    public static final Block f_50137_ = register("basalt", new RotatedPillarBlock(p().m_60913_(1.25F, 4.2F)));
    public static final Block f_50259_ = register("end_stone", new Block(p().m_60913_(3.0F, 9.0F)));
    public static final Block f_50730_ = register("blackstone", new Block(p().m_60913_(1.5F, 6.0F)));
    public static final Block f_152496_ = register("tuff", new Block(p().m_60913_(1.5F, 6.0F)));
    public static final Block f_152497_ = register("calcite", new Block(p().m_60978_(0.75F)));
    public static final Block f_152499_ = register("dripstone_block", new Block(p().m_60913_(1.5F, 1.0F)));
    public static final Block f_152544_ = register("rooted_dirt", new Block(p().m_60978_(0.5F).m_60918_(SoundType.f_56739_)));
    public static final Block f_152549_ = register("moss_block", new Block(p().m_60978_(0.1F).m_60918_(SoundType.f_56740_)));
    public static final Block f_152550_ = register("deepslate", new RotatedPillarBlock(p().m_60913_(3.0F, 6.0F)));
    public static final Block f_152597_ = register("smooth_basalt", new Block(p().m_60913_(1.25F, 4.2F)));
    public static final Block f_220834_ = register("packed_mud", new Block(p().m_60913_(1.0F, 3.0F)));
    public static final Block f_220864_ = register("mud", new Block(p().m_60978_(0.5F)));
    public static final Block f_50618_ = register("hay_block", new RotatedPillarBlock(p().m_60978_(0.5F).m_60918_(SoundType.f_56740_)));
    public static final Block f_50681_ = register("lantern", new Block(p().m_60978_(3.5F).m_60955_().m_60953_(s -> 15)));
    public static final Block f_50684_ = register("barrel", new Block(p().m_60978_(2.5F).m_60918_(SoundType.f_56736_)));
    public static final Block f_50741_ = register("spruce_planks", new Block(p().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    public static final Block f_50745_ = register("dark_oak_planks", new Block(p().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));

    static {
        for (Block log : List.of(f_50000_, f_50002_)) log.m_204297_().m_205769_(List.of(BlockTags.f_13106_));
        f_50053_.m_204297_().m_205769_(List.of(BlockTags.f_13035_));
    }

    private static BlockBehaviour.Properties p() {
        return BlockBehaviour.Properties.m_284310_();
    }

    private static <T extends Block> T register(String name, T block) {
        ForgeRegistries.BLOCKS.register("minecraft:" + name, block);
        return block;
    }
}
