// Stand-in for Minecraft: an entity type (factory, category, size) and the vanilla types, registered under minecraft:<name>.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.network.PlayMessages;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
	public static final EntityType<FallingBlockEntity> f_20450_ = reg("falling_block", Builder.<FallingBlockEntity>m_20704_(FallingBlockEntity::new, MobCategory.MISC).m_20699_(0.98F, 0.98F));
	public static final EntityType<Animal> f_20457_ = animal("horse", 1.3964844F, 1.6F);
	public static final EntityType<Monster> f_20458_ = monster("husk", 0.6F, 1.95F);
	public static final EntityType<ItemEntity> f_20461_ = reg("item", Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
	public static final EntityType<LightningBolt> f_20465_ = reg("lightning_bolt", Builder.<LightningBolt>m_20704_(LightningBolt::new, MobCategory.MISC).m_20699_(0.0F, 0.0F));
	public static final EntityType<Monster> f_20479_ = monster("spider", 1.4F, 0.9F);
	public static final EntityType<Monster> f_20481_ = monster("stray", 0.6F, 1.99F);
	public static final EntityType<Monster> f_20501_ = monster("zombie", 0.6F, 1.95F);
	public static final EntityType<Animal> f_20503_ = animal("mule", 1.3964844F, 1.6F);
	public static final EntityType<Animal> f_20510_ = animal("pig", 0.9F, 0.9F);
	public static final EntityType<Animal> f_20517_ = animal("rabbit", 0.4F, 0.5F);
	public static final EntityType<Animal> f_20520_ = animal("sheep", 0.9F, 1.3F);
	public static final EntityType<Monster> f_20524_ = monster("skeleton", 0.6F, 1.99F);
	public static final EntityType<ArmorStand> f_20529_ = reg("armor_stand", Builder.<ArmorStand>m_20704_(ArmorStand::new, MobCategory.MISC).m_20699_(0.5F, 1.975F));
	public static final EntityType<Player> f_20532_ = reg("player", Builder.<Player>m_20710_(MobCategory.MISC).m_20699_(0.6F, 1.8F));
	public static final EntityType<Animal> f_20555_ = animal("chicken", 0.4F, 0.7F);
	public static final EntityType<Animal> f_20557_ = animal("cow", 0.9F, 1.4F);
	public static final EntityType<Animal> f_20560_ = animal("donkey", 1.3964844F, 1.5F);
	private final EntityFactory<T> factory;
	private final MobCategory category;
	private final EntityDimensions dimensions;
	private final boolean fireImmune;

	public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune) {
		this.factory = factory;
		this.category = category;
		this.dimensions = dimensions;
		this.fireImmune = fireImmune;
	}

	private static <T extends Entity> EntityType<T> reg(String name, Builder<T> builder) {
		EntityType<T> type = builder.m_20712_(name);
		ForgeRegistries.ENTITY_TYPES.register("minecraft:" + name, type);
		return type;
	}

	/**
	 * Every monster type here, zombie, husk, skeleton, stray and spider alike, is the same
	 * anonymous Monster with only a melee goal and a nearest-player target goal. Minecraft instead
	 * gives each its own class and behaviour.
	 */
	private static EntityType<Monster> monster(String name, float width, float height) {
		return reg(name, Builder.<Monster>m_20704_((t, l) -> new Monster(t, l) {
			@Override
			protected void m_8099_() {
				this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0, false));
				this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
			}
		}, MobCategory.MONSTER).m_20699_(width, height));
	}

	private static EntityType<Animal> animal(String name, float width, float height) {
		return reg(name, Builder.<Animal>m_20704_((t, l) -> new Animal(t, l) {
		}, MobCategory.CREATURE).m_20699_(width, height));
	}

	public static Optional<EntityType<?>> m_20632_(String id) {
		ResourceLocation key = new ResourceLocation(id);
		return ForgeRegistries.ENTITY_TYPES.containsKey(key) ? Optional.of(ForgeRegistries.ENTITY_TYPES.getValue(key)) : Optional.empty();
	}

	@Nullable
	public T m_20615_(Level level) {
		return factory.m_20721_(this, level);
	}

	@Nullable
	public T m_262496_(ServerLevel level, BlockPos pos, MobSpawnType reason) {
		return m_262455_(level, null, null, pos, reason, true, false);
	}

	@Nullable
	public T m_262455_(ServerLevel level, @Nullable CompoundTag tag, @Nullable Consumer<T> configure, BlockPos pos, MobSpawnType reason,
			boolean offsetY, boolean offsetYMore) {
		T entity = m_262451_(level, tag, configure, pos, reason, offsetY, offsetYMore);
		if (entity != null) {
			level.m_7967_(entity);
		}
		return entity;
	}

	@Nullable
	public T m_262451_(ServerLevel level, @Nullable CompoundTag tag, @Nullable Consumer<T> configure, BlockPos pos, MobSpawnType reason,
			boolean offsetY, boolean offsetYMore) {
		T entity = m_20615_(level);
		if (entity == null) {
			return null;
		}
		// offsetY and offsetYMore are ignored, so the entity stands at the block's own y.
		// Minecraft raises it by a computed offset when offsetY is true, which the spawn overload
		// above requests.
		entity.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360.0F, 0.0F);
		if (entity instanceof Mob mob) {
			mob.f_20885_ = mob.m_146908_();
			mob.f_20883_ = mob.m_146908_();
			MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
					level.m_6436_(pos), reason, null, tag);
			if (!MinecraftForge.EVENT_BUS.post(event)) {
				mob.m_6518_(level, level.m_6436_(pos), reason, null, tag);
			}
			if (event.isSpawnCancelled()) {
				return null;
			}
		}
		if (configure != null) {
			configure.accept(entity);
		}
		return entity;
	}

	public MobCategory m_20674_() {
		return category;
	}

	public String m_20675_() {
		ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(this);
		return key == null ? "entity.unregistered" : "entity." + key.m_135827_() + "." + key.m_135815_();
	}

	@Override
	public String toString() {
		return m_20675_();
	}

	public String m_147048_() {
		ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(this);
		return key == null ? "unregistered" : key.m_135815_();
	}

	public boolean m_204039_(TagKey<EntityType<?>> tag) {
		return tag.contains(ForgeRegistries.ENTITY_TYPES.getKey(this));
	}

	public boolean m_20672_() {
		return fireImmune;
	}

	public EntityDimensions m_20680_() {
		return dimensions;
	}

	@FunctionalInterface
	public interface EntityFactory<T extends Entity> {
		T m_20721_(EntityType<T> type, Level level);
	}

	public static class Builder<T extends Entity> {
		private final EntityFactory<T> factory;
		private final MobCategory category;
		private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
		private boolean fireImmune;

		private Builder(EntityFactory<T> factory, MobCategory category) {
			this.factory = factory;
			this.category = category;
		}

		public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
			return new Builder<>(factory, category);
		}

		public static <T extends Entity> Builder<T> m_20710_(MobCategory category) {
			return new Builder<>((t, l) -> null, category);
		}

		public Builder<T> m_20699_(float width, float height) {
			this.dimensions = EntityDimensions.m_20395_(width, height);
			return this;
		}

		/**
		 * This setter and the other empty ones below ignore their arguments and store nothing,
		 * whereas Minecraft and Forge record these settings on the built type.
		 */
		public Builder<T> m_20702_(int range) {
			return this;
		}

		public Builder<T> m_20717_(int interval) {
			return this;
		}

		public Builder<T> m_20719_() {
			this.fireImmune = true;
			return this;
		}

		public Builder<T> m_20698_() {
			return this;
		}

		public Builder<T> m_20716_() {
			return this;
		}

		public Builder<T> setShouldReceiveVelocityUpdates(boolean value) {
			return this;
		}

		public Builder<T> setTrackingRange(int range) {
			return this;
		}

		public Builder<T> setUpdateInterval(int interval) {
			return this;
		}

		public Builder<T> setCustomClientFactory(BiFunction<PlayMessages.SpawnEntity, Level, T> factory) {
			return this;
		}

		public EntityType<T> m_20712_(String id) {
			return new EntityType<>(factory, category, dimensions, fireImmune);
		}
	}
}
