package net.mcreator.umpremake.init;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class GameruleCleanupHandler {

    // fallback hardcoded allowed rule ids (keeps list available even if reflection fails)
    private static final Set<String> HARDCODED_ALLOWED = Set.of(
        "umpremake_hakiStaminaEnabled",
        "umpremake_opeOpeReworkEnabled",
        "umpremake_zushiZushiReworkEnabled",
        "umpremake_itoItoReworkEnabled",
        "umpremake_doruDoruReworkEnabled",
        "umpremake_gomuGomuReworkEnabled",
        "umpremake_soruSoruReworkEnabled",
        "umpremake_goroGoroReworkEnabled",
        "umpremake_toriToriReworkEnabled",
      "umpremake_goeGoeReworkEnabled",
      "umpremake_rakiRakiReworkEnabled",
        "umpremake_awakeningEnabled",
        "umpremake_marineNeutralityEnabled",
        "umpremake_warlordDropChance",
        "umpremake_challengeArenaEnabled",
        "umpremake_challengeDropChance",
        "umpremake_armamentReworkEnabled",
        "umpremake_observationReworkEnabled",
        "umpremake_conquerorsReworkEnabled",
        "umpremake_npcAutoDodgeEnabled",
        "umpremake_bountyRankEnergyBonusEnabled"
    );

    // build allowed set: hardcoded list + any umpremake_* found in umpremakeGameRules via reflection
    private static Set<String> getAllowedSet() {
        // Start from a copy of the hardcoded set so that the reflection below can add to it
        // without touching the immutable Set.of.
        Set<String> allowed = new HashSet<>(HARDCODED_ALLOWED);
        try {
            for (Field f : umpremakeGameRules.class.getDeclaredFields()) {
                // Fields are still null before common setup has run. getKeyId(null) returns null,
                // so those fields add nothing, and only the hardcoded names protect their rules.
                if (GameRules.Key.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    Object keyObj = f.get(null);
                    if (keyObj instanceof GameRules.Key<?> k) {
                        // The id must carry the umpremake_ prefix to count. Keys from other
                        // namespaces are never added.
                        String id = getKeyId((GameRules.Key<?>) k);
                        if (id != null && id.startsWith("umpremake_")) {
                            allowed.add(id);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // non-fatal: fall back to hardcoded set
        }
        return allowed;
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Remove obsolete static rules during server starting
        cleanStaticRegistry();
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;

        // try static registry cleanup again
        cleanStaticRegistry();

        // then remove obsolete rules from the server's GameRules instances
        cleanInstanceRules(server);
    }

    /**
     * Remove any static umpremake_* keys from the Minecraft GameRules static registries that are not in the allowed set.
     */
    private static int cleanStaticRegistry() {
        int removed = 0;
        Set<String> allowed = getAllowedSet();

        try {
            // Scans the static Map fields of GameRules. It stops after the first map in which
            // something was removed, so later maps are only reached while the removal count is
            // still zero.
            for (Field f : GameRules.class.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && Map.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    Object mapObj = f.get(null);
                    if (!(mapObj instanceof Map<?, ?>)) continue;
                    Map<?, ?> map = (Map<?, ?>) mapObj;
                    // An empty map gives no first key to inspect, so it is skipped.
                    if (map.isEmpty()) continue;
                    Object firstKey = map.keySet().iterator().next();
                    // Only the first key is type-checked. The loop below casts every key, so any
                    // map of mixed types would throw and end the whole scan in the catch.
                    if (!(firstKey instanceof GameRules.Key<?>)) continue;

                    // collect keys to remove
                    List<Object> toRemove = new ArrayList<>();
                    for (Object keyObj : map.keySet()) {
                        String id = getKeyId((GameRules.Key<?>) keyObj);
                        // A key is removed only when it has the umpremake_ prefix and is not in
                        // the allowed set. Keys whose id cannot be read (null) are always kept.
                        if (id != null && id.startsWith("umpremake_") && !allowed.contains(id)) {
                            toRemove.add(keyObj);
                        }
                    }

                    // remove obsolete keys
                    for (Object k : toRemove) {
                        // Removal happens after iteration because removing during the keySet loop
                        // would throw ConcurrentModificationException.
                        map.remove(k);
                        removed++;
                    }

                    // stop once something was removed
                    if (removed > 0) return removed;
                }
            }
        } catch (Exception ex) {
            // If something goes wrong, log to stderr - but keep it safe (no crash)
            System.err.println("[GameruleCleanup] Failed to clean static registry: " + ex.getMessage());
            ex.printStackTrace();
        }
        return removed;
    }

    /**
     * For each MinecraftServer GameRules instance, find the map and remove obsolete umpremake_* keys.
     */
    private static int cleanInstanceRules(MinecraftServer server) {
        int removed = 0;
        Set<String> allowed = getAllowedSet();

        try {
            // This is the server-wide rule instance. The per-level pass below compares against it
            // by identity.
            GameRules gameRules = server.m_129900_();

            // First the server's primary game rules map
            for (Field f : GameRules.class.getDeclaredFields()) {
                // Only the first non-empty instance Map whose first key is a GameRules.Key gets
                // cleaned. The loop breaks right after it.
                if (!Modifier.isStatic(f.getModifiers()) && Map.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    Object mapObj = f.get(gameRules);
                    if (!(mapObj instanceof Map<?, ?>)) continue;
                    Map<?, ?> map = (Map<?, ?>) mapObj;
                    if (map.isEmpty()) continue;
                    Object firstKey = map.keySet().stream().findFirst().orElse(null);
                    if (!(firstKey instanceof GameRules.Key<?>)) continue;

                    List<Object> toRemove = new ArrayList<>();
                    for (Object keyObj : map.keySet()) {
                        String id = getKeyId((GameRules.Key<?>) keyObj);
                        if (id != null && id.startsWith("umpremake_") && !allowed.contains(id)) {
                            toRemove.add(keyObj);
                        }
                    }
                    for (Object k : toRemove) {
                        map.remove(k);
                        removed++;
                    }

                    // Stop after cleaning the discovered map
                    break;
                }
            }

            // Also clean per-level GameRules instances
            try {
                for (ServerLevel level : server.m_129785_()) {
                    GameRules levelRules = level.m_46469_();
                    // Levels that share the server's instance were already cleaned above. They are
                    // skipped so their keys are not counted twice.
                    if (levelRules == server.m_129900_()) continue; // already processed

                    for (Field f : GameRules.class.getDeclaredFields()) {
                        if (!Modifier.isStatic(f.getModifiers()) && Map.class.isAssignableFrom(f.getType())) {
                            f.setAccessible(true);
                            Object mapObj = f.get(levelRules);
                            if (!(mapObj instanceof Map<?, ?>)) continue;
                            Map<?, ?> map = (Map<?, ?>) mapObj;

                            List<Object> toRemove = new ArrayList<>();
                            // Unlike the passes above, this one checks the type of each key. A map
                            // that is empty or mixed does not abort it.
                            for (Object keyObj : map.keySet()) {
                                if (keyObj instanceof GameRules.Key<?>) {
                                    String id = getKeyId((GameRules.Key<?>) keyObj);
                                    if (id != null && id.startsWith("umpremake_") && !allowed.contains(id)) {
                                        toRemove.add(keyObj);
                                    }
                                }
                            }
                            for (Object k : toRemove) {
                                map.remove(k);
                                removed++;
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
                // safe - not critical
            }

        } catch (Exception ex) {
            System.err.println("[GameruleCleanup] Failed to clean instance rules: " + ex.getMessage());
            ex.printStackTrace();
        }

        return removed;
    }

    /**
     * Extract a human-readable id for a GameRules.Key without relying solely on toString().
     * Tries a few common strategies:
     * 1) call getId() if it exists
     * 2) read a private "id" field if present
     * 3) read a private "name" field if present
     * 4) fallback to searching toString() for 'umpremake_' tokens
     */
    private static String getKeyId(GameRules.Key<?> key) {
        if (key == null) return null;

        // 1) method getId()
        try {
            // getMethod finds only public methods. Each strategy swallows its own exception and
            // falls through to the next one.
            Method m = key.getClass().getMethod("getId");
            Object res = m.invoke(key);
            if (res instanceof String) return (String) res;
        } catch (Exception ignored) {}

        // 2) private id field
        try {
            Field f = key.getClass().getDeclaredField("id");
            f.setAccessible(true);
            Object v = f.get(key);
            if (v instanceof String) return (String) v;
        } catch (Exception ignored) {}

        // 3) private name field
        try {
            Field f = key.getClass().getDeclaredField("name");
            f.setAccessible(true);
            Object v = f.get(key);
            if (v instanceof String) return (String) v;
        } catch (Exception ignored) {}

        // 4) try scanning known hardcoded names first
        String ts = key.toString();
        // Matches on containment, so the first allowed name found inside toString wins. Iteration
        // order of Set.of is unspecified, so if one name were a prefix of another, the result
        // could vary.
        for (String allowed : HARDCODED_ALLOWED) {
            if (ts.contains(allowed)) return allowed;
        }

        // 5) substring fallback: look for tokens that start with umpremake_
        if (ts.contains("umpremake_")) {
            // Example: toString "Key[umpremake_foo.bar]" gives the slice "umpremake_foo.bar".
            // Stripping characters other than [a-zA-Z0-9_] leaves "umpremake_foobar".
            int start = ts.indexOf("umpremake_");
            // read until a closing bracket, parenthesis or end
            int end = ts.indexOf("]", start);
            if (end == -1) end = ts.indexOf(")", start);
            if (end == -1) end = ts.length();
            String candidate = ts.substring(start, end).replaceAll("[^a-zA-Z0-9_]", "");
            if (candidate.startsWith("umpremake_")) return candidate;
        }

        // nothing reliable found
        return null;
    }

    /**
     * Public utility to run the cleanup on demand.
     * Returns total removed count.
     */
    public static int cleanupNow(MinecraftServer server) {
        // The static pass runs first so that instance cleanup sees an already-trimmed registry.
        // The return value is the sum of both counts.
        int a = cleanStaticRegistry();
        int b = cleanInstanceRules(server);
        return a + b;
    }
}
