/*
 * Keeps a player's dragon transformation on the server, with a boolean in the player's persistent
 * data marking dragon mode; enterDragonMode, tick and exitDragonMode take the player into it, hold
 * it each tick and take them out. On entry and on every tick the size attribute is pinned to
 * DRAGON_SIZE with its modifiers stripped, the Pehkui width and height follow, and the player
 * variables get form 0 and the current size. The first pinning stores the earlier base size, which
 * exit restores. Color and skill live in NBT and are broadcast to all online players, with
 * last-sent copies so tick resends only on change.
 */
package net.mcreator.umpremake;

import java.util.ArrayList;
import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.mcreator.umpremake.network.KaidoDragonSyncPacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeMod;

import virtuoel.pehkui.api.ScaleData;
import virtuoel.pehkui.api.ScaleTypes;

/**
 * Kaido Dragon State Manager (server-authoritative)
 *   * base form size is set on the size attribute; size attribute modifiers are removed while in dragon mode
 *
 * Helper methods of the class
 *   - getDragonColor(Player) 0..15 index color; default 0 (Blue)
 *   - textureForColor(int)     resource path name of the texture
 *   - setDragonColor(player, c) Save the color in the NBT data and, while in dragon mode, synchronize it to all players
 *
 */
public final class KaidoDragonManager {
	/**
	 * Presence of this flag in persistent data is the sole test for dragon mode; exit removes it.
	 */
	public static final String DRAGON_TAG = "ump_kaido_dragon";
	/**
	 * Only ever removed here, on exit.
	 */
	public static final String DRAGON_UUID_TAG = "ump_kaido_dragon_uuid";
	/**
	 * Set on exit for Seiryu users; enforceForm then holds them at form 0 and size 1 until
	 * enterDragonMode removes it.
	 */
	public static final String HUMAN_TAG = "ump_kaido_human";
	public static final String OWNER_TAG = "ump_kaido_owner";
	/**
	 * Holds the size base value from before the first pinning to DRAGON_SIZE; written once per
	 * dragon session and consumed by restorePlayerSize.
	 */
	public static final String SIZE_BASE_TAG = "ump_kaido_size_base";
	public static final String COLOR_TAG = "ump_kaido_color";

	/**
	 * Last skill and color actually broadcast, compared in tick so packets go out only when either
	 * value changes.
	 */
	private static final String SYNC_SKILL_TAG = "ump_kaido_sync_skill";
	private static final String SYNC_COLOR_TAG = "ump_kaido_sync_color";

	/** nazwy kolorów smoka (w kolejności ID tekstur) */
	public static final String[] COLOR_NAMES = {"Blue", "Black", "Crimson", "Cyan", "Gold", "Green", "Lime", "Magenta",
			"Orange", "Pink", "Purple", "Red", "Silver", "Teal", "White", "Yellow"};

	/** kaidou_beast_* ID tekstury */
	public static final String[] COLOR_TEXTURES = {"kaidou_beast_blue", "kaidou_beast_black", "kaidou_beast_crimson",
			"kaidou_beast_cyan", "kaidou_beast_gold", "kaidou_beast_green", "kaidou_beast_lime", "kaidou_beast_magenta",
			"kaidou_beast_orange", "kaidou_beast_pink", "kaidou_beast_purple", "kaidou_beast_red",
			"kaidou_beast_silver", "kaidou_beast_teal", "kaidou_beast_white", "kaidou_beast_yellow"};

	/**
	 * Used both as the size attribute base value and as the Pehkui width and height scale.
	 */
	public static final double DRAGON_SIZE = 2.5d;

	private KaidoDragonManager() {
	}

	/**
	 * A null player counts as not in dragon mode.
	 */
	public static boolean isDragonMode(Player player) {
		return player != null && player.getPersistentData().m_128471_(DRAGON_TAG);
	}

