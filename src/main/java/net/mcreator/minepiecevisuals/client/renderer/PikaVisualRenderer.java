/*
 * Draws the Pika visual effects on the client as full-bright, double-sided translucent geometry
 * built around the entity's origin. The render entry point computes a fractional age and drops the
 * effect once that age reaches the lifetime or when MpvRules.pikaRender rejects the color mode.
 * Otherwise it hands off to one shape routine per mode: beam, orb, flash, ring, bullet, or sword
 * as the default. Each shape routine scales a fade alpha from oneShotAlpha or followAlpha and
 * builds its look from shared primitives: crossed bolt planes, camera-facing billboards, planar
 * rings, spherical shells and domes, all of which emit vertices through vQuad. Only the orb looks
 * up a holder entity and moves itself to an estimated hand or foot position.
 */
package net.mcreator.minepiecevisuals.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.mcreator.minepiecevisuals.entity.PikaVisualEntity;
import net.mcreator.minepiecevisuals.util.MpvRules;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * ピカ型演出レンダラ。colorMode ごとにビーム・玉・閃光・環・弾・剣をフルライトの半透明テクスチャで描く。
 */
public class PikaVisualRenderer extends EntityRenderer<PikaVisualEntity> {

	/**
	 * Layer bound to the white texture; every shape uses it except billboards, which use GLOW.
	 */
	private static final RenderType WHITE = RenderType.m_234338_(new ResourceLocation("minepiecevisuals", "textures/common/white.png"));
	private static final RenderType GLOW = RenderType.m_234338_(new ResourceLocation("minepiecevisuals", "textures/common/glow.png"));
	/**
	 * Packed light with block and sky light both at 15, so vertex brightness does not depend on
	 * world lighting.
	 */
	private static final int FULL_BRIGHT = 0xF000F0;

	/**
	 * RGB triples in the 0..1 range that vQuad writes as vertex colors; GLOW_Y and DEEP_Y tint the
	 * yellow layers, and the rest tint the near-white ones.
	 */
	private static final float[] CORE = {1f, 1f, 1f};
	private static final float[] GLOW_Y = {1f, 0.92f, 0.32f};
	private static final float[] DEEP_Y = {0.85f, 0.58f, 0.08f};
	private static final float[] HOT = {1f, 1f, 0.88f};
	private static final float[] BEAM_CORE = {1f, 1f, 1f};
	private static final float[] BEAM_GLOW = {1f, 0.94f, 0.4f};

	public PikaVisualRenderer(EntityRendererProvider.Context ctx) {
		super(ctx);
		this.f_114477_ = 0f;
	}

	@Override
	public boolean m_5523_(PikaVisualEntity e, Frustum f, double x, double y, double z) {
		// Ignores the frustum and camera coordinates and always answers true, so this test never
		// rejects an effect, even one whose beam reaches far beyond its origin.
		return true;
	}

	@Override
	public void m_7392_(PikaVisualEntity entity, float yaw, float partialTicks, PoseStack ps, MultiBufferSource buf, int light) {
		// Lifetimes below 2 are raised to 2, so the t / life divisions in the flash and ring
		// routines always have a positive divisor.
		int life = Math.max(2, entity.getLifetime());
		// Fractional age is the tick counter plus the partial tick, so fades and pulses move
		// smoothly between ticks.
		float t = entity.f_19797_ + partialTicks;
		if (t >= life)
			return;
		int mode = entity.getColorMode();
		// The rule check runs before dispatch, so a rejected mode skips both the shape and the
		// inherited render call below.
		if (!MpvRules.pikaRender(mode))
			return;
		// Modes 0, 1, 2, 3 and 5 have their own shapes; any other mode that passes the rule check,
		// 4 included, falls through to the sword.
		if (mode == 0)
			renderBeam(entity, ps, buf, t, life);
		else if (mode == 1)
			renderOrb(entity, ps, buf, t, life, partialTicks);
		else if (mode == 2)
			renderFlash(entity, ps, buf, t, life);
		else if (mode == 3)
			renderRing(entity, ps, buf, t, life);
		else if (mode == 5)
			renderBullet(entity, ps, buf, t, life);
 else
			renderSword(entity, ps, buf, t, life);

		// Reached only after a shape routine has run; each early return above skips it.
		super.m_7392_(entity, yaw, partialTicks, ps, buf, light);
	}

