// Stand-in for Minecraft: the default attribute suppliers by entity type (filled by EntityAttributeCreationEvent).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
	public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> f_22294_ = new HashMap<>();

	public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
		AttributeSupplier s = f_22294_.get(type);
		if (s != null) {
			return s;
		}
		// Types with no registered supplier get a fallback here; Minecraft gives null for them.
		return type == EntityType.f_20532_ ? Player.m_36340_().m_22265_() : Monster.m_33035_().m_22268_(Attributes.f_22279_, 0.25).m_22265_();
	}
}
