/*
 * Shared static holders for the mod's key mappings. Each field is null until
 * KeyMappingRegistration assigns it during key registration.
 */
package net.mcreator.umpremake.client;

import net.minecraft.client.KeyMapping;

public class KeyMappingRegistry {
	public static KeyMapping CONQUERORS_CONFIG;
	public static KeyMapping ARMAMENT_CONFIG;
	public static KeyMapping HAKI_WHEEL;
	public static KeyMapping PROGRESSION_TREE;
	public static KeyMapping WIFI_HAKI;
	public static KeyMapping TECHNIQUE_BOOK;
	public static KeyMapping NIKA_SLOT_21;
	public static KeyMapping NIKA_SLOT_22;
	public static KeyMapping NIKA_SLOT_23;
	public static KeyMapping NIKA_SLOT_24;
	public static KeyMapping NIKA_SLOT_25;
}
