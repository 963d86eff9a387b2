/*
 * Puts a soul creature into the world from a creature key, using the same strings the crafting
 * handler writes, except GREATER_SOUL. spawn checks the level's rule, then sends four keys to the
 * mini hollow entity and two to the negative hollow entity. Any other key, or any exception while
 * spawning, returns null. Both spawn paths create the entity and place it at the point, turned to
 * the summoner's yaw. They then write the shared data into its persistent tag through
 * writeHomieData, set a texture chosen from the key, add the entity to the level and play a sound.
 */
package net.mcreator.umpremake.handlers;

import net.mcreator.minepiece.entity.EntityMiniHollowEntity;
import net.mcreator.minepiece.entity.EntityNegativeHollowEntity;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.umpremake.util.GameRuleHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Спавнит существ душевной крафтовки.
 *
 * МаленькиеХоллоу:
 *   - ghost1_1 / ghost2_1 → EntityMiniHollowEntity
 *
 * НегативныеХоллоу:
 *   - ghost1_1 / ghost2_1 → EntityNegativeHollowEntity
 *
 * Данные существа хранятся в NBT на сущности.
 */
public class SoulCreatureSpawner {

    /**
     * @param level        серверный мир
     * @param pos          точка спавна
     * @param creatureType строковый ключ типа существа
     * @param soulPower    сила души
     * @param sourceName   название источника
     * @param summoner     игрок-призыватель (может быть null)
     */
    public static LivingEntity spawn(ServerLevel level, Vec3 pos,
                                     String creatureType, double soulPower,
                                     String sourceName, Player summoner) {
        // With the rule off, null is returned before any entity is made.
        if (!GameRuleHelper.isSoulHomieEnabled(level)) return null;
        try {
            // A null creatureType makes the string switch throw, and the catch below turns that
            // into a null return.
            return switch (creatureType) {
                case "WOOD_HOMIE", "PLANT_HOMIE", "STONE_HOMIE", "SOUL_SAND_HOMIE" ->
                    spawnMiniHomie(level, pos, creatureType, soulPower, sourceName, summoner);

                case "PUMPKINHEAD", "BONE_HOMIE" ->
                    spawnNegativeHomie(level, pos, creatureType, soulPower, sourceName, summoner);

                default -> null;
            };
        } catch (Exception e) {
            // Errors are printed and reported as null, so a caller gets null both for unknown keys
            // and for failures.
            e.printStackTrace();
            return null;
        }
    }

    // ─── МаленькиеХоллоу ────────────────────────────────────────────────────

    private static EntityMiniHollowEntity spawnMiniHomie(
            ServerLevel level, Vec3 pos, String type,
            double soulPower, String sourceName, Player summoner) {

        EntityMiniHollowEntity entity =
                MinepieceModEntities.ENTITY_MINI_HOLLOW.get().m_20615_(level);
        // If entity creation returns null, nothing is added to the level and no sound plays.
        if (entity == null) return null;

        // The creature takes the summoner's yaw. With no summoner it uses yaw 0, and pitch is
        // always 0.
        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_,
                summoner != null ? summoner.m_146908_() : 0f, 0f);

        CompoundTag data = entity.getPersistentData();
        writeHomieData(data, type, soulPower, sourceName, summoner);

        // Текстура сразу при спавне
        entity.setTexture(miniTextureFor(type));

        // Data and texture are set before the entity is added, so it enters the level already set
        // up.
        level.m_47205_(entity);
        playSpawnSound(level, pos, false);
        return entity;
    }

    /** ghost1_1 ~ Wood / Plant; ghost2_1 ~ Stone / SoulSand */
    private static String miniTextureFor(String type) {
        return switch (type) {
            case "WOOD_HOMIE", "PLANT_HOMIE" -> "ghost1_1";
            case "STONE_HOMIE", "SOUL_SAND_HOMIE" -> "ghost2_1";
            // Keys not handled above fall back to ghost1_1 rather than failing.
            default -> "ghost1_1";
        };
    }

    // ─── НегативныеХоллоу ───────────────────────────────────────────────────

    private static EntityNegativeHollowEntity spawnNegativeHomie(
            ServerLevel level, Vec3 pos, String type,
            double soulPower, String sourceName, Player summoner) {

        EntityNegativeHollowEntity entity =
                MinepieceModEntities.ENTITY_NEGATIVE_HOLLOW.get().m_20615_(level);
        if (entity == null) return null;

        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_,
                summoner != null ? summoner.m_146908_() : 0f, 0f);

        CompoundTag data = entity.getPersistentData();
        writeHomieData(data, type, soulPower, sourceName, summoner);
        
        // Текстура сразу при спавне
        entity.setTexture(negativeTextureFor(type));

        // Negative hollows get one more cnt6 than writeHomieData set. For soulPower 3,
        // writeHomieData stores 2 and this line raises it to 3.
        data.m_128347_("cnt6", data.m_128459_("cnt6") + 1.0);

        level.m_47205_(entity);
        playSpawnSound(level, pos, true);
        return entity;
    }

    /** ghost1_1 ~ Pumpkinhead; ghost2_1 ~ Bone */
    private static String negativeTextureFor(String type) {
        return switch (type) {
            case "BONE_HOMIE" -> "ghost2_1";
            // PUMPKINHEAD and every key other than BONE_HOMIE get ghost1_1.
            default -> "ghost1_1";
        };
    }

    // ─── Вспомогательные методы ─────────────────────────────────────────────

    private static void writeHomieData(CompoundTag data, String type,
                                       double soulPower, String sourceName,
                                       Player summoner) {
        data.m_128359_("soul_creature_type", type);
        data.m_128347_("soul_power",         soulPower);
        data.m_128359_("soul_source",        sourceName);
        // cnt6 is soulPower minus one, floored at zero: power 0.5 gives 0 and power 4 gives 3.
        data.m_128347_("cnt6",               Math.max(0, soulPower - 1));
        // With no summoner, the uuid and name keys are left out entirely rather than written
        // empty.
        if (summoner != null) {
            data.m_128359_("summoner_uuid", summoner.m_20149_());
            data.m_128359_("summoner_name", summoner.m_7755_().getString());
        }
    }

    private static void playSpawnSound(ServerLevel level, Vec3 pos, boolean aggressive) {
        // The null first argument excludes no player from hearing the sound. The aggressive flag
        // picks both the sound event and the pitch, 1.6 rather than 1.2.
        level.m_5594_(null,
                BlockPos.m_274446_(pos),
                aggressive ? SoundEvents.f_12563_
                           : SoundEvents.f_12513_,
                SoundSource.PLAYERS,
                1.0f,
                aggressive ? 1.6f : 1.2f);
    }
}
