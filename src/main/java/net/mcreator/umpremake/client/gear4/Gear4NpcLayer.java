/*
 * Draws a Gear Fourth costume over two Luffy NPC entity types as a GeckoLib layer, one bone at a
 * time. renderForBone filters the entity, works out a progress value in [0,1] and sends each
 * recognised bone to its draw method inside a pose that enterBonePixels moved to the bone pivot in
 * pixel units. Each part fades in over its own window of that progress through Gear4Prim.stage.
 * Fades go through the shared static Gear4Prim.alpha, so every primitive call is preceded by
 * setting it, and renderForBone resets it to 1 when done.
 */
package net.mcreator.umpremake.client.gear4;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.minepiece.entity.Luffy2YearsLaterEntity;
import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.umpremake.gear5.client.Gear5NpcLayer;
import net.mcreator.umpremake.snakeman.SnakemanArmEntity;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Gear Fourth overlay for the Luffy NPCs: hair, jacket, shorts, armament-coated limbs and steam,
 * revealed in stages along the Gear4Look visual progress.
 */
@OnlyIn(Dist.CLIENT)
public class Gear4NpcLayer<T extends LivingEntity & GeoAnimatable> extends GeoRenderLayer<T> {
	private static final ResourceLocation WHITE = new ResourceLocation("textures/misc/white.png");
	private static final ResourceLocation FUR = new ResourceLocation("umpremake", "textures/entity/gear4/fur_cuff.png");
	private static final ResourceLocation LIMB = new ResourceLocation("umpremake", "textures/entity/gear4/limb_armament.png");
	private static final ResourceLocation CAP = new ResourceLocation("umpremake", "textures/entity/gear4/hair_cap_black.png");
	private static final ResourceLocation SPIKE = new ResourceLocation("umpremake", "textures/entity/gear4/hair_spike.png");
	private static final ResourceLocation PUFF = new ResourceLocation("umpremake", "textures/entity/gear4/steam_puff.png");

	/**
	 * RGB triples in the 0 to 1 range, passed to Gear4Prim.box by colorBox with alpha 1.
	 */
	private static final float[] JACKET = {0.07f, 0.07f, 0.09f};
	private static final float[] SHORTS = {0.76f, 0.17f, 0.11f};
	private static final float[] SHORTS_D = {0.58f, 0.11f, 0.08f};
	private static final float[] SKIN = {0.95f, 0.68f, 0.48f};
	private static final float[] SKIN_D = {0.83f, 0.55f, 0.38f};
	private static final float[] SCAR = {0.9f, 0.47f, 0.52f};
	private static final float[] BUTTON = {0.97f, 0.82f, 0.12f};
	/**
	 * Six hem-strip lengths in pixels: the torso front uses indices 0–2 for one flap and 3–5 for
	 * the other, the back cycles through all six, and sleeve strips use 1–4.
	 */
	private static final float[] HEM = {0.80f, 2.00f, 1.10f, 2.40f, 0.90f, 1.70f};
	private static final float PAD = 0.35f;
	private static final float ARM_START = 3.2f;
	private static final float LEG_START = 7.8f;

	/**
	 * Each row is tuft base x, y, z, then direction x, y, z, then height and width, all read by
	 * the crest loop in drawHair.
	 */
	private static final float[][] CREST = {{0.0f, -8.4f, 1.5f, 0.0f, -1.0f, 0.35f, 11.0f, 7.5f},
			{0.0f, -8.2f, 4.0f, 0.0f, -0.75f, 0.85f, 11.0f, 7.5f}, {2.8f, -8.4f, 0.5f, 0.45f, -1.0f, 0.3f, 10.0f, 7.0f},
			{-2.8f, -8.4f, 0.5f, -0.45f, -1.0f, 0.3f, 10.0f, 7.0f}, {4.4f, -7.0f, 2.5f, 1.0f, -0.7f, 0.5f, 9.0f, 6.5f},
			{-4.4f, -7.0f, 2.5f, -1.0f, -0.7f, 0.5f, 9.0f, 6.5f}, {0.0f, -8.6f, -1.8f, 0.0f, -1.0f, -0.1f, 8.0f, 6.5f}};

