// Stand-in for Minecraft: which criteria of an advancement a player has met.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
	private final Set<String> criteria = new LinkedHashSet<>();
	private final Set<String> done = new LinkedHashSet<>();
	private String[][] requirements = new String[0][];

	public void m_8198_(Set<String> criteria, String[][] requirements) {
		this.criteria.clear();
		this.criteria.addAll(criteria);
		this.done.retainAll(criteria);
		this.requirements = requirements;
	}

	public boolean m_8193_() {
		if (requirements.length == 0) {
			return false;
		}
		for (String[] group : requirements) {
			boolean any = false;
			for (String c : group) {
				any |= done.contains(c);
			}
			if (!any) {
				return false;
			}
		}
		return true;
	}

	public boolean m_8196_(String criterion) {
		return criteria.contains(criterion) && done.add(criterion);
	}

	public boolean m_8209_(String criterion) {
		return done.remove(criterion);
	}

	public Iterable<String> m_8219_() {
		List<String> remaining = new ArrayList<>(criteria);
		remaining.removeAll(done);
		return remaining;
	}

	public Iterable<String> m_8220_() {
		return new ArrayList<>(done);
	}
}
