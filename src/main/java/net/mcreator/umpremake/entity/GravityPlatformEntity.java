/*
 * Lifts a disc of terrain blocks into a flying entity that a player rides. buildFromTerrain copies
 * the blocks and clears them from the world on the server, and syncBlockData publishes them
 * through BLOCK_DATA so clients rebuild the same list. Each server tick runs a state machine: the
 * platform hovers while waitingForPilot, climbs while rising until it reaches targetY, and then
 * steers from the pilot's look and vertical velocity, moving the pilot by the platform's own
 * displacement. Fading can be triggered by requestLand, the boarding timeout or the age cap; the
 * platform then drops until it lands, writes its blocks back into the world and discards itself.
 */
package net.mcreator.umpremake.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Floating platform built from terrain blocks. Waits for its pilot to board,
 * rises, follows the pilot's look direction and space/sneak input, and lands
 * back on a timer, placing its blocks where it comes down.
 */
public class GravityPlatformEntity extends Entity {

	/**
	 * HALF_W is the default footprintRadius. THICK sets the box height, which spans THICK below
	 * the entity's Y and half of THICK above it, so the platform top sits 0.5 above Y.
	 */
	public static final float HALF_W = 3.0F;
	public static final float THICK = 1.0F;

	// Number of platforms currently ticking on the server.
	private static final java.util.concurrent.atomic.AtomicInteger LIVE_PLATFORMS = new java.util.concurrent.atomic.AtomicInteger();

	/**
	 * True while at least one platform has ticked on the server and not yet been removed; the
	 * count goes up on a platform's first server tick and down in onRemovedFromWorld.
	 */
	public static boolean hasLivePlatforms() {
		return LIVE_PLATFORMS.get() > 0;
	}

	/**
	 * Sets the counter to zero without touching any instance's countedAsLive flag.
	 */
	public static void resetLiveCount() {
		LIVE_PLATFORMS.set(0);
	}

	/**
	 * Makes each instance add to LIVE_PLATFORMS at most once, and subtract only if it added.
	 */
	private boolean countedAsLive = false;

	/**
	 * Synced block list in the shape syncBlockData writes: a "blocks" list whose entries hold
	 * "state" and the offset in "ox", "oy" and "oz".
	 */
	public static final net.minecraft.network.syncher.EntityDataAccessor<net.minecraft.nbt.CompoundTag> BLOCK_DATA = SynchedEntityData.m_135353_(GravityPlatformEntity.class,
			net.minecraft.network.syncher.EntityDataSerializers.f_135042_);

	// Synced tilt angles so clients render the same banking animation.
	// The server computes these from horizontal velocity in updateTilt().
	public static final net.minecraft.network.syncher.EntityDataAccessor<Float> TILT_X = SynchedEntityData.m_135353_(GravityPlatformEntity.class,
			net.minecraft.network.syncher.EntityDataSerializers.f_135029_);
	public static final net.minecraft.network.syncher.EntityDataAccessor<Float> TILT_Z = SynchedEntityData.m_135353_(GravityPlatformEntity.class,
			net.minecraft.network.syncher.EntityDataSerializers.f_135029_);

	/**
	 * Smoothed pilot yaw, computed in tickFly and published by updateTilt.
	 */
	public static final net.minecraft.network.syncher.EntityDataAccessor<Float> YAW_SYNC = SynchedEntityData.m_135353_(GravityPlatformEntity.class, net.minecraft.network.syncher.EntityDataSerializers.f_135029_);

	/**
	 * Each entry is a block state plus its offset from the platform position. It is filled on the
	 * server by buildFromTerrain or the save load, and on clients from BLOCK_DATA.
	 */
	private List<BlockPhysicsEntity.BlockData> blocks = new ArrayList<>();
	private float footprintRadius = HALF_W;

	/**
	 * riseV is the climb speed and is used only while rising. hVel is the horizontal velocity that
	 * tickFly eases toward the pilot's heading and that tickFade halves while coming down.
	 */
	private double riseV = 0;
	private Vec3 hVel = Vec3.f_82478_;
	/**
	 * Set by configure to 9 above the start Y; climbing stops on the first tick Y reaches it.
	 */
	private float targetY = 0;
	/**
	 * Server tick counter that drives the 300-tick boarding wait, the 2400-tick forced fade and
	 * the 2430-tick forced landing.
	 */
	private int age = 0;
	private boolean fading = false;
	private boolean waitingForPilot = true;
	private boolean rising = false;

