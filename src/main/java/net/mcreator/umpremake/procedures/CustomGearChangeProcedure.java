package net.mcreator.umpremake.procedures;

import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.mcreator.minepiece.procedures.ReturnEntitySizeProcedure;
import net.mcreator.umpremake.init.umpremakeSoundEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public class CustomGearChangeProcedure {

private static final UUID GEAR4_ATTACK_MODIFIER = UUID.fromString("9b4b6b0a-2f0e-4f3f-8d5f-3a2f6d1c9e40");
private static final UUID GEAR4_SPEED_MODIFIER = UUID.fromString("1e7b6a8d-5c2a-4a0b-9f3e-2b6a7c1d8e41");
private static final UUID GEAR4_ARMOR_MODIFIER = UUID.fromString("4c1d9e77-83b6-4a52-9d0f-6e5b2a8c7f13");
private static final UUID GEAR4_TOUGHNESS_MODIFIER = UUID.fromString("7a3f2b64-1e95-4c8d-b0a7-5d9e3f8b2c56");
private static final UUID GEAR4_HEALTH_MODIFIER = UUID.fromString("2d8c5f19-6b47-4e83-a1c2-9f7b4d6e0a38");
private static final UUID GEAR4_KNOCKBACK_MODIFIER = UUID.fromString("b5e92d47-3a18-4f76-8c41-7e2d9b5a6c04");

// Gear 4 stat bonuses. Attack, movement speed and max health use MULTIPLY_TOTAL,
// so 0.50 means +50% of the bearer's own value. Armor, toughness and knockback
// resistance are flat additions.
private static final double GEAR4_ATTACK_BONUS = 0.50;
private static final double GEAR4_SPEED_BONUS = 0.35;
private static final double GEAR4_ARMOR_BONUS = 12.0;
private static final double GEAR4_TOUGHNESS_BONUS = 8.0;
private static final double GEAR4_HEALTH_BONUS = 0.25;
private static final double GEAR4_KNOCKBACK_BONUS = 0.50;
// Fraction of max HP healed when Gear 4 is entered with the heal armed (0.20 = +20% max HP).
private static final double GEAR4_TRANSFORM_HEAL = 0.20;
// Persistent-data flag arming a one-time heal on the next Gear 4 transformation.
private static final String TAG_GEAR4_STATS = "um_gear4_stats";

public static void execute(LevelAccessor world, Entity entity) {
if (entity == null)
return;

// Only bearers of the Nika fruit can change gear.
if (!net.mcreator.umpremake.util.NikaFruit.has(entity))
return;
// Server side only.
if (world != null && world.m_5776_())
return;

// cnt1 goes up by one on every call and is never reset in this class. The gear change below fires
// only on the call that makes it exactly 1.
double cnt1 = entity.getPersistentData().m_128459_("cnt1") + 1;
entity.getPersistentData().m_128347_("cnt1", cnt1);
// Re-applied each tick for 5 ticks, so it lapses shortly after calls stop.
if (entity instanceof LivingEntity living && !living.m_9236_().m_5776_())
living.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 5, 9, false, false));

// Only the first tick of a press changes gear. Later ticks just refresh the short effect and count
// towards the end at 41.
if (cnt1 == 1)
handleGearChange(world, entity);

// Once the counter passes 40 the skill ends: reset it and drop the SKILL effect.
if (cnt1 > 40) {
// Only the "skill" flag and effect are cleared. cnt1 is left past 40.
entity.getPersistentData().m_128347_("skill", 0.0);
if (entity instanceof LivingEntity living)
living.m_21195_(MinepieceModMobEffects.SKILL.get());
}
}

