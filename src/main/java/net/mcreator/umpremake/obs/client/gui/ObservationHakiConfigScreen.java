/*
 * Client-side settings screen for observation haki with three tabs (Visual, Combat, Stats) that
 * edits settings held in plain fields and saves them to a properties file. The constructor loads
 * the file and reads the player's stats. Every init, tab switch, toggle or scroll then rebuilds
 * the whole widget set through buildAllWidgets: tabs first, then the current page at the current
 * scroll offset, then pruning of page widgets outside the content rect, then a scroll clamp, then
 * the footer. Save copies slider positions into the fields, writes the file, calls
 * ObservationHakiConfig.invalidate() and applies the chosen shader. Cancel and Escape reload the
 * file before closing.
 */
package net.mcreator.umpremake.obs.client.gui;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.mcreator.umpremake.obs.capability.DodgeChargesCapability;
import net.mcreator.umpremake.obs.client.shader.ObservationShaderManager;
import net.mcreator.umpremake.obs.client.shader.ShaderUnlocks;
import net.mcreator.umpremake.obs.handler.HakiUtils;
import net.mcreator.umpremake.obs.handler.ObservationHakiConfig;
import net.mcreator.umpremake.obs.handler.VisionHandler;
import net.mcreator.umpremake.umpremake;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

/**
 * Widgets only read the setting fields when they are built and write them from their callbacks, so
 * a button label reflects a change only after the screen is rebuilt; that is why each toggle ends
 * with m_232761_().
 */
@OnlyIn(Dist.CLIENT)
public class ObservationHakiConfigScreen extends Screen {

    /**
     * No widget on any page reads or changes this flag; it is only loaded, saved and reset.
     */
    private boolean autoGlowEnabled = true;
    private boolean overlayEnabled = true;

    /**
     * Index into the Visual page's style list: 0 Auto, 1 Basic, 2 Intermediate, 3 Expert, 4 Off;
     * applyShader maps it to a shader type.
     */
    private int visionStyle = 0;

    /**
     * soundVolume below has no widget either; like autoGlowEnabled it only passes through load,
     * save and reset.
     */
    private boolean soundEffects =           true;
    private boolean dodgeEffects =           true;
    private boolean visionParticlesEnabled = true;
    private float   soundVolume            = 1.0f;
    /**
     * Edited by a 1–5 slider on the Visual page.
     */
    private int     particleDensity        = 3;

    private boolean autoDodgeEnabled       = true;
    /**
     * Edited in ticks by a 3–10 slider on the Combat page.
     */
    private int     dodgeCooldown          = 6;
    /**
     * The slider works in tenths (5–20, i.e. 0.5x–2.0x), so a stored 1.25 opens as position 12 and
     * is saved back as 1.2 once the Combat page has been built.
     */
    private float   dodgeDistanceMultiplier = 1.0f;

    private boolean dashEnabled   = true;
    private boolean reducedMotion = false;
    private boolean hideOwnGlow   = false;

    // ── Page (0=Visual, 1=Combat, 2=Stats) ───────────────────────────────────
    private int currentPage = 0;

    /**
     * Relative path, so it resolves against the game's working directory; saveConfig creates the
     * "config" folder when it is missing.
     */
    private static final String CONFIG_FILE = "config/umpremake_observation_haki.properties";

    /**
     * Display-only snapshot of the player's stats for the Stats page; refreshed in the constructor
     * and in init, but not on plain rebuilds.
     */
    private int playerHakiLevel      = 0;
    private int perfectDodgeCount    = 0;
    private int futureSightTier      = 0;
    private int autoDodgeCharges     = 0;
    private int autoDodgeMaxCharges  = 0;

    // Top of content area; the tab row above it never scrolls
    private static final int CONTENT_TOP = 55;
    // Vertical scroll offset for the content area (pixels). 0 = top of content.
    private double scrollAmount = 0.0;
    // Total content height measured during the last buildPage() pass
    private int    contentHeight = 0;
    /**
     * Index-aligned with sectionLabelPos: entry i of one list belongs to entry i of the other.
     * Both are cleared before every build and filled by addSectionLabel.
     */
    private final List<String> sectionLabels   = new ArrayList<>();
    private final List<int[]>  sectionLabelPos = new ArrayList<>();

    // ── Slider refs (read back when saving) ──────────────────────────────────
    private SliderWidget dodgeCooldownSlider;
    /**
     * Only the sliders of the page built last are non-null; buildAllWidgets nulls all three before
     * building.
     */
    private SliderWidget dodgeDistanceSlider;
    private SliderWidget particleDensitySlider;

    /**
     * Settings are loaded before any widget exists so sliders and toggles start from the stored
     * values; with no file the field initializers stay in place.
     */
    public ObservationHakiConfigScreen() {
        super(Component.m_237113_("Observation Haki"));
        loadConfig();
        updatePlayerStats();
    }

    // =========================================================================
    // Public accessors for sibling classes
    // =========================================================================

    public static int getVisionStyle() {
        // Reads the stored style through ObservationHakiConfig, not this screen's field, so
        // unsaved edits are not visible here.
        return ObservationHakiConfig.getVisionStyle();
    }

    // =========================================================================
    // Stats
    // =========================================================================

