/*
 * Holds one player's dodge state: main and auto-dodge charges that refill at rates set by a haki
 * level, cooldowns for Future Sight and teleport dodges, timed invulnerability and perfect-dodge
 * windows, and a dodge trail. The static level tables give the charge caps and refill delays.
 * updateForLevel and updateAutoDodgeForLevel apply a new cap, and tickCooldowns must run once per
 * tick to advance every counter and refill charges. serializeNBT and deserializeNBT save and
 * restore part of this state.
 */
package net.mcreator.umpremake.obs.capability;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;

public class DodgeChargesCapability {
    
    /**
     * Filled in by Forge's capability manager from the token's type; it is the handle used to look
     * this capability up on an entity.
     */
    public static final Capability<DodgeChargesCapability> CAPABILITY = 
        CapabilityManager.get(new CapabilityToken<>() {});
    
    private int currentCharges = 0;
    private int maxCharges = 0;
    private int rechargeCooldown = 0;
    private boolean visionEnabled = false;
    private int futureSightCooldown = 0;
    private int teleportDodgeCooldown = 0;
    private int perfectDodgeCount = 0;
    
    private boolean futureSightUnlocked = false;
    private int futureSightTier = 0;
    private float futureSightCounterMultiplier = 1.0f;
    
    /**
     * tickCooldowns clears invulnerable only on the tick a positive invulnTicks count reaches
     * zero.
     */
    private boolean invulnerable = false;
    private int invulnTicks = 0;

    /**
     * perfectDodgeWindow is cleared the same way, when perfectDodgeWindowTicks counts down to
     * zero.
     */
    private boolean perfectDodgeWindow = false;
    private int perfectDodgeWindowTicks = 0;
    private int perfectDodgeWindowMax = 0;

    /**
     * Starts as a zero vector so the getter never returns null before a dodge sets a trail.
     */
    private Vec3 dodgeTrailDirection = new Vec3(0.0, 0.0, 0.0);
    private int dodgeTrailTicks = 0;

    /** Haki auto-dodge charges, kept separate from the main dodge charges. */
    private int autoDodgeCharges = 0;
    private int autoDodgeMaxCharges = 0;
    private int autoDodgeRegenCooldown = 0;
    
    public int getCurrentCharges() { return currentCharges; }
    public int getMaxCharges() { return maxCharges; }
    public int getRechargeCooldown() { return rechargeCooldown; }
    public boolean isVisionEnabled() { return visionEnabled; }
    public int getFutureSightCooldown() { return futureSightCooldown; }
    public int getTeleportDodgeCooldown() { return teleportDodgeCooldown; }
    public int getPerfectDodgeCount() { return perfectDodgeCount; }
    public boolean isFutureSightUnlocked() { return futureSightUnlocked; }
    public int getFutureSightTier() { return futureSightTier; }
    public float getFutureSightCounterMultiplier() { return futureSightCounterMultiplier; }
    public boolean isInvulnerable() { return invulnerable; }
    public boolean isPerfectDodgeWindow() { return perfectDodgeWindow; }
    public int getPerfectDodgeWindowTicks() { return perfectDodgeWindowTicks; }
    public int getPerfectDodgeWindowMax() { return perfectDodgeWindowMax; }
    public Vec3 getDodgeTrailDirection() { return dodgeTrailDirection; }
    public int getDodgeTrailTicks() { return dodgeTrailTicks; }
    
    public void setCurrentCharges(int charges) { this.currentCharges = charges; }
    public void setMaxCharges(int max) { this.maxCharges = max; }
    public void setRechargeCooldown(int ticks) { this.rechargeCooldown = ticks; }
    public void setVisionEnabled(boolean enabled) { this.visionEnabled = enabled; }
    public void setFutureSightCooldown(int ticks) { this.futureSightCooldown = ticks; }
    public void setTeleportDodgeCooldown(int ticks) { this.teleportDodgeCooldown = ticks; }
    public void setPerfectDodgeCount(int count) { this.perfectDodgeCount = count; }
    public void setFutureSightUnlocked(boolean unlocked) { this.futureSightUnlocked = unlocked; }

    /** Set the Future Sight tier, clamped to 0-3. */
    public void setFutureSightTier(int tier) { 
        // Example: 5 is stored as 3 and -1 as 0.
        this.futureSightTier = Math.max(0, Math.min(3, tier)); 
    }

    /** Set the counter damage multiplier; never below 1.0. */
    public void setFutureSightCounterMultiplier(float multiplier) {
        // Example: 0.5 is stored as 1.0.
        this.futureSightCounterMultiplier = Math.max(1.0f, multiplier);
    }

