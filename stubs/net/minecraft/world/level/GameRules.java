// Stand-in for Minecraft: the game rules of a world, with registration of new rules.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    /**
     * Kept in registration order, so visits follow that order; the game sorts its rule types by
     * id.
     */
    private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();
    public static final Key<BooleanValue> f_46132_ = m_46189_("mobGriefing", Category.MOBS, BooleanValue.m_46250_(true));
    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() {
        TYPES.forEach((k, t) -> rules.put(k, t.factory.get()));
    }

    public static <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        if (TYPES.put(key, type) != null) throw new IllegalStateException("Duplicate game rule registration for " + name);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        // Creates any rule registered after this instance was built, where the game's fixed map
        // has none; an unregistered key throws NullPointerException here.
        return (T) rules.computeIfAbsent(key, k -> TYPES.get(k).factory.get());
    }

    public boolean m_46207_(Key<BooleanValue> key) {
        return m_46170_(key).m_46223_();
    }

    public int m_46215_(Key<IntegerValue> key) {
        return m_46170_(key).m_46288_();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void m_46164_(GameRuleTypeVisitor visitor) {
        TYPES.forEach((k, t) -> visitor.m_6889_((Key) k, (Type) t));
    }

    public interface GameRuleTypeVisitor {
        <T extends Value<T>> void m_6889_(Key<T> key, Type<T> type);
    }

    public static final class Key<T extends Value<T>> {
        private final String ruleId;
        private final Category category;

        Key(String ruleId, Category category) {
            this.ruleId = ruleId;
            this.category = category;
        }

        public boolean equals(Object o) {
            return o instanceof Key<?> k && k.ruleId.equals(ruleId);
        }

        public int hashCode() {
            return ruleId.hashCode();
        }

        public String toString() {
            return ruleId;
        }

        public String m_46328_() {
            return ruleId;
        }
    }

    public static class Type<T extends Value<T>> {
        private final Supplier<T> factory;

        Type(Supplier<T> factory) {
            this.factory = factory;
        }
    }

    public abstract static class Value<T extends Value<T>> {
        public abstract String m_5831_();

        public abstract void m_7377_(String value);
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public static Type<BooleanValue> m_46250_(boolean def) {
            return new Type<>(() -> new BooleanValue(def));
        }

        public boolean m_46223_() {
            return value;
        }

        public String m_5831_() {
            return Boolean.toString(value);
        }

        public void m_7377_(String value) {
            this.value = Boolean.parseBoolean(value);
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        IntegerValue(int value) {
            this.value = value;
        }

        public static Type<IntegerValue> m_46312_(int def) {
            return new Type<>(() -> new IntegerValue(def));
        }

        public int m_46288_() {
            return value;
        }

        /**
         * Ignores the server and runs no change callback, unlike the game.
         */
        public void m_151489_(int value, MinecraftServer server) {
            this.value = value;
        }

        public String m_5831_() {
            return Integer.toString(value);
        }

        /**
         * Throws on text that is not a number, while the game falls back to 0.
         */
        public void m_7377_(String value) {
            this.value = Integer.parseInt(value);
        }
    }

    public enum Category {
        PLAYER, DROPS, MOBS
    }
}
