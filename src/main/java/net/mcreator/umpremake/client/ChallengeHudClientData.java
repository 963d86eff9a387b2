/*
 * Holds the latest challenge wave status for the HUD in static fields; update overwrites all five
 * together and clear switches the display off.
 */
package net.mcreator.umpremake.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ChallengeHudClientData {

    public static boolean active;
    public static int faction;
    public static int wave;
    public static int enemiesLeft;
    public static int elapsedSeconds;

    public static void update(int faction, int wave, int enemiesLeft, int elapsedSeconds, boolean active) {
        ChallengeHudClientData.faction = faction;
        ChallengeHudClientData.wave = wave;
        ChallengeHudClientData.enemiesLeft = enemiesLeft;
        ChallengeHudClientData.elapsedSeconds = elapsedSeconds;
        ChallengeHudClientData.active = active;
    }

    /**
     * Only the flag is reset; faction, wave, enemy count and elapsed time keep their last values
     * until the next update.
     */
    public static void clear() {
        active = false;
    }
}
