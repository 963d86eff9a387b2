package net.mcreator.umpremake.sabaody;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderOwner;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;

/**
 * The Sabaody biome slot.
 *
 * <p>The holder starts unbound — a stable object that can be handed out at any
 * time — and binds to its registry entry lazily via
 * {@link #bindFrom(RegistryAccess)} once a registry access has been captured.
 */
public final class SabaodyBiomes {

    /** Registry key of the Sabaody biome. */
    public static final ResourceKey<Biome> SABAODY = ResourceKey.m_135785_(
            Registries.f_256952_, new ResourceLocation("umpremake", "sabaody"));

    /** Overworld climate splice flag; off. */
    public static final boolean SPLICE_INTO_OVERWORLD = false;

    // Climate parameters of the Sabaody point.
    private static final float TEMP = 0.9f, HUMID = 0.3f, CONTIN = 0.45f, EROSION = 0.9f, DEPTH = 0.0f, WEIRD = 0.0f;

    /**
     * One shared holder object, so references handed out before binding see the value once it is
     * bound.
     */
    private static final SabaodyBiomeHolder HOLDER = new SabaodyBiomeHolder(SABAODY);
    /**
     * Volatile so a registry access captured on the server thread is visible to other threads.
     */
    private static volatile RegistryAccess captured;

    private SabaodyBiomes() {
    }

    /** The shared holder; tries to bind from the captured registry access if still unbound. */
    public static Holder<Biome> holder() {
        // Lazy retry: callers that arrive after capture but before the biome entry resolved
        // trigger another bind attempt.
        if (HOLDER.m_203334_() == null) bindFrom(captured);
        return HOLDER;
    }

    /** Record a registry access from any lifecycle hook that has one. */
    public static void capture(RegistryAccess access) {
        if (access != null && access != captured) HOLDER.bind(null);
        captured = access;
        bindFrom(access);
    }

    public static boolean isResolved() {
        return HOLDER.m_203334_() != null;
    }

    /**
     * Adds the Sabaody biome to {@code base} when it is resolved and not already
     * present; otherwise returns {@code base} unchanged.
     */
    public static Climate.ParameterList<Holder<Biome>> extend(final Climate.ParameterList<Holder<Biome>> base) {
        // Before binding, the parameter list is returned unchanged, so the biome is never spliced
        // in while its value is null.
        if (base == null || !isResolved()) return base;
        // Checked by key, so calling extend twice does not add a duplicate entry.
        if (containsSabaody(base)) return base;
        List<Pair<Climate.ParameterPoint, Holder<Biome>>> values = new ArrayList<>(base.m_186850_());
        // The final 0.0f is the offset of the parameter point.
        values.add(Pair.of(
                Climate.m_186788_(TEMP, HUMID, CONTIN, EROSION, DEPTH, WEIRD, 0.0f),
                holder()));
        return new Climate.ParameterList<>(values);
    }

    private static boolean containsSabaody(Climate.ParameterList<Holder<Biome>> base) {
        for (Pair<Climate.ParameterPoint, Holder<Biome>> pair : base.m_186850_()) {
            // Any holder whose key equals SABAODY matches, bound or not.
            if (SABAODY.equals(pair.getSecond().m_203543_().orElse(null))) return true;
        }
        return false;
    }

    /** Binds the slot to the biome registry entry once the biome registry is available. */
    static void bindFrom(RegistryAccess access) {
        // The first successful bind wins, and a null access is ignored.
        if (access == null || HOLDER.m_203334_() != null) return;
        try {
            Registry<Biome> biomes = access.m_175515_(Registries.f_256952_);
            biomes.m_203636_(SABAODY).ifPresent(reference -> {
                try {
                    // Reading the value of an unbound reference throws; the catch leaves the
                    // holder unbound so a later call can retry.
                    HOLDER.bind(reference.m_203334_());
                } catch (Throwable ignored) {
                    // Reference not bound yet; the holder retries on the next call.
                }
            });
        } catch (Throwable ignored) {
        }
    }

    /**
     * A {@link Holder} that stays unbound until its registry entry is found. The
     * key is always reported, so key checks match even while unbound.
     */
    private static final class SabaodyBiomeHolder implements Holder<Biome> {

        private final ResourceKey<Biome> key;
        /**
         * Volatile so a bind on one thread is seen by readers on other threads.
         */
        private volatile Biome value;

        private SabaodyBiomeHolder(ResourceKey<Biome> key) {
            this.key = key;
        }

        private void bind(Biome biome) {
            this.value = biome;
        }

        @Override
        public Biome m_203334_() {
            // Returns null while unbound, which callers use as the "not resolved" check.
            return value;
        }

        @Override
        public boolean m_203633_() {
            return value != null;
        }

        @Override
        public boolean m_203373_(ResourceLocation location) {
            return key.m_135782_().equals(location);
        }

        @Override
        public boolean m_203565_(ResourceKey<Biome> other) {
            return key.equals(other);
        }

        @Override
        public boolean m_203425_(Predicate<ResourceKey<Biome>> predicate) {
            return predicate.test(key);
        }

        @Override
        public boolean m_203656_(TagKey<Biome> tag) {
            // Reports no tags, so tag-based biome checks never match this holder.
            return false;
        }

        @Override
        public Stream<TagKey<Biome>> m_203616_() {
            return Stream.empty();
        }

        @Override
        public Either<ResourceKey<Biome>, Biome> m_203439_() {
            // Left (the key) while unbound, right (the value) once bound.
            return value == null ? Either.left(key) : Either.right(value);
        }

        @Override
        public Optional<ResourceKey<Biome>> m_203543_() {
            return Optional.of(key);
        }

        @Override
        public Kind m_203376_() {
            // Reported as a reference holder, even though no owner accepts it.
            return Kind.REFERENCE;
        }

        @Override
        public boolean m_203401_(HolderOwner<Biome> owner) {
            // No owner is valid for it, so owner checks always fail.
            return false;
        }
    }
}
