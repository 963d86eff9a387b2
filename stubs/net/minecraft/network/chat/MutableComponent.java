// Stand-in for Minecraft: a component that can be styled and appended to.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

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
		StringBuilder sb = new StringBuilder(text != null ? text : translate(key, args));
		for (Component c : siblings) {
			sb.append(c.getString());
		}
		return sb.toString();
	}

	private static Map<String, String> language;

	private static synchronized String translate(String key, Object[] args) {
		if (language == null) {
			language = new HashMap<>();
			try {
				ClassLoader loader = Thread.currentThread().getContextClassLoader();
				Set<String> namespaces = new HashSet<>();
				for (URL root : Collections.list(loader.getResources("assets"))) {
					if ("file".equals(root.getProtocol())) {
						try (Stream<Path> dirs = Files.list(Paths.get(root.toURI()))) {
							dirs.forEach(d -> namespaces.add(d.getFileName().toString()));
						}
					} else if ("jar".equals(root.getProtocol())) {
						for (JarEntry e : Collections.list(((JarURLConnection) root.openConnection()).getJarFile().entries()))
							if (e.getName().matches("assets/[^/]+/lang/en_us\\.json"))
								namespaces.add(e.getName().split("/")[1]);
					}
				}
				for (String ns : namespaces)
					for (URL file : Collections.list(loader.getResources("assets/" + ns + "/lang/en_us.json")))
						try (InputStream in = file.openStream()) {
							JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()
									.forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
						}
			} catch (Exception e) {
				throw new IllegalStateException("Could not load the language files", e);
			}
		}
		String format = language.get(key);
		if (format == null)
			return key;
		StringBuilder out = new StringBuilder();
		Matcher m = Pattern.compile("%(?:(\\d+)\\$)?([s%])").matcher(format);
		int next = 0, end = 0;
		while (m.find()) {
			out.append(format, end, m.start());
			end = m.end();
			if (m.group(2).equals("%")) {
				out.append('%');
				continue;
			}
			int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
			// An index past the last argument gives an empty string in this stub, whereas
			// Minecraft fails the format and shows the raw translation string.
			Object arg = i < args.length ? args[i] : "";
			out.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
		}
		return out.append(format.substring(end)).toString();
	}

	@Override
	public String toString() {
		// Gives the plain text in this stub, unlike Minecraft, whose toString describes the
		// component's structure.
		return getString();
	}
}
