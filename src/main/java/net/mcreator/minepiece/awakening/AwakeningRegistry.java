/*
 * Builds the entity types for the three awakening VFX entities and one simple particle type per
 * name, storing each in public static fields. Both happen inside a mod-bus registry event, so the
 * fields are null until that event has run. Entity types are built and registered under
 * "minepiece" ids. Particle slots are filled in the same index order as PARTICLE_NAMES, so
 * PARTICLES[i] is always the type registered as PARTICLE_NAMES[i].
 */
package net.mcreator.minepiece.awakening;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Registers the awakening VFX entity types and particles.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, modid = "umpremake")
public final class AwakeningRegistry {
	private AwakeningRegistry() {
	}

	public static EntityType<MeraAwakeningVfxEntity> MERA_VFX;
	public static EntityType<GoroAwakeningVfxEntity> GORO_VFX;
	public static EntityType<GuraAwakeningVfxEntity> GURA_VFX;

	/** shared VFX particle set. */
	public static final String[] PARTICLE_NAMES = {
			"aw_glow", "aw_spark", "aw_ember", "aw_ring", "aw_smoke", "aw_star", "aw_shard"
	};
	public static final SimpleParticleType[] PARTICLES = new SimpleParticleType[PARTICLE_NAMES.length];

	/**
	 * One shared builder setup for every VFX entity: a 0.2 by 0.2 box, client tracking range 16,
	 * update interval 1.
	 */
	private static <T extends AwakeningVfxEntity> EntityType<T> build(String name, EntityType.EntityFactory<T> factory) {
		return EntityType.Builder.<T>m_20704_(factory, MobCategory.MISC)
				.m_20699_(0.2f, 0.2f)
				.m_20702_(16)
				.m_20717_(1)
				.m_20719_()
				.m_20716_()
				.m_20698_()
				.m_20712_(name);
	}

	@SubscribeEvent
	public static void register(RegisterEvent event) {
		// Each lambda runs only when the event carries its matching registry key.
		event.register(ForgeRegistries.Keys.ENTITY_TYPES, helper -> {
			MERA_VFX = build("mera_awakening_vfx", MeraAwakeningVfxEntity::new);
			GORO_VFX = build("goro_awakening_vfx", GoroAwakeningVfxEntity::new);
			GURA_VFX = build("gura_awakening_vfx", GuraAwakeningVfxEntity::new);
			helper.register(new ResourceLocation("minepiece", "mera_awakening_vfx"), MERA_VFX);
			helper.register(new ResourceLocation("minepiece", "goro_awakening_vfx"), GORO_VFX);
			helper.register(new ResourceLocation("minepiece", "gura_awakening_vfx"), GURA_VFX);
		});
		event.register(ForgeRegistries.Keys.PARTICLE_TYPES, helper -> {
			for (int i = 0; i < PARTICLE_NAMES.length; i++) {
				PARTICLES[i] = new SimpleParticleType(false);
				helper.register(new ResourceLocation("minepiece", PARTICLE_NAMES[i]), PARTICLES[i]);
			}
		});
	}
}