	/**
	 * 玉（colorMode=1）: 保持者が見つかれば手（スキル 23 は足）に追従して描く。
	 * 保持者が居なければエンティティ位置に描く。
	 */
	private void renderOrb(PikaVisualEntity entity, PoseStack ps, MultiBufferSource buf, float t, int life, float partialTicks) {
		// The orb uses the follow fade, so it stays fully opaque until its last 12 ticks.
		float a = followAlpha(t, life);
		if (a <= 0.01f)
			return;
		LivingEntity h = findHolder(entity);
		Vec3 c = entity.m_20182_();
		// Radius is 0.6 × size clamped to 0.26..0.45. For example, size 0.5 gives 0.30, and size 1
		// gives 0.6, which is cut to 0.45.
		float baseR = Math.max(0.26f, Math.min(0.45f, entity.getSize() * 0.6f));
		// The pulse swings between 0.84 and 1.0 of the base radius, and the seed shifts its phase
		// so orbs with different seeds do not throb in step.
		float pulse = 0.92f + 0.08f * (float) Math.sin((t + entity.getSeed()) * 7.2f);
		float r = baseR * pulse;
		if (h != null) {
			Vec3 handPos = null;
			int sk = entity.getSkill();
			HumanoidArm arm = HumanoidArm.RIGHT;
			// Defaults to the right arm if the holder's arm query throws.
			try { arm = h.m_5737_(); } catch (Exception ignored) {}
			// Skill 23 anchors the orb to the foot estimate; every other skill anchors it to the
			// main-arm hand.
			handPos = (sk == 23) ? footWorldPos(h, partialTicks) : handWorldPos(h, arm, partialTicks);
			if (handPos != null) {
				// World-space offset from the entity to the hand. Since the pose is centered on
				// the entity, translating by this offset moves the drawing onto the hand.
				float dx = (float) (handPos.f_82479_ - c.f_82479_), dy = (float) (handPos.f_82480_ - c.f_82480_), dz = (float) (handPos.f_82481_ - c.f_82481_);
				ps.m_85836_();
				ps.m_252880_(dx, dy, dz);
				VertexConsumer vc = buf.m_6299_(WHITE);
				Matrix4f m = ps.m_85850_().m_252922_();
				// Shell alpha is measured against the hand's world position, which is where the
				// translated vertices actually sit.
				Vec3 shellCenter = handPos;
				/* 外殻（黄）＋内殻（白）＋芯と外光のビルボード */
				drawShell(vc, m, shellCenter, 0f, r, a, GLOW_Y[0], GLOW_Y[1], GLOW_Y[2], 0.06f, 0.5f);
				drawShell(vc, m, shellCenter, 0f, r * 0.78f, a, 1f, 1f, 1f, 0.04f, 0.3f);
				// The inner core billboard uses 60% alpha, and the wide outer glow at 2.2 × radius
				// uses only 14%.
				billboardAt(ps, buf, 0, 0, 0, r * 0.95f, a * 0.6f, CORE);
				billboardAt(ps, buf, 0, 0, 0, r * 2.2f, a * 0.14f, GLOW_Y);
				// Pops the hand translation before any return, so later renderers see the pose
				// unchanged.
				ps.m_85849_();
				boolean first = false;
				try {
					first = h == Minecraft.m_91087_().f_91074_ && Minecraft.m_91087_().f_91066_.m_92176_().m_90612_();
				} catch (Exception ignored) {
				}
				// Returning here keeps the fallback below from drawing a second orb at the entity
				// position.
				return;
			}
		}
		/* 保持者が居ない時だけ、エンティティ位置に玉を描く */
		VertexConsumer vc = buf.m_6299_(WHITE);
		Matrix4f m = ps.m_85850_().m_252922_();
		drawShell(vc, m, c, 0f, r, a, GLOW_Y[0], GLOW_Y[1], GLOW_Y[2], 0.06f, 0.5f);
		billboardAt(ps, buf, 0, 0, 0, r * 0.95f, a * 0.6f, CORE);
	}

	/** 目の位置・視線・胴の向き・腕振りから手の位置を推定する。 */
	private static Vec3 handWorldPos(LivingEntity h, HumanoidArm arm, float pt) {
		try {
			Vec3 eye = h.m_20299_(pt);
			Vec3 look = h.m_20252_(pt);
			// Body yaw is interpolated between the previous and current tick values, so the side
			// offset turns smoothly.
			float yBody = Mth.m_14179_(pt, h.f_20884_, h.f_20883_);
			double yawRad = Math.toRadians(yBody);
			// Horizontal side vector built from the body yaw; side flips it to the left for a left
			// main arm.
			Vec3 right = new Vec3(-Math.cos(yawRad), 0, -Math.sin(yawRad));
			int side = arm == HumanoidArm.RIGHT ? 1 : -1;
			float swing = 0f;
			try {
				swing = h.m_21324_(pt);
			} catch (Exception ignored) {
			}
			// Swing progress is clamped to 0..1, so the forward and downward terms stay bounded.
			swing = Math.max(0f, Math.min(1f, swing));
			/* cnt1 が正の間は手を少し前へ出す */
			float extra = 0f;
			try {
				// Reads the holder's persistent "cnt1" value; any positive value pushes the hand
				// 0.18 further forward.
				double c1 = h.getPersistentData().m_128459_("cnt1");
				if (c1 > 0)
					extra = 0.18f;
			} catch (Exception ignored) {
			}
			// Example: swing 0.5 with cnt1 positive gives 0.5 + 0.21 + 0.18 = 0.89 blocks along
			// the look vector.
			float fwd = 0.5f + 0.42f * swing + extra;
			// The hand starts at the eye, moves forward along the look by fwd and 0.31 to the
			// side, then drops 0.48 plus 0.1 × swing. At swing 0.5 the drop is 0.53.
			Vec3 hand = eye.m_82549_(look.m_82490_(fwd)).m_82549_(right.m_82490_(0.31f * side)).m_82520_(0, -0.48 - 0.1f * swing, 0);
			return hand;
		} catch (Exception ignored) {
			// On any failure, uses a point three quarters of the way up the entity's height above
			// its position.
			return h.m_20182_().m_82520_(0, h.m_20206_() * 0.75, 0);
		}
	}

	/** 補間した足元から少し前・少し横の位置を足の位置とする。 */
	private static Vec3 footWorldPos(LivingEntity h, float pt) {
		try {
			// The base is interpolated between the previous-tick and current positions, so the
			// foot point does not jitter at frame rates above the tick rate.
			Vec3 base = new Vec3(Mth.m_14139_(pt, h.f_19790_, h.m_20185_()), Mth.m_14139_(pt, h.f_19791_, h.m_20186_()), Mth.m_14139_(pt, h.f_19792_, h.m_20189_()));
			float yBody = Mth.m_14179_(pt, h.f_20884_, h.f_20883_);
			double yawRad = Math.toRadians(yBody);
			Vec3 look = h.m_20252_(pt);
			Vec3 right = new Vec3(-Math.cos(yawRad), 0, -Math.sin(yawRad));
			// Raised 0.12, then moved 0.35 along the full look vector (including its vertical
			// part) and 0.1 along the side vector.
			Vec3 foot = base.m_82520_(0, 0.12, 0).m_82549_(look.m_82490_(0.35)).m_82549_(right.m_82490_(0.1));
			return foot;
		} catch (Exception ignored) {
			return h.m_20182_();
		}
	}

