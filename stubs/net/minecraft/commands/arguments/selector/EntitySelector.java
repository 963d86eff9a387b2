// Stand-in for Minecraft: a parsed target selector (@s/@p/@a/@e/@r with [type,name,tag,distance,limit,sort], a player name or a UUID).
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class EntitySelector {
	private static final SimpleCommandExceptionType NO_PLAYER = new SimpleCommandExceptionType(Component.m_237113_("No player was found"));
	private final char kind;
	private final String name;
	/**
	 * Options are kept by key, so a repeated option such as tag=a,tag=b keeps only its last value,
	 * while Minecraft requires every repeated tag to match.
	 */
	private final Map<String, String> options;

	public EntitySelector(char kind, String name, Map<String, String> options) {
		this.kind = kind;
		this.name = name;
		this.options = options;
	}

	public boolean m_121138_() {
		return kind == 0 || kind == 's' || kind == 'p' || kind == 'r' || "1".equals(options.get("limit"));
	}

	public boolean m_121162_() {
		return kind != 'e' && !options.containsKey("type") || "minecraft:player".equals(options.get("type")) || "player".equals(options.get("type"));
	}

	public List<? extends Entity> m_121160_(CommandSourceStack source) {
		List<Entity> found = new ArrayList<>();
		if (kind == 0) {
			ServerPlayer player = source.m_81377_().m_6846_().m_11255_(name);
			if (player != null) {
				found.add(player);
			} else {
				for (ServerLevel level : source.m_81377_().m_129785_()) {
					for (Entity e : level.m_8583_()) {
						if (e.m_20148_().toString().equalsIgnoreCase(name)) {
							found.add(e);
						}
					}
				}
			}
			return found;
		}
		if (kind == 's') {
			if (source.m_81373_() != null) {
				found.add(source.m_81373_());
			}
		} else if (kind == 'e') {
			for (ServerLevel level : source.m_81377_().m_129785_()) {
				for (Entity e : level.m_8583_()) {
					if (e.m_6084_()) {
						found.add(e);
					}
				}
			}
		} else {
			found.addAll(source.m_81377_().m_6846_().m_11314_());
		}
		Vec3 origin = source.m_81371_();
		found.removeIf(e -> !matches(e, origin));
		String sort = options.getOrDefault("sort", kind == 'p' ? "nearest" : kind == 'r' ? "random" : "arbitrary");
		if (sort.equals("nearest")) {
			found.sort(Comparator.comparingDouble(e -> e.m_20238_(origin)));
		} else if (sort.equals("furthest")) {
			found.sort(Comparator.comparingDouble(e -> -e.m_20238_(origin)));
		} else if (sort.equals("random")) {
			Collections.shuffle(found, new Random());
		}
		int limit = options.containsKey("limit") ? Integer.parseInt(options.get("limit")) : kind == 'p' || kind == 'r' ? 1 : Integer.MAX_VALUE;
		return found.size() > limit ? found.subList(0, limit) : found;
	}

	private boolean matches(Entity e, Vec3 origin) {
		for (Map.Entry<String, String> option : options.entrySet()) {
			String value = option.getValue();
			boolean negate = value.startsWith("!");
			String v = negate ? value.substring(1) : value;
			boolean ok = switch (option.getKey()) {
				// A #-prefixed type naming a tag is read as a plain id in this stub, while
				// Minecraft matches any entity type in that tag.
				case "type" -> new ResourceLocation(v).equals(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()));
				case "name" -> e.m_7755_().getString().equals(v);
				case "tag" -> v.isEmpty() ? e.m_19880_().isEmpty() : e.m_19880_().contains(v);
				case "distance" -> inRange(Math.sqrt(e.m_20238_(origin)), v);
				// Other options, such as gamemode, team, scores, nbt or x, y and z, filter nothing
				// here, while Minecraft applies each of them.
				default -> true;
			};
			if (ok == negate) {
				return false;
			}
		}
		return true;
	}

	private static boolean inRange(double d, String range) {
		int i = range.indexOf("..");
		if (i < 0) {
			return d == Double.parseDouble(range);
		}
		String min = range.substring(0, i);
		String max = range.substring(i + 2);
		return (min.isEmpty() || d >= Double.parseDouble(min)) && (max.isEmpty() || d <= Double.parseDouble(max));
	}

	public List<ServerPlayer> m_121166_(CommandSourceStack source) {
		List<ServerPlayer> players = new ArrayList<>();
		for (Entity e : m_121160_(source)) {
			if (e instanceof ServerPlayer p) {
				players.add(p);
			}
		}
		return players;
	}

	public ServerPlayer m_121163_(CommandSourceStack source) throws CommandSyntaxException {
		List<ServerPlayer> players = m_121166_(source);
		if (players.isEmpty()) {
			throw NO_PLAYER.create();
		}
		return players.get(0);
	}
}
