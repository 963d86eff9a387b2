/*
 * Carries a snapshot of eleven values from a DodgeChargesCapability to the client and writes them
 * back into the client's copy of that capability. The public constructor reads the values from a
 * capability, encode writes them to the buffer, decode reads them back through the private
 * constructor, and handle applies them. Nine ints and two booleans go on the wire, so each message
 * body is 9 × 4 + 2 × 1 = 38 bytes. handle runs its work only on the client dist and changes
 * nothing when mc.f_91074_ is null or lacks the capability.
 */
package net.mcreator.umpremake.obs.network;

import java.util.function.Supplier;

import net.mcreator.umpremake.obs.capability.DodgeChargesCapability;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class CapabilitySyncMessage {
    private final int currentCharges;
    private final int maxCharges;
    private final int rechargeCooldown;
    private final boolean visionEnabled;
    private final int futureSightCooldown;
    private final boolean futureSightUnlocked;
    private final int futureSightTier;
    private final int autoDodgeCharges;
    private final int autoDodgeMaxCharges;
    private final int autoDodgeRegenCooldown;
    private final int perfectDodgeCount;

    /**
     * Values are copied when the message is built, so later changes to cap do not reach a message
     * that is already built.
     */
    public CapabilitySyncMessage(DodgeChargesCapability cap) {
        this.currentCharges = cap.getCurrentCharges();
        this.maxCharges = cap.getMaxCharges();
        this.rechargeCooldown = cap.getRechargeCooldown();
        this.visionEnabled = cap.isVisionEnabled();
        this.futureSightCooldown = cap.getFutureSightCooldown();
        this.futureSightUnlocked = cap.isFutureSightUnlocked();
        this.futureSightTier = cap.getFutureSightTier();
        this.autoDodgeCharges = cap.getAutoDodgeCharges();
        this.autoDodgeMaxCharges = cap.getAutoDodgeMaxCharges();
        this.autoDodgeRegenCooldown = cap.getAutoDodgeRegenCooldown();
        this.perfectDodgeCount = cap.getPerfectDodgeCount();
    }

    /**
     * Parameters are positional and must stay in the order decode reads them, because two ints or
     * two booleans swapped here would still compile but put each value in the wrong field.
     */
    private CapabilitySyncMessage(int cur, int max, int cd, boolean vis, int fsCooldown, boolean fsUnlocked, int fsTier, int adCharges, int adMax, int adRegen, int perfect) {
        this.currentCharges = cur;
        this.maxCharges = max;
        this.rechargeCooldown = cd;
        this.visionEnabled = vis;
        this.futureSightCooldown = fsCooldown;
        this.futureSightUnlocked = fsUnlocked;
        this.futureSightTier = fsTier;
        this.autoDodgeCharges = adCharges;
        this.autoDodgeMaxCharges = adMax;
        this.autoDodgeRegenCooldown = adRegen;
        this.perfectDodgeCount = perfect;
    }

    /**
     * Wire order is the protocol: decode reads the same eleven values in this exact sequence, so
     * adding, removing or reordering a field means changing both methods together.
     */
    public static void encode(CapabilitySyncMessage msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.currentCharges);
        buf.writeInt(msg.maxCharges);
        buf.writeInt(msg.rechargeCooldown);
        buf.writeBoolean(msg.visionEnabled);
        buf.writeInt(msg.futureSightCooldown);
        buf.writeBoolean(msg.futureSightUnlocked);
        buf.writeInt(msg.futureSightTier);
        buf.writeInt(msg.autoDodgeCharges);
        buf.writeInt(msg.autoDodgeMaxCharges);
        buf.writeInt(msg.autoDodgeRegenCooldown);
        buf.writeInt(msg.perfectDodgeCount);
    }

    /**
     * Java evaluates constructor arguments left to right, so the reads below happen in the same
     * order encode wrote the values.
     */
    public static CapabilitySyncMessage decode(FriendlyByteBuf buf) {
        return new CapabilitySyncMessage(
            buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean(),
            buf.readInt(), buf.readBoolean(), buf.readInt(),
            buf.readInt(), buf.readInt(),
            buf.readInt(), buf.readInt()
        );
    }

    public static void handle(CapabilitySyncMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // enqueueWork defers the body to the main thread, and DistExecutor runs it only on
        // Dist.CLIENT, so the client-only Minecraft class is never touched on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            Minecraft mc = Minecraft.m_91087_();
            // A message that arrives while mc.f_91074_ is null is dropped, not queued for later.
            if (mc.f_91074_ == null) return;
            // If the capability is absent, ifPresent skips the setters and the message has no
            // effect.
            mc.f_91074_.getCapability(DodgeChargesCapability.CAPABILITY).ifPresent(cap -> {
                cap.setCurrentCharges(msg.currentCharges);
                cap.setMaxCharges(msg.maxCharges);
                cap.setRechargeCooldown(msg.rechargeCooldown);
                cap.setVisionEnabled(msg.visionEnabled);
                cap.setFutureSightCooldown(msg.futureSightCooldown);
                cap.setFutureSightUnlocked(msg.futureSightUnlocked);
                cap.setFutureSightTier(msg.futureSightTier);
                cap.setAutoDodgeCharges(msg.autoDodgeCharges);
                cap.setAutoDodgeMaxCharges(msg.autoDodgeMaxCharges);
                cap.setAutoDodgeRegenCooldown(msg.autoDodgeRegenCooldown);
                cap.setPerfectDodgeCount(msg.perfectDodgeCount);
            });
        }));
        // The packet is marked handled right away, even though the queued work has not run yet.
        context.setPacketHandled(true);
    }
}
