/*
 * Sends Sanji visual-effect packets from the server on every living entity's tick. The Diable
 * Jambe aura is checked first and can be sent even when no skill runs. When the entity holds a
 * Sanji skill index and has the SKILL effect, the svfx_ keys in its persistent data track the
 * active skill, a tick count, one-shot flag bits, a dash counter and the last position. Each skill
 * branch reads the game's own counters to choose between per-tick progress packets and one-shot
 * bursts gated by once. Every packet's extra slot carries the aura mode (0 none, 1 or 2).
 */
package net.mcreator.umpremake.kaidovfx.server;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiecevisuals.util.MpvRules;
import net.mcreator.umpremake.kaidovfx.net.VfxId;
import net.mcreator.umpremake.kaidovfx.net.VfxNet;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Server-side Sanji vfx (same model as MihawkVfxHandler). Each skill's
 * charge->release is reconstructed from its own evolving counters; per-tick packets
 * carry PROGRESS. The Diable Jambe aura is independent of skill state (drawn from
 * the applied effect's amplifier).
 * Gated on MpvRules.vfxSanji().
 */
public class SanjiVfxHandler {

    public static boolean isSanjiSkill(int s) {
        return s == 1855 || s == 1856 || s == 1857 || s == 1860 || s == 1861;
    }

    @SubscribeEvent
    public void onTick(LivingEvent.LivingTickEvent ev) {
        // When this gate is false nothing runs, so no svfx_ state is written or reset either.
        if (!MpvRules.vfxSanji()) return;
        LivingEntity e = ev.getEntity();
        if (!(e.m_9236_() instanceof ServerLevel lv)) return;
        CompoundTag pd = e.getPersistentData();

        // -- Diable Jambe mode aura (independent of the skill state) --
        MobEffectInstance dj = null; try { dj = e.m_21124_(MinepieceModMobEffects.DIABLE_JAMBE_EFFECT.get()); } catch (Throwable t) {}
        int mode = dj == null ? 0 : (dj.m_19564_() >= 1 ? 2 : 1); // amplifier >= 1 -> mode 2
        float H = e.m_20206_(), W = e.m_20205_();
        Vec3 pos = e.m_20182_(), look = e.m_20154_();
        // The aura is sent only on every third tick of entity age, so a mode-2 entity at age 9
        // sends it but not at ages 10 or 11.
        if (mode > 0 && (e.f_19797_ % 3 == 0))
            send(lv, VfxId.DIABLE_AURA, pos, look, H, W, 0f, mode);

        int skill = (int) pd.m_128459_("skill");
        boolean skilling = false; try { skilling = e.m_21023_(MinepieceModMobEffects.SKILL.get()); } catch (Throwable t) {}
        // Clearing svfx_skill means that starting the same skill again counts as a change, which
        // resets the tick count and flags below.
        if (!isSanjiSkill(skill) || !skilling) {
            if (pd.m_128451_("svfx_skill") != 0) pd.m_128405_("svfx_skill", 0);
            return;
        }
        // The last position is seeded with the current one, so the first tick's delta is zero and
        // no dash or dive packet is sent on it.
        if (pd.m_128451_("svfx_skill") != skill) { // reset on skill change
            pd.m_128405_("svfx_skill", skill); pd.m_128405_("svfx_t", 0); pd.m_128405_("svfx_flags", 0);
            pd.m_128405_("svfx_dt", 0);
            pd.m_128347_("svfx_lx", pos.f_82479_); pd.m_128347_("svfx_ly", pos.f_82480_); pd.m_128347_("svfx_lz", pos.f_82481_);
        }
        int t = pd.m_128451_("svfx_t") + 1; pd.m_128405_("svfx_t", t);
        // Delta is this tick's movement; it serves as the direction for dash and dive packets and
        // as the check for whether the entity is moving.
        Vec3 delta = pos.m_82546_(new Vec3(pd.m_128459_("svfx_lx"), pd.m_128459_("svfx_ly"), pd.m_128459_("svfx_lz")));
        pd.m_128347_("svfx_lx", pos.f_82479_); pd.m_128347_("svfx_ly", pos.f_82480_); pd.m_128347_("svfx_lz", pos.f_82481_);

        double cnt1 = pd.m_128459_("cnt1"), cnt3 = pd.m_128459_("cnt3"), cnt4 = pd.m_128459_("cnt4"),
               cnt6 = pd.m_128459_("cnt6"), cnt7 = pd.m_128459_("cnt7");

        switch (skill) {
            case 1855: { // charge while cnt7 is 0, then strike and a hit at cnt7 >= 3
                if (cnt7 == 0) {
                    if (cnt1 <= 5) {
                        send(lv, VfxId.KICK_CHARGE, pos, look, H, W, (float)(cnt1 / 5.0), mode);
                    }
                } else {
                    if (once(pd, 1)) send(lv, VfxId.KICK_STRIKE, pos, look, H, W, 1f, mode);
                    if (cnt7 >= 3 && once(pd, 2)) send(lv, VfxId.KICK_HIT, pos, look, H, W, 1f, mode);
                }
                break;
            }
            // The charge progress is clamped, so cnt6 = 10 still sends 1.0.
            case 1856: { // cnt6 charges over 5 ticks, then the dash while cnt3 runs
                if (cnt3 == 0) {
                    send(lv, VfxId.MOUTON_CHARGE, pos, look, H, W, (float) Math.min(cnt6 / 5.0, 1.0), mode);
                } else {
                    if (delta.m_82556_() > 0.001) { // moving: dash trail
                        pd.m_128405_("svfx_dt", pd.m_128451_("svfx_dt") + 1);
                        send(lv, VfxId.MOUTON_DASH, pos, delta, H, W, 1f, mode);
                    } else if (pd.m_128451_("svfx_dt") >= 2 && once(pd, 2)) {
                        send(lv, VfxId.MOUTON_HIT, pos, look, H, W, 1f, mode); // stopped after dashing
                    }
                    if (cnt1 >= 8 && once(pd, 2))
                        send(lv, VfxId.MOUTON_HIT, pos, look, H, W, 1f, mode);
                }
                break;
            }
            case 1857: { // charge, then whirlwind ticks and a finish
                // Spin starts when either counter moves on; the charge progress is clamped, so
                // cnt1 = 10 sends 1.0.
                boolean spinning = cnt1 > 10 || cnt3 > 0;
                if (!spinning) {
                    send(lv, VfxId.SPINKICK_CHARGE, pos, look, H, W, (float) Math.min(cnt1 / 10.0, 1.0), mode);
                } else {
                    // Ticks go out only on even t, with progress cnt3 / 10, e.g. cnt3 = 4 gives
                    // 0.4.
                    if (cnt3 < 10 && (t % 2 == 0)) send(lv, VfxId.SPINKICK_TICK, pos, look, H, W, (float)(cnt3 / 10.0), mode);
                    if (cnt3 >= 10 && once(pd, 1)) send(lv, VfxId.SPINKICK_FINISH, pos, look, H, W, 1f, mode);
                }
                break;
            }
            case 1860: { // jump, dive while moving, then impact once cnt4 is set
                if (cnt4 == 0) {
                    if (cnt1 == 0 && once(pd, 1)) send(lv, VfxId.CONC_JUMP, pos, look, H, W, 1f, mode);
                    // Dive progress stays 0 until cnt1 reaches 1 and is 1 after that, so the
                    // packet carries a two-state phase rather than a fraction.
                    if (delta.m_82556_() > 0.005) send(lv, VfxId.CONC_DIVE, pos, delta, H, W, cnt1 >= 1 ? 1f : 0f, mode);
                } else {
                    if (once(pd, 2)) send(lv, VfxId.CONC_IMPACT, pos, look, H, W, 1f, mode);
                }
                break;
            }
            case 1861: { // ignite once, then a rise over the first 25 ticks (at least mode 1)
                // Waiting until t >= 2 skips the first tick after a reset.
                if (t >= 2 && once(pd, 1))
                    send(lv, VfxId.DIABLE_IGNITE, pos, look, H, W, 1f, Math.max(mode, 1));
                // On even ticks up to 25 the progress is t / 25, e.g. t = 10 gives 0.4.
                if (t <= 25 && t % 2 == 0)
                    send(lv, VfxId.DIABLE_RISE, pos, look, H, W, t / 25f, Math.max(mode, 1));
                break;
            }
            default: break;
        }
    }

    private static void send(ServerLevel lv, VfxId id, Vec3 pos, Vec3 dir, float H, float W, float prog, int extra) {
        VfxNet.send(lv, id, pos.f_82479_, pos.f_82480_, pos.f_82481_, dir, H, W, prog, extra);
    }

    /**
     * Returns true only the first time a bit is set in svfx_flags since the last skill reset, and
     * sets that bit in the same call.
     */
    private static boolean once(CompoundTag pd, int bit) {
        int f = pd.m_128451_("svfx_flags");
        if ((f & bit) != 0) return false;
        pd.m_128405_("svfx_flags", f | bit);
        return true;
    }
}
