// Stand-in for Minecraft: turns a mob's head toward a wanted point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
	protected final Mob f_24937_;
	private double wantedX;
	private double wantedY;
	private double wantedZ;
	private float yMaxRotSpeed;
	private float xMaxRotAngle;
	private int lookAtCooldown;

	public LookControl(Mob mob) {
		this.f_24937_ = mob;
	}

	public void m_24946_(double x, double y, double z) {
		m_24950_(x, y, z, 10.0F, f_24937_.m_8132_());
	}

	public void m_24960_(Entity entity, float yMax, float xMax) {
		m_24950_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_(), yMax, xMax);
	}

	public void m_24950_(double x, double y, double z, float yMax, float xMax) {
		this.wantedX = x;
		this.wantedY = y;
		this.wantedZ = z;
		this.yMaxRotSpeed = yMax;
		this.xMaxRotAngle = xMax;
		this.lookAtCooldown = 2;
	}

	public void m_8128_() {
		Mob mob = f_24937_;
		if (lookAtCooldown > 0) {
			lookAtCooldown--;
			double dx = wantedX - mob.m_20185_();
			double dy = wantedY - mob.m_20188_();
			double dz = wantedZ - mob.m_20189_();
			float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0F;
			float pitch = (float) (-(Mth.m_14136_(dy, Math.sqrt(dx * dx + dz * dz)) * (180.0 / Math.PI)));
			// Pitch here turns from its last value; Minecraft zeroes it each tick first and, while
			// the mob navigates, keeps the head near the body's facing.
			mob.f_20885_ = mob.f_20885_ + Mth.m_14036_(Mth.m_14177_(yaw - mob.f_20885_), -yMaxRotSpeed, yMaxRotSpeed);
			mob.m_146926_(mob.m_146909_() + Mth.m_14036_(Mth.m_14177_(pitch - mob.m_146909_()), -xMaxRotAngle, xMaxRotAngle));
		} else {
			mob.f_20885_ = mob.f_20885_ + Mth.m_14036_(Mth.m_14177_(mob.f_20883_ - mob.f_20885_), -10.0F, 10.0F);
		}
	}
}
