/*
 * A still mob whose body is a list of block states with offsets, held in one synchronized
 * CompoundTag under BLOCKS. initDefaultBody fills that tag through add. getBlocksList decodes it
 * back into BlockSnapshot records. computeBodyBox turns those records into the box that each
 * m_8119_ call applies. The owner is only a UUID, resolved when needed by getOwnerEntity. Both the
 * owner and the body tag are written to the entity's CompoundTag in m_7380_ and read back in
 * m_7378_.
 */
package net.mcreator.umpremake.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.mcreator.umpremake.init.umpremakeModBlocks;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class WaxChampionEntity extends Mob {
   /**
    * Synchronized slot holding the whole body as one CompoundTag; it starts as an empty tag from
    * m_8097_ and is replaced whole by initDefaultBody and m_7378_.
    */
   public static final EntityDataAccessor<CompoundTag> BLOCKS;
   /**
    * Not synchronized; only m_7380_ and m_7378_ persist it.
    */
   private UUID ownerUUID;
   /**
    * Filled by getOwnerEntity and reused while its m_6084_ check passes; never saved.
    */
   private LivingEntity cachedOwner;

   public WaxChampionEntity(EntityType<? extends WaxChampionEntity> type, Level level) {
      super(type, level);
      this.m_21557_(true);
      this.m_20331_(true);
      this.m_6842_(false);
      this.m_20242_(true);
      this.m_21530_();
   }

   public static AttributeSupplier.Builder createAttributes() {
      return m_21552_().m_22268_(Attributes.f_22276_, 1.0).m_22268_(Attributes.f_22279_, 0.0).m_22268_(Attributes.f_22278_, 1.0).m_22268_(Attributes.f_22284_, 0.0).m_22268_(Attributes.f_22281_, 0.0);
   }

   protected void m_8097_() {
      super.m_8097_();
      this.f_19804_.m_135372_(BLOCKS, new CompoundTag());
   }

   public void setOwner(UUID owner) {
      this.ownerUUID = owner;
   }

   public UUID getOwner() {
      return this.ownerUUID;
   }

   public LivingEntity getOwnerEntity() {
      // The cached owner is returned only while m_6084_ is true. Otherwise the UUID is looked up
      // again, which works only on a ServerLevel, so with no UUID or on another level the result
      // is null.
      if (this.cachedOwner != null && this.cachedOwner.m_6084_()) {
         return this.cachedOwner;
      } else if (this.ownerUUID != null && this.m_9236_() instanceof ServerLevel serverLevel) {
         Entity e = serverLevel.m_8791_(this.ownerUUID);
         // An entity found that is not a LivingEntity gives null and leaves the cache as it was.
         if (e instanceof LivingEntity living) {
            this.cachedOwner = living;
            return living;
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Replaces the body with a fixed layout of 22 entries, 20 baseWax and 2 glassState, with X
    * offsets from -2 to 2 and Y offsets from 0 to 6.
    */
   public void initDefaultBody() {
      Block waxBlock = (Block)umpremakeModBlocks.WAX_BLOCK.get();
      BlockState baseWax = waxBlock.m_49966_();
      BlockState glassState = Blocks.f_50058_.m_49966_();
      CompoundTag bodyTag = new CompoundTag();
      ListTag list = new ListTag();
      add(list, baseWax, -0.5, 0.0, 0.0);
      add(list, baseWax, 0.5, 0.0, 0.0);
      add(list, baseWax, -0.5, 1.0, 0.0);
      add(list, baseWax, 0.5, 1.0, 0.0);

      // The two passes of x give rows at heights 2 and 3, each three wide at dx -1, 0 and 1.
      for(int x = 0; x < 2; ++x) {
         for(int dx = -1; dx <= 1; ++dx) {
            add(list, baseWax, (double)dx, 2.0 + (double)x, 0.0);
         }
      }

      add(list, baseWax, -1.0, 4.0, 0.0);
      add(list, baseWax, 0.0, 4.0, 0.0);
      add(list, baseWax, 1.0, 4.0, 0.0);
      add(list, baseWax, -2.0, 2.0, 0.0);
      add(list, baseWax, -2.0, 3.0, 0.0);
      add(list, baseWax, 2.0, 2.0, 0.0);
      add(list, baseWax, 2.0, 3.0, 0.0);
      add(list, baseWax, 0.0, 5.0, 0.0);
      // The two glassState entries and the wax entry after them sit at negative Z offsets (-0.3
      // and -0.6), so the body is not flat; the -0.6 entry makes computeBodyBox reach Z -1.1.
      add(list, glassState, -0.5, 5.0, -0.3);
      add(list, glassState, 0.5, 5.0, -0.3);
      add(list, baseWax, 0.0, 5.0, -0.6);
      add(list, baseWax, 0.0, 6.0, 0.0);
      bodyTag.m_128365_("blocks", list);
      // Setting the tag through the synchronized slot is what makes the new body visible to
      // getBlocksList and computeBodyBox.
      this.f_19804_.m_135381_(BLOCKS, bodyTag);
   }

   /**
    * Each entry stores the state's NBT under "state" and the three offsets as doubles under "ox",
    * "oy" and "oz", the keys getBlocksList reads back.
    */
   private static void add(ListTag list, BlockState state, double ox, double oy, double oz) {
      CompoundTag t = new CompoundTag();
      t.m_128365_("state", NbtUtils.m_129202_(state));
      t.m_128347_("ox", ox);
      t.m_128347_("oy", oy);
      t.m_128347_("oz", oz);
      list.add(t);
   }

   public List<BlockSnapshot> getBlocksList() {
      CompoundTag body = (CompoundTag)this.f_19804_.m_135370_(BLOCKS);
      // A tag without "blocks", such as the empty default, gives an empty immutable list.
      if (body != null && body.m_128441_("blocks")) {
         List<BlockSnapshot> out = new ArrayList();
         // Element type 10 selects the CompoundTag entries that add writes.
         ListTag list = body.m_128437_("blocks", 10);

         for(int i = 0; i < list.size(); ++i) {
            CompoundTag t = list.m_128728_(i);
            // The state is decoded against the level's block registry on every call, so each call
            // builds fresh records.
            BlockState state = NbtUtils.m_247651_(this.m_9236_().m_246945_(Registries.f_256747_), t.m_128469_("state"));
            double ox = t.m_128459_("ox");
            double oy = t.m_128459_("oy");
            double oz = t.m_128459_("oz");
            out.add(new BlockSnapshot(state, ox, oy, oz));
         }

         return out;
      } else {
         return List.of();
      }
   }

   /**
    * Each snapshot counts as a unit cube centred on its offset, so the box is the union of ox±0.5,
    * oy±0.5 and oz±0.5. For the default body, X runs from -2.5 to 2.5, Y from -0.5 to 6.5 and Z
    * from -1.1 to 0.5, and these are added to m_20185_, m_20186_ and m_20189_. With no snapshots,
    * the current m_20191_ box is returned.
    */
   public AABB computeBodyBox() {
      List<BlockSnapshot> boxes = this.getBlocksList();
      if (boxes != null && !boxes.isEmpty()) {
         double minX = 0.0;
         double minY = 0.0;
         double minZ = 0.0;
         double maxX = 0.0;
         double maxY = 0.0;
         double maxZ = 0.0;
         // The first snapshot seeds the bounds, so the starting zeros never widen the box toward
         // the origin.
         boolean first = true;

         for(BlockSnapshot b : boxes) {
            if (first) {
               minX = b.ox - 0.5;
               minY = b.oy - 0.5;
               minZ = b.oz - 0.5;
               maxX = b.ox + 0.5;
               maxY = b.oy + 0.5;
               maxZ = b.oz + 0.5;
               first = false;
            } else {
               minX = Math.min(minX, b.ox - 0.5);
               minY = Math.min(minY, b.oy - 0.5);
               minZ = Math.min(minZ, b.oz - 0.5);
               maxX = Math.max(maxX, b.ox + 0.5);
               maxY = Math.max(maxY, b.oy + 0.5);
               maxZ = Math.max(maxZ, b.oz + 0.5);
            }
         }

         return new AABB(this.m_20185_() + minX, this.m_20186_() + minY, this.m_20189_() + minZ, this.m_20185_() + maxX, this.m_20186_() + maxY, this.m_20189_() + maxZ);
      } else {
         return this.m_20191_();
      }
   }

   public void m_8119_() {
      // Calls the superclass m_6075_ rather than super.m_8119_, then passes Vec3.f_82478_ to
      // m_20256_ and resets the box from computeBodyBox, so the box follows the body on each call.
      super.m_6075_();
      this.m_20256_(Vec3.f_82478_);
      this.m_20011_(this.computeBodyBox());
   }

   protected void m_8099_() {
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

   public void m_7380_(CompoundTag tag) {
      super.m_7380_(tag);
      // Owner is written only when set; Body is always written, the empty tag included.
      if (this.ownerUUID != null) {
         tag.m_128362_("Owner", this.ownerUUID);
      }

      tag.m_128365_("Body", (CompoundTag)this.f_19804_.m_135370_(BLOCKS));
   }

   public void m_7378_(CompoundTag tag) {
      super.m_7378_(tag);
      if (tag.m_128403_("Owner")) {
         this.ownerUUID = tag.m_128342_("Owner");
      }

      // Without a Body key the empty tag from m_8097_ stays, and the champion has no blocks until
      // initDefaultBody runs.
      if (tag.m_128441_("Body")) {
         this.f_19804_.m_135381_(BLOCKS, tag.m_128469_("Body"));
      }
   }

   public Packet<ClientGamePacketListener> m_5654_() {
      return NetworkHooks.getEntitySpawningPacket(this);
   }

   static {
      BLOCKS = SynchedEntityData.m_135353_(WaxChampionEntity.class, EntityDataSerializers.f_135042_);
   }

   /**
    * Decoded body entry whose offsets are relative to the m_20185_, m_20186_ and m_20189_ values,
    * as computeBodyBox uses them.
    */
   public static record BlockSnapshot(BlockState state, double ox, double oy, double oz) {
   }
}