	private boolean controllable = false;
	/**
	 * Not written to the save tag, so after a load it stays null until setPilot is called again.
	 */
	private Player pilot = null;
	private float tiltX = 0;
	private float tiltZ = 0;
	private float yawSmoothed = 0;

	public GravityPlatformEntity(EntityType<?> t, Level level) {
		super((EntityType) t, level);
		// Physics stays on so moves collide with terrain, which lets tickFade detect the ground.
		// Gravity is off until tickFade turns it back on.
		this.f_19794_ = false;
		m_20242_(true); // no gravity
	}

	@Override
	protected void m_8097_() {
		// initialize synced entity data so client/server stay consistent
		this.f_19804_.m_135372_(BLOCK_DATA, new net.minecraft.nbt.CompoundTag());
		this.f_19804_.m_135372_(TILT_X, 0f);
		this.f_19804_.m_135372_(TILT_Z, 0f);
		this.f_19804_.m_135372_(YAW_SYNC, 0f);
	}

	@Override
	public void m_7350_(net.minecraft.network.syncher.EntityDataAccessor<?> key) {
		super.m_7350_(key);
		// client-side: rebuild local blocks list when BLOCK_DATA changes
		if (key.equals(BLOCK_DATA) && this.m_9236_().m_5776_()) {
			this.blocks.clear();
			net.minecraft.nbt.CompoundTag ctag = (net.minecraft.nbt.CompoundTag) this.f_19804_.m_135370_(BLOCK_DATA);
			if (ctag.m_128441_("blocks")) {
				// 10 is the NBT compound type; each block state is parsed against the level's
				// block registry.
				ListTag list = ctag.m_128437_("blocks", 10);
				for (int i = 0; i < list.size(); i++) {
					CompoundTag t = list.m_128728_(i);
					BlockState s = NbtUtils.m_247651_(this.m_9236_().m_246945_(Registries.f_256747_), t.m_128469_("state"));
					Vec3 off = new Vec3(t.m_128459_("ox"), t.m_128459_("oy"), t.m_128459_("oz"));
					blocks.add(new BlockPhysicsEntity.BlockData(s, off));
				}
			}
		}
	}

	/**
	 * Keeps the current X and Z and puts the entity 1 below groundY, with the climb target 8 above
	 * groundY, so the rise covers 9 blocks. All three phase flags are reset to the boarding wait.
	 */
	public void configure(Vec3 anchor, float groundY) {
		m_6034_(m_20185_(), groundY - 1.0, m_20189_());
		this.targetY = groundY + 8f;
		this.waitingForPilot = true;
		this.rising = false;
		this.controllable = false;
	}

	public void setPilot(Player p) {
		this.pilot = p;
	}

	public Player getPilot() {
		return pilot;
	}

	/**
	 * Each column draws its own noise in 0.6..1.1 and is kept when dx²+dz² ≤ (radius·noise)². For
	 * radius 3, the column at dx=3, dz=0 has distance 9 and is kept only if noise ≥ 1.0. Each kept
	 * column takes 1 to 3 blocks going down from center's Y.
	 */
	public void buildFromTerrain(ServerLevel sl, BlockPos center, float radius) {
		this.footprintRadius = radius;
		Random rng = new Random();
		int rad = (int) Math.ceil(radius);
		for (int dx = -rad; dx <= rad; dx++) {
			for (int dz = -rad; dz <= rad; dz++) {
				double dist = dx * dx + dz * dz;
				double noise = 0.6 + rng.nextDouble() * 0.5;
				if (dist > radius * noise * (radius * noise))
					continue;
				BlockPos col = center.m_7918_(dx, 0, dz);
				int depth = 1 + rng.nextInt(3);
				int found = 0;
				// Scans at most depth+2 positions (depth 2 checks y = 0, -1, -2, -3) and stops
				// once depth blocks are taken. It skips air, states that fail the occlusion check
				// and one excluded block type.
				for (int y = 0; y > -depth - 2 && found < depth; y--) {
					BlockPos pos = col.m_7918_(0, y, 0);
					BlockState state = sl.m_8055_(pos);
					if (state.m_60795_() || !state.m_60815_() || state.m_60713_(Blocks.f_50752_))
						continue;
					Vec3 off = new Vec3(dx, y, dz);
					blocks.add(new BlockPhysicsEntity.BlockData(state, off));
					// Each taken block is set to air with flag 3, which updates neighbours and
					// clients, and stays in the list until placeBlocksAndDiscard writes it back.
					sl.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
					found++;
				}
			}
		}
		// sync the built block list to clients
		this.syncBlockData();
	}

