/*
 * Runs a domain ultimate as a world-space entity. On the server it follows the caster and blasts
 * nearby enemies at tick 30. From there to tick 85 it turns the ground into mochi in a ring that
 * grows to radius 22, refreshes the caster's buffs, and launches tracking hands that strike
 * enemies. The terrain is reverted near the end of the lifetime or once the caster is gone. Each
 * server hand in handsS is mirrored to clients through fx events (FX_HAND packs its identity and
 * timing, FX_AIM moves its aim, FX_LOCK fixes its landing point), which onFxEvent turns into
 * HandView entries for the renderer. Both sides time a hand as ticks since its start, compared
 * with the impact and life ticks that MochiHands derives from its travel.
 */
package net.mcreator.minepiece.mochi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.minepiece.awakening.AwakeningCombat;
import net.mcreator.minepiece.awakening.AwakeningFx;
import net.mcreator.minepiece.awakening.AwakeningSkill;
import net.mcreator.minepiece.awakening.AwakeningVfxEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 麻薯领域（大招）：以施法者为中心，把半径 22 格内的地面铺成麻薯；
 * 持续期内不断从地面伸出麻薯手追打敌人，结束后地形还原。
 */
public class MochiWorldVfxEntity extends AwakeningVfxEntity {

    public static final int T_AWAKEN      = 30;   // 萌醒：白光 + 爆心冲击 → 开始扫
    /** 前沿扫到半径 22 的时刻（地面刚铺满）。 */
    public static final int T_SPREAD_END  = 85;
    public static final int CAST_END      = 100;  // 交给持续期
    /** 域内持续 900 tick。 */
    public static final int DOMAIN_TICKS  = 900;
    /** 寿命：持续期结束后再留 20 tick。 */
    public static final int LIFETIME      = DOMAIN_TICKS + 20;

    /** 地面扫到的半径。 */
    public static final double R = 22.0;
    /** 麻薯地块的转换深度。 */
    private static final int  DEPTH = 3;

    /** 每只手命中的伤害倍率（乘基础伤害）。 */
    public static final float HAND_DAMAGE = 0.75f;
    /** 手发射节奏（tick）。 */
    private static final int   WAVE_EVERY   = 14;
    /**
     * MAX_HANDS caps the server hands alive at once, across all targets. MAX_PER_WAVE caps how
     * many one ordinary wave may send. MAX_PER_ENEMY caps the hands that activeOn counts on the
     * same target, delayed ones included.
     */
    private static final int   MAX_HANDS    = 10;
    private static final int   MAX_PER_WAVE = 6;
    private static final int   MAX_PER_ENEMY = 2;
    /** 同一实体两次受击的最小间隔（tick）。 */
    private static final int   HIT_COOLDOWN = 5;
    /** 命中点周围的受击半径。 */
    private static final double HIT_RADIUS  = 3.0;

    // FX 事件 kind
    private static final int FX_HAND  = 1; // arg: a=origin, b=(entityId, packed, seed)
    private static final int FX_LOCK  = 2; // arg: a=锁定落点, b=(handId)
    private static final int FX_AIM   = 3; // arg: a=追踪位置, b=(handId)

    /** 施法者。 */
    private UUID ownerId;

    // ── 服务端：手 ──
    private int nextHandId = 1;
    /**
     * Server-only list of live hands, shared by launchWave, activeOn and tickHands. An entry
     * leaves it once its age reaches MochiHands.life of its travel.
     */
    private final List<HandS> handsS = new ArrayList<>();
    /** 每个实体上次受击的 tick（节流用）。 */
    private final Map<UUID, Integer> lastHit = new HashMap<>();

    // ── 客户端镜像 ──
    /** 客户端：每只手的视图，供渲染层读取。 */
    private final List<HandView> hands = new ArrayList<>();
    /** 客户端记下的主人，供渲染层使用。 */
    public Entity viewOwner;

