/*
 * Cancels any attack between a bound demon and its master, in either direction, at highest
 * priority so later handlers on this event do not see it as an ordinary attack. It runs only on
 * the server and ignores damage with no responsible entity. When the attacker is a mob targeting
 * the victim, its target is cleared so it stops attacking.
 */
package net.mcreator.umpremake.events;

import net.mcreator.umpremake.util.ImuDomiReversi;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DomiReversiProtection {

	private DomiReversiProtection() {
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onAttack(LivingAttackEvent e) {
		LivingEntity target = e.getEntity();
		if (target.m_9236_().m_5776_())
			return;
		Entity attacker = e.getSource().m_7639_();
		if (attacker == null)
			return;

		// A bound demon and its master cannot hurt each other
		if (ImuDomiReversi.isBoundDemonOf(attacker, target)) {
			e.setCanceled(true);

			// Only a mob that was targeting this very victim loses its target; other targets are
			// left alone.
			if (attacker instanceof Mob m && m.m_5448_() == target)
				m.m_6710_(null);
		}

		if (ImuDomiReversi.isBoundDemonOf(target, attacker)) {
			e.setCanceled(true);
			if (attacker instanceof Mob m && m.m_5448_() == target)
				m.m_6710_(null);
		}
	}
}