	/**
	 * Steam timing: each emitter loops PUFFS_PER_EMITTER puffs over CYCLE_TICKS ticks, each puff
	 * growing from START_SIZE by up to GROW pixels while drifting DRIFT pixels.
	 */
	private static final int PUFFS_PER_EMITTER = 4;
	private static final float CYCLE_TICKS = 38.0f;
	private static final float START_SIZE = 4.5f;
	private static final float GROW = 9.0f;
	private static final float DRIFT = 9.0f;
	private static final float OPACITY = 0.6f;

	public Gear4NpcLayer(GeoRenderer<T> renderer) {
		super(renderer);
	}

	/**
	 * True when the Luffy NPC uses a texture whose name ends in "_gear4".
	 */
	public static boolean isBoundman(LivingEntity entity) {
		String tex = null;
		try {
			if (entity instanceof LuffyWanoCountryEntity wano) {
				tex = wano.getTexture();
			} else if (entity instanceof Luffy2YearsLaterEntity later) {
				tex = later.getTexture();
			}
		} catch (Throwable ignored) {
		}
		// tex stays null for other entity types or when a getter throws, because every Throwable
		// is swallowed, and then the result is false.
		return tex != null && tex.endsWith("_gear4");
	}

	/**
	 * The arm is hidden while a snakeman arm for this entity and side was active within the last two ticks.
	 */
	private static boolean npcArmHidden(LivingEntity entity, boolean right) {
		// The maps are keyed by m_19879_ and hold a tick compared with f_19797_; for example a
		// stored 100 hides the arm at ticks 100–102 and shows it again at 103.
		Integer tick = (right ? SnakemanArmEntity.ACTIVE_RIGHT : SnakemanArmEntity.ACTIVE_LEFT).get(entity.m_19879_());
		return tick != null && entity.f_19797_ - tick <= 2;
	}

	@Override
	public void renderForBone(PoseStack ps, T entity, GeoBone bone, RenderType renderType, MultiBufferSource buf,
							  VertexConsumer buffer, float pt, int packedLight, int packedOverlay) {
		// Only the two Luffy types get the overlay; any other GeoAnimatable using this layer draws
		// nothing.
		if (!(entity instanceof LuffyWanoCountryEntity) && !(entity instanceof Luffy2YearsLaterEntity))
			return;
		if (entity.m_20145_())
			return;

		boolean bound = isBoundman(entity);
		// An NPC is drawn if its texture ends in "_gear4" or GearFourOverlay reports Gear Fourth;
		// the Gear 5 check that follows takes priority over both.
		if (!bound && !GearFourOverlay.hasGearFour(entity))
			return;
		if (Gear5NpcLayer.isNika(entity))
			return;

		// A "_gear4" texture forces full progress; for example a visual value of 0.3 becomes 1
		// when bound and stays 0.3 otherwise.
		float prog = Math.max(Gear4Look.visual(entity, pt), bound ? 1f : 0f);
		if (prog <= 0f)
			return;
		// anim is true only mid-transition and is handed to Gear4Prim.rt to choose each render
		// type.
		boolean anim = prog < 1f;

		float age = entity.f_19797_ + pt;
		// Raises the light to at least the packed value for levels (10, 10), so the overlay stays
		// visible in dark scenes.
		int light = Math.max(packedLight, LightTexture.m_109885_(10, 10));
		int fullBright = 15728880;

		try {
			switch (bone.getName()) {
				case "head" -> {
					// Every case restores the pose in finally, so an exception in a draw method
					// cannot leave the stack unbalanced.
					enterBonePixels(ps, bone);
					try {
						drawHair(ps, buf, prog, anim, age, light);
					} finally {
						ps.m_85849_();
					}
				}
				case "torso" -> {
					enterBonePixels(ps, bone);
					try {
						drawTorso(ps, buf, prog, anim, light);
					} finally {
						ps.m_85849_();
					}
				}
				case "right_arm", "left_arm" -> {
					boolean right = bone.getName().startsWith("right");
					enterBonePixels(ps, bone);
					try {
						drawArm(ps, buf, entity, prog, anim, age, light, right);
					} finally {
						ps.m_85849_();
					}
				}
				case "right_leg", "left_leg" -> {
					enterBonePixels(ps, bone);
					try {
						drawLeg(ps, buf, prog, anim, age, light);
					} finally {
						ps.m_85849_();
					}
				}
				default -> {
				}
			}
		} finally {
			// Resets the shared alpha so later drawing does not inherit the last fade value.
			Gear4Prim.alpha = 1f;
		}
	}

