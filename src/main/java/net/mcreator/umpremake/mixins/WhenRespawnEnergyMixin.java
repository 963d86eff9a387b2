package net.mcreator.umpremake.mixins;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.WhenRespawnProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Après chaque exécution de WhenRespawnProcedure, restaure l'énergie d'un
 * joueur de grade King ou Emperor.
 *
 * Un grade est reconnu si l'une de ces preuves est vraie :
 *   1. flag explicite posé par le mod : umpremake_bounty_king_granted /
 *      umpremake_bounty_emperor_granted / umpremake_bounty_yonko_granted
 *   2. prime ≥ seuil (King ≥ 5,5M, Emperor ≥ 4,5M)
 *
 * L'énergie max est relevée à 6500 (King) ou 5000 (Emperor), puis l'énergie
 * actuelle est remise au max.
 */
@Mixin(value = WhenRespawnProcedure.class, remap = false)
public class WhenRespawnEnergyMixin {

	/**
	 * Only players are handled. A null or non-player entity leaves the procedure's result
	 * untouched.
	 */
	private static void umpremake$fixEnergy(Entity entity) {
		if (entity == null || !(entity instanceof Player player))
			return;

		// Preuves de grade lues depuis le NBT persistant
		boolean isKing = player.getPersistentData().m_128471_("umpremake_bounty_king_granted");
		boolean isEmperor = player.getPersistentData().m_128471_("umpremake_bounty_emperor_granted");
		// The yonko flag counts as Emperor proof. It is read only when the emperor flag is not
		// set.
		if (!isEmperor)
			isEmperor = player.getPersistentData().m_128471_("umpremake_bounty_yonko_granted");

		// Bounty stays 0 when the capability is absent or reading it throws. In that case only the
		// NBT flags can grant a rank.
		double bounty = 0;
		try {
			MinepieceModVariables.PlayerVariables pv = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
					.orElse(null);
			if (pv != null)
				bounty = pv.PlayerBounty;
		} catch (Exception ignored) {
		}
		if (!isKing && bounty >= 5_500_000D)
			isKing = true;
		// A King never also becomes Emperor through bounty. For example, a bounty of 5,000,000
		// gives Emperor and 6,000,000 gives King.
		if (!isEmperor && !isKing && bounty >= 4_500_000D)
			isEmperor = true;

		// Énergie cible selon le grade (la plus haute preuve l'emporte)
		double target = -1;
		// King wins when both proofs hold.
		if (isKing)
			target = 6500;
		else if (isEmperor)
			target = 5000;
		else
			return; // grade inférieur : on laisse WhenRespawn gérer normalement

		MinepieceModVariables.PlayerVariables pv = entity
				.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (pv == null)
			return;

		// Values are only raised, never lowered. A max above the target is kept, and current
		// energy is then filled to that higher max.
		boolean changed = false;
		// Restaurer le plafond max et l'ancien max
		if (pv.PlayerEnergyMAX < target) {
			pv.PlayerEnergyMAX = target;
			changed = true;
		}
		if (pv.PlayerEnergyFormer < target) {
			pv.PlayerEnergyFormer = target;
			changed = true;
		}
		// Remplir l'énergie actuelle au max
		if (pv.PlayerEnergy < pv.PlayerEnergyMAX) {
			pv.PlayerEnergy = pv.PlayerEnergyMAX;
			changed = true;
		}
		// Garde-fou : jamais au-dessus du max
		if (pv.PlayerEnergy > pv.PlayerEnergyMAX) {
			pv.PlayerEnergy = pv.PlayerEnergyMAX;
			changed = true;
		}

		// Sync is sent only when something changed, so a second call for the same respawn sends
		// nothing.
		if (changed)
			pv.syncPlayerVariables(entity);
	}

	/**
	 * Three hooks cover both execute overloads and the respawn handler. Running the fix more than
	 * once is harmless because it only raises values.
	 */
	@Inject(method = "execute(Lnet/minecraftforge/eventbus/api/Event;Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("RETURN"), remap = false)
	private static void umpremake$afterPrivateExecute(Event __ignored, LevelAccessor world, Entity entity, CallbackInfo ci) {
		umpremake$fixEnergy(entity);
	}

	@Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("RETURN"), remap = false)
	private static void umpremake$afterPublicExecute(LevelAccessor world, Entity entity, CallbackInfo ci) {
		umpremake$fixEnergy(entity);
	}

	@Inject(method = "onPlayerRespawned", at = @At("RETURN"), remap = false)
	private static void umpremake$afterRespawned(PlayerEvent.PlayerRespawnEvent event, CallbackInfo ci) {
		umpremake$fixEnergy(event.getEntity());
	}
}
