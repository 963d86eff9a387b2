package net.mcreator.umpremake.client.fruitfx;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Per-texture render types for the bundled fruit-fx layers.
 */
@OnlyIn(Dist.CLIENT)
public final class FruitRenderTypes extends RenderType {
    // dummy super: this only hosts the static cached render-type factories.
    private FruitRenderTypes(String n, VertexFormat f, VertexFormat.Mode m, int s, boolean c, boolean u,
                             Runnable setup, Runnable clear) {
        // Only present so the protected RenderType statics and factory can be reached; never
        // called here.
        super(n, f, m, s, c, u, setup, clear);
    }

    /**
     * Per-(texture, blend) cached render type for a projected tile.
     * {@code additive} picks the additive blend and write mode vs the normal ones.
     */
    private static final Map<String, RenderType> TILES = new ConcurrentHashMap<>();
    public static RenderType projectedTile(ResourceLocation tex, boolean additive) {
        // The cache key combines texture and blend, so each pair builds its render type only once;
        // computeIfAbsent is atomic on ConcurrentHashMap.
        return TILES.computeIfAbsent(tex + (additive ? "#add" : "#blend"), k -> m_173215_(
                "umpremake_fruit_tile", DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS, 256, false, false,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173085_)
                        .m_173290_(new RenderStateShard.TextureStateShard(tex, false, false))
                        .m_110685_(additive ? f_110135_ : f_110139_)
                        .m_110687_(additive ? f_110115_ : f_110114_)
                        .m_110669_(f_110118_)
                        .m_110691_(false)));
    }

}
