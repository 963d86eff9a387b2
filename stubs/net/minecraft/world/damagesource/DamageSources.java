// Stand-in for Minecraft: the per-level factory of the vanilla damage sources.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Explosion;

public class DamageSources {
	private final Registry<DamageType> types;

	public DamageSources(RegistryAccess access) {
		this.types = access.m_175515_(Registries.f_268580_);
	}

	/**
	 * Builds a new source on every call, while Minecraft reuses one instance for each type that
	 * has no entities.
	 */
	private DamageSource source(String name, Entity direct, Entity causing) {
		return new DamageSource(types.m_246971_(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", name))), direct, causing);
	}

	public DamageSource m_269387_() {
		return source("in_fire", null, null);
	}

	public DamageSource m_268989_() {
		return source("fall", null, null);
	}

	public DamageSource m_269264_() {
		return source("generic", null, null);
	}

	public DamageSource m_287172_() {
		return source("generic_kill", null, null);
	}

	public DamageSource m_269425_() {
		return source("magic", null, null);
	}

	public DamageSource m_269564_(Entity entity) {
		return source("falling_block", entity, entity);
	}

	public DamageSource m_269548_() {
		return source("lightning_bolt", null, null);
	}

	public DamageSource m_269418_(AbstractArrow arrow, @Nullable Entity owner) {
		return source("arrow", arrow, owner);
	}

	/**
	 * Ignores the explosion; Minecraft takes its source entities and uses player_explosion when
	 * both are set.
	 */
	public DamageSource m_269093_(@Nullable Explosion explosion) {
		return source("explosion", null, null);
	}

	public DamageSource m_269333_(LivingEntity mob) {
		return source("mob_attack", mob, mob);
	}

	public DamageSource m_269285_(LivingEntity attacker) {
		return source("sting", attacker, attacker);
	}

	public DamageSource m_269075_(Player player) {
		return source("player_attack", player, player);
	}

	public DamageSource m_269104_(Entity direct, Entity causing) {
		return source("indirect_magic", direct, causing);
	}
}
