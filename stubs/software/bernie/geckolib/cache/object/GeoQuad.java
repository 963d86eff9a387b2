// Stand-in for GeckoLib: one face of a cube.
package software.bernie.geckolib.cache.object;

public record GeoQuad(GeoVertex[] vertices) {
}
