package net.mcreator.umpremake.gear5.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.minepiece.entity.Luffy2YearsLaterEntity;
import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Gear 5 look for GeckoLib NPCs: Nika's hair on the head bone, full for a Luffy NPC in its
 * "_gear5" texture, otherwise following the synced Gear 5 reveal.
 */
@OnlyIn(Dist.CLIENT)
public class Gear5NpcLayer<T extends LivingEntity & GeoAnimatable> extends GeoRenderLayer<T> {

    public Gear5NpcLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    /** True when the Luffy NPC uses a texture whose name ends in "_gear5". */
    public static boolean isNika(LivingEntity entity) {
        String tex = null;
        // A failing getTexture is treated as not Nika. tex stays null and the method returns
        // false.
        try {
            if (entity instanceof LuffyWanoCountryEntity wano)
                tex = wano.getTexture();
            else if (entity instanceof Luffy2YearsLaterEntity later)
                tex = later.getTexture();
        } catch (Throwable ignored) {
        }
        return tex != null && tex.endsWith("_gear5");
    }

    @Override
    public void renderForBone(PoseStack ps, T entity, GeoBone bone, RenderType renderType, MultiBufferSource buf,
                              VertexConsumer buffer, float pt, int packedLight, int packedOverlay) {
        // Only the head bone gets hair. Other bones return before the pose stack is touched.
        if (!"head".equals(bone.getName()) || entity.m_20145_())
            return;
        // A Nika-textured NPC always shows full hair, whatever the synced progress.
        float prog = isNika(entity) ? 1f : Gear5ClientData.visual(entity, pt);
        if (prog <= 0)
            return;
        ps.m_85836_();
        // bone pivot in pixels, y down like the player head part
        ps.m_252880_(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f);
        // Scales into pixels with x and y negated, matching the y-down player head space that draw
        // expects.
        ps.m_85841_(-1 / 16f, -1 / 16f, 1 / 16f);
        Gear5HairLayer.draw(ps, buf, prog, entity.f_19797_ + pt, packedLight);
        ps.m_85849_();
    }
}
