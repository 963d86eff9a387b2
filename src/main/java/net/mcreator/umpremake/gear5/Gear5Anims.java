/*
 * Turns integer animation ids into playback. Server players get the id and mirror flag sent over
 * the network. Other entities play only when recognised as Luffy: ids below G4_PYTHON pass to
 * NpcAnim.play, and each of the four G4 ids maps to a named animation.
 */
package net.mcreator.umpremake.gear5;

import net.mcreator.umpremake.util.NpcLuffyForms;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class Gear5Anims {
	private Gear5Anims() {
	}

	public static final int NONE = 0, TRANSFORM = 1, GRAB = 2, GIGANT = 3, STOMP = 4, SLAM = 5, GATLING = 6,
			ROCKET = 7, WHIP = 8, KAMINARI = 9, FIST = 10;

	public static final int KAMINARI_CATCH = 11, KAMINARI_CHARGE = 12, KAMINARI_SWELL = 13, KAMINARI_THROW = 14,
			KAMINARI_LINGER = 15;

	public static final int FIST_HOVER = 16, FIST_THROW = 17, FIST_LAND = 18;

	public static final int G4_PYTHON = 19, G4_COBRA_COIL = 20, G4_COBRA_THROW = 21, G4_BARRAGE = 22;

	public static void play(LivingEntity e, int anim, boolean mirror) {
		if (e instanceof ServerPlayer sp) {
			Gear5Network.sendAnim(sp, anim, mirror);
			return;
		}
		if (!NpcLuffyForms.isLuffy(e))
			return;
		// Ids 0–18 pass through unchanged; ids above G4_BARRAGE match no branch and play nothing,
		// and mirror only picks between the two pistol variants.
		if (anim < G4_PYTHON)
			NpcAnim.play(e, anim);
		else if (anim == G4_PYTHON)
			NpcAnim.set(e, mirror ? "punch_gomu_pistol2" : "punch_gomu_pistol1");
		else if (anim == G4_COBRA_COIL)
			NpcAnim.set(e, "energy_charge");
		else if (anim == G4_COBRA_THROW)
			NpcAnim.set(e, "punch_overhead");
		else if (anim == G4_BARRAGE)
			NpcAnim.set(e, "punch_gomu_gatling1");
	}

	public static void play(LivingEntity e, int anim) {
		play(e, anim, false);
	}
}
