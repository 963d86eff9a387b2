// Stand-in for Minecraft: the render state front; accepts every call and keeps the matrices.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

public final class RenderSystem {
	private static final PoseStack MODEL_VIEW = new PoseStack();
	private static Matrix4f projection = new Matrix4f();

	/**
	 * The blend, depth, cull and shader setters do nothing here, whereas Minecraft changes GL
	 * state.
	 */
	public static void enableBlend() {
	}

	public static void disableBlend() {
	}

	public static void defaultBlendFunc() {
	}

	public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {
	}

	public static void depthMask(boolean mask) {
	}

	public static void enableDepthTest() {
	}

	public static void disableDepthTest() {
	}

	public static void enableCull() {
	}

	public static void disableCull() {
	}

	public static void setShader(Supplier<ShaderInstance> shader) {
	}

	public static void setShaderTexture(int unit, ResourceLocation texture) {
	}

	public static void setShaderTexture(int unit, int textureId) {
	}

	public static void setShaderColor(float r, float g, float b, float a) {
	}

	public static Matrix4f getProjectionMatrix() {
		return projection;
	}

	/**
	 * Drops the sorting argument, which Minecraft keeps.
	 */
	public static void setProjectionMatrix(Matrix4f m, VertexSorting sorting) {
		projection = new Matrix4f(m);
	}

	public static PoseStack getModelViewStack() {
		return MODEL_VIEW;
	}

	public static void applyModelViewMatrix() {
	}

	public static void runAsFancy(Runnable r) {
		r.run();
	}
}
