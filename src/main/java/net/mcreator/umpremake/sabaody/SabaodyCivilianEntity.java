/*
 * Defines an island civilian that wanders, barters from a shuffled set of deals, and can be
 * recruited by a sneaking player as a companion. Right-clicks are routed by held item and sneaking
 * to whistle commands, feeding, pouch storage, recruiting or trading. Companion state (owner UUID,
 * following flag, home anchor) is shared by the click handlers, the follow goal and the per-tick
 * server step, which feeds the mob from its 27-slot pouch and places light blocks when dark.
 * Offers are built lazily on the server and restocked when a trade opens more than a day after the
 * last restock. The look, the pouch and the companion state round-trip through the save tag, and
 * loading re-applies the walk restriction.
 */
package net.mcreator.umpremake.sabaody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.function.Supplier;

import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.seamonster.SeaMonsterEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Sabaody local. Wanders by default; rightclick to barter like any merchant. Shift + rightclick
 * to recruit them as a companion: they then follow you, eat from their own pouch when hurt, and
 * place light sources from the pouch around you in the dark.
 */
public class SabaodyCivilianEntity extends PathfinderMob implements GeoEntity, Merchant {

	/**
	 * Exclusive upper bound for the random variant roll, so variants run 0 to 19.
	 */
	public static final int TEXTURES = 20;
	/**
	 * Number of greeting lines; a trade picks translation key suffix 1 to 8.
	 */
	public static final int LINES = 8;

