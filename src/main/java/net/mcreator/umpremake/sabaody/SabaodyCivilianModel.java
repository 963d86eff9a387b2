/*
 * Defines a GeckoLib model for the civilian with a fixed geometry and animation file and a texture
 * picked by the entity's variant. On each animation pass it turns the head bone by the look angles
 * and shows or hides the hair, hat and bag bones from the entity's fields.
 */
package net.mcreator.umpremake.sabaody;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class SabaodyCivilianModel extends GeoModel<SabaodyCivilianEntity> {
    @Override
    public ResourceLocation getModelResource(SabaodyCivilianEntity e) {
        return new ResourceLocation("umpremake", "geo/sabaody_civilian.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SabaodyCivilianEntity e) {
        // Variant 3, for example, gives textures/entity/sabaody_civilian_3.png.
        return new ResourceLocation("umpremake", "textures/entity/sabaody_civilian_" + e.getVariant() + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(SabaodyCivilianEntity e) {
        return new ResourceLocation("umpremake", "animations/sabaody_civilian.animation.json");
    }

    @Override
    public void setCustomAnimations(SabaodyCivilianEntity e, long instanceId, AnimationState<SabaodyCivilianEntity> state) {
        super.setCustomAnimations(e, instanceId, state);
        CoreGeoBone head = this.getAnimationProcessor().getBone("head");
        EntityModelData data = state.getData(DataTickets.ENTITY_MODEL_DATA);
        // Head turning is skipped when the bone or the model data is absent.
        if (head != null && data != null) {
            // degrees to radians
            head.setRotX(data.headPitch() * 0.017453292F);
            head.setRotY(data.netHeadYaw() * 0.017453292F);
        }
        // Hair values 1, 2 and 3 each show one style; any other value hides all three. The hat
        // works the same way with 1 and 2.
        show("hair_short", e.getHair() == 1);
        show("hair_long", e.getHair() == 2);
        show("hair_bun", e.getHair() == 3);
        show("hat_cap", e.getHat() == 1);
        show("hat_straw", e.getHat() == 2);
        show("bag", e.hasBag());
    }

    /**
     * Bones the geometry lacks are ignored.
     */
    private void show(String bone, boolean visible) {
        CoreGeoBone b = this.getAnimationProcessor().getBone(bone);
        if (b != null) b.setHidden(!visible);
    }
}
