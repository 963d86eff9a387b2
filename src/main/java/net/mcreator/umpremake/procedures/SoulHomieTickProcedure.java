/*
 * Drives soul homies one tick at a time: each entry point reads the homie type and power from the
 * given NBT tag, rewrites combat stats into that tag, advances the stored "ump_lifetime" counter,
 * and uses that counter modulo fixed periods to schedule particles, sound, owner passives and
 * debuff auras. Mini and negative hollows follow the same sequence, with different ranges, numbers
 * and type cases. Owner lookup and targeting are rebuilt from the world on every tick rather than
 * cached. The tag is the only state carried between ticks, and AIMobProcedure.execute runs last,
 * after the stats and target have been set.
 */
package net.mcreator.umpremake.procedures;

import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import net.mcreator.minepiece.entity.EntityMiniHollowEntity;
import net.mcreator.minepiece.entity.EntityNegativeHollowEntity;
import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.minepiece.procedures.AIMobProcedure;
import net.mcreator.minepiece.procedures.GetEntityByUUIDProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Per-tick behaviour of soul homies (mini and negative hollows). Branches on the
 * homie type stored in the entity's NBT and runs ambient visuals and sound,
 * nearest-hostile targeting or owner following, owner passives and debuff auras,
 * and removes the homie after 6000 ticks.
 */
public class SoulHomieTickProcedure {

	/**
	 * Values expected in the "soul_creature_type" tag; the first four are handled by the
	 * mini-hollow switches and the last two by the negative-hollow ones, and any other string
	 * takes the default arm where a switch has one and does nothing where it has none.
	 */
	public static final String WOOD_HOMIE       = "WOOD_HOMIE";
	public static final String PLANT_HOMIE      = "PLANT_HOMIE";
	public static final String STONE_HOMIE      = "STONE_HOMIE";
	public static final String SOUL_SAND_HOMIE  = "SOUL_SAND_HOMIE";
	public static final String PUMPKINHEAD      = "PUMPKINHEAD";
	public static final String BONE_HOMIE       = "BONE_HOMIE";

	// ------------------------------------------------------------------
	// PUBLIC ENTRY POINTS
	// ------------------------------------------------------------------

