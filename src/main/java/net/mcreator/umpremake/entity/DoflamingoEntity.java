/*
 * Defines a hostile GeckoLib-animated mob whose poses are picked by name through setAnimation,
 * called from its melee swing, its death and AIDoflamingoProcedure. setAnimation writes the name
 * into synced entity data and into the local animationprocedure field, and it starts
 * attackAnimTimer; each update counts that timer down so isPoseFinished can report when a pose
 * ends. The base tick copies the synced name into the local field. The procedure controller plays
 * that clip once and then resets the name to "empty". Only while the name is "empty" does the
 * movement controller pick walk, idle, guard, sprint or death.
 */
package net.mcreator.umpremake.entity;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.procedures.AIDoflamingoProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class DoflamingoEntity extends Monster implements GeoEntity {
   /**
    * Both synced strings are registered in the static block at the end, and the data-definition
    * override sets their defaults to "undefined" and "doflamingo".
    */
   public static final EntityDataAccessor<String> ANIMATION;
   public static final EntityDataAccessor<String> TEXTURE;
   private final AnimatableInstanceCache cache;
   /**
    * Name of the clip the procedure controller should play; "empty" means none, which hands the
    * body back to the movement controller.
    */
   public String animationprocedure;
   /**
    * The last name procedurePredicate saw, kept so it can notice a change and restart the
    * controller.
    */
   String prevAnim;
   /**
    * Counted down once per update in the tick override; isPoseFinished turns true when it reaches
    * 0.
    */
   private int attackAnimTimer;

   public DoflamingoEntity(PlayMessages.SpawnEntity packet, Level world) {
      // Used with the spawn message from the spawning-packet override below.
      this((EntityType)umpremakeModEntities.DOFLAMINGO.get(), world);
   }

   public DoflamingoEntity(EntityType<DoflamingoEntity> type, Level world) {
      super(type, world);
      this.cache = GeckoLibUtil.createInstanceCache(this);
      this.animationprocedure = "empty";
      this.prevAnim = "empty";
      this.f_21364_ = 50;
      this.m_21557_(false);
      this.m_274367_(1.0F);
   }

   protected void m_8097_() {
      super.m_8097_();
      // The base-tick sync skips the ANIMATION default "undefined", so a new entity keeps its
      // local "empty" until a real name is set.
      this.f_19804_.m_135372_(ANIMATION, "undefined");
      this.f_19804_.m_135372_(TEXTURE, "doflamingo");
   }

   public void setTexture(String texture) {
      this.f_19804_.m_135381_(TEXTURE, texture);
   }

   public String getTexture() {
      return (String)this.f_19804_.m_135370_(TEXTURE);
   }

   public String getSyncedAnimation() {
      return (String)this.f_19804_.m_135370_(ANIMATION);
   }

   public void setAnimation(String animation) {
      this.f_19804_.m_135381_(ANIMATION, animation);
      this.animationprocedure = animation;
      // Timer lengths per pose: "punch_overhead" sets 50, so isPoseFinished turns true after 50
      // updates. "death" and "both_arm_ground" use 9999, so those poses never finish in practice.
      // "empty" sets 0 and finishes at once, and any unlisted name gets 20.
      switch (animation) {
         case "right_arm_front" -> this.attackAnimTimer = 5;
         case "sword_to_right" -> this.attackAnimTimer = 10;
         case "sword_to_left" -> this.attackAnimTimer = 10;
         case "punch_right" -> this.attackAnimTimer = 10;
         case "punch_left" -> this.attackAnimTimer = 10;
         case "kick_right" -> this.attackAnimTimer = 10;
         case "kick_left" -> this.attackAnimTimer = 10;
         case "punch_overhead" -> this.attackAnimTimer = 50;
         case "sword_overhead" -> this.attackAnimTimer = 50;
         case "both_arm_ground" -> this.attackAnimTimer = 9999;
         case "death" -> this.attackAnimTimer = 9999;
         case "guard" -> this.attackAnimTimer = 10;
         case "negative" -> this.attackAnimTimer = 20;
         case "cancel" -> this.attackAnimTimer = 3;
         case "both_arm_up" -> this.attackAnimTimer = 20;
         default -> this.attackAnimTimer = animation.equals("empty") ? 0 : 20;
      }

   }

   /**
    * Changes only the local field; unlike setAnimation, it neither syncs the name nor resets
    * attackAnimTimer.
    */
   public void setAnimationProcedure(String animationProcedure) {
      this.animationprocedure = animationProcedure;
   }

   public boolean isPoseFinished() {
      return this.attackAnimTimer <= 0;
   }

   public void triggerAnim(String controllerName, String animationName) {
      // controllerName is ignored: every trigger goes through setAnimation and so reaches the
      // procedure controller by name, and this happens only off the client side.
      if (!this.m_9236_().m_5776_()) {
         this.setAnimation(animationName);
      }

   }

   protected void m_8099_() {
      // Attack reach is this mob's width squared, plus the target's width, plus 1.5; with widths
      // of 0.9 and 0.6 that gives 0.81 + 0.6 + 1.5 = 2.91.
      this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 0.8, false) {
         protected double m_6639_(LivingEntity entity) {
            double dist = (double)(this.f_25540_.m_20205_() * this.f_25540_.m_20205_() + entity.m_20205_());
            return dist + 1.5;
         }
      });
      this.f_21346_.m_25352_(2, new HurtByTargetGoal(this, new Class[0]));
      this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal(this, Player.class, false, false));
      this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<Mob>(this, Mob.class, false, false) {
         public boolean m_8036_() {
            if (!super.m_8036_()) return false;
            LivingEntity t = this.f_26050_;
            // With another Doflamingo as the found target, the goal does not start, so Doflamingos
            // never target each other through this goal.
            return !(t instanceof DoflamingoEntity);
         }
      });
      // Starts wandering only while the mob has no target, so a fight does not begin a stroll.
      this.f_21345_.m_25352_(5, new RandomStrollGoal(this, 1.0) {
         public boolean m_8036_() {
            return super.m_8036_() && this.f_25725_.m_5448_() == null;
         }
      });
      this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
      this.f_21345_.m_25352_(7, new FloatGoal(this));
   }

   public static AttributeSupplier.Builder createAttributes() {
      return Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.3).m_22268_(Attributes.f_22276_, 350.0).m_22268_(Attributes.f_22284_, 20.0).m_22268_(Attributes.f_22285_, 1.0).m_22268_(Attributes.f_22281_, 16.0).m_22268_(Attributes.f_22278_, 0.5).m_22268_(Attributes.f_22282_, 0.5).m_22268_(Attributes.f_22277_, 64.0);
   }

   public MobType m_6336_() {
      return MobType.f_21640_;
   }

   public SoundEvent m_7975_(DamageSource ds) {
      // Looked up by name in the Forge sound registry on each call; hurt and death both use the
      // generic sounds.
      return (SoundEvent)ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.hurt"));
   }

   public SoundEvent m_5592_() {
      return (SoundEvent)ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.death"));
   }

   public void m_8119_() {
      super.m_8119_();
      // The timer counts down before the AI procedure runs, so a timer that the procedure sets
      // during this update is first decremented on the next one.
      if (this.attackAnimTimer > 0) {
         --this.attackAnimTimer;
      }

      // The same two effects are cleared before and after the AI procedure, so one applied during
      // the procedure does not outlast the update.
      this.m_21195_(MobEffects.f_19620_);
      this.m_21195_(MobEffects.f_19591_);
      if (!this.m_9236_().f_46443_) {
         AIDoflamingoProcedure.execute(this.m_9236_(), this);
      }

      this.m_6862_(false);
      this.m_21195_(MobEffects.f_19620_);
      this.m_21195_(MobEffects.f_19591_);
   }

   public void m_6075_() {
      super.m_6075_();
      // The synced name overwrites the local field whenever the two differ, except for the initial
      // "undefined".
      String sync = this.getSyncedAnimation();
      if (!sync.equals(this.animationprocedure) && !sync.equals("undefined")) {
         this.animationprocedure = sync;
      }

   }

   public boolean m_7327_(Entity target) {
      // One of four swings is picked at random, and each sets a 10-update timer. The animation is
      // set before super runs, whatever the attack's result.
      List<String> swings = List.of("punch_right", "punch_left", "kick_right", "sword_to_right");
      String chosenSwing = (String)swings.get(ThreadLocalRandom.current().nextInt(swings.size()));
      this.setAnimation(chosenSwing);
      return super.m_7327_(target);
   }

   public void m_6667_(DamageSource source) {
      // The 9999 "death" timer keeps isPoseFinished false, and the death counter is zeroed so the
      // removal below counts from this call.
      this.setAnimation("death");
      this.f_20919_ = 0;
      super.m_6667_(source);
   }

   protected void m_6153_() {
      // Removes the entity on the 40th call after death; the == check makes the removal happen
      // only once.
      ++this.f_20919_;
      if (this.f_20919_ == 40) {
         this.m_142687_(RemovalReason.KILLED);
         this.m_146870_();
      }

   }

   public EntityDimensions m_6972_(Pose pose) {
      // Every pose's size is scaled by 1.524 in both dimensions, so a base of 1.0 by 2.0 becomes
      // 1.524 by 3.048.
      return super.m_6972_(pose).m_20388_(1.524F);
   }

   public Packet<ClientGamePacketListener> m_5654_() {
      return NetworkHooks.getEntitySpawningPacket(this);
   }

   public void m_7380_(CompoundTag tag) {
      super.m_7380_(tag);
      // Saves the local animation name, not the synced one.
      tag.m_128359_("animation", this.animationprocedure);
      tag.m_128359_("Texture", this.getTexture());
   }

   public void m_7378_(CompoundTag tag) {
      super.m_7378_(tag);
      if (tag.m_128441_("animation")) {
         // Restored directly into the field, so attackAnimTimer starts at 0 and ANIMATION keeps
         // its default until the next setAnimation.
         this.animationprocedure = tag.m_128461_("animation");
      }

      if (tag.m_128441_("Texture")) {
         // Goes through setTexture so that the loaded texture is synced as well.
         this.setTexture(tag.m_128461_("Texture"));
      }

   }

   private PlayState movementPredicate(AnimationState<DoflamingoEntity> event) {
      // Acts only when no procedure clip is set; otherwise it stops and leaves the body to the
      // procedure controller.
      if (this.animationprocedure.equals("empty")) {
         // Walk is chosen when the limb swing is at least 0.15 or the state reports movement, and
         // both entity checks after that are false; otherwise the branches below try death, guard,
         // sprint and idle in that order.
         if ((!(Math.abs(event.getLimbSwingAmount()) < 0.15F) || event.isMoving()) && !this.m_21224_() && !this.m_5912_()) {
            return event.setAndContinue(RawAnimation.begin().thenLoop("walk"));
         } else {
            if (this.m_21224_()) {
               return event.setAndContinue(RawAnimation.begin().thenPlay("death"));
            } else if (this.m_21254_()) {
               return event.setAndContinue(RawAnimation.begin().thenLoop("guard"));
            } else if (this.m_5912_()) {
               return event.setAndContinue(RawAnimation.begin().thenLoop("sprint"));
            } else {
               if (this.m_5912_() && event.isMoving()) {
                  return event.setAndContinue(RawAnimation.begin().thenLoop("sprint"));
               }

               return event.setAndContinue(RawAnimation.begin().thenLoop("idle"));
            }
         }
      } else {
         return PlayState.STOP;
      }
   }

   private PlayState procedurePredicate(AnimationState<DoflamingoEntity> event) {
      // Starts a clip when a name is set and the controller has stopped, or when the name differs
      // from the one seen last time; a changed name forces a reset so the new clip restarts from
      // its beginning.
      if (!this.animationprocedure.equals("empty") && event.getController().getAnimationState() == AnimationController.State.STOPPED || !this.animationprocedure.equals(this.prevAnim) && !this.animationprocedure.equals("empty")) {
         if (!this.animationprocedure.equals(this.prevAnim)) {
            event.getController().forceAnimationReset();
         }

         event.getController().setAnimation(RawAnimation.begin().thenPlay(this.animationprocedure));
         // Once the one-shot clip has stopped, the name is cleared to "empty", and the movement
         // controller takes over on its next evaluation.
         if (event.getController().getAnimationState() == AnimationController.State.STOPPED) {
            this.animationprocedure = "empty";
            event.getController().forceAnimationReset();
         }
      } else if (this.animationprocedure.equals("empty")) {
         this.prevAnim = "empty";
         return PlayState.STOP;
      }

      // Recording the name here keeps an unchanged clip that is still playing from being reset on
      // every evaluation.
      this.prevAnim = this.animationprocedure;
      return PlayState.CONTINUE;
   }

   public void registerControllers(AnimatableManager.ControllerRegistrar data) {
      data.add(new AnimationController[]{new AnimationController(this, "movement", 1, this::movementPredicate)});
      data.add(new AnimationController[]{new AnimationController(this, "procedure", 1, this::procedurePredicate)});
   }

   public AnimatableInstanceCache getAnimatableInstanceCache() {
      return this.cache;
   }

   static {
      // Both accessors use the string serializer and are defined once for the class.
      ANIMATION = SynchedEntityData.m_135353_(DoflamingoEntity.class, EntityDataSerializers.f_135030_);
      TEXTURE = SynchedEntityData.m_135353_(DoflamingoEntity.class, EntityDataSerializers.f_135030_);
   }
}
