// Stand-in for Minecraft: a player's abilities (flying, instant build).
package net.minecraft.world.entity.player;

public class Abilities {
	public boolean f_35935_;
	public boolean f_35936_;
	public boolean f_35937_;
	private float flyingSpeed = 0.05F;

	public void m_35943_(float speed) {
		this.flyingSpeed = speed;
	}
}
