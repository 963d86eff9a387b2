// Stand-in for Minecraft: a component that can be styled and appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
	private final String text;
	private final String key;
	private final Object[] args;
	private final List<Component> siblings = new ArrayList<>();
	private final List<ChatFormatting> formats = new ArrayList<>();

	MutableComponent(String text, String key, Object[] args) {
		this.text = text;
		this.key = key;
		this.args = args;
	}

	public MutableComponent m_130940_(ChatFormatting format) {
		formats.add(format);
		return this;
	}

	public MutableComponent m_130944_(ChatFormatting... format) {
		formats.addAll(Arrays.asList(format));
		return this;
	}

	public MutableComponent m_7220_(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	public MutableComponent m_130946_(String text) {
		return m_7220_(Component.m_237113_(text));
	}

	@Override
	public MutableComponent m_6881_() {
		MutableComponent copy = new MutableComponent(text, key, args);
		copy.siblings.addAll(siblings);
		copy.formats.addAll(formats);
		return copy;
	}

	@Override
	public String getString() {
		StringBuilder sb = new StringBuilder(text != null ? text : key);
		for (Component c : siblings) {
			sb.append(c.getString());
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return getString();
	}
}
