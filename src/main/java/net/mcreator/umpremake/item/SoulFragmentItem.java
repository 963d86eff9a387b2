/*
 * A consumable soul fragment that only players tied to the SORU_SORU devil fruit item can eat. The
 * use handler checks isSoruUser and either refuses with a chat message or starts a 32-tick eating
 * use. When eating finishes on the server, the stack's soul_power (default 1.0) scales healing,
 * effect duration and amplifier, two different random effects from SOUL_EFFECTS are applied, and
 * one item is consumed. The tooltip shows the source and power kept in the same tag.
 */
package net.mcreator.umpremake.item;

import java.util.List;

import javax.annotation.Nullable;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class SoulFragmentItem extends Item {

    /**
     * Pool of ten effects; finishing a fragment applies two distinct entries, picked by shuffling
     * a copy.
     */
    private static final net.minecraft.world.effect.MobEffect[] SOUL_EFFECTS = {
            net.minecraft.world.effect.MobEffects.f_19618_,
            net.minecraft.world.effect.MobEffects.f_19617_,
            net.minecraft.world.effect.MobEffects.f_19600_,
            net.minecraft.world.effect.MobEffects.f_19605_,
            net.minecraft.world.effect.MobEffects.f_19596_,
            net.minecraft.world.effect.MobEffects.f_19598_,
            net.minecraft.world.effect.MobEffects.f_19607_,
            net.minecraft.world.effect.MobEffects.f_19603_,
            net.minecraft.world.effect.MobEffects.f_19606_,
            net.minecraft.world.effect.MobEffects.f_19608_,
    };

    public SoulFragmentItem(Properties properties) {
        super(properties);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 32;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.EAT;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Refusal sends a message and keeps the stack without starting the use, so the completion
        // handler never runs for non-users.
        if (!isSoruUser(player)) {
            player.m_213846_(Component.m_237115_("tooltip.umpremake.soul_fragment.use_only_soru")
                    .m_130940_(ChatFormatting.RED));
            return InteractionResultHolder.m_19100_(player.m_21120_(hand));
        }
        player.m_6672_(hand);
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.m_5776_());
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Client calls and non-player eaters get the stack back untouched; only the server path
        // heals, applies effects and shrinks it.
        if (!(entity instanceof Player player)) return stack;
        if (level.m_5776_()) return stack;

        CompoundTag tag = stack.m_41783_();
        double soulPower = (tag != null && tag.m_128441_("soul_power")) ? tag.m_128459_("soul_power") : 1.0;
        // Heal is 2 + 4 × power, capped at 20: power 1.0 heals 6, power 4.5 or more heals 20.
        float healAmount = (float) Math.min(2.0 + soulPower * 4.0, 20.0);
        player.m_5634_(healAmount);

        java.util.Random rng = new java.util.Random();
        // Duration is 100 + 60 × power ticks, and the amplifier is power − 1 truncated and capped
        // at 3: power 2.5 gives 250 ticks, amplifier 1 for the first effect and 0 for the second.
        int effectDur = (int) (100 + soulPower * 60);
        int effectAmp = (int) Math.min(soulPower - 1.0, 3.0);
        // Shuffle the effect pool and apply the first two
        net.minecraft.world.effect.MobEffect[] shuffled = SOUL_EFFECTS.clone();
        for (int i = shuffled.length - 1; i > 0; i--) {
            int j = rng.nextInt(i + 1);
            net.minecraft.world.effect.MobEffect tmp = shuffled[i];
            shuffled[i] = shuffled[j];
            shuffled[j] = tmp;
        }
        player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(shuffled[0], effectDur, effectAmp, false, true));
        player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(shuffled[1], effectDur, Math.max(0, effectAmp - 1), false, true));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.6f, 1.4f);
        player.m_213846_(Component.m_237115_("tooltip.umpremake.soul_fragment.absorbed")
                .m_130940_(ChatFormatting.DARK_PURPLE));

        // The shrink comes after the tag has been read; the same stack, possibly now empty, is
        // returned.
        stack.m_41774_(1);

        return stack;
    }

    /**
     * Counts as a user if the character fruit lookup returns the SORU_SORU item; if it does not
     * match or throws, holding that item in either hand also counts.
     */
    private boolean isSoruUser(Player player) {
        try {
            ItemStack fruit = net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure.execute(player);
            if (fruit.m_150930_(MinepieceModItems.ITEM_DEVIL_FRUIT_SORU_SORU.get())) {
                return true;
            }
        } catch (Exception e) {
        }
        return player.m_21120_(InteractionHand.MAIN_HAND).m_150930_(MinepieceModItems.ITEM_DEVIL_FRUIT_SORU_SORU.get())
                || player.m_21120_(InteractionHand.OFF_HAND).m_150930_(MinepieceModItems.ITEM_DEVIL_FRUIT_SORU_SORU.get());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        CompoundTag tag = stack.m_41783_();
        // The description line always appears; source and power lines show only when the tag has
        // them, with power printed to one decimal.
        tooltip.add(Component.m_237115_("tooltip.umpremake.soul_fragment.desc")
                .m_130940_(ChatFormatting.GRAY));
        if (tag != null && tag.m_128441_("source_name")) {
            tooltip.add(Component.m_237110_("tooltip.umpremake.soul_fragment.source",
                    tag.m_128461_("source_name")).m_130940_(ChatFormatting.GRAY));
        }
        if (tag != null && tag.m_128441_("soul_power")) {
            tooltip.add(Component.m_237110_("tooltip.umpremake.soul_fragment.power",
                    String.format("%.1f", tag.m_128459_("soul_power")))
                    .m_130940_(ChatFormatting.GRAY));
        }
    }
}
