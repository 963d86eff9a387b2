/*
 * Draws a short-lived client-side effect for GuraVisualEntity and picks one of five looks from the
 * entity's colour mode. The looks are a bubble that follows a holder's hand, a ring in an
 * arbitrary plane, rising shock rings with a dome, radial cracks in a plane (or a textured crack
 * for orbSkill 25), and ground cracks. m_7392_ turns the tick count plus partial ticks into a time
 * t, and every branch derives its progress and alpha from t and the lifetime, so shapes grow and
 * fade without any stored state. All geometry is built in the entity-local pose and emitted as
 * quads through vQuad. Noise from hash01, driven by the entity seed, keeps each effect's random
 * shape identical from frame to frame.
 */
package net.mcreator.minepiecevisuals.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.mcreator.minepiecevisuals.entity.GuraVisualEntity;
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
 * GuraVisualEntity の描画。色号ごとに描き分ける:
 *   色号 1 : 保持者の手に追従する泡オーブ
 *   色号 2 : 法線方向の面に広がるリング
 *   色号 3 : 衝撃波リング + ドーム
 *   色号 4 : 放射状のひび割れ (orbSkill 25 はひび割れテクスチャ)
 *   その他 : 地面のひび割れ
 */
public class GuraVisualRenderer extends EntityRenderer<GuraVisualEntity> {

	/**
	 * Shared by ribbons, rings, bands, shells and domes; their colour is set per vertex in vQuad.
	 */
	private static final RenderType WHITE = RenderType.m_234338_(new ResourceLocation("minepiecevisuals", "textures/common/white.png"));
	/** MinePiece のひび割れテクスチャ */
	private static final RenderType VANILLA_CRACK = RenderType.m_234338_(new ResourceLocation("minepiece", "textures/entities/crack.png"));
	/**
	 * Used only by billboardAt, so every camera-facing glow quad goes through this render type.
	 */
	private static final RenderType GLOW = RenderType.m_234338_(new ResourceLocation("minepiecevisuals", "textures/common/glow.png"));
	/**
	 * Passed as the packed light of every vertex in vQuad, so the effect's own vertices never use
	 * the packedLight argument of m_7392_.
	 */
	private static final int FULL_BRIGHT = 15728880;
	/**
	 * Colour triples are r, g, b in 0..1 and are read by index as col[0..2]. CORE is the centre of
	 * crack lines, GLOW_C is the halo colour used by most pieces, and DEEP is the outer band of
	 * mode-2 rings.
	 */
	private static final float[] CORE = { 1.0F, 1.0F, 1.0F };
	private static final float[] GLOW_C = { 0.38F, 0.86F, 1.0F };
	private static final float[] DEEP = { 0.10F, 0.36F, 0.96F };
	/**
	 * HOT colours flashes, ray tips, the flickering ring edge and the leading shock ring.
	 */
	private static final float[] HOT = { 0.95F, 1.0F, 1.0F };
	/**
	 * BUBBLE and BUBBLE_RIM are read only by renderOrb.
	 */
	private static final float[] BUBBLE = { 1.0F, 1.0F, 1.0F };
	private static final float[] BUBBLE_RIM = { 0.84F, 0.94F, 1.0F };

	public GuraVisualRenderer(EntityRendererProvider.Context ctx) {
		super(ctx);
		// Sets the inherited f_114477_ to zero; nothing else is configured here.
		this.f_114477_ = 0.0F;
	}

	/**
	 * Ignores the frustum and camera coordinates and always answers true, so this renderer never
	 * rejects the entity on bounds, even though rings reach getSize() blocks from it.
	 */
	@Override
	public boolean m_5523_(GuraVisualEntity entity, Frustum frustum, double camX, double camY, double camZ) {
		return true;
	}

	@Override
	public void m_7392_(GuraVisualEntity entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		// 寿命は最低 2 tick として扱う
		int lifetime = Math.max(2, entity.getLifetime());
		// t is fractional ticks since spawn. Once it reaches the floored lifetime nothing is
		// drawn, so a lifetime of 0 or 1 still gives a two-tick effect.
		float t = entity.f_19797_ + partialTicks;
		if (t >= lifetime)
			return;
		int mode = entity.getColorMode();
		// Modes that MpvRules.guraRender rejects are dropped before any branch runs.
		if (!MpvRules.guraRender(mode))
			return;
		// Modes are tested in the order 1, 4, 2, 3; any other value, including 0 or negatives,
		// falls through to the ground crack.
		if (mode == 1) { // 色号1: 追従オーブ
			renderOrb(entity, poseStack, buffer, t, lifetime, partialTicks);
		} else if (mode == 4) { // 色号4: 放射ひび割れ
			renderShatter(entity, poseStack, buffer, t, lifetime);
		} else if (mode == 2) { // 色号2: リング
			renderRing(entity, poseStack, buffer, t, lifetime);
		} else if (mode == 3) { // 色号3: 衝撃波リング + ドーム
			renderShock(entity, poseStack, buffer, t, lifetime);
		} else { // その他: 地面ひび割れ
			renderCrack(entity, poseStack, buffer, t, lifetime);
		}
		// The inherited m_7392_ runs after the effect with the original yaw and light.
		super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
	}

	/**
	 * 色号1 追従オーブ — 保持者の手の位置に薄い泡球を描く。
	 * 保持者が自分自身で一人称視点のときは描画しない。
	 */
	private void renderOrb(GuraVisualEntity entity, PoseStack poseStack, MultiBufferSource buffer, float t, int lifetime, float partialTicks) {
		// Uses followAlpha instead of oneShotAlpha: it fades in over 3 ticks and out over the last
		// 12, so a following orb stays fully visible for most of its life.
		float alpha = followAlpha(t, lifetime);
		if (alpha <= 0.01F)
			return;
		// Without a living holder there is no hand to follow, so the orb is not drawn at all.
		LivingEntity holder = findHolder(entity);
		if (holder == null || !holder.m_6084_())
			return;
		// Any exception from the camera check is swallowed and drawing carries on.
		try {
			if (holder == Minecraft.m_91087_().f_91074_
					&& Minecraft.m_91087_().f_91066_.m_92176_().m_90612_())
				return; // 一人称では自分の泡を描かない
		} catch (Exception ignore) {
		}
		int orbSkill = entity.getOrbSkill();
		boolean doubleBubble = (orbSkill == 27 || orbSkill == 28); // この 2 スキルだけ両手に泡
		// Clamps getSize()*0.55 into 0.22..0.38; for example, size 0.5 gives 0.275 and size 2
		// gives 0.38.
		float baseR = Math.max(0.22F, Math.min(0.38F, entity.getSize() * 0.55F));
		float time = t + entity.getSeed();
		// Adding the seed to t shifts the pulse phase per entity; pulse swings between 0.84 and
		// 1.0.
		float pulse = 0.92F + 0.08F * (float) Math.sin(time * 6.5F);
		// 各手の位置をエンティティ位置からのオフセットとして描く
		int count = doubleBubble ? 2 : 1;
		for (int h = 0; h < count; h++) {
			HumanoidArm arm;
			if (doubleBubble) {
				arm = (h == 0) ? HumanoidArm.RIGHT : HumanoidArm.LEFT;
			} else {
				// A single bubble goes on the arm from holder.m_5737_(), or on the right arm if
				// that call throws.
				net.minecraft.world.entity.HumanoidArm swing;
				try {
					swing = holder.m_5737_();
				} catch (Exception ignored) {
					swing = HumanoidArm.RIGHT;
				}
				arm = swing;
			}
			Vec3 handWorld = handWorldPos(holder, arm, partialTicks);
			// The pose origin sits at the effect entity's position, so the hand is drawn at its
			// world position minus that position; the effect entity itself does not need to be at
			// the hand.
			Vec3 center = entity.m_20182_();
			float dx = (float) (handWorld.f_82479_ - center.f_82479_);
			float dy = (float) (handWorld.f_82480_ - center.f_82480_);
			float dz = (float) (handWorld.f_82481_ - center.f_82481_);
			// Paired with m_85849_ at the end of the iteration, so the second hand's offset starts
			// again from the entity origin instead of stacking on the first.
			poseStack.m_85836_();
			poseStack.m_252880_(dx, dy, dz);
			try {
				net.minecraft.client.Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
			} catch (Exception e) {
			}
			VertexConsumer c = buffer.m_6299_(WHITE);
			Matrix4f m = poseStack.m_85850_().m_252922_();
			// handWorld is passed as the shell centre so that ballAlpha judges the rim against the
			// bubble's real world position. drawShell skips the inner shell when its radius is 0.2
			// or less; baseR 0.22 gives 0.22*0.78*pulse ≤ 0.172, so a small orb shows only the
			// outer shell.
			drawShell(c, m, handWorld, 0.0F, baseR * pulse, alpha,
					BUBBLE[0], BUBBLE[1], BUBBLE[2], 0.09F, 0.55F); // 外側の泡
			drawShell(c, m, handWorld, 0.0F, baseR * 0.78F * pulse, alpha,
					BUBBLE_RIM[0], BUBBLE_RIM[1], BUBBLE_RIM[2], 0.07F, 0.38F); // 内側の小さい泡
			// The billboard size is its full width (corners sit at half of it), so this quad is a
			// little narrower than the outer shell's diameter.
			billboardAt(poseStack, buffer, 0.0F, 0.0F, 0.0F, baseR * 0.95F * pulse, alpha * 0.7F, BUBBLE);
			// Unlike the shells, the halo size ignores pulse, so it stays steady while the bubbles
			// throb.
			billboardAt(poseStack, buffer, 0.0F, 0.0F, 0.0F, baseR * 2.4F, alpha * 0.14F, BUBBLE_RIM); // 外縁のソフトグロー
			poseStack.m_85849_();
		}
	}

