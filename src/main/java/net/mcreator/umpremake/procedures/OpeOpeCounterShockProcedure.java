/*
 * Runs one tick of a charged dash-and-shockwave skill, keeping its progress in the entity's
 * persistent data so that repeated calls move it forward. cnt1 and cnt2 count ticks, cnt3 switches
 * from wind-up to dash, cnt7 switches from dash and recovery to the impact stage, and cnt6 holds
 * the charge that sets amp. The dash probes forward one block at a time and stops at the first
 * living entity or solid block. The impact stage hits everything around the saved landing point
 * through calculateDamage and applyShockDamage. A closing block handles facing, a short slam in
 * the first impact ticks, and cnt5, and at impact tick 20 cnt1 to cnt3, cnt6, cnt7 and skill are
 * cleared.
 */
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

/**
 * Holds no fields; the whole cast state lives in the caster's persistent data, so one entity can
 * be mid-cast while others start fresh.
 */
public class OpeOpeCounterShockProcedure {
	/**
	 * Expected to be called once per tick for the same entity; each call reads and rewrites the
	 * counters, so skipped or doubled calls shift every timed step.
	 */
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		// Per-call flag, set when the dash probe meets a target, a solid block or the COLLIDED
		// effect; it also decides at the end whether cnt5 is raised.
		boolean stopped = false;
		// Each unit of cnt6 adds 0.1, e.g. cnt6 1.2 gives amp 1.12, which scales both the blast
		// damage and the 19-point slam.
		double amp = 1 + entity.getPersistentData().m_128459_("cnt6") * 0.1;
		// Multiplies every reach in the method: at 1 the dash probe box spans 4 blocks, the blast
		// box reaches 8 and the slam box 6 from their centres.
		double range = 1;
		double distance = 0;
		if (entity instanceof LivingEntity _entity)
			_entity.m_7292_(new MobEffectInstance(MinepieceModMobEffects.ATTACKING.get(), 5, 1, false, false));
		// Cooldown length comes from COOLDOWN_TICKS truncated to int; a missing key reads as 0.0.
		if (entity instanceof LivingEntity _entity)
			_entity.m_7292_(new MobEffectInstance(MinepieceModMobEffects.COOLDOWN_TIME_COMBAT.get(), (int) entity.getPersistentData().m_128459_("COOLDOWN_TICKS"), 0, false, false));
		// Wind-up, dash and recovery all run while cnt7 is 0, sharing cnt1 and cnt2, which restart
		// at 0 when the dash begins.
		if (entity.getPersistentData().m_128459_("cnt7") == 0) {
			entity.getPersistentData().m_128347_("cnt1", (entity.getPersistentData().m_128459_("cnt1") + 1));
			entity.getPersistentData().m_128347_("cnt2", (entity.getPersistentData().m_128459_("cnt2") + 1));
			LivingEntity _ent = null;
			if (entity instanceof Mob _mobEnt)
				_ent = _mobEnt.m_5448_();
			// Only a Mob with a current target has its facing locked; players keep free aim here.
			if (_ent instanceof LivingEntity) {
				// The facing snapshot is taken only during wind-up on ticks where cnt2 mod 10 is 1
				// (1, 11, 21 ...), then reapplied every tick, dash included, so the mob cannot
				// turn mid-cast.
				if (entity.getPersistentData().m_128459_("cnt3") == 0 && entity.getPersistentData().m_128459_("cnt2") % 10 == 1) {
					entity.getPersistentData().m_128347_("yaw", entity.m_146908_());
					entity.getPersistentData().m_128347_("pitch", entity.m_146909_());
				}
				entity.m_146922_((float) entity.getPersistentData().m_128459_("yaw"));
				entity.m_146926_((float) entity.getPersistentData().m_128459_("pitch"));
				// Body, head and previous rotations are set together so the turn is not smoothed
				// from an older angle.
				entity.m_5618_(entity.m_146908_());
				entity.m_5616_(entity.m_146908_());
				entity.f_19859_ = entity.m_146908_();
				entity.f_19860_ = entity.m_146909_();
				if (entity instanceof LivingEntity _entity) {
					_entity.f_20884_ = _entity.m_146908_();
					_entity.f_20886_ = _entity.m_146908_();
				}
			}
			// Wind-up: the caster is slowed each tick while cnt1 counts up to 10.
			if (entity.getPersistentData().m_128459_("cnt3") == 0) {
				double x = entity.m_20185_();
				double y = entity.m_20186_() + (entity.m_20206_() * 0.5);
				double z = entity.m_20189_();
				if (entity instanceof LivingEntity _entity)
					_entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 2, false, false));
				// Charge grows only on cnt1 9 and 10, by 0.1 each, so one wind-up adds 0.2;
				// reaching 5 clamps it and fires gammaCharge with ratio 1.0.
				if (entity.getPersistentData().m_128459_("cnt1") >= 9 && entity.getPersistentData().m_128459_("cnt1") <= 10 && entity.getPersistentData().m_128459_("cnt6") < 5) { // 蓄力 Gamma Charge，上限 5
					entity.getPersistentData().m_128347_("cnt6", (entity.getPersistentData().m_128459_("cnt6") + 0.1));
					if (entity.getPersistentData().m_128459_("cnt6") >= 5) {
						entity.getPersistentData().m_128347_("cnt6", 5);
						if (world instanceof ServerLevel level) {
							Vec3 palm = entity.m_20182_().m_82520_(0, 1.20, 0);
							OpeOpeVisualDriver.gammaCharge(level, entity, palm, entity.getPersistentData().m_128459_("cnt6") / 5.0);
						}
					}
				}
				// Runs on cnt1 10, the same tick as the second charge step; clearing mpv_cs_fx
				// lets the blast effects play again for this cast.
				if (entity.getPersistentData().m_128459_("cnt1") >= 10) { // 0.5 秒后开始往前冲刺
					if (entity instanceof LivingEntity _entity)
						_entity.m_21195_(MobEffects.f_19597_);
					entity.getPersistentData().m_128347_("cnt1", 0);
					entity.getPersistentData().m_128347_("cnt2", 0);
					entity.getPersistentData().m_128347_("cnt3", 1);
					entity.getPersistentData().m_128473_("mpv_cs_fx");
					{
						// Dash power is the look direction times 3, captured once, so later
						// turning does not bend the dash.
						Vec3 lookDir = entity.m_20154_();
						entity.getPersistentData().m_128347_("x_power", lookDir.f_82479_ * 3);
						entity.getPersistentData().m_128347_("y_power", lookDir.f_82480_ * 3);
						entity.getPersistentData().m_128347_("z_power", lookDir.f_82481_ * 3);
					}
					if (world instanceof Level _level && !_level.m_5776_())
						_level.m_5594_(null, BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.player.attack.sweep")), SoundSource.NEUTRAL, 2, 0.5f);
					// The dash visual starts one block above the caster's mid-height and spans 7
					// times range.
					if (world instanceof ServerLevel level) {
						OpeOpeVisualDriver.counterDash(level, entity, new Vec3(x, y + 1.0, z), entity.m_20154_(), 7.0 * range);
					}
					if (entity instanceof LivingEntity _entity)
						_entity.m_21011_(InteractionHand.MAIN_HAND, true);
					if (entity instanceof LivingEntity _entity && _entity.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_1.get()))
						_entity.m_21051_(MinepieceModAttributes.ANIMATION_1.get()).m_22100_(-7.0);
					if (entity instanceof LivingEntity _entity && _entity.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_2.get()))
						_entity.m_21051_(MinepieceModAttributes.ANIMATION_2.get()).m_22100_(6.0);
					PlayAnimationProcedure.execute(world, entity);
					if (entity instanceof Player _player)
						_player.m_5661_(Component.m_237113_("§b!! COUNTER SHOCK DASH!"), true);
				}
			} else if (!(entity.getPersistentData().m_128459_("cnt1") >= 10)) {
				// Dash stage, running while cnt3 is set and cnt1 is under 10.
				if (entity instanceof LivingEntity _entity)
					_entity.m_7292_(new MobEffectInstance((MobEffect) MinepieceModMobEffects.HIGH_SPEED.get(), 5, 0, false, false));
				// Velocity is twice the stored power, i.e. six times the unit look vector. The
				// downward part is clamped to -1 before normalising, so a steep downward look
				// flattens the direction.
				double vx = entity.getPersistentData().m_128459_("x_power") * 2;
				double vy = entity.getPersistentData().m_128459_("y_power") * 2;
				double vz = entity.getPersistentData().m_128459_("z_power") * 2;
				if (vy < -1)
					vy = -1;
				entity.m_20256_(new Vec3(vx, vy, vz));
				// dis is the speed before normalising, and the components become a one-block step.
				// Looking level gives dis 6 and six probe steps; looking straight down gives
				// (0,-1,0), dis 1 and one step.
				double dis = Math.sqrt(vx * vx + vy * vy + vz * vz);
				if (dis != 0) {
					vx = vx / dis;
					vy = vy / dis;
					vz = vz / dis;
				}
				double x = entity.m_20185_();
				double y = entity.m_20186_();
				double z = entity.m_20189_();
				// Walks from the caster's position at least once and up to int(dis) steps, testing
				// targets, then the COLLIDED effect, then blocks, before each advance.
				for (int index0 = 0; index0 < (int) Math.max(dis, 1); index0++) {
					// Range is written as 4 times range; the box is inflated by half of it,
					// reaching 2 blocks each way from the probe point at the caster's mid-height.
					entity.getPersistentData().m_128347_("Range", 4 * range);
					if (!stopped) {
						Vec3 _center = new Vec3(x, y + entity.m_20206_() * 0.5, z);
						// Sorting by squared distance makes the first accepted entry the one
						// nearest the probe point.
						List<Entity> _entfound = world.m_6443_(Entity.class, new AABB(_center, _center).m_82400_(entity.getPersistentData().m_128459_("Range") / 2), e -> true).stream().sorted(Comparator.comparingDouble(_e -> _e.m_20238_(_center)))
								.toList();
						for (Entity entityiterator : _entfound) {
							// Skips the caster, non-living and dead entities, and entity types
							// tagged forge:ranged_ammo. The stored distance runs from the caster's
							// feet to the target's feet, not from the probe point.
							if ((!(entity == entityiterator)) && (entityiterator instanceof LivingEntity) && entityiterator.m_6084_()
									&& !(entityiterator.m_6095_().m_204039_(TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("forge:ranged_ammo"))))) {
								stopped = true;
								distance = Math.sqrt(Math.pow(entityiterator.m_20185_() - entity.m_20185_(), 2) + Math.pow(entityiterator.m_20186_() - entity.m_20186_(), 2) + Math.pow(entityiterator.m_20189_() - entity.m_20189_(), 2));
								break;
							}
						}
					}
					// The COLLIDED effect ends probing without touching distance, which stays 0
					// unless a target was found in the same step.
					if ((entity instanceof LivingEntity _livEnt && _livEnt.m_21023_((MobEffect) MinepieceModMobEffects.COLLIDED.get()))) {
						stopped = true;
						break;
					}
					if (stopped)
						break;
					double nx = x + vx;
					double ny = y + vy;
					double nz = z + vz;
					// Tests the next probe point at mid-height and just above the feet; any
					// exception from the block lookup counts as no block.
					boolean block = false; // 地面碰撞检测：只检查脚下与腰部一个方块
					try {
						block = world.m_8055_(BlockPos.m_274561_(nx, ny + entity.m_20206_() * 0.5, nz)).m_280296_()
								|| world.m_8055_(BlockPos.m_274561_(nx, ny + 0.1, nz)).m_280296_();
					} catch (Exception ignored) {
					}
					if (block) {
						stopped = true;
						// The stop distance is from the caster to the last free probe point.
						// Dashing level along x and blocked when probing the third block gives a
						// last free point at +2 and distance 2.
						distance = entity.m_20182_().m_82554_(new Vec3(x, y, z));
						break;
					}
					x = nx;
					y = ny;
					z = nz;
				}
				entity.getPersistentData().m_128379_("attack", true);
				// A rounded distance of 0 leaves the caster in place.
				if (stopped && Math.round(distance) >= 1) {
					x = entity.m_20185_();
					y = entity.m_20186_();
					z = entity.m_20189_();
					// Adds round(distance) unit steps to the caster's position. A target 3.4
					// blocks away moves the caster 3 blocks along the dash, stopping in front of
					// it.
					for (int index1 = 0; index1 < (int) Math.round(distance); index1++) {
						x = x + vx;
						y = y + vy;
						z = z + vz;
					}
					entity.m_6021_(x, y, z);
					// Players also get the new position through their connection so the client
					// matches the server.
					if (entity instanceof ServerPlayer _serverPlayer) {
						_serverPlayer.f_8906_.m_9774_(x, y, z, entity.m_146908_(), entity.m_146909_());
					}
					if (world instanceof ServerLevel level) {
						// unbury may return a shifted point; only a changed y triggers the second
						// teleport.
						Vec3 safe = OpeOpeVisualDriver.unbury(level, new Vec3(x, y, z));
						if (safe.f_82480_ != y) {
							entity.m_6021_(safe.f_82479_, safe.f_82480_, safe.f_82481_);
							if (entity instanceof ServerPlayer _serverPlayer) {
								_serverPlayer.f_8906_.m_9774_(safe.f_82479_, safe.f_82480_, safe.f_82481_, entity.m_146908_(), entity.m_146909_());
							}
						}
					}
					stopped = true;
				}
				// cnt1 and cnt2 both restarted at 0, so a dash lasts at most 7 calls. Setting cnt1
				// to 10 sends the next call into recovery, and cnt6 plus 1 raises amp for the
				// blast by 0.1.
				if (stopped || entity.getPersistentData().m_128459_("cnt2") > 6) {
					entity.m_20256_(new Vec3(0, 0, 0));
					entity.getPersistentData().m_128347_("cnt1", 10);
					entity.getPersistentData().m_128347_("cnt6", (entity.getPersistentData().m_128459_("cnt6") + 1));
				}
				entity.getPersistentData().m_128379_("attack", true);
			} else {
				// Recovery: the caster is held still under strong two-tick slowness, renewed each
				// call, while cnt1 goes from 10 to 20.
				entity.m_20256_(new Vec3(0, 0, 0));
				if (entity instanceof LivingEntity _entity)
					_entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 2, 9, false, false));
				if (entity.getPersistentData().m_128459_("cnt1") >= 20) {
					entity.getPersistentData().m_128347_("cnt1", 0);
					// Because cnt7 is set and cnt1 zeroed here, the impact block below runs in
					// this same call with cnt1 becoming 1; the blast centre is frozen at this
					// position.
					entity.getPersistentData().m_128347_("cnt7", 1);
					entity.getPersistentData().m_128347_("x_pos", entity.m_20185_());
					entity.getPersistentData().m_128347_("y_pos", entity.m_20186_());
					entity.getPersistentData().m_128347_("z_pos", entity.m_20189_());
				}
			}
		}
		// Impact stage: cnt1 counts from 1 to 20 with the caster's motion zeroed on every call.
		if (entity.getPersistentData().m_128459_("cnt7") != 0) {
			entity.getPersistentData().m_128347_("cnt1", (entity.getPersistentData().m_128459_("cnt1") + 1));
			entity.m_20256_(new Vec3(0, 0, 0));
			LivingEntity _ent = null;
			if (entity instanceof Mob _mobEnt)
				_ent = _mobEnt.m_5448_();
			if (_ent instanceof LivingEntity) {
			}
			// Sound, unbury, animation and message happen only on the first impact tick.
			if (entity.getPersistentData().m_128459_("cnt1") == 1) {
				if (world instanceof Level _level && !_level.m_5776_())
					_level.m_5594_(null, BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.lightning_bolt.impact")), SoundSource.NEUTRAL, 1.2f, 1f);
				if (world instanceof ServerLevel level) {
					Vec3 safe = OpeOpeVisualDriver.unbury(level, entity.m_20182_());
					if (safe.f_82480_ != entity.m_20186_()) {
						entity.m_6021_(safe.f_82479_, safe.f_82480_, safe.f_82481_);
						if (entity instanceof ServerPlayer _sp) {
							_sp.f_8906_.m_9774_(safe.f_82479_, safe.f_82480_, safe.f_82481_, entity.m_146908_(), entity.m_146909_());
						}
					}
				}
				if (entity instanceof LivingEntity _entity && _entity.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_1.get()))
					_entity.m_21051_(MinepieceModAttributes.ANIMATION_1.get()).m_22100_(4.0);
				if (entity instanceof LivingEntity _entity && _entity.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_2.get()))
					_entity.m_21051_(MinepieceModAttributes.ANIMATION_2.get()).m_22100_(0.0);
				PlayAnimationProcedure.execute(world, entity);
				if (entity instanceof Player _player)
					_player.m_5661_(Component.m_237113_("§b!! COUNTER SHOCK IMPACT!"), true);
			}
			// Blast hits centre on the saved x_pos, y_pos and z_pos, not on where the caster is
			// now.
			double x = entity.getPersistentData().m_128459_("x_pos");
			double y = entity.getPersistentData().m_128459_("y_pos");
			double z = entity.getPersistentData().m_128459_("z_pos");
			// The blast repeats on cnt1 3 to 9, seven calls, recalculating damage each time and
			// hitting every living, alive entity other than the caster in the box.
			if (entity.getPersistentData().m_128459_("cnt1") >= 3 && entity.getPersistentData().m_128459_("cnt1") < 10) { // 0.15 秒后开始伤害；0.5 秒消失
				// 固定伤害 + 击晕，随 ΓCharge 线性放大（Range 随等级不变）
				float damage = calculateDamage(entity, amp);
				// Damage, Range and knockback are stored in persistent data; the hits below take
				// damage directly.
				entity.getPersistentData().m_128347_("Damage", damage);
				entity.getPersistentData().m_128347_("Range", 8 * range);
				entity.getPersistentData().m_128347_("knockback", 1.5);
				// 对范围内存活的 LivingEntity 施加统一的命中效果
				Vec3 _center = new Vec3(x, y + 1.0, z);
				// The box is inflated by 8 times range around a point one block above the saved
				// position, so it spans 16 blocks per axis and its corners reach beyond 8.
				for (LivingEntity target : world.m_6443_(LivingEntity.class, new AABB(_center, _center).m_82400_(8 * range), e -> e != entity && e.m_6084_())) {
					applyShockDamage(entity, target, damage);
				}
				// 特效：爆炸+音（仅一次）
				if (entity.getPersistentData().m_128459_("cnt1") >= 3 && !entity.getPersistentData().m_128471_("mpv_cs_fx")) {
					// The flag limits the sounds and the counterBlast visual to once per cast; it
					// is cleared at dash start and at the final reset.
					entity.getPersistentData().m_128379_("mpv_cs_fx", true);
					if (world instanceof Level _level && !_level.m_5776_())
						_level.m_5594_(null, BlockPos.m_274561_(x, y, z), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.explode")), SoundSource.NEUTRAL, 1.0f, 0.9f);
					if (world instanceof Level _level2 && !_level2.m_5776_())
						_level2.m_5594_(null, BlockPos.m_274561_(x, y, z), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("umpremake:law_counter_shock")), SoundSource.NEUTRAL, 1.0f, 1.0f);
					if (world instanceof ServerLevel level) {
						OpeOpeVisualDriver.counterBlast(level, entity, new Vec3(x, y, z), 8.0 * range);
					}
				}
			}
			// 重置状态
			if (entity.getPersistentData().m_128459_("cnt1") >= 20) {
				// At cnt1 20 the cast state is cleared so the next call starts a fresh wind-up;
				// cnt5 is not reset here.
				entity.getPersistentData().m_128347_("skill", 0);
				entity.getPersistentData().m_128347_("cnt1", 0);
				entity.getPersistentData().m_128347_("cnt2", 0);
				entity.getPersistentData().m_128347_("cnt3", 0);
				entity.getPersistentData().m_128347_("cnt6", 0);
				entity.getPersistentData().m_128347_("cnt7", 0);
				entity.getPersistentData().m_128473_("mpv_cs_fx");
			}
		}
		// Past this point only calls with cnt7 0 and cnt1 at least 10 (recovery, or a dash call
		// that just ended) or impact ticks 1 to 3 continue.
		if (entity.getPersistentData().m_128459_("cnt7") == 0) {
			if (!(entity.getPersistentData().m_128459_("cnt1") >= 10))
				return;
		} else {
			if (!(entity.getPersistentData().m_128459_("cnt1") < 4))
				return;
		}
		// Facing is saved here and restored after the slam, so the forced downward pitch does not
		// outlast this call.
		double yaw = entity.m_146908_();
		double pitch = entity.m_146909_();
		entity.m_146922_(entity.m_146908_());
		// During impact the pitch is set to 90, looking straight down.
		entity.m_146926_(entity.getPersistentData().m_128459_("cnt7") == 0 ? entity.m_146909_() : 90);
		entity.m_5618_(entity.m_146908_());
		entity.m_5616_(entity.m_146908_());
		entity.f_19859_ = entity.m_146908_();
		entity.f_19860_ = entity.m_146909_();
		if (entity instanceof LivingEntity _entity) {
			_entity.f_20884_ = _entity.m_146908_();
			_entity.f_20886_ = _entity.m_146908_();
		}
		// Only impact ticks 1 and 2 reach this, since calls with cnt7 0 arrive here with cnt1 at
		// least 10.
		if (entity.getPersistentData().m_128459_("cnt1") < 3) {
			if (!entity.m_20096_()) {
				entity.m_20256_(new Vec3(0, -4, 0));
			} else {
				entity.m_20256_(new Vec3(0, 0, 0));
			}
			// Each slam hit deals 19 times amp, e.g. 21.28 at amp 1.12, in a box reaching 6 times
			// range around a point at 0.8 of the caster's height; y_knockback is -4 only while the
			// loop runs.
			entity.getPersistentData().m_128347_("Damage", 19 * amp);
			entity.getPersistentData().m_128347_("Range", 6 * range);
			entity.getPersistentData().m_128347_("knockback", 0.1);
			entity.getPersistentData().m_128347_("y_knockback", -4);
			Vec3 _centerA = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.8, entity.m_20189_());
			for (LivingEntity target : world.m_6443_(LivingEntity.class, new AABB(_centerA, _centerA).m_82400_(6 * range), e -> e != entity && e.m_6084_())) {
				applyShockDamage(entity, target, (float) (19 * amp));
			}
			entity.getPersistentData().m_128347_("y_knockback", 0);
			entity.m_20256_(new Vec3(0, 0, 0));
		}
		entity.m_146922_((float) yaw);
		entity.m_146926_((float) pitch);
		entity.m_5618_(entity.m_146908_());
		entity.m_5616_(entity.m_146908_());
		entity.f_19859_ = entity.m_146908_();
		entity.f_19860_ = entity.m_146909_();
		if (entity instanceof LivingEntity _entity) {
			_entity.f_20884_ = _entity.m_146908_();
			_entity.f_20886_ = _entity.m_146908_();
		}
		// Reached with cnt7 0 only on recovery calls or on a dash call that ended by timeout
		// rather than a stop; cnt5 is raised to at least 5 and never lowered.
		if (entity.getPersistentData().m_128459_("cnt7") == 0 && !stopped) {
			entity.getPersistentData().m_128347_("cnt5", Math.max(entity.getPersistentData().m_128459_("cnt5"), 5));
		}
	}
	
	/**
	 * Returns 40 × strength multiplier × chargeLevel, where chargeLevel is the amp passed in;
	 * non-players keep a multiplier of 1, giving 40 × amp.
	 */
	private static float calculateDamage(Entity caster, double chargeLevel) {
		float baseDamage = 40.0f; // 基础伤害
		// 玩家按 strengthAmp 放大伤害
		float strengthMultiplier = 1.0f;
		if (caster instanceof Player) {
			double strengthAmp = caster.getPersistentData().m_128459_("strengthAmp");
			float damagePerAmp = 0.2417f;
			// Player multiplier is 1 + strengthAmp × 0.2417, clamped to 1..5.833. The top is
			// reached near strengthAmp 20, and negative values clamp to 1. E.g. strengthAmp 10 and
			// amp 1.12 give 40 × 3.417 × 1.12 ≈ 153.08.
			strengthMultiplier = 1.0f + (float)strengthAmp * damagePerAmp;
			strengthMultiplier = Math.max(1.0f, Math.min(strengthMultiplier, 5.833f)); // 限制在 1.0~5.833
		}
		float chargeMultiplier = (float)chargeLevel; // ΓCharge 等级
		return baseDamage * strengthMultiplier * chargeMultiplier;
	}
	
	/**
	 * The result of the hurt call is ignored, so the effects and the upward push below apply even
	 * if the damage is refused.
	 */
	private static void applyShockDamage(Entity caster, LivingEntity target, float damage) {
		// 击中目标伤害
		target.m_6469_(target.m_269291_().m_269104_(caster, caster), damage);
		
		// 击晕：持续时间随伤害增加（伤害 60 时为 60 tick，每多 290 伤害增加 60 tick）
		int stunDuration = 60 + (int)((damage - 60f) / 290f * 60f);
		// Slowness strength steps up above 200 damage.
		int stunAmplifier = (damage > 200f) ? 5 : 4;
		target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, stunDuration, stunAmplifier, false, true));
		// The second effect lasts 20 ticks beyond the stun and gets amplifier 3 above 250 damage;
		// the third lasts half the stun, at most 100 ticks, e.g. 39 for a 79-tick stun.
		target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, stunDuration + 20, damage > 250f ? 3 : 2, false, true));
		target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, Math.min(100, stunDuration / 2), 1, false, true));
		// The SKILL effect is added only when its registry object is non-null, for the same stun
		// length.
		if(MinepieceModMobEffects.SKILL != null) {
			target.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SKILL.get(), stunDuration, 0, false, true));
		}
		
		// 击飞：向上速度随伤害增加
		float knockbackStrength = 0.5f + (damage - 60f) / 290f * 1.0f;
		// Adds an upward push of 0.5 + (damage − 60) / 290 to the current motion, e.g. 0.821 for
		// 153.08 damage and 0.431 for 40.
		target.m_20256_(target.m_20184_().m_82520_(0, knockbackStrength, 0));
		// Marks the target so the changed motion is sent out rather than kept server-side only.
		target.f_19864_ = true;
	}
}
