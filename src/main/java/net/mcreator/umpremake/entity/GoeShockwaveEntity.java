package net.mcreator.umpremake.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/**
 * Shockwave burst. It follows its caster (via an owner UUID) while charging, then blasts:
 * it triggers the range attack procedure for the owner, breaks blocks in rings around the
 * centre and knocks back nearby living entities. It despawns shortly after the blast.
 */
public class GoeShockwaveEntity extends Entity {

    /** Ticks spent charging before the blast. */
    private static final int CHARGE_TICKS = 10;
    /**
     * Total ticks before the entity removes itself, counting the charge time.
     */
    private static final int LIFE_TICKS = 30;

    private static final EntityDataAccessor<Integer> DATA_POWER =
            SynchedEntityData.<Integer>m_135353_(GoeShockwaveEntity.class, EntityDataSerializers.f_135028_);
    // Packed RGB tint used by the renderer.
    private static final EntityDataAccessor<Integer> DATA_COLOR =
            SynchedEntityData.<Integer>m_135353_(GoeShockwaveEntity.class, EntityDataSerializers.f_135028_);
    // Visual shockwave family, encoded as an integer so it can be synced as entity data.
    private static final EntityDataAccessor<Integer> DATA_STYLE =
            SynchedEntityData.<Integer>m_135353_(GoeShockwaveEntity.class, EntityDataSerializers.f_135028_);

    public static final int DEFAULT_COLOR = 0xFFC72E;

    /** Caster's persistent UUID string. Empty for harmless effect-shockwaves spawned directly. */
    public String ownerUUID = "";

    private int ageTicks = 0;
    /** 1..3 — scales radius, damage and knockback. */
    private int power = 1;
    private boolean blasted = false;
    /** Harmless visual-only wave: plays the blast effects but breaks no blocks and hits nothing. */
    private boolean harmless = false;

    /** Mobs already hit — a wave must not re-knock the same target. */
    private final Set<UUID> hit = new HashSet<>();

    public GoeShockwaveEntity(EntityType<? extends GoeShockwaveEntity> type, Level level) {
        super(type, level);
        // The wave ignores collisions and gravity so it can sit inside its caster.
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public GoeShockwaveEntity(PlayMessages.SpawnEntity spawnEntity, Level level) {
        this(umpremakeModEntities.GOE_SHOCKWAVE.get(), level);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_POWER, 1);
        this.f_19804_.m_135372_(DATA_COLOR, DEFAULT_COLOR);
        this.f_19804_.m_135372_(DATA_STYLE, 0);
    }

    /** Spawn a Nova centred on the caster's body. */
    public static void spawnNova(ServerLevel level, LivingEntity caster, int power) {
        spawnNova(level, caster, power, DEFAULT_COLOR);
    }

    /** Same, but tints the wave with {@code color} packed RGB. */
    public static void spawnNova(ServerLevel level, LivingEntity caster, int power, int color) {
        spawnNova(level, caster, power, color, 0);
    }

