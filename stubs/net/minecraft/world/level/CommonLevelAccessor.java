// Stand-in for Minecraft: a level readable and writable from common code.
package net.minecraft.world.level;

public interface CommonLevelAccessor extends EntityGetter, LevelReader, LevelWriter {
}
