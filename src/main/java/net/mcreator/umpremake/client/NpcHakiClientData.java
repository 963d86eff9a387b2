package net.mcreator.umpremake.client;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.umpremake.client.haki.HakiNpcLayerInstaller;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side cache of each entity's synced NPC Haki data.
 *
 * <p>Packed int = {@code (palette << 4) | style}, each in 4 bits; style 0 means none.
 */
@OnlyIn(Dist.CLIENT)
public final class NpcHakiClientData {
	private NpcHakiClientData() {}

	private static final Map<Integer, Integer> DATA = new ConcurrentHashMap<>();

	/** Stores the packed value and makes sure the entity's renderer has a Haki layer. */
	public static void handle(int entityId, int packed) {
		// Style 0 means none, so the entry is removed and any palette bits are dropped with it.
		if ((packed & 0xF) == 0) DATA.remove(entityId);
		else DATA.put(entityId, packed);

		// Make sure this entity's renderer has a Haki layer.
		Minecraft mc = Minecraft.m_91087_();
		// The layer is only installed when a style is set and a level is loaded; a missing entity
		// is passed as is.
		if (mc.f_91073_ != null && (packed & 0xF) != 0) {
			HakiNpcLayerInstaller.ensure(mc.f_91073_.m_6815_(entityId));
		}
	}

	/** Style from the low 4 bits; 0 = none. */
	public static int style(int entityId) {
		Integer v = DATA.get(entityId);
		return v == null ? 0 : (v & 0xF);
	}

	/** Palette from bits 4-7. */
	public static int palette(int entityId) {
		Integer v = DATA.get(entityId);
		// For example, packed 0x35 gives palette 3 and style 5.
		return v == null ? 0 : ((v >> 4) & 0xF);
	}

	/** Entity ids that have an NPC Haki effect set. */
	public static Set<Integer> ids() { return DATA.keySet(); }

	public static void clear() { DATA.clear(); }
}
