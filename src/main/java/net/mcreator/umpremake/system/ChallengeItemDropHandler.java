package net.mcreator.umpremake.system;

import java.util.Locale;

import net.mcreator.umpremake.init.umpremakeGameRules;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Drops a challenge item (pirate or marine, chosen at random) when a
 * Four Emperors entity dies, with a chance taken from a game rule.
 *
 * Emperors are recognised by fragments of their registry id or class name.
 */
@Mod.EventBusSubscriber(modid = "umpremake")
public class ChallengeItemDropHandler {

    /** Any fragment of the entity's registry id that identifies an emperor. */
    private static final String[] EMPEROR_IDS = { "four_emperors", "gol_d_roger",
            "edward_newgate", "whitebeard" };

    /** Fragments of the entity **class simple name** that identify an emperor. */
    private static final String[] EMPEROR_CLASSES = { "FourEmperorsEntity",
            "GolDRogerEntity", "EdwardNewgateEntity", "NewgateEntity" };

    /**
     * Runs on every living death, so the emperor check returns early for all other entities.
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent evt) {
        try {
            LivingEntity dead = evt.getEntity();
            // Only the server spawns the drop, so clients never create duplicate items.
            if (!(dead.m_9236_() instanceof ServerLevel sl) || sl.m_5776_()) return;
            if (!isEmperor(dead)) return;

            int chance = dropChance(sl);
            if (chance <= 0) return;
            // A roll of 0..99 against chance gives a chance percent probability. For example, 15
            // drops on rolls 0..14.
            if (dead.m_217043_().m_188503_(100) >= chance) return;

            // Challenge de Pirata o de Marine, al azar.
            boolean pirate = dead.m_217043_().m_188499_();
            ItemStack drop = new ItemStack(pirate
                    ? (ItemLike) umpremakeModItems.PIRATE_CHALLENGE.get()
                    : (ItemLike) umpremakeModItems.MARINE_CHALLENGE.get());
            // Spawned slightly above the feet so the item does not start inside the ground.
            ItemEntity ie = new ItemEntity(sl, dead.m_20185_(), dead.m_20186_() + 0.6,
                    dead.m_20189_(), drop);
            ie.m_32060_(); // default pickup delay
            sl.m_7967_(ie);

            // The player is looked up after spawning, so a missing killer never stops the drop.
            Player killer = killerOf(dead, evt);
            if (killer != null) {
                killer.m_213846_(Component.m_237115_(pirate
                        ? "umpremake.challenge.drop.pirate"
                        : "umpremake.challenge.drop.marine"));
            }
        } catch (Exception e) {
            // never break the death flow over the item drop
        }
    }

    /** The player who caused the death, or else the first player within 8 blocks of the causing entity. */
    private static Player killerOf(LivingEntity dead, LivingDeathEvent evt) {
        // Any failure here means no message is sent, never a lost drop.
        try {
            Entity src = evt.getSource().m_7639_();
            if (src instanceof Player p) return p;
            if (src != null) {
                Player best = null;
                for (Player p : src.m_9236_().m_6907_()) {
                    // The squared distance below 64 means within 8 blocks. The loop takes the
                    // first match in list order, not the nearest player.
                    if (p.m_20280_(src) < 64) { best = p; break; }
                }
                if (best != null) return best;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isEmperor(Entity e) {
        // 1) registry id fragment (case-insensitive)
        try {
            // Ids are lowercased so fragment matching ignores case. Class-name matching below
            // stays case-sensitive.
            ResourceLocation rl = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
            if (rl != null) {
                String s = rl.toString().toLowerCase(Locale.ROOT);
                for (String frag : EMPEROR_IDS)
                    if (s.contains(frag)) return true;
            }
        } catch (Exception ignored) {}
        // 2) class simple name fallback
        String cls = e.getClass().getSimpleName();
        for (String frag : EMPEROR_CLASSES)
            if (cls.contains(frag)) return true;
        return false;
    }

    private static int dropChance(ServerLevel sl) {
        try {
            GameRules.Key<GameRules.IntegerValue> key = umpremakeGameRules.CHALLENGE_DROP_CHANCE;
            if (key == null) return 15; // default chance
            // The game rule value is clamped to 0..100, so out-of-range settings behave as never
            // or always.
            return Math.max(0, Math.min(100, sl.m_46469_().m_46215_(key)));
        } catch (Exception e) {
            return 15; // default chance, never crash
        }
    }
}
