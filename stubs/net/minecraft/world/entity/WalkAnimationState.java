// Stand-in for Minecraft: the limb-swing state of a living entity.
package net.minecraft.world.entity;

public class WalkAnimationState {
	private float speed;

	public void m_267771_(float speed) {
		this.speed = speed;
	}

	public void m_267566_(float target, float factor) {
		this.speed += (target - speed) * factor;
	}

	public float m_267731_() {
		return speed;
	}
}
