/*
 * Routes Forge server events into the Gear 5 systems. On each player tick it compares a stored
 * ACTIVE flag with the current Gear 5 state, so the transform's start or end runs once per change.
 * The giant, skill, cinematic and terrain ticks then run in a fixed order, footsteps are emitted
 * from walked distance, and state is synced last. Death, logout, respawn and clearGear5 tear state
 * down. Login and tracking events keep each client's view of players' flags current.
 */
package net.mcreator.umpremake.gear5;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

//기어5 서버 이벤트: 전이 시작·해제, 스킬·거대화 틱, 낙하 무효, 사망·접속 정리
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Gear5Handler {
    /**
     * The last Gear 5 state seen by onPlayerTick, stored in the player's persistent data so that
     * changes can be detected from one tick to the next.
     */
    private static final String ACTIVE = "g5_active";
    /**
     * Walked distance at the last emitted footstep.
     */
    private static final String LAST_STEP = "g5_laststep";

    private Gear5Handler() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Runs once per tick after the player's own update, and only for server players, so client
        // copies never drive the state.
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.player instanceof ServerPlayer p)) return;
        CompoundTag t = p.getPersistentData();
        boolean g5 = Gear5State.isGear5(p);
        boolean was = t.m_128471_(ACTIVE);

        // Off to on starts the transform and on to off ends it; when nothing changed but Gear 5 is
        // on, any missing modifiers are re-added on that tick.
        if (g5 && !was) {
            t.m_128379_(ACTIVE, true);
            Gear5Transform.start(p);
        } else if (!g5 && was) {
            t.m_128379_(ACTIVE, false);
            Gear5Transform.end(p);
        } else if (g5 && !Gear5Transform.hasModifiers(p)) {
            // 모디파이어가 사라진 경우 복구
            Gear5Transform.addModifiers(p);
        }
        // The drum tick runs only while Gear 5 is on, but every tick after it runs regardless,
        // since each checks its own state.
        if (g5) Gear5Transform.drumTick(p);

        // 기간토카 노무(거대화) — 확대·축소·만료
        Gear5Giant.tick(p);
        // 밟기
        Gear5Skills.tickStomp(p);
        // 기총소사
        Gear5Skills.tickGatling(p);
        // 로켓
        Gear5Skills.tickRocket(p);
        // 채찍
        Gear5Skills.tickWhip(p);
        // 카미나리
        Gear5Skills.tickKaminari(p);
        // 주먹
        Gear5Skills.tickFist(p);
        // 시네마틱
        Gear5Cinematic.tick(p);
        // 고무 지형
        RubberTerrain.tick(p);

        // 거대 상태 이동 — 보폭마다 발걸음 처리
        float giant = Gear5Giant.scaleOf(p);
        // Footsteps need a multiplier of at least 1.8, the m_20096_ check true and no stomp in
        // progress; the stride grows with size, for example 0.55 × 5 + 1 = 3.75 at full growth.
        if (giant >= 1.8f && p.m_20096_() && t.m_128451_("g5_stomp") == 0) {
            float stride = 0.55f * giant + 1f;
            float last = t.m_128457_(LAST_STEP);
            if (p.f_19787_ < last) last = p.f_19787_; // 이동 거리가 줄었으면 기준 재설정
            // A step fires once walked distance passes the mark by more than one stride, and the
            // mark jumps to the current distance; otherwise the possibly lowered mark is saved.
            if (p.f_19787_ - last > stride) {
                t.m_128350_(LAST_STEP, p.f_19787_);
                Gear5Skills.footstep(p, giant);
            } else t.m_128350_(LAST_STEP, last);
        }

        // Sync comes after every system above, so all of one tick's changes go out together.
        Gear5State.syncIfChanged(p);
    }

    //충격파 일괄 틱
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        // Shockwaves are advanced once per server tick, apart from any player.
        if (e.phase == TickEvent.Phase.END) Gear5Shockwave.tickAll();
    }

    //거대화·밟기 중이거나 기어5 상태면 낙하 피해 무효
    @SubscribeEvent
    public static void onFall(LivingFallEvent e) {
        if (Gear5Giant.isGiant(e.getEntity())
                || e.getEntity().getPersistentData().m_128451_("g5_stomp") > 0
                || Gear5State.isGear5(e.getEntity()))
            e.setCanceled(true);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            // Clearing ACTIVE means that the next tick with Gear 5 on runs start again instead of
            // end.
            p.getPersistentData().m_128379_(ACTIVE, false);
            Gear5Skills.cancelAll(p);
            Gear5Giant.forceEnd(p);
            Gear5Transform.removeModifiers(p);
        }
    }

    //접속 종료 시 스킬 취소·거대화 복원
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            Gear5Skills.cancelAll(p);
            Gear5Giant.forceEnd(p);
        }
    }

    //로그인
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) Gear5State.invalidate(p);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            // Same reset as on death, so the respawned player goes through start again if Gear 5
            // is still on.
            p.getPersistentData().m_128379_(ACTIVE, false);
            Gear5State.invalidate(p);
        }
    }

    //개별 플레이어를 시청 시작한 클라이언트에게 해당 플레이어 기어5 상태만 즉시 전송.
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking e) {
        if (!(e.getEntity() instanceof ServerPlayer viewer)) return;
        if (!(e.getTarget() instanceof Player target)) return;
        Gear5Network.sendSyncTo(viewer, target.m_19879_(), Gear5State.flags(target));
    }

    //서버 종료: 진행 중 충격파 일괄 정리
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent e) {
        Gear5Shockwave.clear();
    }

    /** 한 엔터티의 기어5 관련 영속 상태를 모두 정리한다. */
    public static void clearGear5(LivingEntity living) {
        // A null entity is ignored.
        if (living == null) return;
        CompoundTag t = living.getPersistentData();
        // 플래그는 클라이언트에서도 정리
        t.m_128379_("g5_active", false);
        t.m_128405_("g5_stomp", 0);
        t.m_128405_("g5_stomp_grow", 0);
        t.m_128405_("g5_stomp_grown", 0);
        // 스킬 취소·배율 복원·모디파이어 정리는 서버에서만
        if (living.m_9236_().m_5776_()) return;
        // Same teardown order as onDeath: skills are cancelled, the giant scale and its modifiers
        // are restored, the transform's modifiers are removed, and then a server player's state is
        // invalidated.
        Gear5Skills.cancelAll(living);
        Gear5Giant.forceEnd(living);
        Gear5Transform.removeModifiers(living);
        if (living instanceof ServerPlayer sp) Gear5State.invalidate(sp);
    }
}