	/**
	 * True only when the fruit returned for the player is a non-empty stack of the Seiryu devil
	 * fruit item.
	 */
	public static boolean isSeiryuUser(Player player) {
		if (player == null)
			return false;
		ItemStack fruit = ReturnCharactorDevilFrutiProcedure.execute(player);
		return fruit != null && !fruit.m_41619_()
				&& fruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_UO_UO_SEIRYU.get();
	}

	/**
	 * Needs both the owner tag and an entity type whose string form contains "kaidou".
	 */
	public static boolean isOwnedDragon(Entity entity) {
		return entity != null && entity.getPersistentData().m_128441_(OWNER_TAG)
				&& entity.m_6095_().toString().contains("kaidou");
	}

	/**
	 * Kolor smoka (0-15). We read it directly from the player's NBT; out-of-range values fall back to 0.
	 */
	public static int getDragonColor(Player player) {
		// An index outside the table, such as 16 or -1, reads as 0, so callers always get a valid
		// COLOR_TEXTURES index; index 4 yields "kaidou_beast_gold".
		if (player == null)
			return 0;
		int idx = player.getPersistentData().m_128451_(COLOR_TAG);
		return (idx >= 0 && idx < COLOR_TEXTURES.length) ? idx : 0;
	}

	/**
	 * Applies the same clamp as getDragonColor, so 20 maps to "kaidou_beast_blue".
	 */
	public static String textureForColor(int color) {
		if (color < 0 || color >= COLOR_TEXTURES.length)
			color = 0;
		return COLOR_TEXTURES[color];
	}

	/**
	 * Change the color of the Beast.
	 * Saves in NBT + resends packet if dragon is currently active.
	 */
	public static void setDragonColor(ServerPlayer player, int color) {
		if (player == null)
			return;
		// Out-of-range colors are saved as 0 rather than rejected.
		if (color < 0 || color >= COLOR_TEXTURES.length)
			color = 0;
		player.getPersistentData().m_128405_(COLOR_TAG, color);
		// Outside dragon mode only the stored color changes; the next entry broadcasts it. Inside,
		// the sync copy is updated first so the next tick does not send a second packet.
		if (isDragonMode(player)) {
			player.getPersistentData().m_128405_(SYNC_COLOR_TAG, color);
			syncDragonState(player, true);
		}
	}

	/**
	 * Form validator.
	 *   - A Seiryu user in human mode is reset to form 0 and size 1 with size modifiers removed.
	 *   - Outside dragon mode the noChangeTechnique lock is cleared unless the GEAR effect is active.
	 *   - The current form and size are written to the player variables.
	 */
	public static void enforceForm(ServerPlayer player) {
		if (player == null)
			return;
		AttributeInstance formAttr = player.m_21051_(MinepieceModAttributes.FORM.get());
		// A form value of zero or below, or a missing attribute, is treated as form 0.
		double form = (formAttr != null && formAttr.m_22135_() > 0d) ? formAttr.m_22135_() : 0d;
		if (isSeiryuUser(player) && player.getPersistentData().m_128471_(HUMAN_TAG)) {
			if (formAttr != null && formAttr.m_22135_() != 0d)
				formAttr.m_22100_(0d);
			AttributeInstance size = player.m_21051_(MinepieceModAttributes.SIZE.get());
			if (size != null) {
				if (size.m_22115_() != 1d)
					size.m_22100_(1d);
				// Iterates over a copy because removing modifiers while walking the live
				// collection would change it mid-loop.
				for (AttributeModifier modifier : new ArrayList<>(size.m_22122_()))
					size.m_22130_(modifier);
			}
			form = 0d;
		}
		// Only resets the Pehkui scale while not in dragon mode, so it never shrinks an active
		// dragon back to 1.
		if (form == 0d && isSeiryuUser(player) && !isDragonMode(player)) {
			setPehkuiScale(player, 1f);
		}
		double sizeValue = currentSizeValue(player);
		// Copies into effectively final locals so the capability lambda can read them.
		double pf = form;
		double ps = sizeValue;
		player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(value -> {
			MinepieceModVariables.PlayerVariables vars = (MinepieceModVariables.PlayerVariables) value;
			// Lifts the technique lock outside dragon mode unless GEAR is active; inside dragon
			// mode the tick path clears it instead.
			if (vars.noChangeTechnique && !isDragonMode(player)
					&& !player.m_21023_(MinepieceModMobEffects.GEAR.get())) {
				vars.noChangeTechnique = false;
				vars.syncPlayerVariables(player);
			}
			// Syncs the player variables only when a value differs, avoiding a packet every time
			// this runs.
			if (vars.player_form != pf || vars.player_size != ps) {
				vars.player_form = pf;
				vars.player_size = ps;
				vars.syncPlayerVariables(player);
			}
		});
	}

