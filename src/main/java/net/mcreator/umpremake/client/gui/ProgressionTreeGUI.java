/*
 * Renders a client-side, pannable progression screen with two pages: a Haki tree and a Devil Fruit
 * awakening tree. A build method fills the shared node map with chained node definitions, and
 * switching tabs clears that map and builds the other page. Each frame the render pass places
 * nodes on a grid shifted by the pan offsets and asks stateOf whether each node is lit, locked or
 * informational. It then draws connectors, diamonds, the hover tooltip, a legend and a footer.
 * Node state comes from two client sync caches looked up per local player, and mouse drags or the
 * R key move or reset the pan.
 */
package net.mcreator.umpremake.client.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.mcreator.umpremake.network.AwakeningSyncPacket;
import net.mcreator.umpremake.obs.network.ObservationAdvancementSyncPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Holds one page's nodes at a time; page, the pan offsets and hoveredNodeId are the mutable state
 * shared between the input handlers and the render pass.
 */
@OnlyIn(Dist.CLIENT)
public class ProgressionTreeGUI extends Screen {

    // ── Colours ─────────────────────────────────────────────────────────────
    private static final int COLOR_BG            = 0xFF12121F;
    private static final int COLOR_PANEL         = 0xFF181828;
    private static final int COLOR_ACCENT        = 0xFFD4AF37; // gold
    // branch colours
    private static final int COLOR_ARMAMENT      = 0xFFCC4444; // red
    private static final int COLOR_OBSERVATION   = 0xFF44AACC; // blue
    private static final int COLOR_HAOSHOKU      = 0xFFFFD700; // gold
    private static final int COLOR_SOUL          = 0xFF44CC88; // green
    private static final int COLOR_MERA          = 0xFFFF7A18; // flame orange
    private static final int COLOR_GURA          = 0xFFB8C4D8; // pale steel
    private static final int COLOR_ITO           = 0xFFFF99CC; // string pink (Ito)
    private static final int COLOR_MOCHI         = 0xFFFFEEDD; // sticky cream (Mochi)
    private static final int COLOR_GOMU          = 0xFFFF4545; // rubber red (Gomu)
    private static final int COLOR_GENERIC       = 0xFFC9A227; // ochre (Others)
    private static final int COLOR_GEAR4         = 0xFFAA2222; // dark red
    // chrome
    private static final int COLOR_LOCKED        = 0xFF3A3A44;
    /**
     * Connector colour used whenever a link is not lit, as chosen in drawConnections.
     */
    private static final int COLOR_DIM_LINE      = 0xFF4A4A55;

    // ── Page (0=Haki tree, 1=Devil Fruit Awakening tree) ──────────────────────
    private static final int PAGE_HAKI      = 0;
    /**
     * Page ids compared in switchPage, the button setup, render and drawLegend; any value other
     * than PAGE_HAKI builds the awakening tree.
     */
    private static final int PAGE_AWAKENING = 1;
    /**
     * Starts on the Haki page, matching the constructor's call to buildTree.
     */
    private int page = PAGE_HAKI;

    // ── Grid ─────────────────────────────────────────────────────────────────
    private static final int NODE_SIZE = 40;
    /**
     * Pixel distance between grid columns and rows; nx and ny multiply grid coordinates by these,
     * so a node at gridX 2 sits 220 pixels right of one at gridX 0.
     */
    private static final int SPACING_X = 110;
    private static final int SPACING_Y = 86;
    /**
     * Pixel origin of grid cell (0,0) before the pan offset is added.
     */
    private static final int START_X   = 60;
    private static final int START_Y   = 110;

    // ── Pan / hover ──────────────────────────────────────────────────────────
    private String hoveredNodeId;
    /**
     * offsetX and offsetY pan the whole tree and are clamped in the drag handler; lastMouseX and
     * lastMouseY hold the previous drag position, so each drag event adds only the movement since
     * the last one.
     */
    private int offsetX, offsetY, lastMouseX, lastMouseY;
    private boolean isDragging;

    // ── Nodes ────────────────────────────────────────────────────────────────
    private final Map<String, ProgressionNode> nodes = new LinkedHashMap<>();
    private final Map<String, int[]> nodePositions = new HashMap<>();

    /**
     * Builds the Haki page at once, so the map is filled before the first frame. The start pan of
     * (160, -10) is the same value the reset button, the R key and switchPage restore; with it,
     * armament/root at grid (2, 0) lands at x = 60 + 220 + 160 = 440, y = 110 + 0 − 10 = 100.
     */
    public ProgressionTreeGUI() {
        super(Component.m_237113_("Progression Tree"));
        buildTree();
        offsetX = 160;
        offsetY = -10;
    }

