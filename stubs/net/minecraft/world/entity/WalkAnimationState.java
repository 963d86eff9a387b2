// Stand-in for Minecraft: the limb-swing state of a living entity.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

public class WalkAnimationState {
	private float speedOld;
	private float speed;
	private float position;

	public void m_267771_(float speed) {
		this.speed = speed;
	}

	public void m_267566_(float target, float factor) {
		this.speedOld = speed;
		this.speed += (target - speed) * factor;
		this.position += speed;
	}

	public float m_267731_() {
		return speed;
	}

	public float m_267711_(float partialTick) {
		return Mth.m_14179_(partialTick, speedOld, speed);
	}

	public float m_267590_(float partialTick) {
		return position - speed * (1.0F - partialTick);
	}
}
