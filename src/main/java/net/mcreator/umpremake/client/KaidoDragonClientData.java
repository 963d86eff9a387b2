/*
 * Holds client-side dragon-mode state per player UUID, filled by update and cleared at logout. The
 * getters return defaults for players without an entry. Only players in dragon mode are stored, so
 * the key set also serves as the list of morphed players.
 */
package net.mcreator.umpremake.client;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.umpremake.KaidoDragonManager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
public class KaidoDragonClientData {

    private static final Map<UUID, DragonState> STATES = new ConcurrentHashMap<>();

    /**
     * A false dragonMode removes the entry rather than storing it, so a stored DragonState always
     * has dragonMode true.
     */
    public static void update(UUID playerId, boolean dragonMode, int color, double skill) {
        if (dragonMode) {
            STATES.put(playerId, new DragonState(true, color, skill));
        } else {
            STATES.remove(playerId);
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        STATES.clear();
    }

    public static boolean isDragonMode(UUID playerId) {
        DragonState state = STATES.get(playerId);
        return state != null && state.dragonMode;
    }

    /**
     * Falls back to 0 for absent players and for any color outside the COLOR_TEXTURES index range.
     * For example, color 5 with three textures returns 0.
     */
    public static int getColor(UUID playerId) {
        DragonState state = STATES.get(playerId);
        if (state == null) {
            return 0;
        }
        int len = KaidoDragonManager.COLOR_TEXTURES.length;
        if (state.color >= 0 && state.color < len) {
            return state.color;
        }
        return 0;
    }

    public static double getSkill(UUID playerId) {
        DragonState state = STATES.get(playerId);
        return state != null ? state.skill : 0.0;
    }

    /**
     * Returns a copy, so callers can iterate it while updates change STATES.
     */
    public static Set<UUID> morphedPlayers() {
        return new HashSet<>(STATES.keySet());
    }

    private static final class DragonState {
        final boolean dragonMode;
        final int color;
        final double skill;

        DragonState(boolean dragonMode, int color, double skill) {
            this.dragonMode = dragonMode;
            this.color = color;
            this.skill = skill;
        }
    }
}