	/** holderUuid の LivingEntity を描画対象エンティティ、次に周囲 64 ブロックから探す。見つからなければ null。 */
	private LivingEntity findHolder(GuraVisualEntity entity) {
		try {
			// An empty or missing id means no holder. A malformed id makes UUID.fromString throw,
			// which lands in the catch and returns null.
			String us = entity.getHolderUuid();
			if (us == null || us.isEmpty())
				return null;
			UUID id = UUID.fromString(us);
			Minecraft mc = Minecraft.m_91087_();
			// The first search walks mc.f_91073_'s m_104735_() list; the second loop runs only if
			// this finds no living entity with the id.
			if (mc.f_91073_ != null)
				for (Entity e : mc.f_91073_.m_104735_())
					if (e.m_20148_().equals(id) && e instanceof LivingEntity le)
						return le;
			// Fallback search over entities of class Entity inside the effect's m_20191_() box
			// passed through m_82400_(64.0), in the effect's own level.
			for (Entity e : entity.m_9236_().m_45976_(Entity.class,
					entity.m_20191_().m_82400_(64.0)))
				if (e.m_20148_().equals(id) && e instanceof LivingEntity le)
					return le;
		} catch (Exception ignored) {
		}
		return null;
	}

	/** holder の指定腕の手先のワールド座標 (目線から前方・体の左右・下方へずらした近似位置)。 */
	private static Vec3 handWorldPos(LivingEntity holder, HumanoidArm arm, float partialTicks) {
		try {
			Vec3 eye = holder.m_20299_(partialTicks);
			Vec3 look = holder.m_20252_(partialTicks);
			// Body yaw is blended between f_20884_ and f_20883_ by partialTicks, so the side
			// offset moves smoothly between ticks.
			float yBody = Mth.m_14179_(partialTicks, holder.f_20884_, holder.f_20883_);
			double yawRad = Math.toRadians(yBody);
			// rightBody is a horizontal unit vector from the body yaw; at yaw 0 it is (-1, 0, 0).
			// side flips the offset for the left arm.
			Vec3 rightBody = new Vec3(-Math.cos(yawRad), 0.0, -Math.sin(yawRad));
			int side = (arm == HumanoidArm.RIGHT) ? 1 : -1;
			float swing = 0.0F;
			try {
				swing = holder.m_21324_(partialTicks);
			} catch (Exception ignored) {
			}
			// swing is clamped to 0..1. It lengthens the forward reach by up to 0.45 and lowers
			// the hand by up to 0.12.
			swing = Math.max(0.0F, Math.min(1.0F, swing));
			// パンチ中 (cnt1 > 0) は手を前に出し、cnt7 == 1 のときはさらに大きく出す
			float extraPunch = 0.0F;
			try {
				// cnt1 and cnt7 come from the holder's persistent data; if reading them throws,
				// extraPunch stays 0.
				double cnt1 = holder.getPersistentData().m_128459_("cnt1");
				double cnt7 = holder.getPersistentData().m_128459_("cnt7");
				if (cnt7 == 1.0 && cnt1 > 0.0)
					extraPunch = 0.35F;
				else if (cnt1 > 0.0)
					extraPunch = 0.15F;
			} catch (Exception ignored) {
			}
			// Worked reach: idle gives 0.48, a full swing gives 0.93, and a full swing with cnt1 >
			// 0 and cnt7 == 1 gives 1.28.
			float fwd = 0.48F + 0.45F * swing + extraPunch; // 前方への距離
			// The side offset is 0.31 along rightBody, negated for the left arm.
			float sideOff = 0.31F * side; // 左右移動
			// 振りに応じて少し下げる
			Vec3 hand = eye.m_82549_(look.m_82490_(fwd)).m_82549_(rightBody.m_82490_(sideOff))
					.m_82520_(0.0, -0.48 - 0.12 * swing, 0.0);
			return hand;
		} catch (Exception ignored) {
			// If anything above throws, the hand falls back to the holder position raised by 0.75
			// of m_20206_(), ignoring arm and swing.
			return holder.m_20182_().m_82520_(0.0, holder.m_20206_() * 0.75, 0.0);
		}
	}

