package net.mcreator.umpremake.rank;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.RegistryObject;

/**
 * The Warlord Ceremony.
 *
 * Using the Warlord's Invitation teleports the player onto the plaza of
 * Marineford in the Overworld (placed on first use), where Fleet Admiral
 * Sengoku and an audience of Admirals, Vice Admirals and Marines await.
 *
 * Every ceremony mob is tagged {@value #TAG_CEREMONY} with the owner's UUID
 * and flagged {@value #TAG_PASSIVE} so it does not strike first. The player
 * answers by right-clicking Sengoku; afterwards they are teleported back to
 * where they started and the audience is removed.
 */
public class WarlordCeremony {

	/** Player-persistent flag: this player is mid-ceremony. */
	public static final String NBT_ACTIVE = "umpremake_ceremony_active";
	private static final String NBT_DIM = "umpremake_ceremony_dim";
	private static final String NBT_X = "umpremake_ceremony_x";
	private static final String NBT_Y = "umpremake_ceremony_y";
	private static final String NBT_Z = "umpremake_ceremony_z";
	private static final String NBT_YAW = "umpremake_ceremony_yaw";
	private static final String NBT_PITCH = "umpremake_ceremony_pitch";

	/** Mob tag: the owner's UUID string (marks it part of a ceremony). */
	public static final String TAG_CEREMONY = "umpremake_ceremony";
	/** Mob tag: present while it must NOT attack anyone. */
	public static final String TAG_PASSIVE = "umpremake_ceremony_passive";

	/** One live ceremony instance. */
	public static final class Ceremony {
		public final UUID owner;
		public final ResourceKey<Level> returnDim;
		public final double x, y, z;
		public final float yaw, pitch;
		public UUID sengoku;        // the Fleet Admiral entity, if spawned

		Ceremony(ServerPlayer p) {
			// The UUID keys ACTIVE and the mob owner tags; the position and rotation are taken at
			// the moment before the teleport.
			this.owner = p.m_20148_();
			this.returnDim = p.m_9236_().m_46472_();
			this.x = p.m_20185_();
			this.y = p.m_20186_();
			this.z = p.m_20189_();
			this.yaw = p.m_146908_();
			this.pitch = p.m_146909_();
		}
	}

	private static final Map<UUID, Ceremony> ACTIVE = new ConcurrentHashMap<>();

	// ---------- queries used by other systems ----------

	/** True while this player is mid-ceremony (live state or the persisted flag). */
	public static boolean isInCeremony(ServerPlayer p) {
		if (p == null) return false;
		// The persisted flag covers the case where the in-memory map was lost, such as after a
		// server restart, while the player's NBT still marks the ceremony.
		if (ACTIVE.containsKey(p.m_20148_())) return true;
		try { return p.getPersistentData().m_128471_(NBT_ACTIVE); } catch (Exception e) { return false; }
	}

	public static Ceremony get(ServerPlayer p) {
		return ACTIVE.get(p.m_20148_());
	}

	public static boolean isPassive(Entity e) {
		if (e == null) return false;
		try { return e.getPersistentData().m_128471_(TAG_PASSIVE); } catch (Exception ignored) {}
		return false;
	}

	public static boolean isCeremonyMob(Entity e) {
		if (e == null) return false;
		// A missing string key reads as empty, so any non-empty owner tag counts as a ceremony
		// mob.
		try { return !e.getPersistentData().m_128461_(TAG_CEREMONY).isEmpty(); } catch (Exception ignored) {}
		return false;
	}

	public static UUID ceremonyOwner(Entity e) {
		try {
			String s = e.getPersistentData().m_128461_(TAG_CEREMONY);
			return (s == null || s.isEmpty()) ? null : UUID.fromString(s);
		} catch (Exception ignored) {}
		return null;
	}

	/** Lift the passive lock so this mob will fight. */
	public static void markAngry(Entity e) {
		// Removing the key makes isPassive return false, since a missing boolean reads as false.
		try { e.getPersistentData().m_128473_(TAG_PASSIVE); } catch (Exception ignored) {}
	}

