// Stand-in for the base mod: the player-variables capability, its client sync message and the world-wide map variables.
package net.mcreator.minepiece.network;

import java.util.function.Supplier;
import net.mcreator.minepiece.MinepieceMod;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class MinepieceModVariables {
	public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = CapabilityManager.get(new CapabilityToken<PlayerVariables>() {
	});

	public static void init(RegisterCapabilitiesEvent event) {
		event.register(PlayerVariables.class);
	}

	public static void attachPlayerVariables(AttachCapabilitiesEvent<Entity> event) {
		if (event.getObject() instanceof Player)
			event.addCapability(new ResourceLocation("minepiece", "player_variables"), new PlayerVariablesProvider());
	}

	@SubscribeEvent
	public static void clonePlayer(PlayerEvent.Clone event) {
		event.getOriginal().reviveCaps();
		PlayerVariables original = event.getOriginal().getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables());
		PlayerVariables clone = event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables());
		clone.readNBT(original.writeNBT());
		event.getOriginal().invalidateCaps();
		clone.syncPlayerVariables(event.getEntity());
	}

	public static class PlayerVariables {
		public double PlayerEnergy = 100;
		public double PlayerEnergyMAX = 100;
		public double PlayerEnergyFormer = 100;
		public double PlayerBounty = 0;
		public double PlayerBountyOld = 0;
		public double PlayerBountyLimit = 1000000;
		public ItemStack PlayerDevilFruit = ItemStack.f_41583_;
		public boolean UseDevilAbilities = false;
		public double PlayerSkill1 = 0;
		public double PlayerSelectNumber = 0;
		public String PlayerSelectName = "";
		public double PlayerSelectCost = 0;
		public double PlayerSelectCostOrgin = 0;
		public boolean PhysicalAttack = false;
		public boolean PassiveTechnique = false;
		public boolean noChangeTechnique = false;
		public double player_form = 0;
		public double player_size = 1;

		public void syncPlayerVariables(Entity entity) {
			if (entity instanceof ServerPlayer serverPlayer)
				MinepieceMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> serverPlayer), new PlayerVariablesSyncMessage(this, entity.m_19879_()));
		}

		public CompoundTag writeNBT() {
			CompoundTag nbt = new CompoundTag();
			nbt.m_128347_("PlayerEnergy", PlayerEnergy);
			nbt.m_128347_("PlayerEnergyMAX", PlayerEnergyMAX);
			nbt.m_128347_("PlayerEnergyFormer", PlayerEnergyFormer);
			nbt.m_128347_("PlayerBounty", PlayerBounty);
			nbt.m_128347_("PlayerBountyOld", PlayerBountyOld);
			nbt.m_128347_("PlayerBountyLimit", PlayerBountyLimit);
			nbt.m_128365_("PlayerDevilFruit", PlayerDevilFruit.m_41739_(new CompoundTag()));
			nbt.m_128379_("UseDevilAbilities", UseDevilAbilities);
			nbt.m_128347_("PlayerSkill1", PlayerSkill1);
			nbt.m_128347_("PlayerSelectNumber", PlayerSelectNumber);
			nbt.m_128359_("PlayerSelectName", PlayerSelectName);
			nbt.m_128347_("PlayerSelectCost", PlayerSelectCost);
			nbt.m_128347_("PlayerSelectCostOrgin", PlayerSelectCostOrgin);
			nbt.m_128379_("PhysicalAttack", PhysicalAttack);
			nbt.m_128379_("PassiveTechnique", PassiveTechnique);
			nbt.m_128379_("noChangeTechnique", noChangeTechnique);
			nbt.m_128347_("player_form", player_form);
			nbt.m_128347_("player_size", player_size);
			return nbt;
		}

		public void readNBT(CompoundTag nbt) {
			PlayerEnergy = nbt.m_128459_("PlayerEnergy");
			PlayerEnergyMAX = nbt.m_128459_("PlayerEnergyMAX");
			PlayerEnergyFormer = nbt.m_128459_("PlayerEnergyFormer");
			PlayerBounty = nbt.m_128459_("PlayerBounty");
			PlayerBountyOld = nbt.m_128459_("PlayerBountyOld");
			PlayerBountyLimit = nbt.m_128459_("PlayerBountyLimit");
			PlayerDevilFruit = ItemStack.m_41712_(nbt.m_128469_("PlayerDevilFruit"));
			UseDevilAbilities = nbt.m_128471_("UseDevilAbilities");
			PlayerSkill1 = nbt.m_128459_("PlayerSkill1");
			PlayerSelectNumber = nbt.m_128459_("PlayerSelectNumber");
			PlayerSelectName = nbt.m_128461_("PlayerSelectName");
			PlayerSelectCost = nbt.m_128459_("PlayerSelectCost");
			PlayerSelectCostOrgin = nbt.m_128459_("PlayerSelectCostOrgin");
			PhysicalAttack = nbt.m_128471_("PhysicalAttack");
			PassiveTechnique = nbt.m_128471_("PassiveTechnique");
			noChangeTechnique = nbt.m_128471_("noChangeTechnique");
			player_form = nbt.m_128459_("player_form");
			player_size = nbt.m_128459_("player_size");
		}
	}

	/**
	 * Implements only ICapabilityProvider, not ICapabilitySerializable, so in this stub the
	 * variables are never written to or read back from the player's saved data and return to the
	 * defaults below whenever the player is loaded again; the base mod's provider saves them with
	 * the player.
	 */
	private static class PlayerVariablesProvider implements ICapabilityProvider {
		private final PlayerVariables playerVariables = new PlayerVariables();
		private final LazyOptional<PlayerVariables> instance = LazyOptional.of(() -> playerVariables);

		@Override
		public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
			return cap == PLAYER_VARIABLES_CAPABILITY ? instance.cast() : LazyOptional.empty();
		}
	}

	public static class PlayerVariablesSyncMessage {
		private final PlayerVariables data;
		private final int target;

		public PlayerVariablesSyncMessage(FriendlyByteBuf buffer) {
			this.data = new PlayerVariables();
			this.data.readNBT(buffer.m_130260_());
			this.target = buffer.readInt();
		}

		public PlayerVariablesSyncMessage(PlayerVariables data, int target) {
			this.data = data;
			this.target = target;
		}

		public int getTarget() {
			return target;
		}

		public static void buffer(PlayerVariablesSyncMessage message, FriendlyByteBuf buffer) {
			buffer.m_130079_(message.data.writeNBT());
			buffer.writeInt(message.target);
		}

		public static void handler(PlayerVariablesSyncMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
			NetworkEvent.Context context = contextSupplier.get();
			context.enqueueWork(() -> {
				Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(message.target);
				if (entity != null)
					entity.getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> vars.readNBT(message.data.writeNBT()));
			});
			context.setPacketHandled(true);
		}
	}

	public static class MapVariables {
		private static final MapVariables INSTANCE = new MapVariables();
		public double raid_remainder_map = 0;
		public double raid_remainder_number = 0;

		/**
		 * Ignores the world and always returns one static instance that is never saved, so in this
		 * stub every level, and client and server in one process, share the same values, and they
		 * are lost on restart; the base mod keeps its map variables in the world's saved data.
		 */
		public static MapVariables get(LevelAccessor world) {
			return INSTANCE;
		}
	}
}
