// Stand-in for GeckoLib: the animatable side of a model bone.
package software.bernie.geckolib.core.animatable.model;

import software.bernie.geckolib.core.state.BoneSnapshot;

public interface CoreGeoBone {
	void setHidden(boolean hidden);

	void setRotX(float rotX);

	void setRotY(float rotY);

	void setRotZ(float rotZ);

	BoneSnapshot getInitialSnapshot();
}
