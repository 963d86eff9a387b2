// Stand-in for Minecraft: makes a hurt or burning mob run to a random nearby spot.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.PathfinderMob;

public class PanicGoal extends Goal {
	protected final PathfinderMob f_25684_;
	protected final double f_25685_;

	public PanicGoal(PathfinderMob mob, double speedModifier) {
		this.f_25684_ = mob;
		this.f_25685_ = speedModifier;
		m_7021_(EnumSet.of(Flag.MOVE));
	}

	@Override
	public boolean m_8036_() {
		return f_25684_.m_21188_() != null || f_25684_.m_20094_() > 0;
	}

	@Override
	public boolean m_8045_() {
		return !f_25684_.m_21573_().m_26571_();
	}

	@Override
	public void m_8056_() {
		// Unlike Minecraft's position search, this picks an unchecked point up to 5 blocks off on
		// x and z.
		double x = f_25684_.m_20185_() + (f_25684_.m_217043_().m_188500_() * 2.0 - 1.0) * 5.0;
		double z = f_25684_.m_20189_() + (f_25684_.m_217043_().m_188500_() * 2.0 - 1.0) * 5.0;
		f_25684_.m_21573_().m_26519_(x, f_25684_.m_20186_(), z, f_25685_);
	}

	@Override
	public void m_8041_() {
		f_25684_.m_21573_().m_26573_();
	}
}
