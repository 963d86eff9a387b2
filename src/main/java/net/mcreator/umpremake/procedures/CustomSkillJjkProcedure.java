/*
 * Opens a Domain Expansion for the caster when its skill slot is 5 or 6, on the server only. Slot
 * 6 picks Malevolent Shrine and slot 5 Unlimited Void. If the caster already owns a domain nearby,
 * it is told so and no new one opens. Otherwise a JjkDomainEntity is spawned at the caster. In
 * both cases the slot's cast is ended through SkillSlots.endCast.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.jjk.JjkDomainEntity;
import net.mcreator.umpremake.jjk.JjkDomainType;
import net.mcreator.umpremake.jjk.JjkDomainTypes;
import net.mcreator.umpremake.util.SkillSlots;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

/**
 * Domain Expansions: slot 5 opens Unlimited Void, slot 6 opens Malevolent Shrine.
 * Only one domain per owner may be open nearby at a time.
 */
public class CustomSkillJjkProcedure {

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		if (!(entity instanceof LivingEntity living)) {
			SkillSlots.endCast(entity, 5);
			SkillSlots.endCast(entity, 6);
			return;
		}
		// Client calls return without ending either cast; only the server side spawns or clears
		// anything.
		if (world.m_5776_())
			return;
		if (!(world instanceof ServerLevel serverLevel)) {
			SkillSlots.endCast(entity, 5);
			SkillSlots.endCast(entity, 6);
			return;
		}
		JjkDomainType type;
		int slot;
		String title;
		// Slot 6 is tested first, so if both checks match, Malevolent Shrine wins.
		if (SkillSlots.isSlot(entity, 6)) {
			type = JjkDomainTypes.MALEVOLENT_SHRINE;
			slot = 6;
			title = "§4§lDomain Expansion: §c§lMalevolent Shrine";
		} else if (SkillSlots.isSlot(entity, 5)) {
			type = JjkDomainTypes.UNLIMITED_VOID;
			slot = 5;
			title = "§5§lDomain Expansion: §d§lUnlimited Void";
		} else {
			// other slots are not handled here
			return;
		}

		// Searches the caster's bounding box grown 64 blocks each way for a domain it owns.
		boolean active = !serverLevel
				.m_6443_(JjkDomainEntity.class, living.m_20191_().m_82400_(64.0), x -> x.isOwner(living)).isEmpty();
		if (active) {
			// The true flag shows this on the action bar instead of chat.
			if (entity instanceof Player p)
				p.m_5661_(Component.m_237113_("Your domain is already open."), true);
			SkillSlots.endCast(entity, slot);
			return;
		}

		JjkDomainEntity d = new JjkDomainEntity(umpremakeModEntities.JJK_DOMAIN.get(), serverLevel);
		d.setDomainType(type);
		d.setOwner(living);
		// Placed one block above the caster's feet and turned to its yaw.
		d.m_6034_(living.m_20185_(), living.m_20186_() + 1.0, living.m_20189_());
		d.m_146922_(living.m_146908_());
		serverLevel.m_7967_(d);
		if (entity instanceof Player p)
			p.m_5661_(Component.m_237113_(title), false);
		SkillSlots.endCast(entity, slot);
	}
}