	/** 保持者 UUID から LivingEntity を引く。 */
	private LivingEntity findHolder(PikaVisualEntity e) {
		try {
			// A missing or empty UUID string means there is no holder, and the orb draws at the
			// entity.
			String s = e.getHolderUuid();
			if (s == null || s.isEmpty())
				return null;
			// A malformed UUID string throws here; the catch below turns that into a null result.
			UUID id = UUID.fromString(s);
			Minecraft mc = Minecraft.m_91087_();
			// First pass scans every entity the client level lists for rendering; only a living
			// entity with the same UUID counts.
			if (mc.f_91073_ != null)
				for (Entity en : mc.f_91073_.m_104735_())
					if (en.m_20148_().equals(id) && en instanceof LivingEntity le)
						return le;
			/* クライアントレベルで見つからなければ周囲 40 ブロックから探す */
			for (Entity en : e.m_9236_().m_45976_(Entity.class, e.m_20191_().m_82400_(40)))
				if (en.m_20148_().equals(id) && en instanceof LivingEntity le)
					return le;
		} catch (Exception ignored) {
		}
		// Any exception in either pass also ends here with null.
		return null;
	}

	/**
	 * ビーム（colorMode=0）: 方向ベクトルに沿った直線の光線＋両端の閃光＋進行する光球。
	 * 寿命が長い時は保持者に追従し、垂直な環も描く。
	 */
	private void renderBeam(PikaVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life) {
		// Beam length is at least 2 blocks and width at least 0.12, whatever size and width the
		// entity carries.
		float len = Math.max(2f, e.getSize());
		float w = Math.max(0.12f, e.getWidth());
		// Lifetimes over 60 ticks switch the beam to the follow fade and add the perpendicular
		// ring.
		boolean glued = life > 60;
		float alpha = glued ? followAlpha(t, life) : oneShotAlpha(t, life, 1f);
		if (alpha <= 0.01f)
			return;
		float seed = e.getSeed();
		// Flicker stays between 0.8 and 1.0, so the beam dims slightly but never fades out from
		// flicker alone.
		float flick = 0.9f + 0.1f * (float) Math.sin(t * 9f + seed * 1.3f);
		float dx = e.getDirX(), dy = e.getDirY(), dz = e.getDirZ();
		// The end point is the direction scaled by length, relative to the entity origin; a
		// direction longer than 1 stretches the beam further.
		float ex = dx * len, ey = dy * len, ez = dz * len;
		VertexConsumer c = buf.m_6299_(WHITE);
		Matrix4f m = ps.m_85850_().m_252922_();
		/* 芯と薄い外光 */
		boltSegment(c, m, 0, 0, 0, ex, ey, ez, w * 0.45f, alpha * flick, BEAM_CORE);
		// The glow plane is three times wider than the core (1.35 versus 0.45 of w) at 30% of its
		// alpha.
		boltSegment(c, m, 0, 0, 0, ex, ey, ez, w * 1.35f, alpha * 0.3f * flick, BEAM_GLOW);
		/* 始点の閃光 */
		billboardAt(ps, buf, 0, 0, 0, w * 3.0f, alpha * 0.85f * flick, HOT);
		/* 終点の閃光 */
		billboardAt(ps, buf, ex, ey, ez, w * 3.4f, alpha * 0.8f * flick, HOT);
		/* 光線に沿って進む光球 */
		float pulsePos = (t * 0.45f) % 1f;
		// The travelling orb covers the beam once every 1 / 0.45 ≈ 2.2 ticks. Example: t = 3 gives
		// 1.35 % 1 = 0.35, which puts it 35% of the way along.
		billboardAt(ps, buf, dx * len * pulsePos, dy * len * pulsePos, dz * len * pulsePos, w * 2.2f, alpha * 0.5f, GLOW_Y);
		if (!glued)
			return;
		/* 進行方向に垂直な環 */
		float ux = 0, uy = 1, uz = 0;
		// Helper axis is world up, unless the beam is nearly vertical (|dy| > 0.9), in which case
		// x is used so the cross product below does not collapse.
		if (Math.abs(dy) > 0.9f) {
			ux = 1;
			uy = 0;
			uz = 0;
		}
		// r = d × u is perpendicular to the beam; if it is still near zero, x is used instead.
		float rx = dy * uz - dz * uy, ry = dz * ux - dx * uz, rz = dx * uy - dy * ux;
		float rl = (float) Math.sqrt(rx * rx + ry * ry + rz * rz);
		if (rl < 1e-4f) {
			rx = 1;
			ry = 0;
			rz = 0;
			rl = 1;
		}
		rx /= rl;
		ry /= rl;
		rz /= rl;
		// w = r × d completes the basis, so ringPerp draws a circle around the beam axis.
		float wx = ry * dz - rz * dy, wy = rz * dx - rx * dz, wz = rx * dy - ry * dx;
		ringPerp(buf.m_6299_(WHITE), m, rx, ry, rz, wx, wy, wz, w * 1.8f, 24, alpha * 0.4f * flick, GLOW_Y);
	}

