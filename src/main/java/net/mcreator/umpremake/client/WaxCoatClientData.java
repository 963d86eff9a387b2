/*
 * Tracks which entity UUIDs are marked as wax-coated.
 */
package net.mcreator.umpremake.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side set of the entity UUIDs that currently have the wax coat.
 */
@OnlyIn(Dist.CLIENT)
public class WaxCoatClientData {
	/**
	 * Only the keys matter, because every stored value is TRUE.
	 */
	private static final Map<UUID, Boolean> COATED = new ConcurrentHashMap<>();

	/**
	 * Passing false removes the entry, which does nothing if it was already absent.
	 */
	public static void update(UUID entityId, boolean coated) {
		if (coated) COATED.put(entityId, Boolean.TRUE);
		else COATED.remove(entityId);
	}

	public static boolean isCoated(UUID entityId) {
		return COATED.containsKey(entityId);
	}
}
