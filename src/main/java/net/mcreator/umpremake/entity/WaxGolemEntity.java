/*
 * A temporary melee mob that fights non-player mobs, expires after a tick budget and carries a
 * BlockPhysicsEntity body built from a block layout around it. On the server, m_8119_ counts ticks
 * and builds the body once at tick 1. It also pins the body to the golem every tick, emits
 * particles every fourth tick and calls shatter when the count reaches lifetime. shatter, m_6667_
 * and m_142687_ each remove the body, so it does not outlive the golem through those routes.
 * Owner, lifetime and counter are persisted, but the body itself is not.
 */
package net.mcreator.umpremake.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.mcreator.umpremake.init.umpremakeModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class WaxGolemEntity extends PathfinderMob {
   private UUID ownerUUID;
   /**
    * Ticks before the golem shatters itself; 600 by default, and a value of 0 or less turns expiry
    * off in m_8119_.
    */
   private int lifetime = 600;
   /**
    * Advanced only in the server branch of m_8119_; it also decides when the body is built and
    * when particles appear.
    */
   private int lifetimeCounter = 0;
   /**
    * Separate entity created by buildWaxBody; held only in memory, so it is absent after loading.
    */
   private BlockPhysicsEntity body;
   /**
    * Set to 6 on an accepted hit and to 4 while the target is nearer than 3.0, then counted down
    * by one per server tick.
    */
   private int bodyShakeTicks = 0;

   public WaxGolemEntity(EntityType<? extends WaxGolemEntity> type, Level level) {
      super(type, level);
      this.m_21557_(false);
      this.m_21530_();
   }

   public void setOwnerUUID(UUID uuid) {
      this.ownerUUID = uuid;
   }

   public UUID getOwnerUUID() {
      return this.ownerUUID;
   }

   /**
    * Checked on the next tick; a positive value at or below the current counter shatters the golem
    * on that tick.
    */
   public void setLifetime(int ticks) {
      this.lifetime = ticks;
   }

   public int getLifetime() {
      return this.lifetime;
   }

   public static AttributeSupplier.Builder createAttributes() {
      return m_21552_().m_22268_(Attributes.f_22276_, 60.0).m_22268_(Attributes.f_22279_, 0.24).m_22268_(Attributes.f_22281_, 8.0).m_22268_(Attributes.f_22278_, 0.85).m_22268_(Attributes.f_22284_, 6.0).m_22268_(Attributes.f_22277_, 24.0).m_22268_(Attributes.f_22282_, 1.2);
   }

   protected void m_8099_() {
      this.f_21345_.m_25352_(0, new FloatGoal(this));
      this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.05, true));
      this.f_21345_.m_25352_(2, new LookAtPlayerGoal(this, Player.class, 16.0F));
      this.f_21345_.m_25352_(3, new RandomLookAroundGoal(this));
      this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, new Class[0]));
      // Targets only Mob instances that are not players; the predicate also compares each
      // candidate's m_20148_ with ownerUUID.
      this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false, (e) -> e.m_20148_() != this.ownerUUID && !(e instanceof Player)));
   }

   public void m_8119_() {
      super.m_8119_();
      // Everything below runs only where m_5776_ is false, so lifetime, body and particle work
      // stay on that side.
      if (!this.m_9236_().m_5776_()) {
         ++this.lifetimeCounter;
         // With the default 600, the golem shatters on the 600th counted tick, and the else branch
         // keeps the rest of that tick from running.
         if (this.lifetime > 0 && this.lifetimeCounter >= this.lifetime) {
            this.shatter();
         } else {
            if (this.body == null && this.m_9236_() instanceof ServerLevel) {
               ServerLevel sl = (ServerLevel)this.m_9236_();
               // The body is built only when the counter is exactly 1, so a golem loaded with a
               // counter past 1 runs without a body, and a failed build is never retried.
               if (this.lifetimeCounter == 1) {
                  this.body = buildWaxBody(sl, this.m_20183_());
               }
            }

            // Each tick the body is moved to the golem's coordinates and given zero motion, so it
            // follows the golem instead of moving on its own.
            if (this.body != null && !this.body.m_213877_()) {
               this.body.setPlatformMode(true);
               this.body.m_6034_(this.m_20185_(), this.m_20186_(), this.m_20189_());
               this.body.m_20256_(Vec3_Zero());
            }

            if (this.bodyShakeTicks > 0) {
               --this.bodyShakeTicks;
            }

            if (this.m_9236_() instanceof ServerLevel) {
               ServerLevel sl = (ServerLevel)this.m_9236_();
               // Every fourth counted tick, one particle is emitted 0.2 above the top of the
               // m_20206_ height.
               if (this.lifetimeCounter % 4 == 0) {
                  sl.m_8767_(ParticleTypes.f_123780_, this.m_20185_(), this.m_20186_() + (double)this.m_20206_() + 0.2, this.m_20189_(), 1, 0.12, 0.06, 0.12, 0.0);
               }
            }
         }

      }
   }

   private static Vec3 Vec3_Zero() {
      return Vec3.f_82478_;
   }

   public boolean m_6469_(DamageSource src, float amount) {
      // Particles and the shake are applied only when the superclass accepted the damage.
      boolean hit = super.m_6469_(src, amount);
      if (hit) {
         if (this.m_9236_() instanceof ServerLevel) {
            ServerLevel sl = (ServerLevel)this.m_9236_();
            sl.m_8767_(ParticleTypes.f_123797_, this.m_20185_(), this.m_20186_() + (double)this.m_20206_() * 0.5, this.m_20189_(), 4, 0.25, 0.4, 0.25, 0.12);
         }

         this.bodyShakeTicks = 6;
      }

      return hit;
   }

   public void m_8107_() {
      super.m_8107_();
      // Refreshes the shake on each call while the current target is nearer than 3.0 by m_20270_.
      if (this.m_5448_() != null && this.m_20270_(this.m_5448_()) < 3.0F) {
         this.bodyShakeTicks = 4;
      }

   }

   public void m_6667_(DamageSource cause) {
      // shatter runs before the superclass handling, so its effects, body removal and m_146870_
      // come first.
      this.shatter();
      super.m_6667_(cause);
   }

   private BlockPhysicsEntity buildWaxBody(ServerLevel sl, BlockPos center) {
      // Builds 21 positions around center, the golem's block position at tick 1. Two of them,
      // (cx-1, cy+1) and (cx+1, cy+1), are added twice, leaving 19 distinct places. The three
      // m_49966_ results below are discarded and play no part in the shape.
      List<BlockPos> shape = new ArrayList();
      ((Block)umpremakeModBlocks.WAX_BLOCK.get()).m_49966_();
      ((Block)umpremakeModBlocks.WAX_SLAB.get()).m_49966_();
      Blocks.f_50058_.m_49966_();
      int cx = center.m_123341_();
      int cy = center.m_123342_();
      int cz = center.m_123343_();
      shape.add(new BlockPos(cx - 1, cy + 0, cz + 0));
      shape.add(new BlockPos(cx - 1, cy + 1, cz + 0));
      shape.add(new BlockPos(cx + 1, cy + 0, cz + 0));
      shape.add(new BlockPos(cx + 1, cy + 1, cz + 0));

      for(int dy = 1; dy <= 2; ++dy) {
         for(int dx = -1; dx <= 1; ++dx) {
            shape.add(new BlockPos(cx + dx, cy + dy, cz));
         }
      }

      shape.add(new BlockPos(cx - 1, cy + 3, cz));
      shape.add(new BlockPos(cx + 0, cy + 3, cz));
      shape.add(new BlockPos(cx + 1, cy + 3, cz));
      shape.add(new BlockPos(cx - 2, cy + 1, cz));
      shape.add(new BlockPos(cx - 2, cy + 2, cz));
      shape.add(new BlockPos(cx + 2, cy + 1, cz));
      shape.add(new BlockPos(cx + 2, cy + 2, cz));
      shape.add(new BlockPos(cx, cy + 4, cz));
      shape.add(new BlockPos(cx, cy + 4, cz - 1));
      shape.add(new BlockPos(cx - 1, cy + 4, cz));
      shape.add(new BlockPos(cx + 1, cy + 4, cz));
      BlockPhysicsEntity bpe = BlockPhysicsEntity.ofBlocks(sl, shape);
      // If the full shape yields no entity, a single position at center is tried; that may also
      // give null, which m_8119_ treats as having no body.
      if (bpe == null) {
         List<BlockPos> onlyCore = new ArrayList();
         onlyCore.add(new BlockPos(cx, cy, cz));
         bpe = BlockPhysicsEntity.ofBlocks(sl, onlyCore);
      }

      if (bpe != null) {
         // Configured as a platform that is not restored on expiry and rotates at 2.0 on the first
         // axis only.
         bpe.setPlatformMode(true);
         bpe.setRestoreOnExpiry(false);
         bpe.setRotationSpeed(2.0F, 0.0F, 0.0F);
      }

      return bpe;
   }

   private void shatter() {
      if (this.m_9236_() instanceof ServerLevel) {
         ServerLevel sl = (ServerLevel)this.m_9236_();
         sl.m_8767_(ParticleTypes.f_123780_, this.m_20185_(), this.m_20186_() + (double)this.m_20206_() * 0.5, this.m_20189_(), 30, 0.6, 0.7, 0.6, 0.06);
         sl.m_8767_(ParticleTypes.f_175828_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 12, 0.5, 0.4, 0.5, 0.0);
         sl.m_5594_((Player)null, this.m_20183_(), SoundEvents.f_12389_, SoundSource.NEUTRAL, 0.9F, 0.7F);
      }

      if (this.body != null && !this.body.m_213877_()) {
         this.body.m_146870_();
      }

      this.m_146870_();
   }

   public void m_142687_(Entity.RemovalReason reason) {
      // Removing the body here covers every removal path, including ones that never pass through
      // shatter.
      if (this.body != null && !this.body.m_213877_()) {
         this.body.m_146870_();
      }

      super.m_142687_(reason);
   }

   public void m_7380_(CompoundTag tag) {
      // The body is not written, which is why it is missing after a reload.
      super.m_7380_(tag);
      if (this.ownerUUID != null) {
         tag.m_128362_("Owner", this.ownerUUID);
      }

      tag.m_128405_("Lifetime", this.lifetime);
      tag.m_128405_("LifetimeCounter", this.lifetimeCounter);
   }

   public void m_7378_(CompoundTag tag) {
      super.m_7378_(tag);
      if (tag.m_128403_("Owner")) {
         this.ownerUUID = tag.m_128342_("Owner");
      }

      // Lifetime and LifetimeCounter are read without a presence check, unlike Owner.
      this.lifetime = tag.m_128451_("Lifetime");
      this.lifetimeCounter = tag.m_128451_("LifetimeCounter");
   }

   public Packet<ClientGamePacketListener> m_5654_() {
      return NetworkHooks.getEntitySpawningPacket(this);
   }
}