	public static void enterDragonMode(ServerPlayer player) {
		// Returns early on the logical client and when already in dragon mode, so repeated calls
		// do not re-store the base size or resend packets.
		if (player == null || player.m_9236_().m_5776_())
			return;
		if (isDragonMode(player))
			return;

		player.m_8127_();
		// The flag is set before the size and sync steps so that isDragonMode is already true for
		// them.
		player.getPersistentData().m_128379_(DRAGON_TAG, true);
		player.m_6842_(true);
		// Dropping the human flag stops enforceForm from forcing size 1 during the transformation.
		player.getPersistentData().m_128473_(HUMAN_TAG);
		clearTechniqueLock(player);

		// Stores the current base size under SIZE_BASE_TAG before overwriting it with DRAGON_SIZE.
		ensureDragonSize(player);
		setPlayerForm(player, 0d, currentSizeValue(player));

		player.m_6210_();

		// zsynchronizuj początkowy widok/umiejętność dla wszystkich obecnych graczy
		player.getPersistentData().m_128347_(SYNC_SKILL_TAG, currentSkill(player));
		player.getPersistentData().m_128405_(SYNC_COLOR_TAG, getDragonColor(player));
		syncDragonState(player, true);
	}

	public static void exitDragonMode(ServerPlayer player) {
		if (player == null)
			return;
		if (!isDragonMode(player))
			return;

		// Every dragon tag is removed before restoring size, so isDragonMode is false for the
		// calls that follow.
		player.getPersistentData().m_128473_(DRAGON_TAG);
		player.getPersistentData().m_128473_(DRAGON_UUID_TAG);
		player.getPersistentData().m_128473_(SYNC_SKILL_TAG);
		player.getPersistentData().m_128473_(SYNC_COLOR_TAG);
		player.m_6842_(false);

		// Restores the stored base size, or 1 when none was saved, then forces Pehkui back to 1.
		restorePlayerSize(player);
		setPehkuiScale(player, 1f);
		setPlayerForm(player, 0d, currentSizeValue(player));

		// Seiryu users return to human mode, which enforceForm keeps at form 0 and size 1; others
		// have the flag cleared.
		if (isSeiryuUser(player)) {
			player.getPersistentData().m_128379_(HUMAN_TAG, true);
		} else {
			player.getPersistentData().m_128473_(HUMAN_TAG);
		}
		player.m_21195_(MinepieceModMobEffects.FLY_EFFECT.get());
		player.m_6210_();
		// Broadcasts the disabled state with the color and skill still stored in NBT.
		syncDragonState(player, false);
	}

