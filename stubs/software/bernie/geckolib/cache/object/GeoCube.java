// Stand-in for GeckoLib: a cube of a bone, as its six faces.
package software.bernie.geckolib.cache.object;

import org.joml.Vector3f;

public record GeoCube(GeoQuad[] quads, Vector3f pivot, Vector3f rotation) {
}
