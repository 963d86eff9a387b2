package net.mcreator.minepiecevisuals.events;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.entity.EntityCrackEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.mcreator.minepiecevisuals.entity.GuraVisualEntity;
import net.mcreator.umpremake.network.GuraQuakePacket;
import net.mcreator.umpremake.network.PacketHandler;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Gura Gura (Tremor) visuals for four shockwave casts:
 *
 * <ul>
 *   <li>Gekishin (25) — a travelling wave: once fired, a new ring pops each time the front
 *       at (x_pos, y_pos, z_pos) has moved far enough along (x_power, y_power, z_power).</li>
 *   <li>Kabutowari (26) — a ground ring sized by cnt1 during cnt1 3..7, with a slam quake at cnt1 3.</li>
 *   <li>Tenchi Meido (27) — a one-shot eruption and forward push at (x_pos, y_pos, z_pos),
 *       followed by growing ground rings.</li>
 *   <li>Kaishin (28) — a ground ring and quake on the two clap beats (cnt1 1 and 7).</li>
 * </ul>
 *
 * While charging (cnt7 == 0) an orb is tethered to the caster's fist; it is removed once
 * the strike fires. The cast flag is "anything moving in the skill counters", not a raw NBT
 * skill id. NBT reads are wrapped in try/catch so a missing/odd value can never crash the tick.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class GuraVisuals {
    private static final String KEY_ORB = "mpv_gura_orb_uuid";
    private static final String FLAG_TENCHI_FIRED = "mpv_tenchi_fired";

    /** Skill id whose cast-start quake was last sent, per caster. */
    private static final Map<UUID, Integer> QUAKE_WINDUP = new ConcurrentHashMap<>();
    /**
     * At 20 ticks per second this is about 1.2 seconds of unchanged counters.
     */
    private static final long IDLE_CUTOFF_TICKS = 24L;
    private static final Map<UUID, CntSnap> SNAPS = new ConcurrentHashMap<>();
    /** Last raw skill id seen per entity, used to detect skill switches. */
    private static final Map<UUID, Integer> LAST_SKILL = new ConcurrentHashMap<>();

    /** Per-caster travelling shockwave (Gekishin): the last front position a ring was popped at,
     *  plus the last tick a ring was popped so popping stays throttled. */
    private static final class FrontFx {
        double x, y, z;
        long lastPopTick;
        boolean fired;
    }

    /** Per-caster Gekishin front + last ring pop tick. */
    private static final Map<UUID, FrontFx> GEK_FRONTS = new ConcurrentHashMap<>();

    /** Server-only: drives the Gura Gura cast orb and the per-skill shockwave visuals for any
     *  living entity casting one of the four Gura Gura skills. */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        if (entity.m_213877_() || !entity.m_6084_()) return;
        int skill;
        int rawSkill = -1;
        try {
            skill = guraSkillId(entity);
            try {
                double rawS = entity.getPersistentData().m_128459_("skill");
                // The id is mapped the same way as in guraSkillId. For example 75 gives 25, and
                // -26 gives 26 because Java's % keeps the dividend's sign. If the read throws,
                // rawSkill stays -1.
                rawSkill = (rawS == 0.0) ? 0 : (int) Math.abs(rawS % 50.0);
            } catch (Exception ignored) {}
        } catch (Exception ignored) {
            return;
        }
        // Skill switched: reset wind-up + burst guards so the new skill replays.
        Integer prevSkill = LAST_SKILL.get(entity.m_20148_());
        // LAST_SKILL stores the raw id, mod 50, for every skill. It is compared against the Gura
        // id, which equals the raw id whenever it is 25..28. So switching to any other skill and
        // back to the same Gura skill still counts as a switch and replays the quakes.
        LAST_SKILL.put(entity.m_20148_(), rawSkill);
        if (skill >= 0 && (prevSkill == null || prevSkill != skill)) {
            QUAKE_WINDUP.remove(entity.m_20148_());
            clearQuakeBursts(entity.m_20148_());
            GEK_FRONTS.remove(entity.m_20148_());
            try { entity.getPersistentData().m_128473_(FLAG_TENCHI_FIRED); } catch (Exception ignored2) {}
        }
        // The switch bookkeeping runs before this return, so non-Gura skills still update
        // LAST_SKILL.
        if (skill < 0) return;
        Nbt nbt;
        try {
            nbt = Nbt.read(entity);
        } catch (Exception ignored) {
            return;
        }
        boolean active;
        try {
            active = countersMoving(entity, nbt);
        } catch (Exception ignored) {
            return;
        }
        if (!active) {
            // Terminal cleanup: clears the cast orb, the fired-flag, the shockwave front and the quake guards.
            if (entity.f_19797_ % 10 == 0) {
                GuraVisualEntity.discardGlued(level, entity, KEY_ORB);
                try { entity.getPersistentData().m_128473_(FLAG_TENCHI_FIRED); } catch (Exception ignored2) {}
                GEK_FRONTS.remove(entity.m_20148_());
                QUAKE_WINDUP.remove(entity.m_20148_());
                clearQuakeBursts(entity.m_20148_());
            }
            return;
        }
        // Charging (cnt7 == 0): an orb follows the fist; once the strike fires it is removed.
        try {
            boolean windUp = (nbt.cnt7 == 0.0);
            // Cast start: send the quake packet once per skill id.
            try {
                Integer lastWindup = QUAKE_WINDUP.get(entity.m_20148_());
                // The cast-start quake is sent once per skill id. It is a non-burst quake and is
                // separate from the burst beats in QUAKE_BURST.
                if (lastWindup == null || lastWindup != skill) {
                    QUAKE_WINDUP.put(entity.m_20148_(), skill);
                    sendQuake(level, entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_(),
                            skill, false);
                }
            } catch (Exception ignored) {
            }
            if (windUp) {
                // Orb grows with cnt6 (clamped to 0..5) as the cast charges.
                float charge = (float) Math.max(0.0, Math.min(5.0, nbt.cnt6));
                Vec3 fist = fistAnchor(entity);
                GuraVisualEntity.refresh(level, entity, KEY_ORB, fist.f_82479_, fist.f_82480_, fist.f_82481_,
                        0.52f + charge * 0.06f, 0.3f, 1, entity.f_19797_, 0.0, 1.0, 0.0);
                // Tag the orb with the active cast.
                try {
                    String uuidStr = entity.getPersistentData().m_128461_(KEY_ORB);
                    if (uuidStr != null && !uuidStr.isEmpty()) {
                        // Tagging happens only when the stored id resolves to a GuraVisualEntity
                        // in this level.
                        Entity bound = level.m_8791_(UUID.fromString(uuidStr));
                        if (bound instanceof GuraVisualEntity orb) {
                            orb.setOrbSkill(skill);
                        }
                    }
                } catch (Exception ignored) {
                }
            } else if (entity.f_19797_ % 5 == 0) {
                // Strike fired: the windup orb's job is done.
                GuraVisualEntity.discardGlued(level, entity, KEY_ORB);
            }
            // Cast shockwaves, driven from the server so every nearby player sees them.
            if (skill == 25) driveGekishinTravel(level, entity, nbt);
            else if (skill == 26) driveKabutowariSweep(level, entity, nbt);
            else if (skill == 27) driveTenchiMeido(level, entity, nbt);
            else if (skill == 28) driveKaishinSustain(level, entity, nbt);
        } catch (Exception ignored) {
        }
    }

    /** Gekishin (skill 25): a travelling wave.
     *  <ul>
     *    <li>The front is seeded at (x_pos, y_pos, z_pos) the first tick it is seen.</li>
     *    <li>While cnt7 == 1 and cnt1 &lt; 15: the first such tick sends the fire quake and pops the
     *        launch ring; afterwards, once the front has moved ≥2.5 blocks (≥4 ticks since the last pop),
     *        a new ring pops at the front along the throw direction.</li>
     *  </ul>
     *  Ended casts clear the front map from onLivingTick's terminal cleanup. */
    private static void driveGekishinTravel(ServerLevel level, LivingEntity entity, Nbt nbt) {
        FrontFx front = GEK_FRONTS.get(entity.m_20148_());
        // The front is seeded on the first tick seen, even during wind-up, so it always exists
        // before the fire branch reads it.
        if (front == null) {
            front = new FrontFx();
            front.x = nbt.xPos;
            front.y = nbt.yPos;
            front.z = nbt.zPos;
            front.lastPopTick = entity.f_19797_;
            front.fired = false;
            GEK_FRONTS.put(entity.m_20148_(), front);
        }
        // Rings stop once cnt1 reaches 15 or while not fired (cnt7 != 1). The front is kept until
        // terminal cleanup or a skill switch.
        if (nbt.cnt7 != 1.0 || nbt.cnt1 >= 15.0) return;
        // First fired tick: send the fire quake and pop the launch ring at the current front.
        if (!front.fired) {
            front.fired = true;
            sendQuakeOnce(level, entity.m_20148_(), nbt.xPos, nbt.yPos, nbt.zPos, 25, "fire");
            GuraVisualEntity.spawnWithHolder(level, nbt.xPos, nbt.yPos, nbt.zPos, 20, 11.0f, 0.3f, 3,
                    ((int) entity.f_19797_) * 23, 0.0, 1.0, 0.0, entity.m_20149_());
            front.x = nbt.xPos;
            front.y = nbt.yPos;
            front.z = nbt.zPos;
            front.lastPopTick = entity.f_19797_;
            return;
        }
        double moved = Math.sqrt((nbt.xPos - front.x) * (nbt.xPos - front.x)
                + (nbt.yPos - front.y) * (nbt.yPos - front.y)
                + (nbt.zPos - front.z) * (nbt.zPos - front.z));
        // Pop a trailing ring only when the wave has travelled ≥2.5 blocks (≥4 ticks apart).
        // Ring size grows slightly with charge (cnt6).
        if (moved >= 2.5 && entity.f_19797_ - front.lastPopTick >= 4) {
            Vec3 throwDir = new Vec3(nbt.xPower, nbt.yPower, nbt.zPower);
            // A near-zero power vector has no usable direction, so the caster's look vector is
            // used instead before normalising.
            if (throwDir.m_82553_() < 1.0e-4) throwDir = entity.m_20154_();
            throwDir = throwDir.m_82541_();
            // For example, cnt6 3 gives 5 + 1.2 = 6.2. The bonus caps at 2.5 from cnt6 6.25
            // upward, so the largest diameter is 7.5.
            float ringDiam = 5.0f + (float) Math.min(2.5, nbt.cnt6 * 0.4f);
            // A travelling wave front + a flat ring under it.
            GuraVisualEntity.spawnWithHolder(level, nbt.xPos, nbt.yPos, nbt.zPos, 22, ringDiam, 0.28f, 2,
                    ((int) entity.f_19797_) * 31, throwDir.f_82479_, throwDir.f_82480_, throwDir.f_82481_, entity.m_20149_());
            GuraVisualEntity.spawnWithHolder(level, nbt.xPos, nbt.yPos, nbt.zPos, 18, ringDiam * 0.7f, 0.28f, 3,
                    ((int) entity.f_19797_) * 23, 0.0, 1.0, 0.0, entity.m_20149_());
            // The front only advances when a ring pops, so the distance is measured from the last
            // ring, not the last tick. A slow wave keeps accumulating until it reaches 2.5 blocks.
            front.x = nbt.xPos;
            front.y = nbt.yPos;
            front.z = nbt.zPos;
            front.lastPopTick = entity.f_19797_;
        }
    }

    /** Kabutowari (skill 26): a ground ring sized by cnt1 while fired (cnt7 == 1) and cnt1 is 3..7,
     *  throttled to every 3rd tick.
     *  <ul>
     *    <li>The ring is centred at (x_pos, y_pos − 1) when that point is set and within 32 blocks
     *        horizontally of the caster; otherwise at the caster's feet.</li>
     *    <li>A one-shot slam quake on cnt1 == 3.</li>
     *    <li>Ring size is 4 + 1.2 · cnt1.</li>
     *  </ul> */
    private static void driveKabutowariSweep(ServerLevel level, LivingEntity entity, Nbt nbt) {
        // Dropping the front here matters beyond Gekishin: onEntityJoin treats any caster with a
        // GEK_FRONTS entry as a Gekishin caster, so the other three skills must never leave one
        // behind.
        GEK_FRONTS.remove(entity.m_20148_());
        if (nbt.cnt7 != 1.0 || nbt.cnt1 < 3.0 || nbt.cnt1 > 7.0) return;
        double cx = entity.m_20185_(), cy = entity.m_20186_() + 0.15, cz = entity.m_20189_();
        // An x/z of exactly (0, 0) is treated as "no strike point captured", so a real strike at
        // the world origin falls back to the caster's feet.
        if (nbt.xPos != 0.0 || nbt.zPos != 0.0) {
            double distSq = (nbt.xPos - entity.m_20185_()) * (nbt.xPos - entity.m_20185_())
                    + (nbt.zPos - entity.m_20189_()) * (nbt.zPos - entity.m_20189_());
            // Use the captured strike point when it is close enough to the caster.
            if (distSq < 32.0 * 32.0) {
                cx = nbt.xPos;
                cy = nbt.yPos - 1.0 + 0.15;
                cz = nbt.zPos;
            }
        }
        // This uses an exact match on 3. The "slam" key makes the quake fire once per cast even if
        // cnt1 stays at 3 for several ticks.
        if (nbt.cnt1 == 3.0) {
            // Striking beat: one heavier quake.
            sendQuakeOnce(level, entity.m_20148_(), cx, cy + 0.85, cz, 26, "slam");
        }
        // One ring per 3rd tick.
        if (entity.f_19797_ % 3 != 0) return;
        // cnt1 3 gives 7.6 and cnt1 7 gives 12.4.
        float diam = (float) (4.0 + nbt.cnt1 * 1.2);
        GuraVisualEntity.spawnWithHolder(level, cx, cy, cz, 22, diam, 0.32f, 3,
                ((int) entity.f_19797_) * 23, 0.0, 1.0, 0.0, entity.m_20149_());
    }

    /** Tenchi Meido (skill 27): both beats use the captured x_pos, y_pos, z_pos point.
     *  <ul>
     *    <li>Eruption beat (cnt7 == 1, cnt1 ≤ 2, once per cast): a fire quake, a ground ring and two
     *        push shockwaves along the caster's facing.</li>
     *    <li>Push beat (cnt7 == 1, cnt1 1, 5, 9, 13): a ground ring of size 3 + 3 · cnt1 (capped at 22).</li>
     *  </ul> */
    private static void driveTenchiMeido(ServerLevel level, LivingEntity entity, Nbt nbt) {
        GEK_FRONTS.remove(entity.m_20148_());
        // The fired flag lives in persistent NBT, so the eruption fires once per cast. The flag is
        // cleared on a skill switch and in terminal cleanup.
        if (nbt.cnt7 == 1.0 && nbt.cnt1 <= 2.0 && !entity.getPersistentData().m_128471_(FLAG_TENCHI_FIRED)) {
            entity.getPersistentData().m_128379_(FLAG_TENCHI_FIRED, true);
            Vec3 facing = entity.m_20154_();
            // A zero look vector would normalise to NaN, so +Z is used instead.
            if (facing.m_82553_() < 1.0e-4) facing = new Vec3(0.0, 0.0, 1.0);
            facing = facing.m_82541_();
            sendQuakeOnce(level, entity.m_20148_(), nbt.xPos, nbt.yPos, nbt.zPos, 27, "fire");
            // Eruption at the landing spot: a wide ground ring.
            GuraVisualEntity.spawnWithHolder(level, nbt.xPos, nbt.yPos - 1.0, nbt.zPos, 24, 18.0f, 0.32f, 3,
                    ((int) entity.f_19797_) * 23, 0.0, 1.0, 0.0, entity.m_20149_());
            // Push shockwaves along the cast facing.
            GuraVisualEntity.spawnWithHolder(level, nbt.xPos, nbt.yPos, nbt.zPos, 34, 12.0f, 0.3f, 4,
                    ((int) entity.f_19797_) * 31, facing.f_82479_, facing.f_82480_, facing.f_82481_, entity.m_20149_());
            GuraVisualEntity.spawnWithHolder(level, nbt.xPos, nbt.yPos - 0.5, nbt.zPos, 30, 14.0f, 0.32f, 2,
                    ((int) entity.f_19797_) * 17, facing.f_82479_, facing.f_82480_, facing.f_82481_, entity.m_20149_());
            // The eruption tick returns early, so if it lands on cnt1 1 no push ring spawns that
            // tick.
            return;
        }
        // Every 4th counter step from 1..15: a ground ring growing with cnt1 (capped at 22).
        if (nbt.cnt7 == 1.0 && nbt.cnt1 <= 15.0 && nbt.cnt1 % 4.0 == 1.0) {
            float pushSize = (float) Math.min(22.0, 3.0 + nbt.cnt1 * 3.0);
            GuraVisualEntity.spawnWithHolder(level, nbt.xPos, nbt.yPos - 1.0, nbt.zPos, 26, pushSize, 0.32f, 3,
                    ((int) entity.f_19797_) * 23, 0.0, 1.0, 0.0, entity.m_20149_());
        }
    }

    /** Kaishin (skill 28): on the two clap beats (cnt1 == 1 and cnt1 == 7, while cnt7 == 1) a quake
     *  and a ground ring at the captured x/z point at the caster's height; the second ring is larger. */
    private static void driveKaishinSustain(ServerLevel level, LivingEntity entity, Nbt nbt) {
        GEK_FRONTS.remove(entity.m_20148_());
        if (nbt.cnt7 != 1.0) return;
        // The quakes are deduplicated by phase key, but the ring spawns on every tick cnt1 sits at
        // 1 or 7.
        if (nbt.cnt1 == 1.0 || nbt.cnt1 == 7.0) {
            boolean firstClap = nbt.cnt1 == 1.0;
            if (firstClap) {
                // The two beats use distinct phase keys ("fire1" and "fire2") so the second clap's
                // quake is not swallowed by the first.
                sendQuakeOnce(level, entity.m_20148_(), nbt.xPos, entity.m_20186_() + 1.0, nbt.zPos, 28, "fire1");
            } else {
                sendQuakeOnce(level, entity.m_20148_(), nbt.xPos, entity.m_20186_() + 1.0, nbt.zPos, 28, "fire2");
            }
            float diam = firstClap ? 12.0f : 22.0f;
            GuraVisualEntity.spawnWithHolder(level, nbt.xPos, entity.m_20186_() + 0.15, nbt.zPos, 24, diam, 0.32f,
                    3, ((int) entity.f_19797_) * 23, 0.0, 1.0, 0.0, entity.m_20149_());
        }
    }

    /** Replaces a freshly joined {@link EntityCrackEntity} (once, tagged "mpv_replaced") with a
     *  {@link GuraVisualEntity} shatter at its position, facing along its yaw/pitch, and hides the
     *  original entity. */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        if (event.getLevel().m_5776_()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!isEntityCrack(entity)) return;
        try {
            // The tag is set before any work and survives in persistent data. An entity that
            // rejoins, or whose replacement fails partway, is never processed twice.
            if (entity.getPersistentData().m_128471_("mpv_replaced")) return;
            entity.getPersistentData().m_128379_("mpv_replaced", true);
            // Resolve the caster once: a skill-25 (Gekishin) caster gets a smaller fallback size and its own orb skill.
            boolean gekishinCaster = false;
            String casterUuid = "";
            try {
                casterUuid = entity.getPersistentData().m_128461_("OWNER_UUID");
            } catch (Exception ignored) {
            }
            if (casterUuid != null && !casterUuid.isEmpty()) {
                try {
                    UUID casterId = UUID.fromString(casterUuid);
                    try {
                        Entity casterEntity = level.m_8791_(casterId);
                        if (casterEntity instanceof LivingEntity casterLiving) {
                            double casterSkill = casterLiving.getPersistentData().m_128459_("skill");
                            if (casterSkill != 0.0 && ((int) Math.abs(casterSkill % 50.0)) == 25) {
                                gekishinCaster = true;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    if (!gekishinCaster) {
                        // Only Gekishin keeps a GEK_FRONTS entry, because the other three drivers
                        // remove it every tick. A live front therefore marks a Gekishin caster
                        // even when the caster cannot be resolved or its skill has already moved
                        // on.
                        gekishinCaster = GEK_FRONTS.containsKey(casterId);
                    }
                } catch (Exception ignored) {
                }
            }
            float yaw = entity.m_146908_();
            float pitch = entity.m_146909_();
            double yawRad = Math.toRadians(yaw);
            double pitchRad = Math.toRadians(pitch);
            // This is the look vector from yaw/pitch in degrees: yaw 0 faces +Z, yaw 90 gives dX
            // -1, and positive pitch (looking down) gives negative dY. The result is already unit
            // length, and the magnitude check only guards against a degenerate result.
            double dX = -Math.sin(yawRad) * Math.cos(pitchRad);
            double dY = -Math.sin(pitchRad);
            double dZ = Math.cos(yawRad) * Math.cos(pitchRad);
            double mag = Math.sqrt(dX * dX + dY * dY + dZ * dZ);
            if (mag < 1e-4) {
                dX = 0.0;
                dY = 1.0;
                dZ = 0.0;
                mag = 1.0;
            }
            dX /= mag;
            dY /= mag;
            dZ /= mag;
            // Size from the entity's SIZE attribute; without one, fall back to the caster's
            // dimensions, clamped to 6..40.
            float blastSize = 10.0f;
            try {
                double orbScale = 0.0;
                try {
                    if (entity instanceof LivingEntity orbLiving) {
                        orbScale = orbLiving.m_21051_((Attribute) MinepieceModAttributes.SIZE.get()).m_22135_();
                    }
                } catch (Exception ignored) {
                }
                // A SIZE value at or below 0.01 counts as absent. For example, a caster 1.8 tall
                // and 0.6 wide gives 2.4 * 2 = 4.8 (blast 9.6) for Gekishin and 2.4 * 4 = 9.6
                // (blast 19.2) otherwise. With no caster, 4.0 gives a blast of 8.
                if (orbScale <= 0.01) {
                    orbScale = 4.0;
                    try {
                        if (!casterUuid.isEmpty()) {
                            Entity casterEnt = level.m_8791_(UUID.fromString(casterUuid));
                            if (casterEnt instanceof LivingEntity casterLiving) {
                                orbScale = (casterLiving.m_20206_() + casterLiving.m_20205_()) * (gekishinCaster ? 2.0 : 4.0);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                blastSize = (float) (2.0 * orbScale);
                // This clamps the blast to 6..40 whatever the source of the size.
                blastSize = Math.max(6.0f, Math.min(40.0f, blastSize));
            } catch (Exception ignored) {
                blastSize = 10.0f;
            }
            // Position-based seed so nearby shatters don't look identical.
            int seedBase = (int) (entity.m_20185_() * 3.0 + entity.m_20186_() * 5.0 + entity.m_20189_() * 7.0);
            String holderStr = casterUuid == null ? "" : casterUuid;
            GuraVisualEntity shatter = GuraVisualEntity.spawnWithHolder(level,
                    entity.m_20185_(), entity.m_20186_() + 0.5, entity.m_20189_(),
                    30, blastSize, 0.22f, 4, ((int) entity.f_19797_) * 31 + seedBase, dX, dY, dZ, holderStr);
            // When nothing is spawned, the original stays visible and is not retried, because the
            // replaced tag is already set.
            if (shatter == null) {
                return;   // nothing spawned: leave the original entity visible
            }
            if (gekishinCaster) shatter.setOrbSkill(25);
            entity.m_6842_(true);
        } catch (Exception ignored) {
        }
    }

    /** Drop a departing entity's cast bookkeeping (death, unload) so the caches stay bounded. */
    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        try {
            if (event.getLevel().m_5776_()) return;
            UUID id = event.getEntity().m_20148_();
            SNAPS.remove(id);
            GEK_FRONTS.remove(id);
            LAST_SKILL.remove(id);
            QUAKE_WINDUP.remove(id);
            clearQuakeBursts(id);
        } catch (Exception ignored) {
        }
    }

    /** Drop a logging-out player's cast bookkeeping so the caches stay bounded. */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        try {
            // Only SNAPS, GEK_FRONTS and LAST_SKILL are dropped here.
            SNAPS.remove(event.getEntity().m_20148_());
            GEK_FRONTS.remove(event.getEntity().m_20148_());
            LAST_SKILL.remove(event.getEntity().m_20148_());
        } catch (Exception ignored) {
        }
    }

    /** Sends the quake packet (skill id, burst flag) to every player within 64 blocks of the point. */
    private static void sendQuake(ServerLevel level, double x, double y, double z, int skillId, boolean burst) {
        try {
            // Players within 64 blocks of the point receive the packet.
            PacketHandler.sendToAllNear(new GuraQuakePacket(skillId, burst), x, y, z, 64.0D, level, null);
        } catch (Exception ignored) {
        }
    }

    // Quake bursts already sent, keyed caster:skill:phase, so each beat fires only once per cast.
    private static final Set<String> QUAKE_BURST = ConcurrentHashMap.newKeySet();

    private static void sendQuakeOnce(ServerLevel level, UUID caster, double x, double y, double z,
                                      int skillId, String phase) {
        try {
            String key = caster.toString() + ":" + skillId + ":" + phase;
            // Set.add returns false when the key is already present, which means this beat was
            // already sent for the caster.
            if (!QUAKE_BURST.add(key)) {
                return;
            }
            sendQuake(level, x, y, z, skillId, true);
        } catch (Exception ignored) {
        }
    }

    /** Forget every quake burst sent for this caster so its next cast replays fully. */
    private static void clearQuakeBursts(UUID caster) {
        try {
            // The trailing colon keeps the prefix bound to exactly this caster's keys.
            String prefix = caster.toString() + ":";
            QUAKE_BURST.removeIf(k -> k.startsWith(prefix));
        } catch (Exception ignored) {
        }
    }

    /** Snapshot of the skill counters the cast flag reads. */
    private static final class Nbt {
        double skill, cnt1, cnt2, cnt3, cnt5, cnt6, cnt7;
        double xPos, yPos, zPos, xPower, yPower, zPower;

        static Nbt read(LivingEntity entity) {
            Nbt n = new Nbt();
            n.skill = entity.getPersistentData().m_128459_("skill");
            n.cnt1 = entity.getPersistentData().m_128459_("cnt1");
            n.cnt2 = entity.getPersistentData().m_128459_("cnt2");
            n.cnt3 = entity.getPersistentData().m_128459_("cnt3");
            n.cnt5 = entity.getPersistentData().m_128459_("cnt5");
            n.cnt6 = entity.getPersistentData().m_128459_("cnt6");
            n.cnt7 = entity.getPersistentData().m_128459_("cnt7");
            n.xPos = entity.getPersistentData().m_128459_("x_pos");
            n.yPos = entity.getPersistentData().m_128459_("y_pos");
            n.zPos = entity.getPersistentData().m_128459_("z_pos");
            n.xPower = entity.getPersistentData().m_128459_("x_power");
            n.yPower = entity.getPersistentData().m_128459_("y_power");
            n.zPower = entity.getPersistentData().m_128459_("z_power");
            return n;
        }
    }

    /** Last counter snapshot [cnt1, cnt2, cnt3, cnt5, cnt6, cnt7, skill] and the tick they last moved. */
    private static final class CntSnap {
        double cnt1, cnt2, cnt3, cnt5, cnt6, cnt7, skill;
        long lastMoveTick;

        void copyFrom(Nbt nbt) {
            skill = nbt.skill;
            cnt1 = nbt.cnt1;
            cnt2 = nbt.cnt2;
            cnt3 = nbt.cnt3;
            cnt5 = nbt.cnt5;
            cnt6 = nbt.cnt6;
            cnt7 = nbt.cnt7;
        }
    }

    /**
     * Whether a cast is live now. No skill/cnt1 and no SKILL effect: not casting. With the SKILL
     * effect on: active. Otherwise the counters must have changed within the last
     * IDLE_CUTOFF_TICKS ticks; the first tick seen counts as a change.
     */
    private static boolean countersMoving(LivingEntity entity, Nbt nbt) {
        // A zero skill and zero cnt1 mean nothing is set, and only the SKILL effect can then keep
        // the cast live.
        boolean castLive = (nbt.skill != 0.0) || (nbt.cnt1 != 0.0);
        if (!castLive) {
            try {
                castLive = entity.m_21023_((MobEffect) MinepieceModMobEffects.SKILL.get());
            } catch (Exception ignored) {
            }
        }
        if (!castLive) {
            SNAPS.remove(entity.m_20148_());
            return false;
        }
        // The SKILL effect keeps the cast active regardless of counter movement.
        try {
            // While the SKILL effect is on, lastMoveTick keeps refreshing, so frozen counters stay
            // active for up to IDLE_CUTOFF_TICKS after the effect ends.
            if (entity.m_21023_((MobEffect) MinepieceModMobEffects.SKILL.get())) {
                CntSnap s = SNAPS.get(entity.m_20148_());
                if (s == null) {
                    s = new CntSnap();
                    s.copyFrom(nbt);
                    SNAPS.put(entity.m_20148_(), s);
                }
                s.lastMoveTick = entity.f_19797_;
                return true;
            }
        } catch (Exception ignored) {
        }
        long tick = entity.f_19797_;
        CntSnap snap = SNAPS.get(entity.m_20148_());
        if (snap == null) {
            snap = new CntSnap();
            snap.copyFrom(nbt);
            snap.lastMoveTick = tick;
            SNAPS.put(entity.m_20148_(), snap);
            return true;     // first tick seen counts as a move
        }
        // Only the skill and these counters count as movement. The position and power fields may
        // change without keeping the cast alive.
        if (snap.skill != nbt.skill || snap.cnt1 != nbt.cnt1 || snap.cnt2 != nbt.cnt2
                || snap.cnt3 != nbt.cnt3 || snap.cnt5 != nbt.cnt5 || snap.cnt6 != nbt.cnt6
                || snap.cnt7 != nbt.cnt7) {
            snap.copyFrom(nbt);
            snap.lastMoveTick = tick;
            return true;
        }
        // For example, with the last move at tick 100, tick 124 is still fresh and tick 125 is
        // idle.
        boolean fresh = (tick - snap.lastMoveTick) <= IDLE_CUTOFF_TICKS;
        // Stale snapshots are kept so an idle caster stays idle; they are dropped when the entity
        // leaves the level or the cast is no longer live.
        return fresh;
    }

    /** The entity's active Gura Gura cast id (skill mod 50, one of 25..28), or -1 when the skill is
     *  unset, another skill, or the entity is not a Gura Gura user. Any lookup failure returns -1. */
    private static int guraSkillId(LivingEntity entity) {
        double skill;
        try {
            skill = entity.getPersistentData().m_128459_("skill");
        } catch (Exception ignored) {
            return -1;
        }
        if (skill == 0) {
            return -1;
        }
        // For example, 75 maps to 25 and 126 maps to 26. Zero is rejected above, so an unset skill
        // never maps to an id.
        int skillId = (int) Math.abs(skill % 50.0);
        if (skillId != 25 && skillId != 26 && skillId != 27 && skillId != 28) {
            return -1;
        }
        if (!isGuraUser(entity)) {
            return -1;
        }
        return skillId;
    }

    /** Whether the entity uses the Gura Gura fruit: its devil fruit (via
     *  {@code ReturnCharactorDevilFrutiProcedure}) is the Gura Gura fruit, or its class name
     *  matches one of the known Gura Gura characters. */
    private static boolean isGuraUser(LivingEntity entity) {
        try {
            ItemStack fruit = ReturnCharactorDevilFrutiProcedure.execute(entity);
            if (fruit != null && !fruit.m_41619_()) {
                try {
                    if (fruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_GURA_GURA.get()) {
                        return true;
                    }
                } catch (Exception ignored) {
                    // fruit lookup failure -> keep checking the class fallback
                }
            }
        } catch (Exception ignored) {
            // fruit lookup failure -> keep checking the class fallback
        }
        try {
            String cls = entity.getClass().getName();
            // This matches substrings of the runtime class name, so any class whose name contains
            // one of these words qualifies.
            if (cls.contains("Teach") || cls.contains("Blackbeard") || cls.contains("MarshallD")
                    || cls.contains("Whitebeard") || cls.contains("Newgate")) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /** World position of the striking fist: ahead of the eyes along the look vector, offset to the
     *  main-arm side and below eye level. The attack swing ({@code f_20921_}, 0..1) pushes it further
     *  out and down. Falls back to 1.4 blocks above the entity's position. */
    private static Vec3 fistAnchor(LivingEntity entity) {
        try {
            Vec3 eye = entity.m_146892_();
            Vec3 look = entity.m_20154_();
            // When looking straight up or down, the cross product with up is zero, so +X is used
            // instead.
            Vec3 right = look.m_82537_(new Vec3(0.0, 1.0, 0.0));
            if (right.m_82553_() < 1.0e-4) right = new Vec3(1.0, 0.0, 0.0);
            right = right.m_82541_();
            int side = 1;
            try {
                // A left main arm flips the offset to the other side.
                side = entity.m_5737_() == HumanoidArm.RIGHT ? 1 : -1;
            } catch (Exception ignored) {
            }
            float swing = 0.0f;
            try {
                swing = Math.max(0.0f, Math.min(1.0f, entity.f_20921_));
            } catch (Exception ignored) {
            }
            // The forward offset runs 0.55..1.0 and the downward drop runs 0.32..0.40 as the swing
            // goes 0..1.
            double fwd = 0.55 + 0.45 * swing; // deeper extension as the swing progresses
            Vec3 fist = eye.m_82549_(look.m_82490_(fwd))
                    .m_82549_(right.m_82490_(0.32 * side));
            return new Vec3(fist.f_82479_, fist.f_82480_ - 0.32 - 0.08 * swing, fist.f_82481_);
        } catch (Exception ignored) {
            // This is the fallback when any lookup throws.
            return entity.m_20182_().m_82520_(0.0, 1.4, 0.0);
        }
    }

    private static boolean isEntityCrack(Entity e) {
        try {
            return e instanceof EntityCrackEntity;
        } catch (Exception ignored) {
            return false;
        }
    }
}
