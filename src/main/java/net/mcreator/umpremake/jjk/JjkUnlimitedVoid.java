package net.mcreator.umpremake.jjk;

import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/**
 * Sealed domain. Trapped mobs have their AI switched off until released
 * (tagged, so release only restores AI this domain disabled), and everyone
 * trapped gets heavy slowness, mining fatigue and weakness.
 */
public class JjkUnlimitedVoid extends JjkDomainType {

    /**
     * Marks AI that this domain switched off, so release never re-enables a mob whose AI was
     * already off.
     */
    private static final String NOAI_TAG = "umpremake_jjk_noai";

    public JjkUnlimitedVoid() {
        super("unlimited_void");
        maxRadius = 24;
        castTicks = 24;
        expandTicks = 30;
        holdTicks = 400;
        collapseTicks = 24;
        castTitle = "Domain Expansion";
        expandTitle = "Unlimited Void";
        expandSubtitle = "\u00a75\u00a7l\u221e";
        castSound = umpremakeSoundEvents.JJK_DOMAIN_CAST;
        expandSound = umpremakeSoundEvents.JJK_DOMAIN_EXPAND;
        collapseSound = umpremakeSoundEvents.JJK_DOMAIN_COLLAPSE;
        ambientSound = umpremakeSoundEvents.JJK_DOMAIN_AMBIENT;
    }

    @Override
    public void onTrapped(JjkDomainEntity d, LivingEntity v) {
        // Mobs whose AI is already disabled are left untagged.
        if (v instanceof Mob m && !m.m_21525_()) {
            m.m_21557_(true);
            m.getPersistentData().m_128379_(NOAI_TAG, true);
        }
    }

    @Override
    public void onTrappedTick(JjkDomainEntity d, LivingEntity v) {
        // Effects are refreshed every 10 ticks with a 30-tick duration, so they never lapse while
        // the victim stays trapped.
        if (d.f_19797_ % 10 != 0) return;
        // Amplifiers are zero-based, so 6 here means level VII; particles and icons are hidden.
        v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 6, false, false, false));
        v.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 30, 4, false, false, false));
        v.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 30, 3, false, false, false));
        // players also get nausea, with a longer duration than the 10-tick refresh pulse
        if (v instanceof Player) v.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 60, 0, false, false, false));
    }

    @Override
    public void onReleased(JjkDomainEntity d, LivingEntity v) {
        // Only tagged mobs are restored; the tag is removed so a later release does nothing.
        if (v instanceof Mob m && m.getPersistentData().m_128471_(NOAI_TAG)) {
            m.m_21557_(false);
            m.getPersistentData().m_128473_(NOAI_TAG);
        }
    }

}
