package net.mcreator.umpremake.mixins;

import net.mcreator.umpremake.entity.GravityPlatformEntity;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gravity platforms act as solid ground for living entities.
 *
 * <p>On the server, after the normal collision pass, a living entity that
 * horizontally overlaps a live platform, has its feet no lower than the
 * platform's bottom and would end up with its feet below the platform's top
 * has its vertical movement raised to land on top.</p>
 */
@Mixin(value = Entity.class, remap = false)
public class PlatformCollisionMixin {

	/**
	 * Runs at RETURN so it adjusts the movement that the normal collision pass already produced,
	 * not the requested one.
	 */
	@Inject(method = "m_20272_", at = @At("RETURN"), cancellable = true, remap = false)
	private void onCollide(Vec3 movement,
			CallbackInfoReturnable<Vec3> cir) {
		Entity self = (Entity) (Object) this;

		if (!GameRuleHelper.isGravityPlatformEnabled(self)) return;
		if (!(self instanceof LivingEntity)) return;
		if (self.m_20159_() || self.m_5833_()) return;
		if (self.m_9236_().m_5776_()) return;
		if (!GravityPlatformEntity.hasLivePlatforms()) return;

		Vec3 result = cir.getReturnValue();
		AABB search = self.m_20191_().m_82383_(result).m_82400_(3.0);
		java.util.List<GravityPlatformEntity> plats = self.m_9236_()
				.m_6443_(GravityPlatformEntity.class, search, e -> e.m_6084_());
		for (GravityPlatformEntity plat : plats) {
			AABB pbb = plat.m_20191_();
			// Horizontal overlap check
			if (self.m_20191_().f_82291_ <= pbb.f_82288_ || self.m_20191_().f_82288_ >= pbb.f_82291_)
				continue;
			// The comparisons are strict, so boxes whose edges only touch do not count as
			// overlapping.
			if (self.m_20191_().f_82293_ <= pbb.f_82290_ || self.m_20191_().f_82290_ >= pbb.f_82293_)
				continue;
			// Example: f_82289_ 64.0, second component -0.5 and platform f_82292_ 64.2 give feetY
			// 63.5, so the second component becomes 0.2 and the entity ends exactly on the top.
			double feetY = self.m_20191_().f_82289_ + result.f_82480_;
			if (feetY < pbb.f_82292_ && self.m_20191_().f_82289_ >= pbb.f_82289_) {
				result = new Vec3(result.f_82479_, pbb.f_82292_ - self.m_20191_().f_82289_, result.f_82481_);
			}
			// Only the first overlapping platform in the list is used. The value is set even when
			// it was not raised.
			cir.setReturnValue(result);
			return;
		}
	}
}