	public static void tick(ServerPlayer player) {
		if (player == null || player.m_9236_().m_5776_())
			return;
		if (!isDragonMode(player))
			return;

		// A player who is no longer alive is taken out of dragon mode immediately and the rest of
		// the tick is skipped.
		if (!player.m_6084_()) {
			exitDragonMode(player);
			return;
		}

		keepFlightEffect(player);
		clearTechniqueLock(player);
		// Re-applied every tick so size modifiers added elsewhere are stripped again and the base
		// stays at DRAGON_SIZE; the stored base size is not overwritten because it already exists.
		ensureDragonSize(player);
		if (!player.m_20145_())
			player.m_6842_(true);
		setPlayerForm(player, 0d, currentSizeValue(player));
		spawnFlightParticles(player);

		// re-sync tylko gdy zmieni się skill lub color
		CompoundTag tag = player.getPersistentData();
		double skill = currentSkill(player);
		int color = getDragonColor(player);
		// Example: skill stored as 23 last tick and now 27 stores 27 and broadcasts once; an
		// unchanged skill and color sends nothing.
		if (skill != tag.m_128459_(SYNC_SKILL_TAG) || color != tag.m_128451_(SYNC_COLOR_TAG)) {
			tag.m_128347_(SYNC_SKILL_TAG, skill);
			tag.m_128405_(SYNC_COLOR_TAG, color);
			syncDragonState(player, true);
		}
	}

