// Stand-in for the base mod: the client registration of the GeckoLib renderers of its modelled entities.
package net.mcreator.minepiece.init;

import net.mcreator.minepiece.client.renderer.ProjectileLaserRenderer;
import net.mcreator.minepiece.entity.model.EntityHaoshokuHaki2Model;
import net.mcreator.minepiece.entity.model.KaidouModel;
import net.mcreator.minepiece.entity.model.LuffyWanoCountryModel;
import net.mcreator.minepiece.entity.model.ProjectileSlashModel;
import net.minecraftforge.client.event.EntityRenderersEvent;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class MinepieceModEntityRenderers {
	public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(MinepieceModEntities.KAIDOU.get(), context -> new GeoEntityRenderer<>(context, new KaidouModel()));
		event.registerEntityRenderer(MinepieceModEntities.PROJECTILE_SLASH.get(), context -> new GeoEntityRenderer<>(context, new ProjectileSlashModel()));
		event.registerEntityRenderer(MinepieceModEntities.ENTITY_HAOSHOKU_HAKI_2.get(), context -> new GeoEntityRenderer<>(context, new EntityHaoshokuHaki2Model()));
		event.registerEntityRenderer(MinepieceModEntities.PROJECTILE_LASER.get(), ProjectileLaserRenderer::new);
		event.registerEntityRenderer(MinepieceModEntities.LUFFY_WANO_COUNTRY.get(), context -> new GeoEntityRenderer<>(context, new LuffyWanoCountryModel()));
	}
}
