package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.GetEntityByUUIDProcedure;
import net.mcreator.minepiece.procedures.LogicCooldownCombatProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.mcreator.umpremake.entity.StringCloneEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

/**
 * Per-tick AI of a string clone: follows its owner, defends it in combat
 * and learns the owner's skills.
 */
public class AIStringCloneProcedure {

    /**
     * Runs once per tick on the server only; a clone whose owner cannot be resolved or is dead is
     * discarded before any AI runs.
     */
    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null) return;
        if (world.m_5776_()) return;

        if (entity instanceof Mob mob) {
            LivingEntity owner = null;

            if (entity instanceof StringCloneEntity) {
                StringCloneEntity sc = (StringCloneEntity) entity;
                owner = sc.owner;
            }

            // Fallback par UUID
            if (owner == null || !owner.m_6084_()) {
                // A missing OWNER_UUID reads as an empty string, which skips the lookup and leads
                // to discard below.
                String ownerUuidStr = entity.getPersistentData().m_128461_("OWNER_UUID");
                Entity ownerEnt = ownerUuidStr.isEmpty() ? null : GetEntityByUUIDProcedure.execute(world, ownerUuidStr);
                if (ownerEnt instanceof LivingEntity) {
                    owner = (LivingEntity) ownerEnt;
                }
            }

            // Si owner mort / disparu -> cleanup auto
            if (owner == null || !owner.m_6084_()) {
                entity.m_146870_();
                return;
            }

            // Init
            if (entity.getPersistentData().m_128459_("cnt_target") < 6) {
                entity.getPersistentData().m_128347_("cnt_target", 20);
            }

            if (entity.m_6084_()) {

                // Cible actuelle du mob
                LivingEntity target = mob.m_5448_();

                // 1) Ne jamais attaquer son owner
                if (target != null && isOwner(entity, target)) {
                    // Clearing the target on the mob as well as the local stops the clone from
                    // re-acquiring the owner or a sibling clone next tick.
                    mob.m_6710_(null);
                    target = null;
                }

                // 2) Cible valide UNIQUEMENT si l'owner la combat (owner -> target)
                if (target != null && target.m_6084_() && !isOwnerInCombatWith(owner, target)) {
                    mob.m_6710_(null);
                    target = null;
                }

                // --- Mode combat : poursuivre/attaquer la cible déjà valide ---
                if (target != null && target.m_6084_()) {

                    // 6.25 is squared distance, so the clone paths only while more than 2.5 blocks
                    // from the target.
                    if (mob.m_20280_(target) > 6.25) {
                        mob.m_21573_().m_5624_(target, 1.3);
                    }

                    entity.getPersistentData().m_128347_("cnt_x", entity.getPersistentData().m_128459_("cnt_x") + 1);

                    // The counter reaches 11 before a technique fires, so one attempt about every
                    // 11 ticks in combat.
                    if (entity.getPersistentData().m_128459_("cnt_x") > 10) {
                        entity.getPersistentData().m_128347_("cnt_x", 0);

                        double technique = 0;
                        double technique_cooldown = 0;
                        double technique_index = 0;

                        // With no learned skills, on cooldown, or on a failed coin flip, technique
                        // stays 0 and the call below still runs with all zeros.
                        if (!(LogicCooldownCombatProcedure.execute(entity)) && Math.random() < 0.5 && entity.getPersistentData().m_128459_("usable_skill") > 0) {
                            technique = 1;
                            // skill_roll is a whole slot number from 1 to usable_skill, each
                            // equally likely.
                            double skill_roll = 1 + Math.floor(Math.random() * entity.getPersistentData().m_128459_("usable_skill"));
                            technique_index = entity.getPersistentData().m_128459_("usable_skill" + Math.round(skill_roll));
                            technique_cooldown = entity.getPersistentData().m_128459_("usable_skill_cooldown" + Math.round(skill_roll));
                        }

                        StartTechniqueEntityProcedure.execute(
                                world, entity,
                                technique, technique_index, technique_cooldown
                        );
                    }

                } else {
                    // --- Mode suivi : pas de cible valide => follow direct de l'owner ---
                    mob.m_6710_(null);

                    // Squared distance: 9.0 means the clone stops within 3 blocks and follows
                    // beyond.
                    double dist2 = mob.m_20280_(owner);
                    if (dist2 > 9.0) { // > 3 blocs
                        mob.m_21573_().m_5624_(owner, 1.2);
                    } else {
                        mob.m_21573_().m_26573_();
                    }
                }
            }

            // --- Skill mapping (quand le maître apprend un skill) ---
            double owner_skill = owner.getPersistentData().m_128459_("skill");
            // Slot 23 is excluded below, and learning happens only on the tick the owner's skill
            // value changes while the SKILL effect is active.
            int ito_skill_slot = mapToItoSlot(owner_skill);

            if (
                    owner.m_21023_(MinepieceModMobEffects.SKILL.get())
                            && entity.getPersistentData().m_128459_("old_owner_skill") != owner_skill
                            && ito_skill_slot >= 21
                            && ito_skill_slot <= 30
                            && ito_skill_slot != 23
            ) {
                learnSkill(entity, ito_skill_slot);
            }

            // Stored every tick so the same owner skill is not learned twice in a row.
            entity.getPersistentData().m_128347_("old_owner_skill", owner_skill);

            // Suicide si owner mort (évite mobs “zombie”)
            if (!owner.m_6084_()) {
                entity.m_146870_();
            }
        }
    }

    /**
     * True for the owner itself and for any entity sharing the same owner UUID, so clones never
     * fight each other; CONVENE_UUID is used when OWNER_UUID is empty.
     */
    private static boolean isOwner(Entity npc, Entity other) {
        if (other == null) return false;

        String ownerUuidStr = npc.getPersistentData().m_128461_("OWNER_UUID");
        if (ownerUuidStr.isEmpty()) ownerUuidStr = npc.getPersistentData().m_128461_("CONVENE_UUID");
        // With no owner UUID recorded, nothing is treated as the owner.
        if (ownerUuidStr.isEmpty()) return false;

        // owner exact
        if (other.m_20148_().toString().equals(ownerUuidStr)) return true;

        // autre clone du même owner
        String other_uuid = other.getPersistentData().m_128461_("OWNER_UUID");
        if (other_uuid.isEmpty()) other_uuid = other.getPersistentData().m_128461_("CONVENE_UUID");
        return other_uuid.equals(ownerUuidStr);
    }

    /**
     * La cible est valide UNIQUEMENT si elle est liée au combat de l'owner :
     * elle cible l'owner (ou un clone de l'owner), l'owner la cible,
     * elle a blessé l'owner en dernier, ou l'owner l'a blessée en dernier.
     */
    private static boolean isOwnerInCombatWith(LivingEntity owner, LivingEntity target) {
        if (owner == null || target == null || !target.m_6084_()) return false;

        // ✅ Si le target cible l'owner (ou un de ses clones) => OK défendre
        if (target instanceof Mob) {
            Mob tMob = (Mob) target;
            if (tMob.m_5448_() == owner) return true;

            Entity t_t = tMob.m_5448_();
            if (t_t != null) {
                String t_owner_uuid = t_t.getPersistentData().m_128461_("OWNER_UUID");
                // Covers a target attacking another clone of the same owner; only OWNER_UUID is
                // checked here, not CONVENE_UUID.
                if (t_owner_uuid.equals(owner.m_20148_().toString())) return true;
            }
        }

        // ✅ Si l'owner cible DIRECTEMENT le target => OK défendre
        if (owner instanceof Mob) {
            if (((Mob) owner).m_5448_() == target) return true;
        }

        // Last entity to hurt the owner, then the last entity the owner hurt, count as combat
        // links.
        if (owner.m_21188_() == target) return true;
        if (owner.m_21214_() == target) return true;

        return false;
    }

    private static int mapToItoSlot(double owner_skill) {
        // Values already in 21..30 after modulo 50 pass through, e.g. 74 gives 24; others fall to
        // the fixed table, else -1.
        int v50 = (int) (owner_skill % 50);

        // déjà en 21..30
        if (v50 >= 21 && v50 <= 30) return v50;

        // mapping legacy
        long legacy = Math.round(owner_skill);
        if (legacy == 556) return 24;
        if (legacy == 557) return 26;
        if (legacy == 558) return 27;
        if (legacy == 560) return 28;
        if (legacy == 565) return 29;

        return -1;
    }

    /**
     * Scans usable_skill1..usable_skill100 for the first slot holding skillSlot or 0; if all 100
     * are taken and none match, nothing is learned.
     */
    private static void learnSkill(Entity entity, double skillSlot) {
        double n = 0;
        for (int i = 0; i < 100; i++) {
            n += 1;
            double ito_skill = entity.getPersistentData().m_128459_("usable_skill" + Math.round(n));

            // déjà appris
            if (ito_skill == skillSlot) return;

            // slot libre
            if (ito_skill == 0) {
                // The count is bumped before the slot is filled so usable_skill always equals the
                // number of filled slots.
                entity.getPersistentData().m_128347_("usable_skill", entity.getPersistentData().m_128459_("usable_skill") + 1);
                entity.getPersistentData().m_128347_("usable_skill" + Math.round(n), skillSlot);
                entity.getPersistentData().m_128347_("usable_skill_cooldown" + Math.round(n), 30);
                return;
            }
        }
    }
}
