/*
 * A one-shot scroll that, used on the server, spawns two elder mobs in a line ahead of the player,
 * marks them persistent and turns them to the player's heading. A counter tracks how many spawns
 * returned an entity. The scroll is consumed and the particles, sound and success message fire
 * only if at least one did, while an exception anywhere in the spawning ends with an error message
 * and the stack kept. The item also always shows a glint and a fixed purple name.
 */
package net.mcreator.umpremake.item;

import net.mcreator.minepiece.init.MinepieceModEntities;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SummonEldersItem extends Item {

    public SummonEldersItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            int spawned = 0;
            try {
                // The offset −sin(yaw), +cos(yaw) follows the horizontal look direction: yaw 0
                // puts the first mob at z + 3, yaw 90 at x − 3.
                double rad = Math.toRadians(player.m_146908_());

                // Spawn in front of the player along their facing direction
                BlockPos spawnPos = BlockPos.m_274561_(
                        player.m_20185_() - Math.sin(rad) * 3,
                        player.m_20186_(),
                        player.m_20189_() + Math.cos(rad) * 3);

                Mob nusjuro = (Mob) MinepieceModEntities.ETHANBARON_V_NUSJURO.get()
                        .m_262496_(serverLevel, spawnPos, MobSpawnType.EVENT);
                if (nusjuro != null) {
                    // Persistence keeps the summoned mob from despawning, and copying the yaw
                    // makes it face the way the player faces.
                    nusjuro.m_21530_();
                    nusjuro.m_146922_(player.m_146908_());
                    spawned++;
                }

                // Same direction four blocks out, so the second mob stands one block beyond the
                // first.
                BlockPos spawnPos2 = BlockPos.m_274561_(
                        player.m_20185_() - Math.sin(rad) * 4,
                        player.m_20186_(),
                        player.m_20189_() + Math.cos(rad) * 4);

                Mob gunko = (Mob) MinepieceModEntities.GUNKO.get()
                        .m_262496_(serverLevel, spawnPos2, MobSpawnType.EVENT);
                if (gunko != null) {
                    gunko.m_21530_();
                    gunko.m_146922_(player.m_146908_());
                    spawned++;
                }

            } catch (Exception e) {
                // If the first spawn succeeded and the second throws, the first mob stays in the
                // world but the scroll is not consumed.
                e.printStackTrace();
                player.m_213846_(Component.m_237113_("§cError summoning elders: " + e.getMessage()));
                return InteractionResultHolder.m_19100_(stack);
            }
            // Partial success still counts: one of two spawns consumes the scroll and reports "1
            // summoned".
            if (spawned > 0) {
                if (!player.m_150110_().f_35937_) stack.m_41774_(1);
                // 50 particles spread one block on each axis, centred one block above the player's
                // feet, at speed 0.2.
                serverLevel.m_8767_(ParticleTypes.f_123799_,
                        player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                        50, 1.0, 1.0, 1.0, 0.2);
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11894_, SoundSource.HOSTILE, 0.8f, 0.6f);
                player.m_213846_(Component.m_237113_(
                        "§4☠ The Five Elders descend upon the world! (" + spawned + " summoned)"));
            } else {
                player.m_213846_(Component.m_237113_(
                        "§cFailed to summon the Elders. Entity types may not be available."));
            }
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return true; }

    @Override
    public net.minecraft.network.chat.Component m_7626_(ItemStack stack) {
        return Component.m_237113_("§5Saint Elders Summon Scroll")
                .m_130940_(net.minecraft.ChatFormatting.DARK_PURPLE);
    }
}
