// Stand-in for Minecraft: a player with inventory, abilities, food, cooldowns, attacking and interacting.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import com.mojang.authlib.GameProfile;

public abstract class Player extends LivingEntity {
	private final GameProfile gameProfile;
	private final Inventory inventory = new Inventory(this);
	private final Abilities abilities = new Abilities();
	private final FoodData foodData = new FoodData();
	private final ItemCooldowns cooldowns = new ItemCooldowns();
	public final InventoryMenu f_36095_ = new InventoryMenu();
	public AbstractContainerMenu f_36096_ = f_36095_;

	public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
		super(EntityType.f_20532_, level);
		this.gameProfile = profile;
		m_20084_(profile.getId());
		m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
	}

	public static AttributeSupplier.Builder m_36340_() {
		return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1).m_22266_(Attributes.f_22283_);
	}

	@Override
	public void m_8119_() {
		MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
		super.m_8119_();
		cooldowns.m_41518_();
		if (!m_9236_().f_46443_) {
			foodData.m_38710_(this);
		}
		MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
	}

	@Override
	public void m_8107_() {
		super.m_8107_();
		inventory.m_36068_();
		if (!m_5833_() && !m_21224_()) {
			for (Entity e : m_9236_().m_6249_(this, m_20191_().m_82377_(1.0, 0.5, 1.0), e -> !e.m_213877_())) {
				e.m_6123_(this);
			}
		}
	}

	@Override
	public void m_7023_(Vec3 input) {
		if (abilities.f_35935_ && !m_20159_()) {
			double dy = m_20184_().f_82480_;
			super.m_7023_(input);
			Vec3 d = m_20184_();
			m_20334_(d.f_82479_, dy * 0.6, d.f_82481_);
			m_183634_();
		} else {
			super.m_7023_(input);
		}
	}

	@Override
	protected float m_6431_(Pose pose, EntityDimensions dims) {
		return switch (pose) {
			case SWIMMING, FALL_FLYING, SPIN_ATTACK -> 0.4F;
			case CROUCHING -> 1.27F;
			default -> 1.62F;
		};
	}

	/**
	 * Deals only the attack damage attribute, with knockback only when sprinting, unlike
	 * Minecraft, whose attack also scales by attack cooldown and adds enchantment damage and
	 * knockback, critical hits and sweeps.
	 */
	public void m_5706_(Entity target) {
		if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target)) || !target.m_6097_()) {
			return;
		}
		float damage = (float) m_21133_(Attributes.f_22281_);
		if (target.m_6469_(m_269291_().m_269075_(this), damage)) {
			float knockback = m_20142_() ? 1.0F : 0.0F;
			if (knockback > 0.0F && target instanceof LivingEntity living) {
				float r = m_146908_() * ((float) Math.PI / 180.0F);
				living.m_147240_(knockback * 0.5F, Mth.m_14031_(r), -Mth.m_14089_(r));
				m_20256_(m_20184_().m_82542_(0.6, 1.0, 0.6));
				m_6858_(false);
			}
			m_7327_(target);
			m_36399_(0.1F);
		}
	}

	/**
	 * Asks only the target, unlike Minecraft, which also tries the held item's own interaction
	 * with a living target when the target does not consume the use.
	 */
	public InteractionResult m_36157_(Entity target, InteractionHand hand) {
		PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
		if (MinecraftForge.EVENT_BUS.post(event)) {
			return event.getCancellationResult();
		}
		return target.m_6096_(this, hand);
	}

	public void m_6885_() {
	}

	public Inventory m_150109_() {
		return inventory;
	}

	public Abilities m_150110_() {
		return abilities;
	}

	public FoodData m_36324_() {
		return foodData;
	}

	public ItemCooldowns m_36335_() {
		return cooldowns;
	}

	public GameProfile m_36316_() {
		return gameProfile;
	}

	public boolean m_36391_(boolean alwaysEat) {
		return alwaysEat || abilities.f_35937_ || foodData.m_38702_() < 20;
	}

	@Override
	public ItemStack m_5584_(Level level, ItemStack stack) {
		FoodProperties food = stack.getFoodProperties(this);
		if (food != null) {
			foodData.m_38707_(food.m_38744_(), food.m_38745_());
		}
		return super.m_5584_(level, stack);
	}

	public void m_36399_(float exhaustion) {
		if (!abilities.f_35937_ && !m_9236_().f_46443_) {
			foodData.m_38703_(exhaustion);
		}
	}

	@Nullable
	public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
		if (stack.m_41619_()) {
			return null;
		}
		ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
		item.m_32010_(40);
		item.m_20256_(m_20154_().m_82490_(0.3));
		m_9236_().m_7967_(item);
		return item;
	}

	public void m_5661_(Component message, boolean actionBar) {
	}

	public OptionalInt m_5893_(@Nullable MenuProvider menu) {
		return OptionalInt.empty();
	}

	public boolean m_7500_() {
		return abilities.f_35937_;
	}

	/**
	 * Fixed false in this stub, while Minecraft leaves this, and the creative check above,
	 * abstract for each concrete player class.
	 */
	@Override
	public boolean m_5833_() {
		return false;
	}

	@Override
	public Component m_7755_() {
		return Component.m_237113_(gameProfile.getName());
	}

	public String m_6302_() {
		return gameProfile.getName();
	}

	@Override
	public Iterable<ItemStack> m_6168_() {
		return inventory.armorSlots;
	}

	@Override
	public ItemStack m_6844_(EquipmentSlot slot) {
		if (slot == EquipmentSlot.MAINHAND) {
			return inventory.m_36056_();
		}
		return slot == EquipmentSlot.OFFHAND ? inventory.offhandSlots.get(0) : inventory.armorSlots.get(slot.m_20749_());
	}

	@Override
	public void m_8061_(EquipmentSlot slot, ItemStack stack) {
		if (slot == EquipmentSlot.MAINHAND) {
			inventory.f_35974_.set(inventory.f_35977_, stack);
		} else if (slot == EquipmentSlot.OFFHAND) {
			inventory.offhandSlots.set(0, stack);
		} else {
			inventory.armorSlots.set(slot.m_20749_(), stack);
		}
	}

	/**
	 * Always right-handed here, unlike Minecraft, which reads the player's chosen main arm from
	 * synced entity data.
	 */
	@Override
	public HumanoidArm m_5737_() {
		return HumanoidArm.RIGHT;
	}
}
