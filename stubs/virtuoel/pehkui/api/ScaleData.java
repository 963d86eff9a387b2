// Stand-in for Pehkui: an entity's scale of one type.
package virtuoel.pehkui.api;

public class ScaleData {
	private final ScaleData multiplier;
	private float scale = 1.0F;

	ScaleData(ScaleData multiplier) {
		this.multiplier = multiplier;
	}

	public float getScale() {
		return multiplier == null ? scale : scale * multiplier.getScale();
	}

	/**
	 * Delta is ignored, while Pehkui interpolates with it.
	 */
	public float getScale(float delta) {
		return getScale();
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void markForSync(boolean sync) {
	}
}