	/**
	 * Rebuilds the whole tag from blocks and sets it; clients receive it through m_7350_. Call
	 * this after any change to blocks, because the list itself is not watched.
	 */
	public void syncBlockData() {
		net.minecraft.nbt.CompoundTag root = new net.minecraft.nbt.CompoundTag();
		net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
		for (net.mcreator.umpremake.entity.BlockPhysicsEntity.BlockData bd : blocks) {
			net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag();
			t.m_128365_("state", net.minecraft.nbt.NbtUtils.m_129202_(bd.state));
			t.m_128347_("ox", bd.offset.f_82479_);
			t.m_128347_("oy", bd.offset.f_82480_);
			t.m_128347_("oz", bd.offset.f_82481_);
			list.add(t);
		}
		root.m_128365_("blocks", list);
		this.f_19804_.m_135381_(BLOCK_DATA, root);
	}

	/**
	 * Returns the live list, not a copy, so outside edits need syncBlockData to reach clients.
	 */
	public List<BlockPhysicsEntity.BlockData> getBlocks() {
		return blocks;
	}

	public boolean hasBlocks() {
		return !blocks.isEmpty();
	}

	public float getFootprintRadius() {
		return footprintRadius;
	}

	public boolean isRising() {
		return rising;
	}

	public boolean isFading() {
		return fading;
	}

	/**
	 * The half-width is footprintRadius but never under 1. A radius of 3 gives a 6 by 6 footprint
	 * from Y-1 to Y+0.5.
	 */
	private AABB bb() {
		float r = Math.max(footprintRadius, 1.0f);
		return new AABB(m_20185_() - r, m_20186_() - THICK, m_20189_() - r, m_20185_() + r, m_20186_() + THICK * 0.5, m_20189_() + r);
	}

	private void refreshBB() {
		m_20011_(bb());
	}

	@Override
	public boolean m_5829_() {
		// Solid to other entities only while alive and not fading, so a landing platform stops
		// blocking anything.
		return m_6084_() && !fading;
	}

	@Override
	public boolean m_6094_() {
		return true;
	}

	/**
	 * Empty, so collisions never shove the platform even though it reports itself pushable.
	 */
	@Override
	public void m_7334_(Entity o) {
	}

	/** Server-side: request platform to fade/land early. */
	public void requestLand() {
		// Fading takes effect on the next server tick, while the pilot's gravity is restored right
		// away.
		this.fading = true;
		if (pilot != null && !pilot.m_213877_()) pilot.m_20242_(false);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Clients only refresh the box from the synced position; all movement and state changes
		// run on the server.
		if (this.m_9236_().m_5776_()) {
			refreshBB();
			return;
		}
		age++;

		// Count this platform as live once it starts ticking on the server.
		if (!this.countedAsLive) {
			this.countedAsLive = true;
			LIVE_PLATFORMS.incrementAndGet();
		}

		refreshBB();

		// Hard safety: never linger forever. After ~2 minutes the platform fades out.
		if (fading || age > 2400) {
			fading = true;
			// tickFade moves the entity itself, so returning here skips the normal move, pilot
			// carry and tilt update below.
			tickFade();
			return;
		}

		if (waitingForPilot) {
			// Hover in place until the pilot boards; give up after 300 ticks.
			this.m_20256_(Vec3.f_82478_);
			// Times out by setting fading, which the fade branch above picks up on the next tick.
			if (age >= 300) {
				fading = true;
				return;
			}
			// Boarding snaps the pilot onto the top and starts the climb from rest.
			if (pilotReadyToBoard()) {
				boardPilot();
				waitingForPilot = false;
				rising = true;
				riseV = 0;
				this.hVel = Vec3.f_82478_;
			}

			refreshBB();
			// Spawns two particles every fourth tick, on a ring 0.5 to 1.1 times the radius from
			// the centre and 0.3 below Y.
			if (age % 4 == 0 && this.m_9236_() instanceof ServerLevel sl) {
				for (int i = 0; i < 2; i++) {
					double a = this.f_19796_.m_188500_() * Math.PI * 2;
					double rr = footprintRadius * (0.5 + this.f_19796_.m_188500_() * 0.6);
					sl.m_8767_(ParticleTypes.f_123760_, m_20185_() + Math.cos(a) * rr, m_20186_() - 0.3, m_20189_() + Math.sin(a) * rr, 1, 0, 0.05, 0, 0.01);
				}
			}
			return;
		}

		if (rising) {
			tickRise();
			// Control starts on the first tick Y reaches targetY; from then on tickFly runs every
			// tick.
			if (m_20186_() >= targetY) {
				rising = false;
				controllable = true;
			}
		} else {
			tickFly();
		}

		// Move the platform, then carry the pilot by the same delta so both
		// move together.
		Vec3 before = m_20182_();
		// Uses the actual displacement after collisions rather than the requested velocity, so the
		// pilot never moves further than the platform did.
		this.m_6478_(MoverType.SELF, m_20184_());
		Vec3 moved = m_20182_().m_82546_(before);
		carryPilot(moved);
		updateTilt();

		if (age % 4 == 0 && this.m_9236_() instanceof ServerLevel sl) {
			for (int i = 0; i < 2; i++) {
				double a = this.f_19796_.m_188500_() * Math.PI * 2;
				double rr = footprintRadius * (0.5 + this.f_19796_.m_188500_() * 0.6);
				sl.m_8767_(ParticleTypes.f_123760_, m_20185_() + Math.cos(a) * rr, m_20186_() - 0.3, m_20189_() + Math.sin(a) * rr, 1, 0, 0.05, 0, 0.01);
			}
		}
	}

