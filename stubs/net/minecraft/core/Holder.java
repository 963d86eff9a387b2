// Stand-in for Minecraft: a reference to a registry value, possibly by key.
package net.minecraft.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;
import com.mojang.datafixers.util.Either;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    static <T> Holder<T> m_205709_(T value) {
        return new Direct<>(value);
    }

    T m_203334_();

    Optional<ResourceKey<T>> m_203543_();

    Kind m_203376_();

    default boolean m_203633_() {
        return true;
    }

    default boolean m_203373_(ResourceLocation location) {
        return m_203543_().map(k -> k.m_135782_().equals(location)).orElse(false);
    }

    default boolean m_203565_(ResourceKey<T> key) {
        return m_203543_().map(k -> k.equals(key)).orElse(false);
    }

    default boolean m_203425_(Predicate<ResourceKey<T>> predicate) {
        return m_203543_().map(predicate::test).orElse(false);
    }

    default boolean m_203656_(TagKey<T> tag) {
        return false;
    }

    default Stream<TagKey<T>> m_203616_() {
        return Stream.empty();
    }

    default Either<ResourceKey<T>, T> m_203439_() {
        return m_203543_().<Either<ResourceKey<T>, T>>map(Either::left).orElseGet(() -> Either.right(m_203334_()));
    }

    default boolean m_203401_(HolderOwner<T> owner) {
        return true;
    }

    enum Kind {
        REFERENCE, DIRECT
    }

    record Direct<T>(T m_203334_) implements Holder<T> {
        public Optional<ResourceKey<T>> m_203543_() {
            return Optional.empty();
        }

        public Kind m_203376_() {
            return Kind.DIRECT;
        }

        public Either<ResourceKey<T>, T> m_203439_() {
            return Either.right(m_203334_);
        }
    }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private final Set<TagKey<T>> tags = new HashSet<>();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        /**
         * A missing value comes back as null here and m_203633_ still says true, while Minecraft
         * throws and reports such a reference as unbound.
         */
        public T m_203334_() {
            return value;
        }

        public Optional<ResourceKey<T>> m_203543_() {
            return Optional.ofNullable(key);
        }

        public Kind m_203376_() {
            return Kind.REFERENCE;
        }

        /**
         * Tags are added to those already bound in this stub, while Minecraft replaces the whole
         * tag set on each call.
         */
        public void m_205769_(Collection<TagKey<T>> bound) {
            tags.addAll(bound);
        }

        public boolean m_203656_(TagKey<T> tag) {
            return tags.contains(tag);
        }

        public Stream<TagKey<T>> m_203616_() {
            return tags.stream();
        }
    }
}
