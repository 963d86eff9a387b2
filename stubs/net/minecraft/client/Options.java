// Stand-in for Minecraft: the client options with the movement key mappings and the camera type.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
	public final KeyMapping f_92085_ = new KeyMapping("key.forward", InputConstants.Type.KEYSYM, 87, "key.categories.movement");
	public final KeyMapping f_92086_ = new KeyMapping("key.left", InputConstants.Type.KEYSYM, 65, "key.categories.movement");
	public final KeyMapping f_92087_ = new KeyMapping("key.back", InputConstants.Type.KEYSYM, 83, "key.categories.movement");
	public final KeyMapping f_92088_ = new KeyMapping("key.right", InputConstants.Type.KEYSYM, 68, "key.categories.movement");
	public final KeyMapping f_92089_ = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, 32, "key.categories.movement");
	public final KeyMapping f_92090_ = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, 340, "key.categories.movement");
	public final KeyMapping f_92096_ = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
	public final KeyMapping f_92095_ = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
	/**
	 * Minecraft builds this list from all its key mappings plus those mods register, and reads
	 * bindings from options.txt; this stub starts from these eight defaults.
	 */
	public KeyMapping[] f_92059_ = { f_92096_, f_92095_, f_92085_, f_92086_, f_92087_, f_92088_, f_92089_, f_92090_ };
	public boolean f_92062_;
	private final OptionInstance<Integer> f_92068_ = new OptionInstance<>(70);
	private final OptionInstance<ParticleStatus> f_92073_ = new OptionInstance<>(ParticleStatus.ALL);
	private CameraType f_92111_ = CameraType.FIRST_PERSON;

	public OptionInstance<Integer> m_231837_() {
		return f_92068_;
	}

	public OptionInstance<ParticleStatus> m_231929_() {
		return f_92073_;
	}

	public CameraType m_92176_() {
		return f_92111_;
	}

	public void m_92157_(CameraType type) {
		this.f_92111_ = type;
	}
}
