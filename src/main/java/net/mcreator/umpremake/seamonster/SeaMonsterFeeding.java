package net.mcreator.umpremake.seamonster;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles what happens around sea monster fights: kills by a sea monster drop no loot and
 * no experience, and a living sea monster may dodge a hit or take reduced damage, depending
 * on its region. Damage carrying the checked damage-type tag is left untouched.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SeaMonsterFeeding {
	private SeaMonsterFeeding() {
	}

	/** A sea monster feeds on whatever it kills — no loot for its kills. */
	@SubscribeEvent
	public static void onLivingDrops(LivingDropsEvent event) {
		// Only the source's entity is checked, so a kill by anything else keeps its loot even if a
		// sea monster hurt the victim earlier.
		if (event.getSource().m_7639_() instanceof SeaMonsterEntity)
			event.setCanceled(true);
	}

	/** No experience when no player took part and a sea monster last hurt the entity. */
	@SubscribeEvent
	public static void onExperienceDrop(LivingExperienceDropEvent event) {
		// A kill with any player credited keeps its experience, even when a sea monster dealt the
		// last blow.
		if (event.getAttackingPlayer() == null && event.getEntity().m_21188_() instanceof SeaMonsterEntity)
			event.setDroppedExperience(0);
	}

	/** Living monsters may dodge hits from an attacker and shrug off part of the damage. */
	@SubscribeEvent
	public static void onLivingHurt(LivingHurtEvent event) {
		if (!(event.getEntity() instanceof SeaMonsterEntity monster))
			return;
		// Checked before the dodge roll, so tagged damage can neither be dodged nor reduced.
		if (event.getSource().m_269533_(DamageTypeTags.f_268738_))
			return; // tagged damage lands in full
		SeaMonsterRegion region = monster.region();
		RandomSource random = monster.m_217043_();
		// Damage with no source entity is never dodged and only reduced; East Blue has dodge
		// chance 0.00, so it never dodges.
		if (event.getSource().m_7639_() != null && random.m_188500_() < region.dodgeChance) {
			// dodge: the hit is cancelled
			event.setCanceled(true);
			return;
		}
		// The region's reduction scales the amount; Grand Line at 0.25 turns 20 damage into 15.
		if (region.damageReduction > 0)
			event.setAmount(event.getAmount() * (float) (1.0 - region.damageReduction));
	}
}
