/*
 * Draws a second pass of the gomu-arm entity's baked model with the gear-4 texture, but only when
 * the arm itself or its owning living entity is in gear 4. The check runs on every render call: it
 * resolves the owner by UUID in the client level, then re-renders the same model through its own
 * buffer.
 */
package net.mcreator.umpremake.client.gear4;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.mcreator.minepiece.entity.EntityGomuArmEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

@OnlyIn(Dist.CLIENT)
public class Gear4GomuArmLayer extends GeoRenderLayer<EntityGomuArmEntity> {
	private static final ResourceLocation TEX = new ResourceLocation("umpremake", "textures/entity/gear4/gomu_arm.png");

	public Gear4GomuArmLayer(GeoRenderer<EntityGomuArmEntity> renderer) {
		super(renderer);
	}

	@Override
	public void render(PoseStack ps, EntityGomuArmEntity arm, BakedGeoModel model, RenderType renderType,
			MultiBufferSource buf, VertexConsumer buffer, float partialTick, int light, int overlay) {
		if (!gear4(arm))
			return;
		RenderType rt = RenderType.m_110458_(TEX);
		// All-1 color and alpha leave the texture's colors unchanged; the pass repeats the model
		// geometry with the new render type.
		renderer.reRender(model, ps, buf, arm, rt, buf.m_6299_(rt), partialTick, light, overlay, 1f, 1f, 1f, 1f);
	}

	/** Does this arm (or its owner) currently wear gear 4? */
	private static boolean gear4(EntityGomuArmEntity arm) {
		boolean self = GearFourOverlay.hasGearFour(arm);
		if (self)
			Gear4Debug.dump("gomuarm-self", arm, 1f);
		LivingEntity owner = owner(arm);
		// An owner in gear 4 decides the result even when the arm's own check is false.
		if (owner != null && Gear4Look.isGear4(owner)) // an owner in gear 4 counts too
		{
			Gear4Debug.dump("gomuarm", owner, 1f);
			return true;
		}
		return self;
	}

	private static LivingEntity owner(EntityGomuArmEntity arm) {
		UUID id = arm.m_21805_();
		// With no owner UUID or no loaded client level there is nothing to look up. A found entity
		// that is not living is also treated as having no owner.
		if (id == null || Minecraft.m_91087_().f_91073_ == null)
			return null;
		Entity e = Minecraft.m_91087_().f_91073_.m_46003_(id);
		return e instanceof LivingEntity le ? le : null;
	}
}