	// Moves to the bone pivot and switches to pixel units (1/16 block, X and Y flipped).
	private static void enterBonePixels(PoseStack ps, GeoBone bone) {
		ps.m_85836_();
		// The pivot is in pixels, so dividing by 16 converts it to blocks before scaling.
		ps.m_252880_(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f);
		// After this scale, negative y points up, which is why hair uses y values below zero.
		ps.m_85841_(-0.0625f, -0.0625f, 0.0625f);
	}

	// ---------- hair ----------

	private static void drawHair(PoseStack ps, MultiBufferSource buf, float prog, boolean anim, float age, int light) {
		// phase drives the slow sway of every hair tuft.
		float phase = age * 0.06f;
		// The cap fades in over the first 30% of progress, underneath the spikes.
		float capQ = Gear4Prim.stage(prog, 0.00f, 0.30f);
		if (capQ > 0f) {
			VertexConsumer cap = buf.m_6299_(Gear4Prim.rt(CAP, anim));
			Gear4Prim.alpha = capQ;
			Gear4Prim.box(ps, cap, -4.5f, -8.9f, -4.5f, 4.5f, -6.3f, 4.5f, 1, 1, 1, 1, light);
			Gear4Prim.box(ps, cap, -4.5f, -8.9f, 3.3f, 4.5f, -0.8f, 4.6f, 1, 1, 1, 1, light);
			Gear4Prim.box(ps, cap, -4.6f, -8.9f, -1.2f, -3.4f, -2.8f, 4.6f, 1, 1, 1, 1, light);
			Gear4Prim.box(ps, cap, 3.4f, -8.9f, -1.2f, 4.6f, -2.8f, 4.6f, 1, 1, 1, 1, light);
		}

		VertexConsumer spike = buf.m_6299_(Gear4Prim.rt(SPIKE, anim));

		// Backswept crown: tufts spread over the head on a golden-angle spiral.
		int count = 30;
		for (int i = 0; i < count; i++) {
			float k = (i + 0.5f) / count;
			float up = 1f - 1.15f * k;
			float rad = Mth.m_14116_(Math.max(0f, 1f - up * up));
			// 2.39996 radians is the golden angle used for the spiral; up runs from about 0.98 at
			// i=0 down to about -0.13 at i=29, and rad is the matching horizontal radius on a unit
			// sphere.
			float th = i * 2.39996f;
			float dx = Mth.m_14089_(th) * rad, dy = -up, dz = Mth.m_14031_(th) * rad;
			boolean front = dz < -0.35f;
			// Skips front-facing tufts low on the head so the face is left clear; front tufts that
			// pass are high on the crown.
			if (front && dy > -0.6f)
				continue;
			// Each tuft's window shifts by its index: i=0 fades over 0.05–0.30, i=29 over about
			// 0.243–0.493, so the crown grows outward in sequence.
			float q = Gear4Prim.stage(prog, 0.05f + 0.2f * i / count, 0.30f + 0.2f * i / count);
			if (q <= 0f)
				continue;
			// The base point lies on an ellipsoid of radii 4.4 and 4.6 centred four pixels above
			// the pivot.
			float px = dx * 4.4f, py = -4.0f + dy * 4.6f, pz = dz * 4.4f;
			float gx = dx * 1.15f + Mth.m_14031_(phase * 1.6f + i) * 0.12f, gy = dy - 0.55f + Mth.m_14089_(phase * 1.3f + i * 1.7f) * 0.1f, gz = dz + 0.2f;
			float h = 6.0f + 2.0f * Mth.m_14031_(i * 1.9f) + (up > 0.6f ? 2.0f : 0f) + (dz > 0.3f ? 1.5f : 0f);
			float w = 5.6f + 1.0f * Mth.m_14089_(i * 2.7f);
			h *= 0.85f;
			w *= 0.9f;
			// Surviving front tufts get a fixed small size and tilt, overriding the random-looking
			// height and width.
			if (front) {
				h = 3.6f;
				w = 4.2f;
				gz -= 0.5f;
			}
			Gear4Prim.alpha = q;
			// Height and width are multiplied by q, so tufts grow as well as fade; i & 3 and (j +
			// 1) & 3 keep the variant index in 0–3.
			Gear4Prim.tuft(ps, spike, px, py, pz, gx, gy, gz, h * q, w * q, i * 0.9f, i & 3, 1f, light);
		}

		// Crest tufts on top of the crown.
		for (int j = 0; j < CREST.length; j++) {
			float[] s = CREST[j];
			// Crest tufts start at 25% progress, each of the seven 0.03 later than the previous
			// one.
			float q = Gear4Prim.stage(prog, 0.25f + 0.03f * j, 0.50f + 0.03f * j);
			if (q <= 0f)
				continue;
			float sway = Mth.m_14031_(phase * 1.5f + j) * 0.15f;
			Gear4Prim.alpha = q;
			Gear4Prim.tuft(ps, spike, s[0], s[1], s[2], s[3] + sway, s[4], s[5] + sway, s[6] * 0.85f * q, s[7] * 0.9f * q, j * 1.3f, (j + 1) & 3, 1f, light);
		}
	}

