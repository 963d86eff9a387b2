// Stand-in for Minecraft: the player model with its outer layer parts.
package net.minecraft.client.model;

import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
	public final ModelPart f_103374_;
	public final ModelPart f_103375_;
	public final ModelPart f_103376_;
	public final ModelPart f_103377_;
	public final ModelPart f_103378_;
	private final boolean f_103380_;

	public PlayerModel(ModelPart root, boolean slim) {
		super(root, RenderType::m_110473_);
		this.f_103380_ = slim;
		this.f_103374_ = root.m_171324_("left_sleeve");
		this.f_103375_ = root.m_171324_("right_sleeve");
		this.f_103376_ = root.m_171324_("left_pants");
		this.f_103377_ = root.m_171324_("right_pants");
		// Minecraft's player model also reads ear and cloak parts, which this mesh lacks.
		this.f_103378_ = root.m_171324_("jacket");
	}

	public static MeshDefinition m_170825_(CubeDeformation grow, boolean slim) {
		MeshDefinition mesh = HumanoidModel.m_170681_(grow, 0.0F);
		PartDefinition root = mesh.m_171576_();
		// Only the sleeves narrow for slim here; Minecraft also narrows the arms and moves arms
		// and sleeves down by half a unit, to a y of 2.5.
		float armW = slim ? 3 : 4;
		CubeDeformation outer = grow.m_171469_(0.25F);
		root.m_171599_("left_sleeve", CubeListBuilder.m_171558_().m_171488_(-1, -2, -2, armW, 12, 4, outer), PartPose.m_171419_(5, 2, 0));
		root.m_171599_("right_sleeve", CubeListBuilder.m_171558_().m_171488_(1 - armW, -2, -2, armW, 12, 4, outer), PartPose.m_171419_(-5, 2, 0));
		root.m_171599_("left_pants", CubeListBuilder.m_171558_().m_171488_(-2, 0, -2, 4, 12, 4, outer), PartPose.m_171419_(1.9F, 12, 0));
		root.m_171599_("right_pants", CubeListBuilder.m_171558_().m_171488_(-2, 0, -2, 4, 12, 4, outer), PartPose.m_171419_(-1.9F, 12, 0));
		root.m_171599_("jacket", CubeListBuilder.m_171558_().m_171488_(-4, 0, -2, 8, 12, 4, outer), PartPose.f_171404_);
		return mesh;
	}

	protected Iterable<ModelPart> modelParts() {
		return List.of(f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_, f_103376_, f_103377_, f_103374_, f_103375_, f_103378_);
	}

	public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
		f_103376_.m_104315_(f_102814_);
		f_103377_.m_104315_(f_102813_);
		f_103374_.m_104315_(f_102812_);
		f_103375_.m_104315_(f_102811_);
		f_103378_.m_104315_(f_102810_);
	}
}