private static void handleGearChange(LevelAccessor world, Entity entity) {
if (!(entity instanceof LivingEntity living))
return;

MobEffect gear = MinepieceModMobEffects.GEAR.get();
MobEffectInstance gearInst = living.m_21124_(gear);
// With no GEAR effect this is -1. Only amplifiers 1, 2, 3 and 10 map to gears. Any other value,
// including 0, falls to default and does nothing.
int amp = gearInst != null ? gearInst.m_19564_() : -1;
// Sneaking steps down one gear (or turns Gear 2 off) instead of upgrading.
boolean shift = entity instanceof Player sp && sp.m_6144_();

switch (amp) {
case -1 -> activateGear2(world, entity, living);
// ── Gear 2 (amp 1): next Gear = Gear 3; sneak = gear off ──
case 1 -> { if (shift) deactivateGear(entity, living); else upgradeToGear3(entity, living); }
// ── Gear 3 (amp 2): next Gear = Gear 4; sneak = back to Gear 2 ──
case 2 -> { if (shift) stepDown(entity, living, 1, "Gear 2"); else upgradeToGear4(entity, living); }
// ── Gear 4 (amp 3): next Gear = Gear 5; sneak = back to Gear 3 ──
case 3 -> { if (shift) stepDown(entity, living, 2, "Gear 3"); else upgradeToGear5(entity, living); }
// ── Gear 5 (amp 10): sneak = back to Gear 4; otherwise gear off ──
case 10 -> { if (shift) stepDown(entity, living, 3, "Gear 4"); else deactivateGear(entity, living); }
default -> {
}
}

}

private static void activateGear2(LevelAccessor world, Entity entity, LivingEntity living) {
double size = ReturnEntitySizeProcedure.execute(entity);
MobEffect gear = MinepieceModMobEffects.GEAR.get();
// Same animation values as stepping down to Gear 2.
setAnimationAttributes(living, -26.0, 2.0);
PlayAnimationProcedure.execute(world, entity);

if (world instanceof Level _level) {
// Center of the entity
BlockPos centerPos = BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_() + (entity.m_20206_() * 0.5), entity.m_20189_());

// Play the vanilla extinguish sound
var soundLocation = new net.minecraft.resources.ResourceLocation("block.fire.extinguish");
net.minecraft.sounds.SoundEvent sound = net.minecraftforge.registries.ForgeRegistries.SOUND_EVENTS.getValue(soundLocation);

if (sound != null) {
if (!_level.m_5776_()) {
// Server-side plays the sound for all nearby clients
_level.m_5594_(null, centerPos, sound, net.minecraft.sounds.SoundSource.NEUTRAL, 1.0F, 1.0F);
} else {
// Client-side plays it locally
_level.m_7785_(entity.m_20185_(), entity.m_20186_() + (entity.m_20206_() * 0.5), entity.m_20189_(),
sound, net.minecraft.sounds.SoundSource.NEUTRAL, 1.0F, 1.0F, false);
}
}
}
if (world instanceof ServerLevel projectileLevel) {

// Center of the entity
double px = entity.m_20185_();
double py = entity.m_20186_() + (entity.m_20206_() * 0.5);
double pz = entity.m_20189_();

// Smoke filling the entity's bounding box
projectileLevel.m_8767_(
net.minecraft.core.particles.ParticleTypes.f_123777_,
px, py, pz,
(int) (8.0 * size),
entity.m_20205_() * 0.5, // X-spread: half the width
entity.m_20206_() * 0.5, // Y-spread: half the height
entity.m_20205_() * 0.5, // Z-spread: half the width
0.1
);

// A wider, flat ring of smoke around the entity
projectileLevel.m_8767_(
net.minecraft.core.particles.ParticleTypes.f_123777_,
px, py, pz,
(int) (16.0 * size),
entity.m_20205_() * 1.0,
entity.m_20206_() * 0.0, // no vertical spread
entity.m_20205_() * 1.0,
0.1
);

}

// Gear 2 is amplifier 1 for 3000 ticks.
living.m_7292_(new MobEffectInstance(gear, 3000, 1, true, true));
if (entity instanceof Player _player) {
if (!_player.m_9236_().m_5776_())
_player.m_5661_(Component.m_237113_("§4§lGear 2"), false);
}
}

private static void upgradeToGear3(Entity entity, LivingEntity living) {
MobEffect gear = MinepieceModMobEffects.GEAR.get();
// Raising cnt1 to at least 20 shortens what is left of the skill. The end check is cnt1 > 40, so
// about 21 more calls remain instead of 40. Gear 2 activation skips this and runs the full window.
entity.getPersistentData().m_128347_("cnt1", Math.max(entity.getPersistentData().m_128459_("cnt1"), 20));
living.m_21011_(InteractionHand.MAIN_HAND, true);
// Gear 3 is amplifier 2, replacing Gear 2's amplifier 1. A higher amplifier overrides without
// needing a removal first.
living.m_7292_(new MobEffectInstance(gear, 3000, 2, true, true));
if (entity instanceof Player _player && !_player.m_9236_().m_5776_())
_player.m_5661_(Component.m_237113_("§4§lGear 3"), false);
}

