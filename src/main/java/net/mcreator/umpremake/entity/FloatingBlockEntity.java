/*
 * Lifts a group of world blocks into one entity that flies, spins and later sets the blocks back
 * down. createFromBlocks removes the blocks, stores each state with its offset from the group's
 * center and spawns the entity. Each tick then turns a quaternion, steps a separate velocity with
 * either a lift-and-sway or a falling model, and moves; on landing or timeout it places the blocks
 * at the new spot, sets off an explosion and discards itself. The block list reaches clients as a
 * synced tag built by the same writer used for saving, and clients rebuild the list whenever that
 * tag changes.
 */
package net.mcreator.umpremake.entity;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.umpremake.init.umpremakeModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class FloatingBlockEntity extends Entity {
   public static final EntityDataAccessor<CompoundTag> BLOCK_DATA = SynchedEntityData.m_135353_(FloatingBlockEntity.class, EntityDataSerializers.f_135042_);
   public static final EntityDataAccessor<Float> ROTATION_X = SynchedEntityData.m_135353_(FloatingBlockEntity.class, EntityDataSerializers.f_135029_);
   public static final EntityDataAccessor<Float> ROTATION_Y = SynchedEntityData.m_135353_(FloatingBlockEntity.class, EntityDataSerializers.f_135029_);
   public static final EntityDataAccessor<Float> ROTATION_Z = SynchedEntityData.m_135353_(FloatingBlockEntity.class, EntityDataSerializers.f_135029_);
   
   /**
    * Each entry is a carried state with its offset from the entity position; getBlocks hands out
    * this same list.
    */
   private List<BlockData> blocks = new ArrayList();
   /**
    * Accumulated orientation, changed in place each tick by rotationSpeed.
    */
   private Quaternionf rotation = new Quaternionf();
   /**
    * Degrees per tick about each local axis; it stays zero until setPhysicsProperties supplies a
    * vector.
    */
   private Vector3f rotationSpeed;
   /**
    * Picks the falling model, a 100-tick limit and a larger explosion, instead of the floating
    * model with a 400-tick limit.
    */
   private boolean meteorLike;
   private int age;
   
   // 飞行速度和物理参数
   private Vec3 velocity = Vec3.f_82478_;  // 飞行速度
   private static final double GRAVITY = -0.05;  // 重力加速度
   private static final double FLOAT_STRENGTH = 0.08;  // 升力强度
   /**
    * In the meteor model velocity settles where (v − 0.075) × 0.98 = v, about −3.675 blocks per
    * tick, since only upward speed is capped.
    */
   private static final double DRAG = 0.98;  // 空气阻力
   
   public FloatingBlockEntity(EntityType<?> entityType, Level level) {
      super(entityType, level);
      this.rotationSpeed = new Vector3f(0.0F, 0.0F, 0.0F);
      this.meteorLike = false;
      this.age = 0;
      // With gravity off, all vertical motion comes from the velocity field.
      this.m_20242_(true);
   }
   
   protected void m_8097_() {
      this.f_19804_.m_135372_(BLOCK_DATA, new CompoundTag());
      this.f_19804_.m_135372_(ROTATION_X, 0.0F);
      this.f_19804_.m_135372_(ROTATION_Y, 0.0F);
      this.f_19804_.m_135372_(ROTATION_Z, 0.0F);
   }
   
   @Override
   public void m_7350_(EntityDataAccessor<?> key) {
      super.m_7350_(key);
      // Clients rebuild their list from the synced tag; on the server the list is its source.
      if (BLOCK_DATA.equals(key) && this.m_9236_().m_5776_()) {
         this.m_7378_(this.f_19804_.m_135370_(BLOCK_DATA));
      }
   }
   
   public static FloatingBlockEntity createFromBlocks(Level level, List<BlockPos> blockPositions) {
      // Returns null on a client, for an empty list, or when every position holds air; in that
      // last case no block is removed.
      if (!blockPositions.isEmpty() && !level.m_5776_()) {
         Vec3 center = Vec3.f_82478_;
         
         for (BlockPos pos : blockPositions) {
            center = center.m_82520_(
               (double)pos.m_123341_() + 0.5, 
               (double)pos.m_123342_() + 0.5, 
               (double)pos.m_123343_() + 0.5
            );
         }
         
         // The center is the mean of block centers, air included: blocks at (0,64,0) and (2,64,0)
         // give (1.5,64.5,0.5) and offsets (−1,0,0) and (1,0,0).
         center = center.m_82490_(1.0 / (double)blockPositions.size());
         FloatingBlockEntity entity = new FloatingBlockEntity((EntityType)umpremakeModEntities.FLOATING_BLOCK.get(), level);
         entity.m_146884_(center);
         
         for (BlockPos pos : blockPositions) {
            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_()) {
               Vec3 offset = new Vec3(
                  (double)pos.m_123341_() + 0.5 - center.f_82479_, 
                  (double)pos.m_123342_() + 0.5 - center.f_82480_, 
                  (double)pos.m_123343_() + 0.5 - center.f_82481_
               );
               entity.blocks.add(new BlockData(state, offset));
               // Each captured block is removed from the world at once, so from then on its state
               // exists only in this entity until it is placed again.
               level.m_7471_(pos, false);
            }
         }
         
         if (entity.blocks.isEmpty()) {
            return null;
         } else {
            // BLOCK_DATA is filled before the entity is added, so its first synced data already
            // carries the blocks.
            entity.syncBlocks();
            level.m_7967_(entity);
            return entity;
         }
      } else {
         return null;
      }
   }
   
   // 设置物理属性
   public void setPhysicsProperties(Vec3 initialVelocity, Vector3f rotSpeed, boolean meteor) {
      // Sets both the internal velocity and the entity motion; without this call the entity flies
      // from zero velocity with zero spin.
      this.velocity = initialVelocity;
      this.rotationSpeed = rotSpeed;
      this.meteorLike = meteor;
      this.m_20256_(initialVelocity);
   }
   
   // 重写主要的tick方法
   @Override
   public void m_8119_() {
      super.m_8119_();
      // Age drives the sway phase, the particle cadence and the timeout.
      this.age++;
      
      // 更新旋转
      this.rotation.rotateLocalX((float)Math.toRadians((double)this.rotationSpeed.x));
      // Turns about the local X, then Y, then Z axis by the per-tick degrees converted to radians;
      // the order matters because quaternion turns do not commute.
      this.rotation.rotateLocalY((float)Math.toRadians((double)this.rotationSpeed.y));
      this.rotation.rotateLocalZ((float)Math.toRadians((double)this.rotationSpeed.z));
      // Rotation is synced as Euler angles through the float accessors; the quaternion itself
      // never reaches clients.
      this.syncRotation();
      
      // 物理更新
      if (this.meteorLike) {
         // 陨石:受重力影响下落
         this.velocity = this.velocity.m_82520_(0.0, GRAVITY * 1.5, 0.0);  // 加速下落
      } else {
         // 普通漂浮方块:轻微上升,有轻微摆动
         this.velocity = this.velocity.m_82520_(0.0, FLOAT_STRENGTH, 0.0);  // 向上的升力
         
         // 添加水平方向的轻微摆动
         double swayX = Math.cos(this.age * 0.02) * 0.01;
         // The sway phase advances 0.02 radians per tick, so the sideways push of 0.01 per tick
         // goes round once in about 314 ticks.
         double swayZ = Math.sin(this.age * 0.02) * 0.01;
         this.velocity = this.velocity.m_82520_(swayX, 0.0, swayZ);
      }
      
      // 应用空气阻力
      this.velocity = this.velocity.m_82490_(DRAG);
      
      // 限制最大速度
      if (!meteorLike && this.velocity.f_82480_ > 0.15) {
         // From rest a floating block hits this cap on the second tick: 0.08 × 0.98 = 0.0784, then
         // 0.1584 × 0.98 ≈ 0.155, clamped to 0.15.
         this.velocity = new Vec3(this.velocity.f_82479_, 0.15, this.velocity.f_82481_);
      }
      
      // 应用速度
      this.m_20256_(this.velocity);
      
      // 更新位置
      this.m_6478_(MoverType.SELF, this.velocity);
      
      // 碰撞检测
      if (this.m_20096_() || this.age > (this.meteorLike ? 100 : 400)) {
         // Landing after the move, or passing 100 ticks for meteors or 400 for floating blocks,
         // ends the flight in the same tick.
         this.placeBlocksAndRemove();
      }
      
      // 生成粒子效果
      if (!this.m_9236_().m_5776_() && this.age % 5 == 0) {
         // The cast holds because client levels are ruled out just above; a puff every 5 ticks
         // marks the path.
         ServerLevel serverLevel = (ServerLevel)this.m_9236_();
         serverLevel.m_8767_(
            ParticleTypes.f_123762_, 
            this.m_20185_(), 
            this.m_20186_(), 
            this.m_20189_(), 
            1, 
            0.1, 
            0.1, 
            0.1, 
            0.01
         );
      }
   }
   
   private void syncRotation() {
      // Converts the quaternion to angles about X, Y and Z in degrees with the atan2 and asin
      // formulas, so the Y angle stays within ±90°.
      float[] angles = new float[]{
         (float)Math.toDegrees(Math.atan2(
            (double)(2.0F * (rotation.w() * rotation.x() + rotation.y() * rotation.z())), 
            (double)(1.0F - 2.0F * (rotation.x() * rotation.x() + rotation.y() * rotation.y()))
         )),
         (float)Math.toDegrees(Math.asin(
            (double)(2.0F * (rotation.w() * rotation.y() - rotation.z() * rotation.x()))
         )),
         (float)Math.toDegrees(Math.atan2(
            (double)(2.0F * (rotation.w() * rotation.z() + rotation.x() * rotation.y())), 
            (double)(1.0F - 2.0F * (rotation.y() * rotation.y() + rotation.z() * rotation.z()))
         ))};
      this.f_19804_.m_135381_(ROTATION_X, Float.valueOf(angles[0]));
      this.f_19804_.m_135381_(ROTATION_Y, Float.valueOf(angles[1]));
      this.f_19804_.m_135381_(ROTATION_Z, Float.valueOf(angles[2]));
   }
   
   // The block list reaches clients only through BLOCK_DATA, in the form m_7378_ reads back.
   private void syncBlocks() {
      CompoundTag data = new CompoundTag();
      this.m_7380_(data);
      this.f_19804_.m_135381_(BLOCK_DATA, data);
   }
   
   private void placeBlocksAndRemove() {
      // On a client the entity only disappears locally, since block placement and the explosion
      // happen on the server.
      if (this.m_9236_().m_5776_()) {
         this.m_146870_();
      } else {
         ServerLevel level = (ServerLevel)this.m_9236_();
         
         for (BlockData blockData : this.blocks) {
            // Each block's cell is the one containing the entity position plus its offset, so a
            // group that drifted lands on new cells.
            BlockPos pos = BlockPos.m_274561_(
               this.m_20185_() + blockData.offset.f_82479_, 
               this.m_20186_() + blockData.offset.f_82480_, 
               this.m_20189_() + blockData.offset.f_82481_
            );
            // Only empty cells receive a block; a block whose cell is occupied is not put back
            // anywhere.
            if (level.m_46859_(pos)) {
               // Flag 3 updates neighbors and sends the change to clients.
               level.m_7731_(pos, blockData.state, 3);
            }
         }
         
         // Power is 1.5 for meteors and 0.5 otherwise; the NONE interaction breaks no blocks, so
         // the just-placed blocks stay.
         level.m_254849_(
            this, 
            this.m_20185_(), 
            this.m_20186_(), 
            this.m_20189_(), 
            this.meteorLike ? 1.5F : 0.5F, 
            Level.ExplosionInteraction.NONE
         );
         this.m_146870_();
      }
   }
   
   public List<BlockData> getBlocks() {
      // Returns the live list, not a copy; changes made through it reach clients only when
      // syncBlocks runs again.
      return this.blocks;
   }
   
   public Quaternionf getRotation() {
      // Returns the live quaternion that each tick changes in place.
      return this.rotation;
   }
   
   protected void m_7378_(CompoundTag tag) {
      // Clearing first makes each client sync replace the list rather than add to it.
      this.blocks.clear();
      if (tag.m_128441_("Blocks")) {
         ListTag blockList = tag.m_128437_("Blocks", 10);
         
         for(int i = 0; i < blockList.size(); ++i) {
            CompoundTag blockTag = blockList.m_128728_(i);
            // Each state is resolved through the level's block registry lookup.
            BlockState state = NbtUtils.m_247651_(
               this.m_9236_().m_246945_(Registries.f_256747_), 
               blockTag.m_128469_("state")
            );
            Vec3 offset = new Vec3(
               blockTag.m_128459_("ox"), 
               blockTag.m_128459_("oy"), 
               blockTag.m_128459_("oz")
            );
            this.blocks.add(new BlockData(state, offset));
         }
      }
      // A server that loads the entity passes its blocks on to the clients as well.
      if (!this.m_9236_().m_5776_()) {
         this.syncBlocks();
      }
   }
   
   protected void m_7380_(CompoundTag tag) {
      // Writes a fresh Blocks list into the given tag, which serves both saving and, through
      // syncBlocks, the synced copy.
      ListTag blockList = new ListTag();
      
      for(BlockData blockData : this.blocks) {
         CompoundTag blockTag = new CompoundTag();
         blockTag.m_128365_("state", NbtUtils.m_129202_(blockData.state));
         blockTag.m_128347_("ox", blockData.offset.f_82479_);
         blockTag.m_128347_("oy", blockData.offset.f_82480_);
         blockTag.m_128347_("oz", blockData.offset.f_82481_);
         blockList.add(blockTag);
      }
      
      tag.m_128365_("Blocks", blockList);
   }
   
   @Override
   public Packet<ClientGamePacketListener> m_5654_() {
      return NetworkHooks.getEntitySpawningPacket(this);
   }

   /**
    * Immutable pair of a carried state and its offset from the entity position, fixed when the
    * blocks are captured.
    */
   public static class BlockData {
      public final BlockState state;
      public final Vec3 offset;
      
      public BlockData(BlockState state, Vec3 offset) {
         this.state = state;
         this.offset = offset;
      }
   }
}
