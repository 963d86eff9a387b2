/*
 * Runs a two-phase platform effect for a player on the server, advancing one step per call. The
 * lift phase copies a roughly circular disc of solid ground, layer by layer from the center
 * upward, to liftHeight blocks higher and clears the originals. The drop phase then puts those
 * blocks back one layer at a time while hurting and shoving nearby non-player mobs. All state
 * lives in the player's persistent NBT under tact_ keys: the center, size and height are shared by
 * both phases, a lifting flag and a dropping flag gate each phase, and a semicolon-separated
 * record of every moved block links lift to drop. The dropping flag and starting drop layer are
 * read here but never set, and only the drop's finish step clears every key.
 */
package net.mcreator.umpremake.procedures;

import java.util.List;
import java.util.Random;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class OpeOpeTactTickProcedure {

    /**
     * One shared generator; the per-block 30% roll in liftNextLayer draws from it.
     */
    private static final Random RNG = new Random();

    /**
     * Does nothing for non-players or off the server. Otherwise both phases are ticked on every
     * call, each gated by its own flag, so a player with both flags set advances both in the same
     * call.
     */
    public static void execute(LevelAccessor world, Entity entity) {
        if (!(entity instanceof Player player))
            return;
        if (!(world instanceof ServerLevel serverLevel))
            return;

        tickPlatformLifting(serverLevel, player);
        tickPlatformDropping(serverLevel, player);
    }

    private static void tickPlatformLifting(ServerLevel serverLevel, Player player) {
        if (!player.getPersistentData().m_128471_("tact_platform_lifting"))
            return;

        // The tick counter is stored as a double and grows by one per call. Only even values lift
        // a layer, so tick 1 does nothing and tick 2 lifts layer 0: one layer every two calls.
        double tick = player.getPersistentData().m_128459_("tact_platform_tick") + 1;
        player.getPersistentData().m_128347_("tact_platform_tick", tick);

        if (tick % 2 == 0) {
            liftNextLayer(serverLevel, player);
        }
    }

    /**
     * Lifts one ground layer, currentLayer blocks above the stored center, and then advances the
     * layer counter. The call after the last layer finds currentLayer equal to liftHeight and runs
     * the finish step instead. With liftHeight 20, layers 0 to 19 are lifted and the 21st lifting
     * call finishes.
     */
    private static void liftNextLayer(ServerLevel serverLevel, Player player) {
        int currentLayer = player.getPersistentData().m_128451_("tact_platform_current_layer");
        int liftHeight   = player.getPersistentData().m_128451_("tact_platform_liftheight");

        if (currentLayer >= liftHeight) {
            finishPlatformLift(serverLevel, player);
            return;
        }

        int centerX = player.getPersistentData().m_128451_("tact_platform_center_x");
        int centerY = player.getPersistentData().m_128451_("tact_platform_center_y");
        int centerZ = player.getPersistentData().m_128451_("tact_platform_center_z");
        int platformSize = player.getPersistentData().m_128451_("tact_platform_size");

        BlockPos centerPos = new BlockPos(centerX, centerY, centerZ);

        // ── Collect and lift blocks in current layer ──────────────────────
        String existingBlocks = player.getPersistentData().m_128461_("tact_platform_blocks");
        // Appends to the record from earlier layers, so by the end it covers every block moved in
        // the whole lift. totalBlocks is a running count across layers in the same way.
        StringBuilder blockData = new StringBuilder(existingBlocks);
        int totalBlocks = player.getPersistentData().m_128451_("tact_platform_total_blocks");

        // Integer halving makes the square span size/2 on each side. Size 5 scans -2..2 against
        // radius 2.5: the corner (2,2) at 2.83 is skipped and (2,1) at 2.24 is kept. Size 6 scans
        // -3..3, so even sizes come out seven wide.
        for (int x = -platformSize / 2; x <= platformSize / 2; x++) {
            for (int z = -platformSize / 2; z <= platformSize / 2; z++) {
                // Circular shape — skip edges beyond radius
                double distance = Math.sqrt(x * x + z * z);
                if (distance > platformSize / 2.0) continue;

                BlockPos groundPos = centerPos.m_7918_(x, currentLayer, z);
                BlockState state = serverLevel.m_8055_(groundPos);

                // Skip air, non-solid and unbreakable blocks
                if (state.m_60795_() || !state.m_280296_()) continue;
                // A destroy speed below zero marks unbreakable blocks, such as bedrock.
                if (state.m_60800_(serverLevel, groundPos) < 0) continue;

                // The target offset is currentLayer + liftHeight, at least liftHeight, while
                // scanned layers only reach liftHeight - 1. Lifted blocks therefore never land in
                // a layer still to be scanned.
                BlockPos liftedPos = groundPos.m_6630_(liftHeight);
                serverLevel.m_7731_(liftedPos, state, 3);
                // The copy is placed before the ground is cleared so the state is not lost. Flag 3
                // sends a block update and syncs the change to clients.
                serverLevel.m_7731_(groundPos, Blocks.f_50016_.m_49966_(), 3);

                for (double y = 0; y <= liftHeight; y += 1.5) {

                }

                if (RNG.nextDouble() < 0.3) {

                }

                // Store original position + block type for drop
                blockData.append(x).append(",")
                        .append(currentLayer).append(",")
                        .append(z).append(",")
                        .append(ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString())
                        .append(";");

                totalBlocks++;
            }
        }

        player.getPersistentData().m_128359_("tact_platform_blocks", blockData.toString());
        player.getPersistentData().m_128405_("tact_platform_total_blocks", totalBlocks);
        // The counter is advanced before the feedback below, but that feedback still reports the
        // layer just lifted.
        player.getPersistentData().m_128405_("tact_platform_current_layer", currentLayer + 1);

        // ── Sounds per 5 layers ───────────────────────────────────────────
        if (currentLayer % 5 == 0) {
            // Pitch rises with progress: layer 10 of 20 gives 0.6 + 0.5 * 0.4 = 0.8.
            serverLevel.m_5594_(null, centerPos, SoundEvents.f_12442_,
                    SoundSource.BLOCKS, 0.5f, 0.6f + (currentLayer / (float) liftHeight) * 0.4f);
        }

        // ── Progress bar every 5 layers ───────────────────────────────────
        if (currentLayer % 5 == 0 || currentLayer == liftHeight - 1) {
            // Integer percentage of the layer just lifted: layer 10 of 20 gives 50, and the last
            // layer 19 gives 95. liftHeight is at least 1 here, since reaching this line needs
            // currentLayer < liftHeight with currentLayer starting at 0.
            int progress = currentLayer * 100 / liftHeight;
            player.m_5661_(Component.m_237113_("§5§lLifting... §7" + progress + "% (" + currentLayer + "/" + liftHeight + " layers)"), true);
        }

        // ── Orbiting blocks effect ────────────────────────────────────────
        if (currentLayer % 4 == 0) {
            // The orbit is centered on the block middle at the height this layer's blocks now
            // occupy.
            OpeOpeVisualDriver.tactOrbit(serverLevel, player,
                    new Vec3(centerPos.m_123341_() + 0.5,
                            centerPos.m_123342_() + currentLayer + liftHeight,
                            centerPos.m_123343_() + 0.5),
                    platformSize / 2.0);
        }
    }

    /**
     * Shows the finish effects and clears only the lifting flag, layer counter and tick. Center,
     * size, height, block record and total stay stored because the drop phase reads them.
     */
    private static void finishPlatformLift(ServerLevel serverLevel, Player player) {
        int centerX          = player.getPersistentData().m_128451_("tact_platform_center_x");
        int centerY          = player.getPersistentData().m_128451_("tact_platform_center_y");
        int centerZ          = player.getPersistentData().m_128451_("tact_platform_center_z");
        int liftHeight       = player.getPersistentData().m_128451_("tact_platform_liftheight");
        int platformSize     = player.getPersistentData().m_128451_("tact_platform_size");
        int totalBlocks      = player.getPersistentData().m_128451_("tact_platform_total_blocks");

        BlockPos centerPos = new BlockPos(centerX, centerY, centerZ);

        // ── Grand tact at height ──────────────────────────────────────────
        OpeOpeVisualDriver.grandTact(serverLevel, player,
                new Vec3(centerPos.m_123341_(),
                        centerPos.m_123342_() + liftHeight,
                        centerPos.m_123343_()),
                platformSize / 2.0, true);

        serverLevel.m_5594_(null, centerPos, SoundEvents.f_11894_, SoundSource.PLAYERS, 3f, 0.5f);
        serverLevel.m_5594_(null, centerPos, SoundEvents.f_11736_, SoundSource.PLAYERS, 2f, 1f);

        player.m_5661_(Component.m_237113_("§5§lPLATFORM LIFTED! §7" + totalBlocks + " blocks raised " + liftHeight + " blocks high. Look down again to drop."), true);

        player.getPersistentData().m_128473_("tact_platform_lifting");
        player.getPersistentData().m_128473_("tact_platform_current_layer");
        player.getPersistentData().m_128473_("tact_platform_tick");
        // Keep blocks and data for the drop
    }

    /**
     * Mirrors the lift ticker but with its own tick key, so the two phases keep independent
     * counters.
     */
    private static void tickPlatformDropping(ServerLevel serverLevel, Player player) {
        if (!player.getPersistentData().m_128471_("tact_platform_dropping"))
            return;

        double tick = player.getPersistentData().m_128459_("tact_drop_tick") + 1;
        player.getPersistentData().m_128347_("tact_drop_tick", tick);

        // Drop 1 layer per tick
        if (tick % 1 == 0) {
            dropNextLayer(serverLevel, player);
        }
    }

    /**
     * Drops one layer and then decrements the layer counter, so the drop runs from whatever
     * starting layer was stored down to 0. The call that finds the counter below zero finishes
     * instead.
     */
    private static void dropNextLayer(ServerLevel serverLevel, Player player) {
        int currentLayer  = player.getPersistentData().m_128451_("tact_drop_current_layer");
        if (currentLayer < 0) {
            finishPlatformDrop(serverLevel, player);
            return;
        }

        int centerX      = player.getPersistentData().m_128451_("tact_platform_center_x");
        int centerY      = player.getPersistentData().m_128451_("tact_platform_center_y");
        int centerZ      = player.getPersistentData().m_128451_("tact_platform_center_z");
        int liftHeight   = player.getPersistentData().m_128451_("tact_platform_liftheight");
        int platformSize = player.getPersistentData().m_128451_("tact_platform_size");

        BlockPos centerPos = new BlockPos(centerX, centerY, centerZ);
        String blockData   = player.getPersistentData().m_128461_("tact_platform_blocks");
        // The whole record is reparsed on every call, and only entries whose stored layer equals
        // currentLayer are acted on.
        String[] blockEntries = blockData.split(";");

        // ── Crush non-player mobs in the drop zone ───────────────────────
        AABB layerCrashZone = new AABB(
                centerX - platformSize / 2, centerY + currentLayer - 2, centerZ - platformSize / 2,
                centerX + platformSize / 2, centerY + currentLayer + 2, centerZ + platformSize / 2);

        List<LivingEntity> entitiesInLayer = serverLevel.m_6443_(
                LivingEntity.class, layerCrashZone,
                e -> !(e instanceof Player) && e.m_6084_());

        int blocksDropped = 0;

        for (String entry : blockEntries) {
            if (entry.isEmpty()) continue;
            String[] parts = entry.split(",");
            // Blank or short entries are skipped, and a number that fails to parse is swallowed by
            // the catch below, so one bad entry does not stop the rest of the layer.
            if (parts.length < 4) continue;

            try {
                int offsetX     = Integer.parseInt(parts[0]);
                int offsetY     = Integer.parseInt(parts[1]);
                int offsetZ     = Integer.parseInt(parts[2]);

                if (offsetY != currentLayer) continue;

                BlockPos liftedPos = centerPos.m_7918_(offsetX, offsetY + liftHeight, offsetZ);
                BlockPos groundPos  = centerPos.m_7918_(offsetX, offsetY, offsetZ);

                // Only drop if lifted block still exists (wasn't destroyed by something)
                if (serverLevel.m_8055_(liftedPos).m_60795_()) continue;

                for (double y = liftHeight; y >= 0; y -= 2) {

                }

                // Place block back at its original position, in the state it was lifted with
                placeBlock(serverLevel, groundPos, BlockStateParser.m_116769_(serverLevel.m_8055_(liftedPos)));
                serverLevel.m_7731_(liftedPos, Blocks.f_50016_.m_49966_(), 3);
                blocksDropped++;

                // ── Damage mobs directly under the block ──────────────────
                for (LivingEntity entity : entitiesInLayer) {
                    // This is a squared distance to the top center of the landing spot, so 9 and
                    // 25 mean within 3 and 5 blocks. Mobs within 3 take heavy damage, two effects
                    // and upward motion. Mobs between 3 and 5 take lighter damage and are pushed
                    // away.
                    double distance = entity.m_20275_(
                            groundPos.m_123341_() + 0.5,
                            groundPos.m_123342_() + 1,
                            groundPos.m_123343_() + 0.5);

                    if (distance < 9) {
                        entity.m_6469_(serverLevel.m_269111_().m_269564_(entity), 25.0f);
                        entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 4));
                        entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 2));
                        entity.m_20334_(0, 1.5, 0);
                        entity.f_19864_ = true;
                    } else if (distance < 25) {
                        entity.m_6469_(serverLevel.m_269111_().m_269264_(), 12.0f);
                        entity.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0));
                        // The direction runs from the block's center to the mob and is normalized,
                        // then scaled to speed 2 with an extra 0.5 upward.
                        Vec3 pushDir = entity.m_20182_().m_82492_(
                                groundPos.m_123341_() + 0.5,
                                groundPos.m_123342_(),
                                groundPos.m_123343_() + 0.5).m_82541_();
                        entity.m_20256_(pushDir.m_82490_(2.0).m_82520_(0, 0.5, 0));
                        entity.f_19864_ = true;
                    }
                }

            } catch (Exception e) {}
        }

        if (blocksDropped > 0) {
            // Dust ring every third layer
            if (currentLayer % 3 == 0) {
                OpeOpeVisualDriver.counterBlast(serverLevel, player,
                        new Vec3(centerPos.m_123341_(),
                                centerPos.m_123342_() + currentLayer + 1,
                                centerPos.m_123343_()),
                        platformSize / 4.0);
            }

            // Pitch rises with the layer height: layer 25 gives 0.5 + 25/50 = 1.0.
            serverLevel.m_5594_(null, centerPos.m_7918_(0, currentLayer, 0),
                    SoundEvents.f_11913_, SoundSource.BLOCKS, 1.5f, 0.5f + (currentLayer / 50f));
        }

        player.getPersistentData().m_128405_("tact_drop_current_layer", currentLayer - 1);

        // ── Progress message ──────────────────────────────────────────────
        if (currentLayer % 5 == 0) {
            // Percent of layers already dropped: with liftHeight 20, layer 15 gives (5 * 100) / 20
            // = 25.
            int progress = ((liftHeight - currentLayer) * 100) / liftHeight;
            player.m_5661_(Component.m_237113_("§4§lCRASHING... §7" + progress + "%"), true);
        }
    }

    /**
     * Plays the final impact two blocks above the center and then removes every tact_platform and
     * tact_drop key. The reported total is the lift-time count, which includes blocks skipped
     * because their lifted copy was gone.
     */
    private static void finishPlatformDrop(ServerLevel serverLevel, Player player) {
        int centerX      = player.getPersistentData().m_128451_("tact_platform_center_x");
        int centerY      = player.getPersistentData().m_128451_("tact_platform_center_y");
        int centerZ      = player.getPersistentData().m_128451_("tact_platform_center_z");
        int platformSize = player.getPersistentData().m_128451_("tact_platform_size");
        int totalBlocks  = player.getPersistentData().m_128451_("tact_platform_total_blocks");

        BlockPos centerPos = new BlockPos(centerX, centerY, centerZ);

        // ── Final massive impact ──────────────────────────────────────────
        OpeOpeVisualDriver.grandTact(serverLevel, player,
                new Vec3(centerPos.m_123341_(), centerPos.m_123342_() + 2, centerPos.m_123343_()),
                platformSize / 2.0, true);

        serverLevel.m_5594_(null, centerPos, SoundEvents.f_11913_, SoundSource.BLOCKS, 5f, 0.4f);
        serverLevel.m_5594_(null, centerPos, SoundEvents.f_11894_, SoundSource.BLOCKS, 3f, 0.6f);

        player.m_5661_(Component.m_237113_("§4§lPLATFORM CRASH COMPLETE! §7" + totalBlocks + " blocks dropped."), true);

        // ── Clear all data ────────────────────────────────────────────────
        player.getPersistentData().m_128473_("tact_platform_blocks");
        player.getPersistentData().m_128473_("tact_platform_total_blocks");
        player.getPersistentData().m_128473_("tact_platform_center_x");
        player.getPersistentData().m_128473_("tact_platform_center_y");
        player.getPersistentData().m_128473_("tact_platform_center_z");
        player.getPersistentData().m_128473_("tact_platform_liftheight");
        player.getPersistentData().m_128473_("tact_platform_size");
        player.getPersistentData().m_128473_("tact_platform_dropping");
        player.getPersistentData().m_128473_("tact_drop_current_layer");
        player.getPersistentData().m_128473_("tact_drop_tick");
    }

    /**
     * Builds a server command source at the target position with permission level 4 and no entity,
     * then runs a setblock command there. blockType must be text that the command accepts as a
     * block state.
     */
    private static void placeBlock(ServerLevel serverLevel, BlockPos pos, String blockType) {
        CommandSourceStack source = new CommandSourceStack(
                CommandSource.f_80164_,
                new Vec3(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()),
                Vec2.f_82462_, serverLevel, 4, "", Component.m_237113_(""),
                serverLevel.m_7654_(), null);

        serverLevel.m_7654_().m_129892_().m_230957_(source,
                "setblock " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + " " + blockType);
    }
}
