package net.mcreator.umpremake.kaidovfx.server;

import java.util.List;
import java.util.UUID;

import net.mcreator.minepiece.entity.EntitySlashEntity;
import net.mcreator.minepiece.entity.ProjectileSlashEntity;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.GetEntityAnimationProcedure;
import net.mcreator.minepiece.procedures.ReturnEntitySizeProcedure;
import net.mcreator.umpremake.kaidovfx.net.VfxId;
import net.mcreator.umpremake.kaidovfx.net.VfxNet;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Server-side Mihawk vfx: sends vfx packets through VfxNet.
 *
 * Three sources:
 *  1. Mihawk's skill body (detected via the 'skill' index + SKILL effect) -> mapped
 *     from its counters (cnt1/2/3/6) to one of the packet effects.
 *  2. The ProjectileSlash itself (tagged mvfx_tag while freshly spawned): a release
 *     burst when tagged, a flight packet every tick, and an impact burst when it is
 *     destroyed. Tinted by its texture (mapped to our colour id), flag bit4 = vertical.
 *  3. The EntitySlash AoE (tagged mvfx_tag): one crossed-slash burst, colour from its
 *     texture, tilt from its animation.
 */
public class MihawkVfxHandler {

    /**
     * Persistent-data flag marking a slash entity that this handler has adopted; untagged slashes
     * never get release, flight or impact packets.
     */
    private static final String TAG = "mvfx_tag";

    public static boolean isMihawkSkill(int s) {
        return s == 556 || s == 557 || s == 558 || s == 559 || s == 560 || s == 565 || s == 569;
    }
    // skills that fly a ProjectileSlash
    private static boolean isProjectileSkill(int s) {
        return s == 556 || s == 557 || s == 560 || s == 565;
    }

    @SubscribeEvent
    public void onTick(LivingEvent.LivingTickEvent ev) {
        LivingEntity e = ev.getEntity();
        if (!(e.m_9236_() instanceof ServerLevel lv))
            return;
        EntityType<?> type = e.m_6095_();
        if (type == MinepieceModEntities.PROJECTILE_SLASH.get()) {
            projectile(lv, e);
            return;
        }
        if (type == MinepieceModEntities.ENTITY_SLASH.get()) {
            entitySlash(lv, e);
            return;
        }
        CompoundTag pd = e.getPersistentData();
        int skill = (int) pd.m_128459_("skill");
        // Leaving the skill clears mvfx_skill to 0, so re-casting the same skill later still
        // triggers the reset in body.
        if (!isMihawkSkill(skill) || !e.m_21023_(MinepieceModMobEffects.SKILL.get())) {
            if (pd.m_128441_("mvfx_skill"))
                pd.m_128347_("mvfx_skill", 0);
            return;
        }
        body(lv, e, pd, skill);
    }

