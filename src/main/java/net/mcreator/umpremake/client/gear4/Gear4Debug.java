package net.mcreator.umpremake.client.gear4;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Debug hook shared by the gear-4 render layers. Each layer calls
 * {@link #dump} with its tag; the hook currently logs nothing.
 */
@OnlyIn(Dist.CLIENT)
public final class Gear4Debug {
	/** Debug switch. */
	public static final boolean ENABLED = false;

	private Gear4Debug() {
	}

	/**
	 * Logger and rate map are unused while dump is empty.
	 */
	private static final Logger LOG = LogManager.getLogger("umpremake-gear4-debug");
	private static final Map<String, Long> LAST = new ConcurrentHashMap<>();

	/** Tagged debug dump for one render layer; currently does nothing. */
	public static void dump(String where, LivingEntity e, float p) {
	}
}
