package net.mcreator.umpremake.jjk.client;

import java.util.function.Supplier;

import net.mcreator.umpremake.jjk.JjkDomainEntity;
import net.mcreator.umpremake.jjk.JjkDomainType;
import net.mcreator.umpremake.jjk.client.visual.JjkDomainVisuals;
import net.mcreator.umpremake.jjk.client.visual.JjkDomainVisualsRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderHighlightEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class JjkDomainClient {
	private JjkDomainClient() {
	}

	/** Screen flash on entering or leaving a domain; fades each tick. */
	public static float flash;
	/** RGB of the current flash, taken from the last entered domain's visuals. */
	public static int flashRgb = 0xFFFFFF;
	/** True while the local player is inside any domain. */
	public static boolean localInside;
	/** True only while a sealed domain traps the local player (not its owner,
	 *  not immune); drives the trap overlay and the input lock. */
	public static boolean localTrapped;
	/** Camera shake amplitude, decays each tick. */
	private static float shake;

	private static boolean wasInside;
	/** Last entered domain visuals (source of the flash colour). */
	private static JjkDomainVisuals lastVisuals;
	/** One looping ambience instance driven by local-player presence. */
	private static JjkDomainAmbientSound ambient;

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent e) {
		if (e.phase != TickEvent.Phase.END) return;
		Minecraft mc = Minecraft.m_91087_();
		ClientLevel level = mc.f_91073_;
		LocalPlayer player = mc.f_91074_;
		// With no world or player, all flags reset, so a rejoin does not start with a stale trap,
		// input lock or flash.
		if (level == null || player == null) {
			flash = 0;
			shake = 0;
			localInside = false;
			localTrapped = false;
			wasInside = false;
			return;
		}
		// A full flash of 1.0 fades out in about 15 ticks.
		flash = Math.max(0, flash - 0.07F);
		// The decay is multiplicative plus a fixed step, so shake reaches exactly zero instead of
		// approaching it forever.
		shake = Math.max(0, shake * 0.9F - 0.01F);

		Vec3 eye = player.m_146892_();
		boolean inside = false, trapped = false;
		JjkDomainEntity insideDomain = null;
		for (Entity en : level.m_104735_()) {
			if (!(en instanceof JjkDomainEntity d)) continue;
			JjkDomainType t = d.getDomainType();
			JjkDomainVisuals vis = JjkDomainVisualsRegistry.get(t.id);
			int age = d.f_19797_;
			float r = t.radiusAt(age);
			double dist = d.m_20182_().m_82554_(eye);
			// Radius must exceed 0.05, so a domain that has not grown yet or has fully collapsed
			// never counts as containing the player.
			boolean in = r > 0.05F && dist < r;
			vis.tickParticles(level, d, t, r, in, player);
			if (in) {
				inside = true;
				// When domains overlap, the last one iterated wins for music and flash colour.
				insideDomain = d;
				lastVisuals = vis;
				// Only a sealed domain traps, and never its owner or an immune player.
				if (t.sealed && !d.isOwner(player) && !t.isImmune(player)) trapped = true;
			}
			// Camera shake: light near the center while casting, strongest during
			// expansion, moderate at collapse.
			float s = 0;
			if (age < t.castTicks) {
				if (dist < 12) s = 0.25F * (age / (float) t.castTicks) * (1 - (float) (dist / 12));
			} else if (age <= t.expandEnd() + 12) {
				// p falls from 1 at the end of the cast to 0 twelve ticks after the expansion
				// ends, matching the bound of this branch.
				float p = 1 - (age - t.castTicks) / (float) (t.expandTicks + 12);
				// The falloff reaches zero at 1.8 times maxRadius, e.g. 36 blocks for a radius of
				// 20.
				s = 2.2F * p * Mth.m_14036_(1 - (float) (dist / (t.maxRadius * 1.8)), 0, 1);
			} else if (age >= t.collapseStart() && age <= t.totalTicks()) {
				float p = 1 - (age - t.collapseStart()) / (float) t.collapseTicks;
				s = 1.4F * p * Mth.m_14036_(1 - (float) (dist / (t.maxRadius * 1.8)), 0, 1);
			}
			// The strongest domain sets the shake, so nearby domains never stack.
			shake = Math.max(shake, s);
		}
		// Both entering and leaving flash; on leaving, the colour is that of the domain left,
		// since lastVisuals is only updated while inside.
		if (inside != wasInside) {
			flash = 1.0F;
			if (lastVisuals != null) flashRgb = lastVisuals.flashRgb;
			wasInside = inside;
		}
		localInside = inside;
		localTrapped = trapped;

		// Music: exactly the domain the player is inside, one track max.
		if (inside && insideDomain != null && (ambient == null || ambient.m_7801_())) {
			Supplier<SoundEvent> snd = insideDomain.getDomainType().ambientSound;
			if (snd != null) {
				ambient = new JjkDomainAmbientSound(insideDomain, snd.get());
				mc.m_91106_().m_120367_(ambient);
			}
		}
	}

	@SubscribeEvent
	public static void onCamera(ViewportEvent.ComputeCameraAngles e) {
		if (shake <= 0.001F) return;
		Minecraft mc = Minecraft.m_91087_();
		// Partial ticks keep the sway smooth between ticks; the three frequencies differ so yaw,
		// pitch and roll never line up.
		float t = (mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0.0F) + (float) e.getPartialTick();
		e.setYaw(e.getYaw() + Mth.m_14031_(t * 2.3F) * shake * 0.6F);
		e.setPitch(e.getPitch() + Mth.m_14089_(t * 2.9F) * shake * 0.6F);
		e.setRoll(e.getRoll() + Mth.m_14031_(t * 3.7F) * shake);
	}

	/** Trapped victims can still look around, but all movement input is eaten. */
	@SubscribeEvent
	public static void onInput(MovementInputUpdateEvent e) {
		if (!localTrapped) return;
		Input in = e.getInput();
		in.f_108566_ = 0;
		in.f_108567_ = 0;
		in.f_108568_ = false;
		in.f_108569_ = false;
		in.f_108570_ = false;
		in.f_108571_ = false;
		in.f_108572_ = false;
		in.f_108573_ = false;
	}

	/** Block outlines are hidden while the local player is inside a domain. */
	@SubscribeEvent
	public static void onHighlight(RenderHighlightEvent.Block e) {
		if (localInside) e.setCanceled(true);
	}
}