private static void upgradeToGear4(Entity entity, LivingEntity living) {
// Players need Gear 4 unlocked; other entities skip the check.
if (living instanceof ServerPlayer sp && !net.mcreator.umpremake.events.GearFourUnlockHandler.unlocked(sp)) {
sp.m_5661_(Component.m_237113_("§cGear 4 is locked. §7Defeat Charlotte Katakuri, or train with Silvers Rayleigh."), false);
return;
}
MobEffect gear = MinepieceModMobEffects.GEAR.get();
entity.getPersistentData().m_128347_("cnt1", Math.max(entity.getPersistentData().m_128459_("cnt1"), 20));
// The effect is applied before the modifiers and heal. The modifiers only take hold on players;
// see applyGear4Modifiers.
living.m_7292_(new MobEffectInstance(gear, 3000, 3, true, true));
applyGear4Modifiers(living, 3000);
// Heal only if the transform heal was armed, then disarm it.
if (entity.getPersistentData().m_128471_(TAG_GEAR4_STATS)) {
healOnTransform(living);
entity.getPersistentData().m_128379_(TAG_GEAR4_STATS, false);
}
// Runs for every entity entering Gear 4, not only NPCs.
net.mcreator.umpremake.events.NpcGearFourMovement.spendLastStand(living);
GearFourCinematicProcedure.execute(entity.m_9236_(), entity);
playTransformRoar(entity, false);
if (entity instanceof Player _player && !_player.m_9236_().m_5776_())
_player.m_5661_(Component.m_237113_("§4§lGear 4"), false);
}

private static void upgradeToGear5(Entity entity, LivingEntity living) {
// Players need awakening stage 5; other entities skip the check.
if (living instanceof ServerPlayer sp
&& !net.mcreator.umpremake.advancement.AwakeningProgression.isAwakened(sp, 5)) {
sp.m_5661_(Component.m_237113_("§cGear 5 is locked. §7Reach 1.5B bounty, let your fruit taste battle — then survive death itself."), false);
return;
}

// Entities other than players and LuffyWanoCountryEntity stay in Gear 4
// and end the skill.
if (!(living instanceof ServerPlayer)
&& !(living instanceof net.mcreator.minepiece.entity.LuffyWanoCountryEntity)) {
    // Non-player entities other than LuffyWanoCountryEntity re-apply Gear 4 at amplifier 3. This
    // refreshes its 3000-tick duration, and clearing "skill" ends the skill.
    MobEffect gearHold = MinepieceModMobEffects.GEAR.get();
    living.m_7292_(new MobEffectInstance(gearHold, 3000, 3, true, true));
    entity.getPersistentData().m_128347_("skill", 0.0);

    return;
}
MobEffect gear = MinepieceModMobEffects.GEAR.get();
entity.getPersistentData().m_128347_("cnt1", Math.max(entity.getPersistentData().m_128459_("cnt1"), 20));
// Gear 5 uses amplifier 10.
living.m_7292_(new MobEffectInstance(gear, 3000, 10, true, true));
playTransformRoar(entity, true);
}

/** Step down one Gear rung on Gear+Shift. `targetAmp` = the amplifier you
 * land on (1 = Gear 2, 2 = Gear 3, 3 = Gear 4). Gear 5 is cleared first;
 * landing on Gear 4 reapplies its modifiers and arms the transform heal,
 * any lower gear removes them. */
