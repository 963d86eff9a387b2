// Stand-in for Minecraft: draws the worn armor pieces with the armor models (or the item's own armor model).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>> extends RenderLayer<T, M> {
	private static final ResourceLocation ARMOR = new ResourceLocation("textures/models/armor/iron_layer_1.png");
	private final A f_117071_;
	private final A f_117072_;

	public HumanoidArmorLayer(RenderLayerParent<T, M> parent, A inner, A outer, ModelManager models) {
		super(parent);
		this.f_117071_ = inner;
		this.f_117072_ = outer;
	}

	public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
		for (EquipmentSlot slot : new EquipmentSlot[] { EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.HEAD }) {
			ItemStack stack = entity.m_6844_(slot);
			if (stack.m_41619_())
				continue;
			// Every non-empty stack is drawn with all model parts shown and one fixed iron
			// texture; Minecraft draws only armor made for the slot, shows just that slot's parts
			// and uses the material's texture, tint and glint.
			A model = slot == EquipmentSlot.LEGS ? f_117071_ : f_117072_;
			m_117386_().m_102872_(model);
			IClientItemExtensions.of(stack).getHumanoidArmorModel(entity, stack, slot, model).m_7695_(poseStack, buffers.m_6299_(RenderType.m_110452_(ARMOR)), light,
					OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
		}
	}
}
