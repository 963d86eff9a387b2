/*
 * Places one Yarukiman mangrove tree at the context origin, drawing every size and offset from the
 * context's random source. It builds, in order, a soil mound one block below the origin, the
 * trunk, arched aerial roots, a leaf crown and hollow bubble shells. Every block goes through set
 * or ball, so solid blocks already in the world are left alone, and only air, replaceable blocks
 * or, where allowed, water are overwritten.
 */
package net.mcreator.umpremake.sabaody;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A Yarukiman mangrove tree: a soil mound, a thick trunk, arched aerial roots,
 * a flat leaf crown, and bubbles in the crown and on the ground around it.
 */
public class SabaodyMangroveFeature extends Feature<NoneFeatureConfiguration> {

	public SabaodyMangroveFeature() {
		super(NoneFeatureConfiguration.f_67815_);
	}

	@Override
	public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
		WorldGenLevel level = ctx.m_159774_();
		RandomSource r = ctx.m_225041_();
		BlockPos base = ctx.m_159777_();
		// Trunk height is 30 plus a draw below 14, so 30 to 43 blocks. The crown is centred at
		// this height.
		int height = 30 + r.m_188503_(14);

		BlockState log = SabaodyBlocks.YARUKIMAN_LOG.get().m_49966_();
		BlockState roots = SabaodyBlocks.YARUKIMAN_ROOTS.get().m_49966_();
		BlockState leaves = SabaodyBlocks.YARUKIMAN_LEAVES.get().m_49966_()
				.m_61124_(LeavesBlock.f_54419_, true);
		BlockState bubble = SabaodyBlocks.BUBBLE_BLOCK.get().m_49966_();
		BlockState soil = SabaodyBlocks.SABAODY_SOIL.get().m_49966_();

		// a shallow hummock of soil under the trunk (mangrove-style mound)
		for (int dx = -6; dx <= 6; dx++)
			for (int dz = -6; dz <= 6; dz++)
				if (dx * dx + dz * dz <= 36 - r.m_188503_(8))
					set(level, base.m_7918_(dx, -1, dz), soil, true);

		// trunk — wider in the lower third
		for (int y = 0; y < height; y++) {
			// The lower third uses radius 3. For height 30, y 0..9 gets disks with dx²+dz² ≤ 10,
			// and higher layers get disks with dx²+dz² ≤ 5.
			int rad = y < height / 3 ? 3 : 2;
			for (int dx = -rad; dx <= rad; dx++)
				for (int dz = -rad; dz <= rad; dz++)
					if (dx * dx + dz * dz <= rad * rad + 1)
						set(level, base.m_7918_(dx, y, dz), log, true);
		}

		// aerial roots — arching out and sinking to the ground
		int n = 7 + r.m_188503_(3);
		for (int i = 0; i < n; i++) {
			// Roots are spaced evenly around the trunk, and each angle is shifted by up to 0.4
			// radians.
			double ang = (i * Math.PI * 2 / n) + r.m_188500_() * 0.4;
			double len = 9 + r.m_188503_(7);
			int peak = 9 + r.m_188503_(4);
			// Each root is sampled every half block. It starts 3 blocks out at height peak and
			// reaches y 0 at t = len, so len 12 ends 15 blocks from the trunk axis.
			for (double t = 0; t <= len; t += 0.5) {
				double f = t / len;
				int x = (int) Math.round(Math.cos(ang) * (3 + t));
				int z = (int) Math.round(Math.sin(ang) * (3 + t));
				int y = (int) Math.round(peak * (1 - f * f)); // parabolic arch down to the ground
				BlockPos p = base.m_7918_(x, y, z);
				set(level, p, roots, true);
				set(level, p.m_7495_(), roots, true); // thick-ish prop
			}
		}

		// leaf crown: flattened ellipsoid with random gaps
		BlockPos top = base.m_6630_(height);
		for (int dx = -12; dx <= 12; dx++)
			for (int dy = -3; dy <= 5; dy++)
				for (int dz = -12; dz <= 12; dz++) {
					// The ellipsoid has 12-block horizontal semi-axes and a vertical one of about
					// 4.5, cut to dy -3..5. About one block in eight is skipped to leave gaps, and
					// leaves never replace water.
					double d = (dx * dx) / 144.0 + (dy * dy) / 20.0 + (dz * dz) / 144.0;
					if (d <= 1.0 && r.m_188503_(8) != 0)
						set(level, top.m_7918_(dx, dy, dz), leaves, false);
				}

		// bubbles in the crown, and on the ground around the tree
		BlockPos crown = base.m_6630_(height);
		for (int i = 0; i < 8; i++)
			ball(level, crown.m_7918_(r.m_188503_(21) - 10, 5 + r.m_188503_(8), r.m_188503_(21) - 10),
					1 + r.m_188503_(2), bubble);
		for (int i = 0; i < 4; i++) {
			BlockPos g = level.m_5452_(Heightmap.Types.WORLD_SURFACE_WG,
					base.m_7918_(r.m_188503_(25) - 12, 0, r.m_188503_(25) - 12));
			int rad = 1 + r.m_188503_(2);
			// Centring the shell rad blocks above the surface block puts its lowest cells on top
			// of the ground.
			ball(level, g.m_6630_(rad), rad, bubble);
		}
		return true;
	}

	/**
	 * Builds a hollow sphere of cells whose distance from c is within 0.8 of rad. For rad 1 that
	 * is all 26 neighbours but not the centre. Only empty positions are filled.
	 */
	private void ball(WorldGenLevel level, BlockPos c, int rad, BlockState bubble) {
		for (int dx = -rad; dx <= rad; dx++)
			for (int dy = -rad; dy <= rad; dy++)
				for (int dz = -rad; dz <= rad; dz++)
					if (Math.abs(Math.sqrt(dx * dx + dy * dy + dz * dz) - rad) < 0.8) {
						BlockPos p = c.m_7918_(dx, dy, dz);
						if (level.m_46859_(p)) level.m_7731_(p, bubble, 2);
					}
	}

	private void set(WorldGenLevel level, BlockPos pos, BlockState state, boolean replaceWater) {
		BlockState old = level.m_8055_(pos);
		// Overwrites only air, replaceable blocks, or water when replaceWater is set.
		boolean ok = old.m_60795_() || old.m_247087_()
				|| (replaceWater && level.m_6425_(pos).m_205070_(FluidTags.f_13131_));
		if (!ok) return;
		// States that carry a waterlogged property take it from the water at the target, so roots
		// placed in the sea come out waterlogged.
		if (state.m_61138_(BlockStateProperties.f_61362_))
			state = state.m_61124_(BlockStateProperties.f_61362_,
					level.m_6425_(pos).m_205070_(FluidTags.f_13131_));
		level.m_7731_(pos, state, 2);
	}
}
