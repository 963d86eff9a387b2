/*
 * Server-side control of the Imu wings. The wings are a single infinite, hidden mob effect whose
 * amplifier carries the pose mode. equip, setMode and unequip rewrite that effect, and for Imu
 * NPCs they also copy the mode into NPC data, or -1 when the wings are removed. The player wing
 * layer reads the amplifier back to pick a pose. A death clone carries the effect over to the
 * respawned player, and the /imuwings command drives equip and unequip for the sender or for
 * chosen targets.
 */
package net.mcreator.umpremake.wings;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.mcreator.umpremake.entity.UmpImuEntity;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Imu wings as an infinite, hidden {@link MobEffect}; the effect amplifier
 * holds the {@link Mode}. Imu NPCs additionally mirror the mode in their own
 * data via {@link UmpImuEntity#setWingsMode}.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public final class ImuWings {
	private ImuWings() {}

	/** The mob effect; registered in {@link ImuWingsRegistry}. */
	public static final MobEffect EFFECT = new WingsEffect();

	/** Pose mode; the ordinal is the effect amplifier and the npc data value. */
	public enum Mode {
		/**
		 * Ordinals 0 to 4 are the values stored as amplifiers and as NPC data. The player layer
		 * switches on those numbers (1 fold, 2 spread, 3 flap, 4 glide, anything else auto), so
		 * reordering or inserting constants changes how existing wings behave.
		 */
		AUTO, FOLD, SPREAD, FLAP, GLIDE;

		public static Mode byId(int id) {
			Mode[] v = values();
			// Out-of-range ids are clamped rather than rejected: -1 gives AUTO and 9 gives GLIDE.
			return v[Math.max(0, Math.min(v.length - 1, id))];
		}
	}

	private static final class WingsEffect extends MobEffect {
		WingsEffect() {
			super(MobEffectCategory.NEUTRAL, 0x0B0B10);
		}
	}

	/** Equip in AUTO mode. */
	public static void equip(LivingEntity e) {
		equip(e, Mode.AUTO);
	}

	public static void equip(LivingEntity e, Mode mode) {
		// Effect changes are made only when the level is not client-side; on the client the call
		// returns without doing anything.
		if (e.m_9236_().m_5776_())
			return;
		// Removing first lets any mode replace the current one; merging into an existing instance
		// would not lower the amplifier.
		e.m_21195_(EFFECT);
		// Duration -1 makes the effect infinite. The three false flags keep it non-ambient and
		// hide its particles and icon.
		e.m_7292_(new MobEffectInstance(EFFECT, -1, mode.ordinal(), false, false, false));
		if (e instanceof UmpImuEntity npc)
			npc.setWingsMode(mode.ordinal());
	}

	/** Switch the wings mode; equips the wings if they aren't worn yet. */
	public static void setMode(LivingEntity e, Mode mode) {
		if (e.m_9236_().m_5776_())
			return;
		MobEffectInstance cur = e.m_21124_(EFFECT);
		// If the same mode is already active, this only resyncs the NPC data and skips re-adding
		// the effect.
		if (cur != null && cur.m_19564_() == mode.ordinal()) {
			if (e instanceof UmpImuEntity npc)
				npc.setWingsMode(mode.ordinal());
			return;
		}
		equip(e, mode);
	}

	public static void unequip(LivingEntity e) {
		if (e.m_9236_().m_5776_())
			return;
		e.m_21195_(EFFECT);
		if (e instanceof UmpImuEntity npc)
			npc.setWingsMode(-1);
	}

	public static boolean isEquipped(LivingEntity e) {
		return e.m_21023_(EFFECT);
	}

	public static Mode getMode(LivingEntity e) {
		MobEffectInstance cur = e.m_21124_(EFFECT);
		// No effect reads as AUTO, so use isEquipped to tell unworn wings apart from AUTO mode.
		return cur == null ? Mode.AUTO : Mode.byId(cur.m_19564_());
	}

	// keep the wings on respawn (death clears active effects)
	@SubscribeEvent
	public static void onClone(PlayerEvent.Clone ev) {
		MobEffectInstance inst = ev.getOriginal().m_21124_(EFFECT);
		// Only death clones copy the effect. The new instance keeps the old amplifier, so the mode
		// survives respawn.
		if (inst != null && ev.isWasDeath())
			ev.getEntity().m_7292_(new MobEffectInstance(EFFECT, -1, inst.m_19564_(), false, false, false));
	}

	@SubscribeEvent
	public static void onCommands(RegisterCommandsEvent ev) {
		// Permission level 2 is required for every subcommand below.
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("imuwings").requires(s -> s.m_6761_(2));
		// Without targets, the source's own entity is used; a source that has no entity makes the
		// command fail.
		root.then(Commands.m_82127_("on")
				.executes(c -> run(c.getSource(), List.of(c.getSource().m_81374_()), true, Mode.AUTO))
				.then(Commands.m_82129_("targets", EntityArgument.m_91460_())
						.executes(c -> run(c.getSource(), EntityArgument.m_91461_(c, "targets"), true, Mode.AUTO))));
		// off ignores the mode; AUTO is passed only to fill the parameter.
		root.then(Commands.m_82127_("off")
				.executes(c -> run(c.getSource(), List.of(c.getSource().m_81374_()), false, Mode.AUTO))
				.then(Commands.m_82129_("targets", EntityArgument.m_91460_())
						.executes(c -> run(c.getSource(), EntityArgument.m_91461_(c, "targets"), false, Mode.AUTO))));
		LiteralArgumentBuilder<CommandSourceStack> mode = Commands.m_82127_("mode");
		// Registers one lower-cased literal per mode, e.g. /imuwings mode glide @a.
		for (Mode m : Mode.values()) {
			mode.then(Commands.m_82127_(m.name().toLowerCase(Locale.ROOT))
					.executes(c -> run(c.getSource(), List.of(c.getSource().m_81374_()), true, m))
					.then(Commands.m_82129_("targets", EntityArgument.m_91460_())
							.executes(c -> run(c.getSource(), EntityArgument.m_91461_(c, "targets"), true, m))));
		}
		root.then(mode);
		ev.getDispatcher().register(root);
	}

	private static int run(CommandSourceStack src, Collection<? extends Entity> targets, boolean on, Mode mode) {
		int n = 0;
		for (Entity t : targets) {
			// Non-living targets are skipped and not counted.
			if (t instanceof LivingEntity le) {
				if (on)
					equip(le, mode);
				else
					unequip(le);
				n++;
			}
		}
		final int count = n;
		String msg = on ? "Imu wings (" + mode.name().toLowerCase(Locale.ROOT) + ") on for " + count
				: "Imu wings off for " + count;
		// The feedback is also broadcast to operators. The count becomes the command result; for
		// example, three mobs among five selected entities gives 3.
		src.m_288197_(() -> Component.m_237113_(msg), true);
		return count;
	}
}
