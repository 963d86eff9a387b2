// Stand-in for Minecraft: an entity with position, motion, rotation, flags, passengers, persistent data and removal.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Entity extends CapabilityProvider<Entity> implements CommandSource {
	private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
	private final EntityType<?> type;
	private Level level;
	private int id = ENTITY_COUNTER.incrementAndGet();
	private UUID uuid = UUID.randomUUID();
	private Vec3 position = Vec3.f_82478_;
	private Vec3 deltaMovement = Vec3.f_82478_;
	private float yRot;
	private float xRot;
	private AABB bb;
	private EntityDimensions dimensions;
	private float eyeHeight;
	private Pose pose = Pose.STANDING;
	private RemovalReason removalReason;
	private Component customName;
	private boolean customNameVisible;
	private CompoundTag persistentData;
	private final Set<String> tags = new HashSet<>();
	private boolean noGravity;
	private boolean invulnerable;
	private boolean glowing;
	private boolean invisible;
	private boolean silent;
	private boolean sprinting;
	private boolean shiftKeyDown;
	private boolean swimming;
	private int remainingFireTicks;
	private int airSupply = 300;
	private float maxUpStep;
	private Entity vehicle;
	private final List<Entity> passengers = new ArrayList<>();
	private Collection<ItemEntity> captureDrops;
	protected boolean f_19861_;
	public double f_19854_;
	public double f_19855_;
	public double f_19856_;
	public double f_19790_;
	public double f_19791_;
	public double f_19792_;
	public float f_19859_;
	public float f_19860_;
	public boolean f_19862_;
	public boolean f_19863_;
	public boolean f_19864_;
	public boolean f_19812_;
	public float f_19787_;
	public float f_19867_;
	public float f_19789_;
	public boolean f_19794_;
	public boolean f_19811_;
	public int f_19797_;
	public int f_19802_;
	protected final RandomSource f_19796_ = RandomSource.m_216327_();
	protected final SynchedEntityData f_19804_;

	public Entity(EntityType<?> type, Level level) {
		super(Entity.class);
		this.type = type;
		this.level = level;
		this.dimensions = type.m_20680_();
		this.f_19804_ = new SynchedEntityData(this);
		this.m_8097_();
		this.m_6034_(0.0, 0.0, 0.0);
		this.eyeHeight = this.m_6431_(Pose.STANDING, this.dimensions);
		this.gatherCapabilities();
	}

	protected abstract void m_8097_();

	protected abstract void m_7378_(CompoundTag tag);

	protected abstract void m_7380_(CompoundTag tag);

	public abstract Packet<ClientGamePacketListener> m_5654_();

	/**
	 * Empty here; Minecraft refreshes the dimensions when the pose entry changes, so m_20124_
	 * leaves size and eye height as they were until m_6210_ runs.
	 */
	public void m_7350_(EntityDataAccessor<?> key) {
	}

	public SynchedEntityData m_20088_() {
		return f_19804_;
	}

	public EntityType<?> m_6095_() {
		return type;
	}

	public String m_20078_() {
		// Gives the text "null" for an unregistered type and ignores whether the type can be
		// saved; Minecraft returns null in both cases.
		return String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(type));
	}

	public int m_19879_() {
		return id;
	}

	public UUID m_20148_() {
		return uuid;
	}

	public void m_20084_(UUID uuid) {
		this.uuid = uuid;
	}

	public void m_20234_(int id) {
		this.id = id;
	}

	public String m_20149_() {
		return uuid.toString();
	}

	public Set<String> m_19880_() {
		return tags;
	}

	public Level m_9236_() {
		return level;
	}

	protected void m_284535_(Level level) {
		this.level = level;
	}

	@Nullable
	public MinecraftServer m_20194_() {
		return level.m_7654_();
	}

	public RandomSource m_217043_() {
		return f_19796_;
	}

	public DamageSources m_269291_() {
		return level.m_269111_();
	}

	public CompoundTag getPersistentData() {
		if (persistentData == null) {
			persistentData = new CompoundTag();
		}
		return persistentData;
	}

	public void m_8119_() {
		this.m_6075_();
	}

	public void m_146867_() {
		this.f_19854_ = this.f_19790_ = m_20185_();
		this.f_19855_ = this.f_19791_ = m_20186_();
		this.f_19856_ = this.f_19792_ = m_20189_();
		this.f_19859_ = yRot;
		this.f_19860_ = xRot;
		this.f_19787_ = this.f_19867_;
	}

	public void m_6075_() {
		if (vehicle != null) {
			if (vehicle.m_213877_()) {
				m_8127_();
			} else {
				vehicle.m_19956_(this, Entity::m_6034_);
			}
		}
		// Burning deals in_fire damage every 20 ticks, even in lava, and a fire-immune entity
		// stops burning at once; Minecraft uses on_fire, skips the hit in lava and lowers an
		// immune entity's fire by 4 a tick.
		if (remainingFireTicks > 0) {
			if (m_5825_() || m_20069_()) {
				remainingFireTicks = 0;
			} else {
				if (remainingFireTicks % 20 == 0 && !level.f_46443_) {
					m_6469_(m_269291_().m_269387_(), 1.0F);
				}
				remainingFireTicks--;
			}
		}
	}

	public Vec3 m_20182_() {
		return position;
	}

	public double m_20185_() {
		return position.f_82479_;
	}

	public double m_20186_() {
		return position.f_82480_;
	}

	public double m_20189_() {
		return position.f_82481_;
	}

	public double m_20227_(double scale) {
		return position.f_82480_ + dimensions.f_20378_ * scale;
	}

	public BlockPos m_20183_() {
		return BlockPos.m_274561_(m_20185_(), m_20186_(), m_20189_());
	}

	public int m_146903_() {
		return Mth.m_14107_(m_20185_());
	}

	public int m_146907_() {
		return Mth.m_14107_(m_20189_());
	}

	public float m_20192_() {
		return eyeHeight;
	}

	public double m_20188_() {
		return position.f_82480_ + eyeHeight;
	}

	public Vec3 m_146892_() {
		return new Vec3(m_20185_(), m_20188_(), m_20189_());
	}

	public Vec3 m_20299_(float partial) {
		return new Vec3(Mth.m_14139_(partial, f_19854_, m_20185_()), Mth.m_14139_(partial, f_19855_, m_20186_()) + eyeHeight,
				Mth.m_14139_(partial, f_19856_, m_20189_()));
	}

	public Vec3 m_20318_(float partial) {
		return new Vec3(Mth.m_14139_(partial, f_19854_, m_20185_()), Mth.m_14139_(partial, f_19855_, m_20186_()),
				Mth.m_14139_(partial, f_19856_, m_20189_()));
	}

	public void m_6034_(double x, double y, double z) {
		this.position = new Vec3(x, y, z);
		this.m_20011_(this.m_142242_());
	}

	public void m_146884_(Vec3 pos) {
		m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
	}

	public void m_7678_(double x, double y, double z, float yRot, float xRot) {
		m_6034_(x, y, z);
		this.f_19854_ = this.f_19790_ = x;
		this.f_19855_ = this.f_19791_ = y;
		this.f_19856_ = this.f_19792_ = z;
		m_146922_(yRot);
		m_146926_(xRot);
		this.f_19859_ = yRot;
		this.f_19860_ = xRot;
	}

	public void m_6027_(double x, double y, double z) {
		m_7678_(x, y, z, yRot, xRot);
	}

	public void m_20219_(Vec3 pos) {
		m_6027_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
	}

	public void m_6021_(double x, double y, double z) {
		m_6027_(x, y, z);
	}

	public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
		m_6034_(x, y, z);
		m_146922_(yRot);
		m_146926_(xRot);
	}

	public Vec3 m_20184_() {
		return deltaMovement;
	}

	public void m_20256_(Vec3 motion) {
		this.deltaMovement = motion;
	}

	public void m_20334_(double x, double y, double z) {
		m_20256_(new Vec3(x, y, z));
	}

	public void m_5997_(double x, double y, double z) {
		m_20256_(deltaMovement.m_82520_(x, y, z));
		this.f_19812_ = true;
	}

	public void m_7334_(Entity other) {
		// Checks only a direct vehicle or passenger; Minecraft compares root vehicles, so two
		// riders of one vehicle push each other here but not there.
		if (ridesWith(other) || other.f_19794_ || this.f_19794_) {
			return;
		}
		double dx = other.m_20185_() - m_20185_();
		double dz = other.m_20189_() - m_20189_();
		double max = Math.max(Math.abs(dx), Math.abs(dz));
		if (max >= 0.01) {
			max = Math.sqrt(max);
			dx = dx / max * Math.min(1.0, 1.0 / max) * 0.05;
			dz = dz / max * Math.min(1.0, 1.0 / max) * 0.05;
			if (!this.m_20160_() && this.m_6094_()) {
				this.m_5997_(-dx, 0.0, -dz);
			}
			if (!other.m_20160_() && other.m_6094_()) {
				other.m_5997_(dx, 0.0, dz);
			}
		}
	}

	private boolean ridesWith(Entity other) {
		return other == vehicle || passengers.contains(other);
	}

	public void m_6478_(MoverType type, Vec3 motion) {
		if (this.f_19794_) {
			m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
			return;
		}
		Vec3 done = this.m_20272_(motion);
		if (done.m_82556_() > 1.0E-7) {
			m_6034_(m_20185_() + done.f_82479_, m_20186_() + done.f_82480_, m_20189_() + done.f_82481_);
		}
		boolean xHit = Math.abs(motion.f_82479_ - done.f_82479_) > 1.0E-5;
		boolean zHit = Math.abs(motion.f_82481_ - done.f_82481_) > 1.0E-5;
		this.f_19862_ = xHit || zHit;
		this.f_19863_ = motion.f_82480_ != done.f_82480_;
		this.f_19861_ = this.f_19863_ && motion.f_82480_ < 0.0;
		BlockPos onPos = BlockPos.m_274561_(m_20185_(), m_20186_() - 0.2, m_20189_());
		BlockState onState = level.m_8055_(onPos);
		if (this.f_19861_) {
			if (this.f_19789_ > 0.0F) {
				onState.m_60734_().m_142072_(level, onState, onPos, this, this.f_19789_);
			}
			this.m_183634_();
		} else if (done.f_82480_ < 0.0) {
			this.f_19789_ -= (float) done.f_82480_;
		}
		if (m_20069_()) {
			this.f_19789_ = 0.0F;
		}
		if (this.f_19862_) {
			Vec3 d = m_20184_();
			m_20334_(xHit ? 0.0 : d.f_82479_, d.f_82480_, zHit ? 0.0 : d.f_82481_);
		}
		if (this.f_19863_) {
			onState.m_60734_().m_5548_(level, this);
		}
		if (this.f_19861_ && !shiftKeyDown) {
			onState.m_60734_().m_141947_(level, onPos, onState, this);
		}
		this.f_19867_ += (float) (done.m_165924_() * 0.6);
		// Only the block at the feet gets m_7892_; Minecraft calls it for every block the box
		// overlaps and also applies the block speed factor after moving.
		BlockPos in = m_20183_();
		BlockState inState = level.m_8055_(in);
		if (!inState.m_60795_()) {
			inState.m_60734_().m_7892_(inState, level, in, this);
		}
	}

	/**
	 * Unlike Minecraft, a blocked horizontal axis is zeroed instead of moved up to the wall,
	 * vertical motion only snaps to whole block heights, entities never block, and maxUpStep is
	 * never used to step up.
	 */
	private Vec3 m_20272_(Vec3 motion) {
		if (motion.m_82556_() == 0.0) {
			return motion;
		}
		AABB box = m_20191_();
		double dy = motion.f_82480_;
		if (dy != 0.0 && blocked(box.m_82386_(0.0, dy, 0.0))) {
			if (dy < 0.0) {
				double top = Math.floor(box.f_82289_ + dy) + 1.0;
				dy = top <= box.f_82289_ && !blocked(box.m_82386_(0.0, top - box.f_82289_, 0.0)) ? top - box.f_82289_ : 0.0;
			} else {
				double bottom = Math.floor(box.f_82292_ + dy);
				dy = bottom >= box.f_82292_ && !blocked(box.m_82386_(0.0, bottom - box.f_82292_, 0.0)) ? bottom - box.f_82292_ : 0.0;
			}
		}
		box = box.m_82386_(0.0, dy, 0.0);
		double dx = motion.f_82479_;
		if (dx != 0.0 && blocked(box.m_82386_(dx, 0.0, 0.0))) {
			dx = 0.0;
		}
		box = box.m_82386_(dx, 0.0, 0.0);
		double dz = motion.f_82481_;
		if (dz != 0.0 && blocked(box.m_82386_(0.0, 0.0, dz))) {
			dz = 0.0;
		}
		return new Vec3(dx, dy, dz);
	}

	private boolean blocked(AABB box) {
		int x0 = Mth.m_14107_(box.f_82288_), x1 = Mth.m_14107_(box.f_82291_ - 1.0E-7);
		int y0 = Mth.m_14107_(box.f_82289_), y1 = Mth.m_14107_(box.f_82292_ - 1.0E-7);
		int z0 = Mth.m_14107_(box.f_82290_), z1 = Mth.m_14107_(box.f_82293_ - 1.0E-7);
		// A sweep over more than 4096 blocks counts as free, which Minecraft does not do.
		if ((long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1) > 4096L) {
			return false;
		}
		for (int x = x0; x <= x1; x++) {
			for (int y = y0; y <= y1; y++) {
				for (int z = z0; z <= z1; z++) {
					BlockPos pos = new BlockPos(x, y, z);
					for (AABB shape : level.m_8055_(pos).m_60812_(level, pos).m_83299_()) {
						if (shape.m_82386_(x, y, z).m_82381_(box)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public AABB m_20191_() {
		return bb;
	}

	public void m_20011_(AABB box) {
		this.bb = box;
	}

	protected AABB m_142242_() {
		return dimensions.m_20393_(position);
	}

	public AABB m_6921_() {
		return m_20191_();
	}

	public EntityDimensions m_6972_(Pose pose) {
		return type.m_20680_();
	}

	protected float m_6431_(Pose pose, EntityDimensions dims) {
		return dims.f_20378_ * 0.85F;
	}

	public void m_6210_() {
		this.dimensions = m_6972_(pose);
		this.eyeHeight = m_6431_(pose, dimensions);
		m_20011_(m_142242_());
	}

	public float m_20205_() {
		return dimensions.f_20377_;
	}

	public float m_20206_() {
		return dimensions.f_20378_;
	}

	public Pose m_20089_() {
		return pose;
	}

	public void m_20124_(Pose pose) {
		this.pose = pose;
	}

	public double m_20275_(double x, double y, double z) {
		double dx = m_20185_() - x, dy = m_20186_() - y, dz = m_20189_() - z;
		return dx * dx + dy * dy + dz * dz;
	}

	public double m_20238_(Vec3 v) {
		return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_);
	}

	public double m_20280_(Entity e) {
		return m_20238_(e.m_20182_());
	}

	public float m_20270_(Entity e) {
		return (float) Math.sqrt(m_20280_(e));
	}

	public float m_146908_() {
		return yRot;
	}

	public float m_146909_() {
		return xRot;
	}

	public void m_146922_(float yRot) {
		if (Float.isFinite(yRot)) {
			this.yRot = yRot;
		}
	}

	public void m_146926_(float xRot) {
		if (Float.isFinite(xRot)) {
			// Clamps to -90..90 after % 360, so 100 becomes 90; Minecraft stores any finite value
			// as given.
			this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot % 360.0F));
		}
	}

	public void m_5616_(float yHeadRot) {
	}

	public void m_5618_(float yBodyRot) {
	}

	public Vec3 m_20154_() {
		return Vec3.m_82498_(xRot, yRot);
	}

	public Vec3 m_20252_(float partial) {
		return Vec3.m_82498_(Mth.m_14179_(partial, f_19860_, xRot), Mth.m_14179_(partial, f_19859_, yRot));
	}

	public Vec2 m_20155_() {
		return new Vec2(xRot, yRot);
	}

	public Direction m_6350_() {
		return switch (Mth.m_14107_(yRot / 90.0 + 0.5) & 3) {
			case 0 -> Direction.SOUTH;
			case 1 -> Direction.WEST;
			case 2 -> Direction.NORTH;
			default -> Direction.EAST;
		};
	}

	public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) {
		Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? m_146892_() : m_20182_();
		double dx = target.f_82479_ - from.f_82479_;
		double dy = target.f_82480_ - from.f_82480_;
		double dz = target.f_82481_ - from.f_82481_;
		double h = Math.sqrt(dx * dx + dz * dz);
		m_146926_(Mth.m_14177_((float) (-(Mth.m_14136_(dy, h) * (180.0 / Math.PI)))));
		m_146922_(Mth.m_14177_((float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0F));
		m_5616_(yRot);
		this.f_19860_ = xRot;
		this.f_19859_ = yRot;
	}

	public HitResult m_19907_(double distance, float partial, boolean fluids) {
		Vec3 from = m_20299_(partial);
		Vec3 to = from.m_82549_(m_20252_(partial).m_82490_(distance));
		return level.m_45547_(new ClipContext(from, to, ClipContext.Block.OUTLINE,
				fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
	}

	public boolean m_20096_() {
		return f_19861_;
	}

	public void m_6853_(boolean onGround) {
		this.f_19861_ = onGround;
	}

	public void m_183634_() {
		this.f_19789_ = 0.0F;
	}

	/**
	 * Ignores passengers; Minecraft passes the fall on to every passenger.
	 */
	public boolean m_142535_(float distance, float multiplier, DamageSource source) {
		return false;
	}

	public boolean m_20068_() {
		return noGravity;
	}

	public void m_20242_(boolean noGravity) {
		this.noGravity = noGravity;
	}

	public void m_274367_(float maxUpStep) {
		this.maxUpStep = maxUpStep;
	}

	/**
	 * Water and lava here mean the exact block at the feet or eyes; Minecraft tests fluid over the
	 * box, so waterlogged blocks count there.
	 */
	public boolean m_20069_() {
		return level.m_8055_(m_20183_()).m_60713_(Blocks.f_49990_);
	}

	public boolean m_20077_() {
		return level.m_8055_(m_20183_()).m_60713_(Blocks.f_49991_);
	}

	public boolean m_5842_() {
		return level.m_8055_(BlockPos.m_274561_(m_20185_(), m_20188_(), m_20189_())).m_60713_(Blocks.f_49990_);
	}

	public boolean m_6069_() {
		return swimming;
	}

	public void m_20282_(boolean swimming) {
		this.swimming = swimming;
	}

	public boolean m_6144_() {
		return shiftKeyDown;
	}

	public void m_20260_(boolean down) {
		this.shiftKeyDown = down;
	}

	public boolean m_6047_() {
		return pose == Pose.CROUCHING;
	}

	public boolean m_20162_() {
		return m_6144_();
	}

	public boolean m_20142_() {
		return sprinting;
	}

	public void m_6858_(boolean sprinting) {
		this.sprinting = sprinting;
	}

	public boolean m_20145_() {
		return invisible;
	}

	public void m_6842_(boolean invisible) {
		this.invisible = invisible;
	}

	public void m_146915_(boolean glowing) {
		this.glowing = glowing;
	}

	public boolean m_20147_() {
		return invulnerable;
	}

	public void m_20331_(boolean invulnerable) {
		this.invulnerable = invulnerable;
	}

	/**
	 * Minecraft also lets a creative player's source through; here only the bypass tag does.
	 */
	public boolean m_6673_(DamageSource source) {
		return m_213877_() || invulnerable && !source.m_269533_(DamageTypeTags.f_268415_);
	}

	public void m_20225_(boolean silent) {
		this.silent = silent;
	}

	public boolean m_5825_() {
		return type.m_20672_();
	}

	public int m_20094_() {
		return remainingFireTicks;
	}

	public void m_7311_(int ticks) {
		this.remainingFireTicks = ticks;
	}

	/**
	 * Minecraft shortens this for living entities by Fire Protection; here seconds * 20 is used as
	 * is, so 3 gives 60 ticks.
	 */
	public void m_20254_(int seconds) {
		if (remainingFireTicks < seconds * 20) {
			m_7311_(seconds * 20);
		}
	}

	public void m_20095_() {
		m_7311_(0);
	}

	public int m_6062_() {
		return 300;
	}

	public void m_20301_(int air) {
		this.airSupply = air;
	}

	public boolean m_6469_(DamageSource source, float amount) {
		if (m_6673_(source)) {
			return false;
		}
		this.f_19864_ = true;
		return false;
	}

	public void m_6074_() {
		m_142687_(RemovalReason.KILLED);
	}

	public boolean m_6097_() {
		return true;
	}

	public boolean m_6087_() {
		return false;
	}

	public boolean m_6094_() {
		return false;
	}

	public boolean m_5829_() {
		return false;
	}

	public boolean m_6072_() {
		return true;
	}

	public boolean m_6063_() {
		return true;
	}

	public boolean m_6783_(double distanceSqr) {
		// Minecraft also scales this by the view scale and treats a NaN size as 1.
		double d = m_20191_().m_82309_() * 64.0;
		return distanceSqr < d * d;
	}

	public boolean m_6084_() {
		return !m_213877_();
	}

	public void m_146870_() {
		m_142687_(RemovalReason.DISCARDED);
	}

	public void m_142687_(RemovalReason reason) {
		if (this.removalReason == null) {
			this.removalReason = reason;
		}
		if (reason.m_146965_()) {
			m_8127_();
		}
		new ArrayList<>(passengers).forEach(Entity::m_8127_);
		if (reason.m_146965_()) {
			invalidateCaps();
		}
	}

	public boolean m_213877_() {
		return removalReason != null;
	}

	@Nullable
	public RemovalReason m_146911_() {
		return removalReason;
	}

	public void m_146912_() {
		this.removalReason = null;
	}

	public void onRemovedFromWorld() {
	}

	public boolean m_20159_() {
		return vehicle != null;
	}

	public boolean m_20160_() {
		return !passengers.isEmpty();
	}

	@Nullable
	public Entity m_20202_() {
		return vehicle;
	}

	@Nullable
	public Entity m_146895_() {
		return passengers.isEmpty() ? null : passengers.get(0);
	}

	public boolean m_20363_(Entity e) {
		return passengers.contains(e);
	}

	/**
	 * Refuses only itself or its direct rider; Minecraft walks the whole vehicle chain and also
	 * checks canRide and canAddPassenger.
	 */
	public boolean m_20329_(Entity vehicle) {
		if (vehicle == this || vehicle.vehicle == this) {
			return false;
		}
		m_8127_();
		this.vehicle = vehicle;
		vehicle.passengers.add(this);
		vehicle.m_19956_(this, Entity::m_6034_);
		return true;
	}

	public void m_8127_() {
		if (vehicle != null) {
			vehicle.passengers.remove(this);
			vehicle = null;
		}
	}

	protected void m_19956_(Entity passenger, MoveFunction move) {
		if (m_20363_(passenger)) {
			move.m_20372_(passenger, m_20185_(), m_20186_() + m_6048_() + passenger.m_6049_(), m_20189_());
		}
	}

	public double m_6048_() {
		return dimensions.f_20378_ * 0.75;
	}

	public double m_6049_() {
		return 0.0;
	}

	@Nullable
	public LivingEntity m_6688_() {
		return null;
	}

	public boolean shouldRiderSit() {
		return true;
	}

	public InteractionResult m_6096_(Player player, InteractionHand hand) {
		return InteractionResult.PASS;
	}

	public void m_6123_(Player player) {
	}

	@Nullable
	public ItemEntity m_19983_(ItemStack stack) {
		if (stack.m_41619_() || level.f_46443_) {
			return null;
		}
		ItemEntity item = new ItemEntity(level, m_20185_(), m_20186_(), m_20189_(), stack);
		item.m_32060_();
		if (captureDrops != null) {
			captureDrops.add(item);
		} else {
			level.m_7967_(item);
		}
		return item;
	}

	@Nullable
	public Collection<ItemEntity> captureDrops(@Nullable Collection<ItemEntity> value) {
		Collection<ItemEntity> old = captureDrops;
		captureDrops = value;
		return old;
	}

	/**
	 * Empty here; Minecraft plays the sound at the entity unless it is silent.
	 */
	public void m_5496_(SoundEvent sound, float volume, float pitch) {
	}

	public boolean m_5833_() {
		return false;
	}

	@Nullable
	public Team m_5647_() {
		return null;
	}

	public boolean m_7307_(Entity other) {
		Team team = m_5647_();
		return team != null && team == other.m_5647_();
	}

	public Component m_7755_() {
		return customName != null ? customName : Component.m_237115_(type.m_20675_());
	}

	/**
	 * Minecraft formats the name with the team's style and adds hover and insertion data; here it
	 * is the plain name.
	 */
	public Component m_5446_() {
		return m_7755_();
	}

	@Nullable
	public Component m_7770_() {
		return customName;
	}

	public void m_6593_(@Nullable Component name) {
		this.customName = name;
	}

	public void m_20340_(boolean visible) {
		this.customNameVisible = visible;
	}

	public boolean m_20151_() {
		return customNameVisible;
	}

	public CommandSourceStack m_20203_() {
		return new CommandSourceStack(this, m_20182_(), m_20155_(), level instanceof ServerLevel sl ? sl : null,
				m_8088_(), m_7755_().getString(), m_5446_(), m_20194_(), this);
	}

	protected int m_8088_() {
		return 0;
	}

	@Override
	public void m_213846_(Component message) {
	}

	@Override
	public boolean m_6999_() {
		return true;
	}

	@Override
	public boolean m_7028_() {
		return true;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + m_7755_().getString() + ", id=" + id + ", x=" + m_20185_() + ", y="
				+ m_20186_() + ", z=" + m_20189_() + "]";
	}

	public enum RemovalReason {
		KILLED(true), DISCARDED(true), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

		private final boolean destroy;

		RemovalReason(boolean destroy) {
			this.destroy = destroy;
		}

		public boolean m_146965_() {
			return destroy;
		}
	}

	@FunctionalInterface
	public interface MoveFunction {
		void m_20372_(Entity entity, double x, double y, double z);
	}
}