    private void body(ServerLevel lv, LivingEntity e, CompoundTag pd, int skill) {
        float H = e.m_20206_();
        float W = e.m_20205_();
        Vec3 pos = e.m_20182_();
        Vec3 look = e.m_20154_();
        int col = colorOf(e);
        boolean charged = pd.m_128459_("cnt6") >= 5;
        // Colour id sits in the low bits and bit7 marks charged; with cnt6 = 5 and red (1), ex =
        // 129.
        int ex = col | (charged ? 128 : 0);          // flag bit7 -> charged

        // A change of skill id resets the tick counter, once-flags, spin counter and last
        // position, so each cast starts clean. The stored last position is seeded with the current
        // one, so the first delta is zero.
        if (pd.m_128459_("mvfx_skill") != skill) {
            pd.m_128347_("mvfx_skill", skill);
            pd.m_128405_("mvfx_t", 0);
            pd.m_128405_("mvfx_flags", 0);
            pd.m_128405_("mvfx_sp", 0);
            pd.m_128347_("mvfx_lx", pos.f_82479_);
            pd.m_128347_("mvfx_ly", pos.f_82480_);
            pd.m_128347_("mvfx_lz", pos.f_82481_);
        }
        int t = pd.m_128451_("mvfx_t") + 1;
        pd.m_128405_("mvfx_t", t);
        // Delta is the movement since the previous tick; the dash effects use it as their
        // direction.
        Vec3 delta = pos.m_82546_(new Vec3(pd.m_128459_("mvfx_lx"), pd.m_128459_("mvfx_ly"),
                pd.m_128459_("mvfx_lz")));
        pd.m_128347_("mvfx_lx", pos.f_82479_);
        pd.m_128347_("mvfx_ly", pos.f_82480_);
        pd.m_128347_("mvfx_lz", pos.f_82481_);
        double cnt1 = pd.m_128459_("cnt1"), cnt2 = pd.m_128459_("cnt2"), cnt3 = pd.m_128459_("cnt3");

        // Each skill keys its effects off its own counters.
        switch (skill) {
            case 556:
                // Progress runs 0..1 as cnt1 goes 0..7, e.g. cnt1 = 7 gives 1.0.
                if (cnt3 == 0 && cnt1 < 8) send(lv, VfxId.SWORD_CHARGE, pos, look, H, W, (float) (cnt1 / 7.0), ex);
                break;
            case 557:
                if (cnt1 < 10) send(lv, VfxId.SWORD_CHARGE, pos, look, H, W, (float) (cnt1 / 9.0), ex);
                else if (cnt1 <= 46 && t % 2 == 0) send(lv, VfxId.BARRAGE_TICK, pos, look, H, W, 1f, ex);
                break;
            case 558: {
                assault(lv, e, pd, pos, look, delta, H, W, ex, cnt1, cnt2, cnt3);
                break;
            }
            case 559:
                if (cnt1 <= 10) send(lv, VfxId.SWORD_CHARGE, pos, look, H, W, (float) (cnt1 / 10.0), ex);
                else if (cnt1 <= 41 && t % 4 == 0)
                    send(lv, VfxId.YASO_TICK, pos, look, H, W, (float) ((cnt1 - 10) / 30.0), ex);
                break;
            case 560:
                if (cnt1 < 15) send(lv, VfxId.SWORD_CHARGE, pos, look, H, W, (float) (cnt1 / 14.0), ex);
                else if (cnt1 >= 15 && once(pd, 1)) send(lv, VfxId.SWEEP_BIG, pos, look, H, W, 1f, ex);
                break;
            case 565:
                if (cnt3 == 0 && cnt1 < 20)
                    send(lv, VfxId.ULT_CHARGE, pos, look, H, W, (float) Math.min(cnt1 / 18.0, 1.0), ex);
                else if (cnt3 >= 1 && once(pd, 1))
                    send(lv, VfxId.ULT_RELEASE, pos, look, H, W, 1f, ex);
                break;
            case 569:
                // The start burst is once-only, while pulses and aura keep running until cnt1
                // passes 41; the pulse skips t = 1 so that it does not land on the first tick.
                if (cnt3 >= 1 && once(pd, 1)) send(lv, VfxId.PARRY_START, pos, look, H, W, 1f, ex);
                if (cnt1 <= 41) {
                    if (t % 10 == 1 && t > 1) send(lv, VfxId.PARRY_PULSE, pos, look, H, W, 1f, ex);
                    if (t % 4 == 0) send(lv, VfxId.PARRY_AURA, pos, look, H, W, 1f, ex);
                }
                break;
            default:
                break;
        }
    }

    // Charge, start + dash, hit + cut flashes, then four spin cuts 90 degrees apart.
    private void assault(ServerLevel lv, LivingEntity e, CompoundTag pd, Vec3 pos, Vec3 look, Vec3 delta,
            float H, float W, int ex, double cnt1, double cnt2, double cnt3) {
        if (cnt1 == 0) {
            if (cnt3 == 0) {
                // Charge progress is clamped at 1 once cnt2 reaches 9.
                send(lv, VfxId.ASSAULT_CHARGE, pos, look, H, W, (float) Math.min(cnt2 / 9.0, 1.0), ex);
            } else if (cnt3 == 1) {
                if (once(pd, 1)) send(lv, VfxId.ASSAULT_START, pos, look, H, W, 1f, ex);
                // The dash is sent only while the body actually moved, and uses its movement as
                // the direction; a zero delta could not be normalised into a heading.
                if (delta.m_82556_() > 0.0001) send(lv, VfxId.ASSAULT_DASH, pos, delta, H, W, 1f, ex);
            } else if (cnt3 < 6) {
                // Bit 2 stays separate from the start's bit 1, so the hit fires once even though
                // the start already used its own flag.
                if (once(pd, 2)) send(lv, VfxId.ASSAULT_HIT, pos, look, H, W, 1f, ex);
                // The cnt3 value 2..5 rides in the progress slot, which tells the flashes apart.
                send(lv, VfxId.CUT_FLASH, pos, look, H, W, (float) cnt3, ex);
            }
        }
        if (cnt1 > 0 && cnt3 >= 6) { // quad cascade
            // mvfx_sp counts ticks in the cascade, and only the first four emit, each turned 90
            // degrees from the stored yaw; yaw 0 gives directions (0,0,1), (-1,0,0), (0,0,-1),
            // (1,0,0).
            int sp = pd.m_128451_("mvfx_sp") + 1;
            pd.m_128405_("mvfx_sp", sp);
            if (sp <= 4) {
                double yaw = pd.m_128459_("yaw") + (sp - 1) * 90.0;
                double r = Math.toRadians(yaw);
                Vec3 d = new Vec3(-Math.sin(r), 0, Math.cos(r));
                send(lv, VfxId.SPIN_CUT, pos, d, H, W, sp - 1, ex);
                if (sp == 4) send(lv, VfxId.SPIN_RING, pos, look, H, W, 1f, ex);
            }
        }
    }

