// Stand-in for Minecraft: a named key binding with its down state and pending clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyMapping {
	private static final Map<InputConstants.Key, List<KeyMapping>> f_90810_ = new HashMap<>();
	private final InputConstants.Key f_90814_;
	private boolean f_90817_;
	private int f_90818_;

	/**
	 * Minecraft keeps the name and category; this stub drops them and files the mapping only under
	 * its key.
	 */
	public KeyMapping(String name, InputConstants.Type type, int key, String category) {
		this.f_90814_ = type.m_84895_(key);
		f_90810_.computeIfAbsent(f_90814_, k -> new ArrayList<>()).add(this);
	}

	public static void m_90835_(InputConstants.Key key) {
		for (KeyMapping m : f_90810_.getOrDefault(key, List.of()))
			m.f_90818_++;
	}

	public static void m_90837_(InputConstants.Key key, boolean down) {
		for (KeyMapping m : f_90810_.getOrDefault(key, List.of()))
			m.m_7249_(down);
	}

	public static void m_90847_() {
		for (List<KeyMapping> mappings : f_90810_.values())
			for (KeyMapping m : mappings)
				m.f_90817_ = false;
	}

	public boolean m_90857_() {
		return f_90817_;
	}

	public boolean m_90859_() {
		if (f_90818_ == 0)
			return false;
		f_90818_--;
		return true;
	}

	public void m_7249_(boolean down) {
		this.f_90817_ = down;
	}

	public InputConstants.Key getKey() {
		return f_90814_;
	}
}