	/**
	 * Synced look traits: defaults are set in the data-definition override, rolled once at spawn,
	 * and restored from the save tag.
	 */
	private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.m_135353_(SabaodyCivilianEntity.class,
			EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> HAIR = SynchedEntityData.m_135353_(SabaodyCivilianEntity.class,
			EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> HAT = SynchedEntityData.m_135353_(SabaodyCivilianEntity.class,
			EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> BAG = SynchedEntityData.m_135353_(SabaodyCivilianEntity.class,
			EntityDataSerializers.f_135035_);

	/**
	 * Looping clips feed the "move" controller; the three one-shot clips are only started by name
	 * through the "action" controller.
	 */
	private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.sabaody_civilian.idle");
	private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.sabaody_civilian.walk");
	private static final RawAnimation RUN = RawAnimation.begin().thenLoop("animation.sabaody_civilian.run");
	private static final RawAnimation WAVE = RawAnimation.begin().thenPlay("animation.sabaody_civilian.wave");
	private static final RawAnimation EAT = RawAnimation.begin().thenPlay("animation.sabaody_civilian.eat");
	private static final RawAnimation PLACE = RawAnimation.begin().thenPlay("animation.sabaody_civilian.place");

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * The pouch, filled by the owner with food and blocks, shown directly as a chest menu and
	 * spilled on death.
	 */
	private final SimpleContainer inventory = new SimpleContainer(27);

	/**
	 * Anchor of the walk restriction: radius 24 when free-roaming, 6 when a companion is told to
	 * stay.
	 */
	private BlockPos home;
	/**
	 * Non-null exactly while recruited; the owner is resolved by UUID in the current level each
	 * time, so it can be null even for a companion.
	 */
	private UUID ownerId;
	private boolean following;
	/**
	 * Tick countdowns decremented in the server step: 40 after eating, 4 after an assisted
	 * placement.
	 */
	private int eatCooldown;
	private int placeCooldown;

	// Trading state.
	private Player tradingPlayer;
	/**
	 * Null until first requested on the server; the client never fills it and gets an empty list
	 * instead.
	 */
	private MerchantOffers offers;
	private long lastRestock;

	public SabaodyCivilianEntity(EntityType<? extends PathfinderMob> type, Level world) {
		super(type, world);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return PathfinderMob.m_21552_().m_22268_(Attributes.f_22276_, 20.0)
				.m_22268_(Attributes.f_22279_, 0.25).m_22268_(Attributes.f_22277_, 24.0);
	}

	/**
	 * Defaults: variant 0, hair 1, no hat, no bag; spawn overwrites them.
	 */
	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(VARIANT, 0);
		this.f_19804_.m_135372_(HAIR, 1);
		this.f_19804_.m_135372_(HAT, 0);
		this.f_19804_.m_135372_(BAG, false);
	}

	public int getVariant() {
		return this.f_19804_.m_135370_(VARIANT);
	}

	public int getHair() {
		return this.f_19804_.m_135370_(HAIR);
	}

	public int getHat() {
		return this.f_19804_.m_135370_(HAT);
	}

	public boolean hasBag() {
		return this.f_19804_.m_135370_(BAG);
	}

	public boolean isFollowing() {
		return this.following;
	}

	public boolean isCompanion() {
		return this.ownerId != null;
	}

	public boolean isOwnedBy(Player player) {
		// False for any player when not recruited, so callers need no separate companion check.
		return this.ownerId != null && this.ownerId.equals(player.m_20148_());
	}

	@Nullable
	public Player getOwner() {
		return this.ownerId == null ? null : this.m_9236_().m_46003_(this.ownerId);
	}

	public SimpleContainer getInventory() {
		return this.inventory;
	}

	/**
	 * Lower number runs first: floating, panic, fleeing hostile mobs or sea monsters (both at 2),
	 * then following, which outranks strolling so a companion stops wandering while catching up.
	 */
	@Override
	protected void m_8099_() {
		this.f_21345_.m_25352_(0, new FloatGoal(this));
		this.f_21345_.m_25352_(1, new SprintPanicGoal(this, 1.5));
		this.f_21345_.m_25352_(2, new AvoidEntityGoal<>(this, Monster.class, 10.0f, 0.80, 1.10));
		this.f_21345_.m_25352_(2, new AvoidEntityGoal<>(this, SeaMonsterEntity.class, 12.0f, 0.90, 1.20));
		this.f_21345_.m_25352_(3, new FollowOwnerGoal(this));
		this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.60));
		this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 6.0f));
		this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
	}

	/** Panic, but sprinting while it lasts. */
	static class SprintPanicGoal extends PanicGoal {

		SprintPanicGoal(PathfinderMob mobIn, double speedIn) {
			super(mobIn, speedIn);
		}

		/**
		 * Sprinting is switched on at start and off at stop, so it lasts exactly as long as the
		 * panic.
		 */
		@Override
		public void m_8056_() {
			super.m_8056_();
			this.f_25684_.m_6858_(true);
		}

		@Override
		public void m_8041_() {
			super.m_8041_();
			this.f_25684_.m_6858_(false);
		}

	}

	/**
	 * Follows its owner, sprinting to keep up when far behind and teleporting if the owner truly
	 * outruns it.
	 */
	static class FollowOwnerGoal extends Goal {

		private final SabaodyCivilianEntity npc;
		private Player owner;
		private int recalc;

		FollowOwnerGoal(SabaodyCivilianEntity npc) {
			this.npc = npc;
			// Claiming MOVE and LOOK keeps the stroll and look-around goals from steering while
			// following.
			this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
		}

		/**
		 * Starts only while following, with the owner found in this level and more than 3 blocks
		 * away (squared distance above 9).
		 */
		@Override
		public boolean m_8036_() {
			if (!this.npc.following)
				return false;
			this.owner = this.npc.getOwner();
			return this.owner != null && !this.owner.m_5833_() && this.npc.m_20280_(this.owner) > 9;
		}

		/**
		 * Keeps running until within about 2.45 blocks (squared 6); the lower stop threshold keeps
		 * the goal from flickering on and off at a single distance.
		 */
		@Override
		public boolean m_8045_() {
			return this.npc.following && this.owner != null && this.owner.m_6084_()
					&& this.npc.m_20280_(this.owner) > 6;
		}

		@Override
		public void m_8056_() {
			this.recalc = 0;
		}

		/**
		 * Clears the path and the sprint the tick may have set, so the mob doesn't keep running
		 * after arriving.
		 */
		@Override
		public void m_8041_() {
			this.npc.m_21573_().m_26573_();
			this.npc.m_6858_(false);
		}

		/**
		 * Looks at the owner every tick but repaths only every 10 ticks; recalc starts at 0, so
		 * the first tick repaths at once. Example: squared distance 100 (10 blocks) is above 64,
		 * so it sprints at 1.4; 49 (7 blocks) walks at 1.15; above 400 (20 blocks) it teleports.
		 */
		@Override
		public void m_8037_() {
			this.npc.m_21563_().m_24960_(this.owner, 10.0f, this.npc.m_8132_());
			if (--this.recalc > 0)
				return;
			this.recalc = 10;
			double distance = this.npc.m_20280_(this.owner);
			if (distance > 400) {
				// Far behind: snap back to the owner.
				teleportNearOwner();
				return;
			}
			this.npc.m_6858_(distance > 64);
			this.npc.m_21573_().m_5624_(this.owner, distance > 64 ? 1.4 : 1.15);
		}

		/**
		 * Tries up to 12 random columns in a 7x7 square around the owner at the owner's height,
		 * taking the first whose block and the block above are air and the block below is not; if
		 * all fail, the next repath 10 ticks later tries again.
		 */
		private void teleportNearOwner() {
			BlockPos ownerPos = this.owner.m_20183_();
			for (int i = 0; i < 12; i++) {
				BlockPos pos = ownerPos.m_7918_(this.npc.f_19796_.m_188503_(7) - 3, 0, this.npc.f_19796_.m_188503_(7) - 3);
				if (this.npc.m_9236_().m_8055_(pos).m_60795_() && this.npc.m_9236_().m_8055_(pos.m_7494_()).m_60795_()
						&& !this.npc.m_9236_().m_8055_(pos.m_7495_()).m_60795_()) {
					this.npc.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, this.npc.m_146908_(),
							this.npc.m_146909_());
					this.npc.m_21573_().m_26573_();
					return;
				}
			}
		}

	}

	/**
	 * Rolls the look: hair 0-3, a hat (1 or 2) with a 1-in-5 chance, a bag with a 1-in-4 chance;
	 * then anchors home at the spawn spot with radius 24.
	 */
	@Override
	public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
			@Nullable SpawnGroupData spawnData, @Nullable CompoundTag dataTag) {
		RandomSource random = level.m_213780_();
		this.f_19804_.m_135381_(VARIANT, random.m_188503_(TEXTURES));
		this.f_19804_.m_135381_(HAIR, random.m_188503_(4));
		this.f_19804_.m_135381_(HAT, random.m_188503_(5) == 0 ? 1 + random.m_188503_(2) : 0);
		this.f_19804_.m_135381_(BAG, random.m_188503_(4) == 0);
		this.home = this.m_20183_();
		this.m_21446_(this.home, 24);
		return super.m_6518_(level, difficulty, reason, spawnData, dataTag);
	}

	/**
	 * Prints the translated name, a colon and the translated line; the true flag sends it to the
	 * action bar rather than chat.
	 */
	private void say(Player player, String key) {
		player.m_5661_(
				Component.m_237115_("entity.umpremake.sabaody_civilian").m_130946_(": ")
						.m_7220_(Component.m_237115_(key)),
				true);
	}

	/**
	 * Only the main hand is handled, so one click acts once; the client just reports success and
	 * every state change happens on the server. Whistle is checked first, then food, then
	 * sneaking, so sneaking with food feeds rather than recruits.
	 */
	@Override
	public InteractionResult m_6071_(Player player, InteractionHand hand) {
		if (hand != InteractionHand.MAIN_HAND)
			return InteractionResult.PASS;
		if (this.m_9236_().f_46443_)
			return InteractionResult.SUCCESS;
		ItemStack stack = player.m_21120_(hand);
		FoodProperties food = stack.getFoodProperties(this);

		// For the owner, sneak plus whistle dismisses and a plain whistle toggles follow and stay.
		if (stack.m_150930_(umpremakeModItems.SABAODY_WHISTLE.get())) {
			if (!isCompanion())
				say(player, "umpremake.civilian.need_recruit");
			else if (!isOwnedBy(player))
				say(player, "umpremake.civilian.not_yours");
			else if (player.m_6144_())
				dismiss(player);
			else
				setFollowing(!this.following, player);
		} else if (food != null) {
			// Hurt: eat it right away. Healthy: the owner's food goes into the pouch.
			if (this.m_21223_() < this.m_21233_()) {
				// A one-item copy is eaten, so the held stack is shrunk on its own, and not at all
				// when the player's ability flag is set.
				ItemStack consumed = stack.m_255036_(1);
				eat(consumed, food);
				if (!player.m_150110_().f_35937_)
					stack.m_41774_(1);
				say(player, "umpremake.civilian.thanks");
			} else if (isOwnedBy(player)) {
				// Only one item is offered to the pouch; the hand loses it only if the returned
				// remainder is empty, so a full pouch leaves the hand unchanged.
				ItemStack rest = this.inventory.m_19173_(stack.m_255036_(1));
				if (rest.m_41619_() && !player.m_150110_().f_35937_)
					stack.m_41774_(1);
			} else {
				say(player, "umpremake.civilian.not_hungry");
			}
		} else if (player.m_6144_()) {
			if (!isCompanion())
				recruit(player);
			else if (isOwnedBy(player))
				openInventory(player);
			else
				say(player, "umpremake.civilian.not_yours");
		} else {
			openTrade(player);
		}
		return InteractionResult.CONSUME;
	}

	private void recruit(Player player) {
		this.ownerId = player.m_20148_();
		setFollowing(true, player);
		say(player, "umpremake.civilian.recruit");
	}

	/**
	 * Back to free-roaming: the owner is cleared and home moves to where it stands with the wide
	 * 24 radius, as on a fresh spawn.
	 */
	private void dismiss(Player player) {
		this.ownerId = null;
		this.following = false;
		this.home = this.m_20183_();
		this.m_21446_(this.home, 24);
		this.m_21573_().m_26573_();
		say(player, "umpremake.civilian.dismiss");
	}

	/**
	 * Following clears the restriction so the mob can leave its home; staying anchors a tight
	 * 6-block radius at the current spot.
	 */
	private void setFollowing(boolean value, Player player) {
		this.following = value;
		if (value) {
			this.m_147271_();
			say(player, "umpremake.civilian.follow");
		} else {
			this.home = this.m_20183_();
			this.m_21446_(this.home, 6);
			this.m_21573_().m_26573_();
			say(player, "umpremake.civilian.stay");
		}
	}

	/**
	 * The menu is backed by the pouch container itself, so moving items in the menu edits the
	 * pouch directly.
	 */
	private void openInventory(Player player) {
		this.m_21573_().m_26573_();
		player.m_5893_(
				new SimpleMenuProvider((containerId, inv, p) -> ChestMenu.m_39237_(containerId, inv, this.inventory),
						this.m_5446_()));
	}

	@Override
	protected void m_8024_() {
		// Runs on the server each tick after the parent step.
		super.m_8024_();
		// Hold still while trading, like vanilla villagers.
		if (this.tradingPlayer != null)
			this.m_21573_().m_26573_();
		if (this.eatCooldown > 0)
			this.eatCooldown--;
		if (this.placeCooldown > 0)
			this.placeCooldown--;

		// Self-feed from the pouch, but only when properly hurt.
		if (this.f_19797_ % 20 == 0 && this.eatCooldown <= 0 && this.m_21223_() < this.m_21233_() - 3)
			tryEat();

		// Every 40 ticks, and only while following, a brightness below 7 at the feet triggers a
		// light placement attempt.
		if (this.following && this.f_19797_ % 40 == 0 && this.m_9236_().m_46803_(this.m_20183_()) < 7)
			tryPlaceLight();
	}

	/**
	 * Eats one item from the first food stack in slot order, then stops.
	 */
	private void tryEat() {
		for (int i = 0; i < this.inventory.m_6643_(); i++) {
			ItemStack slot = this.inventory.m_8020_(i);
			if (slot.m_41619_())
				continue;
			FoodProperties food = slot.getFoodProperties(this);
			if (food != null) {
				eat(slot, food);
				return;
			}
		}
	}

	/**
	 * Copies one item before shrinking so the particles still show the food after the slot
	 * empties. Heals the food's nutrition with a floor of 2: nutrition 1 heals 2, nutrition 6
	 * heals 6.
	 */
	private void eat(ItemStack consumed, FoodProperties food) {
		ItemStack display = consumed.m_255036_(1);
		this.m_5634_(Math.max(2, food.m_38744_()));
		consumed.m_41774_(1);
		this.eatCooldown = 40;
		this.m_5496_(SoundEvents.f_11912_, 0.8f, 1.0f);
		this.triggerAnim("action", "eat");
		if (this.m_9236_() instanceof ServerLevel serverLevel) {
			serverLevel.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, display), this.m_20185_(),
					this.m_20188_() - 0.10, this.m_20189_(), 8, 0.15, 0.10, 0.15, 0.05);
		}
	}

	/** Shared placement feedback (turn to face it, arm swing, place sound, pose). */
	private void placeFx(BlockState state, BlockPos at) {
		// Turns the head to the block's centre, swings the main arm, starts the place clip and
		// plays the block's own place sound.
		this.m_21563_().m_24946_(at.m_123341_() + 0.5, at.m_123342_() + 0.5, at.m_123343_() + 0.5);
		this.m_6674_(InteractionHand.MAIN_HAND);
		this.triggerAnim("action", "place");
		this.m_9236_().m_5594_(null, at, state.m_60827_().m_56777_(), SoundSource.BLOCKS, 1.0f, 0.9f);
	}

	/**
	 * Finds the first block item whose default state gives off light, then tries 8 random spots in
	 * a 5x5 square at foot height that are air above a block with a sturdy top; flag 3 updates
	 * neighbours and clients, and one item is used.
	 */
	private void tryPlaceLight() {
		for (int i = 0; i < this.inventory.m_6643_(); i++) {
			ItemStack slot = this.inventory.m_8020_(i);
			if (!(slot.m_41720_() instanceof BlockItem blockItem))
				continue;
			BlockState state = blockItem.m_40614_().m_49966_();
			if (state.m_60791_() <= 0)
				continue;
			for (int attempt = 0; attempt < 8; attempt++) {
				BlockPos pos = this.m_20183_().m_7918_(this.f_19796_.m_188503_(5) - 2, 0, this.f_19796_.m_188503_(5) - 2);
				if (this.m_9236_().m_8055_(pos).m_60795_()
						&& this.m_9236_().m_8055_(pos.m_7495_()).m_60783_(this.m_9236_(), pos.m_7495_(), Direction.UP)) {
					this.m_9236_().m_7731_(pos, state, 3);
					slot.m_41774_(1);
					placeFx(state, pos);
					return;
				}
			}
			// Only the first light source found is tried.
			return;
		}
	}

	/**
	 * Places one more of the block the player just placed at {@code clicked}, taken from the pouch,
	 * on a free side next to it. Returns whether a block was placed.
	 */
	public boolean assistPlace(Player player, BlockPos clicked, BlockState placed) {
		// False on cooldown, on the client, or when the clicked block's centre is more than 12
		// blocks away (squared 144).
		if (this.placeCooldown > 0 || !(this.m_9236_() instanceof ServerLevel serverLevel))
			return false;
		if (this.m_20238_(Vec3.m_82512_(clicked)) > 144)
			return false;
		int found = -1;
		for (int i = 0; i < this.inventory.m_6643_(); i++) {
			ItemStack slot = this.inventory.m_8020_(i);
			// Matches by block only, but places the player's exact state, so the copy keeps the
			// placed block's orientation.
			if (slot.m_41720_() instanceof BlockItem blockItem && blockItem.m_40614_() == placed.m_60734_()) {
				found = i;
				break;
			}
		}
		if (found < 0)
			return false;
		// Try the player's right-hand side first, then the left.
		Direction first = player.m_6350_().m_122427_();
		// The opposite side is the second try; if both are blocked nothing is placed and the pouch
		// is untouched.
		for (Direction dir : new Direction[]{first, first.m_122424_()}) {
			BlockPos target = clicked.m_121945_(dir);
			BlockState existing = serverLevel.m_8055_(target);
			if (!existing.m_60795_() && !existing.m_247087_())
				continue;
			// Dropped items don't block a side; any other entity inside the target block's box
			// does.
			if (!serverLevel.m_6249_((Entity) null, new AABB(target),
					e -> !(e instanceof ItemEntity)).isEmpty())
				continue;
			serverLevel.m_7731_(target, placed, 3);
			this.inventory.m_8020_(found).m_41774_(1);
			// The 4-tick cooldown stops a burst of clicks from emptying the pouch at once.
			this.placeCooldown = 4;
			placeFx(placed, target);
			return true;
		}
		return false;
	}

	// ================= Merchant (bartering) =================

	private void openTrade(Player player) {
		// Restock all deals once per in-game day.
		if (this.m_9236_().m_46467_() - this.lastRestock > 24000L) {
			// Resets each deal's use count; the getter also builds the offers on first use, which
			// sets lastRestock itself before it is set again here.
			this.m_6616_().forEach(MerchantOffer::m_45372_);
			this.lastRestock = this.m_9236_().m_46467_();
		}
		player.m_5661_(Component.m_237115_("umpremake.civilian.line." + (1 + this.f_19796_.m_188503_(LINES))),
				true);
		this.triggerAnim("action", "wave");
		// The trading player is set before the screen opens, so the server step holds the mob
		// still for the whole trade; the screen opens at level 1.
		this.m_7189_(player);
		this.m_45301_(player, this.m_5446_(), 1);
	}

	private static MerchantOffer offer(ItemStack cost, ItemStack result) {
		// Each deal allows 12 uses, gives no experience and has a 0.05 price multiplier.
		return new MerchantOffer(cost, result, 12, 0, 0.05f);
	}

	/**
	 * Eleven suppliers are shuffled with a seed from the mob's random and the first five become
	 * the deals, so each civilian sells its own subset with no repeats; suppliers build fresh
	 * stacks on each call. The same currency item is the cost in nine deals and the result in the
	 * last two.
	 */
	private void generateOffers() {
		List<Supplier<MerchantOffer>> pool = new ArrayList<>();
		pool.add(() -> offer(new ItemStack(Items.f_42616_, 1),
				new ItemStack(SabaodyBlocks.BUBBLE_BLOCK.get(), 4)));
		pool.add(() -> offer(new ItemStack(Items.f_42616_, 1),
				new ItemStack(SabaodyBlocks.SABAODY_PATH.get(), 8)));
		pool.add(() -> offer(new ItemStack(Items.f_42616_, 2),
				new ItemStack(SabaodyBlocks.SABAODY_PLANKS.get(), 8)));
		pool.add(() -> offer(new ItemStack(Items.f_42616_, 2),
				new ItemStack(SabaodyBlocks.SABAODY_BRICKS.get(), 8)));
		pool.add(() -> offer(new ItemStack(Items.f_42616_, 3),
				new ItemStack(SabaodyBlocks.SABAODY_LAMP.get(), 4)));
		pool.add(() -> offer(new ItemStack(Items.f_42616_, 2),
				new ItemStack(SabaodyBlocks.YARUKIMAN_ROOTS.get(), 8)));
		pool.add(() -> offer(new ItemStack(Items.f_42616_, 4),
				new ItemStack(SabaodyBlocks.MARINE_BRICKS.get(), 8)));
		pool.add(() -> offer(new ItemStack(Items.f_42616_, 1), new ItemStack(Items.f_42406_, 3)));
		pool.add(() -> offer(new ItemStack(Items.f_42616_, 1), new ItemStack(Items.f_42530_, 2)));
		pool.add(() -> offer(new ItemStack(SabaodyBlocks.SABAODY_SOIL.get(), 16), new ItemStack(Items.f_42616_, 1)));
		pool.add(() -> offer(new ItemStack(SabaodyBlocks.SABAODY_PLANKS.get(), 16),
				new ItemStack(Items.f_42616_, 1)));
		Collections.shuffle(pool, new Random(this.f_19796_.m_188505_()));

		MerchantOffers newOffers = new MerchantOffers();
		for (int i = 0; i < 5; i++)
			newOffers.add(pool.get(i).get());
		this.offers = newOffers;
		this.lastRestock = this.m_9236_().m_46467_();
	}

	@Override
	public void m_7189_(@Nullable Player player) {
		// A null player ends the trade and lets the mob move again.
		this.tradingPlayer = player;
	}

	@Nullable
	@Override
	public Player m_7962_() {
		return this.tradingPlayer;
	}

	@Override
	public MerchantOffers m_6616_() {
		if (this.offers == null) {
			if (this.m_9236_().f_46443_)
				return new MerchantOffers();
			generateOffers();
		}
		return this.offers;
	}

	@Override
	public void m_6255_(MerchantOffers newOffers) {
		this.offers = newOffers;
	}

	@Override
	public void m_6996_(MerchantOffer offer) {
		// Counts one use, so a deal locks after 12 until the next restock.
		offer.m_45374_();
	}

	@Override
	public void m_7713_(ItemStack stack) {
	}

	@Override
	public int m_7809_() {
		return 0;
	}

	@Override
	public void m_6621_(int xp) {
	}

	@Override
	public boolean m_7826_() {
		return false;
	}

	@Override
	public SoundEvent m_7596_() {
		return SoundEvents.f_12509_;
	}

	@Override
	public boolean m_183595_() {
		return this.m_9236_().f_46443_;
	}

	// ================= Misc =================

	@Override
	public boolean m_6785_(double distanceToClosestPlayer) {
		return false;
	}

	@Override
	protected SoundEvent m_7975_(DamageSource damageSource) {
		return SoundEvents.f_12506_;
	}

	@Override
	protected SoundEvent m_5592_() {
		return SoundEvents.f_12505_;
	}

	@Override
	protected void m_7472_(DamageSource damageSource, int looting, boolean hitByPlayer) {
		// After the normal loot, every non-empty pouch stack drops, then the pouch is cleared.
		super.m_7472_(damageSource, looting, hitByPlayer);
		// Drop everything in the pouch.
		for (int i = 0; i < this.inventory.m_6643_(); i++) {
			ItemStack slot = this.inventory.m_8020_(i);
			if (!slot.m_41619_())
				this.m_19983_(slot);
		}
		this.inventory.m_6211_();
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128405_("Variant", getVariant());
		tag.m_128405_("Hair", getHair());
		tag.m_128405_("Hat", getHat());
		tag.m_128379_("Bag", hasBag());
		tag.m_128365_("Inventory", this.inventory.m_7927_());
		tag.m_128379_("Following", this.following);
		tag.m_128356_("LastRestock", this.lastRestock);
		if (this.ownerId != null)
			tag.m_128362_("Owner", this.ownerId);
		if (this.offers != null)
			tag.m_128365_("Offers", this.offers.m_45388_());
		if (this.home != null) {
			tag.m_128405_("HomeX", this.home.m_123341_());
			tag.m_128405_("HomeY", this.home.m_123342_());
			tag.m_128405_("HomeZ", this.home.m_123343_());
		}
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// A tag without these keys reads as 0 or false, giving variant 0, hair 0, no hat and no
		// bag.
		this.f_19804_.m_135381_(VARIANT, tag.m_128451_("Variant"));
		this.f_19804_.m_135381_(HAIR, tag.m_128451_("Hair"));
		this.f_19804_.m_135381_(HAT, tag.m_128451_("Hat"));
		this.f_19804_.m_135381_(BAG, tag.m_128471_("Bag"));
		this.inventory.m_7797_(tag.m_128437_("Inventory", 10));
		this.following = tag.m_128471_("Following");
		this.lastRestock = tag.m_128454_("LastRestock");
		if (tag.m_128403_("Owner"))
			this.ownerId = tag.m_128342_("Owner");
		if (tag.m_128441_("Offers"))
			this.offers = new MerchantOffers(tag.m_128469_("Offers"));
		if (tag.m_128441_("HomeX"))
			this.home = new BlockPos(tag.m_128451_("HomeX"), tag.m_128451_("HomeY"), tag.m_128451_("HomeZ"));

		// The restriction itself isn't saved, so it is rebuilt: none while following, radius 6 for
		// a companion told to stay, 24 otherwise.
		if (this.following)
			this.m_147271_();
		else if (this.home != null)
			this.m_21446_(this.home, this.ownerId != null ? 6 : 24);
	}

	// ================= Animation =================

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
		// Blends over 4 ticks; while moving it runs when sprinting and walks otherwise, and it
		// idles when still.
		registrar.add(new AnimationController<>(this, "move", 4, state -> {
			if (state.isMoving())
				return state.setAndContinue(this.m_20142_() ? RUN : WALK);
			return state.setAndContinue(IDLE);
		}));
		// Returns STOP, so nothing plays here until the wave, eat or place clip is started by
		// name.
		registrar.add(new AnimationController<>(this, "action", 3, state -> PlayState.STOP)
				.triggerableAnim("wave", WAVE).triggerableAnim("eat", EAT).triggerableAnim("place", PLACE));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

}
