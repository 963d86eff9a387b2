// Stand-in for Minecraft: a living entity with health, attributes, effects, equipment, item use, damage and death.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import com.google.common.collect.Multimap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class LivingEntity extends Entity {
	private final AttributeMap attributes;
	private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
	private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
	private final Map<EquipmentSlot, Multimap<Attribute, AttributeModifier>> appliedModifiers = new EnumMap<>(EquipmentSlot.class);
	private float health;
	private float absorption;
	private float lastHurt;
	private float speed;
	protected boolean f_20899_;
	protected boolean f_20890_;
	private DamageSource lastDamageSource;
	private LivingEntity lastHurtByMob;
	private int lastHurtByMobTimestamp;
	private LivingEntity lastHurtMob;
	private int lastHurtMobTimestamp;
	private Player lastHurtByPlayer;
	private int swingTime;
	private float oAttackAnim;
	protected ItemStack f_20935_ = ItemStack.f_41583_;
	protected int f_20936_;
	private InteractionHand usedHand = InteractionHand.MAIN_HAND;
	public int f_20916_;
	public int f_20919_;
	public float f_20921_;
	public float f_20883_;
	public float f_20884_;
	public float f_20885_;
	public float f_20886_;
	public float f_20900_;
	public float f_20901_;
	public float f_20902_;
	public final WalkAnimationState f_267362_ = new WalkAnimationState();

	protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
		super(type, level);
		this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
		this.health = m_21233_();
		this.f_20885_ = this.f_20883_ = m_146908_();
	}

	public static AttributeSupplier.Builder m_21183_() {
		return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
				.m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_)
				.m_22266_(ForgeMod.STEP_HEIGHT_ADDITION.get());
	}

	@Override
	protected void m_8097_() {
	}

	/**
	 * Saving and loading write and read nothing here. Minecraft's living entity stores health,
	 * absorption, effects and attributes in the tag.
	 */
	@Override
	protected void m_7380_(CompoundTag tag) {
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return null;
	}

	public abstract Iterable<ItemStack> m_6168_();

	public abstract ItemStack m_6844_(EquipmentSlot slot);

	public abstract void m_8061_(EquipmentSlot slot, ItemStack stack);

	public abstract HumanoidArm m_5737_();

	public AttributeMap m_21204_() {
		return attributes;
	}

	@Nullable
	public AttributeInstance m_21051_(Attribute attribute) {
		return attributes.m_22146_(attribute);
	}

	public double m_21133_(Attribute attribute) {
		return attributes.m_22181_(attribute);
	}

	public float m_21223_() {
		return health;
	}

	public void m_21153_(float health) {
		this.health = Mth.m_14036_(health, 0.0F, m_21233_());
	}

	public float m_21233_() {
		return (float) m_21133_(Attributes.f_22276_);
	}

	/**
	 * This heals without posting Forge's LivingHealEvent, which Forge fires first and which can
	 * change or cancel the amount.
	 */
	public void m_5634_(float amount) {
		if (m_21223_() > 0.0F) {
			m_21153_(m_21223_() + amount);
		}
	}

	public float m_6103_() {
		return absorption;
	}

	public void m_7911_(float absorption) {
		this.absorption = Math.max(absorption, 0.0F);
	}

	public int m_21230_() {
		AttributeInstance armor = m_21051_(Attributes.f_22284_);
		return armor == null ? 0 : Mth.m_14107_(armor.m_22135_());
	}

	public boolean m_21224_() {
		return m_21223_() <= 0.0F;
	}

	@Override
	public boolean m_6084_() {
		return !m_213877_() && m_21223_() > 0.0F;
	}

	@Override
	public boolean m_6087_() {
		return !m_213877_();
	}

	@Override
	public boolean m_6094_() {
		return m_6084_() && !m_5833_();
	}

	@Override
	public void m_8119_() {
		if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
			return;
		}
		super.m_8119_();
		tickUsingItem();
		if (!m_9236_().f_46443_) {
			checkEquipment();
		}
		m_8107_();
		double dx = m_20185_() - f_19854_;
		double dz = m_20189_() - f_19856_;
		f_267362_.m_267566_((float) Math.min(Math.sqrt(dx * dx + dz * dz) * 4.0, 1.0), 0.4F);
	}

	@Override
	public void m_6075_() {
		super.m_6075_();
		this.oAttackAnim = f_20921_;
		this.f_20884_ = f_20883_;
		this.f_20886_ = f_20885_;
		if (f_20916_ > 0) {
			f_20916_--;
		}
		if (f_19802_ > 0) {
			f_19802_--;
		}
		if (m_21224_() && !m_213877_()) {
			m_6153_();
		}
		if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) {
			lastHurtByMob = null;
		}
		tickEffectDurations();
	}

	/**
	 * Equipment changes swap attribute modifiers but post no LivingEquipmentChangeEvent, which
	 * Forge fires for each changed slot.
	 */
	private void checkEquipment() {
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			ItemStack old = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
			ItemStack now = m_6844_(slot);
			if (old.m_41619_() && now.m_41619_() || ItemStack.m_150942_(old, now) && old.m_41613_() == now.m_41613_()) {
				continue;
			}
			Multimap<Attribute, AttributeModifier> before = appliedModifiers.remove(slot);
			if (before != null) {
				before.forEach((attribute, modifier) -> {
					AttributeInstance inst = m_21051_(attribute);
					if (inst != null) {
						inst.m_22130_(modifier);
					}
				});
			}
			if (!now.m_41619_()) {
				Multimap<Attribute, AttributeModifier> after = now.m_41720_().getAttributeModifiers(slot, now);
				after.forEach((attribute, modifier) -> {
					AttributeInstance inst = m_21051_(attribute);
					if (inst != null) {
						inst.m_22130_(modifier);
						inst.m_22118_(modifier);
					}
				});
				appliedModifiers.put(slot, after);
			}
			lastEquipment.put(slot, now.m_41777_());
		}
	}

	private void tickEffectDurations() {
		if (m_9236_().f_46443_) {
			return;
		}
		for (MobEffect effect : new ArrayList<>(activeEffects.keySet())) {
			MobEffectInstance inst = activeEffects.get(effect);
			if (inst != null && !inst.m_19552_(this, () -> {
			})) {
				// An effect that runs out is simply dropped from the map. No
				// MobEffectEvent.Expired is posted and no removal callback takes off its attribute
				// modifiers, unlike Minecraft.
				activeEffects.remove(effect);
			}
		}
	}

	protected void m_6153_() {
		this.f_20919_++;
		if (this.f_20919_ >= 20 && !m_9236_().f_46443_ && !m_213877_()) {
			m_142687_(RemovalReason.KILLED);
		}
	}

	public void m_8107_() {
		if (swingTime > 0 || f_20921_ > 0.0F) {
			swingTime++;
			f_20921_ = swingTime >= 6 ? 0.0F : swingTime / 6.0F;
			if (swingTime >= 6) {
				swingTime = 0;
			}
		}
		Vec3 d = m_20184_();
		m_20334_(Math.abs(d.f_82479_) < 0.003 ? 0.0 : d.f_82479_, Math.abs(d.f_82480_) < 0.003 ? 0.0 : d.f_82480_,
				Math.abs(d.f_82481_) < 0.003 ? 0.0 : d.f_82481_);
		if (m_21224_()) {
			f_20899_ = false;
			f_20900_ = f_20902_ = 0.0F;
		} else if (m_21515_()) {
			m_6140_();
		}
		if (f_20899_ && m_20096_()) {
			m_6135_();
		}
		if (!m_20159_() && m_6109_()) {
			m_7023_(new Vec3(f_20900_, f_20901_, f_20902_));
		}
		m_6138_();
	}

	protected void m_6140_() {
	}

	public boolean m_21515_() {
		return !m_9236_().f_46443_;
	}

	public boolean m_6109_() {
		return m_21515_() || m_6688_() instanceof Player;
	}

	public void m_6862_(boolean jumping) {
		this.f_20899_ = jumping;
	}

	/**
	 * Jump power is fixed at 0.42 and no LivingJumpEvent is posted. Minecraft adds jump boost and
	 * block jump factors, and Forge posts that event.
	 */
	protected void m_6135_() {
		Vec3 d = m_20184_();
		m_20334_(d.f_82479_, 0.42, d.f_82481_);
		if (m_20142_()) {
			float r = m_146908_() * ((float) Math.PI / 180.0F);
			m_20256_(m_20184_().m_82520_(-Mth.m_14031_(r) * 0.2, 0.0, Mth.m_14089_(r) * 0.2));
		}
		this.f_19812_ = true;
	}

	public float m_6113_() {
		return speed;
	}

	public void m_7910_(float speed) {
		this.speed = speed;
	}

	/**
	 * Friction is fixed at 0.546 on any ground and gravity at 0.08, with no handling of water,
	 * lava, climbing, slow falling or Forge's gravity attribute, all of which Minecraft's travel
	 * step takes into account.
	 */
	public void m_7023_(Vec3 input) {
		double len = input.m_82556_();
		if (len > 1.0E-7) {
			Vec3 v = (len > 1.0 ? input.m_82541_() : input).m_82490_(m_20096_() ? m_6113_() : 0.02F);
			float sin = Mth.m_14031_(m_146908_() * ((float) Math.PI / 180.0F));
			float cos = Mth.m_14089_(m_146908_() * ((float) Math.PI / 180.0F));
			m_20256_(m_20184_().m_82520_(v.f_82479_ * cos - v.f_82481_ * sin, v.f_82480_, v.f_82481_ * cos + v.f_82479_ * sin));
		}
		float friction = m_20096_() ? 0.546F : 0.91F;
		m_6478_(MoverType.SELF, m_20184_());
		Vec3 d = m_20184_();
		double dy = d.f_82480_;
		if (!m_20068_()) {
			dy -= 0.08;
		}
		m_20334_(d.f_82479_ * friction, dy * 0.98, d.f_82481_ * friction);
	}

	protected void m_6138_() {
		for (Entity e : m_9236_().m_6249_(this, m_20191_(), Entity::m_6094_)) {
			m_7324_(e);
		}
	}

	protected void m_7324_(Entity entity) {
		entity.m_7334_(this);
	}

	public float m_6080_() {
		return f_20885_;
	}

	@Override
	public void m_5616_(float yHeadRot) {
		this.f_20885_ = yHeadRot;
	}

	@Override
	public void m_5618_(float yBodyRot) {
		this.f_20883_ = yBodyRot;
	}

	@Override
	public boolean m_142535_(float distance, float multiplier, DamageSource source) {
		LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
		if (MinecraftForge.EVENT_BUS.post(event)) {
			return false;
		}
		// Jump boost is not taken off the fall distance here, unlike Minecraft.
		int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
		if (damage > 0) {
			m_6469_(source, damage);
			return true;
		}
		return false;
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
			return false;
		}
		if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) {
			return false;
		}
		boolean fresh = true;
		if (f_19802_ > 10) {
			if (amount <= lastHurt) {
				return false;
			}
			m_6475_(source, amount - lastHurt);
			lastHurt = amount;
			fresh = false;
		} else {
			lastHurt = amount;
			f_19802_ = 20;
			m_6475_(source, amount);
			f_20916_ = 10;
		}
		f_267362_.m_267771_(1.5F);
		Entity attacker = source.m_7639_();
		if (attacker instanceof LivingEntity living) {
			this.lastHurtByMob = living;
			this.lastHurtByMobTimestamp = f_19797_;
			if (attacker instanceof Player player) {
				this.lastHurtByPlayer = player;
			}
		}
		if (fresh) {
			this.f_19864_ = true;
			if (attacker != null) {
				m_147240_(0.4, attacker.m_20185_() - m_20185_(), attacker.m_20189_() - m_20189_());
			}
		}
		this.lastDamageSource = source;
		if (m_21224_()) {
			m_6667_(source);
		}
		return true;
	}

	protected void m_6475_(DamageSource source, float amount) {
		if (m_6673_(source)) {
			return;
		}
		LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
		if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0.0F) {
			return;
		}
		amount = hurt.getAmount();
		// Only armor reduces damage here: resistance and protection enchantments are not applied
		// and worn armor takes no wear, unlike Minecraft.
		if (!source.m_269533_(DamageTypeTags.f_268490_)) {
			float armor = m_21230_();
			float toughness = (float) m_21133_(Attributes.f_22285_);
			float f = 2.0F + toughness / 4.0F;
			float reduction = Mth.m_14036_(armor - amount / f, armor * 0.2F, 20.0F);
			amount *= 1.0F - reduction / 25.0F;
		}
		float afterAbsorb = Math.max(amount - absorption, 0.0F);
		absorption = Math.max(absorption - (amount - afterAbsorb), 0.0F);
		LivingDamageEvent damage = new LivingDamageEvent(this, source, afterAbsorb);
		if (MinecraftForge.EVENT_BUS.post(damage)) {
			return;
		}
		if (damage.getAmount() != 0.0F) {
			m_21153_(m_21223_() - damage.getAmount());
		}
	}

	public void m_6667_(DamageSource source) {
		if (m_213877_() || f_20890_) {
			return;
		}
		if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
			return;
		}
		this.f_20890_ = true;
		if (!m_9236_().f_46443_) {
			Entity killer = source.m_7639_();
			captureDrops(new ArrayList<>());
			// Only the custom-drop hook runs, and it is empty in this class, so no loot-table or
			// equipment drops happen as they would in Minecraft.
			m_7472_(source, 0, killer instanceof Player);
			Collection<ItemEntity> drops = captureDrops(null);
			if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, killer instanceof Player))) {
				drops.forEach(m_9236_()::m_7967_);
			}
			m_21226_();
		}
	}

	protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) {
	}

	/**
	 * The experience event is posted with a reward of 0, and no experience orb is spawned
	 * afterwards, unlike Minecraft.
	 */
	protected void m_21226_() {
		if (lastHurtByPlayer != null) {
			MinecraftForge.EVENT_BUS.post(new LivingExperienceDropEvent(this, lastHurtByPlayer, m_213860_()));
		}
	}

	public int m_213860_() {
		return 0;
	}

	@Override
	public void m_6074_() {
		m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE);
	}

	public void m_147240_(double strength, double x, double z) {
		LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
		if (MinecraftForge.EVENT_BUS.post(event)) {
			return;
		}
		strength = event.getStrength() * (1.0 - m_21133_(Attributes.f_22278_));
		if (strength > 0.0) {
			this.f_19812_ = true;
			Vec3 d = m_20184_();
			Vec3 push = new Vec3(event.getRatioX(), 0.0, event.getRatioZ()).m_82541_().m_82490_(strength);
			m_20334_(d.f_82479_ / 2.0 - push.f_82479_, m_20096_() ? Math.min(0.4, d.f_82480_ / 2.0 + strength) : d.f_82480_,
					d.f_82481_ / 2.0 - push.f_82481_);
		}
	}

	@Nullable
	public DamageSource m_21225_() {
		return lastDamageSource;
	}

	@Nullable
	public LivingEntity m_21188_() {
		return lastHurtByMob;
	}

	public int m_21213_() {
		return lastHurtByMobTimestamp;
	}

	@Nullable
	public LivingEntity m_21214_() {
		return lastHurtMob;
	}

	public int m_21215_() {
		return lastHurtMobTimestamp;
	}

	public boolean m_7327_(Entity target) {
		this.lastHurtMob = target instanceof LivingEntity living ? living : null;
		this.lastHurtMobTimestamp = f_19797_;
		return false;
	}

	public boolean m_6779_(LivingEntity target) {
		return !(target instanceof Player p && (p.m_5833_() || p.m_7500_())) && !target.m_20147_();
	}

	public MobType m_6336_() {
		return MobType.f_21640_;
	}

	protected SoundEvent m_7975_(DamageSource source) {
		return null;
	}

	protected SoundEvent m_5592_() {
		return null;
	}

	protected float m_6121_() {
		return 1.0F;
	}

	/**
	 * Only an explicit DENY blocks an effect. Minecraft also consults canBeAffected on a default
	 * result, and applies an added effect's attribute modifiers, which this stub never does.
	 */
	public boolean m_7292_(MobEffectInstance inst) {
		MobEffectEvent.Applicable applicable = new MobEffectEvent.Applicable(this, inst);
		MinecraftForge.EVENT_BUS.post(applicable);
		if (applicable.getResult() == Event.Result.DENY) {
			return false;
		}
		MobEffectInstance old = activeEffects.get(inst.m_19544_());
		MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, inst, null));
		if (old == null) {
			activeEffects.put(inst.m_19544_(), inst);
			return true;
		}
		return old.m_19558_(inst);
	}

	public boolean m_21023_(MobEffect effect) {
		return activeEffects.containsKey(effect);
	}

	@Nullable
	public MobEffectInstance m_21124_(MobEffect effect) {
		return activeEffects.get(effect);
	}

	public boolean m_21195_(MobEffect effect) {
		return activeEffects.remove(effect) != null;
	}

	public Collection<MobEffectInstance> m_21220_() {
		return activeEffects.values();
	}

	public Map<MobEffect, MobEffectInstance> m_21221_() {
		return activeEffects;
	}

	public ItemStack m_21120_(InteractionHand hand) {
		return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
	}

	public void m_21008_(InteractionHand hand, ItemStack stack) {
		m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
	}

	public ItemStack m_21205_() {
		return m_6844_(EquipmentSlot.MAINHAND);
	}

	public ItemStack m_21206_() {
		return m_6844_(EquipmentSlot.OFFHAND);
	}

	public void m_21011_(InteractionHand hand, boolean updateSelf) {
		this.swingTime = 0;
		this.f_20921_ = 1.0F / 6.0F;
	}

	public void m_6674_(InteractionHand hand) {
		m_21011_(hand, false);
	}

	public float m_21324_(float partial) {
		return Mth.m_14179_(partial, oAttackAnim, f_20921_);
	}

	public void m_6672_(InteractionHand hand) {
		ItemStack stack = m_21120_(hand);
		if (stack.m_41619_() || m_6117_()) {
			return;
		}
		LivingEntityUseItemEvent.Start event = new LivingEntityUseItemEvent.Start(this, stack, stack.m_41720_().m_8105_(stack));
		if (MinecraftForge.EVENT_BUS.post(event) || event.getDuration() <= 0) {
			return;
		}
		this.f_20935_ = stack;
		this.f_20936_ = event.getDuration();
		this.usedHand = hand;
	}

	/**
	 * This only shrinks an edible stack. Minecraft also plays the eating sound and applies the
	 * food's effects.
	 */
	public ItemStack m_5584_(Level level, ItemStack stack) {
		if (stack.m_41614_() && !(this instanceof Player p && p.m_150110_().f_35937_)) {
			stack.m_41774_(1);
		}
		return stack;
	}

	public boolean m_6117_() {
		return !f_20935_.m_41619_();
	}

	private void tickUsingItem() {
		if (!m_6117_()) {
			return;
		}
		// Use stops whenever the held stack is a different object, even an equal one, and no
		// per-tick use event is posted. Minecraft compares the items and carries on with the new
		// stack.
		if (m_21120_(usedHand) != f_20935_) {
			f_20935_ = ItemStack.f_41583_;
			f_20936_ = 0;
			return;
		}
		if (--f_20936_ <= 0 && !m_9236_().f_46443_) {
			ItemStack used = f_20935_;
			ItemStack copy = used.m_41777_();
			ItemStack result = used.m_41720_().m_5922_(used, m_9236_(), this);
			LivingEntityUseItemEvent.Finish event = new LivingEntityUseItemEvent.Finish(this, copy, 0, result);
			MinecraftForge.EVENT_BUS.post(event);
			if (event.getResultStack() != used) {
				m_21008_(usedHand, event.getResultStack());
			}
			f_20935_ = ItemStack.f_41583_;
			f_20936_ = 0;
		}
	}

	/**
	 * This and the three methods below give fixed answers, 0 or false, where Minecraft computes
	 * them from the entity's state.
	 */
	public float m_20998_(float partial) {
		return 0.0F;
	}

	public boolean m_21254_() {
		return false;
	}

	public boolean m_21255_() {
		return false;
	}

	public boolean m_6147_() {
		return false;
	}
}