	// ---------- the ceremony itself (triggered by the Warlord's Invitation) ----------

	public static void start(ServerPlayer pl) {
		if (isInCeremony(pl)) {
			pl.m_213846_(Component.m_237113_("§6[§eWarlord§6] §7You already have an audience. Right-click §6Fleet Admiral Sengoku§7."));
			return;
		}
		ServerLevel over = pl.m_20194_().m_129880_(Level.f_46428_);
		if (over == null) {
			pl.m_213846_(Component.m_237113_("§6[§eWarlord§6] §cThe Overworld is not loaded."));
			return;
		}
		pl.m_213846_(Component.m_237113_("§6[§eWarlord§6] §7Presenting your letter... locating Marineford. §8(First time only: placing the fortress, may lag.)"));

		BlockPos corner;
		try {
			// Marineford is placed in the Overworld on first use. Any failure aborts the ceremony
			// before state is recorded or the player is moved.
			corner = MarinefordPlacer.ensurePlaced(over);
		} catch (Exception e) {
			pl.m_213846_(Component.m_237113_("§6[§eWarlord§6] §cFailed to raise Marineford: " + e.getMessage()));
			return;
		}

		// Remember exactly where to send them back, and persist it along with
		// the active flag.
		Ceremony cer = new Ceremony(pl);
		// The map entry and the NBT are written before the teleport, so a failure later in start
		// still leaves a recoverable return point.
		ACTIVE.put(pl.m_20148_(), cer);
		CompoundTag pd = pl.getPersistentData();
		pd.m_128379_(NBT_ACTIVE, true);
		pd.m_128359_(NBT_DIM, cer.returnDim.m_135782_().toString());
		pd.m_128347_(NBT_X, cer.x);
		pd.m_128347_(NBT_Y, cer.y);
		pd.m_128347_(NBT_Z, cer.z);
		pd.m_128350_(NBT_YAW, cer.yaw);
		pd.m_128350_(NBT_PITCH, cer.pitch);

		// Drop them onto the fortress plaza.
		BlockPos plaza = MarinefordPlacer.plazaPos(corner);
		over.m_46745_(plaza);
		pl.m_8999_(over, plaza.m_123341_() + 0.5, plaza.m_123342_(), plaza.m_123343_() + 0.5, 0f, 0f);

		spawnAudience(over, pl, cer, plaza);

		pl.m_213846_(Component.m_237113_("§6[§eWarlord§6] §7The Fleet Admiral awaits. §6Right-click Sengoku §7to state your answer. §8(They will not strike first.)"));
	}

	/** Convert (accept) or end (decline) once the player answers the proposal. */
	public static void finish(ServerPlayer pl, boolean accepted) {
		// The entry is removed before anything else, so a second call finds null and teleportBack
		// falls back to the persisted NBT or the current position.
		Ceremony cer = ACTIVE.remove(pl.m_20148_());
		if (accepted) {
			WarlordRankHandler.becomeWarlord(pl);
			consumeOneLetter(pl);
		}
		// Either way: teleport home, remove the audience, then clear the flags.
		teleportBack(pl, cer);
		cleanupMobs(pl.m_20194_().m_129880_(Level.f_46428_), pl.m_20148_());
		clearFlags(pl);
		if (!accepted)
			pl.m_213846_(Component.m_237113_("§6[§eWarlord§6] §7You declined. The Marines escort you back."));
	}

