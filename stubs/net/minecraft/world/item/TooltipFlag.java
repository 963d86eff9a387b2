// Stand-in for Minecraft: the tooltip detail flag handed to an item's tooltip.
package net.minecraft.world.item;

public interface TooltipFlag {
}
