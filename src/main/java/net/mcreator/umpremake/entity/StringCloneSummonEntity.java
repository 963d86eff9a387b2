/*
 * Plays a timed summoning sequence at a fixed centre point and then replaces itself with a clone.
 * The entity counts ticks in age and moves through launch, sphere and compress phases, computing
 * geometry from the owner's hand and the centre. At the end it plays a sound, calls
 * StringCloneProcedure.spawnClone at the centre with the owner, and removes itself. spawn sets the
 * owner and the centre together, and the owner's animation is replayed on the first tick and on
 * every sixth tick after that.
 */
package net.mcreator.umpremake.entity;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.procedures.StringCloneProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class StringCloneSummonEntity extends Entity {
	/**
	 * Phase ends are cumulative: launch covers ages 1 to 12, sphere 13 to 30, compress 31 to 42,
	 * and the clone appears at age 43.
	 */
	private static final int LAUNCH_TICKS = 12;
	private static final int SPHERE_TICKS = 18;
	private static final int COMPRESS_TICKS = 12;
	public LivingEntity owner = null;
	public double centerX = 0;
	public double centerY = 0;
	public double centerZ = 0;
	private int age = 0;

	public StringCloneSummonEntity(EntityType<? extends StringCloneSummonEntity> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
	}

	/**
	 * Position, owner and stored centre are set to the same point before the entity is added, so
	 * the centre stays fixed even if the entity is moved later.
	 */
	public static void spawn(ServerLevel level, Vec3 center, LivingEntity owner) {
		StringCloneSummonEntity summon = new StringCloneSummonEntity(
				umpremakeModEntities.STRING_CLONE_SUMMON.get(), level);
		summon.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
		summon.owner = owner;
		summon.centerX = center.f_82479_;
		summon.centerY = center.f_82480_;
		summon.centerZ = center.f_82481_;
		level.m_7967_(summon);
	}

	@Override
	protected void m_8097_() {
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	/**
	 * Age and centre are restored from saved data, so a reloaded sequence resumes in the same
	 * phase; owner is not stored and comes back null.
	 */
	@Override
	protected void m_7378_(CompoundTag nbt) {
		this.age = nbt.m_128451_("Age");
		this.centerX = nbt.m_128459_("CenterX");
		this.centerY = nbt.m_128459_("CenterY");
		this.centerZ = nbt.m_128459_("CenterZ");
	}

	@Override
	protected void m_7380_(CompoundTag nbt) {
		nbt.m_128405_("Age", this.age);
		nbt.m_128347_("CenterX", centerX);
		nbt.m_128347_("CenterY", centerY);
		nbt.m_128347_("CenterZ", centerZ);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// All work happens on the server; the instanceof pattern also binds level for the helpers.
		if (this.m_9236_().f_46443_)
			return;
		if (!(this.m_9236_() instanceof ServerLevel level))
			return;

		this.age++;

		// Replay the owner's animation on the first tick and then every 6 ticks
		if ((this.age == 1 || this.age % 6 == 0) && this.owner != null)
			playOwnerAnimation(level);

		if (this.age == 1) {
			level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11868_,
					SoundSource.PLAYERS, 1f, 0.8f);
		}

		if (this.age <= LAUNCH_TICKS) {
			launchStrings(level, this.age);
		} else if (this.age <= LAUNCH_TICKS + SPHERE_TICKS) {
			sphere(level, this.age, 1.0);
		} else if (this.age <= LAUNCH_TICKS + SPHERE_TICKS + COMPRESS_TICKS) {
			// t rises from 1/12 at age 31 to 1.0 at age 42, so the radius fraction shrinks from
			// about 0.93 to 0.15; for example, age 36 gives t = 0.5 and a fraction of 0.575.
			double t = (this.age - LAUNCH_TICKS - SPHERE_TICKS) / (double) COMPRESS_TICKS;
			sphere(level, this.age, 1.0 - t * 0.85);
		} else if (this.age == LAUNCH_TICKS + SPHERE_TICKS + COMPRESS_TICKS + 1) {
			level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12033_,
					SoundSource.PLAYERS, 1.2f, 0.5f);
			StringCloneProcedure.spawnClone(level, new Vec3(centerX, centerY, centerZ), this.owner);
			this.m_146870_();
		}
	}

	/**
	 * Returns early without a living owner, or when the hand is within 0.5 blocks of the centre.
	 * Progress rises linearly and reaches the centre at age 12: with a 10-block gap, age 6 puts
	 * the tip 5 blocks out. The four strands are a quarter turn apart and twist by 0.15 radians
	 * per tick.
	 */
	private void launchStrings(ServerLevel level, double elapsed) {
		if (this.owner == null || !this.owner.m_6084_())
			return;

		// Approximate hand position at 60% of the owner's height
		Vec3 hand = this.owner.m_20182_().m_82520_(0, this.owner.m_20206_() * 0.6, 0);

		Vec3 center = new Vec3(centerX, centerY, centerZ);
		Vec3 toCtr = center.m_82546_(hand);
		double totalDist = toCtr.m_82553_();
		if (totalDist < 0.5)
			return;

		Vec3 dir = toCtr.m_82541_();
		double progress = Math.min(1.0, elapsed / LAUNCH_TICKS);
		double tipDist = progress * totalDist;
		int strings = 4;
		for (int i = 0; i < strings; i++) {
			double angle = elapsed * 0.15 + (i * Math.PI / 2);
			// The reference axis switches to X when dir is nearly vertical, because crossing with
			// a nearly parallel Y axis would give an almost-zero vector that cannot be normalised.
			Vec3 worldUp = Math.abs(dir.f_82480_) > 0.98 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
			Vec3 perp = dir.m_82537_(worldUp).m_82541_();
			// Trail segments covering up to 5 blocks behind the current tip position
			for (double d = Math.max(0, tipDist - 5); d <= tipDist; d += 0.5) {
				// The sideways offset follows a sine wave along the strand and reaches at most 0.4
				// blocks.
				double spread = Math.sin(d * 0.5 + angle) * 0.4;
				Vec3 p = hand.m_82549_(dir.m_82490_(d)).m_82549_(perp.m_82490_(spread));
			}
		}
	}

	/**
	 * The radius is 1.8 blocks times radiusFrac. Five latitude bands, 45 degrees apart from -90 to
	 * 90, each get eight points 45 degrees apart that rotate by 0.08 radians per tick. The top and
	 * bottom bands have an almost-zero radius, so their points gather at the poles.
	 */
	private void sphere(ServerLevel level, double t, double radiusFrac) {
		double radius = 1.8 * radiusFrac;
		int bands = 5;
		for (int b = 0; b < bands; b++) {
			double lat = -Math.PI / 2 + (b / (double) (bands - 1)) * Math.PI;
			double r = radius * Math.cos(lat);
			double y = this.centerY + radius * Math.sin(lat);
			int pts = 8;
			for (int i = 0; i < pts; i++) {
				double angle = t * 0.08 + i * 2 * Math.PI / pts;
				double px = this.centerX + Math.cos(angle) * r;
				double pz = this.centerZ + Math.sin(angle) * r;
			}
		}
	}

	/**
	 * Writes -19 and 3 to the owner's two animation attributes when the owner has them, then runs
	 * PlayAnimationProcedure for the owner; an attribute the owner lacks is left untouched.
	 */
	private void playOwnerAnimation(ServerLevel level) {
		LivingEntity owner = this.owner;
		if (owner == null || !owner.m_6084_())
			return;

		if (owner.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_1.get())) {
			owner.m_21051_(MinepieceModAttributes.ANIMATION_1.get()).m_22100_(-19);
		}
		if (owner.m_21204_().m_22171_(MinepieceModAttributes.ANIMATION_2.get())) {
			owner.m_21051_(MinepieceModAttributes.ANIMATION_2.get()).m_22100_(3);
		}
		PlayAnimationProcedure.execute(level, owner);
	}
}
