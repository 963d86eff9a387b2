/*
 * Drives a vortex entity on each call: it reads the centre, radius, strength, caster and motion
 * phases from the entity's persistent data, moves the entity along a bobbing circle around that
 * centre, and swirls nearby living entities around it. The phases are written back to persistent
 * data on each call so the motion carries on from one call to the next. The entity is removed with
 * a burst of particles once its f_19797_ reaches 300. Nothing happens unless the vortex_mode flag
 * is set and the world is a ServerLevel.
 */
package net.mcreator.umpremake.procedures;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class VortexAIProcedure {

    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null)
            return;
        if (!entity.getPersistentData().m_128471_("vortex_mode"))
            return;

        if (!(world instanceof ServerLevel serverLevel))
            return;

        // Missing centre keys fall back to the x, y and z passed in, so a vortex without a stored
        // centre circles whatever point the caller supplies.
        double centerX = entity.getPersistentData().m_128441_("vortex_center_x")
                ? entity.getPersistentData().m_128459_("vortex_center_x")
                : x;
        double centerY = entity.getPersistentData().m_128441_("vortex_center_y")
                ? entity.getPersistentData().m_128459_("vortex_center_y")
                : y;
        double centerZ = entity.getPersistentData().m_128441_("vortex_center_z")
                ? entity.getPersistentData().m_128459_("vortex_center_z")
                : z;
        double radius = entity.getPersistentData().m_128459_("vortex_radius");
        double strength = entity.getPersistentData().m_128459_("vortex_strength");
        UUID casterUUID = null;
        // A malformed caster_uuid is swallowed and leaves casterUUID null, in which case no target
        // is exempt from the pull.
        if (entity.getPersistentData().m_128441_("caster_uuid")) {
            try {
                casterUUID = UUID.fromString(entity.getPersistentData().m_128461_("caster_uuid"));
            } catch (Exception e) {
            }
        }

        // circles around the center while bobbing up and down
        double angle = entity.getPersistentData().m_128459_("vortex_angle");
        double verticalOffset = entity.getPersistentData().m_128459_("vertical_offset"); // phase of the up/down motion

        // Each call advances the orbit by 0.05 rad and the bob phase by 0.02 rad, so one lap takes
        // about 126 calls and one bob cycle about 315.
        angle += 0.05;
        verticalOffset += 0.02; // controls how fast it moves up/down

        // Wrapping to 0 keeps the stored phases within one turn.
        if (angle >= Math.PI * 2)
            angle = 0;
        if (verticalOffset >= Math.PI * 2)
            verticalOffset = 0;

        entity.getPersistentData().m_128347_("vortex_angle", angle);
        entity.getPersistentData().m_128347_("vertical_offset", verticalOffset);

        // The orbit radius is 2 blocks and the bob amplitude 1.5, so the entity stays within a 4
        // by 4 by 3 box around the centre.
        double tornadoX = centerX + Math.cos(angle) * 2;
        double tornadoY = centerY + Math.sin(verticalOffset) * 1.5; // it bobs in a small up/down arc
        double tornadoZ = centerZ + Math.sin(angle) * 2;

        entity.m_6034_(tornadoX, tornadoY, tornadoZ);

        // suction
        AABB suctionZone = new AABB(
                centerX - radius, centerY - radius, centerZ - radius,
                centerX + radius, centerY + radius, centerZ + radius);

        // The query box is a cube of side 2 * radius; entities in its corners at distance radius
        // or more are returned but left untouched below, and the vortex entity itself is excluded.
        List<LivingEntity> entities = serverLevel.m_6443_(LivingEntity.class, suctionZone,
                living -> living != null && living.m_6084_() && living != entity);

        for (LivingEntity target : entities) {
            if (casterUUID != null && target.m_20148_().equals(casterUUID))
                continue;

            Vec3 toCenter = new Vec3(centerX, centerY, centerZ).m_82546_(target.m_20182_());
            double distance = toCenter.m_82553_();

            // Targets within 2 blocks of the centre only get a 0.15 upward kick instead of the
            // swirl.
            if (distance < 2.0) {
                target.m_20256_(target.m_20184_().m_82520_(0, 0.15, 0));
                continue;
            }

            if (distance < radius) {
                Vec3 direction = toCenter.m_82541_();
                // The push is perpendicular to the horizontal direction toward the centre, tilted
                // up by 0.1 before normalizing, and fades linearly to zero at the radius; e.g.
                // strength 0.5, radius 10 and distance 5 give a push of length 0.25.
                Vec3 tangential = new Vec3(-direction.f_82481_, 0.1, direction.f_82479_).m_82541_()
                        .m_82490_(strength * (1.0 - distance / radius));

                Vec3 currentMotion = target.m_20184_();
                Vec3 newMotion = currentMotion.m_82549_(tangential);

                // The 0.8 cap applies before the extra 0.05 lift, so the final speed can end up
                // slightly above 0.8.
                double maxSpeed = 0.8;
                if (newMotion.m_82553_() > maxSpeed) {
                    newMotion = newMotion.m_82541_().m_82490_(maxSpeed);
                }

                newMotion = newMotion.m_82520_(0, 0.05, 0);
                target.m_20256_(newMotion);

                // Trail particles appear only on every fifth game tick.
                if (serverLevel.m_46467_() % 5 == 0) {
                    serverLevel.m_8767_(ParticleTypes.f_123796_,
                            target.m_20185_(), target.m_20186_() + 0.5, target.m_20189_(),
                            1, 0.1, 0.1, 0.1, 0.01);
                }
            }
        }

        createVortexParticles(serverLevel, centerX, centerY, centerZ, radius);

        if (entity.f_19797_ >= 300) {
            vanishVortex(serverLevel, entity, centerX, centerY, centerZ);
        }
    }

    /**
     * Eight particles spaced 45° apart on a ring of radius 0.6 * radius, turning 2° per game tick;
     * each climbs 0 to 8 blocks over about 133 ticks, staggered by index. On every third tick,
     * three more particles rise through the centre up to 6 blocks over a 60-tick cycle.
     */
    private static void createVortexParticles(ServerLevel serverLevel, double centerX, double centerY, double centerZ,
            double radius) {
        long time = serverLevel.m_46467_();

        int particleCount = 8;
        for (int i = 0; i < particleCount; i++) {
            double angle = Math.toRadians((time * 2 + i * (360.0 / particleCount)) % 360);
            double height = ((time * 0.3 + i * 2) % 40) / 40.0 * 8;

            double x = centerX + Math.cos(angle) * radius * 0.6;
            double y = centerY + height;
            double z = centerZ + Math.sin(angle) * radius * 0.6;

            serverLevel.m_8767_(ParticleTypes.f_123796_,
                    x, y, z,
                    1, 0.03, 0.05, 0.03, 0.01);
        }

        if (time % 3 == 0) {
            for (int i = 0; i < 3; i++) {
                double y = centerY + (time % 60) / 60.0 * 6;
                serverLevel.m_8767_(ParticleTypes.f_123790_,
                        centerX, y, centerZ,
                        1, 0.3, 0, 0.3, 0.02);
            }
        }
    }

    /**
     * Twenty particles scattered within 5 blocks horizontally and up to 6 blocks above the centre,
     * then m_146870_ is called on the vortex as the last step of execute.
     */
    private static void vanishVortex(ServerLevel serverLevel, Entity vortex, double centerX, double centerY,
            double centerZ) {
        for (int i = 0; i < 20; i++) {
            double angle = Math.random() * Math.PI * 2;
            double r = Math.random() * 5;
            serverLevel.m_8767_(ParticleTypes.f_123796_,
                    centerX + Math.cos(angle) * r,
                    centerY + Math.random() * 6,
                    centerZ + Math.sin(angle) * r,
                    1, 0.1, 0.1, 0.1, 0.05);
        }
        vortex.m_146870_();
    }
}
