/*
 * Decides when a player's generic devil fruit, meaning one with no dedicated awakening path,
 * becomes awakened, and records that per fruit key in the player's persistent data and in a shared
 * advancement. fruitKey turns the held fruit into its item registry key, and every other check
 * works from that key. rollSpark may store a spark for the key. The end-of-tick poll then calls
 * checkNearDeathAwakening, which calls triggerAwakening to move the key from the spark list to the
 * awaken list, grant advancements and start the cinematic. isActive is the gate that damage code
 * queries. Login and a periodic resync rebuild a missing awaken list from the advancement.
 */
package net.mcreator.umpremake.advancement;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Awakening for generic devil fruits (item path item_devil_fruit_*, no dedicated awakening path).
 * A spark may be rolled once per distinct skill value; with a spark, dropping to 15% HP or below awakens the
 * fruit, recorded in the "GenAwakenList" data tag and the generic awakened advancement.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class GenericFruitAwakening {

	/**
	 * Matches the "+15% damage" announced in the awakening message.
	 */
	public static final double GENERIC_BONUS = 0.15;

	/**
	 * Players' fruits are read from a copy of the capability's stored stack, and other entities'
	 * fruits come from the procedure. An empty or missing stack, an unregistered item, or any
	 * exception all yield null.
	 */
	public static String fruitKey(Entity e) {
		try {
			ItemStack dv;
			if (e instanceof Player pe) {
				dv = pe.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
						.map(c -> ((MinepieceModVariables.PlayerVariables) c).PlayerDevilFruit.m_41777_())
						.orElse(ItemStack.f_41583_);
			} else {
				dv = ReturnCharactorDevilFrutiProcedure.execute(e);
			}
			if (dv == null || dv.m_41619_())
				return null;
			ResourceLocation rl = ForgeRegistries.ITEMS.getKey(dv.m_41720_());
			return rl == null ? null : rl.toString();
		} catch (Exception ig) {
			return null;
		}
	}

	public static boolean isGenericFruit(Entity e) {
		String key = fruitKey(e);
		if (key == null)
			return false;
		// The namespace is stripped, so "minepiece:item_devil_fruit_x" is tested as
		// "item_devil_fruit_x".
		String path = key.contains(":") ? key.substring(key.indexOf(':') + 1) : key;
		if (!path.startsWith("item_devil_fruit_"))
			return false;
		// The path prefix only qualifies the fruit when AwakeningProgression.fruitOf reports 0. If
		// that call throws, the prefix alone decides and the fruit counts as generic.
		try {
			return AwakeningProgression.fruitOf(e) == 0;
		} catch (Exception ig) {
			return true;
		}
	}

	/**
	 * For example, "minepiece:item_devil_fruit_gomu_gomu" becomes "Gomu Gomu no Mi". Empty
	 * segments from doubled underscores are skipped, and a null key falls into the catch and gives
	 * "Devil Fruit".
	 */
	public static String prettyName(String key) {
		try {
			String path = key.contains(":") ? key.substring(key.indexOf(':') + 1) : key;
			if (path.startsWith("item_devil_fruit_"))
				path = path.substring("item_devil_fruit_".length());
			String[] p = path.split("_");
			StringBuilder sb = new StringBuilder();
			for (String w : p) {
				if (w.isEmpty())
					continue;
				if (sb.length() > 0)
					sb.append(' ');
				sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
			}
			return sb.append(" no Mi").toString();
		} catch (Exception ig) {
			return "Devil Fruit";
		}
	}

	// ---------- per-fruit data tag checks ----------
	private static final String AWAKEN_LIST = "GenAwakenList";
	/**
	 * The spark and awaken lists hold one string entry per fruit key, so awakening one fruit
	 * leaves the others unawakened.
	 */
	private static final String SPARK_LIST = "GenSparkList";
	/**
	 * Stores the skill value that was last rolled, so each distinct value gets at most one roll.
	 */
	private static final String ROLLED_KEY = "gen_awaken_rolled";

	private static boolean listContains(Entity e, String listKey, String key) {
		try {
			if (!e.getPersistentData().m_128441_(listKey))
				return false;
			ListTag l = e.getPersistentData().m_128437_(listKey, 8);
			for (Tag t : l) {
				if (key.equals(t.m_7916_()))
					return true;
			}
			return false;
		} catch (Exception ig) {
			return false;
		}
	}

	/**
	 * Adding a key that is already present does nothing. The list is written back so that a newly
	 * created list is stored in the data.
	 */
	private static void listAdd(Entity e, String listKey, String key) {
		try {
			ListTag l = e.getPersistentData().m_128441_(listKey) ? e.getPersistentData().m_128437_(listKey, 8)
					: new ListTag();
			for (Tag t : l)
				if (key.equals(t.m_7916_()))
					return;
			l.add(StringTag.m_129297_(key));
			e.getPersistentData().m_128365_(listKey, l);
		} catch (Exception ig) {
		}
	}

	private static void listRemove(Entity e, String listKey, String key) {
		try {
			if (!e.getPersistentData().m_128441_(listKey))
				return;
			ListTag l = e.getPersistentData().m_128437_(listKey, 8);
			l.removeIf(t -> key.equals(t.m_7916_()));
			e.getPersistentData().m_128365_(listKey, l);
		} catch (Exception ig) {
		}
	}

	public static boolean isAwakened(Player p, String key) {
		return p != null && key != null && listContains(p, AWAKEN_LIST, key);
	}

	public static boolean hasSpark(Entity e, String key) {
		return e != null && key != null && listContains(e, SPARK_LIST, key);
	}

	// ---------- advancements ----------
	public static final String ROOT = "umpremake:awakening/generic/root";
	public static final String AWAKENED = "umpremake:awakening/generic/awakened";

	/**
	 * Non-server players, unknown advancement ids and lookup errors all count as not earned.
	 */
	public static boolean hasAdvancement(Player p, String id) {
		if (p instanceof ServerPlayer sp) {
			try {
				Advancement a = sp.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
				return a != null && sp.m_8960_().m_135996_(a).m_8193_();
			} catch (Exception ig) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Awards every criterion still left, so the advancement completes whatever its criteria are.
	 * An advancement that is already done is left alone.
	 */
	private static void grantAdvancement(ServerPlayer sp, String id) {
		try {
			Advancement a = sp.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
			if (a == null)
				return;
			AdvancementProgress pr = sp.m_8960_().m_135996_(a);
			if (pr.m_8193_())
				return;
			for (String c : pr.m_8219_())
				sp.m_8960_().m_135988_(a, c);
		} catch (Exception ig) {
		}
	}

	private static void revoke(ServerPlayer sp, String id) {
		try {
			Advancement a = sp.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
			if (a == null)
				return;
			AdvancementProgress pr = sp.m_8960_().m_135996_(a);
			// The completed criteria are copied into their own list first, and each is then
			// revoked.
			List<String> done = new ArrayList<>();
			for (String c : pr.m_8220_())
				done.add(c);
			for (String c : done)
				sp.m_8960_().m_135998_(a, c);
		} catch (Exception ig) {
		}
	}

	/** active gate used by damage: true only when the game rule allows it and the active fruit is awakened. */
	public static boolean isActive(Entity attacker) {
		// Only a server player whose current fruit key is in the awaken list counts, and only
		// while the game rule allows awakening.
		if (attacker instanceof ServerPlayer p) {
			if (!GameRuleHelper.isAwakeningEnabled(p.m_9236_()))
				return false;
			String key = fruitKey(p);
			return key != null && isAwakened(p, key);
		}
		return false;
	}

	// ---------- rolling: spark ----------
	public static void rollSpark(Entity target) {
		if (target == null)
			return;
		if (target.m_9236_().m_5776_())
			return;
		if (target instanceof ServerPlayer p) {
			if (p.m_21224_() || p.m_7500_() || p.m_5833_())
				return;
			if (!GameRuleHelper.isAwakeningEnabled(p.m_9236_()))
				return;
			if (!isGenericFruit(p))
				return;
			String key = fruitKey(p);
			if (key == null)
				return;
			if (isAwakened(p, key))
				return;
			if (hasSpark(p, key))
				return;
			if (!hasAdvancement(p, "minepiece:grade_1500_m"))
				return;
			// one roll per distinct non-zero skill value
			double curSkill = p.getPersistentData().m_128459_("skill");
			// A skill of 0 never rolls.
			if (curSkill == 0)
				return;
			// Example: at skill 5 the first call stores 5 and rolls. Later calls at 5 return here
			// until the tick handler clears the key when skill drops to 0, and then the next
			// non-zero value rolls again.
			if (p.getPersistentData().m_128459_(ROLLED_KEY) == curSkill)
				return;
			// The value is stored before the chance check, so a failed roll still uses up this
			// skill value.
			p.getPersistentData().m_128347_(ROLLED_KEY, curSkill);
			// The spark is lit only when the drawn value is below 0.01.
			if (p.m_217043_().m_188500_() >= 0.01)
				return;
			listAdd(p, SPARK_LIST, key);
			// the spark is recorded silently, without a message
		}
	}

	// ---------- near-death trigger ----------
	static void checkNearDeathAwakening(ServerPlayer p) {
		if (p == null || p.m_21224_())
			return;
		if (p.m_7500_() || p.m_5833_())
			return;
		// Zero max health would break the ratio below, and zero current health means there is
		// nothing to awaken.
		if (p.m_21233_() <= 0 || p.m_21223_() <= 0)
			return;
		// At 3 of 20 health the ratio is 0.15 and passes. At 3.2 of 20 it is 0.16 and returns.
		if ((p.m_21223_() / p.m_21233_()) > 0.15)
			return;
		if (!GameRuleHelper.isAwakeningEnabled(p.m_9236_()))
			return;
		if (!isGenericFruit(p))
			return;
		String key = fruitKey(p);
		if (key == null)
			return;
		if (isAwakened(p, key))
			return;
		if (!hasSpark(p, key))
			return;
		if (!hasAdvancement(p, "minepiece:grade_1500_m"))
			return;
		// Stops a cinematic that is already running from being restarted on each low-health tick.
		if (AwakeningCinematic.isRunning(p))
			return;
		triggerAwakening(p, key);
	}

	/**
	 * Does not itself check for a spark or the prerequisite advancement, so callers must. The
	 * awakened check stops the message and cinematic from repeating.
	 */
	public static void triggerAwakening(ServerPlayer p, String key) {
		if (p == null || p.m_21224_() || key == null)
			return;
		if (isAwakened(p, key))
			return;
		listRemove(p, SPARK_LIST, key);
		listAdd(p, AWAKEN_LIST, key);
		grantAdvancement(p, ROOT);
		grantAdvancement(p, AWAKENED);
		p.m_5661_(
				Component.m_237113_("\u00a76\u00a7l" + prettyName(key) + " has AWAKENED! \u00a77+15% damage on all its skills."),
				false);
		AwakeningCinematic.startGeneric(p, prettyName(key));
	}

	// ---------- test helpers ----------
	public static boolean forceSpark(ServerPlayer p) {
		// Lights the spark even without the prerequisite advancement or a skill roll.
		if (p == null || !isGenericFruit(p))
			return false;
		String key = fruitKey(p);
		if (key == null)
			return false;
		listAdd(p, SPARK_LIST, key);
		p.m_5661_(Component.m_237113_("\u00A75[test] Spark lit for " + prettyName(key)
				+ ". Drop to 15% HP to awaken."), false);
		return true;
	}

	public static boolean forceAwaken(ServerPlayer p) {
		if (p == null || !isGenericFruit(p))
			return false;
		String key = fruitKey(p);
		if (key == null)
			return false;
		if (!isAwakened(p, key)) {
			listRemove(p, SPARK_LIST, key);
			listAdd(p, AWAKEN_LIST, key);
			grantAdvancement(p, ROOT);
			grantAdvancement(p, AWAKENED);
		}
		// plays the cinematic even when already awakened
		AwakeningCinematic.startGeneric(p, prettyName(key));
		return true;
	}

	/**
	 * Clears the roll marker and the cinematic keys as well, so rolling and the cinematic start
	 * fresh. Only AWAKENED is revoked, and ROOT stays earned.
	 */
	public static boolean debugReset(ServerPlayer p) {
		if (p == null || !isGenericFruit(p))
			return false;
		String key = fruitKey(p);
		if (key == null)
			return false;
		listRemove(p, AWAKEN_LIST, key);
		listRemove(p, SPARK_LIST, key);
		revoke(p, AWAKENED);
		p.getPersistentData().m_128473_(ROLLED_KEY);
		p.getPersistentData().m_128473_("umpremake_awaken_cine_start");
		p.getPersistentData().m_128473_("umpremake_awaken_cine_fruit");
		p.getPersistentData().m_128473_("umpremake_awaken_cine_name");
		p.m_5661_(Component.m_237113_("\u00A77[test] Generic awakening reset for " + prettyName(key)
				+ "."), false);
		return true;
	}

	// ---------- ticking: near-death awaken poll ----------
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// Runs once per tick, in the END phase only.
		if (event.phase != TickEvent.Phase.END)
			return;
		if (!(event.player instanceof ServerPlayer p))
			return;
		checkNearDeathAwakening(p);
		// re-arm the roll when the skill value drops back to 0
		if (p.getPersistentData().m_128459_("skill") == 0 && p.getPersistentData().m_128441_(ROLLED_KEY))
			p.getPersistentData().m_128473_(ROLLED_KEY);
		// resync data tag from the awakened advancement (every 100 ticks)
		if (p.f_19797_ % 100 == 0 && isGenericFruit(p) && hasAdvancement(p, AWAKENED)) {
			String key = fruitKey(p);
			if (key != null && !isAwakened(p, key) && !p.getPersistentData().m_128441_(AWAKEN_LIST)) {
				listAdd(p, AWAKEN_LIST, key);
				grantAdvancement(p, ROOT);
			}
		}
	}

	/**
	 * Runs the same advancement-to-list restore as the 100-tick resync, but at login and without
	 * granting ROOT.
	 */
	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer sp) {
			// restore the awakened record from the advancement
			if (isGenericFruit(sp) && hasAdvancement(sp, AWAKENED)) {
				String key = fruitKey(sp);
				if (key != null && !isAwakened(sp, key) && !sp.getPersistentData().m_128441_(AWAKEN_LIST))
					listAdd(sp, AWAKEN_LIST, key);
			}
		}
	}
}
