/*
 * Runs a wax skill set picked by the entity's stored "skill" value: slot 21 hands off to
 * WaxWaveProcedure, slot 22 scatters wax clone statues around a player, slot 23 places a
 * candle-service controller entity on flat ground, and any other slot just ends the skill. The
 * state of the statue field and the cake lives in the player's persistent data under the YAKATA_*
 * and CAKE_* keys. castDoruDoruNoYakata must write that state before tickYakata has anything to
 * process, and cleanupPlayer removes both the state and the spawned entities. Power scales with
 * the player's bounty and armament haki level. Both casting methods end every path with endSkill.
 */
package net.mcreator.umpremake.procedures;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.mcreator.umpremake.entity.CandleServiceSetEntity;
import net.mcreator.umpremake.entity.WaxChampionEntity;
import net.mcreator.umpremake.entity.WaxCloneEntity;
import net.mcreator.umpremake.entity.WaxGolemEntity;
import net.mcreator.umpremake.entity.WaxWaveEntity;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Holds only static members; all per-player skill state is kept in entity persistent data, not in
 * fields.
 */
public class CustomSkillDoruDoruProcedure {
	/**
	 * Keys for an active statue field: the active flag, the clone UUIDs stored as a list of
	 * strings, the scale fixed at cast time, and the absolute game time at which the field
	 * expires.
	 */
	public static final String YAKATA_TAG = "doru_yakata_active";
	public static final String YAKATA_CLONES = "doru_yakata_clones";
	public static final String YAKATA_SCALE = "doru_yakata_scale";
	public static final String YAKATA_EXPIRE = "doru_yakata_expire";
	/**
	 * Statue field lifetime in ticks, which is 15 seconds at the standard 20 ticks per second.
	 */
	private static final int YAKATA_DURATION = 300;
	private static final int YAKATA_COUNT = 16;
	private static final double YAKATA_SCATTER = 32.0;
	/**
	 * Extra reach around a statue's bounding box that counts as touching it; the dash then runs
	 * YAKATA_DASH_DIST blocks and hits within YAKATA_DASH_RADIUS of that line.
	 */
	private static final double YAKATA_TOUCH_RADIUS = 1.3;
	private static final double YAKATA_DASH_DIST = 7.0;
	private static final double YAKATA_DASH_RADIUS = 1.6;
	private static final int YAKATA_BUILD_TICKS = 10;
	private static final int YAKATA_REVEAL_TICKS = 22;
	private static final int YAKATA_ROOM_RX = 2;
	private static final int YAKATA_ROOM_RZ = 2;
	private static final int YAKATA_ROOM_H = 3;
	private static final String YAKATA_ROOM_BLOCKS = "doru_yakata_room";
	/**
	 * Keys for an active cake; cleanupPlayer removes all of them together with the
	 * "doru_cake_entity" UUID.
	 */
	public static final String CAKE_TAG = "doru_cake_active";
	public static final String CAKE_SCALE = "doru_cake_scale";
	public static final String CAKE_VARIANT = "doru_cake_variant";
	public static final String CAKE_BUILD_STEP = "doru_cake_build_step";
	public static final String CAKE_DISSOLVE = "doru_cake_dissolve";
	public static void execute(LevelAccessor world, Entity entity) {
		if (!GameRuleHelper.isDoruDoruEnabled(world)) return;
		if (entity == null)
			return;
		// The value is reduced modulo 50 before the int cast, so a stored 72 selects case 22 and
		// 71.5 becomes 21.5 and then 21.
		switch ((int) (entity.getPersistentData().m_128459_("skill") % 50)) {
			case 21 -> WaxWaveProcedure.execute(world, entity);
			case 22 -> CustomSkillDoruDoruProcedure.castDoruDoruNoYakata(world, entity);
			case 23 -> CustomSkillDoruDoruProcedure.castTokudaiCandleServiceSet(world, entity);
			default -> CustomSkillDoruDoruProcedure.endSkill(entity);
		}
	}
	private static SimpleParticleType pWaxFlame() {
		return MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get();
	}
	private static SimpleParticleType pWaxGlow() {
		return MinepieceModParticleTypes.PARTICLE_LIGHT_SMALL.get();
	}
	private static SimpleParticleType pWaxSmoke() {
		return MinepieceModParticleTypes.PARTICLE_BIG_SMOKE.get();
	}
	private static SimpleParticleType pWaxSparks() {
		return MinepieceModParticleTypes.PARTICLE_FIRE_SPARK.get();
	}
	private static SimpleParticleType pWaxSlash() {
		return MinepieceModParticleTypes.PARTICLE_SLASH.get();
	}
	private static SimpleParticleType pWaxGravity() {
		return MinepieceModParticleTypes.PARTICLE_GRAVITY.get();
	}
	private static SimpleParticleType pWaxFirefly() {
		return MinepieceModParticleTypes.PARTICLE_FIRE_FLY.get();
	}
	private static SimpleParticleType pWaxMagma() {
		return MinepieceModParticleTypes.PARTICLE_MAGMA.get();
	}
	private static SimpleParticleType pWaxBrokenGlass() {
		return MinepieceModParticleTypes.PARTICLE_BROKEN_GLASS.get();
	}
	private static SimpleParticleType pWaxFlashRed() {
		return null;
	}
	private static SimpleParticleType pWaxBlue() {
		return MinepieceModParticleTypes.PARTICLE_BLUE.get();
	}
	private static SimpleParticleType pWaxPurple() {
		return MinepieceModParticleTypes.PARTICLE_PURPLE.get();
	}
	/**
	 * Every particle in this class passes through here, so a null type from any pWax getter ends
	 * the call before it reaches the level.
	 */
	private static void sendParticle(ServerLevel serverLevel, ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		if (type == null)
			return;
		serverLevel.m_8767_(type, x, y, z, count, dx, dy, dz, speed);
	}
	private static void castDoruDoruNoYakata(LevelAccessor world, Entity entity) {
		if (!(entity instanceof Player player) || !(world instanceof ServerLevel serverLevel)) {
			endSkill(entity);
			return;
		}
		// A second cast while a statue field is still active only resets the skill, so one player
		// never owns two clone lists at once.
		if (player.getPersistentData().m_128471_(YAKATA_TAG)) {
			endSkill(entity);
			return;
		}
		// Example: a bounty of 90,000,000 gives 1.5, and haki level 5 adds 0.2, for a scale of
		// 1.7.
		double scale = getBountyScale(player) + getHakiLevel(player) * 0.04;
		List<UUID> cloneIds = new ArrayList<>();
		Component playerName = player.m_7755_();
		for (int i = 0; i < YAKATA_COUNT; i++) {
			WaxCloneEntity clone = umpremakeModEntities.WAX_CLONE.get().m_20615_(serverLevel);
			if (clone == null)
				continue;
			clone.setOwner(player.m_20148_());
			// Clones are spaced evenly around the circle with up to 0.4 rad of random jitter;
			// clone 4 of 16 starts at π/2. The radius falls between 8 and 32 blocks.
			double ang = (i / (double) YAKATA_COUNT) * Math.PI * 2 + serverLevel.f_46441_.m_188500_() * 0.4;
			double r = 8 + serverLevel.f_46441_.m_188500_() * 24.0;
			double x = player.m_20185_() + Math.cos(ang) * r;
			double z = player.m_20189_() + Math.sin(ang) * r;
			BlockPos spawnPos = BlockPos.m_274561_(x, player.m_20186_(), z);
			// Scan downward for a solid block with free space above to stand the clone on
			for (int dy = 4; dy >= -6; dy--) {
				BlockPos checkPos = spawnPos.m_7918_(0, dy, 0);
				if (!serverLevel.m_8055_(checkPos).m_60795_() && serverLevel.m_8055_(checkPos).m_60804_(serverLevel, checkPos)) {
					if (serverLevel.m_8055_(checkPos.m_7494_()).m_60795_() || serverLevel.m_8055_(checkPos.m_7494_()).m_247087_()) {
						spawnPos = checkPos.m_7494_();
						break;
					}
				}
			}
			// Centers the clone on the chosen block. When none of the 11 heights tried, from 4
			// above to 6 below, matched, this is still the column at the player's own height.
			x = spawnPos.m_123341_() + 0.5;
			double y = spawnPos.m_123342_();
			z = spawnPos.m_123343_() + 0.5;
			float yaw = (float) (serverLevel.f_46441_.m_188500_() * 360.0);
			clone.setRenderYaw(yaw);
			clone.m_7678_(x, y, z, yaw, 0.0f);
			clone.m_6593_(playerName.m_6881_());
			clone.m_20340_(true);
			serverLevel.m_7967_(clone);
			cloneIds.add(clone.m_20148_());
			sendParticle(serverLevel, pWaxGlow(), x, y + 1.0, z, 8, 0.2, 0.4, 0.2, 0.02);
		}
		// The expiry is stored as an absolute game time, so tickYakata compares it with the
		// current time and needs no counter of its own.
		long now = serverLevel.m_46467_();
		player.getPersistentData().m_128379_(YAKATA_TAG, true);
		player.getPersistentData().m_128365_(YAKATA_CLONES, toUuidList(cloneIds));
		player.getPersistentData().m_128347_(YAKATA_SCALE, scale);
		player.getPersistentData().m_128356_(YAKATA_EXPIRE, now + YAKATA_DURATION);
		burstWax(serverLevel, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 1.2, 20);
		serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_11967_, SoundSource.PLAYERS, 1.1f, 0.7f);
		// Sets the two animation attributes to -4 and 1 before playing the animation;
		// castTokudaiCandleServiceSet uses -4 and 2.
		playAnimation(world, entity, -4.0, 1.0);
		endSkill(entity);
	}
	/**
	 * Each call either expires the whole field or checks every statue for touchers. A touched
	 * statue dashes and shatters and is dropped from the stored list, and the field's keys are
	 * removed once the list is empty. The scale used here is the one stored at cast time, not a
	 * fresh reading.
	 */
	public static void tickYakata(ServerLevel serverLevel, Player player) {
		CompoundTag tag = player.getPersistentData();
		if (!tag.m_128471_(YAKATA_TAG))
			return;
		long now = serverLevel.m_46467_();
		long expire = tag.m_128454_(YAKATA_EXPIRE);
		// Works on a copy of the decoded list; the stored tag changes only through the write-back
		// at the end or through cleanupYakata.
		List<UUID> cloneIds = new ArrayList<>(fromUuidList(tag.m_128423_(YAKATA_CLONES)));
		double scale = tag.m_128459_(YAKATA_SCALE);
		// On expiry, clones still present start their shatter with a glow burst, while any other
		// entity found under a stored UUID is removed outright.
		if (now >= expire) {
			for (UUID id : cloneIds) {
				Entity e = serverLevel.m_8791_(id);
				if (e instanceof WaxCloneEntity clone) {
					sendParticle(serverLevel, pWaxGlow(), clone.m_20185_(), clone.m_20186_() + 1.0, clone.m_20189_(), 8, 0.3, 0.4, 0.3, 0.04);
					clone.beginShatter();
				} else if (e != null) e.m_146870_();
			}
			cleanupYakata(player);
			return;
		}
		// This point is reached only while time remains, so this branch handles a field whose
		// clone list decoded to empty.
		if (cloneIds.isEmpty() || now >= expire) {
			for (UUID id : cloneIds) {
				Entity e = serverLevel.m_8791_(id);
				if (e instanceof WaxCloneEntity clone) {
					sendParticle(serverLevel, pWaxGlow(), clone.m_20185_(), clone.m_20186_() + 1.0, clone.m_20189_(), 8, 0.3, 0.4, 0.3, 0.04);
					clone.beginShatter();
				} else if (e != null) e.m_146870_();
			}
			cleanupYakata(player);
			return;
		}
		// A UUID stays in remaining when its entity exists but is not a WaxCloneEntity, when the
		// statue is already shattering, or when nothing touches it. UUIDs that no longer resolve
		// to an entity are dropped.
		List<UUID> remaining = new ArrayList<>();
		boolean anyDashed = false;
		for (UUID id : new ArrayList<>(cloneIds)) {
			Entity e = serverLevel.m_8791_(id);
			if (!(e instanceof WaxCloneEntity statue)) {
				if (e != null) remaining.add(id);
				continue;
			}
			if (statue.isShattering()) {
				remaining.add(id);
				continue;
			}
			AABB box = statue.m_20191_().m_82400_(YAKATA_TOUCH_RADIUS);
			// Touchers exclude the owner, the statue itself and all five wax summon types, so the
			// player's own constructs never set statues off.
			List<LivingEntity> touchers = serverLevel.m_6443_(LivingEntity.class, box, ent -> ent.m_6084_() && ent != player && ent != statue && !(ent instanceof WaxCloneEntity) && !(ent instanceof CandleServiceSetEntity) && !(ent instanceof WaxGolemEntity) && !(ent instanceof WaxWaveEntity) && !(ent instanceof WaxChampionEntity));
			if (touchers.isEmpty()) {
				remaining.add(id);
				// Each idle statue glows once every 20 ticks at its own phase. A hash of -47 gives
				// -47 % 20 = -7, so the statue glows when the time modulo 20 equals 7.
				if (now % 20 == Math.abs(id.hashCode() % 20)) {
					sendParticle(serverLevel, pWaxGlow(), statue.m_20185_(), statue.m_20186_() + 1.4, statue.m_20189_(), 1, 0.04, 0.04, 0.04, 0.01);
				}
				continue;
			}
			// A touched statue dashes toward the first toucher, hitting everything along the line, then shatters
			LivingEntity target = touchers.get(0);
			Vec3 s = statue.m_20182_().m_82520_(0.0, 1.0, 0.0);
			// Aims from one block above the statue's feet toward a point on the target raised by
			// half its m_20206_ value.
			Vec3 dir = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0).m_82546_(s).m_82541_();
			// When the two points coincide the normalized vector has zero length, so the dash uses
			// the statue's render yaw as its heading instead.
			if (dir.m_82556_() < 0.01) {
				dir = new Vec3(-Math.sin(Math.toRadians(statue.getRenderYaw())), 0.0, Math.cos(Math.toRadians(statue.getRenderYaw())));
			}
			Vec3 end = s.m_82549_(dir.m_82490_(YAKATA_DASH_DIST));
			// Draws 10 glow points at t = 0.0 through 0.9 along the dash, with slash marks at i =
			// 0, 3, 6 and 9.
			for (int i = 0; i < 10; i++) {
				double t = i / 10.0;
				Vec3 p = s.m_165921_(end, t);
				sendParticle(serverLevel, pWaxGlow(), p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.05, 0.05, 0.05, 0.01);
				if (i % 3 == 0) sendParticle(serverLevel, pWaxSlash(), p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.01);
			}
			// The box around the whole segment only gathers candidates; the projection test below
			// narrows them to a capsule around the dash line.
			AABB sweep = new AABB(s, end).m_82400_(YAKATA_DASH_RADIUS);
			for (LivingEntity hit : serverLevel.m_6443_(LivingEntity.class, sweep, ent -> ent.m_6084_() && ent != player && ent != statue && !(ent instanceof WaxCloneEntity) && !(ent instanceof CandleServiceSetEntity) && !(ent instanceof WaxGolemEntity) && !(ent instanceof WaxWaveEntity) && !(ent instanceof WaxChampionEntity))) {
				Vec3 toH = hit.m_20182_().m_82520_(0.0, hit.m_20206_() * 0.5, 0.0).m_82546_(s);
				double proj = toH.m_82526_(dir);
				// Candidates projecting behind -0.5 or past 8 blocks along the dash are skipped.
				// The rest are measured from the nearest point on the segment, clamped to 0 to 7,
				// against 1.6 plus half their m_20205_ value.
				if (proj < -0.5 || proj > YAKATA_DASH_DIST + 1.0) continue;
				Vec3 closest = s.m_82549_(dir.m_82490_(Math.max(0.0, Math.min(YAKATA_DASH_DIST, proj))));
				if (closest.m_82554_(hit.m_20182_().m_82520_(0.0, hit.m_20206_() * 0.5, 0.0)) > YAKATA_DASH_RADIUS + hit.m_20205_() * 0.5) continue;
				// With a scale of 1.7 the horizontal push is 0.9 + 0.51 = 1.41 along the dash
				// direction, with a fixed 0.28 upward.
				hit.m_5997_(dir.f_82479_ * (0.9 + scale * 0.3), 0.28, dir.f_82481_ * (0.9 + scale * 0.3));
				hit.f_19864_ = true;
				boolean attacked = false;
				try {
					// Damage and its settings are passed to RangeAttackProcedure through the
					// player's persistent data. With a scale of 1.7 the fixed part is 22.1, and
					// 0.119 times the hit's m_21233_ value is added to it.
					double dmg = 13.0 * scale + hit.m_21233_() * 0.07 * scale;
					player.getPersistentData().m_128347_("Damage", dmg);
					player.getPersistentData().m_128347_("Range", YAKATA_DASH_DIST);
					player.getPersistentData().m_128347_("knockback", 0.9);
					player.getPersistentData().m_128347_("effect", 0.0);
					player.getPersistentData().m_128347_("effectConfirm", 0.0);
					player.getPersistentData().m_128379_("attack", true);
					RangeAttackProcedure.execute(serverLevel, hit.m_20185_(), hit.m_20186_() + hit.m_20206_() * 0.5, hit.m_20189_(), player);
					attacked = true;
				} catch (Exception ignored) {}
				// Direct damage of 9 × scale, for example 15.3 at a scale of 1.7, is applied only
				// when RangeAttackProcedure threw.
				if (!attacked) {
					hit.m_6469_(serverLevel.m_269111_().m_269075_(player), (float) (9.0 * scale));
				}
				hit.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1, false, true));
				sendParticle(serverLevel, pWaxSlash(), hit.m_20185_(), hit.m_20186_() + 1.0, hit.m_20189_(), 3, 0.2, 0.2, 0.2, 0.03);
			}
			sendParticle(serverLevel, pWaxGlow(), statue.m_20185_(), statue.m_20186_() + 1.0, statue.m_20189_(), 12, 0.35, 0.5, 0.35, 0.04);
			serverLevel.m_5594_(null, statue.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.1f, 0.9f);
			// The dashed statue is not added to remaining, which is what removes it from the
			// stored list.
			statue.beginShatter();
			anyDashed = true;
		}
		// The tag is rewritten only when something changed, either a dash or dropped UUIDs. An
		// emptied list also clears the field's keys.
		if (anyDashed || remaining.size() != cloneIds.size()) {
			tag.m_128365_(YAKATA_CLONES, toUuidList(remaining));
			if (remaining.isEmpty()) {
				cleanupYakata(player);
			}
		}
	}
	/**
	 * Encodes positions with NbtUtils in list order; fromBlockPosList reverses this and returns an
	 * empty list for any tag that is not a ListTag.
	 */
	private static ListTag toBlockPosList(List<BlockPos> list) {
		ListTag tag = new ListTag();
		for (BlockPos p : list) tag.add(NbtUtils.m_129224_(p));
		return tag;
	}
	private static List<BlockPos> fromBlockPosList(Tag tag) {
		List<BlockPos> out = new ArrayList<>();
		if (tag instanceof ListTag listTag) {
			for (int i = 0; i < listTag.size(); i++) {
				out.add(NbtUtils.m_129239_(listTag.m_128728_(i)));
			}
		}
		return out;
	}
	/**
	 * Removes only the four YAKATA keys; clone entities must be shattered or discarded by the
	 * caller first.
	 */
	private static void cleanupYakata(Player player) {
		player.getPersistentData().m_128473_(YAKATA_TAG);
		player.getPersistentData().m_128473_(YAKATA_CLONES);
		player.getPersistentData().m_128473_(YAKATA_SCALE);
		player.getPersistentData().m_128473_(YAKATA_EXPIRE);
	}
	private static void castTokudaiCandleServiceSet(LevelAccessor world, Entity entity) {
		if (!(entity instanceof Player player) || !(world instanceof ServerLevel serverLevel)) {
			endSkill(entity);
			return;
		}
		if (player.getPersistentData().m_128471_(CAKE_TAG)) {
			endSkill(entity);
			return;
		}
		double bountyScale = getBountyScale(player);
		int haki = getHakiLevel(player);
		double scale = bountyScale + haki * 0.04;
		int variant = 0;
		// The first player state check wins over the second. The variant also selects a target
		// count of 1, 5 or, by default, 3.
		if (player.m_6144_()) {
			variant = 1;
		} else if (player.m_20142_()) {
			variant = 2;
		}
		int maxTargets = switch (variant) {
			case 1 -> 1;
			case 2 -> 5;
			default -> 3;
		};
		// When no flat ground is found the skill ends with nothing spawned and no CAKE keys set.
		BlockPos groundBlock = findCakeGround(serverLevel, player);
		if (groundBlock == null) {
			endSkill(entity);
			return;
		}
		BlockPos cakeBase = groundBlock;
		CandleServiceSetEntity controller = umpremakeModEntities.CANDLE_SERVICE_SET.get().m_20615_(serverLevel);
		if (controller == null) {
			endSkill(entity);
			return;
		}
		controller.setOwner(player.m_20148_());
		controller.configure(variant);
		// Centers the controller on the chosen ground block, facing the player's yaw.
		controller.m_7678_(cakeBase.m_123341_() + 0.5, cakeBase.m_123342_() + 0.5, cakeBase.m_123343_() + 0.5, player.m_146908_(), 0.0f);
		serverLevel.m_7967_(controller);
		// The controller's UUID is saved so cleanupPlayer can later find and dissolve it.
		player.getPersistentData().m_128379_(CAKE_TAG, true);
		player.getPersistentData().m_128362_("doru_cake_entity", controller.m_20148_());
		player.getPersistentData().m_128347_(CAKE_SCALE, scale);
		player.getPersistentData().m_128405_(CAKE_VARIANT, variant);
		// Rings 50 glow bursts around the player at random radii of 1 to 2.5 blocks and heights of
		// 0.5 to 2.5 blocks.
		for (int i = 0; i < 50; i++) {
			double angle = (i / 50.0) * Math.PI * 2;
			double radius = 1.0 + serverLevel.f_46441_.m_188500_() * 1.5;
			sendParticle(serverLevel, pWaxGlow(), player.m_20185_() + Math.cos(angle) * radius, player.m_20186_() + 0.5 + serverLevel.f_46441_.m_188500_() * 2.0, player.m_20189_() + Math.sin(angle) * radius, 2, 0.1, 0.1, 0.1, 0.02);
		}
		serverLevel.m_8767_(ParticleTypes.f_123812_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 3, 0.5, 0.5, 0.5, 0.0);
		sendParticle(serverLevel, pWaxFlame(), player.m_20185_(), player.m_20186_() + 4.0, player.m_20189_(), 25, 0.3, 0.3, 0.3, 0.02);
		serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_11967_, SoundSource.PLAYERS, 1.4f, 0.5f);
		serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.7f, 0.7f);
		serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.2f, 0.7f);
		serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.7f, 0.8f);
		playAnimation(world, entity, -4.0, 2.0);
		endSkill(entity);
	}
	// Tries the block under the player, then up to 3 blocks ahead, then the surrounding 5x5 area
	private static BlockPos findCakeGround(ServerLevel serverLevel, Player player) {
		// The 0.05 drop selects the block under the player's feet rather than the one their feet
		// occupy.
		BlockPos playerGround = BlockPos.m_274561_(player.m_20185_(), player.m_20186_() - 0.05, player.m_20189_());
		if (isFlatCakeGround(serverLevel, playerGround)) return playerGround;
		Vec3 look = player.m_20154_();
		for (int dist = 1; dist <= 3; dist++) {
			// Only the horizontal parts of the look vector are used, so looking up or down only
			// shortens these steps.
			BlockPos p = BlockPos.m_274561_(player.m_20185_() + look.f_82479_ * dist, player.m_20186_() - 0.05, player.m_20189_() + look.f_82481_ * dist);
			if (isFlatCakeGround(serverLevel, p)) return p;
		}
		for (int dx = -2; dx <= 2; dx++) {
			for (int dz = -2; dz <= 2; dz++) {
				// The centre was already tested first, so the 5x5 ring adds 24 candidates, for at
				// most 28 in total.
				if (dx == 0 && dz == 0) continue;
				BlockPos p = BlockPos.m_274561_(player.m_20185_() + dx, player.m_20186_() - 0.05, player.m_20189_() + dz);
				if (isFlatCakeGround(serverLevel, p)) return p;
			}
		}
		return null;
	}
	/**
	 * Scans the 9x9 layer of 81 cells centred on ground; any cell of the Blocks.f_50752_ type
	 * rejects the spot at once.
	 */
	private static boolean isFlatCakeGround(ServerLevel serverLevel, BlockPos ground) {
		int radius = 4;
		int solidCount = 0;
		int totalCount = 0;
		for (int x = -radius; x <= radius; x++) {
			for (int z = -radius; z <= radius; z++) {
				BlockPos cell = ground.m_7918_(x, 0, z);
				totalCount++;
				if (serverLevel.m_8055_(cell).m_60734_() == Blocks.f_50752_) return false;
				if (!serverLevel.m_8055_(cell).m_60795_() && (serverLevel.m_8055_(cell).m_60804_(serverLevel, cell) || (!serverLevel.m_8055_(cell).m_247087_()))) {
					solidCount++;
				}
			}
		}
		BlockPos centerGround = ground;
		// The centre cell must itself be non-empty and not that rejected block, whatever the
		// surrounding count.
		if (serverLevel.m_8055_(centerGround).m_60795_() || serverLevel.m_8055_(centerGround).m_60734_() == Blocks.f_50752_) return false;
		// At least 60% of the area must be solid
		return solidCount >= totalCount * 0.6;
	}
	/**
	 * Returns the nearest live, non-wax entity within range whose direction from origin lies
	 * inside the cone that cosThreshold sets against forward. Example: a threshold of 0.5 allows
	 * up to 60 degrees off the forward direction.
	 */
	private static LivingEntity findForwardTarget(LevelAccessor world, Player player, Vec3 origin, Vec3 forward, double range, double cosThreshold) {
		AABB box = new AABB(origin, origin).m_82400_(range + 1.0);
		List<LivingEntity> list = world.m_6443_(LivingEntity.class, box, candidate -> candidate.m_6084_() && candidate != player && !(candidate instanceof WaxGolemEntity) && !(candidate instanceof WaxWaveEntity) && !(candidate instanceof WaxChampionEntity) && !(candidate instanceof WaxCloneEntity) && !(candidate instanceof CandleServiceSetEntity));
		LivingEntity best = null;
		double bestDist = range * range;
		for (LivingEntity e : list) {
			Vec3 to = e.m_20318_(1.0f).m_82546_(origin);
			double d = to.m_82553_();
			// Candidates nearer than 0.1 are skipped, so the division that follows never uses a
			// near-zero length.
			if (d < 0.1 || d > range) continue;
			double cos = forward.m_82526_(to.m_82490_(1.0 / d));
			if (cos < cosThreshold) continue;
			// bestDist starts at range squared, so only candidates strictly closer than range can
			// be chosen.
			if (d * d < bestDist) {
				bestDist = d * d;
				best = e;
			}
		}
		return best;
	}
	/**
	 * Returns 0 when the player lacks the haki attribute; otherwise the attribute value is
	 * truncated to an int.
	 */
	private static int getHakiLevel(Player player) {
		if (player.m_21204_().m_22171_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get())) {
			return (int) player.m_21051_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get()).m_22135_();
		}
		return 0;
	}
	private static double getBountyScale(Player player) {
		try {
			var vars = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new MinepieceModVariables.PlayerVariables());
			double bounty = vars.PlayerBounty;
			// Any bounty of zero or less, and any exception while reading it, falls back to a
			// neutral scale of 1.0.
			if (bounty <= 0) return 1.0;
			// Each 180,000,000 of bounty adds 1.0; 90,000,000 gives 1.5, and the 3.2 cap is
			// reached at 396,000,000.
			return Math.min(3.2, 1.0 + bounty / 180_000_000.0);
		} catch (Exception e) {
			return 1.0;
		}
	}
	/**
	 * Each animation attribute is set only if the living entity has it, and PlayAnimationProcedure
	 * then runs regardless.
	 */
	private static void playAnimation(LevelAccessor world, Entity entity, double anim1, double anim2) {
		if (!(entity instanceof LivingEntity living))
			return;
		if (living.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_1.get())) {
			living.m_21051_(MinepieceModAttributes.ANIMATION_1.get()).m_22100_(anim1);
		}
		if (living.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_2.get())) {
			living.m_21051_(MinepieceModAttributes.ANIMATION_2.get()).m_22100_(anim2);
		}
		PlayAnimationProcedure.execute(world, entity);
	}
	/**
	 * Resets "skill" and "cnt1" to zero and removes the SKILL effect, so each trigger runs its
	 * cast only once.
	 */
	private static void endSkill(Entity entity) {
		entity.getPersistentData().m_128347_("skill", 0.0);
		entity.getPersistentData().m_128347_("cnt1", 0.0);
		if (entity instanceof LivingEntity living)
			living.m_21195_(MinepieceModMobEffects.SKILL.get());
	}
	/**
	 * Spreads count glow points evenly around a circle at 50 to 100 percent of radius, each raised
	 * by up to radius above y.
	 */
	private static void burstWax(ServerLevel serverLevel, double x, double y, double z, double radius, int count) {
		for (int i = 0; i < count; i++) {
			double a = (i / (double) count) * Math.PI * 2;
			double r = radius * (0.5 + serverLevel.f_46441_.m_188500_() * 0.5);
			sendParticle(serverLevel, pWaxGlow(), x + Math.cos(a) * r, y + serverLevel.f_46441_.m_188500_() * radius, z + Math.sin(a) * r, 1, 0.1, 0.1, 0.1, 0.04);
		}
	}
	/**
	 * UUIDs are stored as strings; fromUuidList parses them back.
	 */
	private static ListTag toUuidList(List<UUID> ids) {
		ListTag tag = new ListTag();
		for (UUID id : ids) {
			tag.add(StringTag.m_129297_(id.toString()));
		}
		return tag;
	}
	private static List<UUID> fromUuidList(Tag tag) {
		List<UUID> out = new ArrayList<>();
		if (tag instanceof ListTag list) {
			for (int i = 0; i < list.size(); i++) {
				try {
					// A malformed entry is skipped on its own, so one bad string does not lose the
					// rest of the list.
					out.add(UUID.fromString(list.m_128778_(i)));
				} catch (Exception ignored) {}
			}
		}
		return out;
	}
	/**
	 * Resets "skill" and "cnt1" like endSkill, but also tears down any statue field and cake the
	 * player still owns.
	 */
	public static void cleanupPlayer(Entity player) {
		if (player == null) return;
		player.getPersistentData().m_128347_("skill", 0.0);
		player.getPersistentData().m_128347_("cnt1", 0.0);
		Level level = player.m_9236_();
		if (player.getPersistentData().m_128471_(YAKATA_TAG)) {
			List<UUID> cloneIds = fromUuidList(player.getPersistentData().m_128423_(YAKATA_CLONES));
			for (UUID id : cloneIds) {
				Entity e = findEntityByUUID(level, id);
				// Clones are discarded at once here, with no shatter as on expiry.
				if (e != null) e.m_146870_();
			}
			if (player instanceof Player p) {
				p.m_21195_(MobEffects.f_19609_);
				p.m_21195_(MobEffects.f_19597_);
				p.m_21195_(MobEffects.f_19603_);
			}
			cleanupYakata((Player) player);
		}
		if (player.getPersistentData().m_128471_(CAKE_TAG)) {
			// A failed lookup or dissolve is ignored, so the CAKE keys below are still removed.
			try {
				UUID cakeId = player.getPersistentData().m_128342_("doru_cake_entity");
				if (cakeId != null) {
					Entity cakeEntity = findEntityByUUID(level, cakeId);
					if (cakeEntity instanceof CandleServiceSetEntity cake) {
						if (level instanceof ServerLevel serverLevel) {
							cake.forceDissolve(serverLevel);
						} else {
							cake.m_146870_();
						}
					}
				}
			} catch (Exception ignored) {}
			player.getPersistentData().m_128473_(CAKE_TAG);
			player.getPersistentData().m_128473_("doru_cake_entity");
			player.getPersistentData().m_128473_(CAKE_SCALE);
			player.getPersistentData().m_128473_(CAKE_VARIANT);
			player.getPersistentData().m_128473_(CAKE_BUILD_STEP);
			player.getPersistentData().m_128473_(CAKE_DISSOLVE);
		}
	}
	/**
	 * Returns null on any level that is not a ServerLevel, which makes cleanupPlayer leave
	 * entities in place there.
	 */
	private static Entity findEntityByUUID(Level level, UUID id) {
		if (level instanceof ServerLevel serverLevel) {
			return serverLevel.m_8791_(id);
		}
		return null;
	}
}