    public static void spawnNova(ServerLevel level, LivingEntity caster, int power, int color, int style) {
        // The wave is centred at half the caster's height, and the caster's UUID is stored as its
        // owner.
        spawnNova(level, caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.5, 0), caster.m_20148_().toString(),
                power, false, color, style);
    }

    /** Spawn a HARMLESS Nova centred at {@code pos} with no owner — effects only, harms nothing. */
    public static void spawnHarmless(ServerLevel level, Vec3 pos, int power) {
        spawnHarmless(level, pos, power, DEFAULT_COLOR);
    }

    /** Same, tinted with {@code color} packed RGB. */
    public static void spawnHarmless(ServerLevel level, Vec3 pos, int power, int color) {
        // Harmless waves always use style 0.
        spawnNova(level, pos, "", power, true, color, 0);
    }

    private static void spawnNova(ServerLevel level, Vec3 pos, String ownerUUID, int power, boolean harmless, int color, int style) {
        GoeShockwaveEntity nova = new GoeShockwaveEntity(umpremakeModEntities.GOE_SHOCKWAVE.get(), level);
        nova.m_6027_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        nova.ownerUUID = ownerUUID;
        // Power is clamped to 1..3, so 0 or negative input becomes 1 and anything above 3 becomes
        // 3.
        nova.power = Math.max(1, Math.min(3, power));
        nova.harmless = harmless;
        nova.f_19804_.m_135381_(DATA_POWER, nova.power);
        nova.f_19804_.m_135381_(DATA_COLOR, color);
        nova.f_19804_.m_135381_(DATA_STYLE, style);
        level.m_7967_(nova);
        // Charge-up sound at the spawn point.
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                SoundEvents.f_215772_, SoundSource.PLAYERS, 1.6f, 0.6f);
    }

    /** Blast radius for a given power tier. */
    public static double maxRadius(int power) {
        // This gives 11, 14 or 17 blocks for power 1 to 3.
        return 8.0 + 3.0 * power;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All logic runs server-side only. Clients just render from the synced data.
        if (m_9236_().f_46443_) return;
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        LivingEntity owner = getOwnerLiving(sl);

        ageTicks++;

        // Until CHARGE_TICKS, the wave tracks the owner's mid-height. If the owner is gone or
        // dead, it stays where it is.
        if (!blasted) {
            // Follow the caster while charging.
            if (owner != null && owner.m_6084_()) {
                Vec3 p = owner.m_20182_().m_82520_(0, owner.m_20206_() * 0.5, 0);
                m_6027_(p.f_82479_, p.f_82480_, p.f_82481_);
            }
            if (ageTicks >= CHARGE_TICKS) {
                blast(sl, owner);
                // Blasted is set after blast, so a blast always happens exactly once. The tick it
                // happens on returns early.
                blasted = true;
            }
            return;
        }

        // The wave is removed once it passes LIFE_TICKS, which is 20 ticks after the blast.
        if (ageTicks > LIFE_TICKS) m_146870_();
    }

    private void blast(ServerLevel sl, @Nullable LivingEntity owner) {
        Vec3 c = m_20182_();
        // Power is read from synced data, not the field. The field is not saved and resets to 1 on
        // reload.
        int pwr = f_19804_.m_135370_(DATA_POWER);
        double radius = maxRadius(pwr);
        // The multiplier is 1.7, 2.4 or 3.1 for power 1 to 3.
        double mult = 1.0 + pwr * 0.7;

        // Layered blast sounds.
        sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11922_, SoundSource.PLAYERS, 2.5f, 0.6f);
        sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11894_, SoundSource.PLAYERS, 2.0f, 0.8f);
        sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_215771_, SoundSource.PLAYERS, 3.0f, 0.7f);
        sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.5f, 1.2f);
        // A few particles at the centre; the renderer draws the wave itself.
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_235902_,
                c.f_82479_, c.f_82480_, c.f_82481_, 3, radius * 0.30, 1.0, radius * 0.30, 0);

        // Harmless wave: effects only, no damage, block breaking or knockback.
        if (harmless) return;

        // Area damage through the range attack procedure, configured via the owner's persistent data.
        try {
            if (owner != null) {
                // The range attack procedure reads its settings from the owner's persistent data.
                // They must be written before execute, and they are overwritten by each blast.
                // Damage is 12 * (1 + 0.7 * pwr), so 20.4 at power 1 and 37.2 at power 3.
                owner.getPersistentData().m_128347_("Damage", 12.0 * mult);
                owner.getPersistentData().m_128347_("Range", radius);
                owner.getPersistentData().m_128347_("knockback", 1.0);
                owner.getPersistentData().m_128347_("effect", 0.0);
                owner.getPersistentData().m_128347_("effectConfirm", 0.0);
                owner.getPersistentData().m_128379_("attack", true);
                RangeAttackProcedure.execute(sl, c.f_82479_, c.f_82480_, c.f_82481_, owner);
            }
        } catch (Exception ignored) {}

        // Break blocks in rings expanding from the centre, capped at 260 blocks.
        double breakR = radius * 0.30;
        int ri = (int) Math.ceil(breakR);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int broken = 0;
        // Each pass visits only the ring band (ring-1)^2 < dx^2+dz^2 <= ring^2, so blocks go from
        // the centre outward. At power 3, breakR is 3.3 and ri is 4, giving rings 0..4 over six
        // layers (dy -2..3).
        for (int ring = 0; ring <= ri && broken < 260; ring++) {
            for (int dy = -2; dy <= 3 && broken < 260; dy++) {
                for (int dx = -ri; dx <= ri && broken < 260; dx++) {
                    for (int dz = -ri; dz <= ri && broken < 260; dz++) {
                        double dd = dx * dx + dz * dz;
                        if (dd > ring * ring || (ring > 0 && dd <= (ring - 1) * (ring - 1))) continue;
                        m.m_122178_((int) Math.floor(c.f_82479_) + dx, (int) Math.floor(c.f_82480_) + dy, (int) Math.floor(c.f_82481_) + dz);
                        BlockState state = sl.m_8055_(m);
                        // Air, bedrock-like entries from the Blocks constant, and blocks with
                        // negative hardness (unbreakable) are skipped.
                        if (state.m_60795_() || state.m_60734_() == Blocks.f_50752_ || state.m_60800_(sl, m) < 0) continue;
                        // Blocks holding any fluid are left in place so the blast never drains or
                        // spills liquids.
                        if (!sl.m_6425_(m).m_76178_()) continue;
                        // Only destroyBlock calls that return true count toward the 260 cap. Once
                        // the cap is reached, every loop condition stops the search.
                        if (sl.m_46961_(m, false)) broken++;
                    }
                }
            }
        }

        // Knock back every living entity in range except the owner.
        AABB box = new AABB(c.f_82479_ - radius, c.f_82480_ - 3, c.f_82481_ - radius,
                c.f_82479_ + radius, c.f_82480_ + 4, c.f_82481_ + radius);
        // The hit set filters out entities already knocked. Since blast runs only once per wave,
        // this mainly guards against duplicates.
        List<LivingEntity> list = sl.m_6443_(LivingEntity.class, box,
                e -> (owner == null || e != owner) && e.m_6084_() && !hit.contains(e.m_20148_()));
        for (LivingEntity e : list) {
            hit.add(e.m_20148_());
            Vec3 toHit = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(c);
            // The distance is clamped to 0.5 so a target standing on the centre still gets a
            // finite falloff.
            double dist = Math.max(0.5, toHit.m_82553_());
            // Falloff is 1 at the centre and drops toward 0 near radius + 1. For example, at power
            // 2 (radius 14) a target 7.5 away gets 0.5.
            double falloff = 1.0 - (dist / (radius + 1));
            // The horizontal push ranges from half to full strength, (3.0 + 0.8 * pwr). The fixed
            // 1.1 upward lift is added after scaling, so it never shrinks with distance.
            Vec3 shove = toHit.m_82541_().m_82490_((3.0 + 0.8 * pwr) * (0.5 + 0.5 * falloff)).m_82520_(0, 1.1, 0);
            e.m_20256_(shove);
            // These flags make the new velocity reach clients this tick. Fall distance is reset so
            // the launch itself does not add to fall damage.
            e.f_19864_ = true;
            e.f_19812_ = true;
            e.f_19789_ = 0;
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1, false, false));
        }
    }

    @Nullable
    private LivingEntity getOwnerLiving(ServerLevel sl) {
        // An empty or null owner means a harmless wave with no owner. A malformed UUID string also
        // gives null, not an exception.
        if (ownerUUID == null || ownerUUID.isEmpty()) return null;
        try {
            Entity e = sl.m_8791_(UUID.fromString(ownerUUID));
            return e instanceof LivingEntity l ? l : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /** Synced visual style index for the renderer. */
    public int visualStyle() {
        return f_19804_.m_135370_(DATA_STYLE);
    }

    /** The wave's tint as RGB floats (0-1), unpacked from its packed RGB color. */
    public float[] visualColor() {
        int c = f_19804_.m_135370_(DATA_COLOR);
        // For example, DEFAULT_COLOR 0xFFC72E unpacks to {1.0, 0.78, 0.18}.
        return new float[]{((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f};
    }

    public int visualPower() {
        return f_19804_.m_135370_(DATA_POWER);
    }

    @Override
    public AABB m_6921_() {
        // Render bounds are a fixed 40-block cube, so the wave stays visible even though its
        // hitbox is tiny.
        return new AABB(m_20185_() - 20, m_20186_() - 20, m_20189_() - 20, m_20185_() + 20, m_20186_() + 20, m_20189_() + 20);
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    @Override
    public boolean m_6072_() {
        return false;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Nothing is saved. A reloaded wave loses its owner, power field, age and blasted flag.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
