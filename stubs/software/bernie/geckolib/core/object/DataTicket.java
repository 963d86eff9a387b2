// Stand-in for GeckoLib: a typed key for extra data carried by an AnimationState.
package software.bernie.geckolib.core.object;

/**
 * GeckoLib's tickets are built from an id and a type; this one takes neither.
 */
public final class DataTicket<D> {
}
