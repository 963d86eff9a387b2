// Stand-in for Forge: the loading context of the mod being constructed.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
	private static final ModLoadingContext INSTANCE = new ModLoadingContext();

	public static ModLoadingContext get() { return INSTANCE; }

	public String getActiveNamespace() { return ModLoader.get().activeMod; }

	public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
		// Only listed in memory; Forge also backs configs with files.
		ModLoader.get().configs.add(new ModConfig(type, spec, getActiveNamespace(), fileName));
	}
}