private static void stepDown(Entity entity, LivingEntity living, int targetAmp, String label) {
entity.getPersistentData().m_128347_("cnt1", Math.max(entity.getPersistentData().m_128459_("cnt1"), 20));
// Gear 5 cleanup failures are swallowed so the step-down still completes.
try {
net.mcreator.umpremake.gear5.Gear5Handler.clearGear5(living);
} catch (Throwable ignored) {
}
// Landing on Gear 4 restores its boosts and arms the heal. So a 5 → 4 step-down followed later by
// 3 → 4 heals once.
if (targetAmp == 3) {
applyGear4Modifiers(living, 3000);
armGear4TransformHeal(living);
} else {
removeGear4Modifiers(living);
// Any lower landing disarms the heal along with the boosts.
entity.getPersistentData().m_128379_(TAG_GEAR4_STATS, false);
}
if (targetAmp == 1)
setAnimationAttributes(living, -26.0, 2.0);
MobEffect gear = MinepieceModMobEffects.GEAR.get();
// A new effect instance with a lower amplifier does not replace a higher active one in vanilla.
// The old gear is removed first so stepping down actually lowers it.
living.m_21195_(gear);
living.m_7292_(new MobEffectInstance(gear, 3000, targetAmp, true, true));
// Step-down cue: particle burst and sound.
if (living.m_9236_() instanceof ServerLevel _sl) {
double _x = living.m_20185_();
double _y = living.m_20186_() + living.m_20206_() * 0.5;
double _z = living.m_20189_();
_sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123796_, _x, _y, _z,
32, 0.9, 0.7, 0.9, 0.08);
_sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123759_, _x, _y, _z,
12, 0.6, 0.5, 0.6, 0.04);
_sl.m_6263_(null, _x, _y, _z, net.minecraft.sounds.SoundEvents.f_11738_,
net.minecraft.sounds.SoundSource.PLAYERS, 1.4F, 1.4F);
}
// Only a step-down to Gear 4 gets the roar. Lower gears get just the burst and sound above.
if (targetAmp == 3)
playTransformRoar(entity, false);
if (entity instanceof Player _player && !_player.m_9236_().m_5776_())
_player.m_5661_(Component.m_237113_("§4§l" + label + " §7— stepped down"), false);
}

private static void deactivateGear(Entity entity, LivingEntity living) {
MobEffect gear = MinepieceModMobEffects.GEAR.get();
entity.getPersistentData().m_128347_("cnt1", Math.max(entity.getPersistentData().m_128459_("cnt1"), 20));
living.m_21195_(gear);
// Boosts are removed for any entity, even though only players receive them.
removeGear4Modifiers(living);
try {
net.mcreator.umpremake.gear5.Gear5Handler.clearGear5(living);
} catch (Throwable ignored) {
}
if (entity instanceof Player _player && !_player.m_9236_().m_5776_())
_player.m_5661_(Component.m_237113_("§c§lGear"), false);
}

/** Transformation roar, server side only.
 *  gear5=true plays the Gear 5 transform sound, gear5=false the Gear 4 one. */
private static void playTransformRoar(Entity entity, boolean gear5) {
try {
// Client calls return without sound. The server broadcast reaches nearby players.
if (entity.m_9236_().m_5776_())
return;
// Played at the entity's feet, unlike the mid-height cues elsewhere.
entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
(gear5 ? umpremakeSoundEvents.LUFFY_HAKI_TRANSFORM : umpremakeSoundEvents.LUFFY_HAKI_TRANSFORM_G4).get(), SoundSource.PLAYERS, 1.0F, 1.0F);
} catch (Throwable ignored) {
}
}

/** Set both animation attributes if the entity has them. */
private static void setAnimationAttributes(LivingEntity living, double animation1, double animation2) {
net.minecraft.world.entity.ai.attributes.Attribute attr1 = MinepieceModAttributes.ANIMATION_1.get();
// Only sets attributes the entity actually has. Otherwise the lookup would return null.
if (attr1 != null && living.m_21204_().m_22171_(attr1))
living.m_21051_(attr1).m_22100_(animation1);
net.minecraft.world.entity.ai.attributes.Attribute attr2 = MinepieceModAttributes.ANIMATION_2.get();
if (attr2 != null && living.m_21204_().m_22171_(attr2))
living.m_21051_(attr2).m_22100_(animation2);
}

/* ---------- Gear 4 stat boosts ---------- */

/** Apply the Gear 4 attack / speed / defence boosts to {@code living},
 * plus an effect lasting {@code gearTicks - 20} ticks (at least 1). */
