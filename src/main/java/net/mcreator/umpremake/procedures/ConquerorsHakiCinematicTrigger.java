/*
 * Decides whether a Conqueror's Haki activation plays as a solo cinematic or as a clash between
 * two users, then sends the chosen one to nearby clients. broadcast records each activation in
 * recentUses and either fires a clash at once or queues a PendingSolo keyed by UUID. The END-phase
 * server tick later takes each due solo, retries the clash search, and otherwise sends the solo
 * packet under a per-player cooldown. Clashes go through fireClash, which removes both players
 * from the recent and pending maps and hands the pair to ConquerorsHakiClashCinematicTrigger. All
 * maps are static ConcurrentHashMaps shared by both paths and aged out by prune, which both
 * broadcast and the tick handler call.
 */
package net.mcreator.umpremake.procedures;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.network.ConquerorsHakiCinematicPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-wide trigger manager for Conqueror's Haki cinematic.
 *
 * <h2>Why server tick?</h2>
 * A solo activation is not broadcast right away. Instead, we schedule a
 * {@link #SOLO_DELAY_MS} (~30 tick) delayed check: if another activation
 * enters the window before the delay elapses, we upgrade to a clash
 * cinematic instead.
 *
 * <h2>Level lookup</h2>
 * {@link #lastKnownLevel} caches the last resolved haki level per player.
 * The {@code SOVEREIGN_HAKI} effect is read first ({@code amplifier + 1}),
 * falling back to the caller-provided value, which falls back to the cache.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public final class ConquerorsHakiCinematicTrigger {
	/**
	 * A player gets at most one solo cinematic per minute; a clash does not read or set this
	 * cooldown.
	 */
	private static final long SOLO_COOLDOWN_MS = 60_000L;
	private static final long SOLO_DELAY_MS = 1_500L;
	/**
	 * An earlier activation can pair into a clash only if it is at most 6 s old, in the same
	 * dimension and within 32 blocks straight-line; the live-burst search instead uses a box of 32
	 * horizontally and 12 vertically.
	 */
	private static final long CLASH_WINDOW_MS = 6_000L;
	private static final double CLASH_RANGE = 32.0;

	/**
	 * Wall-clock time of each player's last sent solo, read only by the cooldown check in
	 * sendSolo.
	 */
	private static final Map<UUID, Long> lastSolo = new ConcurrentHashMap<>();
	/**
	 * One entry per player, so a repeat activation overwrites the older record rather than adding
	 * a second one.
	 */
	private static final Map<UUID, RecentUse> recentUses = new ConcurrentHashMap<>();
	/**
	 * Solos waiting for their fire time; an entry leaves when it fires, clashes, is overdue, or
	 * through prune and clearCache.
	 */
	private static final Map<UUID, PendingSolo> pendingSolos = new ConcurrentHashMap<>();
	/** Last known Haki level per player, used when the effect can no longer be read. */
	private static final Map<UUID, Integer> lastKnownLevel = new ConcurrentHashMap<>();

	/**
	 * Snapshot of one activation taken at broadcast time, so a later clash can use its position,
	 * name and level without holding the entity.
	 */
	private static final class RecentUse {
		final UUID id;
		final long timeMs;
		final Vec3 pos;
		final ResourceKey<Level> dim;
		final String name;
		final int hakiLevel;
		final int entityId;

		RecentUse(UUID id, long timeMs, Vec3 pos, ResourceKey<Level> dim, String name, int hakiLevel, int entityId) {
			this.id = id;
			this.timeMs = timeMs;
			this.pos = pos;
			this.dim = dim;
			this.name = name;
			this.hakiLevel = hakiLevel;
			this.entityId = entityId;
		}
	}

	/**
	 * A solo queued by broadcast; the tick handler acts on it once fireAtMs has passed, using the
	 * stored level for lookups and for the packet.
	 */
	private static final class PendingSolo {
		final UUID uuid;
		final ServerLevel level;
		final Vec3 pos;
		final String name;
		final int hakiLevel;
		final int entityId;
		final long fireAtMs;

		PendingSolo(UUID uuid, ServerLevel level, Vec3 pos, String name, int hakiLevel, int entityId,
				long fireAtMs) {
			this.uuid = uuid;
			this.level = level;
			this.pos = pos;
			this.name = name;
			this.hakiLevel = hakiLevel;
			this.entityId = entityId;
			this.fireAtMs = fireAtMs;
		}
	}

	private ConquerorsHakiCinematicTrigger() {
	}

	/**
	 * Rejects levels below 1 and worlds where the game rule is off. The user's own recentUses
	 * entry is written before the clash search, which still works because findRecentPartner skips
	 * the caller's UUID.
	 */
	public static void broadcast(ServerLevel level, LivingEntity user, int hakiLevel) {
		if (level == null || user == null)
			return;

		if (hakiLevel < 1)
			return;

		if (!GameRuleHelper.isConquerorsCinematicEnabled(user))
			return;

		long now = System.currentTimeMillis();
		prune(now);

		lastKnownLevel.put(user.m_20148_(), hakiLevel);
		recentUses.put(user.m_20148_(),
				new RecentUse(user.m_20148_(), now, user.m_20182_(), level.m_46472_(), user.m_7755_().getString(),
						hakiLevel, user.m_19879_()));

		// Prefer clash if a second user is already in the window. Otherwise
		// schedule a delayed solo check - if another activation fires inside
		// the delay window, the server tick loop will upgrade to a clash.
		if (tryImmediateClash(level, user, hakiLevel, now))
			return;

		// Re-activating before the delay ends replaces the queued solo and pushes its fire time
		// back to 1.5 s from now.
		pendingSolos.put(user.m_20148_(),
				new PendingSolo(user.m_20148_(), level, user.m_20182_(), user.m_7755_().getString(), hakiLevel,
						user.m_19879_(), now + SOLO_DELAY_MS));
	}

	// ===== Server tick: resolve pending solos and late clashes =====
	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		// Acts once per server tick at END; the empty check keeps idle ticks from pruning or
		// allocating.
		if (event.phase != TickEvent.Phase.END)
			return;
		if (pendingSolos.isEmpty())
			return;
		long now = System.currentTimeMillis();
		prune(now);

		// Due UUIDs are gathered first, then removed one by one; a null from remove means an
		// earlier clash in this same loop already took that player, e.g. two pending solos 10
		// blocks apart pair up on the first and the second is skipped.
		List<UUID> due = new ArrayList<>();
		for (Map.Entry<UUID, PendingSolo> e : pendingSolos.entrySet()) {
			if (now >= e.getValue().fireAtMs)
				due.add(e.getKey());
		}
		for (UUID id : due) {
			PendingSolo pending = pendingSolos.remove(id);
			if (pending == null)
				continue;
			// Drop pending solos that are long overdue.
			if (now - pending.fireAtMs > SOLO_DELAY_MS * 2L)
				continue;
			// A solo is sent only if no partner turned up during its delay; one more than 3 s past
			// its fire time (e.g. due 1.5 s after activation but checked 5 s after it) was already
			// dropped above.
			if (tryPendingClash(pending, now))
				continue;
			sendSolo(pending, now);
		}
	}

	/** Return true if we sent a clash broadcast. */
	private static boolean tryImmediateClash(ServerLevel level, LivingEntity user, int hakiLevel, long now) {
		// Tries a stored activation from another player first, then a nearby entity still flagged
		// as bursting; the clash centre is the midpoint, e.g. users at x=0 and x=20 meet at x=10.
		RecentUse partner = findRecentPartner(user.m_20148_(), level.m_46472_(), user.m_20182_(), now);
		if (partner != null) {
			fireClash(level, user.m_20182_().m_82549_(partner.pos).m_82490_(0.5), user.m_20148_(), user.m_19879_(),
					user.m_20182_(), user.m_7755_().getString(), hakiLevel, user, partner.id, partner.entityId,
					partner.pos, partner.name, partner.hakiLevel, null,
					"recent burst");
			return true;
		}
		LivingEntity live = findLiveBurstingNeighbor(level, user.m_19879_(), user.m_20182_());
		if (live != null) {
			fireClash(level, user.m_20182_().m_82549_(live.m_20182_()).m_82490_(0.5), user.m_20148_(), user.m_19879_(),
					user.m_20182_(), user.m_7755_().getString(), hakiLevel, user, live.m_20148_(),
					live.m_19879_(), live.m_20182_(), live.m_7755_().getString(), effectLevel(live), live,
					"active burst");
			return true;
		}
		return false;
	}

	/**
	 * Same two searches as the immediate path but from the stored PendingSolo, with no live
	 * reference for the pending user, so fireClash finds that player by UUID.
	 */
	private static boolean tryPendingClash(PendingSolo pending, long now) {
		RecentUse partner = findRecentPartner(pending.uuid, pending.level.m_46472_(), pending.pos, now);
		if (partner != null) {
			fireClash(pending.level, pending.pos.m_82549_(partner.pos).m_82490_(0.5), pending.uuid, pending.entityId,
					pending.pos, pending.name, pending.hakiLevel, null, partner.id,
					partner.entityId, partner.pos, partner.name, partner.hakiLevel, null,
					"late burst");
			return true;
		}
		LivingEntity live = findLiveBurstingNeighbor(pending.level, pending.entityId, pending.pos);
		if (live != null) {
			fireClash(pending.level, pending.pos.m_82549_(live.m_20182_()).m_82490_(0.5), pending.uuid,
					pending.entityId, pending.pos, pending.name, pending.hakiLevel, null,
					live.m_20148_(), live.m_19879_(), live.m_20182_(), live.m_7755_().getString(),
					effectLevel(live), live, "active burst");
			return true;
		}
		return false;
	}

	/**
	 * Returns the first match in map iteration order, not the closest or newest; distance is
	 * measured between positions stored at activation time.
	 */
	private static RecentUse findRecentPartner(UUID selfId, ResourceKey<Level> dim, Vec3 pos, long now) {
		for (RecentUse u : recentUses.values()) {
			if (selfId != null && u.id.equals(selfId))
				continue;
			if (!u.dim.equals(dim))
				continue;
			if (now - u.timeMs > CLASH_WINDOW_MS)
				continue;
			if (u.pos.m_82554_(pos) > CLASH_RANGE)
				continue;
			return u;
		}
		return null;
	}

	/**
	 * Look for another living entity within clash range whose persistent
	 * {@code skill} value marks an active burst.
	 */
	private static LivingEntity findLiveBurstingNeighbor(ServerLevel level, int excludeEntityId, Vec3 pos) {
		if (level == null || pos == null)
			return null;
		try {
			// Any exception from the entity query counts as no neighbour.
			AABB box = new AABB(pos, pos).m_82377_(CLASH_RANGE, 12.0, CLASH_RANGE);
			// The persistent skill value must equal 255 exactly, and the first entity returned by
			// the query is taken.
			List<LivingEntity> near = level.m_6443_(LivingEntity.class, box,
					e -> e != null && e.m_6084_() && e.m_19879_() != excludeEntityId
							&& e.getPersistentData().m_128459_("skill") == 255);
			return near.isEmpty() ? null : near.get(0);
		} catch (Exception ignored) {
			return null;
		}
	}

	/**
	 * Returns 0 when the entity is null, dead or lacks SOVEREIGN_HAKI; otherwise amplifier plus
	 * one, never below 1, so amplifier 4 gives level 5.
	 */
	private static int effectLevel(LivingEntity entity) {
		try {
			if (entity == null || !entity.m_6084_())
				return 0;
			if (!entity.m_21023_(MinepieceModMobEffects.SOVEREIGN_HAKI.get()))
				return 0;
			MobEffectInstance effect = entity.m_21124_(MinepieceModMobEffects.SOVEREIGN_HAKI.get());
			if (effect == null)
				return 0;
			// Amplifier 0 == level 1, so add 1.
			return Math.max(1, effect.m_19564_() + 1);
		} catch (Exception ignored) {
			return 0;
		}
	}

	/**
	 * A level read from the effect also refreshes the cache, while recorded and cached values are
	 * returned unchanged; the result is 0 only when all three sources are below 1.
	 */
	private static int resolveLevel(ServerLevel level, UUID uuid, Vec3 aroundPos, LivingEntity live,
			int recorded) {
		// 1) Prefer a live entity reference if we have one.
		LivingEntity target = (live != null && live.m_6084_() && !live.m_213877_())
				? live
				: findByUuid(level, uuid, aroundPos);
		if (target != null) {
			int fromEffect = effectLevel(target);
			if (fromEffect >= 1) {
				lastKnownLevel.put(uuid, fromEffect);
				return fromEffect;
			}
		}
		// 2) Caller-provided recorded value.
		if (recorded >= 1)
			return recorded;
		// 3) Last known cached value.
		Integer known = lastKnownLevel.get(uuid);
		if (known != null && known >= 1)
			return known;
		return 0;
	}

	private static LivingEntity findByUuid(ServerLevel level, UUID uuid, Vec3 aroundPos) {
		if (level == null || uuid == null || aroundPos == null)
			return null;
		try {
			// Searches 48 blocks horizontally and 24 vertically around the stored position; a
			// player outside that box falls through to the recorded or cached level.
			AABB box = new AABB(aroundPos, aroundPos).m_82377_(48, 24, 48);
			List<LivingEntity> found = level.m_6443_(LivingEntity.class, box,
					e -> e != null && e.m_6084_() && uuid.equals(e.m_20148_()));
			return found.isEmpty() ? null : found.get(0);
		} catch (Exception ignored) {
			return null;
		}
	}

	private static void fireClash(ServerLevel level, Vec3 mid, UUID u1, int id1, Vec3 pos1, String n1, int rec1,
			LivingEntity live1, UUID u2, int id2, Vec3 pos2, String n2, int rec2, LivingEntity live2,
			String reason) {
		// Removing both players from recentUses and pendingSolos first stops either from pairing
		// again or also getting a solo for this activation.
		recentUses.remove(u1);
		recentUses.remove(u2);
		pendingSolos.remove(u1);
		pendingSolos.remove(u2);
		// Resolve each level independently; floor at 1.
		int l1 = Math.max(1, resolveLevel(level, u1, pos1, live1, rec1));
		int l2 = Math.max(1, resolveLevel(level, u2, pos2, live2, rec2));
		lastKnownLevel.put(u1, l1);
		lastKnownLevel.put(u2, l2);
		System.out.println("[ConquerorsCinematic] Clash (" + reason + "): " + n1 + " (lv." + l1 + ") vs "
				+ n2 + " (lv." + l2 + ")");
		// broadcastPair repeats the game-rule check and applies its own pair dedupe, so this call
		// can still send nothing.
		ConquerorsHakiClashCinematicTrigger.broadcastPair(level, mid, u1, u2, id1, id2, n1, n2, l1, l2);
	}

	private static void sendSolo(PendingSolo pending, long now) {
		Long last = lastSolo.get(pending.uuid);
		// Within the cooldown the solo is dropped outright, because the tick handler has already
		// removed the pending entry.
		if (last != null && now - last < SOLO_COOLDOWN_MS)
			return;
		// Resolve the current level at fire time.
		int resolved = resolveLevel(pending.level, pending.uuid, pending.pos, null, pending.hakiLevel);
		if (resolved < 1)
			return;
		// The cooldown starts only once a solo actually goes out.
		lastSolo.put(pending.uuid, now);
		lastKnownLevel.put(pending.uuid, resolved);
		System.out.println("[ConquerorsCinematic] Broadcast for " + pending.name + " lv." + resolved);
		// Higher levels get a longer cinematic.
		int durationTicks = resolved >= 10 ? 50 : resolved >= 7 ? 45 : 40;
		ConquerorsHakiCinematicPacket packet = new ConquerorsHakiCinematicPacket(pending.entityId, pending.name,
				resolved, durationTicks);
		// Sent to players within 64 blocks of where the user stood at activation, not where they
		// stand now.
		PacketHandler.sendToAllNear(packet, pending.pos.f_82479_, pending.pos.f_82480_, pending.pos.f_82481_, 64,
				pending.level, null);
	}

	/**
	 * A 10 s retention exceeds both the 6 s clash window and the 3 s overdue limit, so pruning
	 * never removes an entry those checks would still accept.
	 */
	private static void prune(long now) {
		recentUses.entrySet().removeIf(e -> now - e.getValue().timeMs > 10_000L);
		pendingSolos.entrySet().removeIf(e -> now - e.getValue().fireAtMs > 10_000L);
		// The level cache is not aged; past 2000 players it is emptied at once, after which only
		// effect and recorded values resolve levels until it refills.
		if (lastKnownLevel.size() > 2000)
			lastKnownLevel.clear();
	}

	/**
	 * Leaves lastKnownLevel untouched, so a cleared player's cached level can still serve as a
	 * fallback.
	 */
	public static void clearCache(UUID id) {
		if (id == null)
			return;
		lastSolo.remove(id);
		recentUses.remove(id);
		pendingSolos.remove(id);
	}
}
