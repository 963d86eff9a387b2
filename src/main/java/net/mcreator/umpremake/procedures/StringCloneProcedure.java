/*
 * Summons a clone of a living caster at a block-centred point in front of its view. execute
 * removes the caster's earlier clones, briefly applies an effect to the caster and hands the point
 * to a summon entity. spawnClone builds the clone: it copies base attributes with floors, derives
 * its max health, carries over two haki effects, the held items and former energy, then records
 * the clone's UUID on the caster before adding it to the level.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.SetSummonedEntityProcedure;
import net.mcreator.minepiece.procedures.SetTagProcedure;
import net.mcreator.umpremake.entity.StringCloneEntity;
import net.mcreator.umpremake.entity.StringCloneSummonEntity;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.registries.ForgeRegistries;

public class StringCloneProcedure {

	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;

		if (world instanceof ServerLevel) {
		} else {
			return;
		}

		ServerLevel serverLevel = (ServerLevel) world;

		if (!(entity instanceof LivingEntity caster))
			return;

		Vec3 center = findCenter(serverLevel, caster);

		// The old clone is removed before the new one is summoned, so the caster's earlier clones
		// inside the search box are gone from here on.
		killExistingClone(serverLevel, caster);

		// Efecto breve sobre el invocador: 10 ticks, amplificador 9, sin partículas
		if (!caster.m_9236_().f_46443_)
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 10, 9, false, false));

		StringCloneSummonEntity.spawn(serverLevel, center, caster);
	}

	public static void spawnClone(ServerLevel serverLevel, Vec3 center, LivingEntity caster) {
		// A caster that died before this call gets no clone.
		if (caster == null || !caster.m_6084_())
			return;

		double px = center.f_82479_, py = center.f_82480_, pz = center.f_82481_;

		// Sonido de invocación — portal ambient
		SoundEvent portal = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.portal.ambient"));
		// Two portal sounds at pitches 0.5 and 0.75 play together as one layered cue.
		serverLevel.m_6263_(null, px, py, pz, portal, SoundSource.NEUTRAL, 1.0f, 0.5f);
		serverLevel.m_6263_(null, px, py, pz, portal, SoundSource.NEUTRAL, 1.0f, 0.75f);

		StringCloneEntity clone = new StringCloneEntity(umpremakeModEntities.STRING_CLONE.get(), serverLevel);
		clone.m_7678_(px, py, pz, caster.m_146908_(), caster.m_146909_());
		clone.owner = caster;

		SetSummonedEntityProcedure.execute(caster, clone);
		SetTagProcedure.execute(clone);

		// Base values are copied at scale 1.0; the fourth copy is floored at 0.35 and the last at
		// 48.0, so a caster with lower values still gives the clone at least those.
		copyAttribute(clone, caster, Attributes.f_22281_, 1.0);
		copyAttribute(clone, caster, Attributes.f_22282_, 1.0);
		copyAttribute(clone, caster, Attributes.f_22284_, 1.0);
		copyAttribute(clone, caster, Attributes.f_22279_, 1.0, 0.35);
		copyAttribute(clone, caster, ForgeMod.STEP_HEIGHT_ADDITION.get(), 1.0);
		copyAttribute(clone, caster, Attributes.f_22277_, 1.0, 48.0);

		// HP del clon: jugador = 5x su HP máximo; otros = base del clon + HP máximo del caster + 3 por nivel de Strength
		double ownerMax = caster.m_21133_(Attributes.f_22276_);
		if (caster instanceof Player) {
			// A player with 20 max health yields a clone with 100.
			clone.m_21051_(Attributes.f_22276_).m_22100_(ownerMax * 5.0);
		} else {
			double baseClone = clone.m_21051_(Attributes.f_22276_).m_22115_();
			int strengthAmp = caster.m_21023_(MobEffects.f_19600_)
					? caster.m_21124_(MobEffects.f_19600_).m_19564_() + 1
					: 0;
			// For example, a clone base of 20, a caster max of 30 and Strength amplifier 1 (level
			// 2) give 20 + 30 + 2 × 3 = 56.
			double strengthBonus = baseClone + ownerMax + strengthAmp * 3.0;
			clone.m_21051_(Attributes.f_22276_).m_22100_(strengthBonus);
		}
		// Health is filled only after max health is set, so the clone spawns at full health.
		clone.m_21153_(clone.m_21233_());

		// Hereda la energía anterior del caster como BaseCursePower
		clone.getPersistentData().m_128347_("BaseCursePower", getEnergyFormer(caster));

		// Each copied effect lasts Integer.MAX_VALUE ticks and its amplifier is capped at 3.
		copyEffect(clone, caster, MinepieceModMobEffects.ARMAMENT_HAKI.get());
		copyEffect(clone, caster, MinepieceModMobEffects.OBSERVATION_HAKI.get());

		// Copia los ítems de ambas manos del caster
		clone.m_21008_(InteractionHand.MAIN_HAND, caster.m_21205_().m_41777_());
		clone.m_21008_(InteractionHand.OFF_HAND,  caster.m_21206_().m_41777_());

		// Guarda en el caster el UUID del clon
		caster.getPersistentData().m_128359_("STRING_CLONE_UUID", clone.m_20148_().toString());

		serverLevel.m_7967_(clone);
	}

	private static Vec3 findCenter(ServerLevel level, LivingEntity caster) {
		// The ray reaches 5 blocks plus half the caster's width, e.g. 5.3 for a width of 0.6.
		double distance = 5.0 + caster.m_20205_() * 0.5;

		Vec3 eye = caster.m_20299_(1.0f);
		Vec3 look = caster.m_20154_();

		BlockHitResult hit = level.m_45547_(new ClipContext(
				eye,
				eye.m_82549_(look.m_82490_(distance)),
				ClipContext.Block.OUTLINE,
				ClipContext.Fluid.NONE,
				caster));

		// Centers on the block in front of the hit face, or on a miss on the block at the end of
		// the ray; the spawn point is therefore snapped to block centers.
		BlockPos pos = hit.m_82425_();
		if (hit.m_6662_() == HitResult.Type.BLOCK)
			pos = pos.m_121945_(hit.m_82434_());
		return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
	}

	private static void killExistingClone(ServerLevel level, LivingEntity owner) {
		// Only clones inside a box grown by 256 blocks around the owner are searched; farther
		// clones survive. Ownership is matched by comparing the OWNER_UUID string tag with the
		// owner's UUID.
		java.util.List<StringCloneEntity> old = level.m_6443_(
				StringCloneEntity.class,
				owner.m_20191_().m_82400_(256),
				c -> c.getPersistentData().m_128461_("OWNER_UUID").equals(owner.m_20148_().toString()));
		for (StringCloneEntity c : old)
			c.m_146870_();
	}

	private static void copyAttribute(LivingEntity to, LivingEntity from, Attribute attr, double scale) {
		// -Double.MAX_VALUE acts as the marker for "no floor", so this overload copies the scaled
		// base value unchanged.
		copyAttribute(to, from, attr, scale, -Double.MAX_VALUE);
	}

	private static void copyAttribute(LivingEntity to, LivingEntity from, Attribute attr, double scale, double min) {
		AttributeInstance src = from.m_21051_(attr);
		AttributeInstance dst = to.m_21051_(attr);
		// The attribute is skipped silently when either entity lacks it.
		if (src != null && dst != null) {
			double v = src.m_22115_() * scale;
			if (min != -Double.MAX_VALUE)
				v = Math.max(v, min);
			dst.m_22100_(v);
		}
	}

	private static void copyEffect(LivingEntity to, LivingEntity from, MobEffect effect) {
		if (from.m_21023_(effect)) {
			int amp = from.m_21124_(effect).m_19564_();
			to.m_7292_(new MobEffectInstance(effect, Integer.MAX_VALUE, Math.min(amp, 3), false, false));
		}
	}

	private static double getEnergyFormer(Entity e) {
		// Entities without the capability read the PlayerEnergyFormer of a fresh default
		// PlayerVariables.
		return e.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(new MinepieceModVariables.PlayerVariables()).PlayerEnergyFormer;
	}

}