	/** 色号4: 法線方向の面に広がる放射状ひび割れ + ドーム + 中心の点滅。 */
	private void renderShatter(GuraVisualEntity entity, PoseStack poseStack, MultiBufferSource buffer, float t, int lifetime) {
		// orbSkill 25 はひび割れテクスチャで描く
		if (entity.getOrbSkill() == 25) {
			renderVanillaCrack(entity, poseStack, buffer, t, lifetime);
			return;
		}
		// The radius target is never below 3 blocks, whatever getSize() returns.
		float maxR = Math.max(3.0F, entity.getSize());
		float seed = entity.getSeed();
		// oneShotAlpha here uses a 1.2-tick fade-in.
		float alpha = oneShotAlpha(t, lifetime, 1.2F);
		if (alpha <= 0.01F)
			return;
		// Progress eases out as 1-(1-p)², fast at first and then slowing. At p = 0.5 the ease is
		// 0.75, so maxR 4 gives radius 3, with a 0.8 floor for the first frames.
		float prog = Math.min(1.0F, t / lifetime);
		float ease = 1.0F - (1.0F - prog) * (1.0F - prog);
		float radius = Math.max(0.8F, maxR * ease);
		// 面法線 n (dirX/Y/Z) と面内の直交基底 u, v
		float nx = entity.getDirX();
		float ny = entity.getDirY();
		float nz = entity.getDirZ();
		float nl = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
		// A zero-length direction falls back to +Z as the plane normal, which also avoids dividing
		// by zero.
		if (nl < 1.0e-4F) {
			nx = 0.0F;
			ny = 0.0F;
			nz = 1.0F;
			nl = 1.0F;
		}
		nx /= nl;
		ny /= nl;
		nz /= nl;
		// u = (nz, 0, -nx) is horizontal and perpendicular to n, since its dot product with n is
		// nz*nx - nx*nz = 0. When n is vertical, u vanishes and is replaced by +X.
		float ux = nz, uy = 0.0F, uz = -nx;
		float ul = (float) Math.sqrt(ux * ux + uz * uz);
		if (ul < 1.0e-4F) {
			ux = 1.0F;
			uy = 0.0F;
			uz = 0.0F;
			ul = 1.0F;
		}
		ux /= ul;
		uz /= ul;
		// v = n × u completes the basis; for example, n = +Z gives u = +X and v = +Y.
		float vx = ny * uz - nz * uy, vy = nz * ux - nx * uz, vz = nx * uy - ny * ux;
		VertexConsumer c = buffer.m_6299_(WHITE);
		// 法線面内の放射ひび割れ
		drawShatterPlane(poseStack, buffer, c, radius, seed, t, alpha, nx, ny, nz, ux, uy, uz, vx, vy, vz, 14, 1.0F, 1.0F);
		// u を法線とする直交面の短く薄いひび割れ
		drawShatterPlane(poseStack, buffer, c, radius * 0.75F, seed + 11.1F, t, alpha * 0.42F, ux, uy, uz, nx, ny, nz, vx, vy, vz, 8, 0.62F, 0.55F);
		Vec3 center = entity.m_20182_();
		Matrix4f m = poseStack.m_85850_().m_252922_();
		// The dome base is 55% of the crack radius (at least 0.6), and its alpha is scaled by 1 -
		// prog, so the dome is gone by the end while the cracks still follow oneShotAlpha.
		float domeR = Math.max(0.6F, radius * 0.55F);
		drawDomeCap(buffer.m_6299_(WHITE), m, center, domeR, domeR * 0.65F, alpha * (1.0F - prog) * 0.35F,
				GLOW_C[0], GLOW_C[1], GLOW_C[2]);
		// 中心の点滅
		float flicker = 0.80F + 0.20F * (float) Math.sin(t * 7.1F + seed * 1.7F);
		// Size and alpha of the centre flash share the flicker factor, which ranges 0.6..1.0; the
		// second billboard is a fixed 1.9-wide halo.
		billboardAt(poseStack, buffer, 0.0F, 0.0F, 0.0F, 0.9F * flicker, alpha * 0.95F * flicker, HOT);
		billboardAt(poseStack, buffer, 0.0F, 0.0F, 0.0F, 1.9F, alpha * 0.18F * flicker, GLOW_C);
	}

	/**
	 * 色号4 + orbSkill 25 — ひび割れテクスチャを法線面に描く。
	 * 進行 25% で傾けた大きめの面、50% で反対に傾けた左右反転の最大の面を重ねる。
	 */
	private void renderVanillaCrack(GuraVisualEntity entity, PoseStack poseStack, MultiBufferSource buffer, float t, int lifetime) {
		float size = Math.max(3.0F, entity.getSize());
		float prog = Math.min(1.0F, t / lifetime);
		float alpha = oneShotAlpha(t, lifetime, 1.2F);
		if (alpha <= 0.01F)
			return;
		// The normal n and the basis u, v are built exactly as in renderShatter, with the same +Z
		// and +X fallbacks.
		float nx = entity.getDirX();
		float ny = entity.getDirY();
		float nz = entity.getDirZ();
		float nl = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
		if (nl < 1.0e-4F) {
			nx = 0.0F;
			ny = 0.0F;
			nz = 1.0F;
			nl = 1.0F;
		}
		nx /= nl;
		ny /= nl;
		nz /= nl;
		float ux = nz, uy = 0.0F, uz = -nx;
		float ul = (float) Math.sqrt(ux * ux + uz * uz);
		if (ul < 1.0e-4F) {
			ux = 1.0F;
			uy = 0.0F;
			uz = 0.0F;
			ul = 1.0F;
		}
		ux /= ul;
		uz /= ul;
		float vx = ny * uz - nz * uy, vy = nz * ux - nx * uz, vz = nx * uy - ny * ux;
		VertexConsumer c = buffer.m_6299_(VANILLA_CRACK);
		Matrix4f m = poseStack.m_85850_().m_252922_();
		// The first square, with side equal to size, is drawn from the start.
		drawCrackPlane(c, m, ux, uy, uz, vx, vy, vz, size * 0.5F, alpha, false);
		// Each later plane fades in over a quarter of the progress: (prog-0.25)*4 reaches 1 at
		// prog 0.5, and the largest plane reaches full strength at prog 0.75.
		if (prog >= 0.25F) {
			float a2 = (float) Math.toRadians(-22.5);
			drawCrackPlane(c, m, ux, uy, uz, vx, vy, vz, size * 0.75F, alpha * Math.min(1.0F, (prog - 0.25F) * 4.0F), false, a2);
		}
		if (prog >= 0.50F) {
			float a3 = (float) Math.toRadians(22.5);
			// The largest plane has half-size equal to size, so its side is 2*size; it is mirrored
			// in u and tilted the opposite way to the second plane.
			drawCrackPlane(c, m, ux, uy, uz, vx, vy, vz, size, alpha * Math.min(1.0F, (prog - 0.50F) * 4.0F), true, a3);
		}
	}

	/**
	 * Untilted form, with tilt 0.
	 */
	private static void drawCrackPlane(VertexConsumer c, Matrix4f m, float ux, float uy, float uz, float vx, float vy, float vz, float half, float alpha, boolean mirrorU) {
		drawCrackPlane(c, m, ux, uy, uz, vx, vy, vz, half, alpha, mirrorU, 0.0F);
	}

	/** ひび割れ 1 面 (u, v 面内で tilt だけ回した一辺 2*half の正方形、両面)。mirrorU で左右反転。 */
	private static void drawCrackPlane(VertexConsumer c, Matrix4f m, float ux, float uy, float uz, float vx, float vy, float vz, float half, float alpha, boolean mirrorU, float tilt) {
		// u and v are rotated by tilt inside their own plane; for example, tilt 22.5° gives ru =
		// 0.924u + 0.383v.
		float ca = (float) Math.cos(tilt);
		float sa = (float) Math.sin(tilt);
		float rux = ux * ca + vx * sa, ruy = uy * ca + vy * sa, ruz = uz * ca + vz * sa;
		float rvx = vx * ca - ux * sa, rvy = vy * ca - uy * sa, rvz = vz * ca - uz * sa;
		// mirrorU swaps the horizontal texture coordinates, flipping the crack image left to
		// right.
		float u0 = mirrorU ? 1.0F : 0.0F;
		float u1 = mirrorU ? 0.0F : 1.0F;
		// Corners run -ru-rv, +ru-rv, +ru+rv, -ru+rv around the origin and map to uv (0,0), (1,0),
		// (1,1), (0,1) unless mirrored.
		float x0 = -rux * half - rvx * half, y0 = -ruy * half - rvy * half, z0 = -ruz * half - rvz * half;
		float x1 = rux * half - rvx * half, y1 = ruy * half - rvy * half, z1 = ruz * half - rvz * half;
		float x2 = rux * half + rvx * half, y2 = ruy * half + rvy * half, z2 = ruz * half + rvz * half;
		float x3 = -rux * half + rvx * half, y3 = -ruy * half + rvy * half, z3 = -ruz * half + rvz * half;
		vQuad(c, m,
				x0, y0, z0, alpha, 1.0F, 1.0F, 1.0F, u0, 0.0F,
				x1, y1, z1, alpha, 1.0F, 1.0F, 1.0F, u1, 0.0F,
				x2, y2, z2, alpha, 1.0F, 1.0F, 1.0F, u1, 1.0F,
				x3, y3, z3, alpha, 1.0F, 1.0F, 1.0F, u0, 1.0F);
		// The same four corners in reverse order form the back face, so the square shows from both
		// sides.
		vQuad(c, m,
				x3, y3, z3, alpha, 1.0F, 1.0F, 1.0F, u0, 1.0F,
				x2, y2, z2, alpha, 1.0F, 1.0F, 1.0F, u1, 1.0F,
				x1, y1, z1, alpha, 1.0F, 1.0F, 1.0F, u1, 0.0F,
				x0, y0, z0, alpha, 1.0F, 1.0F, 1.0F, u0, 0.0F);
	}

