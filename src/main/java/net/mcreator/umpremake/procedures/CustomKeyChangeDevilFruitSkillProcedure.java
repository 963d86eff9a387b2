/*
 * Steps the player's stored technique slot number forward or back and keeps stepping until the
 * slot resolves to a named technique for the held fruit item. Each pass of the scan runs every
 * fruit block; a block whose item matches maps the slot (21 to 30) to a translation key and cost.
 * Some slots are gated by advancement tiers, some by awakening state and one by an active effect.
 * "-----" marks an empty slot and makes the scan move on. The chosen slot is written back, synced,
 * and handed with its name, cost and two flags to TechniqueDecideProcedure.
 */
package net.mcreator.umpremake.procedures;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.mcreator.umpremake.advancement.AwakeningProgression;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.mcreator.umpremake.phoenix.PhoenixForm;
import net.mcreator.umpremake.phoenix.PhoenixFullSkills;
import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

/**
 * Holds one public entry point plus a private tier check; it keeps no state of its own, so
 * everything carried between calls lives in the player's capability variables.
 */
public class CustomKeyChangeDevilFruitSkillProcedure {
	/**
	 * Reads the slot from the capability, scans at most 30 candidate slots, then stores and
	 * applies the first slot that resolves. The direction of every step is decided by m_6047_() on
	 * the entity: true steps downward, false steps upward.
	 */
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		// If the capability is absent, a fresh default PlayerVariables is used so the scan can
		// still run, and the stored slot and sync then apply to that new instance.
		MinepieceModVariables.PlayerVariables playerVars = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(new MinepieceModVariables.PlayerVariables());

