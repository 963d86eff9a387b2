/*
 * Each client tick that passes the throttle walks the level's entities through ensure, which
 * filters them down to GeckoLib NPCs from the two allowed namespaces and appends render layers to
 * their renderer. A weakly held set of renderer instances is the only shared state, so a renderer
 * is patched on first sight and skipped afterwards.
 */
package net.mcreator.umpremake.client.haki;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.umpremake.client.gear4.Gear4GomuArmLayer;
import net.mcreator.umpremake.client.gear4.Gear4NpcLayer;
import net.mcreator.umpremake.gear5.client.Gear5NpcLayer;
import net.mcreator.umpremake.npchaki.NpcHakiProfiles;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Adds the Haki, Gear 5 and Gear 4 render layers to the GeckoLib renderers of
 * non-player living NPCs from this mod and MinePiece. Every 20 ticks the
 * client scans the loaded entities; each renderer instance is patched once.
 * See {@link HakiNpcGeoLayer} for the render mechanics.
 */
@Mod.EventBusSubscriber(modid = "umpremake", value = Dist.CLIENT)
public final class HakiNpcLayerInstaller {
    public static final boolean NPC_FRUIT_FX = false;

    private HakiNpcLayerInstaller() {
    }

    /** Renderer instances already patched (weakly held). */
    private static final Set<Object> PATCHED = Collections.newSetFromMap(new WeakHashMap<>());

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // Only the END phase passes, so the scan runs once per tick rather than on both phases.
        if (e.phase != TickEvent.Phase.END)
            return;
        Minecraft mc = Minecraft.m_91087_();
        // The scan happens only when the level's time is a multiple of 20, e.g. time 40 scans and
        // 41 does not; with no level loaded nothing runs.
        if (mc.f_91073_ == null || mc.m_91104_() || (mc.f_91073_.m_46467_() % 20) != 0)
            return;
        for (Entity ent : mc.f_91073_.m_104735_())
            ensure(ent); // patched only when needed
    }

    /** Adds the layers to a newly-seen GeckoLib NPC renderer. */
    public static void ensure(Entity e) {
        if (!(e instanceof LivingEntity) || e instanceof Player || !(e instanceof GeoAnimatable))
            return;
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        if (key == null)
            return;
        String ns = key.m_135827_();
        // Namespace comparison is exact, so entities of any other namespace never get layers.
        if (!ns.equals("minepiece") && !ns.equals("umpremake"))
            return; // strictly this mod + MinePiece
        if (NpcHakiProfiles.isCoatExempt(key))
            return;
        Object r = Minecraft.m_91087_().m_91290_().m_114382_(e);
        // add returns false for a renderer already in the set, so repeat entities stop here; the
        // renderer is marked before any layer is added, so one whose additions throw is not
        // retried.
        if (!(r instanceof GeoEntityRenderer geo) || !PATCHED.add(r))
            return;
        // Each layer has its own try so a failure adding one still lets the later layers be added.
        try {
            geo.addRenderLayer(new HakiNpcGeoLayer<>(geo));
        } catch (Throwable t) {
            System.err.println("[umpremake] could not add Haki layer to " + key + ": " + t);
        }
        try {
            geo.addRenderLayer(new Gear5NpcLayer<>(geo));
        } catch (Throwable t) {
            System.err.println("[umpremake] could not add Gear 5 layer to " + key + ": " + t);
        }
        try {
            geo.addRenderLayer(new Gear4NpcLayer<>(geo));
        } catch (Throwable t) {
            System.err.println("[umpremake] could not add Gear 4 layer to " + key + ": " + t);
        }
        // Checked against whichever entity first triggers patching of this renderer, since later
        // entities return above.
        if (e.m_6095_() == MinepieceModEntities.ENTITY_GOMU_ARM.get()) {
            try {
                geo.addRenderLayer(new Gear4GomuArmLayer(geo));
            } catch (Throwable t) {
                System.err.println("[umpremake] could not add Gear 4 gomu arm layer to " + key + ": " + t);
            }
        }
    }
}
