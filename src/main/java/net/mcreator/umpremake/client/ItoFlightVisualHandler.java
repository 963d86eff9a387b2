package net.mcreator.umpremake.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.umpremake.client.renderer.ItoMathVisuals;
import net.mcreator.umpremake.entity.DoflamingoEntity;
import net.mcreator.umpremake.entity.StringCloneEntity;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.mcreator.umpremake.util.StringFruitHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side string tethers: while a string-fruit user (or a string NPC) is airborne and holding
 * Space or under the fly effect, a helix is drawn from their chest to a cached world anchor ahead
 * of and above their direction of travel.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ItoFlightVisualHandler {

    private ItoFlightVisualHandler() {
    }

    // Horizontal lead of a new anchor ahead of the direction of travel.
    private static final double AHEAD = 14.0;
    // Anchors farther than this from the chest are replaced.
    private static final double MAX_DRIFT = 22.0;
    // Beyond this distance an anchor is kept only while it lies ahead of the direction of travel.
    private static final double MAX_TETHER = 6.0;
    // Cached tether anchors (world space), so the strand stays pinned in place instead of
    // following the body; replaced when they drift too far or fall behind.
    private static final Map<UUID, Vec3> ANCHORS = new ConcurrentHashMap<>();
    // Entities farther than this from the local player get no tether.
    private static final double NPC_TETHER_RANGE = 64.0;

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Tethers are drawn once per frame, after entities have rendered.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES)
            return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null || mc.f_91073_ == null)
            return;
        // Server-controlled toggle for the string fruit.
        if (!GameRuleHelper.isItoItoEnabled(p))
            return;
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // World game time plus the partial tick, giving smooth helix and mark rotation.
        double t = mc.f_91073_.m_46467_() + event.getPartialTick();
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack stack = event.getPoseStack();

        // The local caster's strand: only while airborne (not creative-flying) and holding Space
        // or under the fly effect; otherwise the cached anchor is dropped.
        if (!p.m_20096_() && !p.m_150110_().f_35937_ && StringFruitHelper.isStringFruitUser(p)) {
            boolean spaceDown = p.getPersistentData().m_128471_("PRESS_SPACE_AIR");
            boolean clawClimbing = p.m_21023_(MinepieceModMobEffects.FLY_EFFECT.get());
            if (spaceDown || clawClimbing)
                drawTether(stack, buffers, camera, t, p);
            else
                ANCHORS.remove(p.m_20148_());
        } else {
            ANCHORS.remove(p.m_20148_());
        }

        // Other string users within range, while airborne under the fly effect.
        double range2 = NPC_TETHER_RANGE * NPC_TETHER_RANGE;
        // The local player is handled above and skipped here, so the same anchor is never drawn or
        // removed twice in one frame.
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (e == null || e == p || !(e instanceof LivingEntity living))
                continue;
            // Compares squared distances to avoid a square root.
            if (living.m_20280_(p) > range2)
                continue;
            boolean stringNpc = living instanceof DoflamingoEntity || living instanceof StringCloneEntity
                    || StringFruitHelper.isStringFruitUser(living);
            if (!stringNpc)
                continue;
            if (living.m_20096_() || living.m_213877_() || !living.m_6084_()) {
                ANCHORS.remove(living.m_20148_());
                continue;
            }
            if (!living.m_21023_(MinepieceModMobEffects.FLY_EFFECT.get())) {
                ANCHORS.remove(living.m_20148_());
                continue;
            }
            drawTether(stack, buffers, camera, t, living);
        }
        // Flushes the buffered lines now, because this stage runs after the normal entity batch
        // has been drawn.
        buffers.m_109911_();
    }

    /**
     * Horizontal direction of travel (falling back to the look direction), or {@code null} when
     * there is no usable horizontal direction.
     */
    private static Vec3 travelOf(LivingEntity e) {
        Vec3 vel = e.m_20184_();
        // Movement below a speed of 0.1 (squared length 0.01) counts as standing still, and the
        // look vector is used instead.
        Vec3 travel = vel.m_82556_() > 0.01 ? new Vec3(vel.f_82479_, 0.0, vel.f_82481_).m_82541_() : e.m_20154_();
        if (travel.m_82556_() < 1.0e-3)
            travel = e.m_20154_();
        travel = new Vec3(travel.f_82479_, 0.0, travel.f_82481_).m_82541_();
        // A look vector pointing straight up or down has no horizontal part and yields null here.
        return travel.m_82556_() < 1.0e-3 ? null : travel;
    }

    /**
     * Draws the helix strand from the entity's chest to its cached anchor, plus a small mark at
     * the anchor, in camera-relative coordinates.
     */
    private static void drawTether(PoseStack stack, MultiBufferSource.BufferSource buffers,
            net.minecraft.world.phys.Vec3 camera, double t, LivingEntity e) {
        // The chest point sits at 55% of the entity's height.
        Vec3 worldCenter = e.m_20182_().m_82520_(0, e.m_20206_() * 0.55, 0);
        Vec3 travel = travelOf(e);
        if (travel == null)
            return; // no direction signal -> leave the anchor exactly where it was.
        Vec3 anchor = ANCHORS.get(e.m_20148_());
        boolean stale = false;
        if (anchor != null) {
            Vec3 toAnchor = anchor.m_82546_(worldCenter);
            double len = toAnchor.m_82553_();
            if (len > MAX_DRIFT)
                stale = true;
            else if (len > MAX_TETHER)
                // keep the anchor only while it still lies ahead of the direction of travel
                stale = toAnchor.m_82490_(1.0 / len).m_82526_(travel) < 0.15;
        }
        if (anchor == null || stale) {
            // new anchor ahead of travel and well above the chest
            anchor = worldCenter.m_82549_(travel.m_82490_(AHEAD)).m_82520_(0.0, 11.0, 0.0);
            ANCHORS.put(e.m_20148_(), anchor);
        }
        // camera-relative coordinates
        Vec3 center = worldCenter.m_82546_(camera);
        Vec3 anchorRel = anchor.m_82546_(camera);
        stack.m_85836_();
        try {
            VertexConsumer v = buffers.m_6299_(RenderType.m_110504_());
            stack.m_85836_();
            stack.m_85837_(center.f_82479_, center.f_82480_, center.f_82481_);
            Vec3 axis = anchorRel.m_82546_(center); // chest -> anchor
            float[] col = {1.0F, 1.0F, 1.0F};
            float lr = 1.0F;
            float lg = 1.0F;
            float lb = 1.0F;
            // Two helices with opposite spin and different radii make a twisted strand.
            ItoMathVisuals.helix(stack, v, axis, axis.m_82553_(), 0.20, t * 0.35, col[0], col[1], col[2]);
            ItoMathVisuals.helix(stack, v, axis, axis.m_82553_(), 0.09, -t * 0.42, lr, lg, lb);
            // small four-line mark at the anchor
            stack.m_85836_();
            stack.m_85837_(axis.f_82479_, axis.f_82480_, axis.f_82481_);
            for (int i = 0; i < 4; i++) {
                double a = i * Math.PI / 2.0 + t * 0.05;
                ItoMathVisuals.line(stack, v, Vec3.f_82478_, new Vec3(Math.cos(a) * 1.2, 0.4, Math.sin(a) * 1.2),
                        col[0], col[1], col[2], 0.9F);
            }
            stack.m_85849_();
            // Pops the push at line 402; the finally block pops the push at line 399.
            stack.m_85849_();
        } finally {
            stack.m_85849_();
        }
    }
}