	public static void tickMiniHollow(EntityMiniHollowEntity entity, CompoundTag data) {
		// While this check returns false nothing below runs, not even the lifetime counter, so the
		// homie does not age toward removal.
		if (!GameRuleHelper.isSoulHomieEnabled(entity)) return;
		Level world = entity.m_9236_();
		String type = data.m_128461_("soul_creature_type");
		// A missing tag reads as 0, and any value below 1 is raised to 1, so every formula below
		// sees a power of at least 1.
		double power = Math.max(1.0, data.m_128459_("soul_power"));
		HomieProfile profile = profileFor(type);

		// m_20242_ and DATA_pause are reasserted on every tick rather than set once.
		entity.m_20242_(false);
		entity.m_20088_().m_135381_(EntityMiniHollowEntity.DATA_pause, 1);
		entity.setTexture(miniTextureFor(type));
		// These stats are rebuilt from type and power on each tick, so edits made elsewhere last
		// only until the next tick; they are in place before AIMobProcedure.execute runs at the
		// end.
		data.m_128347_("strength_mob", power);
		data.m_128347_("Range", 2.5);
		data.m_128347_("knockback", type.equals(WOOD_HOMIE) ? 1.0 : 0.5);
		// Per-homie base melee damage: tougher homies deal bigger baseline hit.
		double baseDamage = switch (type) {
			// Example: STONE_HOMIE at power 3 gets 5.0 + 1.5 = 6.5, while any other type at power
			// 3 gets 4.0 + 1.2 = 5.2.
			case STONE_HOMIE      -> 5.0 + power * 0.5;
			case SOUL_SAND_HOMIE  -> 3.5 + power * 0.4;
			case PLANT_HOMIE      -> 4.0 + power * 0.4;
			case WOOD_HOMIE       -> 4.0 + power * 0.4;
			default               -> 4.0 + power * 0.4;
		};
		data.m_128347_("Damage", baseDamage);

		// The counter is read, incremented and written back before any periodic check, so a fresh
		// tag sees 1 on its first tick and every modulo test below uses the updated value.
		long lifetimeMini = data.m_128454_("ump_lifetime") + 1;
		data.m_128356_("ump_lifetime", lifetimeMini);

		// Poof after 6000 ticks (~5 min).
		if (lifetimeMini > 6000) {
			poof(entity, world);
			// Returning right after removal skips targeting, passives and auras for the removed
			// entity.
			return;
		}

		// Ambient particles every 3 ticks
		if (lifetimeMini % 3 == 0 && world instanceof ServerLevel sl) {
			// Each particle gets a random angle, a horizontal radius between 0.4 and 1.1 blocks
			// and a random height within the entity's height; the colour components times 0.4 fill
			// the three values after the count of 1.
			for (int i = 0; i < profile.ambientParticleCount; i++) {
				double a = Math.random() * Math.PI * 2;
				double r = 0.4 + Math.random() * 0.7;
				sl.m_8767_(profile.ambientParticle.get(),
					entity.m_20185_() + Math.cos(a) * r,
					entity.m_20186_() + Math.random() * entity.m_20206_(),
					entity.m_20189_() + Math.sin(a) * r,
					1, profile.particleRed * 0.4, profile.particleGreen * 0.4, profile.particleBlue * 0.4, 0.02);
			}
		}
		// With the counter at 20, 100, 180 and so on, the sound plays once every 80 ticks; the
		// default profile's empty sound id is skipped here.
		if (lifetimeMini % 80 == 20 && !profile.ambientSound.isEmpty()) {
			playSound(world, entity, profile.ambientSound, 0.5F, 1.0F);
		}

		// AI: attack nearest hostile; else follow owner
		LivingEntity owner = findOwner(world, data);
		// Re-targets every tick, so the nearest living hostile mob within 12 blocks is always
		// chosen, even over a current target that is farther away.
		LivingEntity target = findNearestHostile(entity, owner, 12.0);
		// A null result clears any earlier target when no hostile is in range.
		entity.m_6710_(target);
		if (target != null) {
			entity.m_21573_().m_5624_(target, 1.1);
		} else if (owner != null) {
			double dist = entity.m_20270_(owner);
			// Example: at 8 blocks the homie paths to the owner at speed 0.9, at 15 blocks at 1.2,
			// and within 4 blocks navigation stops so it waits beside the owner.
			if (dist > 4.0) entity.m_21573_().m_5624_(owner, dist > 12.0 ? 1.2 : 0.9);
			else            entity.m_21573_().m_26573_();
		}

		// Owner passive (every second)
		if (lifetimeMini % 20 == 0 && owner instanceof Player p) {
			// Only player owners get passives; the counter is passed in so the passive can run
			// slower schedules on multiples of 20.
			applyMiniPassive(p, type, power, lifetimeMini);
		}

		// AoE debuff aura (every 30 ticks).
		if (lifetimeMini % 30 == 0) {
			applyMiniDebuffAura(entity, type, power, 4.0, owner);
		}

		AIMobProcedure.execute(world, entity);
	}

