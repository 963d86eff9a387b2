// Stand-in for Brigadier: a finished list of completions.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
	private final List<String> list;

	/**
	 * Plain strings here; Brigadier keeps Suggestion objects with ranges.
	 */
	public Suggestions(List<String> list) {
		this.list = list;
	}
}
