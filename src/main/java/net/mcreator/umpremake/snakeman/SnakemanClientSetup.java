package net.mcreator.umpremake.snakeman;

import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-only wiring for the snakeman stretching arms.
 *
 * ModBus: registers the arm renderer.
 * ForgeBus:
 *  - RenderPlayerEvent.Pre/Post: hides the arm and sleeve parts of the player model while
 *    that arm is active, then restores the saved visibility in Post.
 *  - RenderArmEvent: cancels the first-person arm for an active arm.
 *  - LoggingOut: clears the active-arm maps. */
public final class SnakemanClientSetup {
	private SnakemanClientSetup() {}

	@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
	public static final class ModBus {
		@SubscribeEvent
		public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
			e.registerEntityRenderer(SnakemanEntities.ARM, SnakemanArmRenderer::new);
		}
	}

	@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
	public static final class ForgeBus {
		/**
		 * Saved part visibility from Pre, restored in Post; a single shared set assumes each
		 * player's Pre and Post run back to back.
		 */
		private static boolean savedR;
		private static boolean savedRS;
		private static boolean savedL;
		private static boolean savedLS;

		/** An entry counts only if it was stored within the last 2 ticks of the player's tick
		 * count, so a stale entry stops hiding the arm on its own. */
		private static boolean active(Map<Integer, Integer> map, Player p) {
			Integer t = map.get(p.m_19879_());
			// Maps are keyed by entity id, and the age is measured against the same player's tick
			// count; e.g. a value stored at tick 100 still hides the arm at tick 102 but not at
			// 103.
			return t != null && p.f_19797_ - t <= 2;
		}

		@SubscribeEvent
		public static void pre(RenderPlayerEvent.Pre e) {
			PlayerModel<AbstractClientPlayer> m = e.getRenderer().m_7200_();
			// The previous visibility is saved before hiding, so Post restores whatever other code
			// had set rather than forcing the parts visible.
			savedR = m.f_102811_.f_104207_;
			savedRS = m.f_103375_.f_104207_;
			savedL = m.f_102812_.f_104207_;
			savedLS = m.f_103374_.f_104207_;
			if (active(SnakemanArmEntity.ACTIVE_RIGHT, e.getEntity())) {
				m.f_102811_.f_104207_ = false;
				m.f_103375_.f_104207_ = false;
			}
			if (active(SnakemanArmEntity.ACTIVE_LEFT, e.getEntity())) {
				m.f_102812_.f_104207_ = false;
				m.f_103374_.f_104207_ = false;
			}
		}

		@SubscribeEvent
		public static void post(RenderPlayerEvent.Post e) {
			PlayerModel<AbstractClientPlayer> m = e.getRenderer().m_7200_();
			m.f_102811_.f_104207_ = savedR;
			m.f_103375_.f_104207_ = savedRS;
			m.f_102812_.f_104207_ = savedL;
			m.f_103374_.f_104207_ = savedLS;
		}

		@SubscribeEvent
		public static void firstPerson(RenderArmEvent e) {
			boolean right = e.getArm() == HumanoidArm.RIGHT;
			if (active(right ? SnakemanArmEntity.ACTIVE_RIGHT : SnakemanArmEntity.ACTIVE_LEFT, e.getPlayer()))
				e.setCanceled(true);
		}

		/** Empties the client-side active-arm maps when the client session ends. */
		@SubscribeEvent
		public static void onLogout(net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut e) {
			// Entity ids aren't stable across sessions, so leftover entries could match a
			// different player after rejoining.
			SnakemanArmEntity.ACTIVE_RIGHT.clear();
			SnakemanArmEntity.ACTIVE_LEFT.clear();
		}
	}
}
