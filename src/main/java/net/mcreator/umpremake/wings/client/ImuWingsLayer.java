package net.mcreator.umpremake.wings.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.umpremake.wings.ImuWings;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Renders the shared Imu wings model on a player's back when the wings
 * {@link net.minecraft.world.effect.MobEffect} is active. The wings follow the
 * player model's body part transform.
 */
public class ImuWingsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
	/** Wing size multiplier. */
	public static float WING_SCALE = 1.0F;
	/** Emissive wings (full-bright packed light). Off by default. */
	public static boolean FULL_BRIGHT = false;

	// offset from the body part pivot, in pixels
	private static final float ATTACH_Y = 2.0F;
	private static final float ATTACH_Z = 2.2F;

	// per-player smoothed pose weights, plus the time of the last update
	private static final Map<UUID, float[]> STATE = new HashMap<>();

	public ImuWingsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
		super(parent);
	}

	@Override
	public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer p,
			float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
			float headPitch) {
		MobEffectInstance inst = p.m_21124_(ImuWings.EFFECT);
		// Spectators and invisible players show no wings even while the effect is active.
		if (inst == null || p.m_20145_() || p.m_5833_())
			return;
		ImuWingsModel model = ImuWingsModel.get();
		if (model == null)
			return;

		// Fractional ticks keep animation and smoothing continuous between ticks.
		float time = p.f_19797_ + partialTick;
		float[] w = weights(p, inst.m_19564_(), partialTick, time);
		model.applyPose(w, time);

		poseStack.m_85836_();
		((PlayerModel) this.m_117386_()).f_102810_.m_104299_(poseStack); // follow the body part
		poseStack.m_252880_(0.0F, ATTACH_Y * 0.0625F, ATTACH_Z * 0.0625F);
		float s = WING_SCALE / model.scale;
		poseStack.m_85841_(s, s, s);
		VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110458_(ImuWingsModel.TEXTURE));
		// 0xF000F0 is the maximum packed light for both block and sky.
		model.render(poseStack, vc, FULL_BRIGHT ? 0xF000F0 : packedLight, OverlayTexture.f_118083_);
		poseStack.m_85849_();
	}

	// exponential smoothing toward the target weights (~0.25s), so switching
	// mode slides in instead of snapping
	private static float[] weights(AbstractClientPlayer p, int mode, float partialTick, float time) {
		float[] target = new float[4];
		// Mode ordinals map to weight slots {fold, spread, glide, flap}: FLAP fills slot 3 and
		// GLIDE slot 2, not in ordinal order.
		switch (mode) {
		case 1 -> target[0] = 1f;
		case 2 -> target[1] = 1f;
		case 3 -> target[3] = 1f;
		case 4 -> target[2] = 1f;
		default -> {
			// Water and riding count as grounded, so they use the folded pose.
			boolean grounded = p.m_20096_() || p.m_20069_() || p.m_20159_();
			// Elytra flight wins over every other state in AUTO.
			if (p.m_21255_()) {
				target[2] = 1f;
			} else if (grounded) {
				// on the ground the wings are folded, flaring out with the arm swing
				float flare = Mth.m_14036_(p.m_21324_(partialTick) * 3f, 0f, 1f);
				target[0] = 1f - flare;
				target[1] = flare;
			} else {
				// Vertical movement per tick, from the current position minus the previous tick's.
				double vy = p.m_20186_() - p.f_19855_;
				if (vy > 0.03) {
					target[3] = 1f; // rising: flap
				} else if (vy < -0.10) {
					target[2] = 1f; // falling: hold the glide spread
				} else {
					target[3] = 0.6f; // apex: easing between glide and flap
					target[2] = 0.4f;
				}
			}
		}
		}
		// Clearing everything over 128 entries resets all players to their targets, a one-frame
		// snap.
		if (STATE.size() > 128)
			STATE.clear(); // crude cap instead of disconnect cleanup
		float[] st = STATE.get(p.m_20148_());
		if (st == null) {
			// The fifth slot keeps the last update time; a new player starts straight at the
			// target with no blend.
			st = new float[] { target[0], target[1], target[2], target[3], time };
			STATE.put(p.m_20148_(), st);
			return st;
		}
		// Clamped at 0 so an earlier time, such as after a respawn resets tick count, doesn't
		// extrapolate.
		float dt = Math.max(0f, time - st[4]);
		// Time constant of 5 ticks: after dt 5 about 63% of the gap is closed, after 10 about 86%.
		float k = 1f - (float) Math.exp(-dt / 5f);
		for (int i = 0; i < 4; i++)
			st[i] += (target[i] - st[i]) * k;
		st[4] = time;
		return st;
	}
}
