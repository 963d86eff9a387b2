// Stand-in for Minecraft: the default attributes of an entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

public class AttributeSupplier {
	final Map<Attribute, AttributeInstance> instances;

	AttributeSupplier(Map<Attribute, AttributeInstance> instances) {
		this.instances = instances;
	}

	public static Builder m_22244_() {
		return new Builder();
	}

	public static class Builder {
		private final Map<Attribute, AttributeInstance> builder = new HashMap<>();

		public Builder() {
		}

		public Builder(AttributeSupplier base) {
			builder.putAll(base.instances);
		}

		public Builder m_22266_(Attribute attribute) {
			return m_22268_(attribute, attribute.m_22082_());
		}

		public Builder m_22268_(Attribute attribute, double value) {
			AttributeInstance i = new AttributeInstance(attribute);
			i.m_22100_(value);
			builder.put(attribute, i);
			return this;
		}

		/**
		 * Builder stays changeable after build; Minecraft then throws.
		 */
		public AttributeSupplier m_22265_() {
			return new AttributeSupplier(new HashMap<>(builder));
		}
	}
}
