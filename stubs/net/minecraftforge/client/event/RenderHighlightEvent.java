// Stand-in for Forge: posted before the outline of the targeted block is drawn; cancelling hides it.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class RenderHighlightEvent extends Event {
	/**
	 * Every argument is dropped, unlike Forge, which returns them through getters such as
	 * getCamera and getTarget.
	 */
	protected RenderHighlightEvent(LevelRenderer levelRenderer, Camera camera, HitResult target, float partialTick, PoseStack poseStack,
			MultiBufferSource multiBufferSource) {
	}

	@Cancelable
	public static class Block extends RenderHighlightEvent {
		public Block(LevelRenderer levelRenderer, Camera camera, BlockHitResult target, float partialTick, PoseStack poseStack,
				MultiBufferSource multiBufferSource) {
			super(levelRenderer, camera, target, partialTick, poseStack, multiBufferSource);
		}
	}
}