	// ---------- torso ----------

	private static void drawTorso(PoseStack ps, MultiBufferSource buf, float prog, boolean anim, int light) {
		// These windows match drawArm's qJ and drawLeg's qSh, so sleeves and shorts appear
		// together with the torso parts.
		float qJ = Gear4Prim.stage(prog, 0.05f, 0.45f);
		float qSh = Gear4Prim.stage(prog, 0.20f, 0.60f);
		VertexConsumer consumer = buf.m_6299_(Gear4Prim.rt(WHITE, anim));
		if (qJ > 0f) {
			Gear4Prim.alpha = qJ;
			torso(ps, consumer, light);
		}
		if (qSh > 0f) {
			// Shorts waistband.
			Gear4Prim.alpha = qSh;
			colorBox(ps, consumer, -4.5f, 9.2f, -2.7f, 4.5f, 12.3f, 2.7f, SHORTS, light);
			// A slightly larger darker band overlaps the top of the waistband.
			colorBox(ps, consumer, -4.55f, 9.2f, -2.75f, 4.55f, 9.9f, 2.75f, SHORTS_D, light);
			// Shorts button at the front.
			colorBox(ps, consumer, -0.4f, 10.3f, -2.95f, 0.4f, 11.1f, -2.75f, BUTTON, light);
		}
	}

	/** Bare scarred chest with the open jacket over it. */
	private static void torso(PoseStack ps, VertexConsumer consumer, int light) {
		// Bare chest.
		colorBox(ps, consumer, -2.8f, -0.2f, -2.45f, 2.8f, 9.4f, -2.30f, SKIN, light);
		// Shadow bands.
		for (int i = 0; i < 3; i++)
			colorBox(ps, consumer, -2.6f, 4.90f + i * 1.50f, -2.5f, 2.6f, 5.10f + i * 1.50f, -2.4f, SKIN_D, light);
		// Center line.
		colorBox(ps, consumer, -0.15f, 3.9f, -2.5f, 0.15f, 9.2f, -2.4f, SKIN_D, light);
		// Mirrored scar marks running diagonally down the chest.
		for (int i = 0; i < 9; i++) {
			// x runs from -2.4 to 2.4 while y runs from 0.6 to 7.8; the mirrored box at -x forms a
			// second diagonal, crossing the first at i=4 where x is 0.
			float x = -2.4f + i * 0.60f, y = 0.6f + i * 0.9f;
			colorBox(ps, consumer, x - 0.65f, y - 0.65f, -2.65f, x + 0.65f, y + 0.65f, -2.50f, SCAR, light);
			colorBox(ps, consumer, -x - 0.65f, y - 0.65f, -2.65f, -x + 0.65f, y + 0.65f, -2.50f, SCAR, light);
		}

		// Jacket side panels.
		colorBox(ps, consumer, -5.0f, -0.5f, -2.85f, -2.8f, 8.8f, 2.85f, JACKET, light);
		colorBox(ps, consumer, 2.8f, -0.5f, -2.85f, 5.0f, 8.8f, 2.85f, JACKET, light);
		// Jacket back panel.
		colorBox(ps, consumer, -5.0f, -0.5f, 1.7f, 5.0f, 8.8f, 2.85f, JACKET, light);

		// Jagged hem strips hanging from the front flaps and the back.
		for (int i = 0; i < 3; i++) {
			float len = HEM[i];
			// Front strips step 0.73 pixels: the first flap starts at x=-5.0 with lengths 0.80,
			// 2.00 and 1.10, the second at x=2.8 with the last three lengths.
			colorBox(ps, consumer, -5.0f + i * 0.73f, 8.8f, -2.85f, -4.3f + i * 0.73f, 8.8f + len, -2.20f, JACKET, light);
			colorBox(ps, consumer, 2.8f + i * 0.73f, 8.8f, -2.85f, 3.5f + i * 0.73f, 8.8f + HEM[i + 3], -2.20f, JACKET, light);
		}
		// Eleven back strips 0.91 apart span the back panel; i=10 covers x 4.1 to 5.0, the panel
		// edge, reusing lengths via HEM[i % 6].
		for (int i = 0; i < 11; i++)
			colorBox(ps, consumer, -5.0f + i * 0.91f, 8.8f, 1.7f, -4.1f + i * 0.91f, 8.8f + HEM[i % 6], 2.85f, JACKET, light);

		// Shoulders — close over the arm roots so the arm bones never read bare.
		colorBox(ps, consumer, -4.4f, -1.8f, -1.4f, -2.6f, 0.4f, 2.4f, JACKET, light);
		colorBox(ps, consumer, 2.6f, -1.8f, -1.4f, 4.4f, 0.4f, 2.4f, JACKET, light);
	}