	@Override
	public void onRemovedFromWorld() {
		// Decrements only for an instance that counted itself, so a platform removed before its
		// first server tick leaves the count unchanged.
		if (this.countedAsLive) {
			this.countedAsLive = false;
			LIVE_PLATFORMS.decrementAndGet();
		}
		super.onRemovedFromWorld();
	}

	/**
	 * Needs the pilot within max(radius,1)+0.5 of the centre horizontally (3.5 for radius 3), with
	 * feet between 2.5 below and 3 above the platform top.
	 */
	private boolean pilotReadyToBoard() {
		Player p = pilot;
		if (p == null || p.m_213877_() || !p.m_6084_())
			return false;
		double feetY = p.m_20191_().f_82289_;
		double platTop = m_20191_().f_82292_;
		double dx = p.m_20185_() - m_20185_();
		double dz = p.m_20189_() - m_20189_();
		double maxReach = Math.max(footprintRadius, 1.0f) + 0.5;
		boolean horizOverlap = dx * dx + dz * dz <= maxReach * maxReach;
		boolean vertClose = feetY >= platTop - 2.5 && feetY <= platTop + 3.0;
		return horizOverlap && vertClose;
	}

	/**
	 * Clears only the pilot's vertical velocity and turns off the pilot's gravity; carryPilot
	 * keeps gravity off on every tick after this.
	 */
	private void boardPilot() {
		Player p = pilot;
		if (p == null || p.m_213877_() || !p.m_6084_())
			return;
		double platTop = m_20191_().f_82292_;
		// Place pilot directly on top of the platform and stop vertical motion.
		p.m_6034_(p.m_20185_(), platTop, p.m_20189_());
		p.m_20256_(p.m_20184_().m_82542_(1.0, 0.0, 1.0));
		p.m_20242_(true);
	}

	/**
	 * Horizontal motion comes only from the platform delta, and the pilot is held 0.05 above the
	 * top. Upward velocity is kept because tickFly reads a positive vertical velocity as the rise
	 * input on the next tick.
	 */
	private void carryPilot(Vec3 dMove) {
		Player p = pilot;
		if (p == null || p.m_213877_() || !p.m_6084_())
			return;
		double platTop = m_20191_().f_82292_;
		double wantY = platTop + 0.05;
		p.m_6034_(p.m_20185_() + dMove.f_82479_, wantY, p.m_20189_() + dMove.f_82481_);
		p.m_20242_(true);
		Vec3 w = p.m_20184_();
		// Keep only upward velocity; horizontal and downward motion are cleared.
		p.m_20256_(new Vec3(0, Math.max(0, w.f_82480_), 0));
	}

