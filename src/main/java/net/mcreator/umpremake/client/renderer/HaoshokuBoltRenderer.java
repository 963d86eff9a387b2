/*
 * Replaces the renderer of a haki entity. It draws the original renderer first and then overlays a
 * lightning burst centered on the player who cast it. Each frame it resolves the owner, seeds a
 * random source from the entity's UUID and a four-tick window, builds 14 trunk groups and draws
 * six of them in two passes, a wide colored glow and then a narrow core. Owner lookups are cached
 * in a static map keyed by entity id, which is cleared when a level unloads. The config handler
 * scales the burst's size and can switch bolts off for owned bursts.
 */
package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.mcreator.minepiece.entity.EntityHaoshokuHaki2Entity;
import net.mcreator.umpremake.client.ConquerorsHakiConfigHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
public class HaoshokuBoltRenderer extends EntityRenderer<Entity> {

    public static final ResourceLocation HAKI_ENTITY_ID = new ResourceLocation("minepiece", "entity_haoshoku_haki_2");

    /**
     * Persistent-data keys on the haki entity; a non-empty NPC owner value makes the burst
     * ownerless.
     */
    private static final String OWNER_TAG = "ump_haoshoku_owner";
    private static final String NPC_OWNER_TAG = "ump_haoshoku_npc_owner";
    /**
     * An owner farther than this from the haki entity is ignored, and the burst is drawn around
     * the entity itself.
     */
    private static final double OWNER_MAX_DISTANCE = 4.0D;
    private static final String HUE_TAG = "ump_haoshoku_hue";
    /**
     * The seed window advances every four ticks, so the bolt shape holds still for four ticks and
     * then reshuffles.
     */
    private static final int UPDATE_RATE = 4;
    private static final float GROW_TICKS = 4.0F;
    private static final double OWNER_SEARCH_RADIUS = 4.0D;

    private static final double FOLLOW_SLACK = 32.0D;

    /**
     * Maps haki entity id to owner UUID. Entity ids are reused, so the map is cleared on level
     * unload.
     */
    private static final Map<Integer, UUID> OWNERS = new HashMap<>();

    private final EntityRendererProvider.Context context;
    private final EntityRendererProvider<?> originalProvider;
    /**
     * Built lazily from `originalProvider` on first use; it stays null if there is no provider.
     */
    private EntityRenderer<Entity> delegate;
    private static final String CUSTOM_COLOR_TAG = "umpremake_haoshoku_custom_color";

    public HaoshokuBoltRenderer(EntityRendererProvider.Context context, EntityRendererProvider<?> originalProvider) {
        super(context);
        this.context = context;
        this.originalProvider = originalProvider;
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        OWNERS.clear();
    }

    @Override
    public boolean m_5523_(Entity entity, Frustum frustum, double camX, double camY, double camZ) {
        // Culling uses the entity box inflated by 46 blocks. Bolts can reach 42 blocks at the top
        // grow scale of 1.5, plus their start offset, so this keeps them visible when the entity
        // is off screen.
        return frustum.m_113029_(entity.m_20191_().m_82400_(46.0D));
    }

    @Override
    public ResourceLocation m_5478_(Entity entity) {
        return HAKI_ENTITY_ID;
    }

