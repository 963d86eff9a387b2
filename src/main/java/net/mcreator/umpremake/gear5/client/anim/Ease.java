package net.mcreator.umpremake.gear5.client.anim;

/** Easing curve mapping a key span's 0..1 progress to 0..1. */
@FunctionalInterface
public interface Ease {
    Ease LINEAR = t -> t;
    Ease IN = t -> t * t;
    Ease OUT = t -> 1f - (1f - t) * (1f - t);
    /**
     * Smoothstep: 0.5 at t = 0.5, with zero slope at both ends.
     */
    Ease IN_OUT = t -> t * t * (3f - 2f * t);

    float apply(float t);
}