	/**
	 * Cząsteczki lotu (niebieskie/żółte płomienie, iskry, światło, dym) gdy gracz nie stoi na ziemi.
	 */
	private static void spawnFlightParticles(ServerPlayer player) {
		// Particles spawn only while the player is airborne and the level is a server level.
		if (player.m_20096_())
			return;
		if (!(player.m_9236_() instanceof ServerLevel server))
			return;
		RandomSource random = server.f_46441_;
		double px0 = player.m_20185_();
		double py0 = player.m_20186_();
		double pz0 = player.m_20189_();

		// Four blue flames per tick spread up to 3.5 blocks each way horizontally and up to 4
		// blocks below the player, drifting slowly down.
		for (int i = 0; i < 4; i++) {
			double px = px0 + (random.m_188500_() - 0.5d) * 7.0d;
			double pz = pz0 + (random.m_188500_() - 0.5d) * 7.0d;
			double py = py0 - random.m_188500_() * 4.0d;
			server.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_BLUE.get(), px, py, pz, 0,
					(random.m_188500_() - 0.5d) * 0.03d, -0.04d, (random.m_188500_() - 0.5d) * 0.03d, 1.0d);
		}
		// Yellow flames appear in about one tick in three, sparks in one in two, light and big
		// smoke each in one in five.
		if (random.m_188503_(3) == 0) {
			double px = px0 + (random.m_188500_() - 0.5d) * 6.0d;
			double pz = pz0 + (random.m_188500_() - 0.5d) * 6.0d;
			server.m_8767_(MinepieceModParticleTypes.PARTICLE_FLAME_YELLOW.get(), px,
					py0 - random.m_188500_() * 3.0d, pz, 0, 0.0d, -0.02d, 0.0d, 1.0d);
		}
		if (random.m_188503_(2) == 0) {
			double px = px0 + (random.m_188500_() - 0.5d) * 5.0d;
			double pz = pz0 + (random.m_188500_() - 0.5d) * 5.0d;
			server.m_8767_(MinepieceModParticleTypes.PARTICLE_FIRE_SPARK.get(), px,
					py0 - random.m_188500_() * 2.0d, pz, 0, (random.m_188500_() - 0.5d) * 0.06d, 0.05d,
					(random.m_188500_() - 0.5d) * 0.06d, 1.0d);
		}
		if (random.m_188503_(5) == 0) {
			server.m_8767_(MinepieceModParticleTypes.PARTICLE_LIGHT_SMALL.get(),
					px0 + (random.m_188500_() - 0.5d) * 2.0d, py0 + 1.0d, pz0 + (random.m_188500_() - 0.5d) * 2.0d,
					0, 0.0d, 0.0d, 0.0d, 1.0d);
		}
		if (random.m_188503_(5) == 0) {
			double px = px0 + (random.m_188500_() - 0.5d) * 7.0d;
			double pz = pz0 + (random.m_188500_() - 0.5d) * 7.0d;
			server.m_8767_(MinepieceModParticleTypes.PARTICLE_BIG_SMOKE.get(), px, py0 - 2.0d, pz, 0, 0.0d, 0.06d, 0.0d, 1.0d);
		}
	}

	/**
	 * Maps Seiryu skill numbers (skill % 50) to breathing animation names.
	 * Skills #23-#26 produce breath1, #27 and #29 produce breath2.
	 */
	public static String mapSeiryuSkillToAnimation(double skill) {
		// Example: skill 73 gives 73 % 50 = 23 and "breath1"; 77.9 gives 27.9, cast to 27, and
		// "breath2"; 28 or any negative remainder returns null.
		int normalized = (int) (skill % 50d);
		switch (normalized) {
			case 23:
			case 24:
			case 25:
			case 26:
				return "breath1";
			case 27:
			case 29:
				return "breath2";
			default:
				return null;
		}
	}

	private static void keepFlightEffect(ServerPlayer player) {
		MobEffect fly = MinepieceModMobEffects.FLY_EFFECT.get();
		// Uses 0 when the flight effect is absent, so the first tick applies it with duration 3.
		int current = player.m_21023_(fly) ? player.m_21124_(fly).m_19557_() : 0;
		// Each tick adds 3 to the current duration up to a cap of 109, e.g. 107 becomes 109 and
		// 109 is left alone; amplifier 0, not ambient, no particles.
		if (current < 109) {
			player.m_7292_(new MobEffectInstance(fly, Math.min(current + 3, 109), 0, false, false));
		}
	}

	private static double currentSkill(ServerPlayer player) {
		if (player == null)
			return 0d;
		// Reads the "skill" number straight from persistent data; absent values read as 0.
		return player.getPersistentData().m_128459_("skill");
	}

	private static double currentSizeValue(ServerPlayer player) {
		AttributeInstance size = player.m_21051_(MinepieceModAttributes.SIZE.get());
		// Returns the attribute's computed value, or 1 when the player has no size attribute.
		return size != null ? size.m_22135_() : 1d;
	}

	// === Size / scale helpers ===

	private static void ensureDragonSize(ServerPlayer player) {
		AttributeInstance size = player.m_21051_(MinepieceModAttributes.SIZE.get());
		if (size != null) {
			CompoundTag tag = player.getPersistentData();
			if (!tag.m_128441_(SIZE_BASE_TAG))
				tag.m_128347_(SIZE_BASE_TAG, size.m_22115_());
			if (size.m_22115_() != DRAGON_SIZE)
				size.m_22100_(DRAGON_SIZE);
			for (AttributeModifier modifier : new ArrayList<>(size.m_22122_()))
				size.m_22130_(modifier);
		}
		// Pehkui is set even when the size attribute is missing.
		setPehkuiScale(player, (float) DRAGON_SIZE);
	}

	private static void setPehkuiScale(Player player, float scale) {
		if (player == null)
			return;
		// Any failure from Pehkui is swallowed, leaving the scale as it was, so dragon logic keeps
		// running without it.
		try {
			ScaleData width = ScaleTypes.WIDTH.getScaleData(player);
			ScaleData height = ScaleTypes.HEIGHT.getScaleData(player);
			// Marks each scale for sync only when its value actually changes, so a steady scale
			// sends nothing.
			if (width.getScale() != scale) {
				width.setScale(scale);
				width.markForSync(true);
			}
			if (height.getScale() != scale) {
				height.setScale(scale);
				height.markForSync(true);
			}
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Czyści blokadę zmiany techniki (noChangeTechnique), chyba że gracz ma aktywny efekt GEAR.
	 */
	private static void clearTechniqueLock(ServerPlayer player) {
		if (player == null)
			return;
		player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(value -> {
			MinepieceModVariables.PlayerVariables vars = (MinepieceModVariables.PlayerVariables) value;
			if (vars.noChangeTechnique && !player.m_21023_(MinepieceModMobEffects.GEAR.get())) {
				vars.noChangeTechnique = false;
				vars.syncPlayerVariables(player);
			}
		});
	}

	/**
	 * Restore base player state (size, form, attribute modifiers).
	 * NOTE: Przywraca zapisany rozmiar bazowy (lub 1.0, gdy go brak), usuwa modyfikatory rozmiaru,
	 * zeruje formę i usuwa znane modyfikatory atrybutów.
	 */
	private static void restorePlayerSize(ServerPlayer player) {
		// Falls back to 1 when no base size was saved; the saved value is removed once read so the
		// next entry stores a fresh one.
		double restoreBase = 1d;
		if (player.getPersistentData().m_128441_(SIZE_BASE_TAG)) {
			restoreBase = player.getPersistentData().m_128459_(SIZE_BASE_TAG);
			player.getPersistentData().m_128473_(SIZE_BASE_TAG);
		}
		AttributeInstance size = player.m_21051_(MinepieceModAttributes.SIZE.get());
		if (size != null) {
			size.m_22100_(restoreBase);
			for (AttributeModifier modifier : new ArrayList<>(size.m_22122_()))
				size.m_22130_(modifier);
		}
		AttributeInstance form = player.m_21051_(MinepieceModAttributes.FORM.get());
		if (form != null)
			form.m_22100_(0d);
		// Removes modifiers by fixed UUIDs from three vanilla attributes and the Forge step-height
		// attribute; removeModifier skips attributes the player lacks.
		removeModifier(player, Attributes.f_22281_, "380904f3-75db-4e85-bc6b-e20bd4ccf755");
		removeModifier(player, Attributes.f_22285_, "3aa72477-771c-4c5c-bd75-dabcbc3cd7d2");
		removeModifier(player, ForgeMod.STEP_HEIGHT_ADDITION.get(), "c4787b93-7091-4c14-9ec5-982feffff08f");
		removeModifier(player, Attributes.f_22278_, "659bdcfd-5e5a-4b49-8f22-9a8f1c3de333");
	}

	private static void removeModifier(LivingEntity living, Attribute attribute, String uuidString) {
		if (attribute == null)
			return;
		AttributeInstance instance = living.m_21051_(attribute);
		if (instance != null)
			instance.m_22120_(UUID.fromString(uuidString));
	}

	private static void setPlayerForm(ServerPlayer player, double form, double size) {
		player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(value -> {
			MinepieceModVariables.PlayerVariables vars = (MinepieceModVariables.PlayerVariables) value;
			// Same change check as enforceForm: syncs only when form or size differs from the
			// stored variables.
			if (vars.player_form != form || vars.player_size != size) {
				vars.player_form = form;
				vars.player_size = size;
				vars.syncPlayerVariables(player);
			}
		});
	}

	public static void syncDragonState(ServerPlayer player, boolean enabled) {
		// Does nothing while the player has no server reference.
		if (player == null || player.f_8924_ == null)
			return;
		KaidoDragonSyncPacket packet = new KaidoDragonSyncPacket(player.m_20148_(), enabled, getDragonColor(player),
				currentSkill(player));
		// Every online player receives the packet, including the subject player.
		for (ServerPlayer targetPlayer : player.f_8924_.m_6846_().m_11314_()) {
			PacketHandler.sendToPlayer(packet, targetPlayer);
		}
	}

	/** Send all 'already loaded' dragon states to the TARGETED player (new arrival). */
	public static void syncAllDragonStates(ServerPlayer target) {
		if (target == null || target.f_8924_ == null)
			return;
		// Sends one enabled packet per online player currently in dragon mode, so a newly joined
		// player sees existing dragons; players not in dragon mode are skipped.
		for (ServerPlayer online : target.f_8924_.m_6846_().m_11314_()) {
			if (!isDragonMode(online))
				continue;
			PacketHandler.sendToPlayer(new KaidoDragonSyncPacket(online.m_20148_(), true, getDragonColor(online),
					currentSkill(online)), target);
		}
	}
}