	/**
	 * 閃光（colorMode=2）: size を最大半径として広がるドーム＋最初だけの強い閃光。
	 */
	private void renderFlash(PikaVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life) {
		// The dome grows toward a maximum radius of at least 4 blocks.
		float maxR = Math.max(4f, e.getSize());
		float alpha = oneShotAlpha(t, life, 1f);
		if (alpha <= 0.01f)
			return;
		float prog = Math.min(1f, t / life);
		// Ease-out curve: prog 0.5 gives 1 − 0.25 = 0.75, so the dome reaches 75% of its radius
		// halfway through its life.
		float ease = 1f - (1f - prog) * (1f - prog);
		float r = maxR * ease;
		Vec3 center = e.m_20182_();
		VertexConsumer c = buf.m_6299_(WHITE);
		Matrix4f m = ps.m_85850_().m_252922_();
		// Dome height is 65% of its radius, and its alpha falls linearly with progress on top of
		// the one-shot fade.
		drawDomeCap(c, m, center, r, r * 0.65f, alpha * (1f - prog) * 0.45f, GLOW_Y[0], GLOW_Y[1], GLOW_Y[2]);
		/* 序盤だけの強い閃光 */
		float flash = Math.max(0f, 1f - prog * 2.5f);
		if (flash > 0.02f) {
			// The +1.2 floor keeps the burst visible at t near 0, when r is still tiny.
			billboardAt(ps, buf, 0, 0.5f, 0, r * 1.1f * flash + 1.2f, alpha * flash, HOT);
		}
		billboardAt(ps, buf, 0, 0.5f, 0, r * 0.55f, alpha * 0.35f, GLOW_Y);
	}

	/**
	 * 環（colorMode=3）: 方向ベクトルを法線とする平面で広がる環＋序盤の閃光。
	 */
	private void renderRing(PikaVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life) {
		// Final ring radius is at least 2 blocks.
		float maxR = Math.max(2f, e.getSize());
		float seed = e.getSeed();
		float prog = Math.min(1f, t / life);
		float ease = 1f - (1f - prog) * (1f - prog);
		// A 1.2-tick fade-in ramp, slightly slower than the other one-shot shapes.
		float alpha = oneShotAlpha(t, life, 1.2f);
		if (alpha <= 0.01f)
			return;
		/* 平面の法線＝方向ベクトル（零なら上向き） */
		float nx = e.getDirX(), ny = e.getDirY(), nz = e.getDirZ();
		float nl = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
		// A zero direction falls back to an upward normal, which gives a horizontal ring.
		if (nl < 1e-4f) {
			nx = 0;
			ny = 1;
			nz = 0;
			nl = 1;
		}
		nx /= nl;
		ny /= nl;
		nz /= nl;
		// u = world-up × n. It is zero when n is vertical, and then the x axis is used.
		float ux = nz, uy = 0, uz = -nx; /* world-up × n */
		float ul = (float) Math.sqrt(ux * ux + uz * uz);
		if (ul < 1e-4f) {
			ux = 1;
			uy = 0;
			uz = 0;
			ul = 1;
		}
		ux /= ul;
		uz /= ul;
		// v = n × u, so u and v span the plane perpendicular to the normal.
		float vx = ny * uz - nz * uy, vy = nz * ux - nx * uz, vz = nx * uy - ny * ux; /* n × u */
		VertexConsumer c = buf.m_6299_(WHITE);
		Matrix4f m = ps.m_85850_().m_252922_();
		// Radius never drops below 0.5, so the ring does not start as an invisible point.
		float r = Math.max(0.5f, maxR * ease);
		float waveA = alpha * (1f - prog * prog);
		// Segment count is 2.8 × radius clamped to 36..96. For example, r = 20 gives 56 segments.
		int segs = (int) Math.min(96, Math.max(36, r * 2.8f));
		// Three bands share the same basis: a deep outer band, a brighter inner band, and a thin
		// flickering rim from r down to 0.96 r.
		drawRingInPlane(c, m, r, r * 0.78f, segs, waveA * 0.5f, DEEP_Y, ux, uy, uz, vx, vy, vz);
		drawRingInPlane(c, m, r * 0.88f, r * 0.7f, segs, waveA * 0.7f, GLOW_Y, ux, uy, uz, vx, vy, vz);
		/* ちらつく明るい外縁 */
		drawRingInPlane(c, m, r, r * 0.96f, segs, waveA * flick(t, seed), HOT, ux, uy, uz, vx, vy, vz);
		// The opening burst fades to zero at prog ≈ 0.31.
		float flash = Math.max(0f, 1f - prog * 3.2f);
		if (flash > 0.02f)
			billboardAt(ps, buf, 0, 0, 0, maxR * 0.5f * flash + 0.6f, alpha * flash, HOT);
	}

	/** 弾（colorMode=5）: 後方に伸びる発光の尾＋弾頭の閃光。 */
	private void renderBullet(PikaVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life) {
		// Head size is at least 0.4 and tail width at least 0.1.
		float s = Math.max(0.4f, e.getSize());
		float w = Math.max(0.1f, e.getWidth());
		float alpha = oneShotAlpha(t, life, 1f);
		if (alpha <= 0.01f)
			return;
		float dx = e.getDirX(), dy = e.getDirY(), dz = e.getDirZ();
		VertexConsumer c = buf.m_6299_(WHITE);
		Matrix4f m = ps.m_85850_().m_252922_();
		/* 尾の芯＋薄い外光 */
		float trail = 2.6f;
		// The tail runs from 2.6 direction-lengths behind the origin up to the origin, so the head
		// sits at the entity.
		boltSegment(c, m, -dx * trail, -dy * trail, -dz * trail, 0, 0, 0, w, alpha * 0.85f, BEAM_CORE);
		boltSegment(c, m, -dx * trail, -dy * trail, -dz * trail, 0, 0, 0, w * 2.2f, alpha * 0.3f, BEAM_GLOW);
		billboardAt(ps, buf, 0, 0, 0, s * 1.5f, alpha, HOT);
		billboardAt(ps, buf, 0, 0, 0, s * 3.2f, alpha * 0.45f, GLOW_Y);
	}

