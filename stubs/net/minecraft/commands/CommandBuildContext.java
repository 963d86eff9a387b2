// Stand-in for Minecraft: the registry context commands are built with.
package net.minecraft.commands;

public interface CommandBuildContext {
}
