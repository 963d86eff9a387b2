// Stand-in for the base mod: a ring of particles named by id, sent by the server.
package net.mcreator.minepiece.procedures;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

public class ParticleGeneratorCircleProcedure {
	public static void execute(LevelAccessor world, double count, double pitch, double radiusX, double radiusZ, double speed, double xFrom, double xTo,
			double yFrom, double yTo, double yaw, double zFrom, double zTo, String particle) {
		if (!(world instanceof ServerLevel level) || !(ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation(particle)) instanceof SimpleParticleType type))
			return;
		for (int i = 0; i < count; i++) {
			double angle = Math.PI * 2 * i / count;
			level.m_8767_(type, (xFrom + xTo) / 2 + Math.cos(angle) * radiusX, (yFrom + yTo) / 2, (zFrom + zTo) / 2 + Math.sin(angle) * radiusZ, 1, 0, 0, 0, speed);
		}
	}
}
