// Stand-in for Minecraft: the attribute instances of one entity.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

public class AttributeMap {
	private final Map<Attribute, AttributeInstance> instances = new HashMap<>();

	public AttributeMap(AttributeSupplier supplier) {
		supplier.instances.forEach((a, i) -> {
			AttributeInstance copy = new AttributeInstance(a);
			copy.m_22100_(i.m_22115_());
			instances.put(a, copy);
		});
	}

	@Nullable
	public AttributeInstance m_22146_(Attribute attribute) {
		return instances.get(attribute);
	}

	public boolean m_22171_(Attribute attribute) {
		return instances.containsKey(attribute);
	}

	public double m_22181_(Attribute attribute) {
		AttributeInstance i = instances.get(attribute);
		if (i == null) {
			throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
		}
		return i.m_22135_();
	}
}
