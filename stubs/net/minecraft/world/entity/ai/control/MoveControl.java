// Stand-in for Minecraft: steers a mob toward a wanted position.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
	protected final Mob f_24974_;
	protected double f_24975_;
	protected double f_24976_;
	protected double f_24977_;
	protected double f_24978_;
	protected Operation f_24981_ = Operation.WAIT;

	public MoveControl(Mob mob) {
		this.f_24974_ = mob;
	}

	public void m_6849_(double x, double y, double z, double speed) {
		this.f_24975_ = x;
		this.f_24976_ = y;
		this.f_24977_ = z;
		this.f_24978_ = speed;
		this.f_24981_ = Operation.MOVE_TO;
	}

	public void m_8126_() {
		Mob mob = f_24974_;
		mob.m_6862_(false);
		if (f_24981_ != Operation.MOVE_TO) {
			mob.f_20902_ = 0.0F;
			return;
		}
		f_24981_ = Operation.WAIT;
		double dx = f_24975_ - mob.m_20185_();
		double dz = f_24977_ - mob.m_20189_();
		if (dx * dx + dz * dz + Math.pow(f_24976_ - mob.m_20186_(), 2) < 2.5E-7) {
			mob.f_20902_ = 0.0F;
			return;
		}
		float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0F;
		mob.m_146922_(m_24991_(mob.m_146908_(), yaw, 90.0F));
		mob.m_7910_((float) (f_24978_ * mob.m_21133_(Attributes.f_22279_)));
		mob.f_20902_ = mob.m_6113_();
		// Jumps only after bumping into something on the ground; Minecraft's control jumps when
		// the target is above step height nearby or the block ahead is tall.
		if (mob.f_19862_ && mob.m_20096_()) {
			mob.m_6862_(true);
		}
	}

	protected float m_24991_(float from, float to, float maxDelta) {
		float delta = Mth.m_14036_(Mth.m_14177_(to - from), -maxDelta, maxDelta);
		float result = from + delta;
		if (result < 0.0F) {
			result += 360.0F;
		} else if (result > 360.0F) {
			result -= 360.0F;
		}
		return result;
	}

	public enum Operation {
		WAIT, MOVE_TO
	}
}
