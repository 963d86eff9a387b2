package net.mcreator.umpremake.client;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;

/**
 * Pont client-safe pour Conqueror's Haki.
 * Le code client est isol\u00e9 sous {@code @OnlyIn(Dist.CLIENT)} et atteint via
 * {@link DistExecutor#safeRunForDist}, pour que le serveur d\u00e9di\u00e9 ne le charge jamais.
 */
public final class ConquerorsHakiClientBridge {

    /**
     * Static utility holder; never instantiated.
     */
    private ConquerorsHakiClientBridge() {}

    public static boolean useBoltRenderer(LivingEntity user) {
        // Non-player users always get the bolt renderer, and so does a dedicated server through
        // the second supplier.
        if (!(user instanceof Player)) return true;
        // The double lambda keeps ClientImpl out of class loading on a dedicated server; only the
        // client branch references it.
        return DistExecutor.safeRunForDist(
                () -> () -> ClientImpl.useBoltRenderer((Player) user),
                () -> () -> true);
    }

    @OnlyIn(Dist.CLIENT)
    private static final class ClientImpl {

        /**
         * Both config switches must be on; either one off returns false.
         */
        static boolean useBoltRenderer(Player player) {
            if (!ConquerorsHakiConfigHandler.areVisualEffectsEnabled()) return false;
            if (!ConquerorsHakiConfigHandler.hasConquerorsPressureWaves()) return false;
            return true;
        }
    }
}
