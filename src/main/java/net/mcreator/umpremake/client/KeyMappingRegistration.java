/*
 * Creates the mod's client key mappings when the mod event bus fires RegisterKeyMappingsEvent,
 * storing each one in a KeyMappingRegistry field and then registering it. The registry fields stay
 * null until this handler runs, so code that reads them, such as UmpTechniqueKeyHandler, has to
 * check for null first.
 */
package net.mcreator.umpremake.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The MOD bus is required because RegisterKeyMappingsEvent is posted on the mod event bus, so a
 * handler on the FORGE bus would never receive it.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class KeyMappingRegistration {

	@SubscribeEvent
	public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
		// Translation key for the controls-screen category; every mapping below passes it, so they
		// all appear in one group.
		String cat = "key.categories.umpremake";

		// Each field is assigned before it is registered so that other classes read the same
		// instance; the int is the default KEYSYM key code, which players can rebind.
		KeyMappingRegistry.CONQUERORS_CONFIG = new KeyMapping("key.umpremake.conquerors_config", InputConstants.Type.KEYSYM, 74, cat);
		event.register(KeyMappingRegistry.CONQUERORS_CONFIG);

		KeyMappingRegistry.ARMAMENT_CONFIG = new KeyMapping("key.umpremake.armament_config", InputConstants.Type.KEYSYM, 66, cat);
		event.register(KeyMappingRegistry.ARMAMENT_CONFIG);

		KeyMappingRegistry.HAKI_WHEEL = new KeyMapping("key.umpremake.haki_wheel", InputConstants.Type.KEYSYM, 72, cat);
		event.register(KeyMappingRegistry.HAKI_WHEEL);

		KeyMappingRegistry.PROGRESSION_TREE = new KeyMapping("key.umpremake.progression_tree", InputConstants.Type.KEYSYM, 89, cat);
		event.register(KeyMappingRegistry.PROGRESSION_TREE);

		KeyMappingRegistry.WIFI_HAKI = new KeyMapping("key.umpremake.wifi_haki", InputConstants.Type.KEYSYM, 75, cat);
		event.register(KeyMappingRegistry.WIFI_HAKI);

		// Toggles the UmpTechniqueScreen.
		KeyMappingRegistry.TECHNIQUE_BOOK = new KeyMapping("key.umpremake.technique_book", InputConstants.Type.KEYSYM, 78, cat);
		event.register(KeyMappingRegistry.TECHNIQUE_BOOK);

		// Nika skill slots 21-25 on keypad 1-5.
		KeyMappingRegistry.NIKA_SLOT_21 = new KeyMapping("key.umpremake.nika_slot_21", InputConstants.Type.KEYSYM, 321, cat);
		event.register(KeyMappingRegistry.NIKA_SLOT_21);
		KeyMappingRegistry.NIKA_SLOT_22 = new KeyMapping("key.umpremake.nika_slot_22", InputConstants.Type.KEYSYM, 322, cat);
		event.register(KeyMappingRegistry.NIKA_SLOT_22);
		KeyMappingRegistry.NIKA_SLOT_23 = new KeyMapping("key.umpremake.nika_slot_23", InputConstants.Type.KEYSYM, 323, cat);
		event.register(KeyMappingRegistry.NIKA_SLOT_23);
		KeyMappingRegistry.NIKA_SLOT_24 = new KeyMapping("key.umpremake.nika_slot_24", InputConstants.Type.KEYSYM, 324, cat);
		event.register(KeyMappingRegistry.NIKA_SLOT_24);
		KeyMappingRegistry.NIKA_SLOT_25 = new KeyMapping("key.umpremake.nika_slot_25", InputConstants.Type.KEYSYM, 325, cat);
		event.register(KeyMappingRegistry.NIKA_SLOT_25);
	}
}