    // ── Page switching: drop GUI/tooltip state, rebuild the other tree ────────
    private void switchPage(int newPage) {
        // Selecting the tab already shown does nothing, so the current pan and hover survive a
        // repeated click.
        if (newPage == page) return;
        page = newPage;
        // Both maps are emptied before building because node() only adds entries; without this the
        // two pages would merge into one tree.
        nodes.clear();
        nodePositions.clear();
        if (page == PAGE_HAKI) buildTree(); else buildAwakeningTree();
        offsetX = 160;
        offsetY = -10;
        // Cleared so a hover id from the old page is not looked up; render also resets it every
        // frame.
        hoveredNodeId = null;
        m_232761_(); // rebuild buttons so the tab highlight updates
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Tree construction
    // branch: 0=Armament 1=Observation 2=Haoshoku 3=Soul
    //         4..8=the five tracked Devil Fruits 9=Other DF 10=Gear4 (info nodes)
    // ─────────────────────────────────────────────────────────────────────────

    // ── Devil Fruit Awakening page data: each fruit column is two nodes ──
    private static final int MERA = 1, GURA = 2, ITO = 3, MOCHI = 4, GOMU = 5;

    /** GUI node id → sync-cache tier key, for the 6 mirrored Observation advancements. */
    private static final Map<String, String> OBSERVATION_IDS = new java.util.LinkedHashMap<>();
    static {
        // Keys must match the node ids given in buildTree exactly. stateOf looks the id up here
        // and treats a missing entry as lit, and the value chooses which cache flag is read.
        OBSERVATION_IDS.put("observation/tier1_basic_observation",         "tier1");
        OBSERVATION_IDS.put("observation/tier2_intermediate_observation",  "tier2");
        OBSERVATION_IDS.put("observation/tier3_advanced_observation",      "tier3");
        OBSERVATION_IDS.put("observation/tier4_expert_observation",        "tier4");
        OBSERVATION_IDS.put("observation/tier5_supreme_observation",       "tier5");
        OBSERVATION_IDS.put("observation/future_sight",                    "futureSight");
    }

    /**
     * Builds the awakening page: one hub at the top centre, then for each of six fruit columns a
     * root in row 2 and an awakened node in row 3, plus a Gear 4 node beside them. The branch
     * number decides colour and state: 4 to 8 read the synced fruit state, while 9 and 10 always
     * show as info.
     */
    private void buildAwakeningTree() {
        // Branch -1 gives the hub no prerequisites, the accent colour and the tooltip label Hub.
        node("awakening/root", "§6Path of Awakening",
                "Your mind and body catching up to the fruit.", 2, 0, -1, "✦")
            .how("Pick any column below and read its two nodes.")
            .reward("A second power hidden inside every fruit.");

        // ── Mera Mera no Mi ── Logia Elemental ────────────────────────────────
        node("awakening/mera/root", "§6Mera Mera no Mi", "The Flame-Flame Fruit §8· Logia", 0, 2, 4, "🔥")
            .requires("awakening/root")
            .how("Eat the Mera Mera no Mi.", "Reach §61.5B bounty§7 (grade_1500_m).")
            .reward("Kagero, Hiken, Hibashira and Dai Enkai can awaken. Toggle: Haki wheel.");
        // Ids ending in /awakened need both the held fruit and the awakened flag in
        // awakeningState, and getShortName labels them Awakened, so renaming the suffix changes
        // both.
        node("awakening/mera/awakened", "§6Awakened Flame", "The fire answers death itself.", 0, 3, 4, "✦")
            .requires("awakening/mera/root")
            .how("With 1.5B bounty, cast fire skills until a §dspark§7 lights (1% per cast).",
                 "Drop to §c15% HP or less§7 with the spark lit — and live.",
                 "Boss shortcut: /umpremake awakening cinematic")
            .reward("§6+25% damage§7 on every Mera skill, forever. Scorched earth.");

        // ── Gura Gura no Mi ── Tremor ─────────────────────────────────────────
        node("awakening/gura/root", "§bGura Gura no Mi", "The Tremor-Tremor Fruit §8· Paramecia", 1, 2, 5, "🌊")
            .requires("awakening/root")
            .how("Eat the Gura Gura no Mi.", "Reach §61.5B bounty§7 (grade_1500_m).")
            .reward("Gekishin, Kabutowari, Tenchi Meido and Kaishin can awaken.");
        node("awakening/gura/awakened", "§bAwakened Quake", "The sea itself trembles.", 1, 3, 5, "✦")
            .requires("awakening/gura/root")
            .how("With 1.5B bounty, cast quake skills until a §dspark§7 lights (1% per cast).",
                 "Drop to §c15% HP or less§7 with the spark lit — and live.")
            .reward("§6+25% damage§7 on every Gura skill, forever.");

        // ── Ito Ito no Mi ── Strings ──────────────────────────────────────────
        node("awakening/ito/root", "§fIto Ito no Mi", "The String-String Fruit §8· Paramecia", 2, 2, 6, "🧵")
            .requires("awakening/root")
            .how("Eat the Ito Ito no Mi.", "Reach §61.5B bounty§7 (grade_1500_m).")
            .reward("Every string technique can awaken. Includes web-swing flight.");
        node("awakening/ito/awakened", "§fAwakened Strings", "Everything is thread now.", 2, 3, 6, "✦")
            .requires("awakening/ito/root")
            .how("With 1.5B bounty, cast string skills until a §dspark§7 lights (1% per cast).",
                 "Drop to §c15% HP or less§7 with the spark lit — and live.")
            .reward("§6+25% damage§7 on every Ito skill, forever. Threaded ground.");

        // ── Mochi Mochi no Mi ── Mochi ────────────────────────────────────────
        node("awakening/mochi/root", "§fMochi Mochi no Mi", "The Rice-Rice Fruit §8· Special Paramecia", 3, 2, 7, "🍩")
            .requires("awakening/root")
            .how("Eat the Mochi Mochi no Mi.", "Reach §61.5B bounty§7 (grade_1500_m).")
            .reward("Every mochi technique can awaken.");
        node("awakening/mochi/awakened", "§fAwakened Mochi", "The world has turned to mochi.", 3, 3, 7, "✦")
            .requires("awakening/mochi/root")
            .how("With 1.5B bounty, cast mochi skills until a §dspark§7 lights (1% per cast).",
                 "Drop to §c15% HP or less§7 with the spark lit — and live.")
            .reward("§6+25% damage§7 on every Mochi skill, forever.");

        // ── Gomu Gomu no Mi ── Rubber ─────────────────────────────────────────
        node("awakening/gomu/root", "§cGomu Gomu no Mi", "The Rubber-Rubber Fruit §8· Paramecia?", 4, 2, 8, "🔴")
            .requires("awakening/root")
            .how("Eat the Gomu Gomu no Mi.", "Reach §61.5B bounty§7 (grade_1500_m).")
            .reward("Unlocks the road to §cGear 5§7 (Drums of Liberation).");
        node("awakening/gomu/awakened", "§cGear 5 Awakened", "Ring the Drums of Liberation.", 4, 3, 8, "🥁")
            .requires("awakening/gomu/root")
            .how("With 1.5B bounty, cast rubber skills until a §dspark§7 lights (1% per cast).",
                 "Drop to §c15% HP or less§7 with the spark lit — and live.")
            .reward("§cGear 5 form§7 + awakened rubber skills, forever.");

        // ── Any other Devil Fruit ── Generic ──────────────────────────────────
        node("awakening/generic/root", "§eAny Other Fruit", "Hie, Magu, Ope, Tori and the rest", 5, 2, 9, "❖")
            .requires("awakening/root")
            .how("Eat any Devil Fruit outside the five above.", "Reach §61.5B bounty§7 (grade_1500_m).")
            .reward("The same ritual works for every fruit.");
        node("awakening/generic/awakened", "§eGeneric Awakening", "The fruit answers death itself.", 5, 3, 9, "✦")
            .requires("awakening/generic/root")
            .how("With 1.5B bounty, cast that fruit's skills until a §dspark§7 lights (1% per cast).",
                 "Drop to §c15% HP or less§7 with the spark lit — and live.")
            .reward("§6+15% damage§7 on all its skills, forever.");

        // ── Gear 4 (branch 10 = info-only node) ──────────────────────────────
        node("awakening/gear4/unlock", "§4Gear 4: Snakeman", "Bulked-up Haki-coated rubber.", 6, 2, 10, "🐍")
            .requires("awakening/gomu/root")
            .how("Eat the Gomu Gomu no Mi.", "Defeat §fCharlotte Katakuri§7,",
                 "or complete §fSilvers Rayleigh's 2-minute training§7 (stay close, right-click).")
            .reward("§4Gear Change reaches Gear 4§7: Python, Barrage, King Cobra.");
    }

    /**
     * Builds the Haki page. Observation mostly sits at gridX 0 and 1, Armament at 2, Haoshoku
     * between -3 and -1 and Soul Strength at -4, with each node's row giving its depth.
     * Prerequisite ids drive the connectors and the tooltip's Requires list. drawConnections and
     * drawTooltip skip ids missing from the map, so prerequisites must name nodes on this same
     * page.
     */
    private void buildTree() {
        // ── ARMAMENT (red) ────────────────────────────────────────────────────
        node("armament/root", "§6Path of Haki",
                "Every king starts as a student.", 2, 0, -1, "⚓")
        .how("Open this tree. Pick a color: red arms, blue eyes, or gold will.")
        .reward("Access to all three Haki paths below.");

        // Armament uses branch 0, which stateOf always treats as lit; the listed requirements
        // appear only as tooltip text. Haoshoku (2) and Soul Strength (3) behave the same way.
        node("armament/basic_armament", "§8T1: Hardening",
                "Fists of iron.", 2, 1, 0, "◆")
        .requires("armament/root")
        .how("Reach §8Armament Lv.2§7.", "Reach §630M bounty§7.", "Land §f100 barehanded hits§7 on any foe.")
        .reward("Coat one limb in Busoshoku: +attack, +defense.");

        node("armament/fullbody_armament", "§8T2: Full-Body",
                "Become the armor.", 2, 2, 0, "◆")
        .requires("armament/basic_armament")
        .how("Reach §8Armament Lv.5§7.", "Reach §6100M bounty§7.", "Survive §f1500 damage§7 while Hardening (T1) is active.")
        .reward("Coat your whole body at once.");

        node("armament/emission_awakening", "§6T3: Emission (Ryuo)",
                "Strike without touching.", 2, 3, 0, "◆")
        .requires("armament/fullbody_armament")
        .how("Reach §8Armament Lv.7§7.", "Reach §6300M bounty§7.", "Land §f10 kills from 6+ blocks away§7, or kill a boss without melee contact.")
        .reward("Project Haki outward through the air.");

        node("armament/internal_destruction", "§5T4: Internal Destruction",
                "Break them from inside.", 2, 4, 0, "◆")
        .requires("armament/emission_awakening")
        .how("Reach §8Armament Lv.9§7.", "Reach §61.5B bounty§7.", "Defeat §f3 armored foes§7 (Armament users or bosses) §7and §fKaido§7.")
        .reward("Detonate Haki inside the enemy's body.");

        node("armament/conqueror_coating", "§5T5: Conqueror's Coating",
                "The summit Kaido stands on.", 2, 5, 0, "◆")
        .requires("armament/internal_destruction")
        .how("Reach §8Armament Lv.10§7.", "Reach §63B bounty§7.", "Hold §8T4§7.", "Hold §6Haoshoku Tier 4§7 (Beast Slayer).")
        .reward("§6+50% strike damage§7 while Sovereign Haki is active, wreathed in black lightning.");

        // ── OBSERVATION (blue) ────────────────────────────────────────────────
        node("observation/root", "§bPath of Observation",
                "Master the Color of Observation.", 0, 1, 1, "★")
        .requires("armament/root")
        .how("Start sensing presences around you.")
        .reward("Opens the eye's whole skill list.");

        // Observation tier ids are mirrored in OBSERVATION_IDS, and their lit state comes from the
        // synced cache. Changing an id here without updating that map makes the node always lit.
        node("observation/tier1_basic_observation", "§bTier 1: Basic",
                "First sight.", 0, 2, 1, "✦")
        .requires("observation/root")
        .how("Reach §bObservation Lv.3§7.", "Reach §630M bounty§7.")
        .reward("Sense nearby presences. Unlocks Entity Detection.");

        node("observation/tier2_intermediate_observation", "§bTier 2: Intermediate",
                "Read intent.", 0, 3, 1, "✦")
        .requires("observation/tier1_basic_observation")
        .how("Reach §bObservation Lv.5§7.", "Reach §6100M bounty§7.", "Hold §bTier 1§7.")
        .reward("Predict movements. Unlocks Dodging + Auto-Dodge.");

        node("observation/tier3_advanced_observation", "§bTier 3: Advanced",
                "The body moves alone.", 0, 4, 1, "✦")
        .requires("observation/tier2_intermediate_observation")
        .how("Reach §bObservation Lv.7§7.", "Reach §6300M bounty§7.", "Hold §bTier 2§7.")
        .reward("Auto-dodge chance rises. Unlocks Teleport Dodge.");

        node("observation/tier4_expert_observation", "§bTier 4: Expert",
                "Foresight.", 0, 5, 1, "✦")
        .requires("observation/tier3_advanced_observation")
        .how("Reach §bObservation Lv.8§7.", "Reach §6500M bounty§7.", "Hold §bTier 3§7.", "Defeat §fKaido§7.")
        .reward("Extended detection range. Unlocks Future Sight.");

        node("observation/tier5_supreme_observation", "§bTier 5: Supreme",
                "The pinnacle eye.", 0, 6, 1, "✦")
        .requires("observation/tier4_expert_observation")
        .how("Reach §bObservation Lv.9§7.", "Reach §61.5B bounty§7.", "Hold §bTier 4§7.")
        .reward("Maximum mastery. Unlocks true Future Sight.");

        // entity_detection, dodge, auto_dodge, teleport_dodge and observation_killer are listed by
        // id in stateOf as info nodes, so they keep their colour with a neutral badge whatever the
        // player's progress.
        node("observation/entity_detection", "§bSee Through Walls",
                "No one hides.", 1, 2, 1, "◉")
        .requires("observation/tier1_basic_observation")
        .how("Reach §bObservation Lv.2§7.", "Reach §630M bounty§7.")
        .reward("Detect entities through walls.");

        node("observation/dodge", "§bSwift Dodge",
                "Wind on your feet.", 1, 3, 1, "≫")
        .requires("observation/tier2_intermediate_observation")
        .how("Reach §bObservation Lv.4§7.", "Reach §6100M bounty§7.")
        .reward("Manual dodge dashes.");

        node("observation/auto_dodge", "§bSixth Sense",
                "Danger knows your name first.", 1, 4, 1, "✧")
        .requires("observation/tier3_advanced_observation")
        .how("Reach §bObservation Lv.5§7.", "Reach §6300M bounty§7.", "Hold §bTier 2§7.")
        .reward("Automatic dodges without input.");

        node("observation/teleport_dodge", "§bFlash Step",
                "Be elsewhere.", 1, 5, 1, "⚡")
        .requires("observation/tier4_expert_observation")
        .how("Reach §bObservation Lv.7§7.", "Reach §6500M bounty§7.", "Hold §bTier 3§7.")
        .reward("Blink-dodge through attacks.");

        // Placed at gridX -1, one column left of the tiers; it lights when any of the three
        // foresight flags in the cache is set.
        node("observation/future_sight", "§dFuture Sight",
                "See seconds ahead.", -1, 7, 1, "👁")
        .requires("observation/tier4_expert_observation")
        .how("Reach §bObservation Lv.8+§7.",
             "Take damage: §f1% chance§7 per hit to spark foresight.",
             "Needs a §61.5M bounty§7 lit.")
        .reward("See attacks coming. 3x counter damage.");

        node("observation/observation_killer", "§5Observation Killer",
                "Blind the all-seeing.", 1, 7, 1, "🗡")
        .requires("observation/tier5_supreme_observation")
        .how("Face enemies that read the future — strike them down.")
        .reward("Nullify enemy foresight.");

        // ── HAOSHOKU (gold) ───────────────────────────────────────────────────
        node("haoshoku/root", "§6Conqueror's Spirit",
                "The path of kings begins...", -2, 1, 2, "☠")
        .requires("armament/root")
        .how("Only the chosen few walk here. Roger and Shanks start awake.")
        .reward("Opens the Conqueror's ladder.");

        node("haoshoku/tier1_awakening", "§6Tier 1: Awakening",
                "The will snaps awake.", -2, 2, 2, "✦")
        .requires("haoshoku/root")
        .how("Be §fRoger or Shanks§7 (born with it),",
             "or roll §f5% in your first seconds§7 of life,",
             "or fall under §c20% HP§7 (§f2% per brush with death§7, thrice — or one lucky 10%).")
        .reward("Your Conqueror's Haki exists. Uses count toward Tier 2.");

        node("haoshoku/tier2_control", "§6Tier 2: Control",
                "Hold the storm.", -2, 3, 2, "✦")
        .requires("haoshoku/tier1_awakening")
        .how("Use Haoshoku §f35 times§7.",
             "Each use past that can snap control into place (§f5%§7).")
        .reward("Reliable bursts. §bEnel's Skypiea trial summons you ~60s later§7.");

        node("haoshoku/tier3_trial", "§6Tier 3: Trial by Fire",
                "Face the god above the clouds.", -2, 4, 2, "✦")
        .requires("haoshoku/tier2_control")
        .how("Take the §fSkypiea trial§7.", "Defeat §fEnel§7. Dying or leaving fails it.")
        .reward("Trial-grade control. Opens Beast Slayer.");

        node("haoshoku/tier4_beast_slayer", "§6Tier 4: Beast Slayer",
                "What Kaido respects.", -2, 5, 2, "✦")
        .requires("haoshoku/tier3_trial")
        .how("Defeat §fKaido§7.")
        .reward("Required for §5Conqueror's Coating§7. Opens the Supreme King.");

        node("haoshoku/tier5_supreme_king", "§6Tier 5: Supreme King",
                "One sky, one king.", -3, 6, 2, "✦")
        .requires("haoshoku/tier4_beast_slayer")
        .how("Complete the §ffinal New World raid§7.")
        .reward("The peak of Conqueror's Haki.");

        node("haoshoku/wifi_haki", "§bWi-Fi Haki",
                "Strike from afar with will.", -1, 6, 2, "📡")
        .requires("haoshoku/tier4_beast_slayer")
        .how("Hold §bTier 4§7.", "§fShift + Haoshoku§7 while looking at enemies.")
        .reward("Ranged Conqueror's strikes.");

        // ── SOUL STRENGTH (green) ─────────────────────────────────────────────
        node("soul_strength/root", "§aIron Will",
                "Strengthen your soul through adversity.", -4, 3, 3, "✪")
        .requires("haoshoku/tier1_awakening")
        .how("Drop under §c20% HP§7. One unlock roll per §f30s§7.")
        .reward("Opens death-cheating survival odds.");

        // The short labels SoulT1 to SoulT5 come from the tier digit that getShortName extracts
        // from these ids.
        node("soul_strength/tier1", "§aSoul T1",
                "A flicker in the darkness.", -4, 4, 3, "✦")
        .requires("soul_strength/root")
        .how("Survive near-death: §f10% roll§7.")
        .reward("§aSoul clash power +0.5§7 (wins Haki clashes).");

        node("soul_strength/tier2", "§aSoul T2",
                "The soil accepts your essence.", -4, 5, 3, "✦")
        .requires("soul_strength/tier1")
        .how("Survive near-death again: §f5% roll§7.")
        .reward("§aSoul clash power +1.0§7 total.");

        node("soul_strength/tier3", "§aSoul T3",
                "A warm flame from within.", -4, 6, 3, "✦")
        .requires("soul_strength/tier2")
        .how("Survive near-death again: §f3% roll§7.")
        .reward("§aSoul clash power +1.5§7 total.");

        node("soul_strength/tier4", "§aSoul T4",
                "Your spirit shines brightly.", -4, 7, 3, "✦")
        .requires("soul_strength/tier3")
        .how("Survive near-death again: §f2% roll§7.")
        .reward("§aSoul clash power +2.0§7 total. Feeds the Haoshoku trial.");

        node("soul_strength/tier5", "§aSoul T5",
                "A star born from willpower.", -4, 8, 3, "✦")
        .requires("soul_strength/tier4")
        .how("Survive near-death one final time: §f1% roll§7.")
        .reward("§aSoul clash power +2.5§7 total. The full set.");
    }

    /**
     * Creates a node, registers it under its id and returns it so requires, how and reward can
     * chain. Registering the same id twice replaces the earlier node but keeps its first insertion
     * position, which is also the draw order.
     */
    private ProgressionNode node(String id, String name, String desc,
                                 int x, int y, int branch, String icon) {
        ProgressionNode n = new ProgressionNode(id, name, desc, x, y, branch, icon);
        nodes.put(id, n);
        return n;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Layout helpers
    // ─────────────────────────────────────────────────────────────────────────
    private int nx(ProgressionNode n) { return START_X + n.gridX * SPACING_X + offsetX; }
    /**
     * Both helpers map grid cells to screen pixels with the current pan: gridY 3 at the start
     * offset gives y = 110 + 258 − 10 = 358. Negative grid coordinates are allowed, and the Soul
     * column at gridX -4 starts at x = 60 − 440 + 160 = −220, off the left edge until panned.
     */
    private int ny(ProgressionNode n) { return START_Y + n.gridY * SPACING_Y + offsetY; }

    /**
     * Adds the screen's buttons. switchPage reruns this through m_232761_, which is how the tab
     * labels pick up the active-page formatting; positions depend on f_96543_, the width used
     * throughout rendering.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Back button at the top-left; its action passes null to m_91152_ on the client instance.
        this.m_142416_(Button.m_253074_(Component.m_237113_("← BACK"),
                b -> Minecraft.m_91087_().m_91152_(null))
                .m_252794_(5, 5).m_253046_(55, 18).m_253136_());

        // Re-centre button pinned 30 pixels from the right edge; it restores the constructor's
        // offsets, as the R key does.
        this.m_142416_(Button.m_253074_(Component.m_237113_("⟲"),
                b -> { offsetX = 160; offsetY = -10; })
                .m_252987_(this.f_96543_ - 30, 5, 25, 18).m_253136_());

        // page tabs (redraw highlight each rebuild via formatting; placement is fixed)
        int tabY = 28;
        // The two tabs sit either side of the horizontal centre, each 105 pixels wide with a
        // 10-pixel gap between them; the active page's label gets colour and bold codes.
        this.m_142416_(Button.m_253074_(
                Component.m_237113_(page == PAGE_HAKI ? "§a§lHAKI" : "§7HAKI"),
                b -> switchPage(PAGE_HAKI))
                .m_252987_(this.f_96543_ / 2 - 110, tabY, 105, 18).m_253136_());
        this.m_142416_(Button.m_253074_(
                Component.m_237113_(page == PAGE_AWAKENING ? "§6§lAWAKENING" : "§7AWAKENING"),
                b -> switchPage(PAGE_AWAKENING))
                .m_252987_(this.f_96543_ / 2 + 5, tabY, 105, 18).m_253136_());
    }

    // ── Keyboard ─────────────────────────────────────────────────────────────
    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Key code 82 is handled and consumed here; every other key goes to the superclass.
        if (key == 82) { offsetX = 160; offsetY = -10; return true; } // R resets
        return super.m_7933_(key, scan, mods);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Render
    // ─────────────────────────────────────────────────────────────────────────
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // dark base + vignette border
        g.m_280509_(0, 0, f_96543_, f_96544_, COLOR_BG);
        // Layers are painted back to front: base fill, vignette, grid and header, then the clipped
        // tree, tooltip, legend and footer. The superclass pass runs last, so whatever it draws
        // sits on top.
        drawVignette(g);

        // subtle background grid
        drawGrid(g);

        // header bar
        g.m_280509_(0, 0, f_96543_, 24, 0xFF14142A);
        // One-pixel accent rule directly under the 24-pixel header bar.
        g.m_280509_(0, 24, f_96543_, 25, COLOR_ACCENT);
        String title = page == PAGE_HAKI ? "§l§6⚓ ADVANCEMENT PROGRESSION ⚓"
                                         : "§l§6✦ DEVIL FRUIT AWAKENING ✦";
        g.m_280137_(f_96547_, title, f_96543_ / 2, 8, COLOR_ACCENT);
        String hint = "§8drag: pan   •   R: re-centre   •   hover a node for its tutorial";
        // The hint is right-aligned, ending 38 pixels from the edge so it stays clear of the
        // re-centre button at width − 30.
        g.m_280056_(f_96547_, hint,
                f_96543_ - f_96547_.m_92895_(hint) - 38, 9, 0xFFFFFFFF, false);

        // clip the node area (keep below header / above footer)
        g.m_280588_(0, 48, f_96543_, f_96544_ - 16);

        // Cleared every frame before drawNodes sets it again, so moving off all nodes removes the
        // tooltip on the next frame.
        hoveredNodeId = null;
        // Connectors go first so the node diamonds cover their ends.
        drawConnections(g);
        drawNodes(g, mx, my);

        // Pops the clip pushed above; the tooltip is drawn only after this so it can spill over
        // the header and footer.
        g.m_280618_();

        // tooltips after scissor pop
        if (hoveredNodeId != null) {
            ProgressionNode n = nodes.get(hoveredNodeId);
            // Guards against a hover id whose node is not in the current map.
            if (n != null) drawTooltip(g, n, mx, my);
        }

        // legend + footer
        drawLegend(g);
        // The awakening page replaces the plain node count with the status line, which also
        // includes the count.
        if (page == PAGE_AWAKENING) {
            drawAwakeningStatus(g);
        } else {
            g.m_280056_(f_96547_,
                    "§7☠ Nodes: §f" + nodes.size(),
                    10, f_96544_ - 12, 0xFFFFFFFF, false);
        }

        super.m_88315_(g, mx, my, pt);
    }

    /** Devil Fruit page footer: what's equipped, what's awakened, what techniques run. */
    private void drawAwakeningStatus(GuiGraphics g) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        // Nothing is drawn before a local player exists, since the sync lookup needs its id.
        if (p == null) return;
        // The code reads st[0] to st[2], so it relies on get returning at least three entries.
        int[] st = AwakeningSyncPacket.get(p.m_20148_()); // {type, awakened, techniques}
        // Fruit ids 1 to 5 name the equipped fruit; any other value, including 0, reports that no
        // tracked fruit is equipped.
        String fruit = switch (st[0]) {
            case 1 -> "§6Mera Mera no Mi";
            case 2 -> "§bGura Gura no Mi";
            case 3 -> "§fIto Ito no Mi";
            case 4 -> "§fMochi Mochi no Mi";
            case 5 -> "§eHito Hito no Mi, Model: Nika";
            default -> "§8no tracked fruit equipped";
        };
        // Awakened reads any positive second entry as yes, while Techniques shows awakened only
        // when the third entry is exactly 1.
        String line = "§7Nodes: §f" + nodes.size()
                + "     §7Equipped: " + fruit
                + "     §7Awakened: §f" + (st[1] > 0 ? "§6YES" : "§7not yet")
                + "     §7Techniques: §f" + (st[2] == 1 ? "§6AWAKENED" : "§7vanilla")
                + "     §7Toggle: §fH (Haki wheel)";
        g.m_280056_(f_96547_, line, 10, f_96544_ - 12, 0xFFFFFFFF, false);
    }

    /**
     * Darkens four thin strips just inside the content area: 4 pixels under the header rule, 4
     * above the footer line, and 3-pixel bands down each side between them.
     */
    private void drawVignette(GuiGraphics g) {
        int dark = 0xAA000000;
        g.m_280509_(0, 25, f_96543_, 29, dark);                         // top
        g.m_280509_(0, f_96544_ - 20, f_96543_, f_96544_ - 16, dark);   // bottom
        g.m_280509_(0, 25, 3, f_96544_ - 16, dark);                     // left
        g.m_280509_(f_96543_ - 3, 25, f_96543_, f_96544_ - 16, dark);   // right
    }

    /**
     * Draws faint 40-pixel grid lines at alpha 0x08 whose phase follows the pan.
     */
    private void drawGrid(GuiGraphics g) {
        int gs = 40;
        int c = 0x08FFFFFF;
        // scroll the grid with the pan so it feels anchored to the world
        int bx = (START_X + offsetX) % gs;
        int by = (START_Y + offsetY) % gs;
        for (int x = bx; x < f_96543_; x += gs) g.m_280509_(x, 25, x + 1, f_96544_ - 16, c);
        for (int y = by + 25; y < f_96544_ - 16; y += gs) g.m_280509_(0, y, f_96543_, y + 1, c);
    }

    // ── Connections ──────────────────────────────────────────────────────────
    private void drawConnections(GuiGraphics g) {
        // Edges are stored on the child, so each child draws one elbow per prerequisite.
        for (ProgressionNode n : nodes.values()) {
            if (n.prerequisites.isEmpty()) continue; // root is a top-centre hub

            // run from the parent's bottom edge into the child's top edge
            int nx2 = nx(n) + NODE_SIZE / 2;
            // The child end sits 4 pixels above its box and the parent end 4 pixels below its own,
            // leaving a gap around each node.
            int ny2 = ny(n) - 4;
            for (String pid : n.prerequisites) {
                ProgressionNode p = nodes.get(pid);
                if (p == null) continue;
                int nx1 = nx(p) + NODE_SIZE / 2;
                int ny1 = ny(p) + NODE_SIZE + 4;
                // A link lights when its parent is unlocked and the child is not locked, so info
                // children also get a coloured link; a lit link takes the child's colour at alpha
                // 0xCC.
                boolean lit = stateOf(p) == 1 && stateOf(n) != 0;
                drawElbow(g, nx1, ny1, nx2, ny2, lit ? withAlpha(n.color, 0xCC) : COLOR_DIM_LINE);
            }
        }
    }

    /**
     * Replaces the top byte with the given alpha and keeps the RGB: withAlpha(0xFFCC4444, 0xCC)
     * gives 0xCCCC4444. Alpha must fit in 8 bits, since higher bits are shifted out of the int.
     */
    private static int withAlpha(int color, int alpha) {
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Draws a right-angle elbow between two node edges: out of the parent, along
     * the horizontal at mid-height, into the child. Handles any column order.
     */
    private void drawElbow(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        // At the start offsets, a parent at ny 100 gives y1 = 144 and a child one row lower at ny
        // 186 gives y2 = 182, so the bridge runs at midY = 144 + 19 = 163.
        int midY = y1 + (y2 - y1) / 2;
        // vertical from parent
        vline(g, x1, y1, midY, color);
        // horizontal bridge
        hline(g, x1, x2, midY, color);
        // vertical into child + a tiny arrowhead dot at the entry edge
        vline(g, x2, midY, y2, color);
        // The 7-by-2 bar centred on x2 marks where the line enters the child.
        g.m_280509_(x2 - 3, y2 - 1, x2 + 4, y2 + 1, color);
    }

    private void vline(GuiGraphics g, int x, int y1, int y2, int color) {
        // vline and hline sort their ends, so callers may pass them in either order; each draws a
        // 2-pixel-thick bar centred on the given coordinate.
        if (y2 < y1) { int t = y1; y1 = y2; y2 = t; }
        g.m_280509_(x - 1, y1, x + 1, y2, color);
    }

    private void hline(GuiGraphics g, int x1, int x2, int y, int color) {
        if (x2 < x1) { int t = x1; x1 = x2; x2 = t; }
        g.m_280509_(x1, y - 1, x2, y + 1, color);
    }

    // ── Nodes ────────────────────────────────────────────────────────────────
    private void drawNodes(GuiGraphics g, int mx, int my) {
        // Iterates in insertion order, so later nodes draw over earlier ones and, where hit boxes
        // overlap, the later node wins the hover.
        for (ProgressionNode n : nodes.values()) {
            int x = nx(n), y = ny(n);
            // The hit box is the 40-pixel square grown by 4 pixels on each side, inclusive on
            // every edge.
            boolean h = mx >= x - 4 && mx <= x + NODE_SIZE + 4 && my >= y - 4 && my <= y + NODE_SIZE + 4;
            if (h) hoveredNodeId = n.id;
            drawNode(g, n, x, y, h);
        }
    }

    /**
     * 1 = unlocked (lit), 0 = locked, -1 = info (shown as a neutral note rather
     * than as locked).
     */
    private int stateOf(ProgressionNode n) {
        // Order matters here: the five fruit branches and the awakening hub are resolved first,
        // before the branch 9 and 10 and non-Observation shortcuts below.
        if (n.branch == 4 || n.branch == 5 || n.branch == 6
                || n.branch == 7 || n.branch == 8
                || n.id.equals("awakening/root"))  {
            return awakeningState(n);           // five fruit columns + root: live fruit state
        }
        if (n.branch == 9)  return -1;                    // Other Devil Fruit → info
        if (n.branch == 10) return -1;                    // Gear 4 → info
        if (n.branch != 1)  return 1;                     // haki / soul: always lit
        // Observation root is always open.
        if (n.id.equals("observation/root"))    return 1;
        // These observation skills read as info.
        if (n.id.equals("observation/observation_killer")
                || n.id.equals("observation/entity_detection")
                || n.id.equals("observation/dodge")
                || n.id.equals("observation/auto_dodge")
                || n.id.equals("observation/teleport_dodge")) return -1;

        // Remaining observation nodes show LOCKED until the sync cache confirms
        // the player holds them.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Without a local player the gated Observation tiers read as locked.
        if (player == null) return 0;
        ObservationAdvancementSyncPacket.ClientCache cache
                = ObservationAdvancementSyncPacket.getClientCache(player.m_20148_());
        String key = OBSERVATION_IDS.get(n.id);
        // An Observation id missing from OBSERVATION_IDS falls through as lit; every gated tier
        // defined in buildTree has an entry.
        if (key == null) return 1;
        boolean tierUnlocked = switch (key) {
            case "tier1" -> cache.tier1;
            case "tier2" -> cache.tier2;
            case "tier3" -> cache.tier3;
            case "tier4" -> cache.tier4;
            case "tier5" -> cache.tier5;
            // Future Sight counts as held if any one of its three cached levels is set.
            case "futureSight" -> cache.futureSightT1 || cache.futureSightT2 || cache.futureSightT3;
            default -> true;
        };
        return tierUnlocked ? 1 : 0;
    }

    /** Boolean view of {@link #stateOf} (info nodes count as "not unlocked" here). */
    private boolean isNodeUnlocked(ProgressionNode n) {
        return stateOf(n) == 1;
    }

    /**
     * Devil Fruit node state from the local player's synced awakening state: a fruit
     * root is lit while that fruit is held, its /awakened node also needs the awakened
     * flag. Creative mode shows everything lit; the awakening root and the generic
     * root are always open.
     */
    private int awakeningState(ProgressionNode n) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null) return 0;      // no player yet: locked
        // This ability flag is checked before any fruit lookup, so every fruit node appears lit
        // while it is set.
        if (p.m_150110_().f_35937_) return 1; // creative: full preview
        if (n.id.equals("awakening/root") || n.id.equals("awakening/generic/root"))
                return 1; // entry nodes: always open

        // st[0] is compared against the fruit id for this branch and st[1] is the awakened flag;
        // the third entry is not used here.
        int[] st = AwakeningSyncPacket.get(p.m_20148_());
        int heldFruit = st[0];   // synced id of the equipped fruit
        boolean awakened = st[1] > 0;

        // Branches 4 to 8 map to fruit ids 1 to 5, the same values as the MERA to GOMU constants.
        // Example: holding id 3 with st[1] = 0 lights awakening/ito/root but leaves
        // awakening/ito/awakened locked; once st[1] turns positive, both light.
        int want = switch (n.branch) {
            case 4 -> 1; case 5 -> 2; case 6 -> 3; case 7 -> 4; case 8 -> 5;
            default -> -99; // not one of the five fruit branches: free
        };
        if (want == -99) return 1;

        boolean held = heldFruit == want;
        // Only ids ending in /awakened need the flag; every other node in these branches needs
        // just the held fruit.
        if (n.id.endsWith("/awakened")) return (held && awakened) ? 1 : 0;
        return held ? 1 : 0; // plain fruit root: lit the moment the fruit is equipped
    }