	/** 剣（その他の colorMode）: 方向ベクトルに沿った水平な剣身＋外縁の光＋両端の閃光。 */
	private void renderSword(PikaVisualEntity e, PoseStack ps, MultiBufferSource buf, float t, int life) {
		// The blade is at least 3 blocks long and 0.14 wide.
		float len = Math.max(3f, e.getSize());
		float w = Math.max(0.14f, e.getWidth());
		float alpha = followAlpha(t, life);
		if (alpha <= 0.01f)
			return;
		float dx = e.getDirX(), dy = e.getDirY(), dz = e.getDirZ();
		VertexConsumer c = buf.m_6299_(WHITE);
		Matrix4f m = ps.m_85850_().m_252922_();
		float ex = dx * len, ey = dy * len, ez = dz * len;
		// Horizontal perpendicular (−dz, dx). The blade is flat in a plane that is level across
		// its width, and a vertical direction falls back to the x axis.
		float px = -dz, pz = dx; /* 進行方向と直交する横ベクトル（y 無視） */
		float pl = (float) Math.sqrt(px * px + pz * pz);
		if (pl < 1e-4f) {
			px = 1;
			pz = 0;
			pl = 1;
		}
		px /= pl;
		pz /= pl;
		float hw = w * 0.5f;
		/* 剣身の芯（表＋裏） */
		vQuad(c, m, -px * hw, 0, -pz * hw, alpha, BEAM_CORE[0], BEAM_CORE[1], BEAM_CORE[2], 0, 0, px * hw, 0, pz * hw, alpha, BEAM_CORE[0], BEAM_CORE[1], BEAM_CORE[2], 0, 1, ex + px * hw, ey, ez + pz * hw, alpha, BEAM_CORE[0], BEAM_CORE[1], BEAM_CORE[2], 1, 1, ex - px * hw, ey, ez - pz * hw, alpha, BEAM_CORE[0], BEAM_CORE[1], BEAM_CORE[2], 1, 0);
		vQuad(c, m, ex - px * hw, ey, ez - pz * hw, alpha, BEAM_CORE[0], BEAM_CORE[1], BEAM_CORE[2], 1, 0, ex + px * hw, ey, ez + pz * hw, alpha, BEAM_CORE[0], BEAM_CORE[1], BEAM_CORE[2], 1, 1, px * hw, 0, pz * hw, alpha, BEAM_CORE[0], BEAM_CORE[1], BEAM_CORE[2], 0, 1, -px * hw, 0, -pz * hw, alpha, BEAM_CORE[0], BEAM_CORE[1], BEAM_CORE[2], 0, 0);
		/* 外縁の光 */
		float ghw = w * 1.4f * 0.5f;
		vQuad(c, m, -px * ghw, 0, -pz * ghw, alpha * 0.3f, BEAM_GLOW[0], BEAM_GLOW[1], BEAM_GLOW[2], 0, 0, px * ghw, 0, pz * ghw, alpha * 0.3f, BEAM_GLOW[0], BEAM_GLOW[1], BEAM_GLOW[2], 0, 1, ex + px * ghw, ey, ez + pz * ghw, alpha * 0.3f, BEAM_GLOW[0], BEAM_GLOW[1], BEAM_GLOW[2], 1, 1, ex - px * ghw, ey, ez - pz * ghw, alpha * 0.3f, BEAM_GLOW[0], BEAM_GLOW[1], BEAM_GLOW[2], 1, 0);
		vQuad(c, m, ex - px * ghw, ey, ez - pz * ghw, alpha * 0.3f, BEAM_GLOW[0], BEAM_GLOW[1], BEAM_GLOW[2], 1, 0, ex + px * ghw, ey, ez + pz * ghw, alpha * 0.3f, BEAM_GLOW[0], BEAM_GLOW[1], BEAM_GLOW[2], 1, 1, px * ghw, 0, pz * ghw, alpha * 0.3f, BEAM_GLOW[0], BEAM_GLOW[1], BEAM_GLOW[2], 0, 1, -px * ghw, 0, -pz * ghw, alpha * 0.3f, BEAM_GLOW[0], BEAM_GLOW[1], BEAM_GLOW[2], 0, 0);
		/* 基部と先端の閃光 */
		billboardAt(ps, buf, 0, 0, 0, w * 2.2f, alpha * 0.7f, HOT);
		billboardAt(ps, buf, ex, ey, ez, w * 2f, alpha * 0.6f, HOT);
	}

	/** 単発用: ramp tick でフェードインし、寿命の 65% 以降でフェードアウトする。 */
	private static float oneShotAlpha(float t, int life, float ramp) {
		// Example: life 20 and ramp 1 give fadeStart 13; t 0.5 → 0.5, t 10 → 1, t 16 → 4/7 ≈ 0.57.
		float fadeStart = life * 0.65f;
		float a;
		if (t < ramp)
			a = t / ramp;
		else if (t < fadeStart)
			a = 1f;
		else
			a = Math.max(0f, (life - t) / Math.max(1f, life - fadeStart));
		return Math.max(0f, Math.min(1f, a));
	}

	/** 追従用: 最初の 3 tick でフェードインし、残り 12 tick でフェードアウトする。 */
	private static float followAlpha(float t, int life) {
		// Example: life 40; t 1.5 → 0.5; t 34 leaves rem 6 → 0.5. With lifetimes under 15, fade-in
		// and fade-out overlap, and the smaller value wins.
		float rem = life - t;
		float a = t < 3f ? t / 3f : 1f;
		if (rem < 12f)
			a = Math.min(a, Math.max(0f, rem / 12f));
		return Math.max(0f, Math.min(1f, a));
	}

	private static float flick(float t, float seed) {
		// Ranges over 0.32..1.0, with the seed shifting its phase.
		return 0.66f + 0.34f * (float) Math.sin(t * 3.4f + seed * 1.4f);
	}

	private static float hash01(float n) {
		float x = (float) Math.sin(n * 127.1f) * 43758.547f;
		return x - (float) Math.floor(x);
	}

