// Stand-in for Minecraft: the synched data value types.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import org.joml.Vector3f;

/**
 * Each serializer here is an empty marker with no encoding or decoding, unlike Minecraft's.
 */
public class EntityDataSerializers {
	public static final EntityDataSerializer<Integer> f_135028_ = EntityDataSerializer.m_238095_();
	public static final EntityDataSerializer<Float> f_135029_ = EntityDataSerializer.m_238095_();
	public static final EntityDataSerializer<String> f_135030_ = EntityDataSerializer.m_238095_();
	public static final EntityDataSerializer<Boolean> f_135035_ = EntityDataSerializer.m_238095_();
	public static final EntityDataSerializer<Optional<UUID>> f_135041_ = EntityDataSerializer.m_238095_();
	public static final EntityDataSerializer<CompoundTag> f_135042_ = EntityDataSerializer.m_238095_();
	public static final EntityDataSerializer<Vector3f> f_268676_ = EntityDataSerializer.m_238095_();
}