	/** Carry the ceremony state onto the respawned player instance. */
	public static void copyReturnData(Player from, Player to) {
		try {
			CompoundTag old = from.getPersistentData();
			// Only an active ceremony is copied. Each coordinate is copied only if present, so the
			// fields missing on the old instance stay missing, and teleportBack falls back for
			// them.
			if (!old.m_128471_(NBT_ACTIVE)) return;
			CompoundTag fresh = to.getPersistentData();
			fresh.m_128379_(NBT_ACTIVE, true);
			if (old.m_128441_(NBT_DIM)) fresh.m_128359_(NBT_DIM, old.m_128461_(NBT_DIM));
			if (old.m_128441_(NBT_X)) fresh.m_128347_(NBT_X, old.m_128459_(NBT_X));
			if (old.m_128441_(NBT_Y)) fresh.m_128347_(NBT_Y, old.m_128459_(NBT_Y));
			if (old.m_128441_(NBT_Z)) fresh.m_128347_(NBT_Z, old.m_128459_(NBT_Z));
			if (old.m_128441_(NBT_YAW)) fresh.m_128350_(NBT_YAW, old.m_128457_(NBT_YAW));
			if (old.m_128441_(NBT_PITCH)) fresh.m_128350_(NBT_PITCH, old.m_128457_(NBT_PITCH));
			// The live entry is also keyed under the new instance's UUID. On respawn this is
			// normally the same UUID, so the put just reaffirms the mapping.
			Ceremony cer = ACTIVE.get(from.m_20148_());
			if (cer != null && to instanceof ServerPlayer np) ACTIVE.put(np.m_20148_(), cer);
		} catch (Exception ignored) {}
	}

	/** Abort the ceremony without teleporting the player. */
	public static void dismiss(ServerPlayer pl) {
		ACTIVE.remove(pl.m_20148_());
		// Cleanup is guarded here but not in finish, so a dismiss still clears the flags even if
		// the Overworld lookup throws.
		try { cleanupMobs(pl.m_20194_().m_129880_(Level.f_46428_), pl.m_20148_()); } catch (Exception ignored) {}
		clearFlags(pl);
	}

	/** Teleport the player back home and abort the ceremony. */
	public static void returnHome(ServerPlayer pl) {
		Ceremony cer = ACTIVE.remove(pl.m_20148_());
		teleportBack(pl, cer);
		try { cleanupMobs(pl.m_20194_().m_129880_(Level.f_46428_), pl.m_20148_()); } catch (Exception ignored) {}
		clearFlags(pl);
	}

