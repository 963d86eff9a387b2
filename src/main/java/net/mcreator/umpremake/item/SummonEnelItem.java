/*
 * Single-entity counterpart of the elders scroll: on the server it spawns Enel three blocks ahead
 * along the player's yaw, makes it persistent and turns it to the player's heading. Here
 * consumption, particles, sound and message all sit in the success branch; a null spawn or an
 * exception only sends a message. The server path returns the same result either way, and the item
 * shows a glint and a fixed yellow name.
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

public class SummonEnelItem extends Item {

    public SummonEnelItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            try {
                // Yaw 0 places the spawn at z + 3 and yaw 180 at z − 3, matching the horizontal
                // look direction.
                double rad = Math.toRadians(player.m_146908_());
                BlockPos spawnPos = BlockPos.m_274561_(
                        player.m_20185_() - Math.sin(rad) * 3,
                        player.m_20186_(),
                        player.m_20189_() + Math.cos(rad) * 3);
                Mob enel = (Mob) MinepieceModEntities.ENEL.get()
                        .m_262496_(serverLevel, spawnPos, MobSpawnType.EVENT);
                if (enel != null) {
                    enel.m_21530_();
                    enel.m_146922_(player.m_146908_());
                    // Consumption sits inside the non-null branch, so a failed spawn costs
                    // nothing, and instant-build players never lose the scroll.
                    if (!player.m_150110_().f_35937_) stack.m_41774_(1);
                    // 40 particles spread 0.8 on each axis, one block above the player's feet, at
                    // speed 0.3.
                    serverLevel.m_8767_(ParticleTypes.f_175830_,
                            player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                            40, 0.8, 0.8, 0.8, 0.3);
                    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            SoundEvents.f_12090_, SoundSource.HOSTILE, 1.5f, 1.0f);
                    player.m_213846_(Component.m_237113_("§e⚡ The god of thunder descends from the heavens!"));
                } else {
                    player.m_213846_(Component.m_237113_("§cFailed to summon Enel."));
                }
            } catch (Exception e) {
                // Exceptions are printed and shown to the player; the stack stays whole unless the
                // throw came after the shrink.
                e.printStackTrace();
                player.m_213846_(Component.m_237113_("§cError summoning entity: " + e.getMessage()));
            }
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return true; }

    @Override
    public net.minecraft.network.chat.Component m_7626_(ItemStack stack) {
        // A literal name, not a translation key, so it reads the same in every language.
        return Component.m_237113_("§eEnel Summon Scroll")
                .m_130940_(net.minecraft.ChatFormatting.YELLOW);
    }
}
