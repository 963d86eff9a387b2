// Stand-in for Minecraft: a goal that chooses a mob's attack target.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
	protected final Mob f_26135_;

	/**
	 * Unlike Minecraft, mustSee is ignored, so targets need not be in line of sight.
	 */
	public TargetGoal(Mob mob, boolean mustSee) {
		this.f_26135_ = mob;
	}

	@Override
	public boolean m_8045_() {
		LivingEntity target = f_26135_.m_5448_();
		return m_26150_(target) && f_26135_.m_20280_(target) <= m_7623_() * m_7623_();
	}

	protected double m_7623_() {
		return f_26135_.m_21051_(Attributes.f_22277_) == null ? 16.0 : f_26135_.m_21133_(Attributes.f_22277_);
	}

	protected boolean m_26150_(LivingEntity target) {
		return target != null && target != f_26135_ && target.m_6084_() && f_26135_.m_6779_(target) && !f_26135_.m_7307_(target);
	}

	@Override
	public void m_8041_() {
		f_26135_.m_6710_(null);
	}
}