		// The fruit stack is read once before the loop, so every pass compares its item against
		// the same stack.
		ItemStack fruit = playerVars.PlayerDevilFruit.m_41777_();
		// The slot is kept as a double to match the stored variable and is cast to int in each
		// switch, so a fractional value is truncated before matching a case.
		double sel = playerVars.PlayerSelectNumber;
		/* step the selection unless the technique is locked */
		if (!playerVars.noChangeTechnique) {
			// With noChangeTechnique set, the first pass tests the current slot unchanged; the
			// scan still moves on if that slot turns out empty.
			sel = entity.m_6047_() ? sel - 1 : sel + 1;
		}
		 // sn, sc, sp and sph carry the result out of the loop. sn is not reset per pass, which is
		 // safe because any non-empty name ends the loop at once, so every later pass starts with
		 // "-----".
		 String sn = "-----";
		double sc = 0;
		boolean sp = false;
		boolean sph = false;
		// The 30-pass cap bounds the scan. If no slot resolves in that many steps, the last
		// stepped number is stored and "-----" is passed on, as for a Mochi Mochi fruit without
		// awakening 4, where no block here names any slot.
		for (int t = 0; t < 30; t++) {
			// Only the two flags are cleared per pass, so a flag set by an earlier empty slot
			// cannot leak into the slot finally chosen.
			sp = false;
			sph = false;

			/* === Ope Ope === */
			if (fruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_OPE_OPE.get()) {
				// Slots outside 21 to 28 fall to the empty default, leaving sn as "-----" so the
				// scan keeps stepping.
				switch ((int) sel) {
					default -> {
						break;
					}
					case 21 -> {
						sn = Component.m_237115_("Room").getString();
						sc = 300;
						// sp is set only by this Room slot in this method; every other slot passes
						// it as false.
						sp = true;
					}
					case 22 -> {
						sn = Component.m_237115_("Scalpel").getString();
						sc = 150;
						sph = true;
					}
					case 23 -> {
						// Tier gates use advancement ids in the "minepiece" namespace; a failed
						// gate writes "-----" and leaves sc untouched, which is harmless because
						// that pass does not end the loop.
						if (hasAdvancement(entity, "grade_30_m")) {
							sn = Component.m_237115_("Stone throwing").getString();
							sc = 100;
							sph = true;
						} else {
							sn = "-----";
						}
					}
					case 24 -> {
						if (hasAdvancement(entity, "grade_100_m")) {
							sn = Component.m_237115_("Counter shock").getString();
							sc = 200;
						} else {
							sn = "-----";
						}
					}
					case 25 -> {
						if (hasAdvancement(entity, "grade_100_m")) {
							sn = Component.m_237115_("Gamma knife").getString();
							sc = 350;
						} else {
							sn = "-----";
						}
					}
					case 26 -> {
						if (hasAdvancement(entity, "grade_300_m")) {
							sn = Component.m_237115_("Tact").getString();
							sc = 50;
						} else {
							sn = "-----";
						}
					}
					case 27 -> {
						if (hasAdvancement(entity, "grade_300_m")) {
							sn = Component.m_237115_("Shambles").getString();
							sc = 50;
						} else {
							sn = "-----";
						}
					}
					case 28 -> {
						if (hasAdvancement(entity, "grade_500_m")) {
							// Unlike the other slots, this name is a plain literal and does not go
							// through m_237115_.
							sn = "Tact Extension";
							sc = 100;
						} else {
							sn = "-----";
						}

					}

				}
			}

			/* === Zushi Zushi === */
			if (fruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_ZUSHI_ZUSHI.get()) {
				switch ((int) sel) {
					default -> {
					}
					case 21 -> {
						sn = Component.m_237115_("minepiece.technique.attack6").getString();
						sc = 100;
						sph = true;
					}
					case 22 -> {
						sn = Component.m_237115_("minepiece.technique.fujitora1").getString();
						sc = 150;
					}
					case 23 -> {
						if (hasAdvancement(entity, "grade_30_m")) {
							sn = Component.m_237115_("minepiece.technique.fujitora5").getString();
							sc = 200;
						} else {
							sn = "-----";
						}
					}
					case 24 -> {
						if (hasAdvancement(entity, "grade_100_m")) {
							sn = Component.m_237115_("minepiece.technique.fujitora2").getString();
							sc = 400;
						} else {
							sn = "-----";
						}
					}
					case 25 -> {
						if (hasAdvancement(entity, "grade_300_m")) {
							sn = Component.m_237115_("minepiece.technique.fujitora3").getString();
							sc = 600;
						} else {
							sn = "-----";
						}
					}
					case 26 -> {
						if (hasAdvancement(entity, "grade_500_m")) {
							sn = Component.m_237115_("minepiece.technique.fujitora4").getString();
							sc = 1250;
						} else {
							sn = "-----";
						}
					}
					case 27 -> {
						// Slot 27 is gated at grade_100_m while slot 26 needs grade_500_m, so a
						// player can reach slot 27 before slot 26.
						if (hasAdvancement(entity, "grade_100_m")) {
							sn = Component.m_237115_("umpremake.technique.zushi_gravity_flight").getString();
							sc = 200;
						} else {
							sn = "-----";
						}
					}
					case 28 -> {
						if (hasAdvancement(entity, "grade_300_m")) {
							sn = Component.m_237115_("umpremake.technique.zushi_terrain_tear").getString();
							sc = 500;
						} else {
							sn = "-----";
						}
					}

				}
			}

			

			/* === Tori Tori Phoenix === */
			if (fruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_TORI_TORI_PHOENIX.get()) {
				// Whether the form is full is checked once per pass; a full form replaces each
				// name with PhoenixFullSkills.moveName for the same slot number, while costs stay
				// the same except for slot 29.
				boolean full = (entity instanceof LivingEntity le) && PhoenixForm.isFull(le);
				// Slots 24 and 27 have no case here, so they resolve empty and are always skipped
				// for this fruit.
				switch ((int) sel) {
					default -> {
					}
					case 21 -> {
						sn = full ? PhoenixFullSkills.moveName(21)
								: Component.m_237115_("Phoenix Attack Speed").getString();
						sc = 50;
						sph = true;
					}
					case 22 -> {
						sn = full ? PhoenixFullSkills.moveName(22)
								: Component.m_237115_("Ongle").getString();
						sc = 100;
					}
					case 23 -> {
						if (hasAdvancement(entity, "grade_30_m")) {
							sn = full ? PhoenixFullSkills.moveName(23)
									: Component.m_237115_("Blue Bird").getString();
							sc = 150;
						} else {
							sn = "-----";
						}
					}
					case 25 -> {
						if (hasAdvancement(entity, "grade_100_m")) {
							sn = full ? PhoenixFullSkills.moveName(25)
									: Component.m_237115_("Marco Tornado").getString();
							sc = 200;
						} else { sn = "-----"; }
					}
					case 26 -> {
						if (hasAdvancement(entity, "grade_100_m")) {
							sn = full ? PhoenixFullSkills.moveName(26)
									: Component.m_237115_("Phoenix Flare").getString();
							sc = 300;
						} else { sn = "-----"; }
					}
					case 28 -> {
						if (hasAdvancement(entity, "grade_300_m")) {
							sn = full ? PhoenixFullSkills.moveName(28)
									: Component.m_237115_("Hoo In").getString();
							sc = 250;
						} else { sn = "-----"; }
					}
					case 29 -> {
						if (hasAdvancement(entity, "grade_500_m")) {
							sn = full ? PhoenixFullSkills.moveName(29)
									: Component.m_237115_("Fujiazami").getString();
							// Full form doubles this slot's cost: 700 instead of 350.
							sc = full ? 700 : 350;
						} else { sn = "-----"; }
					}
				}
			}

			/* === Ito Ito === */
			if (fruit.m_41720_() == umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get()) {
				// This plain Ito block always runs for the Ito item; slots 21 and 22 have no gate,
				// so the Ito range 21 to 29 always contains a named slot.
				switch ((int) sel) {
					default -> {
					}
					case 21 -> {
						sn = Component.m_237115_("umpremake.technique.ito_string_bullet").getString();
						sc = 100;
					}
					case 22 -> {
						sn = Component.m_237115_("umpremake.technique.ito_string_cage").getString();
						sc = 250;
					}
					case 23 -> {
						if (hasAdvancement(entity, "grade_30_m")) {
							sn = Component.m_237115_("umpremake.technique.ito_string_cage_prison").getString();
							sc = 400;
						} else { sn = "-----"; }
					}
					case 24 -> {
						if (hasAdvancement(entity, "grade_100_m")) {
							sn = Component.m_237115_("umpremake.technique.ito_overheat").getString();
							sc = 350;
						} else { sn = "-----"; }
					}
					case 25 -> {
						if (hasAdvancement(entity, "grade_100_m")) {
							sn = Component.m_237115_("umpremake.technique.ito_string_clone").getString();
							sc = 400;
						} else { sn = "-----"; }
					}
					case 26 -> {
						if (hasAdvancement(entity, "grade_300_m")) {
							sn = Component.m_237115_("umpremake.technique.ito_scorching_wave").getString();
							sc = 550;
						} else { sn = "-----"; }
					}
					case 27 -> {
						if (hasAdvancement(entity, "grade_300_m")) {
							sn = Component.m_237115_("umpremake.technique.ito_goshikito").getString();
							sc = 450;
						} else { sn = "-----"; }
					}
					case 28 -> {
						if (hasAdvancement(entity, "grade_500_m")) {
							sn = Component.m_237115_("umpremake.technique.ito_scorching_burst").getString();
							sc = 650;
						} else { sn = "-----"; }
					}
					case 29 -> {
						if (hasAdvancement(entity, "grade_500_m")) {
							sn = Component.m_237115_("umpremake.technique.ito_dome_prison").getString();
							sc = 1000;
						} else { sn = "-----"; }
					}
				}
			}

			/* === Doru Doru === */
			if (fruit.m_41720_() == umpremakeModItems.ITEM_DEVIL_FRUIT_DORU_DORU.get()) {
				switch ((int) sel) {
					default -> {
					}
					case 21 -> {
						sn = Component.m_237115_("umpremake.technique.doru_candle_lock").getString();
						sc = 250;
						sph = true;
					}
					case 22 -> {
						sn = Component.m_237115_("umpremake.technique.doru_wax_sword_ken").getString();
						sc = 280;
						sph = true;
					}
					case 23 -> {
						sn = Component.m_237115_("umpremake.technique.doru_candle_champion").getString();
						sc = 750;
					}
					// Slots 24 to 29 set the empty marker explicitly; the effect is the same as
					// the default case, and the scan steps past them.
					case 24 -> { sn = "-----"; sc = 0; }
					case 25 -> { sn = "-----"; sc = 0; }
					case 26 -> { sn = "-----"; sc = 0; }
					case 27 -> { sn = "-----"; sc = 0; }
					case 28 -> { sn = "-----"; sc = 0; }
					case 29 -> { sn = "-----"; sc = 0; }
				}
			}

			/* === Goe Goe === */
			if (fruit.m_41720_() == umpremakeModItems.ITEM_DEVIL_FRUIT_GOE_GOE.get()) {
				switch ((int) sel) {
					default -> {
					}
					case 21 -> {
						sn = Component.m_237115_("umpremake.technique.goe_beam").getString();
						sc = 200;
						sph = true;
					}
					case 22 -> {
						sn = Component.m_237115_("umpremake.technique.goe_nova").getString();
						sc = 350;
						sph = true;
					}
					case 23 -> {
						sn = Component.m_237115_("umpremake.technique.goe_barrier").getString();
						sc = 400;
						sph = true;
					}
					case 24 -> {
						sn = Component.m_237115_("umpremake.technique.goe_cry").getString();
						sc = 50;
					}
				}
			}

			/* === Raki Raki === */
			if (fruit.m_41720_() == umpremakeModItems.ITEM_DEVIL_FRUIT_RAKI_RAKI.get()) {
				switch ((int) sel) {
					default -> {
					}
					case 21 -> {
						sn = Component.m_237115_("umpremake.technique.raki_lucky_touch").getString();
						sc = 150;
						sph = true;
					}
					// Slot 22 is explicitly empty, so scanning from 21 upward lands on 23 in the
					// next pass.
					case 22 -> { sn = "-----"; sc = 0; }
					case 23 -> {
						sn = Component.m_237115_("umpremake.technique.raki_jackpot").getString();
						sc = 500;
					}
				}
			}

			/* === Soru Soru === */
			if (fruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_SORU_SORU.get()) {
				switch ((int) sel) {
					default -> {
					}
					case 21 -> {
						sn = Component.m_237115_("minepiece.technique.attack7").getString();
						// Both starting slots cost 0 and set sph.
						sc = 0;
						sph = true;
					}
					case 22 -> {
						sn = Component.m_237115_("minepiece.technique.attack9").getString();
						sc = 0;
						sph = true;
					}
					case 23 -> {
						if (hasAdvancement(entity, "grade_30_m")) {
							sn = Component.m_237115_("minepiece.technique.soru_1").getString();
							sc = 200;
						} else {
							sn = "-----";
						}
					}
					case 24 -> {
						if (hasAdvancement(entity, "grade_100_m")) {
							sn = Component.m_237115_("minepiece.technique.soru_2").getString();
							sc = 250;
						} else {
							sn = "-----";
						}
					}
					case 25 -> {
						if (hasAdvancement(entity, "grade_100_m")) {
							sn = Component.m_237115_("minepiece.technique.soru_3").getString();
							sc = 200;
						} else {
							sn = "-----";
						}
					}
					case 26 -> {
						if (hasAdvancement(entity, "grade_300_m")) {
							sn = Component.m_237115_("minepiece.technique.soru_4").getString();
							sc = 350;
						} else {
							sn = "-----";
						}
					}
					case 27 -> {
						if (hasAdvancement(entity, "grade_300_m")) {
							sn = Component.m_237115_("minepiece.technique.soru_5").getString();
							sc = 300;
						} else {
							sn = "-----";
						}
					}
					case 28 -> {
						if (hasAdvancement(entity, "grade_500_m")) {
							sn = Component.m_237115_("umpremake.technique.soru_soul_pocus").getString();
							sc = 400;
						} else {
							sn = "-----";
						}
					}

				}
			}

			/* === Goro Goro === */
			if (fruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_GORO_GORO.get()) {
				switch ((int) sel) {
					default -> {
					}
					case 21 -> {
						sn = Component.m_237115_("minepiece.technique.goro_goro_1").getString();
						sc = 200;
					}
					case 22 -> {
						sn = Component.m_237115_("minepiece.technique.goro_goro_2").getString();
						sc = 400;
					}
					case 23 -> {
						sn = Component.m_237115_("minepiece.technique.goro_goro_3").getString();
						sc = 400;
					}
					// Slot 24 has no case, so it is skipped like the other unmatched slots.
					case 25 -> {
						sn = Component.m_237115_("minepiece.technique.goro_goro_5").getString();
						sc = 800;
					}
					case 26 -> {
						sn = "-----";
						sc = 0;
					}
					case 29 -> {
						// Slot 29 resolves only when MAMARAGAN is registered and the entity
						// currently has it; otherwise sn is left as "-----" and the scan
						// continues.
						if ((entity instanceof LivingEntity _le9 && MinepieceModMobEffects.MAMARAGAN != null
								&& _le9.m_21023_(MinepieceModMobEffects.MAMARAGAN.get()))) {
							sn = Component.m_237115_("minepiece.technique.goro_goro_9").getString();
							sc = 1500;
						}
					}

				}
			}

			/* === Mera Mera Awakening === */
			if (AwakeningProgression.isActive(entity, 1) && fruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_MERA_MERA.get()) {
				switch ((int) sel) {
					default -> {
					}
					case 21 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_mera_kagero").getString();
						sc = 180;
					}
					case 22 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_mera_hiken").getString();
						sc = 280;
					}
					case 23 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_mera_hotarubi").getString();
						sc = 180;
					}
					case 24 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_mera_hibashira").getString();
						sc = 420;
					}
					case 25 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_mera_higan").getString();
						sc = 300;
					}
					case 26 -> {
						sn = "-----";
						sc = 0;
					}
					case 28 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_mera_kaen_ryuo").getString();
						sc = 520;
					}
					case 29 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_mera_daienkai").getString();
						sc = 1500;
					}
				}
			}

			/* === Gura Gura Awakening === */
			if (AwakeningProgression.isActive(entity, 2) && fruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_GURA_GURA.get()) {
				switch ((int) sel) {
					default -> {
					}
					case 21 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_gura_sweep").getString();
						sc = 150;
						sph = true;
					}
					case 22 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_gura_overhead").getString();
						sc = 200;
						sph = true;
					}
					case 25 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_gura_gekishin").getString();
						sc = 600;
					}
					case 26 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_gura_kabutowari").getString();
						sc = 500;
					}
					case 27 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_gura_tenchi").getString();
						sc = 700;
					}
					case 28 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_gura_kaishin").getString();
						sc = 1400;
					}
					case 29 -> {
						sn = "-----";
						sc = 0;
					}
				}
			}

			/* === Ito Ito Awakening === */
			if (AwakeningProgression.isActive(entity, 3) && fruit.m_41720_() == umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get()) {
				// This block runs after the plain Ito block, so with awakening 3 active its
				// assignments overwrite sn and sc for every slot from 21 to 29.
				switch ((int) sel) {
					default -> {
					}
					case 21 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_ito_stitch").getString();
						sc = 180;
					}
					case 22 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_ito_volley").getString();
						sc = 380;
					}
					case 23 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_ito_weave").getString();
						sc = 560;
					}
					case 24 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_ito_maxburn").getString();
						sc = 500;
					}
					case 25 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_ito_puppet").getString();
						sc = 560;
					}
					case 26 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_ito_wave").getString();
						sc = 720;
					}
					case 27 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_ito_echo").getString();
						sc = 620;
					}
					case 28 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_ito_maxburst").getString();
						sc = 850;
					}
					case 29 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_ito_birdcage").getString();
						sc = 1400;
					}
				}
			}

			/* === Mochi Mochi Awakening === */
			if (AwakeningProgression.isActive(entity, 4) && fruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_MOCHI_MOCHI.get()) {
				switch ((int) sel) {
					default -> {
					}
					case 21 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_mochi_tsuki").getString();
						sc = 180;
						sph = true;
					}
					case 22 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_mochi_kaku").getString();
						sc = 380;
						sph = true;
					}
					case 23 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_mochi_yanagi").getString();
						sc = 560;
						sph = true;
					}
					case 24 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_mochi_yaki").getString();
						sc = 500;
					}
					case 25 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_mochi_no_sekai").getString();
						sc = 1200;
					}
					case 26 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_mochi_nagare").getString();
						sc = 600;
					}
					case 27 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_mochi_amadare").getString();
						sc = 800;
					}
					case 28 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_mochi_edged").getString();
						sc = 850;
						sph = true;
					}
					case 29 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_mochi_donuts").getString();
						sc = 650;
					}
					// Slot 30 is reachable only because the wrap rule below raises Mochi Mochi's
					// upper bound to 30.
					case 30 -> {
						sn = Component.m_237115_("umpremake.technique.awaken_mochi_ginchaku").getString();
						sc = 2000;
					}
				}
			}

			// Slot 1 is the fallback for every fruit: if nothing named it, it becomes
			// "minepiece.technique.attack" plus Math.round(1 + 1), i.e. the key
			// "minepiece.technique.attack2", with sph set and cost 0. Slots 0 and 2 get no such
			// fallback.
			if ((sel == 1) && sn.equals("-----")) {
				sn = Component.m_237115_("minepiece.technique.attack" + (Math.round(sel + 1))).getString();
				sph = true;
				sc = 0;
			}

			/* decision: if this slot is populated, apply; else scroll onward */
			if (!(sn.equals("-----"))) {
				break;
			}
			// The next candidate moves in the same direction as the first step, so a downward scan
			// keeps searching downward.
			sel = entity.m_6047_() ? sel - 1 : sel + 1;
			/* ito and mochi only cycle through 21..maxSlot */
			if (fruit.m_41720_() == umpremakeModItems.ITEM_DEVIL_FRUIT_ITO_ITO.get()
					|| fruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_MOCHI_MOCHI.get()) {
				// Ito Ito scans 21 to 29 and Mochi Mochi 21 to 30; slots 0 to 2 are never visited
				// for these items.
				double maxSlot = fruit.m_41720_() == MinepieceModItems.ITEM_DEVIL_FRUIT_MOCHI_MOCHI.get() ? 30.0 : 29.0;
				// When stepping down from 21 to 20, the scan wraps to maxSlot, for example 29 for
				// Ito Ito. When stepping up from a low slot such as 1 to 2, it jumps to 21.
				if (sel < 21) sel = entity.m_6047_() ? maxSlot : 21;
				// Stepping up past the top wraps to 21, for example 29 to 30 to 21 for Ito Ito and
				// 30 to 31 to 21 for Mochi Mochi.
				if (sel > maxSlot) sel = 21;
			} else {
				/* wrap 0..30 and skip the unused slots 3..20 */
				if (sel < 0)
					sel = 30;
				else if (sel > 30)
					sel = 0;
				else if (sel > 2 && sel < 21)
					sel = entity.m_6047_() ? 2 : 21;
			}

		}

		// The slot is stored before syncing so the synced variables carry the final slot, and the
		// decision call below receives the same value.
		playerVars.PlayerSelectNumber = sel;
		// Sync runs even when the scan found nothing, so the last stepped number is still stored.
		playerVars.syncPlayerVariables(entity);
		// The sp flag, the sph flag, the cost and the name all come from the pass that ended the
		// loop, or from the last pass if none resolved.
		TechniqueDecideProcedure.execute(entity, sp, sph, sc, sel, sn);
	}

	/**
	 * A Player whose m_150110_().f_35937_ flag is set passes every tier. Otherwise only a
	 * ServerPlayer can pass, by holding the "minepiece:" + id advancement; every other entity gets
	 * false. An id with no loaded advancement also returns false rather than failing.
	 */
	private static boolean hasAdvancement(Entity entity, String id) {
		if (entity instanceof Player p && p.m_150110_().f_35937_)
			return true;
		if (entity instanceof ServerPlayer sp) {
			Advancement adv = sp.f_8924_.m_129889_()
					.m_136041_(new ResourceLocation("minepiece", id));
			return adv != null && sp.m_8960_().m_135996_(adv).m_8193_();
		}
		return false;
	}
}
