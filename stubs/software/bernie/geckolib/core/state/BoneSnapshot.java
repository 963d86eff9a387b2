// Stand-in for GeckoLib: a bone's rotation as loaded from the model file.
package software.bernie.geckolib.core.state;

/**
 * Holds rotation only; GeckoLib's snapshot also holds position and scale.
 */
public class BoneSnapshot {
	private final float rotX;
	private final float rotY;
	private final float rotZ;

	public BoneSnapshot(float rotX, float rotY, float rotZ) {
		this.rotX = rotX;
		this.rotY = rotY;
		this.rotZ = rotZ;
	}

	public float getRotX() {
		return rotX;
	}

	public float getRotY() {
		return rotY;
	}

	public float getRotZ() {
		return rotZ;
	}
}