	/**
	 * Same sequence as tickMiniHollow, except for range 3.0, knockback 1.2 only for BONE_HOMIE, a
	 * 16-block search, removal through poofNegative, and passives for any living owner rather than
	 * only players.
	 */
	public static void tickNegativeHollow(EntityNegativeHollowEntity entity, CompoundTag data) {
		if (!GameRuleHelper.isSoulHomieEnabled(entity)) return;
		Level world = entity.m_9236_();
		String type = data.m_128461_("soul_creature_type");
		double power = Math.max(1.0, data.m_128459_("soul_power"));
		HomieProfile profile = profileFor(type);

		entity.m_20242_(false);
		entity.m_20088_().m_135381_(EntityNegativeHollowEntity.DATA_pause, 1);
		entity.setTexture(negativeTextureFor(type));
		data.m_128347_("strength_mob", power);
		data.m_128347_("Range", 3.0);
		data.m_128347_("knockback", type.equals(BONE_HOMIE) ? 1.2 : 0.3);
		double baseDamageNeg = switch (type) {
			case PUMPKINHEAD -> 4.0 + power * 0.4;
			// Example: BONE_HOMIE at power 2 deals 7.0 + 1.2 = 8.2; an unlisted type at power 2
			// deals 3.0 + 0.6 = 3.6.
			case BONE_HOMIE  -> 7.0 + power * 0.6;
			default          -> 3.0 + power * 0.3;
		};
		data.m_128347_("Damage", baseDamageNeg);

		long lifetime2 = data.m_128454_("ump_lifetime") + 1;
		data.m_128356_("ump_lifetime", lifetime2);

		if (lifetime2 > 6000) {
			// The type is passed along because BONE_HOMIE removal also deals area damage.
			poofNegative(entity, world, type);
			return;
		}

		if (lifetime2 % 3 == 0 && world instanceof ServerLevel sl) {
			for (int i = 0; i < profile.ambientParticleCount; i++) {
				double a = Math.random() * Math.PI * 2;
				double r = 0.4 + Math.random() * 0.8;
				sl.m_8767_(profile.ambientParticle.get(),
					entity.m_20185_() + Math.cos(a) * r,
					entity.m_20186_() + Math.random() * entity.m_20206_(),
					entity.m_20189_() + Math.sin(a) * r,
					1, profile.particleRed * 0.4, profile.particleGreen * 0.4, profile.particleBlue * 0.4, 0.02);
			}
		}
		if (lifetime2 % 80 == 20 && !profile.ambientSound.isEmpty()) {
			playSound(world, entity, profile.ambientSound, 0.6F, 0.8F);
		}

		LivingEntity owner = findOwner(world, data);
		LivingEntity target = findNearestHostile(entity, owner, 16.0);
		entity.m_6710_(target);
		if (target != null) {
			entity.m_21573_().m_5624_(target, 1.1);
		} else if (owner != null && entity.m_20270_(owner) > 5.0) {
			// Unlike the mini path, navigation is never stopped near the owner; within 5 blocks
			// the current path is left running.
			entity.m_21573_().m_5624_(owner, 1.0);
		}

		if (lifetime2 % 20 == 0 && owner != null) {
			applyNegativePassive(entity, owner, type, power, world);
		}
		if (lifetime2 % 30 == 0) {
			applyNegativeDebuffAura(entity, type, power, 6.0, owner);
		}

		AIMobProcedure.execute(world, entity);
	}

	// ------------------------------------------------------------------
	// PASSIVE / AURA HELPERS
	// ------------------------------------------------------------------

