/*
 * Starts the Gear 5 NPC awakening on a Luffy NPC, and both command forms go through run. It finds
 * the nearest entity that NpcLuffyForms recognises around the player, spawns one only when the
 * spawn form is used and the search found nothing, then hands the target to
 * NpcAwakening.forceStart. Recognition and spawning both swallow every Throwable and treat it as
 * "no Luffy", so a broken or absent entity type turns into a chat message and not an exception.
 */
package net.mcreator.umpremake.command;

import com.mojang.brigadier.CommandDispatcher;

import net.mcreator.umpremake.gear5.NpcAwakening;
import net.mcreator.umpremake.util.NpcLuffyForms;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Commands to play the Gear 5 NPC awakening cutscene on a Luffy NPC.
 *
 *   /umpremake luffyawakening          -> play on the nearest Luffy NPC within 32 blocks
 *   /umpremake luffyawakening spawn    -> same, but if none is nearby, spawn the Wano
 *                                          Luffy in front of you and play it on that one
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class LuffyAwakeningCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();

        // This "umpremake" root merges with the same literal from the other command classes.
        d.register(
            Commands.m_82127_("umpremake")
                .then(Commands.m_82127_("luffyawakening")
                    .requires(s -> s.m_6761_(2)) // op-only
                    .executes(ctx -> run(ctx.getSource(), false))
                    .then(Commands.m_82127_("spawn")
                         .executes(ctx -> run(ctx.getSource(), true)))
                )
        );
    }

    /**
     * Returns 1 when the cutscene starts and 0 when there is no player, no target, or forceStart
     * refuses.
     */
    private static int run(CommandSourceStack src, boolean spawn) {
        ServerPlayer player;
        try { player = src.m_81375_(); }
        catch (Exception e) { src.m_81352_(Component.m_237113_("Only a player can trigger the cutscene.")); return 0; }

        ServerLevel sl = player.m_284548_();

        LivingEntity target = nearestLuffy(sl, player.m_20182_(), 32.0);
        // With spawn set, an existing nearby Luffy is still preferred, and a new one is created
        // only when the search returns null.
        if (target == null && spawn) {
            target = spawnWanoLuffy(sl, player);
        }
        if (target == null) {
            src.m_81352_(Component.m_237113_("No Luffy NPC within 32 blocks. Face one, or use '/umpremake luffyawakening spawn'."));
            return 0;
        }

        // A false result from forceStart covers a target that cannot awaken now, and the message
        // tells the caller so.
        if (!NpcAwakening.forceStart(target)) {
            src.m_81352_(Component.m_237113_("That Luffy can't awaken right now (already Gear 5 or running)."));
            return 0;
        }
        // target is assigned twice, so it is not effectively final and the lambda can't capture
        // it, which is why the id is copied first.
        final int targetId = target.m_19879_();
        src.m_288197_(() -> Component.m_237113_("Gear 5 NPC cutscene started on entity " + targetId + "."), false);
        return 1;
    }

    /**
     * Searches an axis-aligned cube of half-side radius, not a sphere. With radius 32, an entity
     * at offset (32, 32, 32) is inside the box at a distance of about 55.4. Distance is used only
     * to rank the hits. The strict < keeps the first entity found on ties. The method returns null
     * when nothing in the box qualifies.
     */
    private static LivingEntity nearestLuffy(ServerLevel sl, Vec3 center, double radius) {
        LivingEntity best = null; double bestD = Double.MAX_VALUE;
        AABB box = new AABB(
            center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
            center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
        for (LivingEntity e : sl.m_45976_(LivingEntity.class, box)) {
            boolean isLuffy;
            // Any Throwable from the check marks the entity as not a Luffy, so one bad entity
            // doesn't abort the search.
            try { isLuffy = NpcLuffyForms.isLuffy(e); }
            catch (Throwable t) { isLuffy = false; }
            if (!isLuffy) continue;
            double d = e.m_20182_().m_82554_(center);
            if (d < bestD) { bestD = d; best = e; }
        }
        return best;
    }

    private static LivingEntity spawnWanoLuffy(ServerLevel sl, ServerPlayer player) {
        try {
            var opt = EntityType.m_20632_("minepiece:luffy_wano_country");
            // An unregistered id yields an empty Optional, and run then reports that no Luffy is
            // nearby.
            if (opt.isEmpty()) return null;
            var type = opt.get();
            var e = type.m_20615_(sl);
            if (!(e instanceof LivingEntity le)) return null;
            Vec3 look = player.m_20154_();
            // The look vector's vertical part is dropped, so the spawn point is 3 times its
            // horizontal part. A look of (0.6, -0.8, 0) puts the NPC 1.8 blocks along x, and
            // looking straight down places it almost on the player.
            Vec3 at = player.m_20182_().m_82520_(look.f_82479_ * 3, 0, look.f_82481_ * 3);
            // Height comes from the player, not from the terrain; yaw matches the player's and
            // pitch is set to 0.
            e.m_7678_(at.f_82479_, player.m_20186_(), at.f_82481_, player.m_146908_(), 0);
            sl.m_7967_(e);
            return le;
        } catch (Throwable t) {
            return null;
        }
    }
}
