// Stand-in for Minecraft: the owner of registry holders.
package net.minecraft.core;

public interface HolderOwner<T> {
}
