/*
 * Server-side hooks that keep the Doru Doru skill state, which lives in each player's persistent
 * data, consistent. At the end of every player tick, a player flagged with an active Yakata has it
 * advanced by CustomSkillDoruDoruProcedure.tickYakata while the player's capability still holds
 * the Doru Doru fruit; otherwise cleanupPlayer is called. An active cake flag is dropped once its
 * stored entity is no longer a CandleServiceSetEntity. Death, logout and clone events all route to
 * cleanupPlayer on the server.
 */
package net.mcreator.umpremake.events;

import java.util.UUID;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.umpremake.entity.CandleServiceSetEntity;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.procedures.CustomSkillDoruDoruProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class DoruChampionTickHandler {

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire in two phases, so handling only END runs this logic once per player
        // per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player == null) return;
        if (player.m_9236_().m_5776_()) return;
        // The ServerLevel bound here is what tickYakata and the cake entity lookup by UUID both
        // need.
        if (!(player.m_9236_() instanceof ServerLevel sl)) return;
        if (player.m_5833_() || !player.m_6084_()) return;

        // Yakata tick; clean up if the player no longer holds the Doru Doru fruit
        if (player.getPersistentData().m_128471_("doru_yakata_active")) {
            // stillDoru is set only when the capability resolves, the fruit stack is not empty and
            // its item is the Doru Doru fruit, so a missing capability is treated as having no
            // fruit and leads to cleanup.
            boolean stillDoru = false;
            var vars = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
            if (vars != null && !vars.PlayerDevilFruit.m_41619_()
                    && vars.PlayerDevilFruit.m_41720_() == umpremakeModItems.ITEM_DEVIL_FRUIT_DORU_DORU.get()) {
                stillDoru = true;
            }
            if (stillDoru) {
                CustomSkillDoruDoruProcedure.tickYakata(sl, player);
            } else {
                CustomSkillDoruDoruProcedure.cleanupPlayer(player);
            }
        }

        if (player.getPersistentData().m_128471_("doru_cake_active")) {
            // If cake entity was removed, clear flag
            try {
                // Any exception while reading the id or looking up the entity is swallowed, which
                // leaves the cake keys in place until a later tick.
                java.util.UUID cakeId = player.getPersistentData().m_128342_("doru_cake_entity");
                if (cakeId != null) {
                    Entity e = sl.m_8791_(cakeId);
                    // This covers both a missing entity and a UUID now held by another entity
                    // type; all three cake keys are removed together so no partial cake state
                    // remains.
                    if (!(e instanceof CandleServiceSetEntity)) {
                        player.getPersistentData().m_128473_("doru_cake_active");
                        player.getPersistentData().m_128473_("doru_cake_entity");
                        player.getPersistentData().m_128473_("doru_cake_scale");
                    }
                }
            } catch (Exception ignored) {}
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity ent = event.getEntity();
        // Only players carry Doru Doru state, so other deaths are ignored.
        if (!(ent instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;
        CustomSkillDoruDoruProcedure.cleanupPlayer(player);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        CustomSkillDoruDoruProcedure.cleanupPlayer(player);
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        CustomSkillDoruDoruProcedure.cleanupPlayer(player);
    }
}