    /** 服务端的手状态。 */
    private static final class HandS {
        /**
         * id is kept in 0..4095 and travel must stay below 32, because FX_HAND packs both into one
         * double and the client splits them with those moduli. mode is 0..3 and start is the
         * server tick at which the hand's age is 0.
         */
        int id, mode, travel, start;
        double seed;
        UUID target;
        /**
         * lastKnown follows the target until locked. lock is the fixed landing point, null until
         * the last three ticks before impact.
         */
        Vec3 origin, lastKnown, lock;
        /**
         * locked and hit each flip once, so the lock event and the damage pass each happen only
         * once per hand.
         */
        boolean locked, hit;
    }

    /**
     * Client copy of a hand, built only from FX events. lastTgt starts 1.5 above the origin until
     * the first FX_AIM arrives, and impacted is never set by the code shown here.
     */
    public static final class HandView {
        public int id, targetId, mode, travel, start;
        public double seed;
        public Vec3 origin, lastTgt, lock;
        public boolean impacted;
    }

    /** 渲染层读取手的视图。 */
    public List<HandView> handView() { return hands; }

    public MochiWorldVfxEntity(EntityType<? extends MochiWorldVfxEntity> type, Level level) {
        super(type, level);
    }

    /**
     * LIFETIME works out to 900 + 20 = 920 ticks, so the domain effects stop before the entity's
     * life ends.
     */
    @Override protected int lifetime() { return LIFETIME; }
    @Override protected int castEnd()  { return CAST_END; }

    // ====================== 服务端 ======================

