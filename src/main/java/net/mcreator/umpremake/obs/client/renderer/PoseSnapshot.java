/*
 * Holds a frozen pose for a PlayerModel: twelve named parts each get six floats, plus body yaw,
 * head yaw, pitch and two limb-swing values supplied by the caller. capture reads the parts of an
 * already posed model into a new instance. apply writes the same values back in the same order, so
 * one capture can be reapplied to a shared model on every frame. The getters serve the renderer's
 * rotation and armor layer, which need the frame's angles beside the part values.
 */
package net.mcreator.umpremake.obs.client.renderer;

import net.mcreator.umpremake.obs.entity.AutoDodgeGhostEntity;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

/**
 * 玩家模型骨骼快照，用于闪避残影姿势复制。
 * 记录 PlayerModel 12 个 ModelPart 的旋转与位置 + 渲染上下文数据（yBodyRot/yHeadRot...）。
 * 渲染时将快照应用到模型上，使残影呈现同一姿势。
 */
public class PoseSnapshot {

    /**
     * Each part array holds f_104203_, f_104204_ and f_104205_ at indices 0–2 and f_104200_,
     * f_104201_ and f_104202_ at 3–5; copy and apply must keep this layout in step.
     */
    private final float[] head = new float[6];
    private final float[] hat = new float[6];
    private final float[] body = new float[6];
    private final float[] jacket = new float[6];

    private final float[] rightArm = new float[6];
    private final float[] rightSleeve = new float[6];
    private final float[] leftArm = new float[6];
    private final float[] leftSleeve = new float[6];

    private final float[] rightLeg = new float[6];
    private final float[] rightPants = new float[6];
    private final float[] leftLeg = new float[6];
    private final float[] leftPants = new float[6];

    /**
     * Not read from the model: capture takes these as arguments, and apply never writes them back.
     */
    private float yBodyRot, yHeadRot, xRot;
    private float limbSwing, limbSwingAmount;

    public static PoseSnapshot capture(PlayerModel<AutoDodgeGhostEntity> model,
                                       float yBodyRot, float yHeadRot, float xRot,
                                       float limbSwing, float limbSwingAmount) {
        // Values are copied as primitive floats, so posing the model later does not alter this
        // snapshot.
        PoseSnapshot s = new PoseSnapshot();
        s.yBodyRot = yBodyRot;
        s.yHeadRot = yHeadRot;
        s.xRot = xRot;
        s.limbSwing = limbSwing;
        s.limbSwingAmount = limbSwingAmount;

        copy(s.head, model.f_102808_);
        copy(s.hat, model.f_102809_);
        copy(s.body, model.f_102810_);
        copy(s.jacket, model.f_103378_);

        copy(s.rightArm, model.f_102811_);
        copy(s.rightSleeve, model.f_103375_);
        copy(s.leftArm, model.f_102812_);
        copy(s.leftSleeve, model.f_103374_);

        copy(s.rightLeg, model.f_102813_);
        copy(s.rightPants, model.f_103377_);
        copy(s.leftLeg, model.f_102814_);
        copy(s.leftPants, model.f_103376_);

        return s;
    }

    private static void copy(float[] target, ModelPart part) {
        target[0] = part.f_104203_;
        target[1] = part.f_104204_;
        target[2] = part.f_104205_;
        target[3] = part.f_104200_;
        target[4] = part.f_104201_;
        target[5] = part.f_104202_;
    }

    /** 将快照姿势应用到模型上 */
    public void apply(PlayerModel<AutoDodgeGhostEntity> model) {
        // Only the six copied values of each part are overwritten; anything else on the parts is
        // left as the model has it.
        apply(model.f_102808_, head);
        apply(model.f_102809_, hat);
        apply(model.f_102810_, body);
        apply(model.f_103378_, jacket);

        apply(model.f_102811_, rightArm);
        apply(model.f_103375_, rightSleeve);
        apply(model.f_102812_, leftArm);
        apply(model.f_103374_, leftSleeve);

        apply(model.f_102813_, rightLeg);
        apply(model.f_103377_, rightPants);
        apply(model.f_102814_, leftLeg);
        apply(model.f_103376_, leftPants);
    }

    private static void apply(ModelPart part, float[] rot) {
        part.f_104203_ = rot[0];
        part.f_104204_ = rot[1];
        part.f_104205_ = rot[2];
        part.f_104200_ = rot[3];
        part.f_104201_ = rot[4];
        part.f_104202_ = rot[5];
    }

    public float getYBodyRot() { return yBodyRot; }
    public float getYHeadRot() { return yHeadRot; }
    public float getXRot() { return xRot; }
    public float getLimbSwing() { return limbSwing; }
    public float getLimbSwingAmount() { return limbSwingAmount; }
}
