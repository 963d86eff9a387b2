// Stand-in for Forge: a config spec registered by a mod (kept in memory).
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
	public enum Type {
		COMMON, CLIENT, SERVER
	}

	private final Type type;
	private final ForgeConfigSpec spec;
	private final String fileName;
	private final String modId;

	public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName) {
		this.type = type;
		this.spec = spec;
		this.modId = modId;
		this.fileName = fileName;
	}

	public Type getType() { return type; }

	public ForgeConfigSpec getSpec() { return spec; }

	public String getFileName() { return fileName; }

	public String getModId() { return modId; }
}
