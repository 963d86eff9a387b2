// Stand-in for Minecraft: fills the vanilla registries (their constant classes) before mods run.
package net.minecraft.server;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public class Bootstrap {
	private static boolean isBootstrapped;

	/**
	 * Only initializes these constant classes; Minecraft's bootstrap also sets up and validates
	 * the built-in registries.
	 */
	public static void m_135870_() {
		if (!isBootstrapped) {
			isBootstrapped = true;
			for (Class<?> c : new Class<?>[] {SoundEvents.class, Blocks.class, Items.class, MobEffects.class, Attributes.class, ParticleTypes.class, EntityType.class}) {
				try {
					Class.forName(c.getName(), true, c.getClassLoader());
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