public static void applyGear4Modifiers(LivingEntity living, int gearTicks) {
// Only players get the Gear 4 boosts.
if (!(living instanceof Player))
return;
setModifier(living, Attributes.f_22281_, GEAR4_ATTACK_MODIFIER, "gear4_attack", GEAR4_ATTACK_BONUS, AttributeModifier.Operation.MULTIPLY_TOTAL);
setModifier(living, Attributes.f_22279_, GEAR4_SPEED_MODIFIER, "gear4_speed", GEAR4_SPEED_BONUS, AttributeModifier.Operation.MULTIPLY_TOTAL);
setModifier(living, Attributes.f_22284_, GEAR4_ARMOR_MODIFIER, "gear4_armor", GEAR4_ARMOR_BONUS, AttributeModifier.Operation.ADDITION);
setModifier(living, Attributes.f_22285_, GEAR4_TOUGHNESS_MODIFIER, "gear4_toughness", GEAR4_TOUGHNESS_BONUS, AttributeModifier.Operation.ADDITION);
setModifier(living, Attributes.f_22276_, GEAR4_HEALTH_MODIFIER, "gear4_health", GEAR4_HEALTH_BONUS, AttributeModifier.Operation.MULTIPLY_TOTAL);
setModifier(living, Attributes.f_22278_, GEAR4_KNOCKBACK_MODIFIER, "gear4_knockback", GEAR4_KNOCKBACK_BONUS, AttributeModifier.Operation.ADDITION);
// Server side only.
if (!living.m_9236_().m_5776_())
living.m_7292_(new MobEffectInstance(MobEffects.f_19606_, Math.max(1, gearTicks - 20), 1, false, false));
}

/** Remove all Gear 4 modifiers and the Gear 4 effect. Safe to call when none
 * are present; applies to any entity. */
public static void removeGear4Modifiers(LivingEntity living) {
removeModifier(living, Attributes.f_22281_, GEAR4_ATTACK_MODIFIER);
removeModifier(living, Attributes.f_22279_, GEAR4_SPEED_MODIFIER);
removeModifier(living, Attributes.f_22284_, GEAR4_ARMOR_MODIFIER);
removeModifier(living, Attributes.f_22285_, GEAR4_TOUGHNESS_MODIFIER);
removeModifier(living, Attributes.f_22276_, GEAR4_HEALTH_MODIFIER);
removeModifier(living, Attributes.f_22278_, GEAR4_KNOCKBACK_MODIFIER);
// Strip the Gear 4 effect alongside the boosts.
if (!living.m_9236_().m_5776_())
living.m_21195_(MobEffects.f_19606_);
}

private static void setModifier(LivingEntity living, Attribute attribute, UUID id, String name, double amount, AttributeModifier.Operation operation) {
try {
AttributeInstance attr = living.m_21051_(attribute);
// Entities without this attribute are left unchanged.
if (attr == null)
return;
// Vanilla rejects adding a modifier whose UUID is already present. Removing it first lets this run
// repeatedly and replace the amount rather than stack it.
if (attr.m_22111_(id) != null)
attr.m_22120_(id);
attr.m_22118_(new AttributeModifier(id, name, amount, operation));
} catch (Throwable ignored) {
// Skip silently rather than crash the gear change.
}
}

private static void removeModifier(LivingEntity living, Attribute attribute, UUID id) {
try {
AttributeInstance attr = living.m_21051_(attribute);
if (attr != null)
attr.m_22120_(id);
} catch (Throwable ignored) {
}
}

/** Heal 20% of max HP, capped at max HP, with a particle burst.
 *  Server side only. */
private static void healOnTransform(LivingEntity living) {
try {
if (living.m_9236_().m_5776_())
return;
float maxHp = living.m_21233_();
// Guards against a zero or negative max health before scaling.
if (maxHp <= 0)
return;
// Worked example: maxHp 20 heals 4. At 18 HP the health is capped at 20, not 22.
float healAmount = maxHp * (float) GEAR4_TRANSFORM_HEAL;
living.m_21153_(Math.min(maxHp, living.m_21223_() + healAmount));
if (living.m_9236_() instanceof ServerLevel _sl) {
_sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123750_, living.m_20185_(), living.m_20186_() + living.m_20206_() * 0.6, living.m_20189_(),
8, living.m_20205_() * 0.5, living.m_20206_() * 0.3, living.m_20205_() * 0.5, 0.02);
}
} catch (Throwable ignored) {
// skip silently.
}
}

/** Arm a one-time {@link #healOnTransform} for the next Gear 4 transformation. */
public static void armGear4TransformHeal(LivingEntity living) {
try {
living.getPersistentData().m_128379_(TAG_GEAR4_STATS, true);
} catch (Throwable ignored) {
}
}
}
