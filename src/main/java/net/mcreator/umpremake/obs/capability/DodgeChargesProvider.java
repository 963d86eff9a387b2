/*
 * Each provider holds one DodgeChargesCapability instance; capability lookups hand out that same
 * instance through a cached LazyOptional, and saving and loading pass straight to that instance's
 * own NBT methods.
 */
package net.mcreator.umpremake.obs.capability;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Holds one player's dodge charges and saves them with the player.
 */
public class DodgeChargesProvider implements ICapabilitySerializable<CompoundTag> {
    private final DodgeChargesCapability charges = new DodgeChargesCapability();
    /**
     * Created once, so every matching getCapability call returns the same optional around the same
     * charges object.
     */
    private final LazyOptional<DodgeChargesCapability> optional = LazyOptional.of(() -> charges);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // orEmpty returns the optional only when the requested capability is
        // DodgeChargesCapability.CAPABILITY, and an empty one otherwise; the side argument is
        // ignored.
        return DodgeChargesCapability.CAPABILITY.orEmpty(cap, optional);
    }

    @Override
    public CompoundTag serializeNBT() {
        return charges.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        charges.deserializeNBT(tag);
    }
}
