// Stand-in for GeckoLib: the error thrown when a model or animation file cannot be found.
package software.bernie.geckolib;

public class GeckoLibException extends RuntimeException {
	public GeckoLibException(String message) {
		super(message);
	}
}