    private void drawNode(GuiGraphics g, ProgressionNode n, int x, int y, boolean hovered) {
        int state = stateOf(n);
        boolean unlocked = state == 1;
        boolean info = state == -1;            // info nodes keep their colour, not locked grey
        // Locked nodes turn grey. Info nodes keep the branch colour and differ from unlocked ones
        // only in badge, halo tint and tooltip tag.
        int base = (unlocked || info) ? n.color : COLOR_LOCKED;

        int cx = x + NODE_SIZE / 2, cy = y + NODE_SIZE / 2;

        // translucent halo on hover
        if (hovered) {
            int hx0 = x - 5, hy0 = y - 5, hx1 = x + NODE_SIZE + 5, hy1 = y + NODE_SIZE + 5;
            // The halo reaches 5 pixels past the node box at alpha 0x2E, tinted white for unlocked
            // nodes and with the branch colour otherwise.
            g.m_280509_(hx0, hy0, hx1, hy1, withAlpha(unlocked ? 0xFFFFFF : n.color, 0x2E));
        }

        // ── diamond node in the branch colour (grey when locked, white when hovered) ──
        int[] xs = {cx, cx + 20 + (hovered ? 2 : 0), cx, cx - 20 - (hovered ? 2 : 0)};
        // Corners run top, right, bottom, left, the order drawPolygon walks as edges; hovering
        // grows the outer diamond from a 20- to a 22-pixel half-width.
        int[] ys = {cy - 20 - (hovered ? 2 : 0), cy, cy + 20 + (hovered ? 2 : 0), cy};
        drawPolygon(g, xs, ys, hovered ? 0xFFFFFFFF : base);
        // dark inner diamond behind the icon
        int inner = 15;
        int[] ixs = {cx, cx + inner, cx, cx - inner};
        int[] iys = {cy - inner, cy, cy + inner, cy};
        // The inner 15-pixel diamond is painted over the outer one, leaving a coloured rim at
        // least 5 pixels wide around the icon.
        drawPolygon(g, ixs, iys, 0xFF161624);

        // icon
        int iconColor = (unlocked || info) ? (hovered ? 0xFFFFD700 : 0xFFFFFFFF) : 0xFF777777;
        g.m_280137_(f_96547_, n.icon, cx, cy - 5, iconColor);

        // state badge (corner): ✔ unlocked · • info · ✖ locked
        String badge = unlocked ? "§a✔" : info ? "§6•" : "§c✖";
        // The badge sits past the diamond's top-right tip, 4 pixels left of the box's right edge
        // and 6 above its top.
        g.m_280056_(f_96547_, badge, x + NODE_SIZE - 4, y - 6, 0xFFFFFFFF, false);

        // title under the node
        String name = getShortName(n);
        // Labels are centred 2 pixels below the node box and dimmed for locked nodes.
        g.m_280137_(f_96547_, name, cx, y + NODE_SIZE + 2, unlocked || info ? 0xFFBBBBBB : 0xFF666666);
    }

