/*
 * Builds a grass-topped glade with a bowl of soil under it, centred one block below the feature
 * origin, and then scatters hollow bubble shells above the glade. The random rolls set the glade
 * radius, the ragged edge, the number of shells and their sizes and positions.
 */
package net.mcreator.umpremake.sabaody;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** Bubble-grass glade with soap-bubble shells standing on it. */
public class SabaodyBubbleGroveFeature extends Feature<NoneFeatureConfiguration> {
    public SabaodyBubbleGroveFeature() { super(NoneFeatureConfiguration.f_67815_); }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.m_159774_();
        RandomSource random = ctx.m_225041_();
        BlockPos center = ctx.m_159777_().m_7495_();
        BlockState grass = ((Block) SabaodyBlocks.SABAODY_GRASS.get()).m_49966_();
        BlockState soil = ((Block) SabaodyBlocks.SABAODY_SOIL.get()).m_49966_();
        BlockState bubble = ((Block) SabaodyBlocks.BUBBLE_BLOCK.get()).m_49966_();

        // Radius is 7 to 9, because nextInt(3) gives 0 to 2.
        int radius = 7 + random.m_188503_(3);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int d2 = dx * dx + dz * dz;
                // The cut-off drops by 0 to 5 per column, so the edge is ragged; with radius 7, a
                // cell at d2 = 49 stays only when the roll is 0.
                if (d2 > radius * radius - random.m_188503_(6)) continue;
                level.m_7731_(center.m_7918_(dx, 0, dz), grass, 2);
                // Soil depth is 2 + (r² − d2) / 14, so with radius 7 the centre gets 2 + 49 / 14 =
                // 5 blocks and the rim gets 2.
                for (int k = 1; k <= 2 + (radius * radius - d2) / 14; k++)
                    level.m_7731_(center.m_7918_(dx, -k, dz), soil, 2);
            }
        }
        // the bound is re-rolled on every pass
        for (int i = 0; i < 12 + random.m_188503_(6); i++) {
            // The shell radius is 2 or 3, and the centre is raised rad + 1 so the lowest shell
            // cell sits one block above the grass.
            int rad = 2 + random.m_188503_(2);
            // With radius 7 the offset is 0..6 − 3, giving −3..3.
            BlockPos bubbleCenter = center.m_7918_(random.m_188503_(radius) - radius / 2, rad + 1,
                    random.m_188503_(radius) - radius / 2);
            for (int dx = -rad; dx <= rad; dx++)
                for (int dy = -rad; dy <= rad; dy++)
                    for (int dz = -rad; dz <= rad; dz++) {
                        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
                        BlockPos pos = bubbleCenter.m_7918_(dx, dy, dz);
                        // Keeps only cells within 0.7 of the shell radius, which makes a
                        // one-block-thick sphere, and writes into empty blocks only.
                        if (Math.abs(d - rad) < 0.7 && level.m_46859_(pos))
                            level.m_7731_(pos, bubble, 2);
                    }
        }
        return true;
    }
}
