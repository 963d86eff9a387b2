package net.mcreator.umpremake.sabaody;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Lets Sabaody civilians that follow a player help when that player places a block.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class CompanionEvents {

    /** A player placed a block — the first nearby following civilian that assists stops the search. */
    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Runs only on the server, and only for block placements made by players.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Searches a box grown by 16 blocks around the player, keeping civilians that follow this
        // player.
        List<SabaodyCivilianEntity> nearby = level.m_6443_(
                SabaodyCivilianEntity.class,
                player.m_20191_().m_82400_(16.0),
                c -> c.isFollowing() && c.isOwnedBy(player));
        for (SabaodyCivilianEntity c : nearby) {
            // Returns on the first civilian that assists, so at most one helps with each
            // placement.
            if (c.assistPlace(player, event.getPos(), event.getPlacedBlock())) return;
        }
    }
}
