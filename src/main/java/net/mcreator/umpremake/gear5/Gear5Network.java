/*
 * Sets up a Forge network channel that carries seven kinds of server-to-client messages, and
 * provides static send helpers for server code. The mod-bus common setup event queues init, which
 * creates the channel once and registers each message class with its buffer constructor, encode
 * method and handle method. Server code calls a send helper, which builds a message and picks
 * recipients: one player, everyone tracking an entity plus that entity, or players near a point.
 * Every helper does nothing while CHANNEL is still null. On the client, each handle hands its
 * decoded values to one client-side class through work queued on the main thread.
 */
package net.mcreator.umpremake.gear5;

import java.util.function.Supplier;

import net.mcreator.umpremake.gear5.client.Gear5ClientCinematic;
import net.mcreator.umpremake.gear5.client.Gear5ClientData;
import net.mcreator.umpremake.gear5.client.Gear5Shake;
import net.mcreator.umpremake.gear5.client.NpcAnimClient;
import net.mcreator.umpremake.gear5.client.NpcGear5ClientCinematic;
import net.mcreator.umpremake.gear5.client.anim.Gear5PlayerAnim;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Registered on the MOD bus so that onSetup receives FMLCommonSetupEvent.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Gear5Network {
   private static final String PROTOCOL = "1";
   /**
    * Stays null until init runs, and every send helper checks it, so sends made before setup
    * finishes are dropped without an error.
    */
   public static SimpleChannel CHANNEL;

   private Gear5Network() {
   }

   @SubscribeEvent
   public static void onSetup(FMLCommonSetupEvent e) {
      // enqueueWork delays init until Forge runs queued setup work on the main thread, rather than
      // running it on a parallel setup thread.
      e.enqueueWork(Gear5Network::init);
   }

   private static void init() {
      // Makes init idempotent: a second call returns at once instead of creating and registering a
      // second channel.
      if (CHANNEL != null) {
         return;
      } else {
         // The version supplier and both acceptance predicates all use "1", so a peer whose
         // channel reports any other version is refused.
         CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("umpremake", "gear5"), () -> {
            return "1";
         }, (v) -> {
            return "1".equals(v);
         }, (v) -> {
            return "1".equals(v);
         });
         // Ids are handed out in registration order: SyncMsg 0, ShakeMsg 1, CineMsg 2, AnimMsg 3,
         // NpcAnimMsg 4, NpcCineMsg 5, NpcCineStopMsg 6. Inserting or reordering a line below
         // shifts the ids of every later message, so both sides must run the same order.
         int id = 0;
         // In each registration, the buffer constructor is the decoder, encode writes the fields,
         // and handle is the consumer run for each received message.
         CHANNEL.messageBuilder(Gear5Network.SyncMsg.class, id++, NetworkDirection.PLAY_TO_CLIENT).decoder(Gear5Network.SyncMsg::new).encoder(Gear5Network.SyncMsg::encode).consumerMainThread(Gear5Network.SyncMsg::handle).add();
         CHANNEL.messageBuilder(Gear5Network.ShakeMsg.class, id++, NetworkDirection.PLAY_TO_CLIENT).decoder(Gear5Network.ShakeMsg::new).encoder(Gear5Network.ShakeMsg::encode).consumerMainThread(Gear5Network.ShakeMsg::handle).add();
         CHANNEL.messageBuilder(Gear5Network.CineMsg.class, id++, NetworkDirection.PLAY_TO_CLIENT).decoder(Gear5Network.CineMsg::new).encoder(Gear5Network.CineMsg::encode).consumerMainThread(Gear5Network.CineMsg::handle).add();
         CHANNEL.messageBuilder(Gear5Network.AnimMsg.class, id++, NetworkDirection.PLAY_TO_CLIENT).decoder(Gear5Network.AnimMsg::new).encoder(Gear5Network.AnimMsg::encode).consumerMainThread(Gear5Network.AnimMsg::handle).add();
         CHANNEL.messageBuilder(Gear5Network.NpcAnimMsg.class, id++, NetworkDirection.PLAY_TO_CLIENT).decoder(Gear5Network.NpcAnimMsg::new).encoder(Gear5Network.NpcAnimMsg::encode).consumerMainThread(Gear5Network.NpcAnimMsg::handle).add();
         CHANNEL.messageBuilder(Gear5Network.NpcCineMsg.class, id++, NetworkDirection.PLAY_TO_CLIENT).decoder(Gear5Network.NpcCineMsg::new).encoder(Gear5Network.NpcCineMsg::encode).consumerMainThread(Gear5Network.NpcCineMsg::handle).add();
         CHANNEL.messageBuilder(Gear5Network.NpcCineStopMsg.class, id++, NetworkDirection.PLAY_TO_CLIENT).decoder(Gear5Network.NpcCineStopMsg::new).encoder(Gear5Network.NpcCineStopMsg::encode).consumerMainThread(Gear5Network.NpcCineStopMsg::handle).add();
      }
   }

   /**
    * Sends p's flags to p and to every client tracking p, tagged with the id from p.m_19879_() so
    * that receivers can match it to their copy of the entity.
    */
   public static void sendSync(ServerPlayer p, int flags) {
      if (CHANNEL != null) {
         CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> {
            return p;
         }), new Gear5Network.SyncMsg(p.m_19879_(), flags));
      }
   }

   /**
    * Sends to one viewer only, for any entity id the caller supplies, so one client can be told
    * about an entity other than itself.
    */
   public static void sendSyncTo(ServerPlayer viewer, int entityId, int flags) {
      if (CHANNEL != null) {
         CHANNEL.send(PacketDistributor.PLAYER.with(() -> {
            return viewer;
         }), new Gear5Network.SyncMsg(entityId, flags));
      }
   }

   /**
    * Reaches players in the level's dimension within radius of at; the message holds only the
    * strength, not the position.
    */
   public static void shake(ServerLevel level, Vec3 at, double radius, float strength) {
      if (CHANNEL != null) {
         CHANNEL.send(PacketDistributor.NEAR.with(() -> {
            return new PacketDistributor.TargetPoint(at.f_82479_, at.f_82480_, at.f_82481_, radius, level.m_46472_());
         }), new Gear5Network.ShakeMsg(strength));
      }
   }

   /**
    * Skips the send when e or clip is null, because encode cannot write a null string.
    */
   public static void sendNpcAnim(LivingEntity e, String clip) {
      if (CHANNEL != null && e != null && clip != null) {
         CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> {
            return e;
         }), new Gear5Network.NpcAnimMsg(e.m_19879_(), clip));
      }
   }

   /**
    * Only p receives this, unlike sendAnim and sendSync, which also reach trackers.
    */
   public static void sendCine(ServerPlayer p, int duration) {
      if (CHANNEL != null) {
         CHANNEL.send(PacketDistributor.PLAYER.with(() -> {
            return p;
         }), new Gear5Network.CineMsg(duration));
      }
   }

   /**
    * standId, npcId and startTime pass through unchanged to NpcGear5ClientCinematic.start on each
    * nearby client.
    */
   public static void sendNpcCine(ServerLevel level, Vec3 at, double radius, int duration, int standId, int npcId, long startTime) {
      if (CHANNEL != null) {
         CHANNEL.send(PacketDistributor.NEAR.with(() -> {
            return new PacketDistributor.TargetPoint(at.f_82479_, at.f_82480_, at.f_82481_, radius, level.m_46472_());
         }), new Gear5Network.NpcCineMsg(duration, standId, npcId, startTime));
      }
   }

   /**
    * Recipients are chosen by their position when this call is made, regardless of which players
    * received the earlier NpcCineMsg.
    */
   public static void sendNpcCineStop(ServerLevel level, Vec3 at, double radius) {
      if (CHANNEL != null) {
         CHANNEL.send(PacketDistributor.NEAR.with(() -> {
            return new PacketDistributor.TargetPoint(at.f_82479_, at.f_82480_, at.f_82481_, radius, level.m_46472_());
         }), new Gear5Network.NpcCineStopMsg());
      }
   }

   public static void sendAnim(ServerPlayer p, int anim, boolean mirror) {
      if (CHANNEL != null) {
         CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> {
            return p;
         }), new Gear5Network.AnimMsg(p.m_19879_(), anim, mirror));
      }
   }

   /**
    * Carries an entity id and its flags word to Gear5ClientData.
    */
   public static class SyncMsg {
      private final int entityId;
      private final int flags;

      public SyncMsg(int entityId, int flags) {
         this.entityId = entityId;
         this.flags = flags;
      }

      /**
       * Reads the fields in the same order that encode writes them; that order is the whole wire
       * format, so the two methods must change together.
       */
      public SyncMsg(FriendlyByteBuf buf) {
         this.entityId = buf.m_130242_();
         this.flags = buf.m_130242_();
      }

      public void encode(FriendlyByteBuf buf) {
         buf.m_130130_(this.entityId);
         buf.m_130130_(this.flags);
      }

      /**
       * Copies the fields into locals before queuing, so the queued work holds plain values rather
       * than the message.
       */
      public boolean handle(Supplier<NetworkEvent.Context> ctx) {
         int id = this.entityId, f = this.flags;
         ctx.get().enqueueWork(() -> {
            // The nested supplier keeps the client-class reference inside a lambda that is only
            // evaluated on the CLIENT dist, so a dedicated server never loads Gear5ClientData.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> {
               return () -> {
                  Gear5ClientData.set(id, f);
               };
            });
         });
         // Marks the packet handled so Forge does not treat it as unhandled; the queued work may
         // run after this returns.
         ctx.get().setPacketHandled(true);
         return true;
      }
   }

   /**
    * Starts the local player's cinematic for duration, sent only to the affected player.
    */
   public static class CineMsg {
      private final int duration;

      public CineMsg(int duration) {
         this.duration = duration;
      }

      public CineMsg(FriendlyByteBuf buf) {
         this.duration = buf.m_130242_();
      }

      public void encode(FriendlyByteBuf buf) {
         buf.m_130130_(this.duration);
      }

      /**
       * Same pattern as SyncMsg.handle: copy, queue a client-only call, mark handled.
       */
      public boolean handle(Supplier<NetworkEvent.Context> ctx) {
         int d = this.duration;
         ctx.get().enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> {
               return () -> {
                  Gear5ClientCinematic.start(d);
               };
            });
         });
         ctx.get().setPacketHandled(true);
         return true;
      }
   }

   /**
    * Starts an animation on the entity with entityId; mirror is sent as the final field.
    */
   public static class AnimMsg {
      private final int entityId;
      private final int anim;
      private final boolean mirror;

      public AnimMsg(int entityId, int anim, boolean mirror) {
         this.entityId = entityId;
         this.anim = anim;
         this.mirror = mirror;
      }

      /**
       * Two ints followed by a boolean, matching the write order in encode.
       */
      public AnimMsg(FriendlyByteBuf buf) {
         this.entityId = buf.m_130242_();
         this.anim = buf.m_130242_();
         this.mirror = buf.readBoolean();
      }

      public void encode(FriendlyByteBuf buf) {
         buf.m_130130_(this.entityId);
         buf.m_130130_(this.anim);
         buf.writeBoolean(this.mirror);
      }

      public boolean handle(Supplier<NetworkEvent.Context> ctx) {
         int id = this.entityId, a = this.anim;
         boolean m = this.mirror;
         ctx.get().enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> {
               return () -> {
                  Gear5PlayerAnim.start(id, a, m);
               };
            });
         });
         ctx.get().setPacketHandled(true);
         return true;
      }
   }

   /**
    * Carries a clip name for an entity, applied on the client by NpcAnimClient.
    */
   public static class NpcAnimMsg {
      private final int entityId;
      private final String clip;

      public NpcAnimMsg(int entityId, String clip) {
         this.entityId = entityId;
         this.clip = clip;
      }

      /**
       * Both the read here and the write in encode pass 64 with the string; keep the two values
       * equal when changing either.
       */
      public NpcAnimMsg(FriendlyByteBuf buf) {
         this.entityId = buf.m_130242_();
         this.clip = buf.m_130136_(64);
      }

      public void encode(FriendlyByteBuf buf) {
         buf.m_130130_(this.entityId);
         buf.m_130072_(this.clip, 64);
      }

      public boolean handle(Supplier<NetworkEvent.Context> ctx) {
         int id = this.entityId;
         String c = this.clip;
         ctx.get().enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> {
               return () -> {
                  NpcAnimClient.apply(id, c);
               };
            });
         });
         ctx.get().setPacketHandled(true);
         return true;
      }
   }

   /**
    * Carries only a float strength, added to Gear5Shake on each receiving client.
    */
   public static class ShakeMsg {
      private final float strength;

      public ShakeMsg(float strength) {
         this.strength = strength;
      }

      public ShakeMsg(FriendlyByteBuf buf) {
         // The float is read and written as is, with no range check, so the client receives
         // exactly what shake was given.
         this.strength = buf.readFloat();
      }

      public void encode(FriendlyByteBuf buf) {
         buf.writeFloat(this.strength);
      }

      public boolean handle(Supplier<NetworkEvent.Context> ctx) {
         float s = this.strength;
         ctx.get().enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> {
               return () -> {
                  Gear5Shake.add(s);
               };
            });
         });
         ctx.get().setPacketHandled(true);
         return true;
      }
   }

   /**
    * Carries the duration, two entity ids and a long start time for a cinematic shared by nearby
    * clients.
    */
   public static class NpcCineMsg {
      private final int duration;
      private final int standId;
      private final int npcId;
      private final long startTime;

      public NpcCineMsg(int duration, int standId, int npcId, long startTime) {
         this.duration = duration;
         this.standId = standId;
         this.npcId = npcId;
         this.startTime = startTime;
      }

      /**
       * Three ints, then the long startTime last; the order must match encode.
       */
      public NpcCineMsg(FriendlyByteBuf buf) {
         this.duration = buf.m_130242_();
         this.standId = buf.m_130242_();
         this.npcId = buf.m_130242_();
         this.startTime = buf.readLong();
      }

      public void encode(FriendlyByteBuf buf) {
         buf.m_130130_(this.duration);
         buf.m_130130_(this.standId);
         buf.m_130130_(this.npcId);
         buf.writeLong(this.startTime);
      }

      /**
       * All four values are copied before queuing and forwarded in the same order to
       * NpcGear5ClientCinematic.start.
       */
      public boolean handle(Supplier<NetworkEvent.Context> ctx) {
         int d = this.duration, s = this.standId, n = this.npcId;
         long t = this.startTime;
         ctx.get().enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> {
               return () -> {
                  NpcGear5ClientCinematic.start(d, s, n, t);
               };
            });
         });
         ctx.get().setPacketHandled(true);
         return true;
      }
   }

   /**
    * Has no payload: the message type itself is the signal to stop.
    */
   public static class NpcCineStopMsg {
      public NpcCineStopMsg() {
      }

      /**
       * Reads nothing, but still takes a buffer so that it fits the decoder signature used in
       * init.
       */
      public NpcCineStopMsg(FriendlyByteBuf buf) {
      }

      public void encode(FriendlyByteBuf buf) {
      }

      /**
       * Same queue-and-mark pattern; NpcGear5ClientCinematic.stop is only reached on the client.
       */
      public boolean handle(Supplier<NetworkEvent.Context> ctx) {
         ctx.get().enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> {
               return () -> {
                  NpcGear5ClientCinematic.stop();
               };
            });
         });
         ctx.get().setPacketHandled(true);
         return true;
      }
   }
}
