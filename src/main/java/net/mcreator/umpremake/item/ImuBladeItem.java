package net.mcreator.umpremake.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.umpremake.client.render.ImuBladeItemRenderer;
import net.mcreator.umpremake.entity.ImuFxEntity;
import net.mcreator.umpremake.init.ImuItems;
import net.mcreator.umpremake.util.ImuSfx;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Imu's blade &mdash; a GeckoLib-animated item with four switchable base
 * shapes (pole / axe / hammer / void) plus special forms. The current form
 * and the chosen base shape are stored in the stack's NBT.
 */
public class ImuBladeItem extends Item implements GeoItem {

	/** The forms the blade can take. */
	public enum Form {
		/**
		 * The four forms built with base true are the only ones setBase stores and cycle steps
		 * through; the others appear only as the current form.
		 */
		POLE("pole", true),
		AXE("axe", true),
		HAMMER("hammer", true),
		VOID("void", true),
		NEMESIS("nemesis", false),
		DOMINION("dominion", false),
		DOMINION_EMPTY("dominion_empty", false),
		GRAM("gram", false);

		public final String id;
		public final boolean base;

		Form(String id, boolean base) {
			this.id = id;
			this.base = base;
		}

		/**
		 * Unknown, missing or empty ids fall back to POLE, so a stack without NBT reads as the
		 * pole shape.
		 */
		public static Form byId(String id) {
			for (Form f : values()) {
				if (f.id.equals(id))
					return f;
			}
			return POLE;
		}
	}

	/** The base shapes the blade cycles through. */
	private static final Form[] BASES = {Form.POLE, Form.AXE, Form.HAMMER, Form.VOID};

