package net.mcreator.umpremake.jjk;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Everything that can differ between domain types:
 *   - shape     (radiusAt)
 *   - effect     (onDomainTick, onTrapped, ...)
 *   - timing   (cast / expand / hold / collapse windows)
 *   - sound
 *
 * To add a domain: extend this, override anything, and register it in JjkDomainTypes.
 */
public class JjkDomainType {

    public final String id;

    /**
     * Upper bound of radiusAt; the sphere reaches it at expandEnd() and keeps it until
     * collapseStart().
     */
    public float maxRadius = 24;

    // timing — phase lengths in ticks
    public int castTicks = 24;    // cast phase, radius stays 0
    /**
     * Also the divisor in radiusAt's growth step, so it must stay above 0.
     */
    public int expandTicks = 30;    // sphere growing out to maxRadius
    public int holdTicks = 400;   // full radius
    /**
     * Divisor in radiusAt's shrink step; 0 would give NaN or infinite radius.
     */
    public int collapseTicks = 24;    // shrinking back to 0

    /** sealed (the default) vs. open domain; Malevolent Shrine is open */
    public boolean sealed = true;

    // titles for the cast and expansion
    public String castTitle = "";
    public String expandTitle = "";
    public String expandSubtitle = "";

    public Supplier<SoundEvent> castSound;
    public Supplier<SoundEvent> expandSound;
    public Supplier<SoundEvent> collapseSound;
    public Supplier<SoundEvent> ambientSound;

    public JjkDomainType(String id) {
        this.id = id;
    }

    // derived timeline
    public int expandEnd() {
        return castTicks + expandTicks;
    }

    /**
     * Defaults: 24 + 30 + 400 = 454; shrinking starts here.
     */
    public int collapseStart() {
        return castTicks + expandTicks + holdTicks;
    }

    /**
     * Defaults: 454 + 24 = 478 ticks for the whole life of the domain.
     */
    public int totalTicks() {
        return collapseStart() + collapseTicks;
    }

    /**
     * Radius at a given age — overridable for domains that don't just grow
     * as a uniform sphere. 0 during the cast phase, eased growth while
     * expanding, full radius while held, then a quadratic shrink.
     */
    public float radiusAt(float age) {
        if (age <= castTicks)
            return 0;
        if (age < expandEnd()) {
            // k runs 0 to 1 across the expand window; inv^3.5 drops fast early, so growth starts
            // quick and eases in. Halfway (k = 0.5) the radius is about 0.91 of max.
            float k = (age - castTicks) / expandTicks;
            float inv = 1 - k;
            return maxRadius * (1 - inv * inv * inv * (float) Math.sqrt(inv));
        }
        if (age < collapseStart())
            return maxRadius;
        // Ages past totalTicks() push k above 1, so 1 - k*k goes negative; the max clamps the
        // radius to 0.
        float k = (age - collapseStart()) / collapseTicks;
        return Math.max(0, maxRadius * (1 - k * k));
    }

    // --- effect hooks — all no-ops by default so a new domain only overrides what it needs.

    /** creative players and spectators are immune. */
    public boolean isImmune(LivingEntity e) {
        // Only players can be immune; every non-player living entity is affected.
        return e instanceof Player p && (p.m_7500_() || p.m_5833_());
    }

    /** called when an entity becomes trapped (Unlimited Void: switches off mob AI). */
    public void onTrapped(JjkDomainEntity domain, LivingEntity victim) {
    }

    /** called each tick for a trapped entity
     *  (Unlimited Void: heavy slow, weakness, mining fatigue). */
    public void onTrappedTick(JjkDomainEntity domain, LivingEntity victim) {
    }

    /** called each tick with the living entities near the domain — for effects
     *  that need the full candidate list rather than one target at a time (cleave, dismantling, ...). */
    public void onDomainTick(JjkDomainEntity domain, ServerLevel level, Entity owner, Vec3 center, float r, List<LivingEntity> near) {
    }

    /** called when a trapped entity is released. */
    public void onReleased(JjkDomainEntity domain, LivingEntity victim) {
    }

}
