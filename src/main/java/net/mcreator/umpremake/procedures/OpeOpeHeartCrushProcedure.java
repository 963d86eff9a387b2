/*
 * Crushes the heart that a player holds for another entity. The link lives in the target's
 * persistent data as "heart_extracted" and "heart_extractor", and on the item as the target's id
 * and name. execute validates the item and the link, plays the first effects, then after 100 ms
 * queues crushHeart on the server thread. crushHeart waits another 700 ms, then rechecks the link,
 * the range and m_21233_ before dealing damage. A player tick shrinks heart stacks whose target is
 * alive but no longer linked.
 */
package net.mcreator.umpremake.procedures;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake")
public class OpeOpeHeartCrushProcedure {
    /**
     * One shared thread serves every delayed step, and its tasks only pass a runnable to
     * m_7654_().execute.
     */
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    public static void execute(LevelAccessor world, Entity entity, ItemStack itemStack) {
        // Non-players and a null entity are ignored, and nothing happens unless the level is a
        // ServerLevel.
        if (entity == null || !(entity instanceof Player player))
            return;

        if (world instanceof ServerLevel serverLevel) {

            if (!itemStack.m_41782_()) {
                player.m_5661_(Component.m_237113_("§c§lThis heart has no owner!"), true);
                return;
            }

            int targetId = itemStack.m_41783_().m_128451_("target_entity_id");
            String targetName = itemStack.m_41783_().m_128461_("target_name");

            // An id of 0 is treated as no owner, the same as failing the m_41782_ check above.
            if (targetId == 0) {
                player.m_5661_(Component.m_237113_("§c§lThis heart has no owner!"), true);
                return;
            }

            Entity targetEntity = serverLevel.m_6815_(targetId);

            if (targetEntity == null) {
                player.m_5661_(Component.m_237113_("§7The owner of this heart no longer exists..."), true);
                itemStack.m_41774_(1); // consume the heart item
                return;
            }

            // For a dead target the link data on the target is cleared along with consuming the
            // item, so any other heart item for it fails the link check below.
            if (!targetEntity.m_6084_()) {
                player.m_5661_(Component.m_237113_("§7" + targetName + "'s heart stopped beating..."), true);
                itemStack.m_41774_(1);
                targetEntity.getPersistentData().m_128473_("heart_extracted");
                targetEntity.getPersistentData().m_128473_("heart_extractor");
                return;
            }

            // A target that passes the m_6084_ check but is not a LivingEntity is left alone, with
            // no message and the item kept.
            if (!(targetEntity instanceof LivingEntity target))
                return;

            // check heart is still active
            if (!target.getPersistentData().m_128471_("heart_extracted")) {
                player.m_5661_(Component.m_237113_("§7This heart is no longer connected..."), true);
                itemStack.m_41774_(1);
                return;
            }

            // verify the player owns this heart
            int extractorId = target.getPersistentData().m_128451_("heart_extractor");
            // A mismatch only refuses the crush; the item is kept and the link stays intact.
            if (extractorId != player.m_19879_()) {
                player.m_5661_(Component.m_237113_("§c§lYou cannot control a heart you didn't extract!"), true);
                return;
            }

            // short delay before the crush, run back on the server thread
            scheduler.schedule(() -> {
                serverLevel.m_7654_().execute(() -> {
                    crushHeart(serverLevel, player, target, itemStack, targetName);
                });
            }, 100, TimeUnit.MILLISECONDS);

            // The heart visual grows across the three stages, with scale 1.2 here, then 1.6 and
            // 2.5. playerPos sits 0.2 below the value from m_146892_.
            Vec3 playerPos = player.m_146892_().m_82492_(0, 0.2, 0);
            OpeOpeVisualDriver.heart(serverLevel, player, playerPos, 1.2);

            serverLevel.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_215762_, SoundSource.AMBIENT, 1.0f, 0.8f);

            player.m_5661_(Component.m_237113_("§c§lHEARTBEAT QUICKENS..."), true);
        }
    }

    /**
     * Runs on the server thread about 100 ms after execute. It shows the second stage at once and
     * queues the final stage 700 ms later.
     */
    private static void crushHeart(ServerLevel serverLevel, Player player, LivingEntity target,
            ItemStack itemStack, String targetName) {

        Vec3 playerPos = player.m_146892_().m_82492_(0, 0.2, 0);
        OpeOpeVisualDriver.heart(serverLevel, player, playerPos, 1.6);

        // crushing heartbeat sound
        serverLevel.m_5594_(null, player.m_20183_(),
                SoundEvents.f_12389_, SoundSource.PLAYERS, 1.5f, 0.4f);

        player.m_5661_(Component.m_237113_("§c§l§nFINAL HEARTBEAT..."), true);

        scheduler.schedule(() -> {
            serverLevel.m_7654_().execute(() -> {

                // an earlier crush already cleared this link
                if (!target.getPersistentData().m_128471_("heart_extracted"))
                    return;

                Vec3 targetPos = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
                OpeOpeVisualDriver.heart(serverLevel, player, targetPos, 2.5);

                // crush sound
                serverLevel.m_5594_(null, target.m_20183_(),
                        SoundEvents.f_215762_, SoundSource.HOSTILE, 2.0f, 0.4f);
                serverLevel.m_5594_(null, target.m_20183_(),
                        SoundEvents.f_11910_, SoundSource.HOSTILE, 2.0f, 0.6f);

                // The range check runs after the effects and sounds have played at the target.
                // Returning here keeps both the item and the link, so the crush can be tried again
                // from closer.
                if (player.m_20270_(target) > 96.0) {
                    player.m_5661_(Component.m_237113_(
                            "§7Heart signal too far — get closer to crush it!"), true);
                    return;
                }

                // Targets whose m_21233_ is 800 or more are not killed but take 30% of it. At 1000
                // the chunk is 300, shown as (300 DMG), and the item and link are still spent.
                if (target.m_21233_() >= 800.0f) {
                    float chunk = target.m_21233_() * 0.30f;
                    target.m_6469_(serverLevel.m_269111_().m_269425_(), chunk);

                    player.m_5661_(Component.m_237113_(
                            "§4§l" + targetName + " resists! §r§7("
                                    + (int) chunk + " DMG)"), true);

                    itemStack.m_41774_(1);

                    target.getPersistentData().m_128473_("heart_extracted");
                    target.getPersistentData().m_128473_("heart_extractor");

                    return;
                }

                // full heart crush
                target.getPersistentData().m_128473_("heart_extracted");
                target.getPersistentData().m_128473_("heart_extractor");

                target.m_6469_(serverLevel.m_269111_().m_269425_(), Float.MAX_VALUE);
                target.m_21153_(0.0f);
                target.m_6667_(serverLevel.m_269111_().m_269425_());

                // A Player target's death is announced through the server's m_6846_ with the
                // crusher's name, while any other target's death is reported to the crusher alone.
                if (target instanceof Player targetPlayer) {
                    serverLevel.m_7654_().m_6846_().m_240416_(
                            Component.m_237113_("§4§l" + targetPlayer.m_7755_().getString()
                                    + "'s heart was CRUSHED by "
                                    + player.m_7755_().getString() + "!"), false);
                } else {
                    player.m_5661_(Component.m_237113_(
                            "§4§l" + targetName + " died from HEART CRUSH!"), true);
                }

                itemStack.m_41774_(1);

                serverLevel.m_5594_(null, player.m_20183_(),
                        SoundEvents.f_215762_, SoundSource.AMBIENT, 0.5f, 0.2f);
            });
        }, 700, TimeUnit.MILLISECONDS);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (!GameRuleHelper.isOpeOpeEnabledServer()) return;

        if (event.phase == TickEvent.Phase.END) {
            Player player = event.player;

            // Each END tick, any heart stack shrinks by one while its target is found, passes
            // m_6084_ and has lost the link. A target that is not found leaves the stack alone
            // here, and execute deals with that case on use.
            for (ItemStack stack : player.m_150109_().f_35974_) {
                if (stack.m_41720_() == umpremakeModItems.MESS_HEART.get()) {
                    if (stack.m_41782_() && stack.m_41783_().m_128441_("target_entity_id")) {
                        int targetId = stack.m_41783_().m_128451_("target_entity_id");
                        Entity target = player.m_9236_().m_6815_(targetId);

                        if (target != null && target.m_6084_() &&
                                !target.getPersistentData().m_128471_("heart_extracted")) {
                            stack.m_41774_(1);
                        }
                    }
                }
            }
        }
    }
}
