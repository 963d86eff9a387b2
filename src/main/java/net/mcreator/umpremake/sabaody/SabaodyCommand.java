/*
 * Registers /sabaody when Forge fires command registration and limits it to permission level 2.
 * Running it teleports the calling player to the overworld island's centre column, a few blocks
 * above the higher of the loaded terrain and the computed island height. It then reports the
 * centre and the island span.
 */
package net.mcreator.umpremake.sabaody;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Admin teleport: {@code /sabaody} lands the player on the island's centre.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public final class SabaodyCommand {
    private SabaodyCommand() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.m_82127_("sabaody")
                .requires(src -> src.m_6761_(2))
                .executes(ctx -> teleport(ctx.getSource())));
    }

    private static int teleport(CommandSourceStack src) {
        // Any source other than a player gets an error and result 0.
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Only a player can use /sabaody."));
            return 0;
        }
        ServerLevel overworld = src.m_81377_().m_129783_();
        SabaodyIslandShape.Island island = SabaodyIslandShape.islandFor(overworld.m_7328_());
        // Loads the centre chunk so the heightmap read below reflects real terrain.
        overworld.m_6325_(island.centerX >> 4, island.centerZ >> 4);
        int sea = overworld.m_5736_();
        int shaped = sea + SabaodyIslandShape.heightAboveSea(island, island.centerX, island.centerZ);
        // With sea 63 and a shaped height of 10, the floor is 73 + 2 = 75, and the player lands at
        // top + 2.
        int top = Math.max(overworld.m_6924_(Heightmap.Types.MOTION_BLOCKING, island.centerX, island.centerZ), Math.max(shaped, sea) + 2);
        // Keeps the player's current yaw and pitch.
        player.m_8999_(overworld, island.centerX + 0.5, top + 2, island.centerZ + 0.5, player.m_146908_(), player.m_146909_());
        final String where = String.format("Sabaody island centre %d, %d (about %d x %d blocks).", island.centerX,
                island.centerZ, island.spanX(), island.spanZ());
        // Feedback goes only to the caller, not to other operators.
        src.m_288197_(() -> Component.m_237113_(where), false);
        return 1;
    }
}
