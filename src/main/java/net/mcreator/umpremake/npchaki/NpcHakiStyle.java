package net.mcreator.umpremake.npchaki;

/**
 * Packed NPC haki-coat descriptor.
 *
 * Layout: bits 0-3 = style (one of the constants below), bits 4+ = palette
 * variant 0..5.
 */
public final class NpcHakiStyle {
    private NpcHakiStyle() {
    }

    /** No coat. */
    public static final int NONE = 0;
    /** Character 1. */
    public static final int NORMAL = 1;
    /** Character 2. */
    public static final int FULLBODY = 2;
    /** Character 3. */
    public static final int EMISSION = 3;
    /** Character 4 — Conqueror's (Haoshoku) Haki. */
    public static final int CONQUEROR = 4;
}
