/*
 * Spawns element particles around the encased limbs of every entity with an active fruit effect,
 * once per client tick at the END phase. Each tick it walks the ids from FruitFxClientData, keeps
 * living entities whose effect has grown past 0.35 and whose element is valid, then emits one
 * particle per set limb bit. Offsets scale with body height and rotate with the body yaw; the
 * particle type and upward speed come from the element.
 */
package net.mcreator.umpremake.client.fruitfx;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Element particles around encased limbs. Driven from the active
 * {@link FruitFxClientData} entries so they start during grow and stop on retract.
 */
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
public final class FruitFxParticles {

	private FruitFxParticles() {
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent e) {
		if (e.phase != TickEvent.Phase.END)
			return;
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null || mc.m_91104_())
			return;

		for (int id : FruitFxClientData.ids()) {
			Entity ent = mc.f_91073_.m_6815_(id);
			if (!(ent instanceof LivingEntity le))
				continue;
			// Adding the id staggers entities, so each one emits every other tick but not all on
			// the same tick.
			if (((le.f_19797_ + id) % 2) != 0)
				continue; // every other tick
			// Partial tick 0 samples the envelope at the whole tick; 0.35 is the same cutoff the
			// mob layer uses for its shell.
			if (FruitFxClientData.progress(le, 0f) < 0.35f)
				continue; // not grown enough yet

			int element = FruitFxClientData.element(le);
			int limbs = FruitFxClientData.limbs(le);
			if (!FruitFxStyle.valid(element))
				continue;
			ParticleOptions particle = particleFor(element);
			double motionY = motionFor(element);
			// Height over 1.8 gives the scale, clamped to 0.5..3: a 3.6-tall mob gets 2.0, a
			// 0.6-tall one gets 0.5, not 0.33.
			float sc = Math.max(0.5f, Math.min(3.0f, le.m_20206_() / 1.8f)); // scale offsets with body height
			double yaw = Math.toRadians(le.f_20883_);
			// At yaw 0 this gives (-1, 0), so positive side offsets go along -X.
			double rx = -Math.cos(yaw), rz = -Math.sin(yaw); // body-right axis (rotate with body)
			// Visits bits 1, 2, 4, 8, 16 and 32 in turn; mask bits above 32 are ignored.
			for (int bit = 1; bit <= 32; bit <<= 1) {
				if ((limbs & bit) == 0)
					continue;
				if (bit == 16) {
					// Body — around the chest/shoulders.
					double y = le.m_20186_() + le.m_20206_() * (0.45 + le.m_217043_().m_188500_() * 0.25);
					mc.f_91073_.m_7106_(particle,
							le.m_20185_() + (le.m_217043_().m_188500_() - 0.5) * 0.5 * sc, y,
							le.m_20189_() + (le.m_217043_().m_188500_() - 0.5) * 0.5 * sc, 0, motionY, 0);
					continue;
				}
				if (bit == 32) {
					// Head — just above it.
					double y = le.m_20186_() + le.m_20206_() + 0.15;
					mc.f_91073_.m_7106_(particle,
							le.m_20185_() + (le.m_217043_().m_188500_() - 0.5) * 0.3 * sc, y,
							le.m_20189_() + (le.m_217043_().m_188500_() - 0.5) * 0.3 * sc, 0, motionY, 0);
					continue;
				}
				// Arms are bits 1/2, legs 4/8; right side is 1/4.
				boolean arm = (bit == 1 || bit == 2);
				boolean right = (bit == 1 || bit == 4);
				// Anchor beside the limb with a little jitter.
				double side = (right ? 1 : -1) * (arm ? 0.40 : 0.15) * sc;
				// Arms spawn 0.65 to 1.0 up, legs 0.10 to 0.45, both times the scale.
				double y = le.m_20186_() + (arm ? 0.65 + le.m_217043_().m_188500_() * 0.35
						: 0.10 + le.m_217043_().m_188500_() * 0.35) * sc;
				double jx = (le.m_217043_().m_188500_() - 0.5) * 0.18 * sc;
				double jz = (le.m_217043_().m_188500_() - 0.5) * 0.18 * sc;
				mc.f_91073_.m_7106_(particle, le.m_20185_() + rx * side + jx, y,
						le.m_20189_() + rz * side + jz, 0, motionY, 0);
			}
		}
	}

	/**
	 * Any element outside 1 to 8 falls back to the default particle.
	 */
	private static ParticleOptions particleFor(int element) {
		return switch (element) {
		case 1 -> ParticleTypes.f_123744_;
		case 2 -> ParticleTypes.f_175821_;
		case 3 -> ParticleTypes.f_123749_;
		case 4 -> ParticleTypes.f_123755_;
		case 5 -> ParticleTypes.f_175830_;
		case 6 -> ParticleTypes.f_123810_;
		case 7 -> ParticleTypes.f_123756_;
		case 8 -> new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_());
		default -> ParticleTypes.f_123760_;
		};
	}

	/** Vertical particle speed per element. */
	private static double motionFor(int element) {
		// The result is only the Y velocity; elements 3 and 5 fall through to 0.02.
		return switch (element) {
		case 1 -> 0.04;
		case 2 -> -0.01;
		case 4 -> 0.03;
		case 6 -> 0.02;
		case 7 -> 0.0;
		case 8 -> -0.02;
		case 9 -> 0.01;
		default -> 0.02;
		};
	}
}