    public void setInvulnerable(boolean invuln) { this.invulnerable = invuln; }
    public void setInvulnTicks(int ticks) { this.invulnTicks = ticks; }
    public void setPerfectDodgeWindow(boolean window) { this.perfectDodgeWindow = window; }
    public void setPerfectDodgeWindowTicks(int ticks) { this.perfectDodgeWindowTicks = ticks; }
    public void setPerfectDodgeWindowMax(int max) { this.perfectDodgeWindowMax = max; }
    public void setDodgeTrail(Vec3 direction, int ticks) { this.dodgeTrailDirection = direction; this.dodgeTrailTicks = ticks; }

    public int getAutoDodgeCharges() { return autoDodgeCharges; }
    public int getAutoDodgeMaxCharges() { return autoDodgeMaxCharges; }
    public int getAutoDodgeRegenCooldown() { return autoDodgeRegenCooldown; }
    /**
     * These three setters floor negative input at 0, unlike the main-charge setters, which store
     * any value.
     */
    public void setAutoDodgeCharges(int charges) { this.autoDodgeCharges = Math.max(0, charges); }
    public void setAutoDodgeMaxCharges(int max) { this.autoDodgeMaxCharges = Math.max(0, max); }
    public void setAutoDodgeRegenCooldown(int ticks) { this.autoDodgeRegenCooldown = Math.max(0, ticks); }
    
    /**
     * Returns false and changes nothing when no auto-dodge charge is left.
     */
    public boolean useAutoDodgeCharge() {
        if (autoDodgeCharges > 0) { autoDodgeCharges--; return true; }
        return false;
    }

    /**
     * Refills one charge each time the regen cooldown runs out. At level 6 with cap 2, 0 charges
     * and a cooldown of 1, the cooldown drops to 0, charges become 1 and the cooldown resets to
     * 300. While charges are full the cooldown is not ticked, so it holds its reset value until a
     * charge is spent.
     */
    public void tickAutoDodgeRecharge(int hakiLevel) {
        if (autoDodgeCharges >= autoDodgeMaxCharges) return;
        if (autoDodgeMaxCharges <= 0) return;
        if (autoDodgeRegenCooldown > 0) autoDodgeRegenCooldown--;
        if (autoDodgeRegenCooldown <= 0) {
            autoDodgeCharges = Math.min(autoDodgeCharges + 1, autoDodgeMaxCharges);
            autoDodgeRegenCooldown = getAutoDodgeRegenRate(hakiLevel);
        }
    }

    /**
     * Trims charges to a lower cap and refills to full whenever the cap rises: level 5 to 6 moves
     * the cap from 1 to 2 and sets charges to 2, while dropping to level 3 sets cap and charges to
     * 0.
     */
    public void updateAutoDodgeForLevel(int hakiLevel) {
        int oldMax = autoDodgeMaxCharges;
        autoDodgeMaxCharges = getAutoDodgeMaxChargesForLevel(hakiLevel);
        if (autoDodgeCharges > autoDodgeMaxCharges) autoDodgeCharges = autoDodgeMaxCharges;
        if (autoDodgeMaxCharges > oldMax) autoDodgeCharges = autoDodgeMaxCharges;
    }

    public static int getAutoDodgeMaxChargesForLevel(int level) {
        if (level < 4) return 0;
        if (level < 6) return 1;
        if (level < 8) return 2;
        if (level < 10) return 3;
        return 4;
    }

    /**
     * The 999999 delay applies below level 4, where the cap is 0, so tickAutoDodgeRecharge returns
     * before using it.
     */
    public static int getAutoDodgeRegenRate(int level) {
        if (level < 4) return 999999;
        if (level < 6) return 400;
        if (level < 8) return 300;
        if (level < 10) return 240;
        return 180;
    }
    
    /**
     * Spends one main charge if any remain; at 0 it returns false without going negative.
     */
    public boolean useCharge() {
        if (currentCharges > 0) { currentCharges--; return true; }
        return false;
    }
    
    /**
     * Same refill scheme as the auto-dodge charges but with getRechargeRate: at level 5 a cooldown
     * of 1 reaches 0, one charge returns and the cooldown resets to 80.
     */
    public void tickRecharge(int hakiLevel) {
        if (currentCharges >= maxCharges) return;
        if (maxCharges <= 0) return;
        if (rechargeCooldown > 0) rechargeCooldown--;
        if (rechargeCooldown <= 0) {
            currentCharges = Math.min(currentCharges + 1, maxCharges);
            rechargeCooldown = getRechargeRate(hakiLevel);
        }
    }
    