    @Override
    public void m_7392_(Entity entity, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        Player owner = resolveOwner(entity);

        // The wrapped renderer always draws, even when bolts are turned off for this owner.
        renderDelegate(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
        if (!shouldRenderFor(owner)) return;

        float age = entity.f_19797_ + partialTick;
        float grow = Math.min(1.0F, age / GROW_TICKS);
        // The seed mixes UUID bits with the window index, so every frame in the same window
        // rebuilds an identical burst.
        long window = entity.f_19797_ / UPDATE_RATE;
        RandomSource random = RandomSource.m_216335_(entity.m_20148_().getLeastSignificantBits() * 1315423911L + window);

        // Without an owner, the burst wraps a standard player-sized 0.6 by 1.8 body.
        float bodyWidth = HaoshokuBoltGeometry.FALLBACK_WIDTH;
        float bodyHeight = HaoshokuBoltGeometry.FALLBACK_HEIGHT;
        if (owner != null) {
            AABB box = owner.m_20191_();
            bodyWidth = (float) Math.max(box.m_82362_(), box.m_82385_());
            bodyHeight = (float) box.m_82376_();
        }

        // Config only affects owned bursts, but the bloom factor applies to all of them. For
        // example, intensity 1 with anime style gives 1.5, reduced motion halves that to 0.75, and
        // with bloom 1, `grow` peaks at 0.75, a reach of 21 blocks.
        float intensity = owner == null ? 1.0F
                : ConquerorsHakiConfigHandler.getEffectIntensity() * 0.5F
                + (ConquerorsHakiConfigHandler.isAnimeStyleEnabled() ? 1.0F : 0.6F);
        if (owner != null && ConquerorsHakiConfigHandler.isReducedMotionEnabled()) {
            intensity *= 0.5F;
        }
        float hakiBloom = ConquerorsHakiConfigHandler.getHakiBloomIntensity();
        intensity *= hakiBloom;
        grow *= Mth.m_14036_(intensity, 0.1F, 1.5F);

        List<HaoshokuBoltGeometry.TrunkGroup> groups =
                HaoshokuBoltGeometry.buildBurstGroups(random, grow, bodyWidth, bodyHeight);

        Vec3 entityPos = interpolate(entity, partialTick);
        // Points are built relative to `origin`, so the camera vector is taken from `origin` too,
        // which lets `drawBolt` orient ribbons correctly.
        Vec3 origin = owner == null ? entityPos : interpolate(owner, partialTick);
        Vec3 toCamera = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_().m_82546_(origin);

        HaoshokuBoltGeometry.Glow color = pickColor(owner, entity);
        // The core is the glow color divided by 9, so red (255, 40, 40) becomes (28, 4, 4).
        HaoshokuBoltGeometry.Glow core = new HaoshokuBoltGeometry.Glow(color.r() / 9, color.g() / 9, color.b() / 9);
        poseStack.m_85836_();
        HaoshokuBoltGeometry.applyTranslation(poseStack, origin, entityPos);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        HaoshokuBoltGeometry.Glow branchGlow = HaoshokuBoltGeometry.Glow.YELLOW;
        HaoshokuBoltGeometry.Glow branchCore = new HaoshokuBoltGeometry.Glow(255, 240, 60);

        // Without an owner, height is estimated from the entity, clamped to 1.5–3.5. `sizeFactor`
        // widens bolts for tall casters: 1.8 gives 1, and 5.4 or more gives 3.
        float casterHeight = (owner != null ? owner.m_20206_() : Math.max(1.5F, Math.min(3.5F, entity.m_20206_() * 1.8F)));
        float sizeFactor = Math.max(1.0F, Math.min(3.0F, casterHeight / 1.8F));

        int visibleCount = 6;
        int totalGroups = groups.size();
        int rotationInterval = 5;
        // Six consecutive groups of the 14 are shown, sliding every five ticks. The base cycles
        // through 0–8, so the window never runs past index 13; at tick 47, 47 / 5 = 9 and 9 % 9 =
        // 0.
        int baseIndex = Math.max(0, (entity.f_19797_ / rotationInterval) % Math.max(1, totalGroups - visibleCount + 1));

        // All glow quads are drawn first and all core quads after, in a separate loop.
        VertexConsumer glow = bufferSource.m_6299_(RenderType.m_110502_());
        for (int i = 0; i < visibleCount; i++) {
            int idx = (baseIndex + i) % totalGroups;
            HaoshokuBoltGeometry.TrunkGroup group = groups.get(idx);
            HaoshokuBoltGeometry.drawBolt(matrix, glow, toCamera, group.trunk(),
                    HaoshokuBoltGeometry.GLOW_WIDTH * grow * sizeFactor,
                    color.r(), color.g(), color.b(),
                    HaoshokuBoltGeometry.GLOW_ALPHA, age, 1.0F);
            for (HaoshokuBoltGeometry.Bolt branch : group.branches()) {
                HaoshokuBoltGeometry.drawBolt(matrix, glow, toCamera, branch,
                        HaoshokuBoltGeometry.GLOW_WIDTH * grow * sizeFactor,
                        branchGlow.r(), branchGlow.g(), branchGlow.b(),
                        HaoshokuBoltGeometry.GLOW_ALPHA, age, 0.08F);
            }
        }

        VertexConsumer coreBuf = bufferSource.m_6299_(RenderType.m_110502_());
        for (int i = 0; i < visibleCount; i++) {
            int idx = (baseIndex + i) % totalGroups;
            HaoshokuBoltGeometry.TrunkGroup group = groups.get(idx);
            HaoshokuBoltGeometry.drawBolt(matrix, coreBuf, toCamera, group.trunk(),
                    HaoshokuBoltGeometry.CORE_WIDTH * grow * sizeFactor,
                    core.r(), core.g(), core.b(),
                    HaoshokuBoltGeometry.CORE_ALPHA, age, 1.0F);
            for (HaoshokuBoltGeometry.Bolt branch : group.branches()) {
                HaoshokuBoltGeometry.drawBolt(matrix, coreBuf, toCamera, branch,
                        HaoshokuBoltGeometry.CORE_WIDTH * grow * sizeFactor,
                        branchCore.r(), branchCore.g(), branchCore.b(),
                        HaoshokuBoltGeometry.CORE_ALPHA, age, 0.08F);
            }
        }

        // Pops the matrix pushed before the translation, restoring the stack for later renderers.
        poseStack.m_85849_();
    }

    private void renderDelegate(Entity entity, float yaw, float partialTick, PoseStack poseStack,
                                MultiBufferSource bufferSource, int packedLight) {
        EntityRenderer<Entity> fallback = delegate();
        if (fallback != null) {
            fallback.m_7392_(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
        }
    }

    private EntityRenderer<Entity> delegate() {
        if (delegate == null && originalProvider != null) {
            EntityRenderer<?> r = originalProvider.m_174009_(context);
            @SuppressWarnings("unchecked")
            EntityRenderer<Entity> cast = (EntityRenderer<Entity>) r;
            delegate = cast;
        }
        return delegate;
    }

    /**
     * Ownerless bursts always get bolts; owned ones follow the visual-effects setting.
     */
    private static boolean shouldRenderFor(Player owner) {
        if (owner == null) return true;

        return ConquerorsHakiConfigHandler.areVisualEffectsEnabled();
    }

    /**
     * Priority is the owner's saved color name, then the entity's texture unless it is "clear" or
     * "undefined", then red. Unknown names also resolve to red in `byName`.
     */
    private static HaoshokuBoltGeometry.Glow pickColor(Player owner, Entity entity) {
        // User-saved custom color stored on the owner
        if (owner != null) {
            String userTag = owner.getPersistentData().m_128461_(CUSTOM_COLOR_TAG);
            if (!userTag.isEmpty()) {
                return HaoshokuBoltGeometry.Glow.byName(userTag);
            }
        }
        // Texture set on the mk2 entity
        if (entity instanceof EntityHaoshokuHaki2Entity hakiEntity) {
            String texture = hakiEntity.getTexture();
            if (texture != null && !texture.isEmpty()
                    && !texture.equals("clear") && !texture.equals("undefined")) {
                return HaoshokuBoltGeometry.Glow.byName(texture);
            }
        }
        // Default: red
        return HaoshokuBoltGeometry.Glow.RED;
    }

    /**
     * Returns null for NPC-owned bursts and those flagged as clash bolts, and for any owner that
     * is missing or more than 4 blocks away.
     */
    private static Player resolveOwner(Entity entity) {
        try {
            if (!entity.getPersistentData().m_128461_(NPC_OWNER_TAG).isEmpty())
                return null;
            if (entity.getPersistentData().m_128471_("ump_clash_bolt"))
                return null;
        } catch (Exception ignored) {}
        // A cached owner is used while it is in this level and within range. If the distance check
        // throws, the cache is trusted.
        UUID known = OWNERS.get(entity.m_19879_());
        if (known != null) {
            Player cached = entity.m_9236_().m_46003_(known);
            if (cached != null) {
                try {
                    if (cached.m_20270_(entity) <= OWNER_MAX_DISTANCE)
                        return cached;
                } catch (Exception ignored) {
                    return cached;
                }

                // An out-of-range cached owner is dropped and null is returned at once, without
                // re-reading the stored tag this frame.
                OWNERS.remove(entity.m_19879_());
                return null;
            }
            OWNERS.remove(entity.m_19879_());
        }
        // A missing tag reads as an empty string. A malformed UUID throws
        // `IllegalArgumentException`, which leaves the burst ownerless.
        String stored = entity.getPersistentData().m_128461_(OWNER_TAG);
        if (!stored.isEmpty()) {
            try {
                UUID id = UUID.fromString(stored);
                Player p = entity.m_9236_().m_46003_(id);
                if (p != null) {
                    try {
                        if (p.m_20270_(entity) > OWNER_MAX_DISTANCE) return null;
                    } catch (Exception ignored) {
                    }
                    // Only owners found in range are cached, so a distant owner is looked up from
                    // the tag again on each frame.
                    OWNERS.put(entity.m_19879_(), id);
                    return p;
                }
            } catch (IllegalArgumentException ignored) {
            }
        }

        return null;
    }

    /**
     * Lerps each axis from the previous tick's position to the current one by the partial tick, so
     * bolts move smoothly between ticks.
     */
    private static Vec3 interpolate(Entity entity, float partialTick) {
        return new Vec3(
                Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()),
                Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));
    }

}
