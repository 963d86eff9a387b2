package net.mcreator.umpremake.client;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

import net.mcreator.umpremake.client.renderer.HaoshokuBoltRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Remplace le renderer de {@code entity_haoshoku_haki_2} (minepiece) par notre
 * {@link HaoshokuBoltRenderer}, qui reçoit le provider du renderer d'origine.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class HaoshokuRendererRegistration {

    /**
     * Id of the entity type whose renderer is replaced; registration quietly does nothing if that
     * type is not registered.
     */
    private static final ResourceLocation HAKI_ENTITY_ID =
            new ResourceLocation("minepiece", "entity_haoshoku_haki_2");

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        EntityType type = ForgeRegistries.ENTITY_TYPES.getValue(HAKI_ENTITY_ID);
        if (type == null) return;

        // Récupère le provider d'origine enregistré pour ce type d'entité.
        EntityRendererProvider<?> original = findOriginalProvider(type);
        if (original == null) {
            // Fallback : construction directe du renderer minepiece via réflexion.
            original = buildDirectProvider();
        }
        // resolved is never null, so HaoshokuBoltRenderer always receives a provider, though that
        // provider may yield null.
        final EntityRendererProvider<?> resolved = (original != null) ? original : ctx -> null;

        // The wrapper gets the original provider, so it can build and draw through the original
        // renderer.
        event.registerEntityRenderer(type, ctx -> new HaoshokuBoltRenderer(ctx, resolved));
    }

    /**
     * Construit un provider pour le renderer minepiece
     * {@code EntityHaoshokuHaki2Renderer} via réflexion sur son constructeur public
     * {@code (EntityRendererProvider.Context)}. Null si la classe ou le
     * constructeur est introuvable.
     */
    private static EntityRendererProvider<?> buildDirectProvider() {
        try {
            Class<?> cls = Class.forName("net.mcreator.minepiece.client.renderer.EntityHaoshokuHaki2Renderer");
            Constructor<?> ctor = cls.getConstructor(EntityRendererProvider.Context.class);
            // Instantiation errors during renderer creation turn into a null renderer rather than
            // propagating.
            return ctx -> {
                try {
                    Object instance = ctor.newInstance(ctx);
                    @SuppressWarnings("rawtypes")
                    EntityRenderer raw = (EntityRenderer) instance;
                    return raw;
                } catch (Exception e) {
                    return null;
                }
            };
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Lit la map privée {@code EntityRenderers.PROVIDERS} via réflexion pour
     * récupérer le provider enregistré pour ce type d'entité. On teste
     * plusieurs noms de champ (nom mojang puis nom SRG).
     */
    private static EntityRendererProvider<?> findOriginalProvider(EntityType<?> type) {
        // Noms connus : "PROVIDERS" (noms mojang), "f_174031_" (nom SRG).
        String[] candidates = {"PROVIDERS", "f_174031_"};

        // Names are tried in order; a missing field, or a field without this type, moves on to the
        // next name.
        for (String name : candidates) {
            try {
                Field f = EntityRenderers.class.getDeclaredField(name);
                // The field is private, so access must be forced before reading it.
                f.setAccessible(true);
                @SuppressWarnings("unchecked")
                Map<EntityType<?>, EntityRendererProvider<?>> map =
                        (Map<EntityType<?>, EntityRendererProvider<?>>) f.get(null);
                EntityRendererProvider<?> found = map.get(type);
                if (found != null) return found;
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
                // Essaie le nom suivant.
            }
        }
        // Null means no name worked or the map held no provider for this type.
        return null;
    }
}
