// Stand-in for Minecraft: the built-in registries (views over the Forge stores).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.block.Block;

public class BuiltInRegistries {
    public static final Registry<Block> f_256975_ = RegistryAccess.INSTANCE.m_175515_(Registries.f_256747_);
}