    private void updatePlayerStats() {
        // When there is no client instance, or its f_91074_ field is null, the counters keep their
        // previous values (zero on first open).
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null) return;
        playerHakiLevel = HakiUtils.getLocalHakiLevel(mc.f_91074_);
        // If the capability is absent, the four dodge counters stay unchanged.
        mc.f_91074_.getCapability(DodgeChargesCapability.CAPABILITY).ifPresent(charges -> {
            perfectDodgeCount   = charges.getPerfectDodgeCount();
            futureSightTier     = charges.getFutureSightTier();
            autoDodgeCharges    = charges.getAutoDodgeCharges();
            autoDodgeMaxCharges = charges.getAutoDodgeMaxCharges();
        });
    }

    // =========================================================================
    // Init / Layout
    // =========================================================================

    @Override
    protected void m_7856_() {
        // init also runs again after a resize, so the label lists are cleared here, or each
        // re-init would add duplicate labels; stats are refreshed so the Stats page is current.
        super.m_7856_();
        sectionLabels.clear();
        sectionLabelPos.clear();
        updatePlayerStats();
        buildAllWidgets();
    }

    @Override
    public void m_232761_() {
        // Rebuild path used by tabs, toggles, scrolling and the scroll clamp. It clears labels and
        // widgets before rebuilding so nothing is stacked twice, and does not re-read player
        // stats.
        sectionLabels.clear();
        sectionLabelPos.clear();
        m_169413_();
        buildAllWidgets();
    }

    /**
     * The stored y already includes the scroll shift applied in buildPage; rendering decides which
     * labels are visible.
     */
    private void addSectionLabel(String text, int x, int y) {
        sectionLabels.add(text);
        sectionLabelPos.add(new int[]{x, y});
    }

    private void buildAllWidgets() {
        // Slider refs are cleared so saveAllSliderValues only reads sliders that the page built in
        // this pass.
        int cx = this.f_96543_ / 2;
        dodgeCooldownSlider = null;
        dodgeDistanceSlider = null;
        particleDensitySlider = null;

        // Tab row: Visual / Combat / Stats
        m_142416_(ThemedButton.create(cx - 150, 22, 100, 20, Component.m_237113_("Visual"),
                btn -> { currentPage = 0; scrollAmount = 0; m_232761_(); }, 0, currentPage == 0));
        // Each tab sets the page, resets scrollAmount to 0 and rebuilds; style 0 draws text-only
        // tabs, and the one passed selected=true gets an underline.
        m_142416_(ThemedButton.create(cx - 50,  22, 100, 20, Component.m_237113_("Combat"),
                btn -> { currentPage = 1; scrollAmount = 0; m_232761_(); }, 0, currentPage == 1));
        m_142416_(ThemedButton.create(cx + 50,  22, 100, 20, Component.m_237113_("Stats"),
                btn -> { currentPage = 2; scrollAmount = 0; m_232761_(); }, 0, currentPage == 2));

        // Build the current page's content once to measure contentHeight.
        // buildPage() uses scrollAmount to compute y positions, so this same
        // pass also applies the scroll offset to all widgets.
        int preContent = m_6702_().size();
        // preContent marks where page widgets begin in the child list, so pruning skips the three
        // tab buttons added above.
        contentHeight = buildPage();
        // Remove widgets that scrolled outside the visible content rect.
        pruneOffscreenWidgets(preContent);

        // Clamp scrollAmount after page switch or window resize, then rebuild.
        int maxScroll = Math.max(0, contentHeight - contentVisibleHeight());
        // Example at height 240: visible height is 240-55-60 = 125, and the Visual page measures
        // 265, so maxScroll is 140. If a resize to height 300 drops maxScroll to 80 while
        // scrollAmount is 140, scrollAmount is set to 80 and the screen rebuilds. The return stops
        // this outer pass from adding a second footer, because the inner rebuild already added
        // one.
        if (scrollAmount > maxScroll) {
            scrollAmount = maxScroll;
            m_232761_();
            return;
        }

        // Footer Save/Cancel/Reset are added AFTER buildPage so they are never
        // pruned.
        int btnY = this.f_96544_ - 50;
        // Order matters: slider values reach the fields before saveConfig writes them, and
        // applyShader runs on the saved style before the screen closes.
        m_142416_(ThemedButton.create(cx - 155, btnY, 100, 20, Component.m_237113_("§aSave & Apply"),
                btn -> { saveAllSliderValues(); saveConfig(); applyShader(); m_7379_(); }, 1, true));
        // Cancel re-reads the file to drop edits made in the fields. When no file exists,
        // loadConfig returns at once and the fields stay as edited.
        m_142416_(ThemedButton.create(cx -  50, btnY, 100, 20, Component.m_237113_("§cCancel"),
                btn -> { loadConfig(); m_7379_(); }, 1, false));
        // Reset only changes the in-memory fields and the scroll; nothing reaches the file until
        // Save.
        m_142416_(ThemedButton.create(cx +  55, btnY, 100, 20, Component.m_237113_("§eReset"),
                btn -> { resetToDefaults(); m_232761_(); }, 1, false));
    }

    // =========================================================================
    // Pages
    // =========================================================================

    /** Builds the active page and returns the total content height (px). */
    private int buildPage() {
        // Example: scrollAmount 30.4 rounds to 30, so the page starts at y 25 and its first rows
        // sit above the visible top.
        int cx = this.f_96543_ / 2;
        // All y positions are shifted by -scrollAmount so the content scrolls
        // as scrollAmount increases. CONTENT_TOP is the visible region's top.
        int startY = CONTENT_TOP - (int) Math.round(scrollAmount);
        int pageEnd;
        // Any page number other than 0 or 1 builds the Stats page.
        switch (currentPage) {
            case 0  -> pageEnd = buildVisualPage(cx, startY);
            case 1  -> pageEnd = buildCombatPage(cx, startY);
            default -> pageEnd = buildStatsPage(cx, startY);
        }
        // contentHeight = total content length independent of scroll
        return Math.max(0, pageEnd - CONTENT_TOP);
    }

    /**
     * Builds the Visual page from a y that is already scroll-shifted and returns the y just below
     * its last widget; buildPage subtracts CONTENT_TOP from that value to get the height.
     */
    private int buildVisualPage(int cx, int y) {
        m_142416_(ThemedButton.create(cx - 100, y, 200, 20,
                Component.m_237113_("HUD Overlay: " + (overlayEnabled ? "§aON" : "§cOFF")),
                btn -> { overlayEnabled = !overlayEnabled; m_232761_(); }, 1, overlayEnabled));
        y += 24;

        addSectionLabel("Vision Shader Style", cx, y);
        y += 16;
        // locked is index-aligned with styles; Auto and Off are never locked, and tiers 1–3 depend
        // on ShaderUnlocks.
        String[] styles = {"Auto", "Basic", "Intermediate", "Expert", "Off"};
        boolean[] locked = {
                false,
                !ShaderUnlocks.hasBasic(),
                !ShaderUnlocks.hasIntermediate(),
                !ShaderUnlocks.hasExpert(),
                false
        };
        for (int i = 0; i < styles.length; i++) {
            final int idx = i;
            boolean isLocked = locked[idx];
            boolean active   = visionStyle == idx;
            // The "[Locked]" prefix is left off for the active entry, so a stored style that is no
            // longer unlocked shows only the "> " marker.
            String label = (isLocked && !active ? "§8[Locked] " : "") +
                    (active ? "§e> " : "  ") + styles[idx];
            m_142416_(ThemedButton.create(cx - 100, y, 200, 20,
                    Component.m_237113_(label),
                    btn -> {
                        // A locked tier ignores the click: no state change and no rebuild.
                        if (isLocked) return;
                        visionStyle = idx;
                        // The rebuild refreshes the markers. applyShader then uses the new
                        // visionStyle at once, before Save, and the next rebuild nulls the slider
                        // refs.
                        m_232761_();
                        applyShader();
                    }, 1, active));
            y += 21;
        }
        y += 2;

        m_142416_(ThemedButton.create(cx - 100, y, 200, 20,
                Component.m_237113_("Hide Self Glow: " + (hideOwnGlow ? "§aON" : "§cOFF")),
                btn -> { hideOwnGlow = !hideOwnGlow; m_232761_(); }, 1, hideOwnGlow));
        y += 24;

        m_142416_(ThemedButton.create(cx - 100, y, 200, 20,
                Component.m_237113_("Reduced Motion: " + (reducedMotion ? "§aON" : "§cOFF")),
                btn -> { reducedMotion = !reducedMotion; m_232761_(); }, 1, reducedMotion));
        y += 26;

        m_142416_(ThemedButton.create(cx - 100, y, 200, 20,
                Component.m_237113_("Vision Particles: " + (visionParticlesEnabled ? "§aON" : "§cOFF")),
                btn -> { visionParticlesEnabled = !visionParticlesEnabled; m_232761_(); }, 1, visionParticlesEnabled));
        y += 26;

        // Particle Density slider — kept in a field
        addSectionLabel("Particle Density", cx, y);
        y += 16;
        // The constructor only refreshes the label and does not run the callback, so
        // particleDensitySlider is already assigned when the lambda first reads it.
        particleDensitySlider = new SliderWidget(cx - 100, y, 200, 20, 1, 5, particleDensity,
                "Density: %d", 0xFFAA00, () -> particleDensity = particleDensitySlider.getIntValue());
        m_142416_(particleDensitySlider);
        // Row step is slider height plus a 6px gap; the returned y includes this trailing gap.
        y += 20 + 6;

        return y;
    }

    /**
     * Builds the Combat page the same way as the Visual page and returns the y after its last row.
     */
    private int buildCombatPage(int cx, int y) {
        m_142416_(ThemedButton.create(cx - 100, y, 200, 20,
                Component.m_237113_("Auto Dodge: " + (autoDodgeEnabled ? "§aON" : "§cOFF")),
                btn -> { autoDodgeEnabled = !autoDodgeEnabled; m_232761_(); }, 1, autoDodgeEnabled));
        y += 24;

        // Dodge Cooldown slider
        addSectionLabel("Dodge Cooldown", cx, y);
        y += 16;
        // A stored cooldown outside 3–10 still yields an in-range value, because getIntValue
        // clamps the result.
        dodgeCooldownSlider = new SliderWidget(cx - 100, y, 200, 20, 3, 10, dodgeCooldown,
                "Cooldown: %d ticks", 0xFFAA00, () -> dodgeCooldown = dodgeCooldownSlider.getIntValue());
        m_142416_(dodgeCooldownSlider);
        y += 24 + 6;

        // Dodge Distance slider
        addSectionLabel("Dodge Distance", cx, y);
        y += 16;
        // Works in tenths: a multiplier of 1.0 becomes 10, which sits at (10-5)/15 ≈ 0.33 of the
        // track. The "%.1fx" format has no "%d", so the label shows 10/10 = 1.0x.
        dodgeDistanceSlider = new SliderWidget(cx - 100, y, 200, 20, 5, 20,
                (int)(dodgeDistanceMultiplier * 10), "Distance: %.1fx", 0xFFAA00,
                () -> dodgeDistanceMultiplier = dodgeDistanceSlider.getIntValue() / 10.0f);
        m_142416_(dodgeDistanceSlider);
        y += 24 + 6;

        m_142416_(ThemedButton.create(cx - 100, y, 200, 20,
                Component.m_237113_("Directional Dash: " + (dashEnabled ? "§aON" : "§cOFF")),
                btn -> { dashEnabled = !dashEnabled; m_232761_(); }, 1, dashEnabled));
        y += 24;

        m_142416_(ThemedButton.create(cx - 100, y, 200, 20,
                Component.m_237113_("Dodge Effects: " + (dodgeEffects ? "§aON" : "§cOFF")),
                btn -> { dodgeEffects = !dodgeEffects; m_232761_(); }, 1, dodgeEffects));
        y += 24;

        m_142416_(ThemedButton.create(cx - 100, y, 200, 20,
                Component.m_237113_("Sound Effects: " + (soundEffects ? "§aON" : "§cOFF")),
                btn -> { soundEffects = !soundEffects; m_232761_(); }, 1, soundEffects));
        y += 20 + 6;

        return y;
    }

    /**
     * Stats rows are style-2 buttons with empty handlers, so they draw as plain centred text and a
     * click changes nothing.
     */
    private int buildStatsPage(int cx, int y) {
        m_142416_(ThemedButton.create(cx - 100, y, 200, 20,
                Component.m_237113_("§7Haki Level: " + playerHakiLevel + "/10"),
                btn -> {}, 2, false));
        y += 22;

        m_142416_(ThemedButton.create(cx - 100, y, 200, 20,
                Component.m_237113_("§7Status: " + getUnlockStatus()),
                btn -> {}, 2, false));
        y += 22;

        m_142416_(ThemedButton.create(cx - 100, y, 200, 20,
                Component.m_237113_("§7Perfect Dodges: " + perfectDodgeCount),
                btn -> {}, 2, false));
        y += 22;

        m_142416_(ThemedButton.create(cx - 100, y, 200, 20,
                Component.m_237113_("§7Future Sight: " + (futureSightTier > 0 ? "Tier " + futureSightTier : "Locked")),
                btn -> {}, 2, false));
        y += 22;

        m_142416_(ThemedButton.create(cx - 100, y, 200, 20,
                Component.m_237113_("§7Vision Range: " + getVisionRange(playerHakiLevel) + "m"),
                btn -> {}, 2, false));
        y += 22;

        m_142416_(ThemedButton.create(cx - 100, y, 200, 20,
                Component.m_237113_("§7Auto-Dodge: " + (int)(getAutoDodgeChance(playerHakiLevel) * 100) + "%"),
                btn -> {}, 2, false));
        y += 22;

        m_142416_(ThemedButton.create(cx - 100, y, 200, 20,
                Component.m_237113_("§7Auto-Dodge Charges: " + autoDodgeCharges + "/" + autoDodgeMaxCharges),
                btn -> {}, 2, false));
        y += 20 + 6;

        return y;
    }

    // =========================================================================
    // Scrolling helpers
    // =========================================================================

    /** Visible height of the scrollable content area (between tabs and footer). */
    private int contentVisibleHeight() {
        // Footer occupies from `height - 50` to `height - 30`; we keep a 10px
        // gap above it for visual separation.
        return Math.max(1, this.f_96544_ - CONTENT_TOP - 60);
    }

    /**
     * Removes any widgets added by {@link #buildPage} that landed outside the
     * vertically safe content rect (overlapping the tabs above or footer below).
     * Widgets added after this call (e.g. the footer save buttons) are kept.
     */
    private void pruneOffscreenWidgets(int startIndex) {
        // Widgets whose bottom edge is at or above CONTENT_TOP, or below height - CONTENT_TOP, are
        // removed, so partly visible rows near the edges can still stay.
        int bottom = this.f_96544_ - CONTENT_TOP;
        List<GuiEventListener> toRemove = new ArrayList<>();
        var current = m_6702_();
        for (int i = startIndex; i < current.size(); i++) {
            var child = current.get(i);
            // Listeners that are not AbstractWidget have no y position to check and are left in
            // place.
            if (!(child instanceof AbstractWidget aw)) continue;
            int y = aw.m_252907_();
            // A widget is dropped if it ends at or above CONTENT_TOP or ends below height
            // - CONTENT_TOP. Example: with height 240, bottom is 185, so a 20px button at y 165
            // stays and one at y 166 is removed.
            if (y + aw.m_93694_() <= CONTENT_TOP || y + aw.m_93694_() > bottom) {
                toRemove.add(child);
            }
        }
        // Removal happens after the scan because removing inside the indexed loop would shift
        // later children and skip some of them.
        for (var child : toRemove) m_169411_(child);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Without overflow the wheel goes to the base screen. Otherwise each wheel unit moves
        // 12px: delta 1 from scroll 50 gives 38, clamped to 0..maxScroll.
        int maxScroll = Math.max(0, contentHeight - contentVisibleHeight());
        if (maxScroll <= 0) return super.m_6050_(mouseX, mouseY, delta);
        double before = scrollAmount;
        scrollAmount = Math.max(0, Math.min(scrollAmount - delta * 12.0, maxScroll));
        // At either end the value does not change, so there is no rebuild and the event falls
        // through to super.
        if (scrollAmount != before) {
            // Rebuild so widget y positions reflect the new scroll.
            m_232761_();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Draws a 2px bar 7px from the right edge only when content overflows.
     */
    private void renderScrollbar(GuiGraphics graphics) {
        int maxScroll = Math.max(0, contentHeight - contentVisibleHeight());
        if (maxScroll <= 0) return;
        int sbX = this.f_96543_ - 7;
        int top = CONTENT_TOP;
        int bottom = this.f_96544_ - CONTENT_TOP;
        int trackH = Math.max(1, bottom - top);
        // Thumb size follows the visible fraction, with an 18px minimum. Example at height 240:
        // track 185-55 = 130 and visible/content 125/265, so the thumb is 61px. At scroll 70 of
        // 140 it sits at 55 + (130-61)*0.5 → 89.
        int thumbH = Math.max(18, (int) (trackH * (contentVisibleHeight() / (double) Math.max(1, contentHeight))));
        int thumbY = top + (int) ((trackH - thumbH) * (scrollAmount / maxScroll));
        // Track
        graphics.m_280509_(sbX, top, sbX + 2, bottom, 0x40000000);
        // Thumb
        graphics.m_280509_(sbX, thumbY, sbX + 2, thumbY + thumbH, 0xFF00AAFF);
    }

    // =========================================================================
    // Shader apply
    // =========================================================================

    private void applyShader() {
        // The shader is only switched while the player's f_91074_ carries the
        // umpremake:vision_mode effect; without it, or if the registry has no such effect, nothing
        // is activated or deactivated.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        MobEffect visionMode = (MobEffect) ForgeRegistries.MOB_EFFECTS
                .getValue(new ResourceLocation("umpremake", "vision_mode"));
        boolean hasVision = visionMode != null && mc.f_91074_.m_21023_(visionMode);
        if (!hasVision) return;

        // A chosen tier that is no longer unlocked maps to null, as does Off, and null turns
        // vision off. Auto uses ShaderUnlocks.highestUnlocked(). Example: style 2 without the
        // intermediate unlock deactivates vision.
        ObservationShaderManager.ShaderType type = switch (visionStyle) {
            case 1  -> ShaderUnlocks.hasBasic()        ? ObservationShaderManager.ShaderType.VISION_BASIC        : null;
            case 2  -> ShaderUnlocks.hasIntermediate() ? ObservationShaderManager.ShaderType.VISION_INTERMEDIATE  : null;
            case 3  -> ShaderUnlocks.hasExpert()       ? ObservationShaderManager.ShaderType.VISION_EXPERT        : null;
            case 4  -> null;
            default -> ShaderUnlocks.highestUnlocked();
        };

        if (type != null) ObservationShaderManager.activateShader(type, 0L);
        else              ObservationShaderManager.deactivateVision();
    }

    /**
     * Reads the stored style through getVisionStyle. Unlike applyShader, Auto (0) maps to null
     * here along with Off and locked tiers.
     */
    public static ObservationShaderManager.ShaderType getSelectedShaderType() {
        int style = getVisionStyle();
        return switch (style) {
            case 1  -> ShaderUnlocks.hasBasic()        ? ObservationShaderManager.ShaderType.VISION_BASIC        : null;
            case 2  -> ShaderUnlocks.hasIntermediate() ? ObservationShaderManager.ShaderType.VISION_INTERMEDIATE  : null;
            case 3  -> ShaderUnlocks.hasExpert()       ? ObservationShaderManager.ShaderType.VISION_EXPERT        : null;
            default -> null;
        };
    }

    // =========================================================================
    // Helpers
    // =========================================================================

    private String getUnlockStatus() {
        // Thresholds are checked from high to low, so level 5 reports "Awakened" and level 1
        // reports "Locked".
        if (playerHakiLevel >= 10) return "§aFully Awakened";
        if (playerHakiLevel >= 7)  return "§eAdvanced";
        if (playerHakiLevel >= 4)  return "§2Awakened";
        if (playerHakiLevel >= 2)  return "§6Basic";
        return "§7Locked";
    }

    /**
     * The cast drops any fractional part of the range that VisionHandler returns.
     */
    private int getVisionRange(int level) {
        return (int) VisionHandler.getVisionRange(level);
    }

    /**
     * Steps down by level: 9 gives 0.50, 5 gives 0.20, and anything below 4 gives 0.
     */
    private double getAutoDodgeChance(int level) {
        if (level >= 10) return 0.70;
        if (level >= 8)  return 0.50;
        if (level >= 6)  return 0.35;
        if (level >= 4)  return 0.20;
        return 0.0;
    }

    // =========================================================================
    // Render
    // =========================================================================

    @Override
    public void m_88315_(@NotNull GuiGraphics graphics, int mx, int my, float partialTicks) {
        // Draw order: background, title and section labels first, then super draws the widgets
        // over them, and the scrollbar goes on top.
        renderDarkBackground(graphics);

        // Title at 1.5× scale using pose matrix
        graphics.m_280168_().m_85836_();
        // Under the 1.5x scale the x is divided by 1.5 to stay centred. At width 320: 160/1.5 →
        // 106, about 159 after scaling; y 13 lands near 19.5. The push/pop pair keeps the scale
        // from reaching later drawing.
        graphics.m_280168_().m_85841_(1.5f, 1.5f, 1f);
        int titleX = (int)(this.f_96543_ / 2 / 1.5f);
        graphics.m_280653_(this.f_96547_, Component.m_237113_("Observation Haki"),
                titleX, 13, 0xFF00AAFF);
        graphics.m_280168_().m_85849_();

        // Section labels only draw within the visible content rect (no leak
        // over the tabs row above or the Save/Cancel/Reset row below).
        int contentBottom = this.f_96544_ - CONTENT_TOP;
        for (int i = 0; i < sectionLabels.size(); i++) {
            int[] pos = sectionLabelPos.get(i);
            // Labels are drawn from up to 8px above CONTENT_TOP down to height - CONTENT_TOP;
            // beyond that they are skipped, like the widgets removed by pruning.
            if (pos[1] < CONTENT_TOP - 8 || pos[1] > contentBottom) continue;
            graphics.m_280653_(this.f_96547_,
                    Component.m_237113_("§b§l" + sectionLabels.get(i)),
                    pos[0], pos[1], 0xFF00AAFF);
        }

        super.m_88315_(graphics, mx, my, partialTicks);
        renderScrollbar(graphics);
    }

    private void renderDarkBackground(GuiGraphics graphics) {
        // Tints the whole screen, then draws a 2px frame inset 10px from each edge, with brighter
        // 6px squares on its four corners.
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xCC0A0A1A);
        int border = 10;
        graphics.m_280509_(border,             border,              this.f_96543_ - border, border + 2,        0xFF0066AA);
        graphics.m_280509_(border, this.f_96544_ - border - 2, this.f_96543_ - border, this.f_96544_ - border,0xFF0066AA);
        graphics.m_280509_(border,             border,              border + 2,              this.f_96544_ - border, 0xFF0066AA);
        graphics.m_280509_(this.f_96543_ - border - 2, border,         this.f_96543_ - border,     this.f_96544_ - border, 0xFF0066AA);
        int corner = 6;
        graphics.m_280509_(border,                   border,                    border + corner,       border + corner,        0xFF00AAFF);
        graphics.m_280509_(this.f_96543_ - border - corner, border,                this.f_96543_ - border,   border + corner,        0xFF00AAFF);
        graphics.m_280509_(border,                   this.f_96544_ - border - corner, border + corner,  this.f_96544_ - border,   0xFF00AAFF);
        graphics.m_280509_(this.f_96543_ - border - corner, this.f_96544_ - border - corner, this.f_96543_ - border, this.f_96544_ - border, 0xFF00AAFF);
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // GLFW key 256 is Escape. It behaves like Cancel and returns true so the base screen does
        // not handle it again.
        if (keyCode == 256) { loadConfig(); m_7379_(); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    // =========================================================================
    // Save / Load
    // =========================================================================

    private void saveConfig() {
        try {
            Path configDir = Path.of("config");
            // Creates the directory only when it is missing, so the output stream below has a
            // parent folder to write into.
            if (!Files.exists(configDir)) Files.createDirectories(configDir);

            Properties props = new Properties();
            props.setProperty("overlayEnabled",            String.valueOf(overlayEnabled));
            props.setProperty("autoGlowEnabled",           String.valueOf(autoGlowEnabled));
            props.setProperty("visionStyle",               String.valueOf(visionStyle));
            props.setProperty("soundEffects",              String.valueOf(soundEffects));
            props.setProperty("dodgeEffects",              String.valueOf(dodgeEffects));
            props.setProperty("visionParticlesEnabled",    String.valueOf(visionParticlesEnabled));
            props.setProperty("particleDensity",           String.valueOf(particleDensity));
            props.setProperty("soundVolume",               String.valueOf(soundVolume));
            props.setProperty("autoDodgeEnabled",          String.valueOf(autoDodgeEnabled));
            props.setProperty("dodgeCooldown",             String.valueOf(dodgeCooldown));
            props.setProperty("dodgeDistanceMultiplier",   String.valueOf(dodgeDistanceMultiplier));
            props.setProperty("dashEnabled",               String.valueOf(dashEnabled));
            props.setProperty("reducedMotion",             String.valueOf(reducedMotion));
            props.setProperty("hideOwnGlow",               String.valueOf(hideOwnGlow));

            // Opening the stream replaces any existing file; every key is rewritten from the
            // current fields.
            try (OutputStream output = Files.newOutputStream(Path.of(CONFIG_FILE))) {
                props.store(output, "Observation Haki Configuration");
            }
            // Runs only after a successful write; if any step above throws, it is skipped and the
            // error is logged instead.
            ObservationHakiConfig.invalidate();
        } catch (IOException e) {
            // Failures are only logged, so the Save handler still applies the shader and closes
            // the screen.
            umpremake.LOGGER.error("[umpremake] Failed to save config: {}", e.getMessage());
        }
    }

    private void loadConfig() {
        File configFile = new File(CONFIG_FILE);
        // A missing file leaves the fields as they are, which is the initializer defaults when
        // called from the constructor.
        if (!configFile.exists()) return;
        try (InputStream input = Files.newInputStream(configFile.toPath())) {
            Properties props = new Properties();
            // Absent keys fall back to the defaults given here. Boolean.parseBoolean never throws
            // and treats anything other than "true" (in any case) as false.
            props.load(input);
            overlayEnabled           = Boolean.parseBoolean(props.getProperty("overlayEnabled",           "true"));
            autoGlowEnabled          = Boolean.parseBoolean(props.getProperty("autoGlowEnabled",          "true"));
            visionStyle              = Integer.parseInt    (props.getProperty("visionStyle",              "0"));
            soundEffects             = Boolean.parseBoolean(props.getProperty("soundEffects",             "true"));
            dodgeEffects             = Boolean.parseBoolean(props.getProperty("dodgeEffects",             "true"));
            visionParticlesEnabled   = Boolean.parseBoolean(props.getProperty("visionParticlesEnabled",   "true"));
            particleDensity          = Integer.parseInt    (props.getProperty("particleDensity",          "3"));
            soundVolume              = Float.parseFloat    (props.getProperty("soundVolume",              "1.0"));
            autoDodgeEnabled         = Boolean.parseBoolean(props.getProperty("autoDodgeEnabled",         "true"));
            dodgeCooldown            = Integer.parseInt    (props.getProperty("dodgeCooldown",            "6"));
            dodgeDistanceMultiplier  = Float.parseFloat    (props.getProperty("dodgeDistanceMultiplier",  "1.0"));
            dashEnabled              = Boolean.parseBoolean(props.getProperty("dashEnabled",              "true"));
            reducedMotion            = Boolean.parseBoolean(props.getProperty("reducedMotion",            "false"));
            hideOwnGlow              = Boolean.parseBoolean(props.getProperty("hideOwnGlow",              "false"));
        } catch (IOException | NumberFormatException e) {
            // A bad number or a read failure resets every field to its default, including fields
            // already read from the file.
            resetToDefaults();
        }
    }

    /**
     * Mirrors the field initializers and also clears scrollAmount; it leaves currentPage, player
     * stats and the file alone.
     */
    private void resetToDefaults() {
        overlayEnabled = true; autoGlowEnabled = true; scrollAmount = 0; visionStyle = 0; soundEffects = true;
        dodgeEffects = true;   visionParticlesEnabled = true; particleDensity = 3;
        soundVolume = 1.0f;    autoDodgeEnabled = true; dodgeCooldown = 6;
        dodgeDistanceMultiplier = 1.0f; dashEnabled = true;
        reducedMotion = false; hideOwnGlow = false;
    }

    private void saveAllSliderValues() {
        // The cooldown slider, like the distance slider, exists only while the Combat page is
        // built; the density slider only on the Visual page.
        if (dodgeCooldownSlider  != null) dodgeCooldown           = dodgeCooldownSlider.getIntValue();
        // Null checks are needed because only the current page's sliders are built; the others
        // are null after each rebuild.
        if (dodgeDistanceSlider  != null) dodgeDistanceMultiplier = dodgeDistanceSlider.getIntValue() / 10.0f;
        if (particleDensitySlider  != null) particleDensity          = particleDensitySlider.getIntValue();
    }

    // =========================================================================
    // ThemedButton
    // =========================================================================

    public static class ThemedButton extends Button {
        /**
         * Style 0 draws tab text with an underline when selected, 2 draws plain text, and any
         * other value, such as 1, draws a framed button.
         */
        private final int    style;
        private final boolean selected;

        public static ThemedButton create(int x, int y, int w, int h, Component msg,
                                          OnPress onPress, int style, boolean selected) {
            return new ThemedButton(x, y, w, h, msg, onPress, style, selected);
        }

        ThemedButton(int x, int y, int w, int h, Component msg,
                     OnPress onPress, int style, boolean selected) {
            super(x, y, w, h, msg, onPress, f_252438_);
            this.style    = style;
            this.selected = selected;
        }

        /**
         * Custom draw by style. Text is centred at y + (h-8)/2, e.g. 6px down on a 20px button.
         */
        @Override
        public void m_87963_(@NotNull GuiGraphics g, int mx, int my, float pt) {
            Minecraft mc = Minecraft.m_91087_();
            boolean hovered = m_198029_();

            if (style == 2) {
                g.m_280653_(mc.f_91062_, m_6035_(),
                        m_252754_() + f_93618_/2, m_252907_() + (f_93619_ - 8)/2, 0xFFCCCCCC);
                return;
            }

            if (style == 0) {
                // Tab colour priority: selected, then hovered, then grey.
                int color = selected ? 0xFF00AAFF : (hovered ? 0xFF66CCFF : 0xFF888888);
                g.m_280653_(mc.f_91062_, m_6035_(),
                        m_252754_() + f_93618_/2, m_252907_() + (f_93619_ - 8)/2, color);
                if (selected)
                    g.m_280509_(m_252754_()+2, m_252907_()+f_93619_-2,
                            m_252754_()+f_93618_-2, m_252907_()+f_93619_, 0xFF00AAFF);
                return;
            }

            // Framed style: a translucent fill, then four 1px edges whose colour follows selected,
            // then hover.
            int bg = hovered ? 0xAA002244 : 0xAA000011;
            int border = selected ? 0xFF00AAFF : (hovered ? 0xFF4488FF : 0xFF004488);
            g.m_280509_(m_252754_(), m_252907_(), m_252754_()+f_93618_, m_252907_()+f_93619_, bg);
            g.m_280509_(m_252754_(), m_252907_(), m_252754_()+f_93618_, m_252907_()+1, border);
            g.m_280509_(m_252754_(), m_252907_()+f_93619_-1, m_252754_()+f_93618_, m_252907_()+f_93619_, border);
            g.m_280509_(m_252754_(), m_252907_(), m_252754_()+1, m_252907_()+f_93619_, border);
            g.m_280509_(m_252754_()+f_93618_-1, m_252907_(), m_252754_()+f_93618_, m_252907_()+f_93619_, border);
            int textColor = hovered ? 0xFFFFFF : (selected ? 0xFF00CCFF : 0xFFAAAAAA);
            g.m_280653_(mc.f_91062_, m_6035_(),
                    m_252754_() + f_93618_/2, m_252907_() + (f_93619_ - 8)/2, textColor);
        }
    }

    // =========================================================================
    // SliderWidget
    // =========================================================================

    public static class SliderWidget extends AbstractSliderButton {
        /**
         * min and max are inclusive bounds of the int range; f_93577_ holds the 0..1 track
         * position.
         */
        private final int      min, max;
        private final String   format;
        private final int      accent;
        private final Runnable onChange;

        public SliderWidget(int x, int y, int w, int h, int min, int max,
                            int val, String fmt, int accent) {
            // Variant without a change callback; moving it only updates its own label.
            this(x, y, w, h, min, max, val, fmt, accent, null);
        }

        public SliderWidget(int x, int y, int w, int h, int min, int max,
                            int val, String fmt, int accent, Runnable onChange) {
            // Needs max > min, because the start position is (val-min)/(max-min); e.g. density 3
            // on 1–5 gives 0.5. The label is set at once from that position.
            super(x, y, w, h, Component.m_237119_(), 0.0);
            this.min      = min;
            this.max      = max;
            this.format   = fmt;
            this.accent   = accent;
            this.onChange = onChange;
            this.f_93577_ = (double)(val - min) / (max - min);
            this.m_5695_();
        }

        @Override
        protected void m_5695_() {
            String formatted;
            // The format decides the unit: "%d" shows the int value, and any other format shows
            // the value divided by 10.
            if (format.contains("%d")) {
                // Pure int slider: particle density etc.
                formatted = String.format(format, getIntValue());
            } else {
                // Fractional slider (tenths): dodge distance etc.
                // getIntValue() returns tenths (5–20); divide by 10 for display (0.5–2.0).
                formatted = String.format(format, getIntValue() / 10.0f);
            }
            this.m_93666_(Component.m_237113_(formatted));
        }

        @Override
        protected void m_5697_() {
            // The callback runs first so the owning screen's field holds the new value before the
            // label is refreshed.
            if (onChange != null) onChange.run();
            this.m_5695_();
        }

        public int getIntValue() {
            // Rounds to the nearest int and clamps to min..max. Example on 5–20 at 0.333: 5 + 5.0
            // → 10.
            return Mth.m_14045_((int) Math.round(min + this.f_93577_ * (max - min)), min, max);
        }

        /**
         * Draws a 6px track with a 1px frame, a gradient fill up to the current position, a knob,
         * and the value label 6px to the right of the widget's width.
         */
        @Override
        public void m_87963_(@NotNull GuiGraphics g, int mx, int my, float pt) {
            // Track background
            int tx = m_252754_() + 2, ty = m_252907_() + (f_93619_ - 6)/2;
            int tw = f_93618_ - 4, th = 6;
            g.m_280509_(tx, ty, tx+tw, ty+th, 0xFF1A0022);
            g.m_280509_(tx-1, ty-1, tx+tw+1, ty,    0xFF004488);
            g.m_280509_(tx-1, ty+th, tx+tw+1, ty+th+1, 0xFF004488);
            g.m_280509_(tx-1, ty, tx, ty+th, 0xFF004488);
            g.m_280509_(tx+tw, ty, tx+tw+1, ty+th, 0xFF004488);

            // Fill bar
            int fill = (int)(this.f_93577_ * tw);
            // At position 0 the fill width is 0 and no gradient is drawn.
            if (fill > 0) {
                g.m_280024_(tx, ty, tx+fill, ty+th, accent, 0xFF002244);
            }

            // Diamond knob at fill position
            int cx = tx + (int)(this.f_93577_ * (tw-4)) + 2;
            // The knob x uses tw-4 plus 2, so at 0 and 1 it stays 2px inside the track ends.
            // Example: width 200 gives tw 196, and at 0.5 the knob is at tx + 96 + 2.
            int cy = m_252907_() + f_93619_/2;
            int s  = 4;
            // glow halo
            g.m_280509_(cx-s-1, cy-s-1, cx+s+1, cy+s+1, 0x66004488);
            // accent diamond
            drawDiamond(g, cx, cy, s, accent);
            // inner highlight
            drawDiamond(g, cx, cy, s-1, 0xFFFFFF);

            // Value label to the right
            g.m_280614_(Minecraft.m_91087_().f_91062_, m_6035_(),
                    m_252754_() + f_93618_ + 6,
                    m_252907_() + (f_93619_ - 8)/2,
                    m_198029_() ? 0xFFFFFF : accent,
                    true);
        }

        /**
         * Each call fills one r-by-r block touching the centre point, so the four together cover a
         * 2r square around (cx, cy); some calls pass their corners in reverse order.
         */
        private void drawDiamond(GuiGraphics g, int cx, int cy, int r, int color) {
            // Knob drawn as four quadrant rects around the centre
            g.m_280509_(cx-r,   cy,   cx,   cy-r, color); // top-left
            g.m_280509_(cx,     cy-r, cx+r, cy,   color); // top-right
            g.m_280509_(cx-r,   cy,   cx,   cy+r, color); // bot-left
            g.m_280509_(cx,     cy+r, cx+r, cy,   color); // bot-right
        }
    }
}
