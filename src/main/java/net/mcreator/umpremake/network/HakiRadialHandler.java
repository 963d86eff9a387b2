/*
 * Turns a radial-menu selection index into a server request for the chosen haki ability, sent
 * through PacketHandler or, for vision, through NetworkHandler's channel. Some choices also play
 * an activation sound for the local player. The internal-destruction and conqueror-coating choices
 * flip their client-side flag before their request goes out. Nothing runs when there is no local
 * player.
 */
package net.mcreator.umpremake.network;

import net.mcreator.umpremake.client.ConquerorCoatingClientData;
import net.mcreator.umpremake.client.InternalDestructionClientData;
import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.mcreator.umpremake.obs.network.NetworkHandler;
import net.mcreator.umpremake.obs.network.ToggleVisionMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@SuppressWarnings("removal")
@OnlyIn(Dist.CLIENT)
public class HakiRadialHandler {
	/**
	 * Index 9 is checked before the switch and returns early. Indices 0 to 8 go through the
	 * switch, and any other value sends nothing.
	 */
	public static void onSelect(int index) {
		Minecraft mc = Minecraft.m_91087_();
		if(mc.f_91074_ == null) return;
		LocalPlayer player = mc.f_91074_;
		if(index == 9){
			PacketHandler.sendToServer(new AwakeningTogglePacket());
			// The sound is skipped when the sound holder is null. Each ability passes its own
			// volume and pitch, here 1.1 and 1.35.
			if(umpremakeSoundEvents.ARMAMENT_HAKI_ACTIVATE != null){
				player.m_9236_().m_5594_(player, player.m_20183_(), umpremakeSoundEvents.ARMAMENT_HAKI_ACTIVATE.get(), SoundSource.PLAYERS, 1.1f, 1.35f);
			}
			return;
		}
		switch(index){
			case 0 -> PacketHandler.sendToServer(new PassiveAbilityPacket());
			case 1 -> NetworkHandler.CHANNEL.sendToServer(new ToggleVisionMessage());
			case 2 -> PacketHandler.sendToServer(new FutureSightActivatePacket());
			case 3 -> {
				PacketHandler.sendToServer(new ArmamentActivationPacket());
				if(umpremakeSoundEvents.ARMAMENT_HAKI_ACTIVATE != null){
					player.m_9236_().m_5594_(player, player.m_20183_(), umpremakeSoundEvents.ARMAMENT_HAKI_ACTIVATE.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
				}
			}
			case 4 -> {
				PacketHandler.sendToServer(new ArmamentHardeningPacket());
				if(umpremakeSoundEvents.ARMAMENT_HAKI_ACTIVATE != null){
					player.m_9236_().m_5594_(player, player.m_20183_(), umpremakeSoundEvents.ARMAMENT_HAKI_ACTIVATE.get(), SoundSource.PLAYERS, 1.2f, 0.8f);
				}
			}
			case 5 -> {
				PacketHandler.sendToServer(new ArmamentEmissionTogglePacket());
				if(umpremakeSoundEvents.ARMAMENT_HAKI_ACTIVATE != null){
					player.m_9236_().m_5594_(player, player.m_20183_(), umpremakeSoundEvents.ARMAMENT_HAKI_ACTIVATE.get(), SoundSource.PLAYERS, 0.9f, 1.2f);
				}
			}
			case 6 -> {
				// Flips the local flag before the request is sent, so an off state shows as on at
				// once. Any error here is swallowed, so the packet still goes out.
				try {
					boolean currentlyOn = InternalDestructionClientData.isInternalEnabled(player.m_20148_());
					InternalDestructionClientData.setInternal(player.m_20148_(), !currentlyOn);
				} catch(Throwable ignored) {}
				PacketHandler.sendToServer(new ArmamentInternalTogglePacket());
				if(umpremakeSoundEvents.ARMAMENT_HAKI_ACTIVATE != null){
					player.m_9236_().m_5594_(player, player.m_20183_(), umpremakeSoundEvents.ARMAMENT_HAKI_ACTIVATE.get(), SoundSource.PLAYERS, 1.0f, 0.7f);
				}
			}
			case 7 -> {
				try {
					boolean currentlyOn = ConquerorCoatingClientData.isCoatingEnabled(player.m_20148_());
					ConquerorCoatingClientData.setCoating(player.m_20148_(), !currentlyOn);
				} catch(Throwable ignored) {}
				// Unlike cases 3 to 6, this toggle plays no sound.
				PacketHandler.sendToServer(new ConquerorCoatingTogglePacket());
			}
			case 8 -> PacketHandler.sendToServer(new ConquerorHakiTogglePacket());
		}
	}
}