	/**
	 * 基底 a, b の面内に rays 本の放射状ひび割れを描く。各線はジグザグに曲がり、
	 * 法線 n 方向にも少しうねる。一部の線は途中から枝分かれする。
	 */
	private void drawShatterPlane(PoseStack poseStack, MultiBufferSource buffer, VertexConsumer c, float radius, float seed, float t, float alpha, float nx, float ny, float nz, float ax, float ay, float az, float bx, float by, float bz, int rays, float lenScale, float alphaScale) {
		// Rays are spaced evenly at 2π/rays and rotated by seed*0.37. Each ray's length is 62–100%
		// of radius from hash01, times lenScale.
		for (int f = 0; f < rays; f++) {
			double baseA = Math.PI * 2.0 * f / rays + seed * 0.37;
			float len = radius * (0.62F + hash01(seed * 1.9F + f * 8.3F) * 0.38F) * lenScale;
			// strobe ranges 0.36..1.0, and the f*1.85 term puts each ray at a different phase.
			float strobe = 0.68F + 0.32F * (float) Math.sin(t * 6.2F + f * 1.85F + seed);
			float fa = alpha * alphaScale * strobe;
			if (fa <= 0.015F)
				continue; // ほぼ見えない線は描かない
			// The consumer is fetched again for each ray and after each branch, because
			// billboardAt requests the GLOW type from the same buffer source in between.
			c = buffer.m_6299_(WHITE);
			int segs = 9;
			float px = 0.0F;
			float py = 0.0F;
			float pz = 0.0F;
			// prevAng is a random walk. Each node adds up to ±0.14 rad, scaled from about 0.68
			// near the root to 1.3 at the tip, so rays bend more toward their ends.
			float prevAng = (float) baseA;
			for (int i = 1; i <= segs; i++) {
				float fr = i / (float) segs;
				float jitter = (hash01(seed + f * 13.7F + i * 6.1F) - 0.5F) * 0.28F;
				prevAng += jitter * (0.60F + fr * 0.70F);
				// 面内の放射方向 (a*cos + b*sin) に、法線方向の小さなうねりを足す
				float depth = (hash01(seed * 2.3F + f * 4.2F + i * 7.9F) - 0.5F) * len * 0.07F;
				// depth moves the node by at most ±3.5% of len along the normal; rr puts node i at
				// i/9 of len from the origin.
				float rr = len * fr;
				float qx = (ax * (float) Math.cos(prevAng) + bx * (float) Math.sin(prevAng)) * rr + nx * depth;
				float qy = (ay * (float) Math.cos(prevAng) + by * (float) Math.sin(prevAng)) * rr + ny * depth;
				float qz = (az * (float) Math.cos(prevAng) + bz * (float) Math.sin(prevAng)) * rr + nz * depth;
				// Width tapers to 28% at the tip: with fr = 1, coreW = 0.038*0.28 + 0.012 ≈ 0.0226
				// and glowW ≈ 0.0636.
				float taper = 1.0F - fr * 0.72F;
				float coreW = 0.038F * taper + 0.012F; // 芯の幅
				float glowW = 0.12F * taper + 0.030F; // グローの幅
				// Both ribbons widen along segment × n, so they lie flat in the crack plane apart
				// from the small depth wobble.
				ribbon3D(c, poseStack.m_85850_().m_252922_(), px, py, pz, qx, qy, qz, nx, ny, nz, coreW, fa, CORE);
				ribbon3D(c, poseStack.m_85850_().m_252922_(), px, py, pz, qx, qy, qz, nx, ny, nz, glowW, fa * 0.32F, GLOW_C);
				// Branches start only at node 4 and only when the ray's hash exceeds 0.45, so a
				// given seed always branches the same rays.
				if (i == 4 && hash01(seed + f * 3.3F) > 0.45F) { // 4 節目から分岐する細い枝
					// A branch turns ±0.65 rad from the current ray angle, with the side chosen by
					// another hash; its length is about 27–38% of len.
					double branchA = prevAng + (hash01(seed + f * 9.1F) > 0.5 ? 0.65 : -0.65);
					float brLen = len * 0.38F * (0.7F + hash01(seed + f * 5.5F) * 0.3F);
					int brSegs = 4;
					float bpx = qx;
					float bpy = qy;
					float bpz = qz;
					float bAng = (float) branchA;
					// Branch nodes are offset from the fork point q using the same plane basis and
					// normal wobble as the main ray, with their own ±0.15 rad walk.
					for (int s = 1; s <= brSegs; s++) {
						float bfr = s / (float) brSegs;
						bAng += (hash01(seed + f * 11.0F + s * 2.0F) - 0.5F) * 0.30F;
						float brDepth = (hash01(seed + f * 6.0F + s * 3.0F) - 0.5F) * brLen * 0.08F;
						float brr = brLen * bfr;
						float nqx = (ax * (float) Math.cos(bAng) + bx * (float) Math.sin(bAng)) * brr + nx * brDepth + qx;
						float nqy = (ay * (float) Math.cos(bAng) + by * (float) Math.sin(bAng)) * brr + ny * brDepth + qy;
						float nqz = (az * (float) Math.cos(bAng) + bz * (float) Math.sin(bAng)) * brr + nz * brDepth + qz;
						// Branch width tapers to 15% at its end.
						float bt = 1.0F - bfr * 0.85F;
						ribbon3D(c, poseStack.m_85850_().m_252922_(), bpx, bpy, bpz, nqx, nqy, nqz, nx, ny, nz, coreW * 0.65F * bt, fa * 0.85F, CORE);
						ribbon3D(c, poseStack.m_85850_().m_252922_(), bpx, bpy, bpz, nqx, nqy, nqz, nx, ny, nz, glowW * 0.60F * bt, fa * 0.28F, GLOW_C);
						bpx = nqx;
						bpy = nqy;
						bpz = nqz;
					}
					billboardAt(poseStack, buffer, bpx, bpy, bpz, 0.22F, fa * 0.55F, HOT);
					c = buffer.m_6299_(WHITE);
				}
				// The next main segment starts from this node, not from the branch end.
				px = qx;
				py = qy;
				pz = qz;
			}
			billboardAt(poseStack, buffer, px, py, pz, 0.28F, fa * 0.6F, HOT); // 先端の光点
		}
	}

	/** 線分 (p0-p1) を、線分と wn の外積方向に幅 width だけ広げた両面の帯として描く。 */
	private static void ribbon3D(VertexConsumer c, Matrix4f m,
	                             float x0, float y0, float z0, float x1, float y1, float z1,
	                             float wnx, float wny, float wnz, float width, float alpha, float[] col) {
		// Degenerate segments, near-invisible alpha and hair-thin widths produce nothing.
		float dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
		float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (len < 1.0e-4F || alpha <= 0.01F || width <= 0.004F)
			return;
		// 広げる方向 = (d × wn) / |d|
		float sx = (dy * wnz - dz * wny) / len;
		float sy = (dz * wnx - dx * wnz) / len;
		float sz = (dx * wny - dy * wnx) / len;
		float sl = (float) Math.sqrt(sx * sx + sy * sy + sz * sz);
		if (sl < 1.0e-4F)
			return;
		// The side vector is rescaled to half the width, so the ribbon spans width in total.
		sx = sx / sl * width * 0.5F;
		sy = sy / sl * width * 0.5F;
		sz = sz / sl * width * 0.5F;
		float r = col[0], g = col[1], b = col[2];
		// u runs 0..1 along the segment and v across it; the second quad repeats the corners in
		// reverse order for the back face.
		vQuad(c, m,
				x0 - sx, y0 - sy, z0 - sz, alpha, r, g, b, 0.0F, 0.0F,
				x0 + sx, y0 + sy, z0 + sz, alpha, r, g, b, 0.0F, 1.0F,
				x1 + sx, y1 + sy, z1 + sz, alpha, r, g, b, 1.0F, 1.0F,
				x1 - sx, y1 - sy, z1 - sz, alpha, r, g, b, 1.0F, 0.0F);
		vQuad(c, m,
				x1 - sx, y1 - sy, z1 - sz, alpha, r, g, b, 1.0F, 0.0F,
				x1 + sx, y1 + sy, z1 + sz, alpha, r, g, b, 1.0F, 1.0F,
				x0 + sx, y0 + sy, z0 + sz, alpha, r, g, b, 0.0F, 1.0F,
				x0 - sx, y0 - sy, z0 - sz, alpha, r, g, b, 0.0F, 0.0F);
	}

