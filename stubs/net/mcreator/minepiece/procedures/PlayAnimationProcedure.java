// Stand-in for the base mod: the start of the clip chosen by the ANIMATION_1/2 attributes, sent to players that see it.
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.MinepieceMod;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.network.PacketDistributor;

public class PlayAnimationProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (!(entity instanceof LivingEntity living) || living.m_21051_(MinepieceModAttributes.ANIMATION_1.get()) == null)
			return;
		String clip = "animation_" + (int) living.m_21051_(MinepieceModAttributes.ANIMATION_1.get()).m_22135_() + "_"
				+ (int) living.m_21051_(MinepieceModAttributes.ANIMATION_2.get()).m_22135_();
		PlayAnimationEntity2Procedure.execute(entity, clip);
		if (entity instanceof ServerPlayer player)
			MinepieceMod.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
					new SetupAnimationsProcedure.MinepieceModAnimationMessage(clip, player.m_19879_(), true));
	}
}
