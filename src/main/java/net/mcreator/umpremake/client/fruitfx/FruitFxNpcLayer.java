package net.mcreator.umpremake.client.fruitfx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.SheetedDecalTextureGenerator;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.mcreator.umpremake.client.haki.HakiNpcBones;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Fruit body effect on a GeckoLib mob. Each encased limb's bones get a base coat of
 * the element colour, a depth-projected element tile pass and, once grown enough,
 * an enlarged shell tile pass. While growing or retracting, the passes are filtered
 * through a reveal consumer.
 */
@OnlyIn(Dist.CLIENT)
public class FruitFxNpcLayer<T extends LivingEntity & GeoAnimatable> extends GeoRenderLayer<T> {

	/** Depth-projected UV scale. */
	public static final float TILE_SCALE = 1.2f;

	// Per render phase (entity-level) state, set once in preRender.
	private int element;
	private int limbs;
	private float grow;
	private int frame;
	private boolean full;

	/** Cached per-bone extents and centres of the model currently being drawn —
	 *  rebuilt when the baked model changes. */
	private final Map<String, float[]> extents = new HashMap<>();
	private final Map<String, float[]> centres = new HashMap<>();
	private BakedGeoModel extentModel;

	public FruitFxNpcLayer(GeoRenderer<T> renderer) {
		super(renderer);
	}