	public static final String TAG = "ImuForm";
	/** NBT key for the chosen base shape. */
	public static final String BASE_TAG = "ImuBase";

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public ImuBladeItem() {
		super(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
	}

	public static Form getForm(@Nullable ItemStack stack) {
		if (stack == null || !stack.m_41782_())
			return Form.POLE;
		// A stack with a tag but no form key reads as POLE, the same as a stack with no tag.
		return Form.byId(stack.m_41783_().m_128461_(TAG));
	}

	/** The chosen base shape held in NBT; anything that isn't a base shape reads as POLE. */
	public static Form getBase(@Nullable ItemStack stack) {
		if (stack == null || !stack.m_41782_())
			return Form.POLE;
		Form b = Form.byId(stack.m_41783_().m_128461_(BASE_TAG));
		// A special form written under the base key reads as POLE here, so getBase only ever
		// returns one of the four base shapes.
		return b.base ? b : Form.POLE;
	}

	public static void setForm(ItemStack stack, Form form) {
		// Non-blade stacks are left untouched, so callers may pass any stack.
		if (stack.m_41720_() instanceof ImuBladeItem)
			stack.m_41784_().m_128359_(TAG, form.id);
	}

	/** Set the base shape of an Imu blade; non-base forms are ignored. */
	public static void setBase(ItemStack stack, Form form) {
		if (stack.m_41720_() instanceof ImuBladeItem && form.base)
			stack.m_41784_().m_128359_(BASE_TAG, form.id);
	}

	/** Switch the blade in the entity's main hand to {@code form}. */
	public static void setHeldForm(LivingEntity entity, Form form) {
		ItemStack held = entity.m_21205_();
		if (held.m_41720_() instanceof ImuBladeItem)
			setForm(held, form);
	}

	/** Collapse a held blade back to its base shape. */
	public static void restoreBase(LivingEntity entity) {
		ItemStack held = entity.m_21205_();
		if (held.m_41720_() instanceof ImuBladeItem)
			setForm(held, getBase(held));
	}

	private static Form cycle(Form current, int dir) {
		int i = 0;
		for (int k = 0; k < BASES.length; k++) {
			if (BASES[k] == current)
				i = k;
		}
		// floorMod keeps a backward step in range: from POLE (index 0) with dir -1 this gives (0 -
		// 1) mod 4 = 3, which is VOID. A form not in BASES starts from index 0.
		return BASES[Math.floorMod(i + dir, BASES.length)];
	}

	/**
	 * Put an Imu blade in the player's main hand. A blade already in the
	 * inventory is <em>moved</em> to the hand; otherwise a new
	 * <b>unbreakable</b> blade is created.
	 */
	public static void ensureHeld(Player player) {
		ItemStack held = player.m_21205_();
		if (held.m_41720_() instanceof ImuBladeItem)
			return;

		Inventory inv = player.m_150109_();
		int found = -1;
		// Only the first matching slot is taken, and a blade in the hand was already handled
		// above.
		for (int i = 0; i < inv.f_35974_.size(); i++) {
			if (inv.f_35974_.get(i).m_41720_() instanceof ImuBladeItem) {
				found = i;
				break;
			}
		}

		ItemStack blade;
		if (found >= 0) {
			blade = inv.f_35974_.get(found);
			// The slot is emptied before the blade goes into the hand, so the blade is never in
			// two slots at once.
			inv.f_35974_.set(found, ItemStack.f_41583_); // pull the spare out of the slot
		} else {
			blade = new ItemStack(ImuItems.IMU_BLADE.get());
			blade.m_41784_().m_128379_("Unbreakable", true);
		}

		// A blade drawn while still in a special form comes back in its base shape.
		ImuBladeItem.setForm(blade, ImuBladeItem.getBase(blade)); // resume the base shape on draw

		// Swap the blade into the hand. Whatever was in the hand goes into the
		// inventory, or is dropped at the player's feet if it doesn't fit.
		int slot = inv.f_35977_;
		ItemStack old = inv.f_35974_.get(slot);
		inv.f_35974_.set(slot, blade);
		// An empty hand slot needs no stashing. If the inventory is full, the old item is dropped
		// rather than lost.
		if (!old.m_41619_() && !inv.m_36054_(old))
			player.m_36176_(old, false);
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);

		// No form switching while the "skill" value is in the 2100-2199 range.
		double skill = player.getPersistentData().m_128459_("skill");
		// Returning early keeps the form fixed while the skill range is active, the same range in
		// which inventoryTick leaves special forms alone.
		if (skill >= 2100 && skill < 2200)
			return InteractionResultHolder.m_19100_(stack);

		// Only the server changes NBT and spawns effects, and the client still gets a success
		// result for the swing.
		if (!level.f_46443_ && level instanceof ServerLevel serverLevel) {
			// Cycle the base shape; sneaking cycles backwards.
			Form next = cycle(getBase(stack), player.m_6144_() ? -1 : 1);
			// The base and the current form are both set, so any special form is replaced by the
			// new base right away.
			setBase(stack, next);
			setForm(stack, next);
			Vec3 c = player.m_20182_().m_82520_(0, player.m_20206_() * 0.55, 0)
					.m_82549_(player.m_20154_().m_82490_(0.9));
			ImuFxEntity.spawn(serverLevel, ImuFxEntity.Kind.SHADOW_BURST, c.f_82479_, c.f_82480_, c.f_82481_, 0f, 0.5f);
			serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_DARK.get(), c.f_82479_, c.f_82480_, c.f_82481_, 36, 0.6, 0.6, 0.6, 0.7);
			serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_DARK.get(), c.f_82479_, c.f_82480_, c.f_82481_, 10, 0.3, 0.3, 0.3, 0.05);
			// The pitch rises with the shape's position: POLE 0.7, AXE 0.85, HAMMER 1.0, VOID
			// 1.15.
			ImuSfx.play(serverLevel, player.m_20182_(), "minepiece:unlimited_void", SoundEvents.f_276532_, 0.8f, 0.7f + next.ordinal() * 0.15f);
			player.m_5661_(Component.m_237115_("form.umpremake.imu." + next.id), true);
			// A 10-tick cooldown limits how fast the shape can be cycled.
			player.m_36335_().m_41524_(this, 10);
		}
		return InteractionResultHolder.m_19092_(stack, level.m_5776_());
	}

	/**
	 * Server side: a blade showing anything other than its base shape reverts
	 * to the base shape when the holding entity's "skill" value is outside the
	 * 2100-2199 range.
	 */
	@Override
	public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
		if (level.f_46443_)
			return;
		Form form = getForm(stack);
		// This check runs first, so entities with no skill data only lose a special form. Base
		// shapes are never changed here.
		if (form == getBase(stack)) {
			return; // already showing its base shape
		}
		CompoundTag tag = entity.getPersistentData();
		double skill = tag.m_128459_("skill");
		boolean imuLineage = (skill >= 2100 && skill < 2200);
		if (!imuLineage) {
			setForm(stack, getBase(stack));
		}
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
			TooltipFlag flag) {
		tooltip.add(Component.m_237110_("tooltip.umpremake.imu_blade.shape",
				Component.m_237115_("form.umpremake.imu." + getBase(stack).id)));
		tooltip.add(Component.m_237115_("tooltip.umpremake.imu_blade.hint"));
	}

	@Override
	public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
		// Changing NBT alone does not replay the equip animation. Only a slot change does.
		return slotChanged;
	}

	@Override
	public boolean m_8120_(ItemStack stack) {
		// This always returns false, so enchanting tables cannot enchant the blade.
		return false;
	}

	/** Main-hand stats depend on the base shape. */
	@Override
	public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
		// Other slots get the default modifiers, so the blade's stats apply only from the main
		// hand.
		if (slot != EquipmentSlot.MAINHAND)
			return super.getAttributeModifiers(slot, stack);
		double damage;
		double speed;
		switch (getBase(stack)) {
			case AXE -> {
				damage = 13.0;
				speed = -3.0;
			}
			case HAMMER -> {
				damage = 15.0;
				speed = -3.3;
			}
			case VOID -> {
				damage = 11.0;
				speed = -2.4;
			}
			// POLE, and any stack whose base reads as POLE, gets the lightest and fastest stats.
			default -> {
				damage = 9.0;
				speed = -2.0;
			}
		}
		ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
		// These values are added to the player's base attack damage and attack speed.
		builder.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Imu blade", damage,
				AttributeModifier.Operation.ADDITION));
		builder.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Imu blade", speed,
				AttributeModifier.Operation.ADDITION));
		return builder.build();
	}

	@Override
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		consumer.accept(new IClientItemExtensions() {
			private BlockEntityWithoutLevelRenderer renderer;

			@Override
			public BlockEntityWithoutLevelRenderer getCustomRenderer() {
				// The renderer is created lazily, on first use, and then reused.
				if (this.renderer == null)
					this.renderer = new ImuBladeItemRenderer();
				return this.renderer;
			}
		});
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new AnimationController<>(this, "idle", 0, state -> {
			state.getController().setAnimation(RawAnimation.begin().thenLoop("idle"));
			return PlayState.CONTINUE;
		}));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}
}
