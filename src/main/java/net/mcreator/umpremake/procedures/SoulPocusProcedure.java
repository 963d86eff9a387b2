/*
 * Runs a tick-counted dark skill on an entity: each call raises the "cnt1" counter in the entity's
 * persistent data and branches on it, so the caller must call it once per tick until the counter
 * passes 40. On tick 1, findSingleTarget picks one living entity along the caster's look direction
 * and stores its UUID as a string. Every later tick reloads that entity through retrieveTarget.
 * Ticks 1–20 spawn gathering particles and weaken the target, tick 21 drains it through
 * drainSingleTarget and stores a stolen count, ticks 31–40 turn that count into caster effects,
 * and tick 41 clears the state.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.minepiece.procedures.GetEntityByUUIDProcedure;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.mcreator.minepiece.procedures.ReturnEntitySizeProcedure;
import net.mcreator.umpremake.advancement.SoulStrengthAdvancementHandler;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class SoulPocusProcedure {

	/**
	 * Runs one tick of the skill. x, y, z serve as the caster position for particles, sounds and
	 * tendril origins, while distance checks use the entity itself.
	 */
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		// Returns before any persistent data changes, so the counters stay frozen while
		// GameRuleHelper.isSoruEnabled reports false.
		if (!GameRuleHelper.isSoruEnabled(world)) return;
		// Nothing below runs for a null entity or when world.m_5776_() is true.
		if (entity == null || world.m_5776_()) return;

		try {
			CompoundTag data = entity.getPersistentData();

			double casterAmp = 0;
			if (entity instanceof LivingEntity living) {
				// casterAmp is the amplifier of the caster's f_19600_ effect, capped at 50, and it
				// stays 0 without that effect.
				if (living.m_21023_(MobEffects.f_19600_))
					casterAmp = Math.min(living.m_21124_(MobEffects.f_19600_).m_19564_(), 50);
			}
			// The size factor scales ranges, particle counts and sound volume. For example, entity
			// size 1 with amplifier 20 gives 1 × (1 + 0.5) = 1.5, and the cap of 50 limits the
			// multiplier to 2.25.
			double size = ReturnEntitySizeProcedure.execute(entity) * (1.0 + casterAmp * 0.025);
			// Negative "cnt6" values clamp to 0, so the damage multiplier is at least 1. For
			// example, cnt6 = 5 gives 1.5.
			double CNT6 = 1.0 + Math.max(data.m_128459_("cnt6"), 0) * 0.1;

			// The counter is written back before any phase work, so a tick that later throws still
			// advances it. A stored 0 makes this call tick 1.
			double cnt1 = data.m_128459_("cnt1") + 1;
			data.m_128347_("cnt1", cnt1);
			data.m_128347_("cnt9", data.m_128459_("cnt9") + 1);

			// For a non-living entity, caster is null, which skips the raycast, the animation
			// attributes, the weakening, the drain and the buffs.
			LivingEntity caster = entity instanceof LivingEntity ? (LivingEntity) entity : null;

			// --- Raycast at tick 1 ---
			if (cnt1 == 1 && caster != null) {
				// The raycast runs only on tick 1, with a range of 20 × size. For example, size
				// 1.5 searches 30 blocks.
				LivingEntity found = findSingleTarget(caster, 20.0 * size);
				// An empty string marks "no target", and retrieveTarget maps it to null on every
				// later tick.
				data.m_128359_("soul_pocus_target_uuid", found != null ? found.m_20148_().toString() : "");
			}
			// The target is looked up again each tick, so it becomes null once the lookup no
			// longer finds a living entity.
			LivingEntity target = retrieveTarget(world, data);

			// =============================================
			// GATHERING PHASE 1–20
			// =============================================
			// 闇が周囲から織り集まるイメージ。対象に向かって張力タッチが伸びる。
			if (cnt1 <= 20) {
				entity.m_20334_(0, 0, 0);
				// progress runs from 0.05 at tick 1 to 1.0 at tick 20 and drives every growth
				// value in this phase.
				double progress = cnt1 / 20.0; // 0→1

				// 初動：闇の集結サウンド（耳に届く共鳴音）
				if (cnt1 == 1) {
					playSound(world, x, y, z, "entity.wither.spawn", size, 0.5f);
					playSound(world, x, y, z, "entity.elder_guardian.curse", size, 0.6f);
					if (caster != null) {
						// The attribute null checks let entities without these attributes cast.
						// ANIMATION_1 is set to -16 and ANIMATION_2 to 0 before
						// PlayAnimationProcedure runs, and the END branch sets both back to 0 and
						// calls it again.
						if (caster.m_21051_(MinepieceModAttributes.ANIMATION_1.get()) != null)
							caster.m_21051_(MinepieceModAttributes.ANIMATION_1.get()).m_22100_(-16);
						if (caster.m_21051_(MinepieceModAttributes.ANIMATION_2.get()) != null)
							caster.m_21051_(MinepieceModAttributes.ANIMATION_2.get()).m_22100_(0);
					}
					PlayAnimationProcedure.execute(world, entity);
				}

				if (world instanceof ServerLevel serverLevel) {
					// 輪が広がりながら虚空粒子を撒く（タイマー 4/6, 8/10, 14/18）
					int[][] ringTicks = { {4, 6}, {8, 10}, {14, 18} };
					for (int[] rd : ringTicks) {
						// Each ring fires on two ticks. Its radius follows progress, so at tick 10
						// with size 1 the ring is 0.5 × 32 = 16 blocks wide.
						if ((int) cnt1 == rd[0] || (int) cnt1 == rd[1]) {
							double ringR = progress * 32.0 * size;
							// The point count scales with size, so size 1.5 gives 72 points and
							// size 1 gives 48.
							int pts = (int) (48 * size);
							for (int i = 0; i < pts; i++) {
								double a = 2 * Math.PI * i / pts;
								serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_NEGATIVE.get(),
									x + Math.cos(a) * ringR, y + 0.3, z + Math.sin(a) * ringR, 1, 0.04, 0.12, 0.04, 0.006);
								if (i % 2 == 0) serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_PURPLE.get(),
									x + Math.cos(a) * ringR * 0.8, y + 0.6, z + Math.sin(a) * ringR * 0.8, 1, 0.03, 0.06, 0.03, 0.02);
								if (i % 8 == 0) serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_LIGHT_SMALL.get(),
									x + Math.cos(a) * ringR * 0.6, y + 0.4, z + Math.sin(a) * ringR * 0.6, 1, 0.02, 0.05, 0.02, 0.01);
							}
						}
					}
					// コア：キャスターを取り巻く闇のアウラ
					int auraCount = (int) (12 + progress * 24);
					// The aura grows from 13 particles at tick 1 (12 + 1.2, truncated) to 36 at
					// tick 20.
					for (int i = 0; i < auraCount; i++) {
						double a  = Math.random() * 2 * Math.PI;
						double ht = Math.random() * entity.m_20206_() * 1.2;
						double r  = 0.2 + Math.random() * 1.2 * size;
						serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_NEGATIVE.get(),
							x + Math.cos(a) * r, y + ht, z + Math.sin(a) * r, 1, 0.03, 0.04, 0.03, 0.007);
						if (i % 2 == 0) serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_PURPLE.get(),
							x + Math.cos(a) * r * 0.7, y + ht + 0.1, z + Math.sin(a) * r * 0.7, 1, 0.03, 0.03, 0.03, 0.015);
						if (i % 5 == 0) serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_FIRE_FLY.get(),
							x + Math.cos(a) * r * 1.1, y + ht - 0.1, z + Math.sin(a) * r * 1.1, 1, 0.02, 0.03, 0.02, 0.01);
					}
					// 対象へ伸びる張力タッチ（標的あれば）
					if (target != null) {
						double tx = target.m_20185_(), ty = target.m_20186_() + target.m_20206_() * 0.5, tz = target.m_20189_();
						double casterMidY = y + entity.m_20206_() * 0.5;
						int tendrilSteps = 18;
						for (int s = 0; s < tendrilSteps; s++) {
							// Each step's fraction of the caster-to-target line is scaled by
							// progress. At tick 10 the farthest step (s = 17) reaches 17/18 × 0.5
							// ≈ 47% of the way, and even at tick 20 it stops at 17/18.
							double tendrilT = (double) s / tendrilSteps * progress;
							double j = 0.35;
							double px = x + (tx - x) * tendrilT + (Math.random() - 0.5) * j;
							double py = casterMidY + (ty - casterMidY) * tendrilT + (Math.random() - 0.5) * 0.25;
							double pz = z + (tz - z) * tendrilT + (Math.random() - 0.5) * j;
							serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_NEGATIVE.get(), px, py, pz, 1, 0.02, 0.02, 0.02, 0.005);
							if (s % 2 == 0) serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_PURPLE.get(), px, py, pz, 1, 0.02, 0.02, 0.02, 0.015);
							if (s % 5 == 0) serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_LIGHT_SMALL.get(), px, py + 0.1, pz, 1, 0.01, 0.02, 0.01, 0.006);
						}
						// 対象に取り巻く追尾ハロー
						int haloCount = (int) (12 + progress * 20);
						// The halo radius grows with target.m_20205_(), so wider targets get a
						// wider ring.
						double haloR = 0.5 + target.m_20205_() * 0.4;
						for (int i = 0; i < haloCount; i++) {
							// Adding cnt1 × 0.4 rotates the halo by 0.4 radians each tick, and the
							// sine term makes its height bob.
							double a = 2 * Math.PI * i / haloCount + cnt1 * 0.4;
							double haloY = ty + 0.5 + Math.sin(a * 2.5 + cnt1 * 0.15) * 0.2;
							serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_NEGATIVE.get(),
								tx + Math.cos(a) * haloR, haloY, tz + Math.sin(a) * haloR, 1, 0.03, 0.03, 0.03, 0.007);
							if (i % 2 == 0) serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_FIRE_FLY.get(),
								tx + Math.cos(a) * haloR * 0.7, haloY - 0.15, tz + Math.sin(a) * haloR * 0.7, 1, 0.02, 0.04, 0.02, 0.02);
							if (i % 4 == 0) serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_PURPLE.get(),
								tx + Math.cos(a) * haloR * 0.85, haloY + 0.1, tz + Math.sin(a) * haloR * 0.85, 1, 0.02, 0.03, 0.02, 0.018);
						}
						// 対象から虚空の残滓が昇る
						int wispCount = (int) (5 + progress * 8);
						for (int i = 0; i < wispCount; i++) {
							double a = Math.random() * 2 * Math.PI;
							double r = Math.random() * 0.5;
							serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_FIRE_FLY.get(),
								tx + Math.cos(a) * r, target.m_20186_() + Math.random() * target.m_20206_(), tz + Math.sin(a) * r,
								1, 0.00, 0.05 + progress * 0.05, 0.00, 0.03);
							serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_NEGATIVE.get(),
								tx + Math.cos(a + 1.2) * r * 0.4, target.m_20186_() + Math.random() * target.m_20206_(), tz + Math.sin(a + 1.2) * r * 0.4,
								1, 0.00, 0.04 + progress * 0.04, 0.00, 0.005);
						}
					} else {
						// Without a target, scattered particles rise at up to 14 blocks when size
						// is 1, in place of the tendril and halo.
						int flyCount = (int) (10 + progress * 16);
						for (int i = 0; i < flyCount; i++) {
							double a = Math.random() * 2 * Math.PI;
							double r = 2.0 + Math.random() * 12.0 * size;
							serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_FIRE_FLY.get(),
								x + Math.cos(a) * r, y + Math.random() * 0.5, z + Math.sin(a) * r,
								1, 0.00, 0.08 + progress * 0.04, 0.00, 0.02);
						}
					}
				}
				// 張力：チャージサウンド
				if (cnt1 == 5 || cnt1 == 12 || cnt1 == 18)
					playSound(world, x, y, z, "entity.elder_guardian.curse", (float)(size * (0.8 + progress * 0.8)), 0.5f + (float)(progress * 0.2));
				// 5 tick ごとに対象へ弱体化と鈍化を付与（恐れを知らぬ対象を除く）
				if (cnt1 % 5 == 0 && target != null && caster != null && !isFearless(target, caster, casterAmp)) {
					// These effects land on ticks 5, 10, 15 and 20 and last 40 ticks, so each one
					// is renewed before it runs out. Fearless targets, as isFearless judges them,
					// are skipped.
					target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 0, false, true));
					target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0, false, true));
				}

			// =============================================
			// ALBACHA PHASE 21–30
			// =============================================
			// 虚空が濃密な闇へと圧縮・実体化していく。
			} else if (cnt1 <= 30) {
				// activeTick runs from 0 at tick 21 to 9 at tick 30.
				double activeTick = cnt1 - 21;
				if (cnt1 == 21) {
					// 実体顕現：コア投影サウンド
					playSound(world, x, y, z, "entity.wither.death", size, 0.5f);
					playSound(world, x, y, z, "entity.elder_guardian.curse", size * 1.5, 0.4f);
					playSound(world, x, y, z, "entity.ender_dragon.growl", size, 0.6f);
				}
				if (world instanceof ServerLevel serverLevel) {
					// コアへの引力：外縁から粒子が向心的に消滅する
					double collapseR = (1.0 - activeTick / 9.0) * 20.0 * size;
					int pts = (int) (24 * size);
					for (int i = 0; i < pts; i++) {
						double a   = Math.random() * 2 * Math.PI;
						double r   = collapseR * (0.8 + Math.random() * 0.35);
						double ht  = Math.random() * 6.0;
						serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_NEGATIVE.get(),
							x + Math.cos(a) * r, y + ht, z + Math.sin(a) * r, 1, 0, 0, 0, 0.03);
					if (Math.random() < 0.25)
						serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_PURPLE.get(),
								x + Math.cos(a) * r * 0.7, y + ht + 0.2, z + Math.sin(a) * r * 0.7, 1, 0, 0, 0, 0.02);
					}
					// 光の奔流：対象からキャスターへ向かう凝縮した輝きの流れ
					if (target != null && target.m_6084_()) {
						double tx = target.m_20185_(), ty = target.m_20186_() + target.m_20206_() * 0.5, tz = target.m_20189_();
						double casterMidY = y + entity.m_20206_() * 0.5;
						// The stream thickens from 22 particles at tick 21 to 58 at tick 30.
						int streamCount = (int) (22 + activeTick * 4);
						for (int s = 0; s < streamCount; s++) {
							double t    = Math.random();
							// t is the fraction of the way from the target to the caster. The sine
							// arc bows the stream upward, by at most 1.5 blocks at the midpoint t
							// = 0.5.
							double arc  = Math.sin(t * Math.PI) * 1.5;
							double px   = tx + (x - tx) * t + (Math.random() - 0.5) * 0.5;
							double py   = ty + (casterMidY - ty) * t + arc + (Math.random() - 0.5) * 0.25;
							double pz   = tz + (z - tz) * t + (Math.random() - 0.5) * 0.5;
							serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_FIRE_FLY.get(), px, py, pz, 1, 0.02, 0.02, 0.02, 0.04);
							if (s % 2 == 0) serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_NEGATIVE.get(), px, py, pz, 1, 0.03, 0.03, 0.03, 0.01);
							if (s % 5 == 0) serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_LIGHT_SMALL.get(), px, py + 0.1, pz, 1, 0.02, 0.02, 0.02, 0.008);
						}
						// 吸収の渦：対象の周囲で縮小しながら渦を巻く
						int vortexCount = (int) (18 * (1.0 - activeTick / 9.0));
						// vortexCount is truncated from 18 × (1 − activeTick / 9), for example 8
						// at activeTick 5 and 0 at tick 30, when the loop body no longer runs.
						for (int vortexIndex = 0; vortexIndex < vortexCount; vortexIndex++) {
							double vortexAngle  = 2 * Math.PI * vortexIndex / Math.max(vortexCount, 1) + activeTick * 0.6;
							double vortexRadius = 0.5 + Math.random() * 1.2;
							serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_PURPLE.get(),
								tx + Math.cos(vortexAngle) * vortexRadius, ty - 0.2 + Math.random() * target.m_20206_() * 0.6, tz + Math.sin(vortexAngle) * vortexRadius,
								1, 0, 0, 0, 0.05);
							serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_NEGATIVE.get(),
								tx + Math.cos(vortexAngle + 0.6) * vortexRadius * 0.6, ty + Math.random() * target.m_20206_() * 0.4, tz + Math.sin(vortexAngle + 0.6) * vortexRadius * 0.6,
								1, 0, 0, 0, 0.06);
						if (vortexIndex % 4 == 0) serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_LIGHT_SMALL.get(),
								tx + Math.cos(vortexAngle - 0.3) * vortexRadius * 0.3, ty + Math.random() * target.m_20206_() * 0.3, tz + Math.sin(vortexAngle - 0.3) * vortexRadius * 0.3,
								1, 0, 0, 0, 0.01);
						}
					} else {
						for (int i = 0; i < (int)(15 * size); i++) {
							double a  = Math.random() * 2 * Math.PI;
							double r  = Math.random() * 16.0 * size;
							serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_FIRE_FLY.get(),
								x + Math.cos(a) * r, y + 1.0 + Math.random() * 3.0, z + Math.sin(a) * r,
								1, 0, 0, 0, 0.04);
						}
					}
				}
				// 吸収瞬間（tick 21）：対象へダメージと弱体化を与える
				if (cnt1 == 21 && caster != null) {
					// The drain happens only once, at tick 21. stolen stays 0 when the target is
					// missing or dead or the world is not a Level, and it is stored so that tick
					// 31 can read it.
					int stolen = 0;
					if (target != null && target.m_6084_() && world instanceof Level level)
						stolen = drainSingleTarget(level, caster, target, x, y, z, size, CNT6, data, casterAmp);
					data.m_128405_("soul_pocus_stolen", stolen);
				}
				// 3 tick ごとの低音
				if (activeTick % 3 == 0 && cnt1 > 21)
					playSound(world, x, y, z, "entity.wither.ambient", (float)(size * 1.2), 0.5f + (float)(activeTick * 0.03));

			// =============================================
			// IZBUR PHASE 31–40
			// =============================================
			// 奪った魂の数に応じてキャスターを強化し、光の粒を周回させる。
			} else if (cnt1 <= 40) {
				// t runs from 0 at tick 31 to 1 at tick 40.
				double t = (cnt1 - 31) / 9.0; // 0→1
				// 開始時：キャスターへバフ付与
				if (cnt1 == 31) {
					int stolen     = data.m_128451_("soul_pocus_stolen");
					// Durations grow 20 ticks per stolen soul and are capped at 300. With
					// drainSingleTarget's result of 0 or 1, they come to 50/80 or 70/100 ticks.
					int regenDur   = Math.min(50  + stolen * 20, 300);
					int absDur     = Math.min(80  + stolen * 20, 300);
					if (caster != null) {
						caster.m_7292_(new MobEffectInstance(MobEffects.f_19605_, regenDur, 1, false, true));
						caster.m_7292_(new MobEffectInstance(MobEffects.f_19617_, absDur,   1, false, true));
						caster.m_7292_(new MobEffectInstance(MobEffects.f_19618_, 120,       0, false, true));
					}
					playSound(world, x, y, z, "entity.elder_guardian.death", (float)(size * 1.5), 0.6f);
				}
				if (world instanceof ServerLevel serverLevel) {
					// stolen is floored to 1 here, so the orbit still shows when nothing was
					// drained. With 1 it has 5 orbs at a radius of 1.5, shrinking to 0.975 by tick
					// 40.
					int stolen = Math.max(1, data.m_128451_("soul_pocus_stolen"));
					// 収束→輝きの再放出：コアの周りを光の粒が整列しながら回転
					double orbitR = (1.2 + 0.3 * stolen) * (1.0 - t * 0.35);
					int orbCount = Math.min(stolen * 5, 36);
					double rotSpeed = 0.3 + t * 0.5;
					for (int i = 0; i < orbCount; i++) {
						double a  = 2 * Math.PI * i / orbCount + cnt1 * rotSpeed;
						// i % 3 spreads the orbs over three height bands, at 0.3, 0.55 and 0.8 of
						// the caster's height, with a sine wobble of ±0.4.
						double ht = entity.m_20206_() * (0.3 + 0.5 * (i % 3) / 2.0) + Math.sin(a * 2.5) * 0.4;
						serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_FIRE_FLY.get(),
							x + Math.cos(a) * orbitR, y + ht, z + Math.sin(a) * orbitR,
							1, 0.02, 0.02, 0.02, 0.015);
						serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_NEGATIVE.get(),
							x + Math.cos(a + 0.5) * orbitR * 0.75, y + ht + 0.1, z + Math.sin(a + 0.5) * orbitR * 0.75,
							1, 0.02, 0.02, 0.02, 0.007);
						if (i % 3 == 0) serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_PURPLE.get(),
							x + Math.cos(a - 0.25) * orbitR * 1.05, y + ht - 0.05, z + Math.sin(a - 0.25) * orbitR * 1.05,
							1, 0.02, 0.03, 0.02, 0.02);
						if (i % 6 == 0) serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_LIGHT_SMALL.get(),
							x + Math.cos(a) * orbitR * 0.5, y + ht + 0.15, z + Math.sin(a) * orbitR * 0.5,
							1, 0.01, 0.02, 0.01, 0.004);
					}
					// 残存：縮小しながら消えゆく濃紫の名残
					int glowCount = (int) (10 * (1.0 - t) + 2);
					// The glow fades from 12 particles at tick 31 to 2 at tick 40.
					for (int i = 0; i < glowCount; i++) {
						double a  = Math.random() * 2 * Math.PI;
						double r  = Math.random() * 0.6;
						serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_PURPLE.get(),
							x + Math.cos(a) * r, y + Math.random() * entity.m_20206_() * 1.2, z + Math.sin(a) * r,
							1, 0.02, 0.04, 0.02, 0.015);
						serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_NEGATIVE.get(),
							x + Math.cos(a + 1.8) * r * 0.6, y + Math.random() * entity.m_20206_() * 0.8, z + Math.sin(a + 1.8) * r * 0.6,
							1, 0.02, 0.04, 0.02, 0.006);
					}
				}

			// =============================================
			// END
			// =============================================
			} else {
				// Tick 41 resets "skill", the counter and the stolen count and removes the target
				// key, so a call that finds cnt1 at 0 starts a fresh cast at tick 1.
				data.m_128347_("skill", 0);
				data.m_128347_("cnt1", 0);
				data.m_128405_("soul_pocus_stolen", 0);
				data.m_128473_("soul_pocus_target_uuid");
				if (caster != null) {
					if (caster.m_21051_(MinepieceModAttributes.ANIMATION_1.get()) != null)
						caster.m_21051_(MinepieceModAttributes.ANIMATION_1.get()).m_22100_(0);
					if (caster.m_21051_(MinepieceModAttributes.ANIMATION_2.get()) != null)
						caster.m_21051_(MinepieceModAttributes.ANIMATION_2.get()).m_22100_(0);
				}
				PlayAnimationProcedure.execute(world, entity);
			}

		} catch (Exception e) {
			// The exception is printed and not rethrown, and data written earlier in the tick
			// stays in place.
			e.printStackTrace();
		}
	}

	/**
	 * This overload takes the entity's own position as the origin and checks the game rule itself
	 * before delegating.
	 */
	public static void execute(LevelAccessor world, Entity entity) {
		if (!GameRuleHelper.isSoruEnabled(world)) return;
		if (entity != null)
			execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
	}

	// ── RAYCAST ──────────────────────────────────────────────────────────
	private static LivingEntity findSingleTarget(LivingEntity caster, double range) {
		// Scores each living candidate other than the caster. The candidate must be within range,
		// in front of the caster, and within 5 blocks of the look line, and the lowest score wins.
		// A null result means no candidate qualified.
		Vec3 eye = caster.m_146892_(), look = caster.m_20154_();
		LivingEntity best = null; double bestScore = Double.MAX_VALUE;
		for (LivingEntity candidate : caster.m_9236_().m_6443_(
				LivingEntity.class, caster.m_20191_().m_82400_(range),
				e -> e != caster && e.m_6084_())) {
			double dist = caster.m_20270_(candidate);
			// The query box from m_82400_(range) reaches farther than range at its corners, and
			// this check trims those entities.
			if (dist > range) continue;
			Vec3   toTarget    = candidate.m_146892_().m_82546_(eye);
			double dot         = toTarget.m_82541_().m_82526_(look);
			// A dot product below 0.25 rejects candidates more than about 75.5° off the look
			// direction, including anything behind the caster.
			if (dot < 0.25) continue;
			// projected is the point on the look ray nearest the candidate's eyes, so perpDist is
			// how far the candidate is from the aim line.
			Vec3   projected   = eye.m_82549_(look.m_82490_(toTarget.m_82526_(look)));
			double perpDist    = projected.m_82554_(candidate.m_146892_());
			// Closeness to the aim line outweighs distance. For example, perpDist 1 at distance 10
			// scores 3.3 and beats perpDist 0.5 at distance 30, which scores 3.65.
			double score       = perpDist * 2.5 + dist * 0.08;
			if (perpDist < 5.0 && score < bestScore) { bestScore = score; best = candidate; }
		}
		return best;
	}

	/**
	 * Returns null for the empty marker, for a non-Level world, for a non-living entity, or when
	 * the lookup throws.
	 */
	private static LivingEntity retrieveTarget(LevelAccessor world, CompoundTag data) {
		String uuid = data.m_128461_("soul_pocus_target_uuid");
		if (uuid.isEmpty() || !(world instanceof Level)) return null;
		try {
			Entity e = GetEntityByUUIDProcedure.execute((Level) world, uuid);
			return e instanceof LivingEntity ? (LivingEntity) e : null;
		} catch (Exception ex) { return null; }
	}

	// ── DRAIN & DROP ─────────────────────────────────────────────────────
	private static int drainSingleTarget(Level level, LivingEntity caster, LivingEntity target,
			double x, double y, double z, double size, double CNT6,
			CompoundTag data, double casterAmp) {
		// A fearless target takes no damage and drops nothing, a player target gets a translated
		// message, and 0 is returned, so the caster gets base buff durations.
		if (isFearless(target, caster, casterAmp)) {
			if (target instanceof Player p)
				p.m_213846_(Component.m_237115_("message.umpremake.soul_pocus.fearless"));
			return 0;
		}
		double dist      = target.m_20270_(caster);
		// The inner zone reaches 15 × size blocks, so 15 blocks at size 1.
		boolean inner    = dist <= 15.0 * size;
		if (inner) {
			// Damage, Range and knockback are written into the caster's data right before
			// RangeAttackProcedure runs with the caster at the target's position. For example,
			// CNT6 = 1.5 gives 90 damage in the inner zone and 45 beyond it.
			data.m_128347_("Damage",    60.0 * CNT6);
			data.m_128347_("Range",      2.5 * size);
			data.m_128347_("knockback",  1.5);
			RangeAttackProcedure.execute(level, target.m_20185_(), target.m_20186_(), target.m_20189_(), caster);
			target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 160, 2, false, true));
			target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 1, false, true));
			target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 160, 2, false, true));
			target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 80,  0, false, true));
		} else {
			data.m_128347_("Damage",    30.0 * CNT6);
			data.m_128347_("Range",      2.5 * size);
			data.m_128347_("knockback",  0.8);
			RangeAttackProcedure.execute(level, target.m_20185_(), target.m_20186_(), target.m_20189_(), caster);
			target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 80,  0, false, true));
			target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 0, false, true));
		}
		// Each successful drain drops exactly one fragment and counts as one stolen soul.
		dropSoulFragment(level, target, 1);
		return 1;
	}

	/**
	 * The caster argument is not read. The result depends only on casterAmp and the target's
	 * state.
	 */
	public static boolean isFearless(LivingEntity target, LivingEntity caster, double casterAmp) {
		double targetAmp = 0;
		if (target.m_21023_(MobEffects.f_19600_)) targetAmp = target.m_21124_(MobEffects.f_19600_).m_19564_();
		// The caster's amplifier must exceed the target's by at least 6. For example, casterAmp 10
		// against target amplifier 5 differs by 5, so the target is fearless. casterAmp is capped
		// at 50 while the target amplifier is not capped.
		if (casterAmp - targetAmp < 6.0) return true;
		// A player at soul-strength tier 3 or higher is always fearless, and after that any target
		// with f_19617_ is too.
		if (target instanceof Player fp && SoulStrengthAdvancementHandler.getSoulStrengthTier(fp) >= 3) return true;
		return target.m_21023_(MobEffects.f_19617_);
	}

	/**
	 * Builds a soul-fragment stack tagged with the source's display name, entity type key and a
	 * soul power, and spawns it half a block above the target. Any failure is printed and nothing
	 * drops.
	 */
	public static void dropSoulFragment(Level level, LivingEntity target, int count) {
		try {
			ItemStack soul = new ItemStack(umpremakeModItems.SOUL_FRAGMENT.get(), count);
			CompoundTag tag = soul.m_41784_();
			tag.m_128359_("source_name", target.m_5446_().getString());
			tag.m_128359_("source_type", String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_())));
			double targetAmp = 0;
			if (target.m_21023_(MobEffects.f_19600_))
				targetAmp = target.m_21124_(MobEffects.f_19600_).m_19564_();
			// soul_power is half the target's f_19600_ amplifier plus 1, with a minimum of 1, so
			// amplifier 4 gives 3.0.
			tag.m_128347_("soul_power", Math.max(1.0, targetAmp * 0.5 + 1.0));
			ItemEntity drop = new ItemEntity(level, target.m_20185_(), target.m_20186_() + 0.5, target.m_20189_(), soul);
			drop.m_149678_(); level.m_7967_(drop);
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Plays the sound in the PLAYERS category at a volume of 2 × size. An id missing from the
	 * registry is skipped without error, and a world that is not a Level plays nothing.
	 */
	private static void playSound(LevelAccessor world, double x, double y, double z, String id, double size, float pitch) {
		if (world instanceof Level level) {
			var snd = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(id));
			if (snd != null) level.m_5594_(null, BlockPos.m_274561_(x, y, z), snd, SoundSource.PLAYERS, (float)(2 * size), pitch);
		}
	}
}
