// Stand-in for Minecraft: an entity's synched data, kept as a map from key id to value.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
	private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();
	private final Entity entity;
	private final Map<Integer, Object> values = new HashMap<>();

	public SynchedEntityData(Entity entity) {
		this.entity = entity;
	}

	/**
	 * No id cap is enforced in this stub, while Minecraft rejects ids above 254.
	 */
	public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
		int id;
		synchronized (ID_COUNTS) {
			id = nextId(owner);
			ID_COUNTS.put(owner, id + 1);
		}
		return new EntityDataAccessor<>(id, serializer);
	}

	private static int nextId(Class<?> c) {
		if (ID_COUNTS.containsKey(c)) {
			return ID_COUNTS.get(c);
		}
		return c == Entity.class || c.getSuperclass() == null ? 0 : nextId(c.getSuperclass());
	}

	/**
	 * Defining an id twice overwrites its value in this stub; Minecraft throws for a duplicate id.
	 */
	public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
		values.put(key.m_135015_(), value);
	}

	@SuppressWarnings("unchecked")
	public <T> T m_135370_(EntityDataAccessor<T> key) {
		if (!values.containsKey(key.m_135015_())) {
			throw new IllegalArgumentException("Unknown data id " + key.m_135015_() + " for " + entity);
		}
		return (T) values.get(key.m_135015_());
	}

	public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
		Object old = m_135370_(key);
		if (!java.util.Objects.equals(old, value)) {
			values.put(key.m_135015_(), value);
			entity.m_7350_(key);
		}
	}
}