	/** 色号2: 法線方向の面に広がる多重リング + 後追いの第2波 + 放射状の短い線 + 初期フラッシュ。 */
	private void renderRing(GuraVisualEntity entity, PoseStack poseStack, MultiBufferSource buffer, float t, int lifetime) {
		float maxR = Math.max(2.0F, entity.getSize());
		float seed = entity.getSeed();
		float prog = Math.min(1.0F, t / lifetime);
		float ease = 1.0F - (1.0F - prog) * (1.0F - prog);
		float alpha = oneShotAlpha(t, lifetime, 1.5F);
		if (alpha <= 0.01F)
			return;
		float qx = entity.getDirX();
		float qy = entity.getDirY();
		float qz = entity.getDirZ();
		float ql = (float) Math.sqrt(qx * qx + qy * qy + qz * qz);
		if (ql < 1.0e-4F) {
			qx = 0;
			qy = 0;
			qz = 1;
			ql = 1;
		} // 方向が無ければ +Z を法線にする
		qx /= ql;
		qy /= ql;
		qz /= ql;
		float ux = qz, uy = 0.0F, uz = -qx; // 法線に直交する水平方向
		float ul = (float) Math.sqrt(ux * ux + uz * uz);
		if (ul < 1.0e-4F) {
			ux = 1;
			uy = 0;
			uz = 0;
			ul = 1;
		}
		ux /= ul;
		uz /= ul;
		float vx = qy * uz - qz * uy, vy = qz * ux - qx * uz, vz = qx * uy - qy * ux; // v = q × u
		VertexConsumer c = buffer.m_6299_(WHITE);
		Matrix4f m = poseStack.m_85850_().m_252922_();
		// The radius follows the eased progress with a 0.5 floor. waveA also fades as 1 - prog²,
		// giving 0.75 at prog 0.5.
		float r = Math.max(0.5F, maxR * ease);
		float waveA = alpha * (1.0F - prog * prog);
		// The segment count is 3 per block of radius, clamped to 40..96; r = 20 gives 60.
		int segs = (int) Math.min(96, Math.max(40, r * 3));
		// Three bands share the same radius: 1.0r–0.78r in DEEP, 0.88r–0.70r in GLOW_C, and a thin
		// 1.0r–0.96r edge whose alpha flickers between 0.32 and 1.0 of waveA.
		drawRingInPlane(c, m, r, r * 0.78F, segs, waveA * 0.45F, DEEP, ux, uy, uz, vx, vy, vz); // 深い青 (外側・太い)
		drawRingInPlane(c, m, r * 0.88F, r * 0.70F, segs, waveA * 0.65F, GLOW_C, ux, uy, uz, vx, vy, vz);
		drawRingInPlane(c, m, r, r * 0.96F, segs, waveA * flick(t, seed), HOT, ux, uy, uz, vx, vy, vz); // 最外縁 (点滅)
		// 遅れて広がる第2波
		float prog2 = Math.max(0.0F, prog * 1.4F - 0.28F);
		// prog2 = 1.4*prog - 0.28 starts growing at prog 0.2 and reaches 1 near prog 0.914; after
		// that the second wave is dropped.
		if (prog2 < 1.0F) {
			float r2 = Math.max(0.5F, maxR * prog2);
			drawRingInPlane(c, m, r2, r2 * 0.84F, segs, waveA * 0.28F * (1.0F - prog2), GLOW_C, ux, uy, uz, vx, vy, vz);
		}
		// リング縁から外へ伸びる短い線 (8 本、明滅で一部は消える)
		for (int i = 0; i < 8; i++) {
			// Spokes run radially from 0.88r to 1.18r and are widened along the normal q, so they
			// lie in the ring plane. A spoke is skipped while its fl is under 0.4.
			double a = Math.PI * 2.0 * i / 8 + seed * 0.5;
			float ca = (float) Math.cos(a), sa = (float) Math.sin(a);
			float fl = 0.5F + 0.5F * (float) Math.sin(t * 3.6F + i * 2.2F + seed);
			if (fl < 0.4F)
				continue;
			float x0 = (ux * ca + vx * sa) * r * 0.88F, y0 = (uy * ca + vy * sa) * r * 0.88F, z0 = (uz * ca + vz * sa) * r * 0.88F;
			float x1 = (ux * ca + vx * sa) * r * 1.18F, y1 = (uy * ca + vy * sa) * r * 1.18F, z1 = (uz * ca + vz * sa) * r * 1.18F;
			ribbon3D(c, m, x0, y0, z0, x1, y1, z1, qx, qy, qz, 0.055F, waveA * fl, CORE);
		}
		// 序盤だけの白いフラッシュ
		float flash = Math.max(0.0F, 1.0F - prog * 3.2F);
		// flash = 1 - 3.2*prog falls below the 0.02 cutoff after prog ≈ 0.306; the quad is
		// maxR*0.55*flash + 0.5 wide.
		if (flash > 0.02F)
			billboardAt(poseStack, buffer, 0.0F, 0.0F, 0.0F, maxR * 0.55F * flash + 0.5F, alpha * flash, HOT);
	}

	/** 直交基底 (u, v) の面内に、内外半径で挟まれたリング帯を描く。内側ほど薄くなる。 */
	private static void drawRingInPlane(VertexConsumer c, Matrix4f m, float outer, float inner, int segs, float alpha, float[] col, float ux, float uy, float uz, float vx, float vy, float vz) {
		// Colour-array form, which unpacks col into r, g, b.
		drawRingInPlane(c, m, outer, inner, segs, alpha, col[0], col[1], col[2], ux, uy, uz, vx, vy, vz);
	}

