package net.mcreator.umpremake.jjk;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of domain types, keyed by id.
 *
 * To add a domain: extend JjkDomainType, override whatever needs overriding,
 * and call register() with a fresh id.
 */
public class JjkDomainTypes {

    /**
     * One entry per id; registering an existing id replaces the earlier type.
     */
    private static final Map<String, JjkDomainType> REGISTRY = new HashMap<>();

    /**
     * Must be initialised before get() can be called, since get() falls back to this field.
     */
    public static final JjkDomainType UNLIMITED_VOID = register(new JjkUnlimitedVoid());

    /** open domain: cleaves anyone inside once fully expanded and, with
     *  gamerule mobGriefing on, breaks blocks within the sphere. */
    public static final JjkDomainType MALEVOLENT_SHRINE = register(new JjkMalevolentShrine());

    /**
     * Returns its argument so it can be used as a field initialiser.
     */
    public static JjkDomainType register(JjkDomainType t) {
        REGISTRY.put(t.id, t);
        return t;
    }

    /** Falls back to Unlimited Void for unknown ids instead of crashing. */
    public static JjkDomainType get(String id) {
        // A typo in an id therefore silently yields Unlimited Void.
        return REGISTRY.getOrDefault(id, UNLIMITED_VOID);
    }

}