	// ---------- arms ----------

	private static void drawArm(PoseStack ps, MultiBufferSource buf, LivingEntity entity, float prog, boolean anim, float age, int light, boolean right) {
		// Skip the whole arm while the snakeman arm is out on this side.
		if (npcArmHidden(entity, right))
			return;
		float qJ = Gear4Prim.stage(prog, 0.05f, 0.45f);
		float qA = Gear4Prim.stage(prog, 0.15f, 0.55f);
		VertexConsumer consumer = buf.m_6299_(Gear4Prim.rt(WHITE, anim));
		if (qJ > 0f) {
			Gear4Prim.alpha = qJ;
			// The sleeve is shifted one pixel by side, negative for the right arm.
			float cx = right ? -1.0f : 1.0f;
			colorBox(ps, consumer, cx - 2.7f, -2.7f, -2.7f, cx + 2.7f, 3.0f, 2.7f, JACKET, light);
			// Ragged strips below the sleeve.
			for (int k = 0; k < 4; k++) {
				// Four strips placed a quarter turn apart starting at 0.6 radians, 2.2 pixels from
				// the sleeve axis; k=0 uses HEM[1]*0.7, 1.4 pixels long.
				float angle = k * 1.5707964f + 0.6f;
				float px = cx + Mth.m_14089_(angle) * 2.2f, pz = Mth.m_14031_(angle) * 2.2f;
				float len = HEM[k + 1] * 0.7f;
				colorBox(ps, consumer, px - 0.9f, 3.0f, pz - 0.9f, px + 0.9f, 3.0f + len, pz + 0.9f, JACKET, light);
			}
		}
		if (qA > 0f) {
			VertexConsumer vc = buf.m_6299_(Gear4Prim.rt(LIMB, anim));
			// Armament coat along the arm.
			coat(ps, vc, right ? -1.0f : 1.0f, 3.2f, 10.4f, -2.0f, qA, light);
			steam(ps, buf, age, qA, right ? -1 : 1, 9.5f, right ? 4 : 5, 1f);
			// A second, weaker emitter near the shoulder; seeds 4 and 5 keep the two arms' puffs
			// out of step.
			steam(ps, buf, age, qA * 0.7f, right ? -1 : 1, -1.5f, right ? 4 : 5, 1f);
		}
	}

	// ---------- legs ----------