	/** 十字に交差した両面の板で描く 1 本の光線 */
	private static void boltSegment(VertexConsumer c, Matrix4f m, float x0, float y0, float z0, float x1, float y1, float z1, float w, float a, float[] col) {
		// Thin or nearly transparent segments are skipped entirely.
		if (a <= 0.01f || w <= 0.02f)
			return;
		float r = col[0], g = col[1], b = col[2];
		// The first plane is offset sideways, perpendicular to the segment's horizontal
		// projection.
		float dx = x1 - x0, dz = z1 - z0;
		float len = (float) Math.sqrt(dx * dx + dz * dz);
		float nx, nz;
		// A segment with no horizontal extent (vertical or zero-length) uses x and z as its two
		// offset axes.
		if (len < 1e-4f) {
			nx = 1;
			nz = 0;
		} else {
			nx = -dz / len;
			nz = dx / len;
		}
		float hw = w * 0.5f;
		vQuad(c, m, x0 - nx * hw, y0, z0 - nz * hw, a, r, g, b, 0, 0, x0 + nx * hw, y0, z0 + nz * hw, a, r, g, b, 0, 1, x1 + nx * hw, y1, z1 + nz * hw, a, r, g, b, 1, 1, x1 - nx * hw, y1, z1 - nz * hw, a, r, g, b, 1, 0);
		vQuad(c, m, x1 - nx * hw, y1, z1 - nz * hw, a, r, g, b, 1, 0, x1 + nx * hw, y1, z1 + nz * hw, a, r, g, b, 1, 1, x0 + nx * hw, y0, z0 + nz * hw, a, r, g, b, 0, 1, x0 - nx * hw, y0, z0 - nz * hw, a, r, g, b, 0, 0);
		// The second plane is offset vertically, crossing the first so the bolt still looks solid
		// when seen edge-on.
		float mx = 0, my = len < 1e-4f ? 0 : 1, mz = len < 1e-4f ? 1 : 0;
		vQuad(c, m, x0 - mx * hw, y0 - my * hw, z0 - mz * hw, a, r, g, b, 0, 0, x0 + mx * hw, y0 + my * hw, z0 + mz * hw, a, r, g, b, 0, 1, x1 + mx * hw, y1 + my * hw, z1 + mz * hw, a, r, g, b, 1, 1, x1 - mx * hw, y1 - my * hw, z1 - mz * hw, a, r, g, b, 1, 0);
		vQuad(c, m, x1 - mx * hw, y1 - my * hw, z1 - mz * hw, a, r, g, b, 1, 0, x1 + mx * hw, y1 + my * hw, z1 + mz * hw, a, r, g, b, 1, 1, x0 + mx * hw, y0 + my * hw, z0 + mz * hw, a, r, g, b, 0, 1, x0 - mx * hw, y0 - my * hw, z0 - mz * hw, a, r, g, b, 0, 0);
	}

	private static void ringPerp(VertexConsumer c, Matrix4f m, float rx, float ry, float rz, float wx, float wy, float wz, float rad, int segs, float a, float[] col) {
		// Faint or tiny rings (alpha ≤ 0.02 or radius ≤ 0.15) draw nothing.
		if (a <= 0.02f || rad <= 0.15f)
			return;
		for (int i = 0; i < segs; i++) {
			double a0 = Math.PI * 2 * i / segs, a1 = Math.PI * 2 * (i + 1) / segs;
			// The band runs from 78% of the radius to the full radius in the r/w plane; the inner
			// edge gets 60% alpha.
			float[] p00 = rp(rx, ry, rz, wx, wy, wz, rad * 0.78f, a0);
			float[] p01 = rp(rx, ry, rz, wx, wy, wz, rad * 0.78f, a1);
			float[] p10 = rp(rx, ry, rz, wx, wy, wz, rad, a0);
			float[] p11 = rp(rx, ry, rz, wx, wy, wz, rad, a1);
			/* 1 周で U が 3 タイル */
			float u0 = (float) i / segs * 3f, u1 = (float) (i + 1) / segs * 3f;
			vQuad(c, m, p00[0], p00[1], p00[2], a * 0.6f, col[0], col[1], col[2], u0, 1, p01[0], p01[1], p01[2], a * 0.6f, col[0], col[1], col[2], u1, 1, p11[0], p11[1], p11[2], a, col[0], col[1], col[2], u1, 0, p10[0], p10[1], p10[2], a, col[0], col[1], col[2], u0, 0);
			vQuad(c, m, p10[0], p10[1], p10[2], a, col[0], col[1], col[2], u0, 0, p11[0], p11[1], p11[2], a, col[0], col[1], col[2], u1, 0, p01[0], p01[1], p01[2], a * 0.6f, col[0], col[1], col[2], u1, 1, p00[0], p00[1], p00[2], a * 0.6f, col[0], col[1], col[2], u0, 1);
		}
	}

	private static float[] rp(float rx, float ry, float rz, float wx, float wy, float wz, float rad, double a) {
		// Point at angle a on a circle of radius rad, built from the two basis vectors r and w.
		float ca = (float) Math.cos(a), sa = (float) Math.sin(a);
		return new float[] {rx * ca * rad + wx * sa * rad, ry * ca * rad + wy * sa * rad, rz * ca * rad + wz * sa * rad};
	}

	/** カメラ向きビルボード */
	private void billboardAt(PoseStack ps, MultiBufferSource buf, float x, float y, float z, float s, float a, float[] col) {
		// Skipped when alpha ≤ 0.01 or size ≤ 0.05.
		if (a <= 0.01f || s <= 0.05f)
			return;
		ps.m_85836_();
		ps.m_252880_(x, y, z);
		// Rotates by the dispatcher's camera orientation, so the quad built in the local XY plane
		// faces the camera.
		ps.m_252781_(this.f_114476_.m_253208_());
		Matrix4f m = ps.m_85850_().m_252922_();
		VertexConsumer c = buf.m_6299_(GLOW);
		float h = s * 0.5f;
		vQuad(c, m, -h, -h, 0, a, col[0], col[1], col[2], 0, 0, h, -h, 0, a, col[0], col[1], col[2], 1, 0, h, h, 0, a, col[0], col[1], col[2], 1, 1, -h, h, 0, a, col[0], col[1], col[2], 0, 1);
		// Restores the pose, so repeated billboards do not accumulate translation or rotation.
		ps.m_85849_();
	}