    @Override
    protected void serverTick(ServerLevel level, @Nullable LivingEntity owner, int t) {
        // The caster's UUID is captured only in the first ticks. From then on a missing or dead
        // owner means the terrain tied to that UUID must be reverted.
        if (t <= 2 && owner != null) ownerId = owner.m_20148_();
        // With no captured owner there is no key to revert terrain by, so the tick stops here.
        if (ownerId == null) { m_146870_(); return; }

        MochiTerrain terrain = MochiTerrain.get(level);
        // After the capture window, losing the caster reverts every block converted under its id
        // at once instead of waiting for tick 918.
        if (t > 2 && (owner == null || !owner.m_6084_())) {
            terrain.revertOwner(level, ownerId);
            m_146870_();
            return;
        }
        if (owner == null) return;

        Vec3 o = m_20182_();
        float base = AwakeningCombat.baseDamage(owner);
        RandomSource rnd = level.f_46441_;

        // ── 萌醒：爆心冲击，伤害 + 击退 + 眩晕 ──
        if (t == 1) AwakeningCombat.sound(level, o, SoundEvents.f_11968_, 4, 0.5f);
        if (t == T_AWAKEN) {
            AwakeningCombat.sound(level, o, SoundEvents.f_12389_, 8, 0.4f);
            AwakeningCombat.sound(level, o, SoundEvents.f_11913_, 5, 0.8f);
            // Enemies within 10 blocks take 1.5x base damage. They are pushed away from the centre
            // at speed 1.3 with 0.6 added upward, and stunned for 15 ticks.
            for (LivingEntity e : AwakeningCombat.enemiesInRadius(level, owner, o, 10)) {
                AwakeningCombat.hurt(level, owner, e, base * 1.5f);
                AwakeningCombat.push(e, e.m_20182_().m_82546_(o).m_82541_().m_82490_(1.3).m_82520_(0, 0.6, 0));
                AwakeningCombat.stun(e, 15);
            }
        }

        // ── 大地：前沿向外把地面转成麻薯 ──
        if (t >= T_AWAKEN && t < T_SPREAD_END) {
            // span is 55 ticks. Each tick converts the band from this tick's eased radius r0 to
            // the next tick's r1, and r1 becomes the next tick's r0. The extra 0.9 therefore makes
            // neighbouring bands overlap, and the last tick (84) reaches R times ease(1).
            double span = T_SPREAD_END - T_AWAKEN;
            double r0 = R * MochiFx.ease((t - T_AWAKEN) / span);
            double r1 = R * MochiFx.ease((t - T_AWAKEN + 1) / span);
            terrain.convertRing(level, o, r0, r1 + 0.9, DEPTH, ownerId, 960L);
            if (t % 6 == 0) AwakeningCombat.sound(level, o.m_82520_(0, 0, 0), SoundEvents.f_11967_, 3, 0.6f);
        }

        // ── 常驻增益：施法者在域内时每 10 tick 刷新 ──
        if (t >= T_AWAKEN && t < DOMAIN_TICKS && t % 10 == 0
                && owner.m_20182_().m_82554_(o) < R + 4) {
            // Effects last 40 ticks but are reapplied every 10, so they stay on without a gap
            // while the caster is within R + 4 = 26 of the centre.
            owner.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 40, 1, false, false));
            owner.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 40, 1, false, false));
            owner.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 0, false, false));
        }

        // ── 发手：每 14 tick 一波；地面铺满时一次最多 10 手 ──
        if (t >= T_SPREAD_END - 10 && t < DOMAIN_TICKS - 40) {
            // The window runs from tick 75 to 859. Waves of up to 6 fire at 75, 89, 103 and so on.
            // At tick 85 (75 + 10, not on that cadence) a single larger wave may send up to 10,
            // still limited by the hands already alive.
            if (t == T_SPREAD_END) launchWave(level, owner, o, t, MAX_HANDS);
            else if ((t - (T_SPREAD_END - 10)) % WAVE_EVERY == 0) launchWave(level, owner, o, t, MAX_PER_WAVE);
        }

        // Hands are stepped every tick, including after the launch window closes, so hands already
        // in flight still land and are removed.
        tickHands(level, owner, o, base, t);

        // Only the last 5 ticks matter for the hit cooldown, so entries older than 40 ticks are
        // dropped every 100 ticks to keep the map small.
        if (t % 100 == 0) lastHit.values().removeIf(v -> t - v > 40);

        // Tick 918 is two ticks before LIFETIME, so the terrain reverts just before the entity's
        // lifetime runs out.
        if (t == LIFETIME - 2) terrain.revertOwner(level, ownerId);
    }

    private void launchWave(ServerLevel level, LivingEntity owner, Vec3 o, int t, int maxThisWave) {
        // Already at the global cap means this wave sends nothing, even at tick 85.
        if (handsS.size() >= MAX_HANDS) return;
        List<LivingEntity> foes = new ArrayList<>(AwakeningCombat.enemiesInRadius(level, owner, o, R + 4));
        if (foes.isEmpty()) return;
        RandomSource rnd = level.f_46441_;
        // Shuffling with a Random seeded from the level's random spreads hands over different
        // enemies each wave instead of always favouring the query order.
        Collections.shuffle(foes, new Random(rnd.m_188505_()));
        int sent = 0;
        for (LivingEntity f : foes) {
            if (sent >= maxThisWave || handsS.size() >= MAX_HANDS) break;
            if (activeOn(f) >= MAX_PER_ENEMY) continue;
            spawnHand(level, o, f, 0, t, rnd);
            sent++;
            // 只有单个目标时，允许再飞一只稍后到达的截断手
            if (foes.size() == 1 && handsS.size() < MAX_HANDS) spawnHand(level, o, f, 5, t, rnd);
        }
    }

    private int activeOn(LivingEntity f) {
        int n = 0; UUID id = f.m_20148_();
        // Counts hands that have not yet started as well, so a delayed hand already uses up its
        // share of the target.
        for (HandS h : handsS) if (h.target.equals(id)) n++;
        return n;
    }

    /** 在域内随机挑一个地面起点，尽量离目标 4 格以上且落在麻薯块上。 */
    private Vec3 pickOrigin(ServerLevel level, Vec3 o, Vec3 tgt, RandomSource rnd) {
        // The loop always runs at least once, so the centre value is always replaced by a sampled
        // point.
        Vec3 best = o;
        for (int i = 0; i < 8; i++) {
            double ang = rnd.m_188500_() * Math.PI * 2;
            // The square root of a uniform value spreads samples evenly by area over a disc of
            // radius 22 × 0.92 ≈ 20.2, instead of bunching them near the centre.
            double rr = R * 0.92 * Math.sqrt(rnd.m_188500_());
            Vec3 p = AwakeningSkill.snapToGround(level,
                    new Vec3(o.f_82479_ + Math.cos(ang) * rr, o.f_82480_ + 3, o.f_82481_ + Math.sin(ang) * rr), 10);
            best = p;
            // The first sample at least 4 from the target that stands on a mochi block is kept. If
            // all 8 fail, the last sample is returned anyway.
            if (p.m_82554_(tgt) >= 4 && MochiTerrain.isMochi(level,
                    BlockPos.m_274446_(p).m_7495_())) break;
        }
        return best;
    }

    /** 生成一只手并同步 FX(HAND)。delay：截断手同目标延后登场。 */
    private void spawnHand(ServerLevel level, Vec3 o, LivingEntity foe, int delay, int t, RandomSource rnd) {
        Vec3 tgtC = foe.m_20191_().m_82399_();
        HandS h = new HandS();
        // The counter wraps through 0..4095, since + binds tighter than &. After 4095 the next id
        // is 0, so ids can repeat over a long domain.
        h.id = nextHandId; nextHandId = nextHandId + 1 & 0xFFF;
        h.target = foe.m_20148_();
        h.origin = pickOrigin(level, o, tgtC, rnd);
        h.mode = rnd.m_188503_(4);
        h.seed = rnd.m_188503_(1024) / 1024.0;
        h.travel = MochiHands.travelTicks(h.origin.m_82554_(tgtC));
        h.start = t + delay;
        h.lastKnown = tgtC;
        handsS.add(h);
        // Mixed-radix packing: id + 4096 × (travel + 32 × (mode + 4 × delay)). For id 7, travel
        // 12, mode 2 and delay 5 this gives 7 + 4096 × 716 = 2932743. The client recovers 7, 12,
        // 2, 5 by the same moduli in reverse.
        double packed = h.id + 4096.0 * (h.travel + 32.0 * (h.mode + 4.0 * delay));
        fx(FX_HAND, h.origin, new Vec3(foe.m_19879_(), packed, h.seed));
        // An aim event right after the spawn gives clients a real target position instead of the
        // placeholder above the origin.
        fx(FX_AIM, tgtC, new Vec3(h.id, 0, 0));
    }

    private void tickHands(ServerLevel level, LivingEntity owner, Vec3 o, float base, int t) {
        Iterator<HandS> it = handsS.iterator();
        while (it.hasNext()) {
            HandS h = it.next();
            int a = t - h.start;
            // Hands with a delay exist before their start but do nothing until their age reaches
            // 0.
            if (a < 0) continue;
            int impact = MochiHands.impactTick(h.travel);
            LivingEntity tgt = level.m_8791_(h.target) instanceof LivingEntity le && le.m_6084_() ? le : null;

            if (a == 0) AwakeningCombat.sound(level, h.origin, SoundEvents.f_12389_, 2.5f, 0.8f);
            if (a == 8) AwakeningCombat.sound(level, h.origin, SoundEvents.f_12317_, 2.5f, 0.6f);

            // 追踪：飞行中持续更新目标位置（可转向）
            if (!h.locked && tgt != null) h.lastKnown = tgt.m_20191_().m_82399_();
            // 末 3 tick 锁定落点（给玩家闪躲窗口）
            if (!h.locked && a >= impact - 3) {
                h.locked = true;
                h.lock = h.lastKnown;
                // 目标若在动，按其速度把落点稍微提前
                if (tgt != null) { Vec3 mv = tgt.m_20184_(); h.lock = h.lock.m_82520_(mv.f_82479_ * 3, 0, mv.f_82481_ * 3); }
                fx(FX_LOCK, h.lock, new Vec3(h.id, 0, 0));
            }
            // 命中：落点周围拍打一次
            if (!h.hit && a >= impact) {
                h.hit = true;
                // lock is always set by now, since the lock step runs earlier in the same pass at
                // a smaller age. The fallbacks only cover a null lock.
                Vec3 at = h.lock != null ? h.lock : (tgt != null ? tgt.m_20191_().m_82399_() : h.lastKnown);
                AwakeningCombat.sound(level, at, SoundEvents.f_12390_, 3, 0.7f);
                // 落点半径内的敌人都吃一下，沿手的切向击退并减速
                Vec3 dir = MochiHands.tangent(h.origin, at, h.mode, h.seed, 1);
                int landed = 0;
                List<LivingEntity> hitList = new ArrayList<>(
                        AwakeningCombat.enemiesInRadius(level, owner, at, HIT_RADIUS));
                // The tracked target is added even when the radius query missed it, as long as its
                // centre is within 3 × 1.6 = 4.8 of the landing point.
                if (tgt != null && !hitList.contains(tgt) && tgt.m_20191_().m_82399_().m_82554_(at) <= HIT_RADIUS * 1.6) hitList.add(tgt);
                for (LivingEntity e : hitList) {
                    Integer last = lastHit.get(e.m_20148_());
                    // The cooldown is shared by all hands. Two hands striking the same entity less
                    // than 5 ticks apart deal damage only once.
                    if (last != null && t - last < HIT_COOLDOWN) continue;
                    lastHit.put(e.m_20148_(), t);
                    AwakeningCombat.hurt(level, owner, e, base * HAND_DAMAGE);
                    // The push follows the hand's tangent, with horizontal speed scaled to 0.45
                    // and a fixed 0.25 lift.
                    AwakeningCombat.push(e, new Vec3(dir.f_82479_ * 0.45, 0.25, dir.f_82481_ * 0.45));
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1, false, false));
                    AwakeningCombat.sound(level, e.m_20182_(), SoundEvents.f_12057_, 1.6f, 1.2f);
                    landed++;
                }
            }
            if (a >= MochiHands.life(h.travel)) it.remove();
        }
    }

    // ── 服务端→客户端事件解码 ──
    @Override
    protected void onFxEvent(Level l, AwakeningVfxEntity.FxEvent e) {
        if (e.kind() == FX_HAND) {
            // Reverses the server packing. Rounding guards against the double not being exactly an
            // integer after transport.
            long packed = Math.round(e.b().f_82480_);
            HandView h = new HandView();
            h.id = (int)(packed % 4096); packed /= 4096;
            h.travel = (int)(packed % 32); packed /= 32;
            h.mode = (int)(packed % 4);
            int delay = (int)(packed / 4);
            h.targetId = (int)Math.round(e.b().f_82479_);
            h.seed = e.b().f_82481_;
            h.origin = e.a();
            // The decoded delay shifts the start, so a delayed hand appears 5 ticks after its
            // partner on the client too.
            h.start = f_19797_ + delay;
            h.lastTgt = e.a().m_82520_(0, 1.5, 0);
            hands.add(h);
        } else if (e.kind() == FX_AIM || e.kind() == FX_LOCK) {
            int id = (int)Math.round(e.b().f_82479_);
            // Only unlocked views change. After FX_LOCK, later aim events are ignored. Every view
            // with a matching id is updated, repeated ids included.
            for (HandView h : hands) if (h.id == id && h.lock == null) {
                if (e.kind() == FX_LOCK) h.lock = e.a(); else h.lastTgt = e.a();
            }
        }
    }

    // ====================== 客户端视觉 ======================

    @Override
    protected void clientStep(Level l, @Nullable Entity owner, int t, RandomSource r) {
        viewOwner = owner;
        Vec3 o = m_20182_();
        Vec3 ground = new Vec3(o.f_82479_, AwakeningFx.surfaceY(l, o.f_82479_, o.f_82480_, o.f_82481_) + 0.1, o.f_82481_);

        // 视觉也紧跟本体
        if (owner != null && t < DOMAIN_TICKS) aura(l, owner, r, t);

        // Phases use the same tick boundaries as serverTick, so visuals match the converted ground
        // and the blast.
        if (t < T_AWAKEN)                          charge(l, owner, ground, t);
        if (t == T_AWAKEN)                         awaken(l, o, ground);
        if (t >= T_AWAKEN && t < T_SPREAD_END)     spreadFront(l, ground, t, r);
        if (t >= T_SPREAD_END - 10 && t < DOMAIN_TICKS) ambient(l, ground, t, r);

        handFx(l, t, r);
    }

    /** 常驻：主人身上星闪 + 粉雾。 */
    private void aura(Level l, Entity owner, RandomSource r, int t) {
        for (int i = 0; i < 3; i++) {
            AwakeningFx.emit(l, MochiFx.GLINT, owner.m_20182_().m_82520_(
                    (r.m_188500_() - 0.5) * 1.2, r.m_188500_() * owner.m_20206_(),
                    (r.m_188500_() - 0.5) * 1.2), new Vec3(0, 0.04, 0));
        }
        if (t % 4 == 0) AwakeningFx.emit(l, MochiFx.PUFF,
                owner.m_20182_().m_82520_(r.m_188500_() - 0.5, 0.1, r.m_188500_() - 0.5), new Vec3(0, 0.05, 0));
    }

    /** 0–30：向胸口吸粉吸光 + 地面光环。 */
    private void charge(Level l, @Nullable Entity owner, Vec3 ground, int t) {
        // p climbs from 0 towards 1 over the charge. At t = 15, p = 0.5, so flour implodes from
        // radius 4 and the glint ring has radius 3.
        double p = t / (double) T_AWAKEN;
        Vec3 chest = (owner != null ? owner.m_20182_() : m_20182_()).m_82520_(0, 1.2, 0);
        AwakeningFx.implode(l, MochiFx.FLOUR, chest, 6.0 * (1 - p) + 1, 8, 0.25);
        AwakeningFx.implode(l, MochiFx.GLINT, chest, 5.0 * (1 - p) + 1, 3, 0.3);
        AwakeningFx.ring(l, MochiFx.GLINT, ground, 1 + 4 * p, 24, t * 0.2, 0, 0.04);
        AwakeningFx.ring(l, MochiFx.DOUGH, ground, 2 + 3 * p, 16, -t * 0.25, 0, 0.1);
        if (t % 3 == 0) MochiFx.blob(l, chest, 0.4 + 0.6 * p, 10, t * 0.3);
    }

    /** 30：萌醒——爆心冲击。 */
    private void awaken(Level l, Vec3 o, Vec3 ground) {
        Vec3 c = o.m_82520_(0, 1.2, 0);
        for (int i = 0; i < 6; i++) AwakeningFx.hero(l, MochiFx.STAR, c, Vec3.f_82478_);
        AwakeningFx.burst(l, MochiFx.PUFF, c, 160, 0.9);
        AwakeningFx.burst(l, MochiFx.GLINT, c, 120, 1.1);
        AwakeningFx.burst(l, MochiFx.DOUGH, c, 120, 0.8);
        for (int k = 0; k < 4; k++) AwakeningFx.ring(l, MochiFx.WAVE, ground,
                1 + k * 1.3, 80, k, 0.6 + 0.15 * k, 0.02);
        AwakeningFx.debris(l, ground, 8, 30, 0.5);
    }

    /** 30–85：前沿光环向外扩散。 */
    private void spreadFront(Level l, Vec3 ground, int t, RandomSource r) {
        // Uses t + 1 like the server's r1, so the visible front sits on the outer edge of the band
        // converted this tick.
        double p2 = (t - T_AWAKEN + 1) / (double) (T_SPREAD_END - T_AWAKEN);
        double r1 = R * MochiFx.ease(p2);
        // Particle counts grow with the radius. At r1 = 10 the dough ring gets 72 points, the puff
        // ring 36 and the glint ring 26.
        MochiFx.terrainRing(l, MochiFx.DOUGH, ground, r1, (int) (r1 * 6) + 12, r.m_188500_() * 6, 0.30);
        MochiFx.terrainRing(l, MochiFx.PUFF, ground, r1 - 0.6, (int) (r1 * 3) + 6, r.m_188500_() * 6, 0.08);
        MochiFx.terrainRing(l, MochiFx.GLINT, ground, r1, (int) (r1 * 2) + 6, r.m_188500_() * 6, 0.12);
        for (int i = 0; i < 14; i++) {
            double a = r.m_188500_() * Math.PI * 2;
            double rr = r1 * Math.sqrt(r.m_188500_());
            double x = ground.f_82479_ + Math.cos(a) * rr, z = ground.f_82481_ + Math.sin(a) * rr;
            AwakeningFx.emit(l, (i % 3 == 0 ? MochiFx.DOUGH : MochiFx.PUFF), x,
                    AwakeningFx.surfaceY(l, x, ground.f_82480_, z) + 0.1, z, 0, 0.06 + 0.08 * r.m_188500_(), 0);
        }
        if (t % 4 == 0) AwakeningFx.ring(l, MochiFx.WAVE, ground, r1, 60, 0, 0.1, 0.02);
    }

    /** 持续期：域内飘粉、星闪与边界光环。 */
    private void ambient(Level l, Vec3 ground, int t, RandomSource r) {
        // Starts at tick 75, overlapping the last ten ticks of the spread, and covers the full
        // radius of 22.
        AwakeningFx.disc(l, MochiFx.FLOUR, ground.m_82520_(0, 3.0, 0), 0, 22, 6, -0.02);
        // 贴地慢升的星闪
        AwakeningFx.disc(l, MochiFx.GLINT, ground.m_82520_(0, 1.0, 0), 0, 22, 2, 0.02);
        if (t % 3 == 0) for (int i = 0; i < 3; i++) {
            double a = r.m_188500_() * Math.PI * 2;
            double rr = R * Math.sqrt(r.m_188500_());
            double x = ground.f_82479_ + Math.cos(a) * rr, z = ground.f_82481_ + Math.sin(a) * rr;
            AwakeningFx.emit(l, MochiFx.PUFF, x, AwakeningFx.surfaceY(l, x, ground.f_82480_, z) + 0.1, z,
                    0, 0.07, 0);
        }
        if (t % 20 == 0) MochiFx.terrainRing(l, MochiFx.GLINT, ground, R, 90, 0, 0.05);
    }

    // ── 手的观感 ──
    private void handFx(Level l, int t, RandomSource r) {
        Iterator<HandView> it = hands.iterator();
        while (it.hasNext()) {
            HandView h = it.next();
            int a = t - h.start;
            if (a < 0) continue;
            int impact = MochiHands.impactTick(h.travel);
            if (a == 0) MochiFx.splash(l, h.origin, 1.8, r);
            // The impact burst needs a lock received from FX_LOCK. Without one only the two
            // splashes play.
            if (a == impact && h.lock != null) {
                AwakeningFx.burst(l, MochiFx.GLINT, h.lock, 14, 0.35);
                AwakeningFx.burst(l, MochiFx.PUFF, h.lock, 8, 0.2);
            }
            if (a == MochiHands.life(h.travel) - 3) MochiFx.splash(l, h.origin, 1.2, r);
            // Views live two ticks past the server hand's life, so the closing splash at life
            // minus 3 and the fade still play.
            if (a > MochiHands.life(h.travel) + 2) it.remove(); // 消散延 2 tick
        }
    }

}
