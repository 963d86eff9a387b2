// Stand-in for Pehkui: the scale types the mod reads and writes; BASE multiplies the dimension types.
package virtuoel.pehkui.api;

public final class ScaleTypes {
	public static final ScaleType BASE = new ScaleType(null);
	public static final ScaleType WIDTH = new ScaleType(BASE);
	public static final ScaleType HEIGHT = new ScaleType(BASE);
	public static final ScaleType MODEL_HEIGHT = new ScaleType(BASE);
}