	/** u・v が張る平面上の環（外半径 o・内半径 inn）。外縁が濃く、内縁が薄い。 */
	private static void drawRingInPlane(VertexConsumer c, Matrix4f m, float o, float inn, int segs, float a, float[] col, float ux, float uy, float uz, float vx, float vy, float vz) {
		// Unpacks an RGB array into the component overload.
		drawRingInPlane(c, m, o, inn, segs, a, col[0], col[1], col[2], ux, uy, uz, vx, vy, vz);
	}

	private static void drawRingInPlane(VertexConsumer c, Matrix4f m, float o, float inn, int segs, float a, float r, float g, float b, float ux, float uy, float uz, float vx, float vy, float vz) {
		// Skipped if the outer radius is ≤ 0.2 or the inner radius is ≤ 0.05, which hides the very
		// first frames of a small ring.
		if (a <= 0.01f || o <= 0.2f || inn <= 0.05f)
			return;
		for (int i = 0; i < segs; i++) {
			double a0 = Math.PI * 2 * i / segs, a1 = Math.PI * 2 * (i + 1) / segs;
			float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
			float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
			// Outer and inner points on both edges of the segment, as c·u + s·v scaled by each
			// radius.
			float[] o0 = {ux * c0 * o + vx * s0 * o, uy * c0 * o + vy * s0 * o, uz * c0 * o + vz * s0 * o};
			float[] o1 = {ux * c1 * o + vx * s1 * o, uy * c1 * o + vy * s1 * o, uz * c1 * o + vz * s1 * o};
			float[] i0 = {ux * c0 * inn + vx * s0 * inn, uy * c0 * inn + vy * s0 * inn, uz * c0 * inn + vz * s0 * inn};
			float[] i1 = {ux * c1 * inn + vx * s1 * inn, uy * c1 * inn + vy * s1 * inn, uz * c1 * inn + vz * s1 * inn};
			/* 1 周で U が 3 タイル、V は外縁 0・内縁 1 */
			float u0 = (float) i / segs * 3f, u1 = (float) (i + 1) / segs * 3f;
			/* 表と裏の両面を描く */
			vQuad(c, m, o0[0], o0[1], o0[2], a, r, g, b, u0, 0, o1[0], o1[1], o1[2], a, r, g, b, u1, 0, i1[0], i1[1], i1[2], a * 0.6f, r, g, b, u1, 1, i0[0], i0[1], i0[2], a * 0.6f, r, g, b, u0, 1);
			vQuad(c, m, i0[0], i0[1], i0[2], a * 0.6f, r, g, b, u0, 1, i1[0], i1[1], i1[2], a * 0.6f, r, g, b, u1, 1, o1[0], o1[1], o1[2], a, r, g, b, u1, 0, o0[0], o0[1], o0[2], a, r, g, b, u0, 0);
		}
	}

	/** 球殻。頂点アルファ = a·(base + rimW·rim²) で、視線に対して縁ほど濃くなる。 */
	private void drawShell(VertexConsumer c, Matrix4f m, Vec3 center, float cy, float rad, float a, float r, float g, float b, float base, float rimW) {
		// Shells with radius ≤ 0.2 are skipped; the orb radius floor of 0.26 × 0.84 keeps the
		// outer shell above this.
		if (a <= 0.01f || rad <= 0.2f)
			return;
		Vec3 cam;
		try {
			// Without a camera position the rim alpha cannot be computed, so nothing is drawn.
			cam = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
		} catch (Exception e) {
			return;
		}
		// A 7 × 12 latitude/longitude grid, drawn as 168 quads including the back faces.
		int lat = 7, lon = 12;
		for (int j = 0; j < lat; j++) {
			// θ runs from pole to pole, 0..π, and φ runs once around.
			double th0 = Math.PI * j / lat, th1 = Math.PI * (j + 1) / lat;
			for (int i = 0; i < lon; i++) {
				double ph0 = Math.PI * 2 * i / lon, ph1 = Math.PI * 2 * (i + 1) / lon;
				float[] q00 = ballPoint(rad, cy, th0, ph0);
				float[] q10 = ballPoint(rad, cy, th0, ph1);
				float[] q11 = ballPoint(rad, cy, th1, ph1);
				float[] q01 = ballPoint(rad, cy, th1, ph0);
				float a00 = ballAlpha(cam, center, cy, q00, rad, a, base, rimW);
				float a10 = ballAlpha(cam, center, cy, q10, rad, a, base, rimW);
				float a11 = ballAlpha(cam, center, cy, q11, rad, a, base, rimW);
				float a01 = ballAlpha(cam, center, cy, q01, rad, a, base, rimW);
				/* U＝経度方向、V＝緯度方向 */
				float u0 = (float) i / lon * 2f, u1 = (float) (i + 1) / lon * 2f;
				float v0 = (float) j / lat, v1 = (float) (j + 1) / lat;
				vQuad(c, m, q00[0], q00[1], q00[2], a00, r, g, b, u0, v0, q10[0], q10[1], q10[2], a10, r, g, b, u1, v0, q11[0], q11[1], q11[2], a11, r, g, b, u1, v1, q01[0], q01[1], q01[2], a01, r, g, b, u0, v1);
				/* 裏面＝同じ四辺形の逆巻き */
				vQuad(c, m, q01[0], q01[1], q01[2], a01, r, g, b, u0, v1, q11[0], q11[1], q11[2], a11, r, g, b, u1, v1, q10[0], q10[1], q10[2], a10, r, g, b, u1, v0, q00[0], q00[1], q00[2], a00, r, g, b, u0, v0);
			}
		}
	}

