/*
 * Sends the clash cinematic for a pair of players to clients within 64 blocks of their midpoint,
 * at most once per 10 s for any given pair in either order. broadcast derives the midpoint, UUIDs,
 * entity ids and names from two entities and passes them to broadcastPair, which does the
 * game-rule check, the dedupe and the packet send.
 */
package net.mcreator.umpremake.procedures;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.umpremake.network.ConquerorsHakiClashCinematicPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class ConquerorsHakiClashCinematicTrigger {
	private static final long MIN_INTERVAL_MS = 10_000L;
	private static final double BROADCAST_RADIUS = 64.0;
	private static final int DURATION_TICKS = 65;

	/**
	 * Keyed by pairKey; entries are only overwritten when the same pair broadcasts again, never
	 * removed.
	 */
	private static final Map<String, Long> lastBroadcast = new ConcurrentHashMap<>();

	private ConquerorsHakiClashCinematicTrigger() {
	}

	public static void broadcast(ServerLevel level, LivingEntity user1, LivingEntity user2, int level1,
			int level2) {
		if (level == null || user1 == null || user2 == null)
			return;
		// The same entity on both sides is not a clash; broadcastPair separately rejects equal
		// UUIDs.
		if (user1 == user2)
			return;
		// Gate on the server-side GameRule.
		if (!GameRuleHelper.isConquerorsCinematicEnabled(level))
			return;

		Vec3 mid = user1.m_20182_().m_82549_(user2.m_20182_()).m_82490_(0.5);
		broadcastPair(level, mid, user1.m_20148_(), user2.m_20148_(), user1.m_19879_(), user2.m_19879_(),
				user1.m_7755_().getString(), user2.m_7755_().getString(), level1, level2);
	}

	/**
	 * UUID-based entry point used by the clash paths in
	 * {@link ConquerorsHakiCinematicTrigger}.
	 */
	public static void broadcastPair(ServerLevel level, Vec3 mid, UUID u1, UUID u2, int id1, int id2,
			String name1, String name2, int level1, int level2) {
		if (level == null || mid == null || u1 == null || u2 == null)
			return;
		if (u1.equals(u2))
			return;
		if (!GameRuleHelper.isConquerorsCinematicEnabled(level))
			return;
		// Pair the two UUIDs so re-broadcasts within MIN_INTERVAL_MS are deduped
		// in both orderings.
		String key = pairKey(u1.toString(), u2.toString());
		long now = System.currentTimeMillis();
		Long last = lastBroadcast.get(key);
		if (last != null && now - last < MIN_INTERVAL_MS)
			return;
		// The timestamp is stored before the send, so the next call for this pair within 10 s
		// returns early.
		lastBroadcast.put(key, now);

		// Floor each level at 1.
		int l1 = Math.max(1, level1);
		int l2 = Math.max(1, level2);
		System.out.println("[ConquerorsCinematic] Clash broadcast: " + name1 + " (lv." + l1 + ") vs " + name2
				+ " (lv." + l2 + ")");
		// Duration is a fixed 65 ticks for every clash, unlike the level-scaled solo.
		ConquerorsHakiClashCinematicPacket packet = new ConquerorsHakiClashCinematicPacket(id1, id2, name1, name2,
				l1, l2, DURATION_TICKS);
		PacketHandler.sendToAllNear(packet, mid.f_82479_, mid.f_82480_, mid.f_82481_, BROADCAST_RADIUS, level, null);
	}

	private static String pairKey(String a, String b) {
		// Orders the two UUID strings lexicographically, so (a, b) and (b, a) both give the
		// smaller string, a bar, then the larger.
		return a.compareTo(b) <= 0 ? a + "|" + b : b + "|" + a;
	}
}