	private static void drawLeg(PoseStack ps, MultiBufferSource buf, float prog, boolean anim, float age, int light) {
		float qSh = Gear4Prim.stage(prog, 0.20f, 0.60f);
		float qL = Gear4Prim.stage(prog, 0.25f, 0.65f);
		VertexConsumer consumer = buf.m_6299_(Gear4Prim.rt(WHITE, anim));
		if (qSh > 0f) {
			Gear4Prim.alpha = qSh;
			colorBox(ps, consumer, -2.95f, -0.5f, -2.95f, 2.95f, 6.8f, 2.95f, SHORTS, light);
			colorBox(ps, consumer, -3.0f, 5.6f, -3.0f, 3.0f, 6.8f, 3.0f, SHORTS_D, light);
			// Fur ruffle ring at the hem.
			VertexConsumer fur = buf.m_6299_(Gear4Prim.rt(FUR, anim));
			// The fur ring and steam use 15728880 as light instead of the scene light.
			Gear4Prim.ruffleRing(ps, fur, 0f, 0f, 3.6f, 3.6f, 5.2f, 9.0f, 15728880);
		}
		if (qL > 0f) {
			// Armament coat along the leg.
			VertexConsumer vc = buf.m_6299_(Gear4Prim.rt(LIMB, anim));
			// The leg coat spans 7.8 to 12.4 with its texture measured from y=0.
			coat(ps, vc, 0f, 7.8f, 12.4f, 0f, qL, light);
			steam(ps, buf, age, qL, 0, 11.5f, 2, 1f);
		}
	}

	// ---------- armament coat ----------

	/**
	 * Draws an armament box from y0 toward y1, its length growing with q in (0,1]; the texture's v
	 * range follows the drawn length, measured from top over 12 pixels.
	 */
	private static void coat(PoseStack ps, VertexConsumer vc, float cx, float y0, float y1, float top, float q, int light) {
		if (q <= 0f)
			return;
		// For example on the arm at q=0.5: ye = 3.2 + 7.2 × 0.5 = 6.8, v0 = (3.2 + 2)/12 ≈ 0.433
		// and v1 = (6.8 + 2)/12 ≈ 0.733, so the texture stretches with the drawn length.
		float ye = y0 + (y1 - y0) * q;
		float v0 = Mth.m_14036_((y0 - top) / 12f, 0f, 1f);
		float v1 = Mth.m_14036_((ye - top) / 12f, 0f, 1f);
		float h = 2.35f; // half-width of the coat
		Gear4Prim.alpha = q;
		Gear4Prim.vbox(ps, vc, cx - h, y0, -h, cx + h, ye, h, v0, v1, 1f, 1f, 1f, 1f, light);
	}

	// ---------- steam ----------

	private static void steam(PoseStack ps, MultiBufferSource buf, float age, float strength, float ex, float ey, int seed, float multiplier) {
		// Emitters with combined strength at most 0.01 are skipped, which also covers zero and
		// negative values.
		if (strength * multiplier <= 0.01f)
			return;
		// Steam takes its render type straight from RenderType rather than Gear4Prim.rt, so anim
		// does not change it.
		VertexConsumer vc = buf.m_6299_(RenderType.m_110473_(PUFF));
		for (int k = 0; k < PUFFS_PER_EMITTER; k++) {
			// Each puff's phase loops in [0,1) every 38 ticks; the k/4 offset spaces an emitter's
			// four puffs evenly, and seed × 0.37 shifts emitters apart.
			float phase = (age / CYCLE_TICKS + k / (float) PUFFS_PER_EMITTER + seed * 0.37f) % 1f;
			float spread = 3.0f * phase;
			float x = ex + Mth.m_14031_(seed * 2.1f + k * 1.7f) * spread;
			float z = Mth.m_14089_(seed * 1.3f + k * 2.3f) * spread;
			// Puffs rise as phase grows, since negative y is up; at phase 0.5 a puff is 4.5 pixels
			// above the emitter, spread up to 1.5 pixels sideways, with size 9.
			float y = ey - DRIFT * phase;
			float size = START_SIZE + GROW * phase;
			// sin(π·phase)^0.8 is zero at phase 0 and 1 and peaks at 0.5, so each puff fades in
			// and out; at the peak alpha is strength × multiplier × 0.6.
			Gear4Prim.alpha = strength * multiplier * OPACITY * (float) Math.pow(Mth.m_14031_(3.1415927f * phase), 0.8);
			Gear4Prim.softBall(ps, vc, x, y, z, size, seed * 0.9f + k * 0.8f, 15728880);
		}
	}

	/**
	 * The colour's alpha is fixed at 1; fading comes only from Gear4Prim.alpha set by the caller.
	 */
	private static void colorBox(PoseStack ps, VertexConsumer vc, float x0, float y0, float z0,
								 float x1, float y1, float z1, float[] c, int light) {
		Gear4Prim.box(ps, vc, x0, y0, z0, x1, y1, z1, c[0], c[1], c[2], 1f, light);
	}
}