	private static void drawRingInPlane(VertexConsumer c, Matrix4f m, float outer, float inner, int segs, float alpha, float r, float g, float b, float ux, float uy, float uz, float vx, float vy, float vz) {
		// Rings that are too faint or too small are skipped entirely.
		if (alpha <= 0.01F || outer <= 0.2F || inner <= 0.05F)
			return;
		for (int i = 0; i < segs; i++) {
			// Each of the segs slices is a quad between angles a0 and a1 on the outer and inner
			// circles, positioned as u*cos + v*sin.
			double a0 = Math.PI * 2.0 * i / segs, a1 = Math.PI * 2.0 * (i + 1) / segs;
			float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0), c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
			float[] o0 = { ux * c0 * outer + vx * s0 * outer, uy * c0 * outer + vy * s0 * outer, uz * c0 * outer + vz * s0 * outer };
			float[] o1 = { ux * c1 * outer + vx * s1 * outer, uy * c1 * outer + vy * s1 * outer, uz * c1 * outer + vz * s1 * outer };
			float[] i0 = { ux * c0 * inner + vx * s0 * inner, uy * c0 * inner + vy * s0 * inner, uz * c0 * inner + vz * s0 * inner };
			float[] i1 = { ux * c1 * inner + vx * s1 * inner, uy * c1 * inner + vy * s1 * inner, uz * c1 * inner + vz * s1 * inner };
			// The u coordinate wraps three times around the ring, and inner vertices get 60% of
			// the alpha.
			float u0 = i / (float) segs * 3.0F, u1 = (i + 1) / (float) segs * 3.0F;
			vQuad(c, m,
					o0[0], o0[1], o0[2], alpha, r, g, b, u0, 0.0F,
					o1[0], o1[1], o1[2], alpha, r, g, b, u1, 0.0F,
					i1[0], i1[1], i1[2], alpha * 0.6F, r, g, b, u1, 1.0F,
					i0[0], i0[1], i0[2], alpha * 0.6F, r, g, b, u0, 1.0F);
			// Same slice with the corner order reversed, for the back face.
			vQuad(c, m,
					i0[0], i0[1], i0[2], alpha * 0.6F, r, g, b, u0, 1.0F,
					i1[0], i1[1], i1[2], alpha * 0.6F, r, g, b, u1, 1.0F,
					o1[0], o1[1], o1[2], alpha, r, g, b, u1, 0.0F,
					o0[0], o0[1], o0[2], alpha, r, g, b, u0, 0.0F);
		}
	}

	/** 地面 (XZ 平面) のひび割れ: 10 本の放射線 + 中心の点滅 + 広がる 2 本のリング帯。 */
	private void renderCrack(GuraVisualEntity entity, PoseStack poseStack, MultiBufferSource buffer, float t, int lifetime) {
		float maxR = Math.max(3.0F, entity.getSize());
		// w has a floor of 0.06 and sizes only the centre flash and the bands' starting radius.
		float w = Math.max(0.06F, entity.getWidth());
		float seed = entity.getSeed();
		float alpha = oneShotAlpha(t, lifetime, 1.5F);
		if (alpha <= 0.01F)
			return;
		float prog = Math.min(1.0F, t / lifetime);
		float ease = 1.0F - (1.0F - prog) * (1.0F - prog);
		float radius = Math.max(0.6F, maxR * ease);
		VertexConsumer c = buffer.m_6299_(WHITE);
		Matrix4f m = poseStack.m_85850_().m_252922_();
		int fissures = 10;
		for (int f = 0; f < fissures; f++) {
			// Ten fissures are spaced evenly and rotated by seed*0.3; each is 60–100% of the eased
			// radius long.
			double baseA = Math.PI * 2.0 * f / fissures + seed * 0.3;
			float len = radius * (0.60F + hash01(seed * 1.2F + f * 7.2F) * 0.40F);
			float strobe = 0.60F + 0.40F * (float) Math.sin(t * 4.0F + f * 1.6F + seed);
			float fa = alpha * strobe;
			if (fa <= 0.02F)
				continue;
			c = buffer.m_6299_(WHITE);
			int segs = 6;
			float x = 0.0F;
			float z = 0.0F;
			for (int i = 1; i <= segs; i++) {
				float fr = i / (float) segs;
				// Unlike the shatter rays, each node's angle is an independent ±0.175 rad offset
				// from baseA, not a running walk, so fissures zigzag around a straight heading.
				float ang = (float) baseA + (hash01(seed + f * 9.0F + i * 5.0F) - 0.5F) * 0.35F;
				float nx = (float) Math.cos(ang) * len * fr;
				float nz = (float) Math.sin(ang) * len * fr;
				// Widths taper to 40% at the tip; the glow is 0.14 wide at its root against 0.05
				// for the core.
				float taper = 1.0F - fr * 0.60F;
				// 地面から少し浮かせた芯とグロー
				ribbonFlat(c, m, x, 0.11F, z, nx, 0.11F, nz, 0.050F * taper, fa, CORE);
				ribbonFlat(c, m, x, 0.09F, z, nx, 0.09F, nz, 0.140F * taper, fa * 0.28F, GLOW_C);
				x = nx;
				z = nz;
			}
			billboardAt(poseStack, buffer, x, 0.25F, z, 0.32F, fa * 0.6F, HOT);
		}
		// 中心の点滅
		float flicker = 0.75F + 0.25F * (float) Math.sin(t * 5.3F + seed * 1.5F);
		// The centre flash floats at height 0.5. Its size is w*5 times a flicker of 0.5..1.0, so
		// the default w of 0.06 gives at most 0.3.
		billboardAt(poseStack, buffer, 0.0F, 0.5F, 0.0F, w * 5.0f * flicker, alpha * 0.85F * flicker, HOT);
		// 広がるリング帯 2 本 (2 本目は少し遅れて出る)
		for (int k = 0; k < 2; k++) {
			// Band k is live while q = 1.6*prog - 0.33k lies in 0..1: band 0 until prog 0.625, and
			// band 1 from about 0.206 to 0.831.
			float q = prog * 1.6f - k * 0.33f;
			if (q < 0.0f || q > 1.0f)
				continue;
			// Each band starts at radius 2w and grows by maxR over its span. It is 17% of its
			// radius thick and sits at height 0.12 or 0.16.
			float rr = w * 2.0f + q * maxR;
			drawBand(buffer.m_6299_(WHITE), m, 0.12f + k * 0.04f, rr, rr * 0.83f, 44, alpha * (1.0f - q) * 0.5f, GLOW_C);
		}
	}

	/** 色号3: 上昇しながら広がる衝撃波リング 4 本 + ドーム + 序盤のフラッシュ。 */
	private void renderShock(GuraVisualEntity entity, PoseStack poseStack, MultiBufferSource buffer, float t, int lifetime) {
		float maxR = Math.max(2.0F, entity.getSize());
		float prog = Math.min(1.0F, t / lifetime);
		float alpha = oneShotAlpha(t, lifetime, 1.5F);
		if (alpha <= 0.01F)
			return;
		Vec3 center = entity.m_20182_();
		VertexConsumer c = buffer.m_6299_(WHITE);
		Matrix4f m = poseStack.m_85850_().m_252922_();
		// 少しずつ遅れて出るリング 4 本 (先頭だけ白)
		for (int k = 0; k < 4; k++) {
			// Ring k is live while q = 1.3*prog - 0.11k lies in 0..1: ring 0 ends at prog ≈ 0.769,
			// and ring 3 starts at prog ≈ 0.254.
			float q = prog * 1.3f - k * 0.11f;
			if (q < 0.0f || q > 1.0f)
				continue;
			float rr = Math.max(0.5f, maxR * q);
			// Rings rise as they expand; maxR 5 and q 0.5 give radius 2.5 at height 0.28 +
			// 0.5*5*0.38 = 1.23.
			float y = 0.28f + q * maxR * 0.38f;
			drawBand(c, m, y, rr, rr * 0.86f, 48, alpha * (1.0f - q) * 0.55f, k == 0 ? HOT : GLOW_C);
		}
		// 広がりながら消えるドーム
		float domeR = Math.max(0.6F, maxR * (0.45F + prog * 0.55F));
		drawDomeCap(c, m, center, domeR, maxR * 0.50F * prog + 0.45F, alpha * (1.0F - prog) * 0.90F,
				GLOW_C[0], GLOW_C[1], GLOW_C[2]);
		// 序盤だけの白いフラッシュ
		float flash = Math.max(0.0F, 1.0F - prog * 2.6F);
		if (flash > 0.02F)
			billboardAt(poseStack, buffer, 0.0F, 0.9F, 0.0F, maxR * 0.85F * flash + 0.8F, alpha * flash, HOT);
	}

	/** 単発演出のアルファ: ramp tick でフェードイン、寿命の 65% からフェードアウト。 */
	private static float oneShotAlpha(float t, int lifetime, float ramp) {
		// Worked example with lifetime 20 and ramp 1.5: fade-out starts at 13, t 0.75 gives 0.5, t
		// 10 gives 1, and t 16.5 gives 3.5/7 = 0.5. The floor of 1 on the denominator keeps very
		// short lifetimes from dividing by a tiny span.
		float fadeStart = lifetime * 0.65F;
		float a;
		if (t < ramp)
			a = t / ramp;
		else if (t < fadeStart)
			a = 1.0F;
		else
			a = Math.max(0.0F, (lifetime - t) / Math.max(1.0F, lifetime - fadeStart));
		return Math.max(0.0F, Math.min(1.0F, a));
	}

	/**
	 * Orb alpha is a linear rise over the first 3 ticks and a linear fall over the last 12,
	 * whichever is lower; for lifetime 2 at t 1 this gives min(1/3, 1/12) ≈ 0.083.
	 */
	private static float followAlpha(float t, int lifetime) {
		float remaining = lifetime - t;
		float a = (t < 3.0F) ? t / 3.0F : 1.0F;
		if (remaining < 12.0F)
			a = Math.min(a, Math.max(0.0F, remaining / 12.0F));
		return Math.max(0.0F, Math.min(1.0F, a));
	}

	/**
	 * Flicker factor between 0.32 and 1.0, phase-shifted by the seed.
	 */
	private static float flick(float t, float seed) {
		return 0.66F + 0.34F * (float) Math.sin(t * 3.4F + seed * 1.4F);
	}

	/**
	 * Pseudo-random value in [0, 1): the sine of the scaled input times a large factor, keeping
	 * only the fractional part. x - floor(x) stays in range for negative x too, and equal inputs
	 * give equal outputs, so seeded shapes hold still between frames.
	 */
	private static float hash01(float n) {
		float x = (float) Math.sin(n * 127.1F) * 43758.5453F;
		return x - (float) Math.floor(x);
	}

	/** 水平な太さ width の両面リボンを張る。割れ目のジグザグ線用。 */
	private static void ribbonFlat(VertexConsumer c, Matrix4f m, float x0, float y0, float z0, float x1, float y1, float z1, float width, float alpha, float[] col) {
		// Only the horizontal length counts, so segments shorter than 0.02 in XZ are skipped even
		// if they climb in y.
		float dx = x1 - x0, dz = z1 - z0;
		float len = (float) Math.sqrt(dx * dx + dz * dz);
		if (len < 0.02F || alpha <= 0.01F || width <= 0.005F)
			return;
		// (-dz, dx)/len is the horizontal perpendicular, so the ribbon always widens in XZ and
		// keeps each end's own y.
		float nx = -dz / len, nz = dx / len;
		float hw = width * 0.5F;
		float r = col[0], g = col[1], b = col[2];
		vQuad(c, m,
				x0 - nx * hw, y0, z0 - nz * hw, alpha, r, g, b, 0.0F, 0.0F,
				x0 + nx * hw, y0, z0 + nz * hw, alpha, r, g, b, 0.0F, 1.0F,
				x1 + nx * hw, y1, z1 + nz * hw, alpha, r, g, b, 1.0F, 1.0F,
				x1 - nx * hw, y1, z1 - nz * hw, alpha, r, g, b, 1.0F, 0.0F);
		vQuad(c, m,
				x1 - nx * hw, y1, z1 - nz * hw, alpha, r, g, b, 1.0F, 0.0F,
				x1 + nx * hw, y1, z1 + nz * hw, alpha, r, g, b, 1.0F, 1.0F,
				x0 + nx * hw, y0, z0 + nz * hw, alpha, r, g, b, 0.0F, 1.0F,
				x0 - nx * hw, y0, z0 - nz * hw, alpha, r, g, b, 0.0F, 0.0F);
	}

	/** カメラ向きのビルボードをローカル座標 (x,y,z) に描く。 */
	private void billboardAt(PoseStack poseStack, MultiBufferSource buffer, float x, float y, float z, float size, float alpha, float[] col) {
		if (alpha <= 0.01F || size <= 0.05F)
			return;
		// The translation and the rotation by this.f_114476_.m_253208_() are bracketed by m_85836_
		// and m_85849_, the same pairing renderOrb uses around each hand.
		poseStack.m_85836_();
		poseStack.m_252880_(x, y, z);
		poseStack.m_252781_(this.f_114476_.m_253208_());
		Matrix4f m = poseStack.m_85850_().m_252922_();
		VertexConsumer c = buffer.m_6299_(GLOW);
		// size is the full side of the quad; its corners sit at ±size/2 in the rotated XY plane.
		float h = size * 0.5F;
		vQuad(c, m,
				-h, -h, 0, alpha, col[0], col[1], col[2], 0.0F, 0.0F,
				h, -h, 0, alpha, col[0], col[1], col[2], 1.0F, 0.0F,
				h, h, 0, alpha, col[0], col[1], col[2], 1.0F, 1.0F,
				-h, h, 0, alpha, col[0], col[1], col[2], 0.0F, 1.0F);
		poseStack.m_85849_();
	}

	/**
	 * Colour-array form, which unpacks col into r, g, b.
	 */
	private static void drawBand(VertexConsumer c, Matrix4f m, float yOff, float outer, float inner, int segs, float alpha, float[] col) {
		drawBand(c, m, yOff, outer, inner, segs, alpha, col[0], col[1], col[2]);
	}

	/**
	 * Horizontal counterpart of drawRingInPlane: circles in XZ at height yOff, with the same
	 * thresholds, three-fold u wrap, 0.6 inner alpha and back faces.
	 */
	private static void drawBand(VertexConsumer c, Matrix4f m, float yOff, float outer, float inner, int segs, float alpha, float r, float g, float b) {
		if (alpha <= 0.01F || outer <= 0.2F || inner <= 0.05F)
			return;
		for (int i = 0; i < segs; i++) {
			double a0 = Math.PI * 2.0 * i / segs, a1 = Math.PI * 2.0 * (i + 1) / segs;
			float[] o0 = { (float) Math.cos(a0) * outer, yOff, (float) Math.sin(a0) * outer };
			float[] o1 = { (float) Math.cos(a1) * outer, yOff, (float) Math.sin(a1) * outer };
			float[] i0 = { (float) Math.cos(a0) * inner, yOff, (float) Math.sin(a0) * inner };
			float[] i1 = { (float) Math.cos(a1) * inner, yOff, (float) Math.sin(a1) * inner };
			float u0 = i / (float) segs * 3.0F, u1 = (i + 1) / (float) segs * 3.0F;
			vQuad(c, m,
					o0[0], o0[1], o0[2], alpha, r, g, b, u0, 0.0F,
					o1[0], o1[1], o1[2], alpha, r, g, b, u1, 0.0F,
					i1[0], i1[1], i1[2], alpha * 0.6F, r, g, b, u1, 1.0F,
					i0[0], i0[1], i0[2], alpha * 0.6F, r, g, b, u0, 1.0F);
			vQuad(c, m,
					i0[0], i0[1], i0[2], alpha * 0.6F, r, g, b, u0, 1.0F,
					i1[0], i1[1], i1[2], alpha * 0.6F, r, g, b, u1, 1.0F,
					o1[0], o1[1], o1[2], alpha, r, g, b, u1, 0.0F,
					o0[0], o0[1], o0[2], alpha, r, g, b, u0, 0.0F);
		}
	}

	/**
	 * 球殻を描く。頂点ごとのアルファはカメラから見た縁ほど濃くなる (baseAlpha + rimWeight * rim^2)。
	 */
	private void drawShell(VertexConsumer c, Matrix4f m, Vec3 center, float centerY, float radius, float alpha, float r, float g, float b, float baseAlpha, float rimWeight) {
		// Nothing is drawn if the camera position cannot be read, because every vertex alpha
		// depends on it.
		if (alpha <= 0.01F || radius <= 0.2F)
			return;
		Vec3 camPos;
		try {
			camPos = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
		} catch (Exception e) {
			return;
		}
		// 8 latitude by 16 longitude cells, each drawn as a front and a back quad, gives 256 quads
		// per shell.
		final int latSegs = 8, longSegs = 16;
		for (int j = 0; j < latSegs; j++) {
			double th0 = Math.PI * j / latSegs, th1 = Math.PI * (j + 1) / latSegs;
			for (int i = 0; i < longSegs; i++) {
				double ph0 = Math.PI * 2.0 * i / longSegs, ph1 = Math.PI * 2.0 * (i + 1) / longSegs;
				// Cell corners come from ballPoint at theta j·π/8 and phi i·2π/16; centerY lifts
				// the sphere.
				float[] q00 = ballPoint(radius, centerY, th0, ph0), q10 = ballPoint(radius, centerY, th0, ph1);
				float[] q11 = ballPoint(radius, centerY, th1, ph1), q01 = ballPoint(radius, centerY, th1, ph0);
				float a00 = ballAlpha(camPos, center, centerY, q00, radius, alpha, baseAlpha, rimWeight);
				float a10 = ballAlpha(camPos, center, centerY, q10, radius, alpha, baseAlpha, rimWeight);
				float a11 = ballAlpha(camPos, center, centerY, q11, radius, alpha, baseAlpha, rimWeight);
				float a01 = ballAlpha(camPos, center, centerY, q01, radius, alpha, baseAlpha, rimWeight);
				// u wraps three times around the sphere and v runs from pole to pole.
				float u0 = i / (float) longSegs * 3.0F, u1 = (i + 1) / (float) longSegs * 3.0F;
				float v0 = (float) j / latSegs, v1 = (float) (j + 1) / latSegs;
				vQuad(c, m, q00[0], q00[1], q00[2], a00, r, g, b, u0, v0, q10[0], q10[1], q10[2], a10, r, g, b, u1, v0, q11[0], q11[1], q11[2], a11, r, g, b, u1, v1, q01[0], q01[1], q01[2], a01, r, g, b, u0, v1);
				vQuad(c, m, q01[0], q01[1], q01[2], a01, r, g, b, u0, v1, q11[0], q11[1], q11[2], a11, r, g, b, u1, v1, q10[0], q10[1], q10[2], a10, r, g, b, u1, v0, q00[0], q00[1], q00[2], a00, r, g, b, u0, v0);
			}
		}
	}

	/** 上半分のドーム (底面半径 radius、高さ height)。アルファは drawShell と同じ縁強調。 */
	private void drawDomeCap(VertexConsumer c, Matrix4f m, Vec3 center, float radius, float height, float alpha, float r, float g, float b) {
		if (alpha <= 0.01F || radius <= 0.2F)
			return;
		Vec3 camPos;
		try {
			camPos = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
		} catch (Exception e) {
			return;
		}
		final int latSegs = 4, longSegs = 20; // 頂点から赤道まで 0-90 度を 4 分割
		for (int j = 0; j < latSegs; j++) {
			double th0 = (Math.PI / 2) * j / latSegs, th1 = (Math.PI / 2) * (j + 1) / latSegs;
			for (int i = 0; i < longSegs; i++) {
				double ph0 = Math.PI * 2.0 * i / longSegs, ph1 = Math.PI * 2.0 * (i + 1) / longSegs;
				float[] q00 = domePoint(radius, height, th0, ph0), q10 = domePoint(radius, height, th0, ph1);
				float[] q11 = domePoint(radius, height, th1, ph1), q01 = domePoint(radius, height, th1, ph0);
				// Dome vertex alpha uses a fixed base of 0.04 and a rim weight of 0.5, with
				// centerY 0.
				float a00 = ballAlpha(camPos, center, 0.0F, q00, radius, alpha, 0.04F, 0.5F);
				float a10 = ballAlpha(camPos, center, 0.0F, q10, radius, alpha, 0.04F, 0.5F);
				float a11 = ballAlpha(camPos, center, 0.0F, q11, radius, alpha, 0.04F, 0.5F);
				float a01 = ballAlpha(camPos, center, 0.0F, q01, radius, alpha, 0.04F, 0.5F);
				float u0 = i / (float) longSegs * 3.0F, u1 = (i + 1) / (float) longSegs * 3.0F;
				float v0 = (float) j / latSegs, v1 = (float) (j + 1) / latSegs;
				vQuad(c, m, q00[0], q00[1], q00[2], a00, r, g, b, u0, v0, q10[0], q10[1], q10[2], a10, r, g, b, u1, v0, q11[0], q11[1], q11[2], a11, r, g, b, u1, v1, q01[0], q01[1], q01[2], a01, r, g, b, u0, v1);
				vQuad(c, m, q01[0], q01[1], q01[2], a01, r, g, b, u0, v1, q11[0], q11[1], q11[2], a11, r, g, b, u1, v1, q10[0], q10[1], q10[2], a10, r, g, b, u1, v0, q00[0], q00[1], q00[2], a00, r, g, b, u0, v0);
			}
		}
	}

	/**
	 * theta 0 is the top (y = radius + centerY), theta π is the bottom, and phi turns around Y.
	 */
	private static float[] ballPoint(float radius, float centerY, double theta, double phi) {
		return new float[]{
				(float) (Math.sin(theta) * Math.cos(phi)) * radius,
				(float) Math.cos(theta) * radius + centerY,
				(float) (Math.sin(theta) * Math.sin(phi)) * radius};
	}

	/** ドーム上の点 (極 = (0,height,0)、赤道 = 半径 radius、y=0) */
	private static float[] domePoint(float radius, float height, double theta, double phi) {
		// ring = sin(theta) scales the circle; theta π/4 gives 0.707*radius at height
		// 0.707*height.
		float ring = (float) Math.sin(theta);
		return new float[]{
				(float) Math.cos(phi) * ring * radius,
				(float) Math.cos(theta) * height,
				(float) Math.sin(phi) * ring * radius};
	}

	/** 視線と面の向きが揃うほど薄く、縁 (視線に直交) ほど濃くなるアルファ */
	private static float ballAlpha(Vec3 cam, Vec3 center, float centerY, float[] local, float radius, float alpha, float baseAlpha, float rimWeight) {
		// local[1] - centerY removes the lift, so the offset is measured from the sphere centre.
		float ox = local[0], oy = local[1] - centerY, oz = local[2]; // 球中心からのオフセット
		double wx = center.f_82479_ + ox - cam.f_82479_;
		double wy = center.f_82480_ + oy - cam.f_82480_;
		double wz = center.f_82481_ + oz - cam.f_82481_;
		double dist = Math.sqrt(wx * wx + wy * wy + wz * wz);
		// A camera exactly on the vertex, or a zero radius, gives alpha 0 instead of dividing by
		// zero.
		if (dist < 1.0e-4 || radius < 1.0e-4)
			return 0.0F;
		// dot is the |cos| of the angle between the view ray and the vertex offset, which on a
		// sphere is the surface normal. A vertex facing the camera gets rim 0 and the silhouette
		// gets rim 1, so the outer bubble (0.09, 0.55) runs from 0.09α in the middle to 0.64α at
		// the edge.
		double dot = Math.abs((wx * ox + wy * oy + wz * oz) / (dist * radius));
		float rim = (float) (1.0 - dot);
		return alpha * (baseAlpha + rimWeight * rim * rim);
	}

	private static void vQuad(VertexConsumer c, Matrix4f m,
	                          float x0, float y0, float z0, float a0, float r0, float g0, float b0, float u0, float v0,
	                          float x1, float y1, float z1, float a1, float r1, float g1, float b1, float u1, float v1,
	                          float x2, float y2, float z2, float a2, float r2, float g2, float b2, float u2, float v2,
	                          float x3, float y3, float z3, float a3, float r3, float g3, float b3, float u3, float v3) {
		// Emits the four vertices in the given order. Each chain receives the position with m, the
		// rgba, the uv pair, OverlayTexture.f_118083_, FULL_BRIGHT and the constant (0, 1, 0),
		// then m_5752_. Callers reverse the corner order in a second call to get a back face.
		c.m_252986_(m, x0, y0, z0).m_85950_(r0, g0, b0, a0).m_7421_(u0, v0).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
		c.m_252986_(m, x1, y1, z1).m_85950_(r1, g1, b1, a1).m_7421_(u1, v1).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
		c.m_252986_(m, x2, y2, z2).m_85950_(r2, g2, b2, a2).m_7421_(u2, v2).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
		c.m_252986_(m, x3, y3, z3).m_85950_(r3, g3, b3, a3).m_7421_(u3, v3).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
	}

	@Override
	public ResourceLocation m_5478_(GuraVisualEntity entity) {
		// Returns the white texture location; the effect geometry picks its render types from the
		// static fields instead.
		return new ResourceLocation("minepiecevisuals", "textures/common/white.png");
	}
}
