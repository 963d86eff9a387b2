package net.mcreator.minepiecevisuals.events;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.mcreator.minepiecevisuals.entity.OpeVisualEntity;
import net.mcreator.umpremake.procedures.NPCLawSimpleRoomProcedure;
import net.mcreator.umpremake.procedures.OpeOpeRoomManager;
import net.mcreator.umpremake.procedures.OpeOpeVisualDriver;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side visuals for Ope Ope users: the Room dome, plus a glued charge orb
 * for the Scalpel (22), Counter Shock (24) and Gamma Knife (25) skills.
 *
 * <ol>
 *   <li>Room: {@link OpeOpeVisualDriver#refreshRoomDome} — reads center/radius from
 *       {@link OpeOpeRoomManager} or {@link NPCLawSimpleRoomProcedure}.</li>
 *   <li>Amputation Slice: charge orb that scales with cnt1.</li>
 *   <li>Counter Shock: charge orb scaling with cnt6 (0-5).</li>
 *   <li>Gamma Knife: charge orb scaling with cnt6 (0-5).</li>
 * </ol>
 *
 * The dome is discarded once it stops being refreshed for more than 14 ticks.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class OpeVisuals {

	/**
	 * Tick at which each entity's room dome was last refreshed.
	 * Once refreshes stop (e.g. room timed out) the dome is discarded.
	 */
	private static final Map<UUID, Long> LAST_DOME_TICK = new ConcurrentHashMap<>();

	@SubscribeEvent
	public static void onLivingTick(LivingEvent.LivingTickEvent event) {
		LivingEntity entity = event.getEntity();
		if (entity.m_9236_().m_5776_())
			return;
		if (!(entity.m_9236_() instanceof ServerLevel sl))
			return;
		if (entity.m_213877_() || !entity.m_6084_())
			return;
		if (!isOpeUser(entity))
			return;
		try {

			// ── 1. Room ───────────────────────────────────────────────────────
			// Ope's own room (priority) or Law's simple room — when active, drive a dome.
			// Fall back to NPCLaw for Law entities.
			boolean activeRoom = false;
			Vec3 roomCenter = null;
			double roomRadius = 0.0;
			try {
				activeRoom = OpeOpeRoomManager.hasActiveRoom(entity);
				if (activeRoom) {
					roomCenter = OpeOpeRoomManager.getRoomCenter(entity);
					roomRadius = OpeOpeRoomManager.getRoomRadius(entity);
				}
			} catch (Exception ignored) {
			}
			// Law's simple room is consulted only when the Ope room manager reports nothing or
			// throws. An active Ope room always wins, even if both exist.
			if (!activeRoom) {
				try {
					Vec3 npcCenter = NPCLawSimpleRoomProcedure.getRoomCenter(entity);
					double npcRadius = NPCLawSimpleRoomProcedure.getRoomRadius(entity);
					// A null center or a non-positive radius counts as no room, so the dome branch
					// never receives a zero-size sphere.
					if (npcCenter != null && npcRadius > 0) {
						activeRoom = true;
						roomCenter = npcCenter;
						roomRadius = npcRadius;
					}
				} catch (Exception ignored) {
				}
			}
			if (activeRoom && roomCenter != null && roomRadius > 0) {
				OpeOpeVisualDriver.refreshRoomDome(sl, entity, roomCenter, roomRadius);
				// The stored value is the entity's own tick counter, not level time, so the gap
				// check below only compares ticks from the same entity.
				LAST_DOME_TICK.put(entity.m_20148_(), (long) entity.f_19797_);
				// pulse burst every 40 ticks while the room is active
				if (entity.f_19797_ % 40 == 0)
					OpeOpeVisualDriver.roomPulse(sl, roomCenter, roomRadius, entity.f_19797_);
			} else {
				Long lastTick = LAST_DOME_TICK.get(entity.m_20148_());
				// A dome is only torn down after more than 14 ticks without a refresh, so a room
				// that flickers off for a tick or two keeps its dome. With the last refresh at
				// tick 100, the discard first fires at tick 115.
				if (lastTick != null && entity.f_19797_ - lastTick > 14) {
					OpeOpeVisualDriver.discardRoomDome(sl, entity);
					LAST_DOME_TICK.remove(entity.m_20148_());
				} else if (lastTick == null && entity.f_19797_ % 20 == 0) {
					// No dome recorded — periodic cleanup of any stray dome
					OpeOpeVisualDriver.discardRoomDome(sl, entity);
				}
			}

			// ── 2, 3, 4. Charges (Scalpel / Counter Shock / Gamma Knife) ──────
			// Only when a skill is active. All use the same orb glued entity.
			int sid = opeSkillId(entity);
			if (sid < 0)
				return;

			// Any id from 21 to 28 other than 22, 24 or 25 gets no orb here, and an orb left over
			// from an earlier skill is not discarded on this path.
			if (sid == 22)
				driveScalpelCharge(sl, entity);
			else if (sid == 24)
				driveCounterCharge(sl, entity);
			else if (sid == 25)
				driveGammaCharge(sl, entity);
		}
		// Every helper call above is already guarded, but this whole visual block must
		// never be able to crash the LivingTickEvent dispatch.
		catch (Exception ignored) {
		}
	}

	// ══════════════════════════════════════════════════════════════════════
	//  CHARGE DRIVERS
	// ══════════════════════════════════════════════════════════════════════

	/**
	 * Amputation Slice — orb shown while {@code cnt1} is in [0, 5).
	 * Orb sits at the fist and scales with the charge level.
	 */
	private static void driveScalpelCharge(ServerLevel sl, LivingEntity e) {
		try {
			double charge = e.getPersistentData().m_128459_("cnt1");
			// Any cnt1 of 5 or above, or below 0, hides the orb. Over [0, 5) the scale runs from
			// 0.50 up to just under 1.10, for example cnt1 = 2.5 gives 0.80.
			if (charge < 0 || charge >= 5) {
				OpeVisualEntity.discardGlued(sl, e, "mpv_ope_orb");
				return;
			}
			Vec3 anchor = handAnchor(e);
			double scale = 0.50 + charge * 0.12; // 0.50 -> 1.10: grows with charge
			OpeVisualEntity.refresh(sl, e, "mpv_ope_orb", anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 0, 1, 0,
					scale, 0.18f, 5, 22);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Counter Shock — orb shown only while cnt7 and cnt3 are both zero; scales with
	 * cnt6 clamped to 0..5.
	 */
	private static void driveCounterCharge(ServerLevel sl, LivingEntity e) {
		try {
			double cnt7 = e.getPersistentData().m_128459_("cnt7");
			double cnt3 = e.getPersistentData().m_128459_("cnt3");
			if (cnt7 != 0 || cnt3 != 0) {
				OpeVisualEntity.discardGlued(sl, e, "mpv_ope_orb");
				return;
			}
			// cnt6 is clamped before scaling, so a stored value outside 0..5 cannot push the orb
			// past 1.30 or below 0.50.
			double charge = Math.max(0, Math.min(5, e.getPersistentData().m_128459_("cnt6")));
			Vec3 anchor = handAnchor(e);
			double scale = 0.50 + charge * 0.16; // 0.50 -> 1.30 across 0..5
			OpeVisualEntity.refresh(sl, e, "mpv_ope_orb", anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 0, 1, 0,
					scale, 0.20f, 5, 24);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Gamma Knife — orb shown while cnt10 and cnt3 are zero and PRESS_Z is held;
	 * scales with cnt6 clamped to 0..5.
	 */
	private static void driveGammaCharge(ServerLevel sl, LivingEntity e) {
		try {
			double charge = e.getPersistentData().m_128459_("cnt10");
			double cnt3 = e.getPersistentData().m_128459_("cnt3");
			// Here "charge" holds cnt10, which is used only as a gate. The size comes from cnt6
			// below, so with cnt6 = 2 the scale is 0.75.
			if (charge != 0 || cnt3 != 0) {
				OpeVisualEntity.discardGlued(sl, e, "mpv_ope_orb");
				return;
			}
			if (!e.getPersistentData().m_128471_("PRESS_Z")) {
				OpeVisualEntity.discardGlued(sl, e, "mpv_ope_orb");
				return;
			}
			double storedCharge = Math.max(0, Math.min(5, e.getPersistentData().m_128459_("cnt6")));
			Vec3 anchor = handAnchor(e);
			double scale = 0.45 + storedCharge * 0.15; // 0.45 -> 1.20 across 0..5
			OpeVisualEntity.refresh(sl, e, "mpv_ope_orb", anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 0, 1, 0,
					scale, 0.20f, 5, 25);
		} catch (Exception ignored) {
		}
	}

	// ══════════════════════════════════════════════════════════════════════
	//  Helpers
	// ══════════════════════════════════════════════════════════════════════

	/** Approximate main-hand fist position, slightly below eye level. */
	private static Vec3 handAnchor(LivingEntity e) {
		try {
			Vec3 eye = e.m_146892_();
			Vec3 look = e.m_20154_();
			// The cross product with straight up is near zero when looking straight up or down, so
			// a fixed X axis stands in to avoid normalizing a zero vector.
			Vec3 right = look.m_82537_(new Vec3(0, 1, 0));
			if (right.m_82553_() < 0.0001)
				right = new Vec3(1, 0, 0);
			right = right.m_82541_();
			int side = 1;
			try {
				// A left-handed entity mirrors the offset to the other side of the eye line.
				side = (e.m_5737_() == HumanoidArm.RIGHT) ? 1 : -1;
			} catch (Exception ignored) {
			}
			Vec3 hand = eye.m_82549_(look.m_82490_(0.55)).m_82549_(right.m_82490_(0.32 * side));
			return new Vec3(hand.f_82479_, hand.f_82480_ - 0.32, hand.f_82481_);
		} catch (Exception ignored) {
			// If any of this throws, the anchor falls back to 1.4 blocks above the entity's feet.
			return e.m_20182_().m_82520_(0, 1.4, 0);
		}
	}

	/** Decode the Ope skill id (21..28) from the "skill" value modulo 50; -1 otherwise. */
	private static int opeSkillId(LivingEntity e) {
		double raw;
		try {
			raw = e.getPersistentData().m_128459_("skill");
		} catch (Exception ex) {
			return -1;
		}
		// Zero is the idle value and is rejected before the modulo. Exact multiples of 50 also
		// give 0 there, which fails the range check.
		if (raw == 0)
			return -1;
		// Only the remainder modulo 50 matters, and its sign is dropped. For example, 72 gives 22,
		// and -74 gives 24.
		int id = (int) Math.abs(raw % 50);
		if (id < 21 || id > 28)
			return -1;
		return id;
	}

	/**
	 * True when {@code e} is an Ope Ope user — either its devil fruit is
	 * {@code ITEM_DEVIL_FRUIT_OPE_OPE}, or its class name mentions Law or Trafalgar.
	 */
	private static boolean isOpeUser(LivingEntity e) {
		try {
			ItemStack fruit = ReturnCharactorDevilFrutiProcedure.execute(e);
			if (fruit != null && !fruit.m_41619_()) {
				try {
					if (fruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_OPE_OPE.get())
						return true;
				} catch (Exception ignored) {
				}
			}
		} catch (Exception ignored) {
		}
		// Fallback — any entity whose class name mentions Law or Trafalgar
		try {
			String cls = e.getClass().getName();
			// This is a plain substring test on the fully qualified class name, so any class or
			// package name containing those letters qualifies.
			if (cls.contains("Law") || cls.contains("Trafalgar"))
				return true;
		} catch (Exception ignored) {
		}
		return false;
	}

	// ══════════════════════════════════════════════════════════════════════
	//  Cleanup
	// ══════════════════════════════════════════════════════════════════════

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		try {
			// Players that log out stop ticking, so their entry would otherwise stay in the static
			// map.
			LAST_DOME_TICK.remove(event.getEntity().m_20148_());
		} catch (Exception ignored) {
		}
	}

	/**
	 * Remove all Ope visuals for an entity.
	 */
	public static void clear(Entity e) {
		try {
			if (e == null)
				return;
			// The map entry is dropped even when the entity is not in a server level, so no stale
			// tick outlives the call.
			LAST_DOME_TICK.remove(e.m_20148_());
			if (e.m_9236_() instanceof ServerLevel sl) {
				OpeOpeVisualDriver.discardRoomDome(sl, e);
				OpeVisualEntity.discardGlued(sl, e, "mpv_ope_orb");
			}
		} catch (Exception ignored) {
		}
	}
}