    /** Filled convex polygon (4 corners) via scanline — no shader, pure GUI fills. */
    private void drawPolygon(GuiGraphics g, int[] xs, int[] ys, int color) {
        // Fills by scanning each row from the lowest to the highest corner y and collecting the x
        // where edges cross that row.
        int minY = ys[0], maxY = ys[0];
        for (int yv : ys) { if (yv < minY) minY = yv; if (yv > maxY) maxY = yv; }
        for (int y = minY; y <= maxY; y++) {
            java.util.List<Integer> intersections = new java.util.ArrayList<>();
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                int y1 = ys[i], y2 = ys[j], x1 = xs[i], x2 = xs[j];
                // An edge counts only when y lies in its half-open span [low, high), so a shared
                // corner is not counted twice. For a diamond centred at (100,100) with half-width
                // 20, row y = 90 gives x = 100 + 20·10/20 = 110 on the top-right edge and x = 80 +
                // 20·(−10)/(−20) = 90 on the top-left, so columns 90 to 110 fill. The
                // bottom-corner row matches no edge and stays empty.
                if ((y1 <= y && y2 > y) || (y2 <= y && y1 > y)) {
                    int dx = x2 - x1, dy = y2 - y1;
                    // dy is never zero here because the span test rejects horizontal edges;
                    // integer division truncates toward zero.
                    int interX = x1 + dx * (y - y1) / dy;
                    intersections.add(interX);
                }
            }
            if (intersections.size() >= 2) {
                java.util.Collections.sort(intersections);
                // A convex four-corner shape gives exactly two crossings per row; the +1 widens
                // the fill by one pixel so it includes the right crossing.
                g.m_280509_(intersections.get(0), y, intersections.get(1) + 1, y + 1, color);
            }
        }
    }

    /**
     * Derives the label from substring tests on the id, checked top to bottom, so the first match
     * wins and order matters. haoshoku/tier1_awakening falls through to the awakening test and
     * reads Awaken, while tier2_control and tier3_trial are caught by control and trial.
     */
    private String getShortName(ProgressionNode n) {
        // Devil Fruit nodes each read as their own fruit/path
        if (n.id.startsWith("awakening/")) {
            // Within the awakening page, /root ids resolve by fruit name, and awakening/root
            // matches none of them, so it reads Awaken. An id ending in neither suffix, such as
            // awakening/gear4/unlock, drops to the checks below and also reads Awaken.
            if (n.id.endsWith("/root")) {
                if (n.id.contains("mera"))    return "Mera";
                if (n.id.contains("gura"))    return "Gura";
                if (n.id.contains("ito"))     return "Ito";
                if (n.id.contains("mochi"))   return "Mochi";
                if (n.id.contains("gomu"))    return "Gomu";
                if (n.id.contains("generic")) return "Others";
                if (n.id.contains("gear4"))   return "Gear4";
                return "Awaken";
            }
            if (n.id.endsWith("/awakened")) return "Awakened";
        }
        if (n.id.equals("armament/root")) return "Haki Root";
        if (n.id.contains("observation/root")) return "Obs";
        if (n.id.contains("entity_detection")) return "SeeWall";
        if (n.id.contains("teleport_dodge")) return "FlashStep";
        if (n.id.contains("auto_dodge")) return "6thSense";
        if (n.id.equals("observation/dodge")) return "Dodge";
        if (n.id.contains("haoshoku/root")) return "Hao";
        if (n.id.contains("soul_strength/root")) return "Soul";

        if (n.id.contains("basic_armament")) return "Coating";
        if (n.id.contains("fullbody_armament")) return "Hardened";
        if (n.id.contains("emission_awakening")) return "Emission";
        if (n.id.contains("internal_destruction")) return "Int.Destr";
        if (n.id.contains("conqueror_coating")) return "ConqCoat";
        if (n.id.contains("future_sight")) return "FutureSight";
        if (n.id.contains("observation_killer")) return "ObsKiller";
        if (n.id.contains("wifi_haki")) return "WiFiHaki";
        if (n.id.contains("supreme_king")) return "SupKing";
        if (n.id.contains("beast_slayer")) return "BeastSl";
        if (n.id.contains("trial")) return "Trial";
        if (n.id.contains("control")) return "Control";
        if (n.id.contains("awakening")) return "Awaken";

        // Any id still unmatched keeps only the digits after its last tier:
        // observation/tier3_advanced_observation gives 3 and reads ObsT3, and soul_strength/tier5
        // reads SoulT5. If no digits remain, the label is Node.
        String t = n.id.replaceAll(".*tier", "").replaceAll("[^0-9]", "");
        if (!t.isEmpty()) {
            if (n.branch == 0) return "ArmT" + t;
            if (n.branch == 1) return "ObsT" + t;
            if (n.branch == 3) return "SoulT" + t;
            return "T" + t;
        }
        return "Node";
    }

    // ── Tooltip ──────────────────────────────────────────────────────────────
    private void drawTooltip(GuiGraphics g, ProgressionNode n, int mx, int my) {
        // Builds the tooltip as a list of formatted lines, measures the widest, then draws a box
        // beside the cursor, bordered in the branch colour or in the accent for hubs.
        List<String> lines = new ArrayList<>();
        lines.add(n.displayName);
        int state = stateOf(n);
        String stateTag = state == 1 ? " §a[UNLOCKED]" : state == 0 ? " §c[LOCKED]" : " §6[INFO]";
        // Hubs have branch -1 and an empty branchName, so they are labelled Hub instead.
        lines.add("§8" + (n.branch >= 0 ? n.branchName() : "Hub") + stateTag);
        lines.add("");
        // Descriptions and rewards may hold several lines separated by newlines; each piece
        // becomes its own tooltip line.
        for (String l : n.description.split("\n")) lines.add(l);

        // Each section is added only when it has content, with a blank spacer line before it.
        if (!n.how.isEmpty()) {
            lines.add("");
            lines.add("§e§lHOW TO UNLOCK:");
            for (String s : n.how) lines.add("§7• " + s);
        }
        if (!n.reward.isEmpty()) {
            lines.add("");
            lines.add("§b§lREWARD:");
            for (String s : n.reward.split("\n")) lines.add("§7" + s);
        }
        if (!n.prerequisites.isEmpty()) {
            lines.add("");
            lines.add("§7Requires:");
            for (String pid : n.prerequisites) {
                ProgressionNode p = nodes.get(pid);
                // Prerequisite ids not on the current page are skipped rather than listed.
                if (p == null) continue;
                int ps = stateOf(p);
                String mark = ps == 1 ? "§a✔ " : ps == 0 ? "§c✖ " : "§6• ";
                // Colour codes are stripped from prerequisite names so only the state mark and the
                // grey prefix set their look.
                lines.add("  " + mark + "§7" + p.displayName.replaceAll("§[0-9a-fk-or]", ""));
            }
        }

        int mw = 0;
        for (String l : lines) mw = Math.max(mw, f_96547_.m_92895_(l));
        // Width is the widest line plus 14 pixels of padding; height is 10 pixels per line plus 8,
        // so 9 lines give th = 98.
        int tw = mw + 14, th = lines.size() * 10 + 8;
        // The box prefers 12 pixels right of the cursor but is pulled left to stay 5 pixels inside
        // the right edge. Vertically it starts 12 above the cursor, never above y 50, and stays 20
        // pixels above the bottom when it fits. If pulling left pushes it past x 5, it flips to
        // the cursor's left, clamped at 5; width 400, tw 200 and mx 380 give tx = min(392, 195) =
        // 195.
        int tx = Math.min(mx + 12, f_96543_ - tw - 5);
        int ty = Math.min(Math.max(my - 12, 50), Math.max(50, f_96544_ - th - 20));
        if (tx < 5) tx = Math.max(5, mx - tw - 12);

        g.m_280509_(tx, ty, tx + tw, ty + th, 0xF0121220);
        int bc = n.branch >= 0 ? n.color : COLOR_ACCENT;
        g.m_280509_(tx, ty, tx + tw, ty + 1, bc);
        g.m_280509_(tx, ty + th - 1, tx + tw, ty + th, bc);
        g.m_280509_(tx, ty, tx + 1, ty + th, bc);
        g.m_280509_(tx + tw - 1, ty, tx + tw, ty + th, bc);

        // Text starts 4 pixels below the top border and 7 in from the left, with one line every 10
        // pixels.
        int tty = ty + 4;
        for (String l : lines) {
            g.m_280056_(f_96547_, l, tx + 7, tty, 0xFFFFFFFF, false);
            tty += 10;
        }
    }

    // ── Legend: branch swatches with live "unlocked/total" per branch ────────
    private void drawLegend(GuiGraphics g) {
        int[] cols;
        String[] names;
        // The arrays are parallel: cols[i] is the swatch for names[i], so both must keep the same
        // length and order.
        if (page == PAGE_AWAKENING) {
            cols = new int[]{COLOR_MERA, COLOR_GURA, COLOR_ITO, COLOR_MOCHI,
                             COLOR_GOMU, COLOR_GENERIC, COLOR_GEAR4, COLOR_ACCENT};
            names = new String[]{"Mera", "Gura", "Ito", "Mochi", "Gomu", "Others", "Gear4", "Hub"};
        } else {
            cols = new int[]{COLOR_ARMAMENT, COLOR_OBSERVATION, COLOR_HAOSHOKU, COLOR_SOUL};
            names = new String[]{"Armament", "Obs", "Hao", "Soul"};
        }
        // Box height is 22 plus 12 per entry: 70 pixels for the four Haki entries and 118 for the
        // eight awakening ones.
        int h = 22 + names.length * 12;
        int lx = f_96543_ - 132, ly = 54;
        g.m_280509_(lx - 3, ly, lx + 124, ly + h, 0xAA0A0A12);
        g.m_280509_(lx - 3, ly, lx + 124, ly + 1, COLOR_ACCENT);
        g.m_280509_(lx - 3, ly + h - 1, lx + 124, ly + h, COLOR_ACCENT);
        g.m_280056_(f_96547_, "§7☠ Legend:", lx, ly + 2, 0xFFFFFFFF, false);

        for (int i = 0; i < names.length; i++) {
            int yy = ly + 14 + i * 12;
            g.m_280509_(lx, yy + 2, lx + 6, yy + 8, cols[i]);
            // Each label appends the live count from branchProgress, which rescans every node for
            // each entry on every frame.
            String label = names[i] + " " + branchProgress(names[i]);
            g.m_280056_(f_96547_, label, lx + 10, yy, 0xFFCCCCCC, false);
        }
    }

    /** "unlocked/total" for the branch matching this legend name. */
    private String branchProgress(String legendName) {
        // Counts nodes whose branch name equals the legend name ignoring case, or matches one of
        // the short aliases or fruit-name prefixes below. Negative branches are never counted, so
        // the Hub entry, and any name that matches nothing, gets an empty string rather than 0/0.
        // On the Haki page Armament reads 5/5, because branch 0 is always lit and armament/root is
        // a branch -1 hub.
        int total = 0, done = 0;
        for (ProgressionNode n : nodes.values()) {
            if (n.branch < 0) continue;
            String bn = n.branchName();
            boolean match = bn.equalsIgnoreCase(legendName)
                    || (legendName.equals("Obs") && bn.equals("Observation"))
                    || (legendName.equals("Hao") && bn.equals("Haoshoku"))
                    || (legendName.equals("Others") && bn.equals("Any Devil Fruit"))
                    || (legendName.equals("Gear4") && bn.equals("Gear 4"))
                    || ((legendName.equals("Mera") || legendName.equals("Gura")
                             || legendName.equals("Ito") || legendName.equals("Mochi")
                             || legendName.equals("Gomu"))
                            && bn.toLowerCase().startsWith(legendName.toLowerCase()));
            if (!match) continue;
            // Fruit-page roots are skipped, so each fruit entry counts only its awakened node:
            // Mera shows 0/1 until awakening/mera/awakened is lit. Info nodes count toward the
            // total but never toward done, since only state 1 counts.
            if (n.id.endsWith("/root") && n.branch >= 4) continue; // not a trackable step
            total++;
            if (stateOf(n) == 1) done++;
        }
        return total == 0 ? "" : "§8" + done + "/" + total;
    }

    // ── Interaction ──────────────────────────────────────────────────────────
    @Override
    public boolean m_7043_() { return false; }

    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        // Buttons get the click first. Only a left click that no widget took starts a drag, and it
        // is consumed so nothing else reacts.
        if (super.m_6375_(mx, my, btn)) return true;
        if (btn == 0) { isDragging = true; lastMouseX = (int) mx; lastMouseY = (int) my; return true; }
        return false;
    }

    @Override
    public boolean m_6348_(double mx, double my, int btn) {
        // The drag ends on left-button release before the event is passed on.
        if (btn == 0) isDragging = false;
        return super.m_6348_(mx, my, btn);
    }

    @Override
    public boolean m_7979_(double mx, double my, int btn, double dx, double dy) {
        if (isDragging) {
            // The pan follows the change in absolute mouse position since the previous event
            // rather than the dx and dy arguments. It then clamps offsetX to [−700, 400] and
            // offsetY to [−400, 500], so offsetX 380 plus a 40-pixel move right gives 420, clamped
            // to 400.
            offsetX = Math.max(-700, Math.min(400, offsetX + (int) (mx - lastMouseX)));
            offsetY = Math.max(-400, Math.min(500, offsetY + (int) (my - lastMouseY)));
            // Stored positions update even after clamping, so dragging back moves the tree at once
            // instead of first working off the excess.
            lastMouseX = (int) mx; lastMouseY = (int) my;
            return true;
        }
        return super.m_7979_(mx, my, btn, dx, dy);
    }

    // ─────────────────────────────────────────────────────────────────────────
    private static class ProgressionNode {
        /**
         * Fields are final except reward; the lists and reward are filled by the builder calls
         * that follow construction.
         */
        final String id, displayName, description;
        final int gridX, gridY;
        final int branch; // 0=armament,1=observation,2=haoshoku,3=soul_strength,4-8=DF trees,9=other fruit nodes,10=Gear 4
        final String icon;
        /**
         * Prerequisite ids name parent nodes; edges are stored only on the child.
         */
        final List<String> prerequisites = new ArrayList<>();
        final List<String> how = new ArrayList<>();
        String reward = "";
        /**
         * Derived once from branch in the constructor; any branch outside 0 to 10, such as the
         * hubs' -1, gets the accent colour.
         */
        final int color;

        ProgressionNode(String id, String name, String desc, int x, int y, int branch, String icon) {
            this.id = id; this.displayName = name; this.description = desc;
            this.gridX = x; this.gridY = y; this.branch = branch; this.icon = icon;
            this.color = switch (branch) {
                case 0 -> COLOR_ARMAMENT;
                case 1 -> COLOR_OBSERVATION;
                case 2 -> COLOR_HAOSHOKU;
                case 3 -> COLOR_SOUL;
                case 4 -> COLOR_MERA;
                case 5 -> COLOR_GURA;
                case 6 -> COLOR_ITO;
                case 7 -> COLOR_MOCHI;
                case 8 -> COLOR_GOMU;
                case 9 -> COLOR_GENERIC;
                case 10 -> COLOR_GEAR4;
                default -> COLOR_ACCENT;
            };
        }

        /**
         * requires and how append, so repeated calls add to the lists, while reward replaces the
         * previous text; all three return the node for chaining.
         */
        ProgressionNode requires(String... prereqs) { prerequisites.addAll(Arrays.asList(prereqs)); return this; }
        ProgressionNode how(String... steps)        { how.addAll(Arrays.asList(steps)); return this; }
        ProgressionNode reward(String r)            { reward = r; return this; }

        /**
         * Supplies the tooltip's branch label and the names branchProgress matches legend entries
         * against; negative branches return an empty string.
         */
        String branchName() {
            return switch (branch) {
                case 0 -> "Armament";
                case 1 -> "Observation";
                case 2 -> "Haoshoku";
                case 3 -> "Soul Strength";
                case 4 -> "Mera Mera no Mi";
                case 5 -> "Gura Gura no Mi";
                case 6 -> "Ito Ito no Mi";
                case 7 -> "Mochi Mochi no Mi";
                case 8 -> "Gomu Gomu no Mi";
                case 9 -> "Any Devil Fruit";
                case 10 -> "Gear 4";
                default -> "";
            };
        }
    }
}
