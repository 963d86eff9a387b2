// Stand-in for Minecraft: a mob with goals, a target, navigation, move/look controls and equipment.
package net.minecraft.world.entity;

import java.util.Arrays;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
	private final ItemStack[] handItems = { ItemStack.f_41583_, ItemStack.f_41583_ };
	private final ItemStack[] armorItems = { ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_ };
	private final float[] handDropChances = { 0.085F, 0.085F };
	private final float[] armorDropChances = { 0.085F, 0.085F, 0.085F, 0.085F };
	private LivingEntity target;
	private boolean noAi;
	private boolean persistenceRequired;
	private boolean aggressive;
	private BlockPos restrictCenter = BlockPos.f_121853_;
	private float restrictRadius = -1.0F;
	protected int f_21364_;
	protected LookControl f_21365_;
	protected MoveControl f_21342_;
	protected PathNavigation f_21344_;
	public final GoalSelector f_21345_ = new GoalSelector();
	public final GoalSelector f_21346_ = new GoalSelector();

	protected Mob(EntityType<? extends Mob> type, Level level) {
		super(type, level);
		this.f_21365_ = new LookControl(this);
		this.f_21342_ = new MoveControl(this);
		this.f_21344_ = new PathNavigation(this, level);
		if (level != null && !level.f_46443_) {
			this.m_8099_();
		}
	}

	public static AttributeSupplier.Builder m_21552_() {
		return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_);
	}

	protected void m_8099_() {
	}

	@Override
	public boolean m_21515_() {
		return super.m_21515_() && !noAi;
	}

	@Override
	protected void m_6140_() {
		// Goal selection runs in full every tick here; Minecraft rechecks goals only every other
		// tick and just ticks the running ones in between.
		f_21346_.m_25373_();
		f_21345_.m_25373_();
		f_21344_.m_7638_();
		m_8024_();
		f_21342_.m_8126_();
		f_21365_.m_8128_();
	}

	protected void m_8024_() {
	}

	@Nullable
	public LivingEntity m_5448_() {
		return target;
	}

	public void m_6710_(@Nullable LivingEntity target) {
		LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
		if (!MinecraftForge.EVENT_BUS.post(event)) {
			this.target = event.getNewTarget();
		}
	}

	public PathNavigation m_21573_() {
		return f_21344_;
	}

	public LookControl m_21563_() {
		return f_21365_;
	}

	public MoveControl m_21566_() {
		return f_21342_;
	}

	public int m_8132_() {
		return 40;
	}

	public boolean m_21525_() {
		return noAi;
	}

	public void m_21557_(boolean noAi) {
		this.noAi = noAi;
	}

	public void m_21530_() {
		this.persistenceRequired = true;
	}

	public boolean m_6785_(double distanceSqr) {
		// Minecraft's Mob returns true here and checks the persistence flag elsewhere; this stub
		// folds that flag into the answer.
		return !persistenceRequired;
	}

	protected boolean m_8028_() {
		return false;
	}

	public boolean m_5912_() {
		return aggressive;
	}

	public void m_21561_(boolean aggressive) {
		this.aggressive = aggressive;
	}

	public void m_21446_(BlockPos center, int radius) {
		this.restrictCenter = center;
		this.restrictRadius = radius;
	}

	public void m_147271_() {
		this.restrictRadius = -1.0F;
	}

	public boolean m_21444_(BlockPos pos) {
		return restrictRadius == -1.0F || restrictCenter.m_123331_(pos) < restrictRadius * restrictRadius;
	}

	@Nullable
	public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData data,
			@Nullable CompoundTag tag) {
		return data;
	}

	@Nullable
	protected SoundEvent m_7515_() {
		return null;
	}

	public boolean m_6573_(Player player) {
		return !(this instanceof Enemy);
	}

	@Override
	public int m_213860_() {
		// Returns the base reward alone; Minecraft adds a small random bonus for each equipped
		// item whose drop chance is at most 1.
		return f_21364_;
	}

	@Override
	public boolean m_7327_(Entity target) {
		float damage = (float) m_21133_(Attributes.f_22281_);
		float knockback = (float) m_21133_(Attributes.f_22282_);
		boolean hit = target.m_6469_(m_269291_().m_269333_(this), damage);
		if (hit) {
			if (knockback > 0.0F && target instanceof LivingEntity living) {
				float r = m_146908_() * ((float) Math.PI / 180.0F);
				living.m_147240_(knockback * 0.5F, Mth.m_14031_(r), -Mth.m_14089_(r));
				m_20256_(m_20184_().m_82542_(0.6, 1.0, 0.6));
			}
			super.m_7327_(target);
		}
		return hit;
	}

	@Override
	public InteractionResult m_6096_(Player player, InteractionHand hand) {
		return m_6071_(player, hand);
	}

	protected InteractionResult m_6071_(Player player, InteractionHand hand) {
		return InteractionResult.PASS;
	}

	@Override
	public Iterable<ItemStack> m_6168_() {
		return Arrays.asList(armorItems);
	}

	@Override
	public ItemStack m_6844_(EquipmentSlot slot) {
		return slot.m_20743_() == EquipmentSlot.Type.HAND ? handItems[slot.m_20749_()] : armorItems[slot.m_20749_()];
	}

	@Override
	public void m_8061_(EquipmentSlot slot, ItemStack stack) {
		if (slot.m_20743_() == EquipmentSlot.Type.HAND) {
			handItems[slot.m_20749_()] = stack;
		} else {
			armorItems[slot.m_20749_()] = stack;
		}
	}

	@Override
	public HumanoidArm m_5737_() {
		// Always right-handed here; Minecraft gives LEFT for left-handed mobs.
		return HumanoidArm.RIGHT;
	}

	public void m_21409_(EquipmentSlot slot, float chance) {
		if (slot.m_20743_() == EquipmentSlot.Type.HAND) {
			handDropChances[slot.m_20749_()] = chance;
		} else {
			armorDropChances[slot.m_20749_()] = chance;
		}
	}

	@Override
	protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) {
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			ItemStack stack = m_6844_(slot);
			float chance = slot.m_20743_() == EquipmentSlot.Type.HAND ? handDropChances[slot.m_20749_()] : armorDropChances[slot.m_20749_()];
			// Drops only items whose chance exceeds 1; Minecraft also rolls the chance, adjusted
			// by looting, when a player made the kill.
			if (!stack.m_41619_() && chance > 1.0F) {
				m_19983_(stack);
				m_8061_(slot, ItemStack.f_41583_);
			}
		}
	}
}
