// Stand-in for Minecraft: block tag keys.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
	private static final ResourceKey<Registry<Block>> BLOCK = ResourceKey.m_135788_(new ResourceLocation("block"));
	public static final TagKey<Block> f_13106_ = tag(new ResourceLocation("logs"));
	public static final TagKey<Block> f_13035_ = tag(new ResourceLocation("leaves"));

	private static TagKey<Block> tag(ResourceLocation name) {
		return TagKey.m_203882_(BLOCK, name);
	}
}
