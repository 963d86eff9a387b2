package net.mcreator.umpremake.client.fruitfx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Fruit body effect laid over a player's model parts. Draws the element tile
 * texture for the current grow step (blended with the next step by the fraction),
 * then an enlarged shell copy of the parts that fades in once grown enough.
 */
@OnlyIn(Dist.CLIENT)
public final class FruitFxRenderer {

	private FruitFxRenderer() {
	}

	/** The parts to overlay for a given limb bitmask (player model). */
	public static ModelPart[] partsFor(PlayerModel<AbstractClientPlayer> m, int limbs) {
		List<ModelPart> l = new ArrayList<>();
		if ((limbs & 1) != 0) {
			l.add(m.f_102811_);
			l.add(m.f_103375_);
		}
		if ((limbs & 2) != 0) {
			l.add(m.f_102812_);
			l.add(m.f_103374_);
		}
		if ((limbs & 4) != 0) {
			l.add(m.f_102813_);
			l.add(m.f_103377_);
		}
		if ((limbs & 8) != 0) {
			l.add(m.f_102814_);
			l.add(m.f_103376_);
		}
		if ((limbs & 0x10) != 0) {
			l.add(m.f_102810_);
			l.add(m.f_103378_);
		}
		if ((limbs & 0x20) != 0) {
			l.add(m.f_102808_);
			l.add(m.f_102809_);
		}
		return l.toArray(new ModelPart[0]);
	}

	/**
	 * Draw the effect at {@code grow} (0..1). The grow value selects one of the
	 * element's step textures; once past the threshold an enlarged shell is drawn.
	 */
	public static void render(PoseStack ps, MultiBufferSource buf, int light, int element, int seed,
			float age, float grow, ModelPart... parts) {
		if (!FruitFxStyle.valid(element) || grow <= 0.001f || parts.length == 0)
			return;
		// Eight step textures, indices 0..7; the maximum step is always drawn without a blend
		// partner.
		int last = 7;
		float pos = Mth.m_14036_(grow, 0f, 1f) * last;
		int i = Math.min((int) pos, last);
		// Worked example: grow 0.5 gives pos 3.5, step 3 at full alpha and step 4 at alpha 0.5;
		// grow 1 gives step 7 with fraction 0.
		float fr = (i >= last) ? 0f : (pos - i);

		int frame = frameFor(element, seed, age);
		// Step i at full alpha, step i+1 faded in by the fraction.
		pass(ps, buf, light, element, FruitFxTextures.fx(element, frame, i), 1f, parts);
		if (fr > 0.01f)
			pass(ps, buf, light, element, FruitFxTextures.fx(element, frame, i + 1), fr, parts);

		// Shell — fades in as grow passes 0.4.
		float vis = Mth.m_14036_((grow - 0.4f) / 0.6f, 0f, 1f);
		if (vis <= 0.01f)
			return;
		if (FruitFxStyle.SHELL[element]) {
			// Dedicated shell texture from the next frame.
			shell(ps, buf, light, element, FruitFxTextures.shell(element, frame + 1),
					FruitFxStyle.SHELL_SCALE[element], FruitFxStyle.SHELL_ALPHA[element] * vis, parts);
		} else {
			// Last step texture as the shell.
			shell(ps, buf, light, element, FruitFxTextures.fx(element, frame, last),
					FruitFxStyle.SHELL_SCALE[element], vis, parts);
		}
	}

	/**
	 * Deterministic per-entity tile pick — hashed from the caller's seed (entity id)
	 * plus a coarse age bucket so it's stable within a frame and re-rolls every
	 * {@code FRAME_TICKS} ticks.
	 */
	private static int frameFor(int element, int seed, float age) {
		int n = FruitFxTextures.frames(element);
		if (n <= 1)
			return 0;
		// Age bucket: the tile stays fixed for FRAME_TICKS ticks, then a new hash is drawn.
		int step = (int) (age / FruitFxStyle.FRAME_TICKS[element]);
		int h = step * 0x9E3779B1 + seed * 0x85EBCA6B;
		h ^= h >>> 15;
		h *= 0x2C1B3C6D;
		h ^= h >>> 12;
		return Math.floorMod(h, n);
	}

	private static RenderType typeFor(int element, ResourceLocation tex) {
		return FruitFxStyle.EMISSIVE[element] ? RenderType.m_234338_(tex) : RenderType.m_110473_(tex);
	}

	/** One tile pass over the parts; emissive elements render at full brightness. */
	private static void pass(PoseStack ps, MultiBufferSource buf, int light, int element, ResourceLocation tex,
			float alpha, ModelPart[] parts) {
		VertexConsumer vc = buf.m_6299_(typeFor(element, tex));
		int l = FruitFxStyle.EMISSIVE[element] ? 0xF000F0 : light;
		for (ModelPart p : parts)
			p.m_104306_(ps, vc, l, OverlayTexture.f_118083_, 1f, 1f, 1f, alpha);
	}

	/**
	 * Re-render the same parts enlarged around their own pivot with the given alpha,
	 * additive or translucent per element.
	 */
	private static void shell(PoseStack ps, MultiBufferSource buf, int light, int element, ResourceLocation tex,
			float s, float alpha, ModelPart[] parts) {
		boolean add = FruitFxStyle.SHELL_ADD[element];
		VertexConsumer vc = add ? buf.m_6299_(RenderType.m_110488_(tex))
				: buf.m_6299_(RenderType.m_110473_(tex));
		// Additive shells ignore world light so they glow at full brightness.
		int l = add ? 0xF000F0 : light;
		for (ModelPart p : parts) {
			ps.m_85836_();
			// Scale about the part's pivot (model units → blocks) so it swells in place.
			ps.m_252880_(p.f_104200_ / 16f, p.f_104201_ / 16f, p.f_104202_ / 16f);
			ps.m_85841_(s, s, s);
			ps.m_252880_(-p.f_104200_ / 16f, -p.f_104201_ / 16f, -p.f_104202_ / 16f);
			p.m_104306_(ps, vc, l, OverlayTexture.f_118083_, 1f, 1f, 1f, alpha);
			// Each part gets its own push and pop so the scale never compounds across parts.
			ps.m_85849_();
		}
	}
}