	private static void applyMiniPassive(Player owner, String type, double power, long ticks) {
		// Called only when the counter is a multiple of 20, so ticks % 600 fires every 600 ticks
		// and ticks % 60 every 60; the 40- and 60-tick effects outlast the 20-tick interval, so
		// each is renewed before it runs out.
		switch (type) {
			case WOOD_HOMIE -> {
				owner.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 40, 0, false, false));
				if (ticks % 600 == 0) owner.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 200, 0, false, true));
			}
            case PLANT_HOMIE -> {
				// Heals power × 0.5 each second, for example 2.0 at power 4.
				owner.m_5634_((float) (power * 0.5));
				owner.m_7292_(new MobEffectInstance(MobEffects.f_19618_, 60, 0, false, false));
				// Every 300 ticks this removes just the first active effect whose type fails
				// m_19486_; the stream order decides which one.
				if (ticks % 300 == 0) owner.m_21220_().stream().filter(e -> !e.m_19544_().m_19486_()).findFirst()
					.ifPresent(e -> owner.m_21195_(e.m_19544_()));
			}
            case STONE_HOMIE -> {
				owner.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 40, 1, false, false));
			}
			case SOUL_SAND_HOMIE -> {
				owner.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 40, 0, false, false));
				if (ticks % 60 == 0) {
					Vec3 c = owner.m_20182_();
					// The search is a cube of half-width 4 centred on the owner, and it leaves out
					// the owner and all players.
					List<LivingEntity> nearby = owner.m_9236_().m_6443_(LivingEntity.class,
						new AABB(c, c).m_82400_(4.0),
						e -> e != owner && !(e instanceof Player) && e.m_6084_());
					if (!nearby.isEmpty()) {
						// Example: at power 2 with three mobs nearby, each takes 0.6 damage and
						// the owner heals 0.6 × 3 × 0.5 = 0.9.
						float dmg = (float) (power * 0.3F);
						nearby.forEach(e -> e.m_6469_(owner.m_9236_().m_269111_().m_269425_(), dmg));
						owner.m_5634_(dmg * nearby.size() * 0.5f);
					}
				}
			}
		}
	}

	private static void applyNegativePassive(EntityNegativeHollowEntity entity, LivingEntity owner, String type,
	                                         double power, Level world) {
		switch (type) {
			case PUMPKINHEAD -> {
				// The push is centred on the owner, not on the homie.
				Vec3 ownerPos = owner.m_20182_();
				world.m_6443_(LivingEntity.class,
						new AABB(ownerPos, ownerPos).m_82400_(6.0),
						e -> e != owner && e != entity && !(e instanceof Player)
							&& !(e instanceof EntityMiniHollowEntity) && !(e instanceof EntityNegativeHollowEntity)
							&& e.m_6084_())
					.forEach(e -> {
						// The direction from owner to mob is normalised and scaled to 0.35 for the
						// horizontal push, and the vertical component is fixed at 0.15, so mobs
						// are thrown outward and slightly up.
						Vec3 push = e.m_20182_().m_82546_(ownerPos).m_82541_().m_82490_(0.35);
						e.m_5997_(push.f_82479_, 0.15, push.f_82481_);
						e.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 30, 0, false, false));
					});
			}

			case BONE_HOMIE -> {
				// The counter is read from the entity's persistent data; because this runs only on
				// multiples of 20, the check below lets the burst fire every 100 ticks.
				long ticks = entity.getPersistentData().m_128454_("ump_lifetime");
				if (ticks % 100 != 0) return;
				Vec3 c = entity.m_20182_();
				// Example: power 1 gives amplifier 0, power 2.5 gives 1, and power 5 is capped at
				// 2.
				int amp = (int) Math.min(power - 1, 2);
				world.m_6443_(LivingEntity.class, new AABB(c, c).m_82400_(6.0),
						e -> e != entity && e != owner && !(e instanceof Player)
							&& !(e instanceof EntityMiniHollowEntity) && !(e instanceof EntityNegativeHollowEntity)
							&& e.m_6084_())
					.forEach(e -> e.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, amp, false, true)));
			}
		}
	}

	private static void applyMiniDebuffAura(EntityMiniHollowEntity entity, String type, double power,
	                                        double radius, LivingEntity owner) {
		Vec3 c = entity.m_20182_();
		// The amplifier is capped at 3: power 1 gives 0, power 3 gives 2, power 9 gives 3;
		// STONE_HOMIE's first effect uses amp + 1, also capped at 3, so at power 3 it is 3.
		int amp = (int) Math.min(power - 1, 3);
		Level world = entity.m_9236_();
		// The filter leaves out the homie, its owner, players, homies of both kinds and dead
		// entities.
		world.m_6443_(LivingEntity.class, new AABB(c, c).m_82400_(radius),
				e -> e != entity && e != owner && !(e instanceof Player)
					&& !(e instanceof EntityMiniHollowEntity) && !(e instanceof EntityNegativeHollowEntity)
					&& e.m_6084_())
			.forEach(e -> {
				// Only the listed types apply anything; for other types the query and loop still
				// run but have no effect.
				switch (type) {
					case WOOD_HOMIE -> {
						e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 50, 0, false, true));
					}
					case STONE_HOMIE -> {
						e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, Math.min(amp + 1, 3), false, true));
						e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 50, amp, false, true));
					}
					case SOUL_SAND_HOMIE -> {
						e.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 60, amp, false, true));
						e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 2, false, true));
					}
					case PLANT_HOMIE -> {
						e.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 60, 0, false, true));
					}
				}
			});
	}

	private static void applyNegativeDebuffAura(EntityNegativeHollowEntity entity, String type, double power,
	                                            double radius, LivingEntity owner) {
		Vec3 c = entity.m_20182_();
		// Same cap as the mini aura, for example power 2 gives amplifier 1.
		int amp = (int) Math.min(power - 1, 3);
		Level world = entity.m_9236_();
		world.m_6443_(LivingEntity.class, new AABB(c, c).m_82400_(radius),
				e -> e != entity && e != owner && !(e instanceof Player)
					&& !(e instanceof EntityMiniHollowEntity) && !(e instanceof EntityNegativeHollowEntity)
					&& e.m_6084_())
			.forEach(e -> {
				switch (type) {
					case PUMPKINHEAD -> {
						e.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0, false, true));
						e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 2, false, true));
						e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 1, false, true));
						e.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 60, 0, false, true));
					}
					case BONE_HOMIE -> {
						e.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 80, amp, false, true));
						// The power check keeps amp at 1 or more here, so amp - 1 is never
						// negative; this effect lasts a single tick.
						if (power >= 2)
							e.m_7292_(new MobEffectInstance(MobEffects.f_19602_, 1, Math.min(amp - 1, 2), false, true));
					}
				}
			});
	}

	// ------------------------------------------------------------------
	// PROFILES
	// ------------------------------------------------------------------

	private static String miniTextureFor(String type) {
		// STONE_HOMIE and SOUL_SAND_HOMIE share "ghost1_2"; every other type, unknown ones
		// included, gets "ghost1_1".
		return switch (type) {
			case WOOD_HOMIE      -> "ghost1_1";
			case PLANT_HOMIE     -> "ghost1_1";
			case STONE_HOMIE     -> "ghost1_2";
			case SOUL_SAND_HOMIE -> "ghost1_2";
			default              -> "ghost1_1";
		};
	}

	private static String negativeTextureFor(String type) {
		// Every arm, the default included, returns "abyss".
		return switch (type) {
			case PUMPKINHEAD -> "abyss";
			case BONE_HOMIE  -> "abyss";
			default          -> "abyss";
		};
	}

	/**
	 * A new profile is built on each call, once per tick per homie; the particle type sits behind
	 * a Supplier, so the registry get runs only when particles are spawned. Unknown types get the
	 * default profile, whose empty sound turns off ambient sound.
	 */
	private static HomieProfile profileFor(String type) {
		return switch (type) {
			case WOOD_HOMIE      -> new HomieProfile(() -> MinepieceModParticleTypes.PARTICLE_FLAME_GREEN.get(),         0.3f, 0.9f, 0.3f, 1, "block.grass.step");
			case PLANT_HOMIE     -> new HomieProfile(() -> MinepieceModParticleTypes.PARTICLE_FLOWER_PINK.get(),          1.0f, 0.6f, 0.9f, 2, "block.cherry_leaves.fall");
			case STONE_HOMIE     -> new HomieProfile(() -> MinepieceModParticleTypes.PARTICLE_BROKEN_GLASS.get(),         0.55f, 0.55f, 0.55f, 1, "block.stone.fall");
			case SOUL_SAND_HOMIE -> new HomieProfile(() -> MinepieceModParticleTypes.PARTICLE_PURPLE.get(),                0.6f, 0.2f, 0.7f, 2, "block.soul_sand.fall");
			case PUMPKINHEAD     -> new HomieProfile(() -> MinepieceModParticleTypes.PARTICLE_FLAME_RED.get(),            1.0f, 0.5f, 0.1f, 3, "block.pumpkin.carve");
			case BONE_HOMIE      -> new HomieProfile(() -> MinepieceModParticleTypes.PARTICLE_BROKEN_GLASS_SMALL.get(),   0.95f, 0.95f, 0.85f, 2, "block.bone_block.fall");
			default              -> new HomieProfile(() -> MinepieceModParticleTypes.PARTICLE_FIRE_FLY.get(),             1.0f, 1.0f, 1.0f, 1, "");
		};
	}

	/**
	 * Public pass-throughs to the private tables for callers outside the tick path.
	 */
	public static String getMiniTexture(String type) { return miniTextureFor(type); }
	public static String getNegativeTexture(String type) { return negativeTextureFor(type); }
	public static HomieProfile getProfile(String type) { return profileFor(type); }
	/**
	 * Unknown types fall back to "Soul Creature".
	 */
	public static String getDisplayName(String type) {
		return switch (type) {
			case WOOD_HOMIE      -> "Wood Homie";
			case PLANT_HOMIE     -> "Plant Homie";
			case STONE_HOMIE     -> "Stone Homie";
			case SOUL_SAND_HOMIE -> "Soul Sand Homie";
			case PUMPKINHEAD     -> "Pumpkinhead";
			case BONE_HOMIE      -> "Bone Homie";
			default              -> "Soul Creature";
		};
	}

	/**
	 * The colour components are scaled by 0.4 when spawned, ambientParticleCount is the number of
	 * particles per 3-tick burst, and ambientSound is a registry id resolved in playSound.
	 */
	private record HomieProfile(
		Supplier<ParticleOptions> ambientParticle,
		float particleRed, float particleGreen, float particleBlue,
		int ambientParticleCount, String ambientSound
	) {}

	// ------------------------------------------------------------------
	// HELPERS
	// ------------------------------------------------------------------

	private static LivingEntity findOwner(Level world, CompoundTag data) {
		// A non-empty summoner_uuid overwrites OWNER_UUID on each call, so it takes precedence
		// over any owner id already stored; otherwise the stored OWNER_UUID is used.
		String uuid = data.m_128461_("summoner_uuid");
		if (!uuid.isEmpty()) data.m_128359_("OWNER_UUID", uuid);
		String owner = data.m_128461_("OWNER_UUID");
		if (owner.isEmpty()) return null;
		// A lookup exception and a non-living result both give null, which callers treat as having
		// no owner.
		try {
			Entity e = GetEntityByUUIDProcedure.execute(world, owner);
			return e instanceof LivingEntity le ? le : null;
		} catch (Exception ignored) { return null; }
	}

	private static LivingEntity findNearestHostile(LivingEntity homie, LivingEntity owner, double range) {
		Vec3 c = homie.m_20182_();
		// The box reaches range along each axis, so its corners lie farther than range in
		// straight-line distance; results are not clipped to a sphere.
		AABB box = new AABB(c, c).m_82400_(range);
		List<LivingEntity> candidates = homie.m_9236_().m_6443_(LivingEntity.class, box,
			e -> e != homie && e != owner && !(e instanceof Player) && e instanceof Enemy
				&& !(e instanceof EntityMiniHollowEntity) && !(e instanceof EntityNegativeHollowEntity)
				&& e.m_6084_());
		// Picks the smallest m_20280_ distance to the homie; ties go to the earlier entry in the
		// list, and an empty list gives null.
		return candidates.stream().min(Comparator.comparingDouble(e -> e.m_20280_(homie))).orElse(null);
	}

	private static void poof(LivingEntity entity, Level world) {
		// Particles spawn only on a ServerLevel, but the sound and the removal below happen on any
		// level.
		if (world instanceof ServerLevel sl) {
			sl.m_8767_(ParticleTypes.f_123759_,
				entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(),
				12, 0.4, 0.4, 0.4, 0.05);
		}
		world.m_5594_(null, entity.m_20183_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 0.5F, 0.8F);
		entity.m_146870_();
	}

	private static void poofNegative(EntityNegativeHollowEntity entity, Level world, String type) {
		// Only BONE_HOMIE on a server level gets its own burst, 6.0 damage and a 60-tick effect at
		// amplifier 1 on living non-player, non-homie entities within 4 blocks; other types get
		// the same burst as poof.
		if (type.equals(BONE_HOMIE) && world instanceof ServerLevel sl) {
			sl.m_8767_(ParticleTypes.f_123808_,
				entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(),
				6, 0.6, 0.6, 0.6, 0.0);
			// Last gasp — Wither burst AoE.
			Vec3 c = entity.m_20182_();
			world.m_6443_(LivingEntity.class, new AABB(c, c).m_82400_(4.0),
					e -> e != entity && !(e instanceof Player)
						&& !(e instanceof EntityMiniHollowEntity) && !(e instanceof EntityNegativeHollowEntity)
						&& e.m_6084_())
				.forEach(e -> { e.m_6469_(world.m_269111_().m_269425_(), 6.0f); e.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 60, 1, false, true)); });
		} else if (world instanceof ServerLevel sl) {
			sl.m_8767_(ParticleTypes.f_123759_,
				entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(),
				12, 0.4, 0.4, 0.4, 0.05);
		}
		world.m_5594_(null, entity.m_20183_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 0.5F, 0.8F);
		entity.m_146870_();
	}

	private static void playSound(Level world, Entity source, String sndId, float vol, float pitch) {
		// An id without a namespace resolves under the default namespace; an id that is not
		// registered gives null, so nothing plays.
		SoundEvent snd = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(sndId));
		if (snd != null) world.m_5594_(null,
			BlockPos.m_274561_(source.m_20185_(), source.m_20186_(), source.m_20189_()),
			snd, SoundSource.NEUTRAL, vol, pitch);
	}
}