    /**
     * Main charges refill first and auto-dodge charges last; each timed flag is cleared only on
     * the tick its positive counter reaches zero, so a flag set while its counter is 0 stays set.
     */
    public void tickCooldowns(int hakiLevel) {
        tickRecharge(hakiLevel);
        if (futureSightCooldown > 0) futureSightCooldown--;
        if (teleportDodgeCooldown > 0) teleportDodgeCooldown--;
        if (invulnTicks > 0) {
            invulnTicks--;
            if (invulnTicks <= 0) invulnerable = false;
        }
        if (perfectDodgeWindowTicks > 0) {
            perfectDodgeWindowTicks--;
            if (perfectDodgeWindowTicks <= 0) perfectDodgeWindow = false;
        }
        if (dodgeTrailTicks > 0) dodgeTrailTicks--;
        tickAutoDodgeRecharge(hakiLevel);
    }
    
    /**
     * Same cap rules as the auto-dodge version: level 5 to 6 raises the cap from 2 to 3 and fills
     * charges to 3, while a lower cap only trims.
     */
    public void updateForLevel(int hakiLevel) {
        int oldMax = maxCharges;
        maxCharges = getMaxChargesForLevel(hakiLevel);
        if (currentCharges > maxCharges) currentCharges = maxCharges;
        if (maxCharges > oldMax) currentCharges = maxCharges;
    }
    
    public static int getMaxChargesForLevel(int level) {
        if (level < 4) return 0;
        if (level < 6) return 2;
        if (level < 8) return 3;
        if (level < 10) return 4;
        return 5;
    }
    
    /**
     * Ticks between refills: 100 at level 4, 80 at 5 and 6, 60 at 7 to 9 and 40 from 10; below 4
     * the cap is 0, so this delay is never used.
     */
    public static int getRechargeRate(int level) {
        if (level < 4) return 999999;
        if (level < 5) return 100;
        if (level < 6) return 80;
        if (level < 7) return 80;
        if (level < 8) return 60;
        if (level < 10) return 60;
        return 40;
    }
    
    /**
     * The window shrinks by one tick per level the attacker has over the player, from 4 down to at
     * least 1: player 3 against attacker 5 gives 2, against attacker 9 gives 1. An attacker level
     * of 0 or less, or no higher than the player's, keeps the full 4.
     */
    public static int calculateDodgeWindowTicks(int playerLevel, int attackerLevel) {
        int baseWindow = 4;
        if (attackerLevel <= 0) return baseWindow;
        if (attackerLevel <= playerLevel) return baseWindow;
        int diff = attackerLevel - playerLevel;
        return Math.max(1, baseWindow - diff);
    }


    
    /**
     * Writes charges, cooldowns, vision, perfect-dodge count, Future Sight unlock and tier, and
     * the auto-dodge state; the counter multiplier, invulnerability, perfect-dodge window and
     * trail are not written.
     */
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("currentCharges", currentCharges);
        tag.m_128405_("maxCharges", maxCharges);
        tag.m_128405_("rechargeCooldown", rechargeCooldown);
        tag.m_128379_("visionEnabled", visionEnabled);
        tag.m_128405_("futureSightCooldown", futureSightCooldown);
        tag.m_128405_("teleportDodgeCooldown", teleportDodgeCooldown);
        tag.m_128405_("perfectDodgeCount", perfectDodgeCount);
        tag.m_128379_("futureSightUnlocked", futureSightUnlocked);
        tag.m_128405_("futureSightTier", futureSightTier);
        tag.m_128405_("autoDodgeCharges", autoDodgeCharges);
        tag.m_128405_("autoDodgeMaxCharges", autoDodgeMaxCharges);
        tag.m_128405_("autoDodgeRegenCooldown", autoDodgeRegenCooldown);
        return tag;
    }

    /**
     * Values are assigned directly, bypassing the setters' clamps, so a stored tier outside 0 to 3
     * or a negative auto-dodge count is kept as is; fields absent from serializeNBT keep their
     * current values.
     */
    public void deserializeNBT(CompoundTag tag) {
        currentCharges = tag.m_128451_("currentCharges");
        maxCharges = tag.m_128451_("maxCharges");
        rechargeCooldown = tag.m_128451_("rechargeCooldown");
        visionEnabled = tag.m_128471_("visionEnabled");
        futureSightCooldown = tag.m_128451_("futureSightCooldown");
        teleportDodgeCooldown = tag.m_128451_("teleportDodgeCooldown");
        perfectDodgeCount = tag.m_128451_("perfectDodgeCount");
        futureSightUnlocked = tag.m_128471_("futureSightUnlocked");
        futureSightTier = tag.m_128451_("futureSightTier");
        autoDodgeCharges = tag.m_128451_("autoDodgeCharges");
        autoDodgeMaxCharges = tag.m_128451_("autoDodgeMaxCharges");
        autoDodgeRegenCooldown = tag.m_128451_("autoDodgeRegenCooldown");
    }
}