	/**
	 * 上半球のドーム（半径 rad・高さ h）。球殻と同じく縁ほど濃いアルファで描く。
	 */
	private void drawDomeCap(VertexConsumer c, Matrix4f m, Vec3 center, float rad, float h, float a, float r, float g, float b) {
		// Same skip rules as drawShell.
		if (a <= 0.01f || rad <= 0.2f)
			return;
		Vec3 cam;
		try {
			cam = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
		} catch (Exception e) {
			return;
		}
		// Only 4 latitude rows, covering θ from 0 to π/2, which is the top pole down to the
		// equator.
		int lat = 4, lon = 16;
		for (int j = 0; j < lat; j++) {
			double th0 = (Math.PI / 2) * j / lat, th1 = (Math.PI / 2) * (j + 1) / lat;
			for (int i = 0; i < lon; i++) {
				double ph0 = Math.PI * 2 * i / lon, ph1 = Math.PI * 2 * (i + 1) / lon;
				float[] q00 = domePoint(rad, h, th0, ph0);
				float[] q10 = domePoint(rad, h, th0, ph1);
				float[] q11 = domePoint(rad, h, th1, ph1);
				float[] q01 = domePoint(rad, h, th1, ph0);
				// The dome uses fixed weights: base 0.04, rim 0.5.
				float a00 = ballAlpha(cam, center, 0, q00, rad, a, 0.04f, 0.5f);
				float a10 = ballAlpha(cam, center, 0, q10, rad, a, 0.04f, 0.5f);
				float a11 = ballAlpha(cam, center, 0, q11, rad, a, 0.04f, 0.5f);
				float a01 = ballAlpha(cam, center, 0, q01, rad, a, 0.04f, 0.5f);
				float u0 = (float) i / lon * 2f, u1 = (float) (i + 1) / lon * 2f;
				float v0 = (float) j / lat, v1 = (float) (j + 1) / lat;
				vQuad(c, m, q00[0], q00[1], q00[2], a00, r, g, b, u0, v0, q10[0], q10[1], q10[2], a10, r, g, b, u1, v0, q11[0], q11[1], q11[2], a11, r, g, b, u1, v1, q01[0], q01[1], q01[2], a01, r, g, b, u0, v1);
				vQuad(c, m, q01[0], q01[1], q01[2], a01, r, g, b, u0, v1, q11[0], q11[1], q11[2], a11, r, g, b, u1, v1, q10[0], q10[1], q10[2], a10, r, g, b, u1, v0, q00[0], q00[1], q00[2], a00, r, g, b, u0, v0);
			}
		}
	}

	private static float[] domePoint(float r, float h, double th, double ph) {
		// Circle radius sin θ × r, height cos θ × h; θ = 0 is the top at height h.
		float ring = (float) Math.sin(th);
		return new float[] {(float) Math.cos(ph) * ring * r, (float) Math.cos(th) * h, (float) Math.sin(ph) * ring * r};
	}

	private static float[] ballPoint(float r, float cy, double th, double ph) {
		// Point on a sphere of radius r around the origin, raised by cy.
		return new float[] {(float) (Math.sin(th) * Math.cos(ph)) * r, (float) Math.cos(th) * r + cy, (float) (Math.sin(th) * Math.sin(ph)) * r};
	}

	private static float ballAlpha(Vec3 cam, Vec3 cen, float cy, float[] loc, float rad, float a, float base, float rimW) {
		// Offset from the shell center with the cy lift removed; it serves as the unscaled surface
		// normal.
		float ox = loc[0], oy = loc[1] - cy, oz = loc[2];
		double wx = cen.f_82479_ + ox - cam.f_82479_, wy = cen.f_82480_ + oy - cam.f_82480_, wz = cen.f_82481_ + oz - cam.f_82481_;
		double dist = Math.sqrt(wx * wx + wy * wy + wz * wz);
		if (dist < 1e-4 || rad < 1e-4)
			return 0;
		// |cos| of the angle between the view ray and the normal: 1 facing the camera, 0 at the
		// silhouette.
		double dot = Math.abs((wx * ox + wy * oy + wz * oz) / (dist * rad));
		float rim = (float) (1.0 - dot);
		// Example: base 0.06, rimW 0.5 gives 0.06 a facing the camera and 0.56 a at the edge.
		return a * (base + rimW * rim * rim);
	}

	/** 頂点 4 つで四辺形 1 枚を書く（フルライト・上向きの固定法線）。 */
	private static void vQuad(VertexConsumer c, Matrix4f m, float x0, float y0, float z0, float a0, float r0, float g0, float b0, float u0, float v0, float x1, float y1, float z1, float a1, float r1, float g1, float b1, float u1, float v1, float x2, float y2, float z2, float a2, float r2, float g2, float b2, float u2, float v2, float x3, float y3, float z3, float a3, float r3, float g3, float b3, float u3, float v3) {
		// Each vertex gets position, color, UV, no overlay, full-bright light and an up normal.
		// The four vertices must follow each other around the quad's edge.
		c.m_252986_(m, x0, y0, z0).m_85950_(r0, g0, b0, a0).m_7421_(u0, v0).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0, 1, 0).m_5752_();
		c.m_252986_(m, x1, y1, z1).m_85950_(r1, g1, b1, a1).m_7421_(u1, v1).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0, 1, 0).m_5752_();
		c.m_252986_(m, x2, y2, z2).m_85950_(r2, g2, b2, a2).m_7421_(u2, v2).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0, 1, 0).m_5752_();
		c.m_252986_(m, x3, y3, z3).m_85950_(r3, g3, b3, a3).m_7421_(u3, v3).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0, 1, 0).m_5752_();
	}

	@Override
	public ResourceLocation m_5478_(PikaVisualEntity e) {
		// Reports the white texture, although the shapes draw through their own WHITE and GLOW
		// layers.
		return new ResourceLocation("minepiecevisuals", "textures/common/white.png");
	}
}