    private void projectile(ServerLevel lv, LivingEntity e) {
        CompoundTag pd = e.getPersistentData();
        if (!pd.m_128471_(TAG)) {
            // Only slashes up to 8 ticks old can be tagged; older ones are skipped every tick
            // without further lookups.
            if (e.f_19797_ > 8)
                return; // only freshly spawned slashes get tagged
            Entity owner = ownerOf(lv, pd);
            if (owner == null)
                return; // no resolvable owner -> never tag it
            // The owner's current skill decides whether this slash is tagged.
            int skill = (int) owner.getPersistentData().m_128459_("skill");
            if (!isProjectileSkill(skill))
                return; // other skills' projectiles are left untouched
            // Class ids 0..3 go into bits 5-6: 556 gives 0, 557 gives 1, 560 gives 2, 565 gives 3.
            int cls = (skill == 557) ? 1 : (skill == 560) ? 2 : (skill == 565) ? 3 : 0;
            String anim = GetEntityAnimationProcedure.execute(e);
            boolean vertical = anim.contains("vertical");
            String tex = (e instanceof ProjectileSlashEntity ps) ? ps.getTexture() : "";
            int col = colorOfTexture(tex, owner);
            pd.m_128379_(TAG, true);
            // For a red vertical slash from skill 560 this gives 1 | 16 | 64 = 81.
            pd.m_128405_("mvfx_ex", col | (vertical ? 16 : 0) | (cls << 5)); // bit4 stand-upright - bits5-6 class
            // single release burst when the slash is first tagged
            Vec3 dir0 = flightDir(e, pd);
            VfxNet.send(lv, VfxId.SLASH_RELEASE, e.m_20185_(), e.m_20186_() + e.m_20206_() * .5, e.m_20189_(),
                    dir0, size(e), 0f, 0f, pd.m_128451_("mvfx_ex"));
        }
        // per-tick flight packet; the entity's age rides in the progress slot
        Vec3 dir = flightDir(e, pd);
        VfxNet.send(lv, VfxId.SLASH_FLIGHT, e.m_20185_(), e.m_20186_() + e.m_20206_() * .5, e.m_20189_(),
                dir, size(e), 0f, (float) e.f_19797_, pd.m_128451_("mvfx_ex"));
    }

    @SubscribeEvent
    public void onLeave(EntityLeaveLevelEvent ev) {
        Entity en = ev.getEntity();
        if (!(ev.getLevel() instanceof ServerLevel lv))
            return;
        CompoundTag pd = en.getPersistentData();
        // The type check keeps the impact burst for projectile slashes; entity slashes also carry
        // the tag.
        if (!pd.m_128471_(TAG) || en.m_6095_() != MinepieceModEntities.PROJECTILE_SLASH.get())
            return;
        // only removals that destroy the slash get the impact burst - unloads and
        // dimension changes just drop it silently
        Entity.RemovalReason rr = en.m_146911_();
        // m_146965_ tells removals that destroy the entity apart from unloads and level changes.
        if (rr == null || !rr.m_146965_())
            return;
        VfxNet.send(lv, VfxId.SLASH_IMPACT, en.m_20185_(), en.m_20186_() + en.m_20206_() * .5, en.m_20189_(),
                flightDir(en, pd), size(en), 0f, 0f, pd.m_128451_("mvfx_ex"));
    }

    private void entitySlash(ServerLevel lv, LivingEntity e) {
        CompoundTag pd = e.getPersistentData();
        if (pd.m_128471_(TAG))
            return; // burst only once, not per tick
        // The 6-tick age window bounds how long an untagged slash keeps scanning for an owner.
        if (e.f_19797_ > 6)
            return; // only freshly spawned entities
        // tag it only when a nearby entity is running skill 559
        LivingEntity owner = nearestUser(lv, e, 559, 24);
        if (owner == null)
            return;
        pd.m_128379_(TAG, true);
        // tilt from the animation name's trailing digit
        String anim = GetEntityAnimationProcedure.execute(e);
        float tilt = 0f;
        if (anim != null && anim.length() > 0 && Character.isDigit(anim.charAt(anim.length() - 1))) {
            int n = anim.charAt(anim.length() - 1) - '0';
            // Digits 1/4 give 0 degrees, 2/5 give 30 and anything else gives 60; digits up to 3
            // are positive and higher ones negative, e.g. '5' gives -30 and '0' gives 60.
            float deg = (n == 1 || n == 4) ? 0f : (n == 2 || n == 5) ? 30f : 60f;
            tilt = (n <= 3) ? deg : -deg; // digits up to 3 tilt one way, higher ones the other
        }
        String tex = (e instanceof EntitySlashEntity es) ? es.getTexture() : "";
        int col = colorOfTexture(tex, owner);
        Vec3 dir = e.m_20154_();
        VfxNet.send(lv, VfxId.ENTITY_SLASH_CUT, e.m_20185_(), e.m_20186_() + e.m_20206_() * .5, e.m_20189_(),
                dir, Math.max(size(e), 1f), e.m_20205_(), tilt, col);
    }