	@Override
	public void preRender(PoseStack poseStack, T entity, BakedGeoModel model, RenderType renderType,
			MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight,
			int packedOverlay) {
		// The extent and centre caches are keyed by bone name only, so they must be emptied
		// whenever a different baked model is drawn.
		if (extentModel != model) {
			extents.clear();
			centres.clear();
			extentModel = model;
		}
		// Reset first: every early return below leaves element 0, which makes renderForBone skip
		// all bones this frame.
		element = 0;
		int el = FruitFxClientData.element(entity);
		if (!FruitFxStyle.valid(el))
			return;
		float g = FruitFxClientData.progress(entity, partialTick);
		if (g <= 0.01f)
			return;
		element = el;
		limbs = FruitFxClientData.limbs(entity);
		grow = g;
		// Near 1 the reveal filter is dropped entirely; values just under would still pay for the
		// filtering consumer.
		full = g >= 0.995f;
		frame = frameFor(el, entity.m_19879_(), entity.f_19797_ + partialTick);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void renderForBone(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
			MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight,
			int packedOverlay) {
		if (element == 0)
			return;
		if (!FruitNpcBones.isLimbBone(bone.getName(), limbs))
			return;
		if (bone.isHidden() || bone.getCubes().isEmpty())
			return;

		boolean bodyMode = FruitNpcBones.isBodyFlashBone(bone.getName());
		FruitNpcReveal.Profile prof = profileFor(bone, bodyMode);
		float[] c = FruitFxStyle.NPC_RGBA[element];

		// Base coat in the element colour; emissive elements render at full brightness.
		boolean emissive = FruitFxStyle.EMISSIVE[element];
		RenderType base = emissive ? RenderType.m_234338_(FruitFxTextures.NPC_BASE)
				: RenderType.m_110473_(FruitFxTextures.NPC_BASE);
		VertexConsumer out = bufferSource.m_6299_(base);
		if (!full) // mid grow/retract: reveal filter
			out = new FruitNpcReveal.Consumer(out, invPose(poseStack), prof, bodyMode, grow, 1f, false);

		// 0xF000F0 is full block and sky light, used so emissive elements ignore world lighting.
		renderer.renderCubesOfBone(poseStack, bone, out, emissive ? 0xF000F0 : packedLight,
				packedOverlay, c[0], c[1], c[2], c[3]);

		// Element-tile pass, scaled by the shared grow.
		tile(poseStack, bone, bufferSource, element, frame, prof, full, grow, 1f, packedOverlay, bodyMode);

		// Shell: an enlarged copy around the bone centre using the next tile frame.
		if (grow > 0.35f) {
			float s = FruitFxStyle.NPC_SHELL_SCALE[element];
			float[] c0 = centreFor(bone);
			// Scale about the bone centre: translate to it, scale, translate back; the pop in
			// finally keeps the stack balanced if the tile pass throws.
			poseStack.m_85836_();
			poseStack.m_252880_(c0[0], c0[1], c0[2]);
			poseStack.m_85841_(s, s, s);
			poseStack.m_252880_(-c0[0], -c0[1], -c0[2]);
			try {
				tile(poseStack, bone, bufferSource, element, frame + 1, prof, full, grow,
						FruitFxStyle.NPC_SHELL_INTENSITY[element], packedOverlay, bodyMode);
			} finally {
				poseStack.m_85849_();
			}
		}
	}

	/**
	 * One depth-projected tile pass over a bone, filtered through the reveal consumer
	 * while not fully grown or when drawn at reduced intensity.
	 */
	private void tile(PoseStack poseStack, GeoBone bone, MultiBufferSource bufferSource, int el, int fr,
			FruitNpcReveal.Profile prof, boolean isFull, float g, float intensity, int packedOverlay,
			boolean bodyMode) {
		boolean additive = FruitFxStyle.NPC_TILE_ADD[el];
		RenderType rt = FruitRenderTypes.projectedTile(FruitFxTextures.tile(el, fr), additive);
		PoseStack.Pose pose = poseStack.m_85850_();
		VertexConsumer out = bufferSource.m_6299_(rt);
		// The reveal filter is also needed at full growth when intensity is reduced, so the shell
		// pass can be dimmed.
		if (!isFull || intensity < 0.999f)
			out = new FruitNpcReveal.Consumer(out, invPose(poseStack), prof, bodyMode,
					isFull ? 1f : g, intensity, additive);
		VertexConsumer projected = new SheetedDecalTextureGenerator(out, pose.m_252922_(), pose.m_252943_(), TILE_SCALE);
		renderer.renderCubesOfBone(poseStack, bone, projected, 0xF000F0, packedOverlay, 1f, 1f, 1f, 1f);
	}

	/**
	 * Deterministic per-entity tile pick — hashed from the id + a coarse age bucket
	 * so it's stable within a frame and re-rolls every {@code FRAME_TICKS} ticks.
	 */
	private static int frameFor(int el, int seed, float age) {
		int n = FruitFxTextures.frames(el);
		if (n <= 1)
			return 0;
		int step = (int) (age / FruitFxStyle.FRAME_TICKS[el]);
		// Integer multiplies overflow and wrap by design; floorMod keeps the result in 0..n-1 even
		// when h is negative.
		int h = step * 0x9E3779B1 + seed * 0x85EBCA6B;
		h ^= h >>> 15;
		h *= 0x2C1B3C6D;
		h ^= h >>> 12;
		return Math.floorMod(h, n);
	}

	/** Inverse of the current pose, taken fresh per pass so the scaled shell pose
	 *  stays correct. */
	private static Matrix4f invPose(PoseStack poseStack) {
		// Copied before inverting so the live pose matrix is not modified.
		return new Matrix4f(poseStack.m_85850_().m_252922_()).invert();
	}

	/** Reveal profile for a limb bone, built from its cached extent. Body-flash bones
	 *  also get body references at a fixed X. */
	private FruitNpcReveal.Profile profileFor(GeoBone bone, boolean bodyMode) {
		// Body-mode and arm-mode profiles of the same bone are cached under separate keys.
		String key = bone.getName() + (bodyMode ? "#b" : "#a");
		float[] e = extents.get(key);
		if (e == null) {
			e = HakiNpcBones.boneExtent(bone);
			extents.put(key, e);
		}
		FruitNpcReveal.Profile p = new FruitNpcReveal.Profile();
		p.hasArms = true;
		p.armYMin = e[0];
		p.armYMax = e[1];
		if (bodyMode) {
			p.handX = 0f;
			p.handY = e[0];
			p.bodyYMin = e[0];
			p.bodyYMax = e[1];
			p.bodyXMax = 0.4f;
		}
		p.finish();
		return p;
	}

	private float[] centreFor(GeoBone bone) {
		float[] c = centres.get(bone.getName());
		if (c == null) {
			float[] b = HakiNpcBones.boneBounds(bone);
			c = new float[] { (b[0] + b[1]) * 0.5f, (b[2] + b[3]) * 0.5f, (b[4] + b[5]) * 0.5f };
			centres.put(bone.getName(), c);
		}
		return c;
	}
}
