package net.mcreator.umpremake.procedures;

import java.util.Comparator;
import java.util.List;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class OpeOpeCounterShockProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		boolean stopped = false;
		// Charge multiplier: each charge point adds 10%, so cnt6 = 2 gives amp 1.2. cnt6 is held
		// at 5 while charging and gains 1 when the dash ends, so amp peaks at 1.6.
		double amp = 1 + entity.getPersistentData().getDouble("cnt6") * 0.1;
		double range = 1;
		double distance = 0;
		if (entity instanceof LivingEntity _entity)
			_entity.addEffect(new MobEffectInstance(MinepieceModMobEffects.ATTACKING.get(), 5, 1, false, false));
		if (entity instanceof LivingEntity _entity)
			_entity.addEffect(new MobEffectInstance(MinepieceModMobEffects.COOLDOWN_TIME_COMBAT.get(), (int) entity.getPersistentData().getDouble("COOLDOWN_TICKS"), 0, false, false));
		// cnt7 == 0 covers windup, dash and hold. cnt7 != 0 is the impact phase. cnt3 splits
		// windup (0) from dash (1).
		if (entity.getPersistentData().getDouble("cnt7") == 0) {
			entity.getPersistentData().putDouble("cnt1", (entity.getPersistentData().getDouble("cnt1") + 1));
			entity.getPersistentData().putDouble("cnt2", (entity.getPersistentData().getDouble("cnt2") + 1));
			LivingEntity _ent = null;
			if (entity instanceof Mob _mobEnt)
				_ent = _mobEnt.getTarget();
			if (_ent instanceof LivingEntity) {
				// With a target, facing is sampled once every 10 ticks (cnt2 = 1, 11, ...) and
				// reapplied every tick, so the windup cannot be turned by tracking.
				if (entity.getPersistentData().getDouble("cnt3") == 0 && entity.getPersistentData().getDouble("cnt2") % 10 == 1) {
					entity.getPersistentData().putDouble("yaw", entity.getYRot());
					entity.getPersistentData().putDouble("pitch", entity.getXRot());
				}
				entity.setYRot((float) entity.getPersistentData().getDouble("yaw"));
				entity.setXRot((float) entity.getPersistentData().getDouble("pitch"));
				entity.setYBodyRot(entity.getYRot());
				entity.setYHeadRot(entity.getYRot());
				entity.yRotO = entity.getYRot();
				entity.xRotO = entity.getXRot();
				if (entity instanceof LivingEntity _entity) {
					_entity.yBodyRotO = _entity.getYRot();
					_entity.yHeadRotO = _entity.getYRot();
				}
			}
			if (entity.getPersistentData().getDouble("cnt3") == 0) {
				double x = entity.getX();
				double y = entity.getY() + (entity.getBbHeight() * 0.5);
				double z = entity.getZ();
				if (entity instanceof LivingEntity _entity)
					_entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 8, 2, false, false));
				// Only ticks where cnt1 is 9 or 10 add charge, at 0.1 each. Reaching 5 clamps it
				// and fires the full-charge visual once.
				if (entity.getPersistentData().getDouble("cnt1") >= 9 && entity.getPersistentData().getDouble("cnt1") <= 10 && entity.getPersistentData().getDouble("cnt6") < 5) { // 蓄力 Gamma Charge，上限 5
					entity.getPersistentData().putDouble("cnt6", (entity.getPersistentData().getDouble("cnt6") + 0.1));
					if (entity.getPersistentData().getDouble("cnt6") >= 5) {
						entity.getPersistentData().putDouble("cnt6", 5);
						if (world instanceof ServerLevel level) {
							Vec3 palm = entity.position().add(0, 1.20, 0);
							OpeOpeVisualDriver.gammaCharge(level, entity, palm, entity.getPersistentData().getDouble("cnt6") / 5.0);
						}
					}
				}
				// Leaving windup resets cnt1 and cnt2 so the dash phase counts from zero.
				if (entity.getPersistentData().getDouble("cnt1") >= 10) { // 0.5 秒后开始往前冲刺
					if (entity instanceof LivingEntity _entity)
						_entity.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
					entity.getPersistentData().putDouble("cnt1", 0);
					entity.getPersistentData().putDouble("cnt2", 0);
					entity.getPersistentData().putDouble("cnt3", 1);
					// Clearing the flag lets the impact blast below play once per cast.
					entity.getPersistentData().remove("mpv_cs_fx");
					{
						Vec3 lookDir = entity.getLookAngle();
						// The dash vector is fixed here from the current look. Later ticks reuse
						// it even if the caster turns.
						entity.getPersistentData().putDouble("x_power", lookDir.x * 3);
						entity.getPersistentData().putDouble("y_power", lookDir.y * 3);
						entity.getPersistentData().putDouble("z_power", lookDir.z * 3);
					}
					if (world instanceof Level _level && !_level.isClientSide())
						_level.playSound(null, BlockPos.containing(entity.getX(), entity.getY(), entity.getZ()), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.player.attack.sweep")), SoundSource.NEUTRAL, 2, 0.5f);
					if (world instanceof ServerLevel level) {
						OpeOpeVisualDriver.counterDash(level, entity, new Vec3(x, y + 1.0, z), entity.getLookAngle(), 7.0 * range);
					}
					if (entity instanceof LivingEntity _entity)
						_entity.swing(InteractionHand.MAIN_HAND, true);
					if (entity instanceof LivingEntity _entity && _entity.getAttributes().hasAttribute(MinepieceModAttributes.ANIMATION_1.get()))
						_entity.getAttribute(MinepieceModAttributes.ANIMATION_1.get()).setBaseValue(-7.0);
					if (entity instanceof LivingEntity _entity && _entity.getAttributes().hasAttribute(MinepieceModAttributes.ANIMATION_2.get()))
						_entity.getAttribute(MinepieceModAttributes.ANIMATION_2.get()).setBaseValue(6.0);
					PlayAnimationProcedure.execute(world, entity);
					if (entity instanceof Player _player)
						_player.displayClientMessage(Component.literal("§b!! COUNTER SHOCK DASH!"), true);
				}
			} else if (!(entity.getPersistentData().getDouble("cnt1") >= 10)) {
				if (entity instanceof LivingEntity _entity)
					_entity.addEffect(new MobEffectInstance((MobEffect) MinepieceModMobEffects.HIGH_SPEED.get(), 5, 0, false, false));
				// Stored power is 3 per axis times 2, so a level look gives 6 blocks per tick.
				// Downward speed is capped at 1.
				double vx = entity.getPersistentData().getDouble("x_power") * 2;
				double vy = entity.getPersistentData().getDouble("y_power") * 2;
				double vz = entity.getPersistentData().getDouble("z_power") * 2;
				if (vy < -1)
					vy = -1;
				entity.setDeltaMovement(new Vec3(vx, vy, vz));
				// Normalised, so the probe below walks one block per step along the dash.
				double dis = Math.sqrt(vx * vx + vy * vy + vz * vz);
				if (dis != 0) {
					vx = vx / dis;
					vy = vy / dis;
					vz = vz / dis;
				}
				double x = entity.getX();
				double y = entity.getY();
				double z = entity.getZ();
				// One probe per block of speed, and at least one even when speed is zero. For
				// example, speed 6 gives 6 probes.
				for (int index0 = 0; index0 < (int) Math.max(dis, 1); index0++) {
					entity.getPersistentData().putDouble("Range", 4 * range);
					if (!stopped) {
						Vec3 _center = new Vec3(x, y + entity.getBbHeight() * 0.5, z);
						// Sorting by distance makes the first match the nearest living target
						// around the probe.
						List<Entity> _entfound = world.getEntitiesOfClass(Entity.class, new AABB(_center, _center).inflate(entity.getPersistentData().getDouble("Range") / 2), e -> true).stream().sorted(Comparator.comparingDouble(_e -> _e.distanceToSqr(_center)))
								.toList();
						for (Entity entityiterator : _entfound) {
							// Projectiles tagged as ranged ammo do not stop the dash.
							if ((!(entity == entityiterator)) && (entityiterator instanceof LivingEntity) && entityiterator.isAlive()
									&& !(entityiterator.getType().is(TagKey.create(Registries.ENTITY_TYPE, new ResourceLocation("forge:ranged_ammo"))))) {
								stopped = true;
								distance = Math.sqrt(Math.pow(entityiterator.getX() - entity.getX(), 2) + Math.pow(entityiterator.getY() - entity.getY(), 2) + Math.pow(entityiterator.getZ() - entity.getZ(), 2));
								break;
							}
						}
					}
					if ((entity instanceof LivingEntity _livEnt && _livEnt.hasEffect((MobEffect) MinepieceModMobEffects.COLLIDED.get()))) {
						stopped = true;
						break;
					}
					if (stopped)
						break;
					double nx = x + vx;
					double ny = y + vy;
					double nz = z + vz;
					boolean block = false; // 地面碰撞检测：只检查脚下与腰部一个方块
					try {
						block = world.getBlockState(BlockPos.containing(nx, ny + entity.getBbHeight() * 0.5, nz)).isSolid()
								|| world.getBlockState(BlockPos.containing(nx, ny + 0.1, nz)).isSolid();
					} catch (Exception ignored) {
					}
					if (block) {
						stopped = true;
						// Distance from the caster to the last probe point still clear of blocks.
						distance = entity.position().distanceTo(new Vec3(x, y, z));
						break;
					}
					x = nx;
					y = ny;
					z = nz;
				}
				entity.getPersistentData().putBoolean("attack", true);
				// The caster is moved in whole one-block steps along the dash direction, so the
				// distance is rounded. A distance under 0.5 moves nothing.
				if (stopped && Math.round(distance) >= 1) {
					x = entity.getX();
					y = entity.getY();
					z = entity.getZ();
					for (int index1 = 0; index1 < (int) Math.round(distance); index1++) {
						x = x + vx;
						y = y + vy;
						z = z + vz;
					}
					entity.teleportTo(x, y, z);
					// Players also need the connection teleport, or their client keeps the old
					// position.
					if (entity instanceof ServerPlayer _serverPlayer) {
						_serverPlayer.connection.teleport(x, y, z, entity.getYRot(), entity.getXRot());
					}
					if (world instanceof ServerLevel level) {
						// Only a changed height means the landing spot was inside blocks.
						Vec3 safe = OpeOpeVisualDriver.unbury(level, new Vec3(x, y, z));
						if (safe.y != y) {
							entity.teleportTo(safe.x, safe.y, safe.z);
							if (entity instanceof ServerPlayer _serverPlayer) {
								_serverPlayer.connection.teleport(safe.x, safe.y, safe.z, entity.getYRot(), entity.getXRot());
							}
						}
					}
					stopped = true;
				}
				// The dash ends on any stop or after more than 6 dash ticks. Setting cnt1 to 10
				// sends the next tick into the hold branch, and each dash adds a full charge
				// point.
				if (stopped || entity.getPersistentData().getDouble("cnt2") > 6) {
					entity.setDeltaMovement(new Vec3(0, 0, 0));
					entity.getPersistentData().putDouble("cnt1", 10);
					entity.getPersistentData().putDouble("cnt6", (entity.getPersistentData().getDouble("cnt6") + 1));
				}
				entity.getPersistentData().putBoolean("attack", true);
			} else {
				entity.setDeltaMovement(new Vec3(0, 0, 0));
				if (entity instanceof LivingEntity _entity)
					_entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 2, 9, false, false));
				// The caster holds still for 10 ticks (cnt1 10 to 20) before the impact starts.
				// The position saved here is the blast centre.
				if (entity.getPersistentData().getDouble("cnt1") >= 20) {
					entity.getPersistentData().putDouble("cnt1", 0);
					entity.getPersistentData().putDouble("cnt7", 1);
					entity.getPersistentData().putDouble("x_pos", entity.getX());
					entity.getPersistentData().putDouble("y_pos", entity.getY());
					entity.getPersistentData().putDouble("z_pos", entity.getZ());
				}
			}
		}
		if (entity.getPersistentData().getDouble("cnt7") != 0) {
			// During impact cnt1 counts again from 1. Only tick 1 plays sound, pushes the caster
			// out of blocks and sets the animation.
			entity.getPersistentData().putDouble("cnt1", (entity.getPersistentData().getDouble("cnt1") + 1));
			entity.setDeltaMovement(new Vec3(0, 0, 0));
			LivingEntity _ent = null;
			if (entity instanceof Mob _mobEnt)
				_ent = _mobEnt.getTarget();
			if (_ent instanceof LivingEntity) {
			}
			if (entity.getPersistentData().getDouble("cnt1") == 1) {
				if (world instanceof Level _level && !_level.isClientSide())
					_level.playSound(null, BlockPos.containing(entity.getX(), entity.getY(), entity.getZ()), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.lightning_bolt.impact")), SoundSource.NEUTRAL, 1.2f, 1f);
				if (world instanceof ServerLevel level) {
					Vec3 safe = OpeOpeVisualDriver.unbury(level, entity.position());
					if (safe.y != entity.getY()) {
						entity.teleportTo(safe.x, safe.y, safe.z);
						if (entity instanceof ServerPlayer _sp) {
							_sp.connection.teleport(safe.x, safe.y, safe.z, entity.getYRot(), entity.getXRot());
						}
					}
				}
				if (entity instanceof LivingEntity _entity && _entity.getAttributes().hasAttribute(MinepieceModAttributes.ANIMATION_1.get()))
					_entity.getAttribute(MinepieceModAttributes.ANIMATION_1.get()).setBaseValue(4.0);
				if (entity instanceof LivingEntity _entity && _entity.getAttributes().hasAttribute(MinepieceModAttributes.ANIMATION_2.get()))
					_entity.getAttribute(MinepieceModAttributes.ANIMATION_2.get()).setBaseValue(0.0);
				PlayAnimationProcedure.execute(world, entity);
				if (entity instanceof Player _player)
					_player.displayClientMessage(Component.literal("§b!! COUNTER SHOCK IMPACT!"), true);
			}
			double x = entity.getPersistentData().getDouble("x_pos");
			double y = entity.getPersistentData().getDouble("y_pos");
			double z = entity.getPersistentData().getDouble("z_pos");
			// The blast hits every tick from 3 to 9. A target that stays in range is hit and
			// debuffed up to seven times.
			if (entity.getPersistentData().getDouble("cnt1") >= 3 && entity.getPersistentData().getDouble("cnt1") < 10) { // 0.15 秒后开始伤害；0.5 秒消失
				// 固定伤害 + 击晕，随 ΓCharge 线性放大（Range 随等级不变）
				float damage = calculateDamage(entity, amp);
				entity.getPersistentData().putDouble("Damage", damage);
				entity.getPersistentData().putDouble("Range", 8 * range);
				entity.getPersistentData().putDouble("knockback", 1.5);
				// 对范围内存活的 LivingEntity 施加统一的命中效果
				Vec3 _center = new Vec3(x, y + 1.0, z);
				// The query box reaches 8 blocks each way from a point 1 block above the saved
				// position.
				for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, new AABB(_center, _center).inflate(8 * range), e -> e != entity && e.isAlive())) {
					applyShockDamage(entity, target, damage);
				}
				// 特效：爆炸+音（仅一次）
				if (entity.getPersistentData().getDouble("cnt1") >= 3 && !entity.getPersistentData().getBoolean("mpv_cs_fx")) {
					entity.getPersistentData().putBoolean("mpv_cs_fx", true);
					if (world instanceof Level _level && !_level.isClientSide())
						_level.playSound(null, BlockPos.containing(x, y, z), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.explode")), SoundSource.NEUTRAL, 1.0f, 0.9f);
					if (world instanceof Level _level2 && !_level2.isClientSide())
						_level2.playSound(null, BlockPos.containing(x, y, z), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("umpremake:law_counter_shock")), SoundSource.NEUTRAL, 1.0f, 1.0f);
					if (world instanceof ServerLevel level) {
						OpeOpeVisualDriver.counterBlast(level, entity, new Vec3(x, y, z), 8.0 * range);
					}
				}
			}
			// 重置状态
			if (entity.getPersistentData().getDouble("cnt1") >= 20) {
				entity.getPersistentData().putDouble("skill", 0);
				entity.getPersistentData().putDouble("cnt1", 0);
				entity.getPersistentData().putDouble("cnt2", 0);
				entity.getPersistentData().putDouble("cnt3", 0);
				entity.getPersistentData().putDouble("cnt6", 0);
				entity.getPersistentData().putDouble("cnt7", 0);
				entity.getPersistentData().remove("mpv_cs_fx");
			}
		}
		// Past this point the code runs only in the hold phase (cnt1 10 and up, before impact) or
		// on impact ticks 1 to 3.
		if (entity.getPersistentData().getDouble("cnt7") == 0) {
			if (!(entity.getPersistentData().getDouble("cnt1") >= 10))
				return;
		} else {
			if (!(entity.getPersistentData().getDouble("cnt1") < 4))
				return;
		}
		// Facing is saved here and restored below. During impact, pitch is forced to 90 only for
		// this block.
		double yaw = entity.getYRot();
		double pitch = entity.getXRot();
		entity.setYRot(entity.getYRot());
		entity.setXRot(entity.getPersistentData().getDouble("cnt7") == 0 ? entity.getXRot() : 90);
		entity.setYBodyRot(entity.getYRot());
		entity.setYHeadRot(entity.getYRot());
		entity.yRotO = entity.getYRot();
		entity.xRotO = entity.getXRot();
		if (entity instanceof LivingEntity _entity) {
			_entity.yBodyRotO = _entity.getYRot();
			_entity.yHeadRotO = _entity.getYRot();
		}
		// This only passes on impact ticks 1 and 2, since the hold phase always has cnt1 of 10 or
		// more. Airborne casters are driven down at 4 blocks per tick.
		if (entity.getPersistentData().getDouble("cnt1") < 3) {
			if (!entity.onGround()) {
				entity.setDeltaMovement(new Vec3(0, -4, 0));
			} else {
				entity.setDeltaMovement(new Vec3(0, 0, 0));
			}
			// The values written here only last through this block. y_knockback goes back to 0
			// right after.
			entity.getPersistentData().putDouble("Damage", 19 * amp);
			entity.getPersistentData().putDouble("Range", 6 * range);
			entity.getPersistentData().putDouble("knockback", 0.1);
			entity.getPersistentData().putDouble("y_knockback", -4);
			Vec3 _centerA = new Vec3(entity.getX(), entity.getY() + entity.getBbHeight() * 0.8, entity.getZ());
			for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, new AABB(_centerA, _centerA).inflate(6 * range), e -> e != entity && e.isAlive())) {
				applyShockDamage(entity, target, (float) (19 * amp));
			}
			entity.getPersistentData().putDouble("y_knockback", 0);
			entity.setDeltaMovement(new Vec3(0, 0, 0));
		}
		entity.setYRot((float) yaw);
		entity.setXRot((float) pitch);
		entity.setYBodyRot(entity.getYRot());
		entity.setYHeadRot(entity.getYRot());
		entity.yRotO = entity.getYRot();
		entity.xRotO = entity.getXRot();
		if (entity instanceof LivingEntity _entity) {
			_entity.yBodyRotO = _entity.getYRot();
			_entity.yHeadRotO = _entity.getYRot();
		}
		// cnt5 is raised to at least 5 after a dash tick that ends without a stop.
		if (entity.getPersistentData().getDouble("cnt7") == 0 && !stopped) {
			entity.getPersistentData().putDouble("cnt5", Math.max(entity.getPersistentData().getDouble("cnt5"), 5));
		}
	}
	
	/**
	 * Damage is 40 times strength times charge. For example, a non-player at amp 1.5 deals 60.
	 */
	private static float calculateDamage(Entity caster, double chargeLevel) {
		float baseDamage = 40.0f; // 基础伤害
		// 玩家按 strengthAmp 放大伤害
		float strengthMultiplier = 1.0f;
		if (caster instanceof Player) {
			double strengthAmp = caster.getPersistentData().getDouble("strengthAmp");
			float damagePerAmp = 0.2417f;
			// For players, each strengthAmp point adds 0.2417. strengthAmp 10 gives about 3.42,
			// and the 5.833 cap is reached near strengthAmp 20.
			strengthMultiplier = 1.0f + (float)strengthAmp * damagePerAmp;
			strengthMultiplier = Math.max(1.0f, Math.min(strengthMultiplier, 5.833f)); // 限制在 1.0~5.833
		}
		float chargeMultiplier = (float)chargeLevel; // ΓCharge 等级
		return baseDamage * strengthMultiplier * chargeMultiplier;
	}
	
	private static void applyShockDamage(Entity caster, LivingEntity target, float damage) {
		// 击中目标伤害
		target.hurt(target.damageSources().indirectMagic(caster, caster), damage);
		
		// 击晕：持续时间随伤害增加（伤害 60 时为 60 tick，每多 290 伤害增加 60 tick）
		int stunDuration = 60 + (int)((damage - 60f) / 290f * 60f);
		// Slowness amplifier 5 is level VI. Above 200 damage it goes up one level.
		int stunAmplifier = (damage > 200f) ? 5 : 4;
		target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, stunDuration, stunAmplifier, false, true));
		target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, stunDuration + 20, damage > 250f ? 3 : 2, false, true));
		// Nausea lasts half the stun and never more than 100 ticks.
		target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, Math.min(100, stunDuration / 2), 1, false, true));
		if(MinepieceModMobEffects.SKILL != null) {
			target.addEffect(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), stunDuration, 0, false, true));
		}
		
		// 击飞：向上速度随伤害增加
		float knockbackStrength = 0.5f + (damage - 60f) / 290f * 1.0f;
		target.setDeltaMovement(target.getDeltaMovement().add(0, knockbackStrength, 0));
		// Marks the velocity change for sync to the client.
		target.hurtMarked = true;
	}
}
