package net.mcreator.umpremake.client.hakiclash;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Etat client d'un clash Haki en cours entre deux combattants.
 * Alimente par les paquets {@code HakiClashSyncPacket}.
 *
 * <p>Stockage des participants : on stocke les UUID (et non les objets
 * {@link LivingEntity}). {@link #getOpponent1} / {@link #getOpponent2}
 * recuperent a chaque appel l'instance live courante du level client.
 */
public final class HakiClashState {
    /** Horodatage (ms) de debut du clash, transmis par le paquet. */
    public long startedAtMs;
    /** Niveau total du clash. */
    public int totalLevel;
    /** Intensite du clash. */
    public float intensity;
    /** Tick du clash transmis par le serveur. */
    public int tick;
    /** Rayon de l'onde de choc. */
    public double shockwaveRadius;
    /** Ecart de puissance entre les deux combattants. */
    public float powerDelta;
    /** System.currentTimeMillis du dernier paquet recu. */
    public long lastPacketAtMs;

    // UUID des 2 combattants pour ce clash.
    private UUID opponent1Id;
    /**
     * Only UUIDs are kept, so a despawned or reloaded entity never leaves a stale reference here.
     */
    private UUID opponent2Id;

    public HakiClashState(long startedAtMs, int totalLevel, float intensity,
            int tick, double shockwaveRadius) {
        this.startedAtMs = startedAtMs;
        this.totalLevel = totalLevel;
        this.intensity = intensity;
        this.tick = tick;
        this.shockwaveRadius = shockwaveRadius;
        this.powerDelta = 0f;
        // Stamped at creation so a newly made state is not taken as timed out before its first
        // update.
        this.lastPacketAtMs = System.currentTimeMillis();
    }

    /** Resolution live contre le level client. Peut retourner null si
     *  l'entite est absente du level client ou n'est pas une LivingEntity. */
    public LivingEntity getOpponent1() {
        return resolve(getOpponent1Id());
    }

    public LivingEntity getOpponent2() {
        return resolve(getOpponent2Id());
    }

    public UUID getOpponent1Id() {
        return opponent1Id;
    }

    public UUID getOpponent2Id() {
        return opponent2Id;
    }

    /** Setter d'UUID des participants. Appele par {@link HakiClashVFXClient}
     *  a chaque paquet autre que END. */
    public void setOpponents(UUID id1, UUID id2) {
        this.opponent1Id = id1;
        this.opponent2Id = id2;
    }

    /**
     * Linear scan over every client entity on each call; a UUID match that is not a LivingEntity
     * yields null.
     */
    private LivingEntity resolve(UUID id) {
        if (id == null) return null;
        Minecraft mc = Minecraft.m_91087_();
        // No client level, for example while leaving a world, means nothing can be resolved.
        if (mc.f_91073_ == null) return null;
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (e != null && id.equals(e.m_20148_())) {
                return (e instanceof LivingEntity le) ? le : null;
            }
        }
        return null;
    }

    /** Point central entre les yeux des 2 participants. Null
     *  si l'un des deux est null. */
    public Vec3 getClashCenter() {
        LivingEntity a = getOpponent1();
        LivingEntity b = getOpponent2();
        if (a == null || b == null) return null;
        // A partial tick of 1.0 takes each eye position at the current tick, with no
        // interpolation.
        Vec3 pa = a.m_20299_(1.0f);
        Vec3 pb = b.m_20299_(1.0f);
        // The midpoint is (pa + pb) * 0.5; for eyes at y 64 and y 66 the centre is at y 65.
        return pa.m_82549_(pb).m_82490_(0.5);
    }
}
