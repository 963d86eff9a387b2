package net.mcreator.minepiece.awakening.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.minepiece.awakening.AwakeningConfig;
import net.mcreator.minepiece.awakening.AwakeningVfxEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Shared entity renderer for the {@link AwakeningVfxEntity} effects. The pose is shifted back by
 * the entity's position, so the {@linkplain FxMesh meshes} and
 * {@linkplain FxRenderTypes render types} are drawn in world space here.
 * Everything is gated on {@link AwakeningConfig#MODELS_3D}.
 */
public abstract class AwakeningVfxRenderer<T extends AwakeningVfxEntity> extends EntityRenderer<T> {
    /** Draws the effect for the given timeline. {@code cam} is in world space. */
    protected abstract void paint(T entity, float life, float partialTick, PoseStack ps, Painter p, Vec3 cam);

    /** Paint context handed to {@link #paint}. */
    public static final class Painter {
        private final MultiBufferSource buf;
        private final PoseStack ps;
        private final Vec3 cam;

        Painter(MultiBufferSource buf, PoseStack ps, Vec3 cam) {
            this.buf = buf; this.ps = ps; this.cam = cam;
        }

        private FxMesh.Pen pen(RenderType rt) {
            return new FxMesh.Pen(buf.m_6299_(rt), ps.m_85850_().m_252922_(), cam);
        }

        /** Additive render type for the texture. */
        public FxMesh.Pen add(ResourceLocation tex) { return pen(FxRenderTypes.additive(tex)); }
        /** Alpha-blended render type for the texture. */
        public FxMesh.Pen alpha(ResourceLocation tex) { return pen(FxRenderTypes.alpha(tex)); }
        /** Additive render type without depth testing. */
        public FxMesh.Pen addNoDepth(ResourceLocation tex) { return pen(FxRenderTypes.additiveNoDepth(tex)); }
    }

    protected AwakeningVfxRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public void m_7392_(T e, float yaw, float partialTick, PoseStack ps, MultiBufferSource buf, int light) {
        if (!AwakeningConfig.MODELS_3D) return;
        // Interpolated position; translating by its negation undoes the entity translation applied
        // by the dispatcher.
        Vec3 p = e.m_20318_(partialTick);
        Vec3 cam = this.f_114476_.f_114358_.m_90583_();
        // Push and pop must stay paired so the translation does not leak into other entities.
        ps.m_85836_();
        ps.m_85837_(-p.f_82479_, -p.f_82480_, -p.f_82481_); // draw straight out of world space
        paint(e, e.timeline(partialTick), partialTick, ps, new Painter(buf, ps, cam), cam);
        ps.m_85849_();
    }

    /** Never frustum-culled. */
    @Override
    public boolean m_5523_(T e, Frustum frustum, double camX, double camY, double camZ) {
        // Effects can reach far beyond the entity's bounding box, so frustum culling would clip
        // them.
        return true;
    }

    @Override
    public ResourceLocation m_5478_(T e) {
        // Required by EntityRenderer; actual textures are chosen per draw through Painter.
        return FxRenderTypes.WHITE;
    }
}
