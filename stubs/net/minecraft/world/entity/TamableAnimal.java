// Stand-in for Minecraft: an animal that a player can tame.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
	private UUID ownerUUID;

	protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
		super(type, level);
	}

	public boolean m_21824_() {
		// Tame here just means an owner is set; Minecraft reads a separate tame flag.
		return ownerUUID != null;
	}

	@Nullable
	@Override
	public UUID m_21805_() {
		return ownerUUID;
	}
}
