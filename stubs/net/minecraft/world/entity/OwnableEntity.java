// Stand-in for Minecraft: an entity with an owner.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.world.level.EntityGetter;

public interface OwnableEntity {
	@Nullable
	UUID m_21805_();

	EntityGetter m_9236_();

	@Nullable
	default LivingEntity m_269323_() {
		UUID id = m_21805_();
		return id == null ? null : m_9236_().m_46003_(id);
	}
}
