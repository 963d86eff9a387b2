// Stand-in for Minecraft: item tag keys.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
	private static final ResourceKey<Registry<Item>> ITEM = ResourceKey.m_135788_(new ResourceLocation("item"));
	public static final TagKey<Item> f_13168_ = create(new ResourceLocation("planks"));
	public static final TagKey<Item> f_13149_ = create(new ResourceLocation("flowers"));
	public static final TagKey<Item> f_13182_ = create(new ResourceLocation("logs"));

	public static TagKey<Item> create(ResourceLocation name) {
		return TagKey.m_203882_(ITEM, name);
	}
}
