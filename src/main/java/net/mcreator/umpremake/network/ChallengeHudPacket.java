package net.mcreator.umpremake.network;

import java.util.function.Supplier;

import net.mcreator.umpremake.client.ChallengeHudClientData;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client snapshot of a challenge's HUD state: faction, wave, enemies left, elapsed
 * seconds and an active flag. The buffer constructor reads the four ints and the boolean in the
 * same order encode writes them. handle passes all five values unchanged to
 * ChallengeHudClientData.update on the client's main thread.
 */
public class ChallengeHudPacket {
    private final int faction;
    private final int wave;
    private final int enemiesLeft;
    private final int elapsedSeconds;
    private final boolean active;

    public ChallengeHudPacket(int faction, int wave, int enemiesLeft, int elapsedSeconds, boolean active) {
        this.faction = faction;
        this.wave = wave;
        this.enemiesLeft = enemiesLeft;
        this.elapsedSeconds = elapsedSeconds;
        this.active = active;
    }

    /**
     * Any change to field order or encoding must be made in both this constructor and encode, or
     * every later field is misread.
     */
    public ChallengeHudPacket(FriendlyByteBuf buffer) {
        this.faction = buffer.m_130242_();
        this.wave = buffer.m_130242_();
        this.enemiesLeft = buffer.m_130242_();
        this.elapsedSeconds = buffer.m_130242_();
        this.active = buffer.readBoolean();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130130_(this.faction);
        buffer.m_130130_(this.wave);
        buffer.m_130130_(this.enemiesLeft);
        buffer.m_130130_(this.elapsedSeconds);
        buffer.writeBoolean(this.active);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor keeps the client-only data class from being touched when this handler runs
        // on a dedicated server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ChallengeHudClientData.update(this.faction, this.wave, this.enemiesLeft,
                        this.elapsedSeconds, this.active)));
        ctx.get().setPacketHandled(true);
        return true;
    }
}
