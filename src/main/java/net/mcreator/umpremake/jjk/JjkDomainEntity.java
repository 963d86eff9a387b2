/*
 * Implements a spherical domain entity whose lifetime follows its JjkDomainType: cast, expand,
 * hold, then collapse, and removal once its age passes totalTicks. Each server tick it looks up
 * its owner and syncs its age for clients. It plays sounds and titles at set ages and captures
 * living entities while a sealed domain expands. It then holds captives inside the radius, pushes
 * other entities out, and passes events to the type's callbacks. Captives are recorded in the
 * instance set and in the static TRAPPED_BY map, which JjkDomainEvents reads to block actions.
 * They are released when collapse begins or the entity is removed, and clients only correct their
 * tick count from the synced age.
 */
package net.mcreator.umpremake.jjk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class JjkDomainEntity extends Entity {
   /**
    * Type id string synced to clients and resolved through JjkDomainTypes.get.
    */
   private static final EntityDataAccessor<String> TYPE = SynchedEntityData.m_135353_(JjkDomainEntity.class, EntityDataSerializers.f_135030_);
   /**
    * Server tick count, mirrored so clients can resync their own counter.
    */
   private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(JjkDomainEntity.class, EntityDataSerializers.f_135028_);
   /**
    * Owner UUID; it stays empty until setOwner is called.
    */
   private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(
      JjkDomainEntity.class, EntityDataSerializers.f_135041_
   );
   // Trapped entity UUID -> UUID of the domain holding it
   private static final Map<UUID, UUID> TRAPPED_BY = new HashMap<>();
   /**
    * UUIDs captured by this domain, kept in step with the TRAPPED_BY entries whose value is this
    * domain's UUID.
    */
   private final Set<UUID> trapped = new HashSet<>();

   public JjkDomainEntity(EntityType<JjkDomainEntity> type, Level level) {
      super(type, level);
      // Turns off physics and render culling for the entity.
      this.f_19794_ = true;
      this.f_19811_ = true;
   }

   protected void m_8097_() {
      // Registered defaults: the Unlimited Void id, age 0 and no owner.
      this.f_19804_.m_135372_(TYPE, JjkDomainTypes.UNLIMITED_VOID.id);
      this.f_19804_.m_135372_(AGE, 0);
      this.f_19804_.m_135372_(OWNER, Optional.empty());
   }

   public void setDomainType(JjkDomainType t) {
      this.f_19804_.m_135381_(TYPE, t.id);
   }

   public JjkDomainType getDomainType() {
      return JjkDomainTypes.get((String)this.f_19804_.m_135370_(TYPE));
   }

   public void setOwner(Entity owner) {
      this.f_19804_.m_135381_(OWNER, Optional.of(owner.m_20148_()));
   }

   public UUID getOwnerUUID() {
      return (UUID)((Optional)this.f_19804_.m_135370_(OWNER)).orElse(null);
   }

   public boolean isOwner(Entity e) {
      UUID o = this.getOwnerUUID();
      return o != null && o.equals(e.m_20148_());
   }

   /**
    * partialTick lets the radius be read between ticks for smooth rendering.
    */
   public float getRadius(float partialTick) {
      return this.getDomainType().radiusAt((float)this.f_19797_ + partialTick);
   }

   /**
    * Static lookup, so it reports entities trapped by any domain, not only this one.
    */
   public static boolean isTrapped(Entity e) {
      return TRAPPED_BY.containsKey(e.m_20148_());
   }

   public void m_8119_() {
      super.m_8119_();
      JjkDomainType type = this.getDomainType();
      if (this.m_9236_().f_46443_) {
         // Resync the client tick counter with the server age when it drifts
         int a = (Integer)this.f_19804_.m_135370_(AGE);
         // Only a gap of more than 3 ticks jumps the counter. A client at 10 with the server at 15
         // (gap 5) takes 15; a gap of 2 is left alone.
         if (Math.abs(a - this.f_19797_) > 3) {
            this.f_19797_ = a;
         }
      } else {
         ServerLevel sl = (ServerLevel)this.m_9236_();
         // Looks the owner up by UUID in this level only, so an owner elsewhere or unloaded counts
         // as missing.
         Entity owner = this.getOwnerUUID() == null ? null : sl.m_8791_(this.getOwnerUUID());
         // A missing owner, including one that was never set, discards the domain at once.
         if (owner == null) {
            this.m_146870_();
         } else {
            // A dead owner skips ahead to collapse. With collapseStart 200 and age 50, the age
            // becomes 200, so the collapse sound and release run later in this same tick.
            if (!owner.m_6084_() && this.f_19797_ < type.collapseStart()) {
               this.f_19797_ = type.collapseStart();
            }

            // Removal happens on the first tick the age exceeds totalTicks, so the tick at exactly
            // totalTicks still runs.
            if (this.f_19797_ > type.totalTicks()) {
               this.m_146870_();
            } else {
               // Written every server tick for the client resync.
               this.f_19804_.m_135381_(AGE, this.f_19797_);
               int age = this.f_19797_;
               float r = type.radiusAt((float)age);
               Vec3 c = this.m_20182_();
               boolean collapsing = age >= type.collapseStart();
               // The base tick has already advanced the counter, so age 1 is the first server
               // tick.
               if (age == 1) {
                  this.play(sl, type.castSound, 3.0F, 1.0F);
                  this.sendTitle(sl, type.castTitle, "", 4, 30, 8);
                  if (owner instanceof LivingEntity) {
                     LivingEntity lo = (LivingEntity)owner;
                     // Resistance V until 10 ticks past expandEnd and Slowness VI for castTicks
                     // ticks; both hide particles and icon.
                     lo.m_7292_(new MobEffectInstance(MobEffects.f_19606_, type.expandEnd() + 10, 4, false, false, false));
                     lo.m_7292_(new MobEffectInstance(MobEffects.f_19597_, type.castTicks, 5, false, false, false));
                  }
               }

               if (age == type.castTicks) {
                  this.play(sl, type.expandSound, 6.0F, 1.0F);
                  this.sendTitle(sl, type.expandTitle, type.expandSubtitle, 2, 40, 14);
               }

               // At collapse every captive is released first, and the collapsing flag then stops
               // the hold and domain-tick steps.
               if (age == type.collapseStart()) {
                  this.play(sl, type.collapseSound, 4.0F, 1.0F);
                  this.releaseAll(sl, type);
               }

               // A radius under 0.1 ends the tick before the scan, so captures, the hold and the
               // callbacks are all skipped.
               if (r < 0.1F) {
                  return;
               }

               // Only sealed types capture, from castTicks through expandEnd + 2. With castTicks
               // 20 and expandEnd 60, that is ages 20 to 62.
               boolean capturing = type.sealed && age >= type.castTicks && age <= type.expandEnd() + 2;
               // Distances are compared squared, avoiding square roots.
               double r2 = (double)r * r;
               // The box is padded 2 blocks past the radius, and the owner is excluded by
               // identity, so the owner is never captured or pushed.
               List<LivingEntity> near = sl.m_6443_(
                  LivingEntity.class, new AABB(c, c).m_82400_((double)r + 2.0), e -> e != owner
               );

               for (LivingEntity e : near) {
                  // Distance is measured from the entity's mid-height, not from its feet.
                  double d2 = e.m_20182_().m_82520_(0.0, (double)e.m_20206_() * 0.5, 0.0).m_82557_(c);
                  boolean isTrapped = this.trapped.contains(e.m_20148_());
                  if (!isTrapped && capturing && d2 <= r2 && !type.isImmune(e)) {
                     this.trapped.add(e.m_20148_());
                     // This overwrites any entry another domain holds for the same entity.
                     TRAPPED_BY.put(e.m_20148_(), this.m_20148_());
                     type.onTrapped(this, e);
                     isTrapped = true;
                  }

                  // After expansion and before collapse, sealed domains eject non-immune,
                  // untrapped entities whose centre is strictly inside the radius.
                  if (!isTrapped && type.sealed && !collapsing && age > type.expandEnd() && d2 < r2 && !type.isImmune(e)) {
                     this.pushOut(e, c, r);
                  }
               }

               if (!collapsing) {
                  Iterator<UUID> it = this.trapped.iterator();

                  while (it.hasNext()) {
                     UUID id = it.next();
                     Entity t = sl.m_8791_(id);
                     // Dead, unloaded or non-living captives are dropped. The two-argument remove
                     // leaves an entry that points at another domain.
                     if (!(t instanceof LivingEntity) || !t.m_6084_()) {
                        TRAPPED_BY.remove(id, this.m_20148_());
                        it.remove();
                     } else {
                        LivingEntity le = (LivingEntity)t;
                        this.keepInside(le, c, r);
                        // During expansion captives are only held inside; onTrappedTick starts
                        // once expansion has ended.
                        if (age > type.expandEnd()) {
                           type.onTrappedTick(this, le);
                        }
                     }
                  }
               }

               if (!collapsing) {
                  // Receives the list already gathered above, which covers the padded box and
                  // excludes the owner.
                  type.onDomainTick(this, sl, owner, c, r, near);
               }
            }
         }
      }
   }

   /**
    * Removes each captive from the static map only where it still points here, and calls
    * onReleased for captives still found as living entities. The set is then cleared.
    */
   private void releaseAll(ServerLevel sl, JjkDomainType type) {
      for (UUID id : this.trapped) {
         TRAPPED_BY.remove(id, this.m_20148_());
         Entity t = sl.m_8791_(id);
         if (t instanceof LivingEntity) {
            type.onReleased(this, (LivingEntity)t);
         }
      }

      this.trapped.clear();
   }

   public void m_142687_(RemovalReason reason) {
      // On server-side removal, remaining captives are released so they do not stay marked as
      // trapped after the domain is gone.
      if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel sl && !this.trapped.isEmpty()) {
         this.releaseAll(sl, this.getDomainType());
      }

      super.m_142687_(reason);
   }

   /**
    * Clamps the entity's centre to limit = max(0.5, r - 0.5 - width/2) from c. With r 10 and width
    * 0.6 the limit is 9.2, so a centre at 12 is moved back to 9.2 along the same direction. A
    * centre within 1e-4 of c is left alone.
    */
   private void keepInside(LivingEntity e, Vec3 c, float r) {
      double half = (double)e.m_20206_() * 0.5;
      double limit = Math.max(0.5, (double)r - 0.5 - (double)e.m_20205_() * 0.5);
      Vec3 d = e.m_20182_().m_82520_(0.0, half, 0.0).m_82546_(c);
      double len = d.m_82553_();
      if (!(len <= limit) && !(len < 1.0E-4)) {
         Vec3 n = d.m_82490_(1.0 / len);
         Vec3 np = c.m_82549_(n.m_82490_(limit)).m_82492_(0.0, half, 0.0);
         moveTo(e, np);
         Vec3 v = e.m_20184_();
         // Only the outward part of the velocity is removed; inward and sideways motion is kept.
         double out = v.m_82526_(n);
         if (out > 0.0) {
            e.m_20256_(v.m_82546_(n.m_82490_(out)));
         }
      }
   }

   /**
    * Places the centre at r + 0.8 + width/2 from c along the entity's direction; with r 10 and
    * width 0.6 that is 11.1. A centre exactly on c is pushed along +x.
    */
   private void pushOut(LivingEntity e, Vec3 c, float r) {
      double half = (double)e.m_20206_() * 0.5;
      Vec3 d = e.m_20182_().m_82520_(0.0, half, 0.0).m_82546_(c);
      double len = d.m_82553_();
      Vec3 n = len < 1.0E-4 ? new Vec3(1.0, 0.0, 0.0) : d.m_82490_(1.0 / len);
      Vec3 np = c.m_82549_(n.m_82490_((double)r + 0.8 + (double)e.m_20205_() * 0.5)).m_82492_(0.0, half, 0.0);
      moveTo(e, np);
   }

   /**
    * Players are teleported through their connection so their client takes the new position; other
    * entities are set directly. Fall distance is reset and the entity is flagged so its motion is
    * resent.
    */
   private static void moveTo(LivingEntity e, Vec3 p) {
      if (e instanceof ServerPlayer) {
         ServerPlayer sp = (ServerPlayer)e;
         sp.f_8906_.m_9774_(p.f_82479_, p.f_82480_, p.f_82481_, sp.m_146908_(), sp.m_146909_());
      } else {
         e.m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
      }

      e.f_19789_ = 0.0F;
      e.f_19864_ = true;
   }

   private void play(ServerLevel sl, Supplier<SoundEvent> s, float volume, float pitch) {
      // A null supplier skips the sound, so a type may leave any cue unset.
      if (s != null) {
         sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), (SoundEvent)s.get(), SoundSource.PLAYERS, volume, pitch);
      }
   }

   private void sendTitle(ServerLevel sl, String title, String subtitle, int in, int stay, int out) {
      // A null or empty title sends nothing, and a null subtitle becomes empty text. Only players
      // in this level within 64 blocks (4096 squared) receive it, with timing sent first, then
      // subtitle, then title.
      if (title != null && !title.isEmpty()) {
         for (ServerPlayer sp : sl.m_6907_()) {
            if (!(sp.m_20280_(this) > 4096.0)) {
               sp.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(in, stay, out));
               sp.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237113_(subtitle == null ? "" : subtitle)));
               sp.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237113_(title)));
            }
         }
      }
   }

   /**
    * Renders at any distance.
    */
   public boolean m_6783_(double d) {
      return true;
   }

   /**
    * Cannot be picked, cannot be pushed, and is immune to all damage.
    */
   public boolean m_6087_() {
      return false;
   }

   public boolean m_6094_() {
      return false;
   }

   public boolean m_6673_(DamageSource source) {
      return true;
   }

   /**
    * Nothing is saved or loaded. A reloaded domain has no owner, so the tick above discards it.
    */
   protected void m_7378_(CompoundTag tag) {
   }

   protected void m_7380_(CompoundTag tag) {
   }

   /**
    * Uses Forge's spawn packet so the client can build the entity.
    */
   public Packet<ClientGamePacketListener> m_5654_() {
      return NetworkHooks.getEntitySpawningPacket(this);
   }
}