	private void tickRise() {
		// Speeds up by 0.06 per tick up to 0.45: the speed is 0.42 after 7 ticks and capped from
		// the 8th.
		riseV = Math.min(0.45, riseV + 0.06);
		this.m_20334_(0, riseV, 0);
	}

	// Horizontal-only controllable flight. The pilot's mouse look (horizontal yaw)
	// drives the platform, but vertical movement is Minecraft-style:
	//   - space  → rise
	//   - sneak  → descend
	//   - neither → hover
	// Camera pitch (looking up / down) does NOT control any axis of flight.
	private void tickFly() {
		// Horizontal direction stays mouse-look based (only horizontal components are
		// used — the vertical component of the look vector is intentionally ignored).
		double wx = 0, wz = 0;
		double wy = 0;
		// With no living pilot, the heading stays zero and wy stays 0, so the platform hovers
		// while its speed decays toward rest.
		if (pilot != null && pilot.m_6084_() && !pilot.m_213877_()) {
			Vec3 look = pilot.m_20154_();
			double horizLen = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
			// Dividing by the horizontal length gives a unit heading even when the pilot looks
			// steeply up or down. Below 1e-4, which means looking almost straight up or down, the
			// heading stays zero.
			if (horizLen > 1.0e-4) { wx = look.f_82479_ / horizLen; wz = look.f_82481_ / horizLen; }
			// Minecraft-style vertical: space rises, sneak descends, nothing = hover
			if (pilot.m_20184_().f_82480_ > 0)      wy =  0.32;
			else if (pilot.m_6144_())                wy = -0.192;
			// (No vertical input leaves wy = 0 which hovers.)
			// Smooth pilot yaw for clients
			float pilotYaw = pilot.m_146908_();
			// Moves 20% of the remaining gap toward the pilot's yaw each tick.
			this.yawSmoothed += (pilotYaw - this.yawSmoothed) * 0.2f;
		}
		double horizLen = Math.sqrt(wx * wx + wz * wz);
		if (horizLen > 1.0e-4) { wx /= horizLen; wz /= horizLen; }

		final double MAX = 0.55;
		final double ACCEL = 0.09;
		final double VMAX = 0.32;
		final double DRAG = 0.91;
		Vec3 targetH = new Vec3(wx * MAX, 0, wz * MAX);
		// Closes 9% of the gap to the target each tick. From rest toward full speed 0.55, the
		// first step gives 0.0495 and the second 0.0945; with no heading, the speed shrinks by 9%
		// per tick.
		hVel = hVel.m_82549_(targetH.m_82546_(hVel).m_82490_(ACCEL));
		this.m_20334_(hVel.f_82479_, wy, hVel.f_82481_);
	}

	private void updateTilt() {
		// target bank angles proportional to horizontal velocity
		float targetTiltZ = (float) (-hVel.f_82479_ * 12.0); // bank roll
		// The angles follow world X and Z velocity, not the platform heading; at full speed 0.55
		// along X, the target roll is -6.6.
		float targetTiltX = (float) (hVel.f_82481_ * 12.0); // forward/back tilt
		// Each tick eases 15% of the way toward the target before publishing.
		this.tiltX += (targetTiltX - this.tiltX) * 0.15f;
		this.tiltZ += (targetTiltZ - this.tiltZ) * 0.15f;
		// sync to clients
		this.f_19804_.m_135381_(TILT_X, this.tiltX);
		this.f_19804_.m_135381_(TILT_Z, this.tiltZ);
		// sync pilot yaw for smooth client-side rotation
		this.f_19804_.m_135381_(YAW_SYNC, this.yawSmoothed);
	}

	/**
	 * Runs every tick once fading. Gravity is turned on for both the platform and the pilot, but
	 * the vertical speed is still forced to -0.22 each tick and the horizontal speed to half of
	 * hVel.
	 */
	private void tickFade() {
		this.m_20242_(false);
		if (pilot != null && !pilot.m_213877_()) pilot.m_20242_(false);
		this.m_20334_(hVel.f_82479_ * 0.5, -0.22, hVel.f_82481_ * 0.5);
		this.m_6478_(MoverType.SELF, this.m_20184_());
		// level out while landing
		this.tiltX *= 0.9f;
		this.tiltZ *= 0.9f;
		this.f_19804_.m_135381_(TILT_X, this.tiltX);
		this.f_19804_.m_135381_(TILT_Z, this.tiltZ);
		// Lands on ground contact, or once age passes 2430 even in the air, so a fade begun by the
		// 2400 cap lasts at most about 30 ticks.
		if (age > 2430 || this.m_20096_()) placeBlocksAndDiscard();
	}

