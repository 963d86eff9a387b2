// Stand-in for GeckoLib: the head angles of the entity being rendered, in degrees.
package software.bernie.geckolib.model.data;

/**
 * GeckoLib's record also has isSitting and isChild.
 */
public record EntityModelData(float netHeadYaw, float headPitch) {
}
