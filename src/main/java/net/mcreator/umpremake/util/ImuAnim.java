package net.mcreator.umpremake.util;

import net.mcreator.minepiece.MinepieceMod;
import net.mcreator.minepiece.procedures.SetupAnimationsProcedure;
import net.mcreator.umpremake.entity.UmpImuEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.PacketDistributor;

/**
 * Drives skin animations through the animation bridge
 * ({@link SetupAnimationsProcedure.MinepieceModAnimationMessage}).
 *
 * <p>{@link #npc} and {@link #npcRelease} act on a server-side {@link UmpImuEntity};
 * {@link #play} broadcasts to a server player and its trackers via
 * {@link PacketDistributor#TRACKING_ENTITY_AND_SELF}. All are no-ops client-side.
 */
public final class ImuAnim {
    private ImuAnim() {}

    /**
     * Server-side: holds {@code clip} on an IMU for {@code holdTicks}.
     */
    public static void npc(Entity e, String clip, int holdTicks) {
        // Server-side only; any other entity or a client-side call is ignored.
        if (e instanceof UmpImuEntity imu && !imu.m_9236_().m_5776_()) {
            imu.holdAnimation(clip, holdTicks);
        }
    }

    /** Server-side reset of the IMU's clip back to "empty". */
    public static void npcRelease(Entity e) {
        if (e instanceof UmpImuEntity imu && !imu.m_9236_().m_5776_()) {
            imu.setAnimation("empty");
        }
    }

    /** Fire-and-forget clip broadcast. Server players only. */
    public static void play(Entity e, String clip) {
        // Non-players and client-side levels return before any packet is built.
        if (!(e instanceof Player) || !(e.m_9236_() instanceof ServerLevel)) return;
        try {
            // Sends to the entity itself and to every client tracking it, so others see the clip
            // too.
            MinepieceMod.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> e),
                    new SetupAnimationsProcedure.MinepieceModAnimationMessage(clip, e.m_19879_(), true));
        } catch (Throwable t) {
            // on failure the animation simply doesn't play
        }
    }
}
