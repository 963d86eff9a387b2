// Stand-in for GeckoLib: pose-stack moves around bone and cube pivots.
package software.bernie.geckolib.util;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Quaternionf;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;

public final class RenderUtils {
	public static void translateToPivotPoint(PoseStack poseStack, GeoCube cube) {
		poseStack.m_252880_(cube.pivot().x() / 16f, cube.pivot().y() / 16f, cube.pivot().z() / 16f);
	}

	public static void rotateMatrixAroundCube(PoseStack poseStack, GeoCube cube) {
		poseStack.m_252781_(new Quaternionf().rotationZYX(cube.rotation().z(), cube.rotation().y(), cube.rotation().x()));
	}

	public static void translateAwayFromPivotPoint(PoseStack poseStack, GeoCube cube) {
		poseStack.m_252880_(-cube.pivot().x() / 16f, -cube.pivot().y() / 16f, -cube.pivot().z() / 16f);
	}

	/**
	 * No bone position offset or bone scale is applied, unlike GeckoLib's version of this method.
	 */
	public static void prepMatrixForBone(PoseStack poseStack, GeoBone bone) {
		poseStack.m_252880_(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f);
		poseStack.m_252781_(new Quaternionf().rotationZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX()));
		poseStack.m_252880_(-bone.getPivotX() / 16f, -bone.getPivotY() / 16f, -bone.getPivotZ() / 16f);
	}
}
