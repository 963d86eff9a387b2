/*
 * A still, undamageable mob tied to an owning player, with the owner UUID and a fake flag held in
 * synchronized data. beginShatter starts a shatter sequence that m_8119_ advances. On each call,
 * m_8119_ raises shatterTicks and lowers alpha along a curve, and after 18 ticks it calls
 * m_146870_. alpha and the shatter state are plain fields persisted by m_7380_ and m_7378_
 * together with the owner and flag.
 */
package net.mcreator.umpremake.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class WaxCloneEntity extends Mob {
   /**
    * Empty until setOwner; held as an Optional so that having no owner can be synchronized too.
    */
   private static final EntityDataAccessor<Optional<UUID>> OWNER;
   /**
    * Defaults to true in m_8097_, so a clone counts as fake unless setIsFake(false) is called or a
    * saved IsFake of false is loaded.
    */
   private static final EntityDataAccessor<Boolean> IS_FAKE;
   /**
    * Only set and read through its accessors; neither saved nor synchronized.
    */
   private float renderYaw = 0.0F;
   private float alpha = 1.0F;
   private boolean shattering = false;
   private int shatterTicks = 0;
   /**
    * getShatterDuration and m_8119_ use the literal 18 rather than this constant, so a change here
    * has to be repeated in both places.
    */
   private static final int SHATTER_DURATION = 18;

   public WaxCloneEntity(EntityType<? extends WaxCloneEntity> type, Level level) {
      super(type, level);
      this.f_19794_ = true;
      this.m_21557_(true);
      this.m_20331_(true);
      this.m_6842_(false);
      this.m_20242_(true);
      this.m_20225_(true);
      this.m_21530_();
   }

   public static AttributeSupplier.Builder createAttributes() {
      return m_21552_().m_22268_(Attributes.f_22276_, 1.0).m_22268_(Attributes.f_22279_, 0.0);
   }

   protected void m_8097_() {
      super.m_8097_();
      this.f_19804_.m_135372_(OWNER, Optional.empty());
      this.f_19804_.m_135372_(IS_FAKE, true);
   }

   public void setOwner(UUID owner) {
      // Passing null clears the owner through Optional.ofNullable.
      this.f_19804_.m_135381_(OWNER, Optional.ofNullable(owner));
   }

   public Optional<UUID> getOwnerId() {
      return (Optional)this.f_19804_.m_135370_(OWNER);
   }

   public void setIsFake(boolean fake) {
      this.f_19804_.m_135381_(IS_FAKE, fake);
   }

   public boolean isFakeClone() {
      return (Boolean)this.f_19804_.m_135370_(IS_FAKE);
   }

   public Player getOwnerEntity() {
      Optional<UUID> idOpt = this.getOwnerId();
      // Looks the owner up on every call without caching. It gives null on a non-server level,
      // with no owner, or when the entity found is not a Player.
      if (!idOpt.isEmpty() && this.m_9236_() instanceof ServerLevel) {
         ServerLevel serverLevel = (ServerLevel)this.m_9236_();
         Entity e = serverLevel.m_8791_((UUID)idOpt.get());
         return e instanceof Player ? (Player)e : null;
      } else {
         return null;
      }
   }

   public void setRenderYaw(float yaw) {
      this.renderYaw = yaw;
   }

   public float getRenderYaw() {
      return this.renderYaw;
   }

   public float getAlpha() {
      return this.alpha;
   }

   public void beginShatter() {
      // A second call while already shattering does nothing, so the countdown is not restarted.
      if (!this.shattering) {
         this.shattering = true;
         this.shatterTicks = 0;
      }
   }

   public boolean isShattering() {
      return this.shattering;
   }

   public int getShatterTicks() {
      return this.shatterTicks;
   }

   public int getShatterDuration() {
      return 18;
   }

   public HumanoidArm m_5737_() {
      return HumanoidArm.RIGHT;
   }

   protected void m_8099_() {
   }

   public void m_8119_() {
      super.m_6075_();
      this.m_20256_(Vec3.f_82478_);
      if (this.shattering) {
         ++this.shatterTicks;
         // alpha falls as 1 - t², where t is the fraction of 18 ticks elapsed, capped at 1. At
         // tick 9, t is 0.5 and alpha is 0.75; at tick 18 alpha reaches 0 and the clone is removed
         // in the same call.
         float t = Math.min(1.0F, (float)this.shatterTicks / 18.0F);
         this.alpha = 1.0F - t * t;
         if (this.shatterTicks >= 18) {
            this.m_146870_();
         }
      }

   }

   public boolean m_6094_() {
      return false;
   }

   public boolean m_5829_() {
      return false;
   }

   public boolean m_6087_() {
      return false;
   }

   public double m_6048_() {
      return 0.0;
   }

   public void m_7334_(Entity pushedEntity) {
   }

   /**
    * Always reports no damage, and m_6475_ below does nothing either.
    */
   public boolean m_6469_(DamageSource source, float amount) {
      return false;
   }

   protected void m_6475_(DamageSource src, float amount) {
   }

   public void m_7380_(CompoundTag tag) {
      super.m_7380_(tag);
      // Owner is written only when present, while IsFake, Alpha, Shattering and ShatterTicks are
      // always written, so a clone saved mid-shatter resumes at the same tick.
      this.getOwnerId().ifPresent((id) -> tag.m_128362_("Owner", id));
      tag.m_128379_("IsFake", this.isFakeClone());
      tag.m_128350_("Alpha", this.alpha);
      tag.m_128379_("Shattering", this.shattering);
      tag.m_128405_("ShatterTicks", this.shatterTicks);
   }

   public void m_7378_(CompoundTag tag) {
      super.m_7378_(tag);
      if (tag.m_128403_("Owner")) {
         this.setOwner(tag.m_128342_("Owner"));
      }

      // IsFake is applied only if present, keeping the true default otherwise, while the three
      // shatter values are read with no presence check.
      if (tag.m_128441_("IsFake")) {
         this.setIsFake(tag.m_128471_("IsFake"));
      }

      this.alpha = tag.m_128457_("Alpha");
      this.shattering = tag.m_128471_("Shattering");
      this.shatterTicks = tag.m_128451_("ShatterTicks");
   }

   public Packet<ClientGamePacketListener> m_5654_() {
      return NetworkHooks.getEntitySpawningPacket(this);
   }

   static {
      OWNER = SynchedEntityData.m_135353_(WaxCloneEntity.class, EntityDataSerializers.f_135041_);
      IS_FAKE = SynchedEntityData.m_135353_(WaxCloneEntity.class, EntityDataSerializers.f_135035_);
   }
}
