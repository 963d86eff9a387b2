package net.mcreator.umpremake.util;

import net.mcreator.minepiece.procedures.DamageFixProcedure;
import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.mcreator.umpremake.entity.StringCloneEntity;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.init.umpremakeModParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * StringFruitHelper
 *
 * Shared helpers for the ITO ITO string fruit: user detection, string colour,
 * particle selection and damage scaling for the string skills.
 *
 * Persistent-data keys read from the caster:
 *   ito_string_texture  — particle-texture index, clamped to 0..6
 *   ito_string_color    — int packed RGB
 */
public final class StringFruitHelper {

	private StringFruitHelper() {}

	// ---------- public identity keys ----------
	public static final String STRING_TEXTURE = "string";
	public static final String PARTICLE_KEY   = "ito_string_texture";
	public static final String COLOR_KEY      = "ito_string_color";

	// Default color when nothing is assigned.
	public static final int DEFAULT_COLOR = 0xFF2E9E;

	// ---------- fruit detection ----------

	/** Returns true if the entity is a string clone or holds the ITO ITO fruit. */
	public static boolean isStringFruitUser(Entity entity) {
		// A null entity counts as no user rather than failing.
		if (entity == null)
			return false;
		// Clones count as users without holding the fruit, so their skills share the caster's
		// string effects.
		if (entity instanceof StringCloneEntity)
			return true;
		ItemStack fruit = ReturnCharactorDevilFrutiProcedure.execute(entity);
		// A missing or empty stack is rejected before its item is compared.
		return fruit != null && !fruit.m_41619_()
				&& fruit.m_41720_() == umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get();
	}

	// ---------- color helpers ----------

	/** Reads the color int from the caster's persistent data, defaulting to DEFAULT_COLOR. */
	public static int getStringColorInt(Entity entity) {
		// A null entity falls back to the default colour, so callers never get an unset value.
		if (entity == null)
			return DEFAULT_COLOR;
		// Any exception while reading the persistent data gives the default colour instead of
		// breaking the skill.
		try {
			CompoundTag pd = entity.getPersistentData();
			if (!pd.m_128441_(COLOR_KEY))
				return DEFAULT_COLOR;
			return pd.m_128451_(COLOR_KEY);
		} catch (Exception ex) {
			return DEFAULT_COLOR;
		}
	}

	/** Returns the color as a normalized {r,g,b} triple in [0,1]. */
	public static float[] getStringColorRGB(Entity entity) {
		return decodeColor(getStringColorInt(entity));
	}

	/** Decode a packed RGB int (0xRRGGBB) to a {r,g,b} float triple. */
	public static float[] decodeColor(int c) {
		// Only the low 24 bits are used. For example, DEFAULT_COLOR 0xFF2E9E gives {255/255,
		// 46/255, 158/255}, or about {1.0, 0.18, 0.62}.
		return new float[] {
			((c >> 16) & 0xFF) / 255.0f,
			((c >> 8)  & 0xFF) / 255.0f,
			(c & 0xFF) / 255.0f
		};
	}

	// ---------- particle helpers ----------

	/**
	 * Returns the particle TEXTURE index (0..6) stored on the caster.
	 * 0 means not set. 1..6 selects the matching particle texture via
	 * {@link #particleForIndex(int)}.
	 */
	public static int getParticleIndex(Entity entity) {
		if (entity == null)
			return 0;
		// The index is read as a double and truncated toward zero, so a stored 2.9 becomes 2.
		int idx = (int) entity.getPersistentData().m_128459_(PARTICLE_KEY);
		// Clamp so a bad stored value stays within the declared texture indices.
		return Math.max(0, Math.min(6, idx));
	}

	/**
	 * Returns the SimpleParticleType matching the given texture index. Falls
	 * back to the default STRING_PARTICLE (index 0) for out-of-range input.
	 */
	public static SimpleParticleType particleForIndex(int idx) {
		// Index 0 and anything out of range share the default case.
		switch (idx) {
			case 1:  return (SimpleParticleType) umpremakeModParticleTypes.STRING_PARTICLE_2.get();
			case 2:  return (SimpleParticleType) umpremakeModParticleTypes.STRING_PARTICLE_3.get();
			case 3:  return (SimpleParticleType) umpremakeModParticleTypes.STRING_PARTICLE_4.get();
			case 4:  return (SimpleParticleType) umpremakeModParticleTypes.STRING_PARTICLE_5.get();
			case 5:  return (SimpleParticleType) umpremakeModParticleTypes.STRING_PARTICLE_6.get();
			case 6:  return (SimpleParticleType) umpremakeModParticleTypes.STRING_PARTICLE_7.get();
			default: return (SimpleParticleType) umpremakeModParticleTypes.STRING_PARTICLE.get();
		}
	}

	// ---------- damage scaling ----------

	/**
	 * Runs {@code base} through DamageFixProcedure using the caster's
	 * "Damage" NBT and returns the result, restoring the previous
	 * "Damage", "knockback" and "attack" values afterwards. Returns
	 * {@code base} unchanged for non-living casters, errors, or a
	 * non-positive / non-finite result.
	 */
	public static double scaleDamage(Entity caster, double base) {
		// Non-living casters skip scaling and get the base value back.
		if (!(caster instanceof LivingEntity living))
			return base;
		try {
			CompoundTag nbt = living.getPersistentData();
			// These values are saved first because the procedure below reads and writes the same
			// keys on the caster.
			double oldDamage = nbt.m_128459_("Damage");
			double oldKnockback = nbt.m_128459_("knockback");
			boolean oldAttack = nbt.m_128471_("attack");
			// The procedure takes its input from "Damage" and the "attack" flag, so both are set
			// before the call.
			nbt.m_128347_("Damage", base);
			nbt.m_128379_("attack", true);
			DamageFixProcedure.execute(living);
			// The result is read before the restore below overwrites "Damage".
			double scaled = nbt.m_128459_("Damage");
			nbt.m_128347_("Damage", oldDamage);
			// "knockback" is restored as well, even though it is never set here, so a change made
			// by the procedure does not persist.
			nbt.m_128347_("knockback", oldKnockback);
			nbt.m_128379_("attack", oldAttack);
			// Zero, negative, NaN or infinite results fall back to base, so a skill never deals no
			// damage or invalid damage.
			if (scaled <= 0 || Double.isNaN(scaled) || Double.isInfinite(scaled))
				return base;
			return scaled;
		} catch (Exception ex) {
			return base;
		}
	}

	/**
	 * Resolve the right SimpleParticleType for a string-fruit caster. Returns
	 * the particle for the caster's stored index if one is set, otherwise
	 * {@code skillDefault}.
	 */
	public static SimpleParticleType getStringParticle(Entity entity, SimpleParticleType skillDefault) {
		int idx = getParticleIndex(entity);
		// Index 0 means no texture is set, so the skill's own default is used instead of
		// STRING_PARTICLE.
		if (idx > 0)
			return particleForIndex(idx);
		return skillDefault;
	}

}
