/*
 * Turns a tagged egg stack into a summoned soul creature on the server. The use handler reads
 * creature_type, soul_power (default 1.0) and source_name (default "Unknown") from the stack's tag
 * and hands them to spawnSoulCreature. That method picks one of two entity kinds by type, writes
 * the same soul fields into the entity's persistent data and into the compound passed at spawn
 * finalisation, sets texture and name, then adds the entity to the level. The stack shrinks only
 * after a spawn succeeds, and the static name and tagline helpers serve both the tooltip and the
 * spawn path, with fallbacks when no translation exists.
 */
package net.mcreator.umpremake.item;

import java.util.List;

import javax.annotation.Nullable;

import net.mcreator.minepiece.entity.EntityMiniHollowEntity;
import net.mcreator.minepiece.entity.EntityNegativeHollowEntity;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.umpremake.procedures.SoulHomieTickProcedure;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class SoulCreatureEggItem extends Item {

    public SoulCreatureEggItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Client calls and stacks without a tag return unchanged, so the tag is the egg's only
        // source of which creature to spawn.
        if (level.m_5776_()) return InteractionResultHolder.m_19100_(stack);
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResultHolder.m_19100_(stack);

        CompoundTag tag = stack.m_41783_();
        if (tag == null) return InteractionResultHolder.m_19100_(stack);

        // A type that matches neither case list in spawnSoulCreature makes it return false, so
        // such an egg stays in hand.
        String creatureType = tag.m_128461_("creature_type");
        // A stack with no soul_power spawns at power 1.0, which later becomes cnt6 = 0.0.
        double soulPower = tag.m_128441_("soul_power") ? tag.m_128459_("soul_power") : 1.0;
        String sourceName = tag.m_128441_("source_name") ? tag.m_128461_("source_name") : "Unknown";

        // Spawn two blocks ahead of where the player is looking
        Vec3 pos = player.m_20182_().m_82549_(player.m_20154_().m_82490_(2.0));

        boolean spawned = spawnSoulCreature(serverLevel, pos, creatureType, soulPower, sourceName, player);

        if (spawned) {
            // Instant-build players keep the egg; every other player loses one egg per successful
            // summon.
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }

        return InteractionResultHolder.m_19100_(stack);
    }

    /**
     * Returns true only after an entity has been created, set up and added to the level; a null
     * from the entity factory, an unlisted type or any exception yields false and the caller keeps
     * the stack. Both branches run the same steps and differ only in entity type, sound, volume
     * and pitch.
     */
    private boolean spawnSoulCreature(ServerLevel level, Vec3 pos, String creatureType, double soulPower, String sourceName, Player summoner) {
        try {
            switch (creatureType) {
                case "WOOD_HOMIE", "PLANT_HOMIE", "STONE_HOMIE", "SOUL_SAND_HOMIE" -> {
                    EntityMiniHollowEntity homie = MinepieceModEntities.ENTITY_MINI_HOLLOW.get().m_20615_(level);
                    if (homie == null) return false;
                    homie.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, summoner.m_146908_(), 0.0f);
                    // Persistent data is written before finalisation and before the entity enters
                    // the level, so the soul fields, owner UUID and cnt6 are in place from its
                    // first moment in the world.
                    applyHomieData(homie.getPersistentData(), creatureType, soulPower, sourceName, summoner);
                    String tex = resolveTexture(creatureType);
                    homie.setTexture(tex);
                    // The name comes from creatureDisplayName, so it follows the same translation
                    // fallback as the tooltip.
                    homie.m_6593_(Component.m_237113_(creatureDisplayName(creatureType)));
                    homie.m_146915_(true);
                    CompoundTag soulCompound = buildSoulCompound(creatureType, soulPower, sourceName, summoner);
                    // The soul compound goes in as the spawn data tag, a second copy of type,
                    // power, summoner UUID, source and cnt6 next to the persistent data.
                    homie.m_6518_(level, level.m_6436_(homie.m_20183_()), MobSpawnType.MOB_SUMMONED, null, soulCompound);
                    level.m_7967_(homie);
                    level.m_5594_(null, homie.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0f, 1.2f);
                    return true;
                }
                // These two types use the negative hollow entity; resolveTexture must key on the
                // same two names to pick the matching texture set.
                case "PUMPKINHEAD", "BONE_HOMIE" -> {
                    EntityNegativeHollowEntity hollow = MinepieceModEntities.ENTITY_NEGATIVE_HOLLOW.get().m_20615_(level);
                    if (hollow == null) return false;
                    hollow.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, summoner.m_146908_(), 0.0f);
                    applyHomieData(hollow.getPersistentData(), creatureType, soulPower, sourceName, summoner);
                    String negTex = resolveTexture(creatureType);
                    hollow.setTexture(negTex);
                    hollow.m_6593_(Component.m_237113_(creatureDisplayName(creatureType)));
                    hollow.m_146915_(true);
                    CompoundTag soulCompound = buildSoulCompound(creatureType, soulPower, sourceName, summoner);
                    hollow.m_6518_(level, level.m_6436_(hollow.m_20183_()), MobSpawnType.MOB_SUMMONED, null, soulCompound);
                    level.m_7967_(hollow);
                    level.m_5594_(null, hollow.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.6f, 1.5f);
                    return true;
                }
                default -> { return false; }
            }
        } catch (Exception e) {
            // A failure during setup is printed and reported as no spawn; an entity that never
            // reached the add step is dropped and the egg kept.
            e.printStackTrace();
            return false;
        }
    }

    private CompoundTag buildSoulCompound(String creatureType, double soulPower, String sourceName, Player summoner) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("soul_creature_type", creatureType);
        tag.m_128347_("soul_power", soulPower);
        tag.m_128359_("summoner_uuid", summoner.m_20148_().toString());
        tag.m_128359_("source_name", sourceName);
        // cnt6 is soul_power minus one: power 2.5 gives 1.5, the default 1.0 gives 0.0.
        tag.m_128347_("cnt6", soulPower - 1.0);
        return tag;
    }

    /**
     * Mirrors buildSoulCompound, but stores the source under soul_source and also records the
     * summoner's display name plus the same UUID again under OWNER_UUID.
     */
    private void applyHomieData(CompoundTag data, String creatureType, double soulPower, String sourceName, Player summoner) {
        data.m_128359_("soul_creature_type", creatureType);
        data.m_128347_("soul_power", soulPower);
        data.m_128359_("soul_source", sourceName);
        data.m_128359_("summoner_uuid", summoner.m_20148_().toString());
        data.m_128359_("summoner_name", summoner.m_5446_().getString());
        data.m_128359_("OWNER_UUID", summoner.m_20148_().toString());
        data.m_128347_("cnt6", soulPower - 1.0);
    }

    /**
     * Must list the same negative types as spawnSoulCreature's second case; every other string
     * goes to the mini texture lookup.
     */
    private String resolveTexture(String creatureType) {
        return switch (creatureType) {
            case "PUMPKINHEAD", "BONE_HOMIE" -> SoulHomieTickProcedure.getNegativeTexture(creatureType);
            default                          -> SoulHomieTickProcedure.getMiniTexture(creatureType);
        };
    }

    /**
     * Lines are added in order: display name, optional tagline, source, power with star rating, a
     * blank spacer, then the summon hint. A stack without a tag shows only what the superclass
     * adds.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return;

        String type = tag.m_128461_("creature_type");
        String displayName = creatureDisplayName(type);

        tooltip.add(Component.m_237113_("§6" + displayName).m_130940_(ChatFormatting.GOLD));

        String tagline = creatureTagline(type);
        if (tagline != null) {
            tooltip.add(Component.m_237113_("§7" + tagline).m_130940_(ChatFormatting.GRAY));
        }

        if (tag.m_128441_("source_name")) {
            tooltip.add(Component.m_237110_("tooltip.umpremake.soul_creature_egg.soul",
                    tag.m_128461_("source_name")).m_130940_(ChatFormatting.GRAY));
        }
        if (tag.m_128441_("soul_power")) {
            double p = tag.m_128459_("soul_power");
            // Power 3 or more shows three red stars, 2 up to just under 3 two yellow stars,
            // anything lower one grey star; 2.5 gives the two-star label and prints as "2.5".
            String powerLabel = p >= 3 ? "§c★★★" : p >= 2 ? "§e★★☆" : "§7★☆☆";
            tooltip.add(Component.m_237110_("tooltip.umpremake.soul_creature_egg.power",
                    String.format("%.1f", p), powerLabel).m_130940_(ChatFormatting.GRAY));
        }
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237115_("tooltip.umpremake.soul_creature_egg.summon")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }

    /**
     * Maps a creature type to a translation key, with unknown types going to a generic soul
     * creature key, and resolves it to text at call time.
     */
    public static String creatureDisplayName(String type) {
        String key = switch (type) {
            case "WOOD_HOMIE"    -> "creature.umpremake.wood_homie";
            case "PLANT_HOMIE"   -> "creature.umpremake.plant_homie";
            case "STONE_HOMIE"   -> "creature.umpremake.stone_homie";
            case "SOUL_SAND_HOMIE" -> "creature.umpremake.soul_sand_homie";
            case "PUMPKINHEAD"   -> "creature.umpremake.pumpkinhead";
            case "BONE_HOMIE"    -> "creature.umpremake.bone_homie";
            default              -> "creature.umpremake.soul_creature";
        };
        // An untranslated key comes back unchanged; fall back to the built-in name then
        String translated = Component.m_237115_(key).getString();
        return translated.equals(key) ? SoulHomieTickProcedure.getDisplayName(type) : translated;
    }

    /**
     * Unknown types, and known types whose tagline key has no translation, give null so the
     * tooltip leaves the line out.
     */
    public static String creatureTagline(String type) {
        String key = switch (type) {
            case "WOOD_HOMIE"    -> "creature.umpremake.tagline.wood_homie";
            case "PLANT_HOMIE"   -> "creature.umpremake.tagline.plant_homie";
            case "STONE_HOMIE"   -> "creature.umpremake.tagline.stone_homie";
            case "SOUL_SAND_HOMIE" -> "creature.umpremake.tagline.soul_sand_homie";
            case "PUMPKINHEAD"   -> "creature.umpremake.tagline.pumpkinhead";
            case "BONE_HOMIE"    -> "creature.umpremake.tagline.bone_homie";
            default              -> null;
        };
        if (key == null) return null;
        String translated = Component.m_237115_(key).getString();
        return translated.equals(key) ? null : translated;
    }

    /**
     * Always draws the egg with the enchantment glint.
     */
    @Override
    public boolean m_5812_(ItemStack stack) { return true; }
}
