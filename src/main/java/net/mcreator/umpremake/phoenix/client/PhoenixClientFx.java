/*
 * Spawns aura particles around a phoenix form's owner on the client, once every AURA_PERIOD ticks
 * of the form entity's age. Each spawning tick fills one of three slots in rotation: two put a
 * blue flame on a wing, and the third puts a smoke puff behind the owner.
 */
package net.mcreator.umpremake.phoenix.client;

import net.mcreator.umpremake.phoenix.PhoenixFormEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side aura for the phoenix form: blue flames along the wings and a
 * smoke trail behind the owner.
 */
@OnlyIn(Dist.CLIENT)
public final class PhoenixClientFx {
	private static final int AURA_PERIOD = 4;

	private PhoenixClientFx() {}

	public static void tickAura(PhoenixFormEntity e, Player owner) {
		// Spawn only every AURA_PERIOD ticks.
		if (e.f_19797_ % AURA_PERIOD != 0) return;
		ClientLevel lvl = Minecraft.m_91087_().f_91073_;
		if (lvl == null) return;
		RandomSource rnd = lvl.f_46441_;
		double yaw = Math.toRadians(owner.f_20883_);
		// Both vectors come from the owner's body yaw, so the aura follows the torso rather than
		// the head. At yaw 0 the owner faces +z, right is -x and back is -z.
		net.minecraft.world.phys.Vec3 right = new net.minecraft.world.phys.Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
		net.minecraft.world.phys.Vec3 back = new net.minecraft.world.phys.Vec3(Math.sin(yaw), 0, -Math.cos(yaw));
		net.minecraft.world.phys.Vec3 c = owner.m_20182_().m_82520_(0, 1.2, 0);
		// The wing reach is 4.9 blocks in the air and 75% of that, about 3.7, on the ground.
		double span = 4.9F * (owner.m_20096_() ? 0.75 : 1.0);
		net.minecraft.world.phys.Vec3 v = owner.m_20184_();
		// With a period of 4, ages 0, 4 and 8 give slots 0, 1 and 2, so each round has two flame
		// ticks and then one smoke tick.
		switch ((e.f_19797_ / AURA_PERIOD) % 3) {
			// flames along one wing, alternating sides
			case 0, 1 -> {
				// The side follows the parity of the same counter, so it flips on each spawning
				// tick.
				double side = ((e.f_19797_ / AURA_PERIOD) % 2 == 0) ? -1 : 1;
				double t = 0.35 + rnd.m_188500_() * 0.65; // mid-wing -> wing tip
				// Points farther out along the wing (t from 0.35 to 1) sit farther back, from 1.6
				// to 3.2 blocks, and rise on a sine arc that peaks near t = 0.63.
				net.minecraft.world.phys.Vec3 pos = c.m_82549_(right.m_82490_(side * span * t))
						.m_82549_(back.m_82490_(0.8 + t * 2.4))
						.m_82520_(0, 0.7 * Math.sin(t * 2.5), 0);
				lvl.m_7106_(
						(net.minecraft.core.particles.ParticleOptions) net.mcreator.minepiece.init.MinepieceModParticleTypes.PARTICLE_FLAME_BLUE.get(),
						pos.f_82479_, pos.f_82480_, pos.f_82481_, v.f_82479_ * 0.3, 0.01, v.f_82481_ * 0.3);
			}
			// smoke behind the bird, drifting up
			default -> lvl.m_7106_(ParticleTypes.f_123745_,
					c.f_82479_ + back.f_82479_ * (1.5 + rnd.m_188500_() * 4.1F),
					c.f_82480_ + 0.3,
					c.f_82481_ + back.f_82481_ * (1.5 + rnd.m_188500_() * 4.1F),
					0, 0.02, 0);
		}
	}

}