	private static void teleportBack(ServerPlayer pl, Ceremony cer) {
		try {
			CompoundTag pd = pl.getPersistentData();
			// Persisted values win over the live Ceremony, so a return still works after a relog
			// or restart emptied ACTIVE. When neither exists, the player stays in place in their
			// current dimension, or the Overworld if the dimension string is absent.
			String dimStr = pd.m_128441_(NBT_DIM) ? pd.m_128461_(NBT_DIM)
					: (cer != null ? cer.returnDim.m_135782_().toString() : Level.f_46428_.m_135782_().toString());
			double x = pd.m_128441_(NBT_X) ? pd.m_128459_(NBT_X) : (cer != null ? cer.x : pl.m_20185_());
			double y = pd.m_128441_(NBT_Y) ? pd.m_128459_(NBT_Y) : (cer != null ? cer.y : pl.m_20186_());
			double z = pd.m_128441_(NBT_Z) ? pd.m_128459_(NBT_Z) : (cer != null ? cer.z : pl.m_20189_());
			float yaw = pd.m_128441_(NBT_YAW) ? pd.m_128457_(NBT_YAW) : (cer != null ? cer.yaw : pl.m_146908_());
			float pitch = pd.m_128441_(NBT_PITCH) ? pd.m_128457_(NBT_PITCH) : (cer != null ? cer.pitch : pl.m_146909_());
			ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(dimStr));
			ServerLevel dim = pl.m_20194_().m_129880_(key);
			// An unknown or unloaded return dimension falls back to the Overworld. If that is also
			// missing, the player is left where they are.
			if (dim == null) dim = pl.m_20194_().m_129880_(Level.f_46428_);
			if (dim == null) return;
			// The chunk holding the return point is loaded before the teleport, so the player does
			// not land in an unloaded area; the same is done for the plaza on the way in.
			dim.m_46745_(new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)));
			pl.m_8999_(dim, x, y, z, yaw, pitch);
		} catch (Exception ignored) {}
	}

	private static void clearFlags(ServerPlayer pl) {
		try {
			CompoundTag pd = pl.getPersistentData();
			pd.m_128379_(NBT_ACTIVE, false);
			pd.m_128473_(NBT_DIM);
			pd.m_128473_(NBT_X);
			pd.m_128473_(NBT_Y);
			pd.m_128473_(NBT_Z);
			pd.m_128473_(NBT_YAW);
			pd.m_128473_(NBT_PITCH);
		} catch (Exception ignored) {}
	}

	/** Remove one Warlord's Invitation from the player's inventory. */
	private static void consumeOneLetter(ServerPlayer pl) {
		try {
			pl.m_150109_().m_36022_(
					stack -> stack.m_150930_(umpremakeModItems.WARLORD_INVITATION.get()), 1,
					pl.f_36095_.m_39730_());
		} catch (Exception ignored) {}
	}

	/** Despawn every ceremony mob belonging to this owner in the Overworld. */
	public static void cleanupMobs(ServerLevel over, UUID owner) {
		if (over == null || owner == null) return;
		try {
			// This scans every loaded Overworld entity. Mobs in unloaded chunks are not removed
			// here. Each entity is guarded on its own, so one bad entity does not stop the rest.
			List<Entity> doomed = new ArrayList<>();
			for (Entity e : over.m_8583_()) {
				try {
					// Only mobs whose tag parses to this owner's UUID are discarded. An untagged
					// mob or one with an unparsable tag yields null and is kept.
					if (owner.equals(ceremonyOwner(e))) doomed.add(e);
				} catch (Exception ignored) {}
			}
			for (Entity e : doomed) {
				try { e.m_146870_(); } catch (Exception ignored) {}
			}
		} catch (Exception ignored) {}
	}

	// ---------- audience spawning ----------
	// The audience stands in a court in front of the plaza, each figure
	// turned toward the player.

	private static void spawnAudience(ServerLevel over, ServerPlayer owner, Ceremony cer, BlockPos plaza) {
		double px = plaza.m_123341_() + 0.5, py = plaza.m_123342_(), pz = plaza.m_123343_() + 0.5;

		// Fleet Admiral Sengoku dead ahead.
		Entity sengoku = spawn(over, owner, MinepieceModEntities.SENGOKU, px, py, pz + 2.5, "§6Fleet Admiral Sengoku");
		if (sengoku != null) cer.sengoku = sengoku.m_20148_();

		// Vice Admiral Garp beside him.
		spawn(over, owner, MinepieceModEntities.MONKEY_D_GARP, px + 2.2, py, pz + 2.8, "§bVice Admiral Garp");

		// Three front-row Admirals (random 3 of 5).
		List<RegistryObject<? extends EntityType<?>>> admirals = new ArrayList<>(List.of(
				MinepieceModEntities.AKAINU, MinepieceModEntities.AOKIJI,
				MinepieceModEntities.KIZARU, MinepieceModEntities.FUJITORA,
				MinepieceModEntities.RYOKUGYU));
		// Shuffling then taking the first three gives three distinct admirals out of the five.
		Collections.shuffle(admirals, new Random());
		// Offsets are relative to the plaza centre as (dx, dz). The middle admiral stands at +6.5,
		// behind Sengoku at +2.5.
		double[][] adm = {{-4.5, 5.5}, {0.0, 6.5}, {4.5, 5.5}};
		String[] admName = {"§cAdmiral ", "§cAdmiral ", "§cAdmiral "};
		for (int i = 0; i < 3; i++) {
			@SuppressWarnings({"unchecked", "rawtypes"})
			EntityType<LivingEntity> type = (EntityType) admirals.get(i).get();
			// The display name comes from the registry path. For example, "fujitora" becomes
			// "Admiral Fujitora".
			spawnTyped(over, owner, type, px + adm[i][0], py, pz + adm[i][1],
					admName[i] + prettify(admirals.get(i).getId().m_135815_()));
		}

		// Four Vice Admirals flanking at the sides.
		RegistryObject<?>[] vas = {MinepieceModEntities.SMOKER, MinepieceModEntities.MOMONGA,
				MinepieceModEntities.DOBERMAN, MinepieceModEntities.YAMAKAJI};
		double[][] va = {{-7.0, 3.5}, {-8.5, 6.5}, {7.0, 3.5}, {8.5, 6.5}};
		for (int i = 0; i < vas.length; i++) {
			RegistryObject<?> ro = vas[i];
			@SuppressWarnings("unchecked")
			EntityType<LivingEntity> type = (EntityType<LivingEntity>) ro.get();
			spawnTyped(over, owner, type, px + va[i][0], py, pz + va[i][1],
					"§bVice Admiral " + prettify(ro.getId().m_135815_()));
		}

		// Plain, unnamed Marines around the court.
		double[][] marines = {{-6.0, 0.5}, {6.0, 0.5}, {-9.0, 1.5}, {9.0, 1.5},
				{-6.0, 8.5}, {6.0, 8.5}, {-9.0, 9.5}, {9.0, 9.5}, {-3.0, 9.5}, {3.0, 9.5}};
		for (double[] m : marines)
			spawn(over, owner, MinepieceModEntities.MARINE, px + m[0], py, pz + m[1], null);
	}

	/** "AOKIJI GENERAL" -> "Aokiji General" */
	private static String prettify(String s) {
		s = s.toLowerCase().replace('_', ' ');
		StringBuilder b = new StringBuilder();
		for (String w : s.split(" ")) {
			if (w.isEmpty()) continue;
			// Words come from splitting on single spaces, so repeated underscores give empty
			// words, which are skipped. For example, "aokiji__general" becomes "Aokiji General".
			b.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1)).append(' ');
		}
		return b.toString().trim();
	}

	private static Entity spawn(ServerLevel level, ServerPlayer owner, RegistryObject<? extends EntityType<?>> ref,
			double x, double y, double z, String name) {
		try {
			EntityType<?> type = ref.get();
			@SuppressWarnings("unchecked")
			EntityType<LivingEntity> lt = (EntityType<LivingEntity>) type;
			return spawnTyped(level, owner, lt, x, y, z, name);
		} catch (Exception ignored) { return null; }
	}

	private static Entity spawnTyped(ServerLevel level, ServerPlayer owner, EntityType<LivingEntity> type,
			double x, double y, double z, String name) {
		try {
			LivingEntity mob = type.m_262496_(level,
					new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)),
					MobSpawnType.EVENT);
			if (mob == null) return null;
			// Face the player.
			float yaw = faceYaw(mob.m_20185_(), mob.m_20189_(), owner.m_20185_(), owner.m_20189_());
			// This snaps the mob to the exact double coordinates, because spawning placed it at
			// the floored block position.
			mob.m_7678_(x, y, z, yaw, 0f);
			if (mob instanceof Mob m2) m2.m_21563_().m_24960_(owner, 30f, 30f);
			// Tag as ceremony: owner-bound + passive until struck.
			mob.getPersistentData().m_128359_(TAG_CEREMONY, owner.m_20148_().toString());
			// Every spawned mob gets both tags. Lifting TAG_PASSIVE through markAngry is the only
			// way shown to make one fight.
			mob.getPersistentData().m_128379_(TAG_PASSIVE, true);
			// Also mark it as a Marine.
			try { mob.getPersistentData().m_128379_("Marine", true); } catch (Exception ignored) {}
			if (name != null) {
				mob.m_6593_(Component.m_237113_(name));
				// The custom name stays visible only for named figures. Plain Marines pass null
				// and keep no name.
				mob.m_20340_(true);
			}
			return mob;
		} catch (Exception ignored) { return null; }
	}

	/** Yaw so an entity at (fromX,fromZ) faces (toX,toZ) (Minecraft: +Z is 0, +X is -90). */
	private static float faceYaw(double fromX, double fromZ, double toX, double toZ) {
		double dx = toX - fromX, dz = toZ - fromZ;
		// Worked example: a target at dx=1, dz=0 (east) gives -atan2(1,0)=-90°, matching
		// Minecraft's yaw of -90 for +X.
		return (float) (-Math.atan2(dx, dz) * (180.0 / Math.PI));
	}
}
