// Stand-in for GeckoLib: the bones of the active model and the per-frame run of the controllers.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class AnimationProcessor<T extends GeoAnimatable> {
	private final Map<String, GeoBone> bones = new HashMap<>();

	public GeoBone getBone(String boneName) {
		return bones.get(boneName);
	}

	public void setActiveModel(BakedGeoModel model) {
		bones.clear();
		model.topLevelBones().forEach(this::register);
	}

	private void register(GeoBone bone) {
		bones.put(bone.getName(), bone);
		bone.getChildBones().forEach(this::register);
	}

	public void tickAnimation(GeoModel<T> model, AnimatableManager<T> manager, double tick, AnimationState<T> state) {
		for (GeoBone bone : bones.values()) {
			// Only rotation is reset here; GeckoLib also resets position and scale.
			bone.setRotX(bone.getInitialSnapshot().getRotX());
			bone.setRotY(bone.getInitialSnapshot().getRotY());
			bone.setRotZ(bone.getInitialSnapshot().getRotZ());
		}
		for (AnimationController<T> controller : manager.getAnimationControllers().values())
			controller.process(model, state, tick);
	}
}
