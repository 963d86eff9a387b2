// Stand-in for GeckoLib: the events posted on Forge's bus around a GeckoLib entity render.
package software.bernie.geckolib.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public interface GeoRenderEvent {
	abstract class Entity extends Event implements GeoRenderEvent {
		private final GeoEntityRenderer<?> renderer;
		private final PoseStack poseStack;
		private final BakedGeoModel model;
		private final MultiBufferSource bufferSource;
		private final float partialTick;
		private final int packedLight;

		protected Entity(GeoEntityRenderer<?> renderer, PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource, float partialTick, int packedLight) {
			this.renderer = renderer;
			this.poseStack = poseStack;
			this.model = model;
			this.bufferSource = bufferSource;
			this.partialTick = partialTick;
			this.packedLight = packedLight;
		}

		public GeoEntityRenderer<?> getRenderer() {
			return renderer;
		}

		public net.minecraft.world.entity.Entity getEntity() {
			return renderer.getAnimatable();
		}

		public PoseStack getPoseStack() {
			return poseStack;
		}

		public BakedGeoModel getModel() {
			return model;
		}

		public MultiBufferSource getBufferSource() {
			return bufferSource;
		}

		public float getPartialTick() {
			return partialTick;
		}

		public int getPackedLight() {
			return packedLight;
		}

		@Cancelable
		public static class Pre extends Entity {
			public Pre(GeoEntityRenderer<?> renderer, PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource, float partialTick, int packedLight) {
				super(renderer, poseStack, model, bufferSource, partialTick, packedLight);
			}
		}

		public static class Post extends Entity {
			public Post(GeoEntityRenderer<?> renderer, PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource, float partialTick, int packedLight) {
				super(renderer, poseStack, model, bufferSource, partialTick, packedLight);
			}
		}
	}
}
