package net.mcreator.umpremake.jjk.client.visual;

import java.util.HashMap;
import java.util.Map;

/** Domain-id-to-theme lookup. Unregistered ids fall back to the unlimited
 * void visuals, so any domain id still renders something. */
public final class JjkDomainVisualsRegistry {
	private static final Map<String, JjkDomainVisuals> MAP = new HashMap<>();
	private static final JjkDomainVisuals FALLBACK = new JjkUnlimitedVoidVisuals();

	static {
		// The same instance serves as both this id's theme and the fallback.
		MAP.put("unlimited_void", FALLBACK);
		MAP.put("malevolent_shrine", new JjkMalevolentShrineVisuals());
	}

	/**
	 * Replaces any existing theme for the id, including the built-in ones.
	 */
	public static void register(String domainId, JjkDomainVisuals v) {
		MAP.put(domainId, v);
	}

	public static JjkDomainVisuals get(String domainId) {
		// Never returns null. Unknown ids get the fallback theme.
		return MAP.getOrDefault(domainId, FALLBACK);
	}

	private JjkDomainVisualsRegistry() {}
}
