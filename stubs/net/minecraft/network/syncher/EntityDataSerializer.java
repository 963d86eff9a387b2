// Stand-in for Minecraft: the type of a synched data value.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
	/**
	 * Serializes nothing here; Minecraft's writes, reads and copies values.
	 */
	static <T> EntityDataSerializer<T> m_238095_() {
		return new EntityDataSerializer<T>() {
		};
	}
}
