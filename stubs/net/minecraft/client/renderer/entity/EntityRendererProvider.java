// Stand-in for Minecraft: makes an entity renderer from the shared render context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
	EntityRenderer<T> m_174009_(Context context);

	class Context {
		private final EntityRenderDispatcher f_174010_;
		private final BlockRenderDispatcher f_234590_;
		private final ItemInHandRenderer f_234591_;
		private final EntityModelSet f_174013_;
		private final ModelManager f_266046_;
		private final Font f_174014_;

		/**
		 * Unlike Minecraft's context, no item renderer or resource manager is held.
		 */
		public Context(EntityRenderDispatcher dispatcher, BlockRenderDispatcher blockRenderer, ItemInHandRenderer itemInHandRenderer, ModelManager modelManager, EntityModelSet models, Font font) {
			this.f_174010_ = dispatcher;
			this.f_234590_ = blockRenderer;
			this.f_234591_ = itemInHandRenderer;
			this.f_266046_ = modelManager;
			this.f_174013_ = models;
			this.f_174014_ = font;
		}

		public EntityRenderDispatcher m_174022_() {
			return f_174010_;
		}

		public BlockRenderDispatcher m_234597_() {
			return f_234590_;
		}

		public ItemInHandRenderer m_234598_() {
			return f_234591_;
		}

		public ModelManager m_266367_() {
			return f_266046_;
		}

		public ModelPart m_174023_(ModelLayerLocation layer) {
			return f_174013_.m_171103_(layer);
		}

		public Font m_174028_() {
			return f_174014_;
		}
	}
}