	/**
	 * Each block goes to the floored position of the entity position plus its offset, but only
	 * where that spot is empty or replaceable; blocks whose spot is taken are not placed anywhere.
	 * The entity is then discarded.
	 */
	private void placeBlocksAndDiscard() {
		if (pilot != null && !pilot.m_213877_()) pilot.m_20242_(false);
		if (this.m_9236_() instanceof ServerLevel sl && !blocks.isEmpty()) {
			for (BlockPhysicsEntity.BlockData bd : blocks) {
				BlockPos target = BlockPos.m_274561_(m_20185_() + bd.offset.f_82479_, m_20186_() + bd.offset.f_82480_, m_20189_() + bd.offset.f_82481_);
				if (sl.m_46859_(target) || sl.m_8055_(target).m_247087_())
					sl.m_7731_(target, bd.state, 3);
			}
		}
		this.m_146870_();
	}

	@Override
	protected void m_7378_(CompoundTag t) {
		// Each field is read only if its key is present, so missing keys keep the defaults, and
		// "hz" is read only together with "hx". The block list is replaced and re-synced so
		// clients match the loaded state.
		if (t.m_128441_("ty"))
			targetY = t.m_128457_("ty");
		if (t.m_128441_("rv"))
			riseV = t.m_128459_("rv");
		if (t.m_128441_("hx"))
			hVel = new Vec3(t.m_128459_("hx"), 0, t.m_128459_("hz"));
		if (t.m_128441_("age"))
			age = t.m_128451_("age");
		if (t.m_128441_("fd"))
			fading = t.m_128471_("fd");
		if (t.m_128441_("rising"))
			rising = t.m_128471_("rising");
		if (t.m_128441_("wfp"))
			waitingForPilot = t.m_128471_("wfp");
		if (t.m_128441_("ctrl"))
			controllable = t.m_128471_("ctrl");
		if (t.m_128441_("fpr"))
			footprintRadius = t.m_128457_("fpr");
		blocks.clear();
		if (t.m_128441_("Blocks")) {
			ListTag list = t.m_128437_("Blocks", 10);
			for (int i = 0; i < list.size(); i++) {
				CompoundTag bt = list.m_128728_(i);
				BlockState s = NbtUtils.m_247651_(this.m_9236_().m_246945_(Registries.f_256747_), bt.m_128469_("state"));
				Vec3 off = new Vec3(bt.m_128459_("ox"), bt.m_128459_("oy"), bt.m_128459_("oz"));
				blocks.add(new BlockPhysicsEntity.BlockData(s, off));
			}
		}
		this.syncBlockData();
	}

	@Override
	protected void m_7380_(CompoundTag t) {
		// Saved blocks go under "Blocks", separate from the synced "blocks" tag, with the same
		// layout for each entry.
		t.m_128350_("ty", targetY);
		t.m_128347_("rv", riseV);
		t.m_128347_("hx", hVel.f_82479_);
		t.m_128347_("hz", hVel.f_82481_);
		t.m_128405_("age", age);
		t.m_128379_("fd", fading);
		t.m_128379_("rising", rising);
		t.m_128379_("wfp", waitingForPilot);
		t.m_128379_("ctrl", controllable);
		t.m_128350_("fpr", footprintRadius);
		ListTag list = new ListTag();
		for (BlockPhysicsEntity.BlockData bd : blocks) {
			CompoundTag bt = new CompoundTag();
			bt.m_128365_("state", NbtUtils.m_129202_(bd.state));
			bt.m_128347_("ox", bd.offset.f_82479_);
			bt.m_128347_("oy", bd.offset.f_82480_);
			bt.m_128347_("oz", bd.offset.f_82481_);
			list.add(bt);
		}
		t.m_128365_("Blocks", list);
	}

	@Override
	public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_5654_() {
		// A plain spawn packet; the blocks reach clients through BLOCK_DATA, not through this
		// packet.
		return (net.minecraft.network.protocol.Packet) new net.minecraft.network.protocol.game.ClientboundAddEntityPacket(this);
	}
}