    private static void send(ServerLevel lv, VfxId id, Vec3 pos, Vec3 dir, float H, float W, float prog, int extra) {
        VfxNet.send(lv, id, pos, dir, H, W, prog, extra);
    }

    private static float size(Entity e) {
        // Size is floored at 0.5, so the packets never carry a zero or negative size.
        return (float) Math.max(ReturnEntitySizeProcedure.execute(e), .5);
    }

    private static Vec3 flightDir(Entity e, CompoundTag pd) {
        Vec3 v = new Vec3(pd.m_128459_("x_power"), pd.m_128459_("y_power"), pd.m_128459_("z_power"));
        // Falls back from stored power to velocity, then to look direction, so that a near-zero
        // vector is never normalised.
        if (v.m_82556_() < 1e-6)
            v = e.m_20184_();
        if (v.m_82556_() < 1e-6)
            v = e.m_20154_();
        return v.m_82541_();
    }

    private static Entity ownerOf(ServerLevel lv, CompoundTag pd) {
        String s = pd.m_128461_("OWNER_UUID");
        if (s.isEmpty())
            return null;
        try {
            // A malformed UUID string is treated as having no owner rather than throwing.
            return lv.m_8791_(UUID.fromString(s));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /** Nearest living entity whose 'skill' index is the given skill (for tagging EntitySlashes). */
    private static LivingEntity nearestUser(ServerLevel lv, Entity near, int skill, double r) {
        List<LivingEntity> list = lv.m_6443_(LivingEntity.class, near.m_20191_().m_82400_(r),
                l -> l != near && (int) l.getPersistentData().m_128459_("skill") == skill);
        LivingEntity best = null;
        double bd = Double.MAX_VALUE;
        for (LivingEntity l : list) {
            double d = l.m_20280_(near);
            if (d < bd) {
                bd = d;
                best = l;
            }
        }
        return best;
    }

    /** Colour id from the attacker's held item ('slash_color', falling back to 'color3'). */
    private static int colorOf(LivingEntity e) {
        ItemStack st = e.m_21205_();
        // An empty stack or one with no tag gives colour 0.
        if (st.m_41619_() || st.m_41783_() == null)
            return 0;
        String s = st.m_41783_().m_128461_("slash_color");
        if (s.isEmpty())
            s = st.m_41783_().m_128461_("color3");
        return colorId(s);
    }

    /** Colour id from a dedicated SLASH TEXTURE name (e.g. yoru_red.png), or the owner. */
    private static int colorOfTexture(String tex, Entity owner) {
        // The texture name "clear" carries no colour, so the owner's held item decides.
        if (tex != null && !tex.isEmpty() && !tex.equals("clear"))
            return colorId(tex);
        if (owner instanceof LivingEntity l)
            return colorOf(l);
        return 0;
    }

    /** Maps any colour string/texture name (e.g. yoru_red.png) to our palette id. */
    public static int colorId(String s) {
        if (s == null)
            return 0;
        // Order matters: the first match wins, so a name containing both "red" and "dark" maps to
        // red (1).
        s = s.toLowerCase();
        if (s.contains("red"))
            return 1;
        if (s.contains("green"))
            return 2;
        if (s.contains("purple"))
            return 3;
        if (s.contains("yellow"))
            return 4;
        if (s.contains("white"))
            return 5;
        if (s.contains("black") || s.contains("dark"))
            return 6;
        if (s.contains("flame") || s.contains("fire"))
            return 7;
        if (s.contains("sand"))
            return 8;
        return 0;
    }

    /**
     * Sets the bit and returns true only the first time per cast; the flags are reset on skill
     * change.
     */
    private static boolean once(CompoundTag pd, int bit) {
        int f = pd.m_128451_("mvfx_flags");
        if ((f & bit) != 0)
            return false;
        pd.m_128405_("mvfx_flags", f | bit);
        return true;
    }
}
