/*
 * Gives each player entity, and no other entity, its own dodge-charges capability under a fixed id
 * when capabilities are attached.
 */
package net.mcreator.umpremake.obs.capability;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;

/**
 * Attaches the dodge-charges capability to players, with a fresh provider per player.
 */
public class CapabilityHandler {
    /**
     * The id must stay unique among capabilities attached to the same entity.
     */
    public static final ResourceLocation DODGE_CHARGES_ID = new ResourceLocation("umpremake", "dodge_charges");

    public static void attachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        if (!(event.getObject() instanceof Player)) {
            return;
        }

        DodgeChargesProvider provider = new DodgeChargesProvider();
        event.addCapability(DODGE_CHARGES_ID, provider);
    }
}
