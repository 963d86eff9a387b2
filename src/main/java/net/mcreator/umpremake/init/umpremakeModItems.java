/*
 * Registers the mod's items under the "umpremake" namespace and builds one creative tab that lists
 * them along with blocks and a book item held in other classes. Most entries only pass a property
 * chain to a constructor or build an item class defined elsewhere. The heart item is an anonymous
 * Item subclass with its own behaviour, all driven by keys in the stack's tag: "target_entity_id"
 * and "target_name" control a timed heartbeat while the item is held, its display name, its status
 * tooltip, and the clearing of marker keys on the target when the dropped item entity goes away.
 * Both DeferredRegister fields only take effect once registered to a mod event bus. Every
 * RegistryObject.get() here sits inside a supplier or builder lambda, so it runs after
 * registration rather than when the class loads.
 */
package net.mcreator.umpremake.init;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.umpremake.item.ArmamentHakiTonicItem;
import net.mcreator.umpremake.item.ConquerorHakiTonicItem;
import net.mcreator.umpremake.item.DoflamingoSummonItem;
import net.mcreator.umpremake.item.ImuSpawnEggItem;
import net.mcreator.umpremake.item.ItemDevilFruitDoruDoruItem;
import net.mcreator.umpremake.item.ItemDevilFruitGoeGoeItem;
import net.mcreator.umpremake.item.ItemDevilFruitItoItoItem;
import net.mcreator.umpremake.item.ItemDevilFruitNikaItem;
import net.mcreator.umpremake.item.ItemDevilFruitRakiRakiItem;
import net.mcreator.umpremake.item.MarineChallengeItem;
import net.mcreator.umpremake.item.ObservationHakiTonicItem;
import net.mcreator.umpremake.item.PirateChallengeItem;
import net.mcreator.umpremake.item.SoulCreatureEggItem;
import net.mcreator.umpremake.item.SoulFragmentItem;
import net.mcreator.umpremake.item.SummonEldersItem;
import net.mcreator.umpremake.item.SummonEnelItem;
import net.mcreator.umpremake.item.SummonImuItem;
import net.mcreator.umpremake.item.WarlordInvitationItem;
import net.mcreator.umpremake.procedures.OpeOpeHeartCrushProcedure;
import net.mcreator.umpremake.sabaody.SabaodyBlocks;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static registry handles and no instance state.
 */
public class umpremakeModItems {
	/**
	 * Each ITEMS.register call below stores a supplier, so the item objects are built when the
	 * registry fires, not when this class initialises.
	 */
	public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "umpremake");

	// support items
	public static final RegistryObject<Item> MESS_HEART = ITEMS.register("mess_heart",() -> new Item(new Item.Properties()
			.m_41487_(1)
			.m_41497_(Rarity.EPIC)
			.m_41486_()) {
		// Ticks since the last heartbeat, kept per stack
		private final Map<ItemStack, Integer> heartbeatTimers = Collections.synchronizedMap(new WeakHashMap<>());

		// On the branch where world.m_5776_() is false, the held stack goes to
		// OpeOpeHeartCrushProcedure.execute and the m_19096_ holder is returned. The other branch
		// leaves the stack untouched and returns m_19090_. Whatever happens to the heart on use is
		// decided by that procedure.
		@Override
		public InteractionResultHolder<ItemStack> m_7203_(Level world, Player entity, InteractionHand hand) {
			ItemStack itemstack = entity.m_21120_(hand);
			if (!world.m_5776_()) {
				OpeOpeHeartCrushProcedure.execute(world, entity, itemstack);
				return InteractionResultHolder.m_19096_(itemstack);
			}
			return InteractionResultHolder.m_19090_(itemstack);
		}

		// Runs on each inventory tick and keeps a countdown for each stack in heartbeatTimers. The
		// count only rises while the heart is in a hand, bound to a nonzero id, and
		// world.m_5776_() is false; any other tick resets it to 0. A beat fires at 40, and the
		// counter is then set by distance: 0 when far, 20 within 10 blocks, 30 within 5. The next
		// beat therefore comes after 40, 20 or 10 more qualifying ticks. Example: a target 4
		// blocks away gives 16, which is under 25, so the counter becomes 30 and beats come every
		// 10 ticks.
		@Override
		public void m_6883_(ItemStack stack, Level world, Entity entity, int slot, boolean selected) {
			super.m_6883_(stack, world, entity, slot, selected);

			// Only players are tracked, so other holders never get a map entry.
			if (entity instanceof Player player) {
				// A stack with no entry yet starts from 0, so its first beat needs 40 qualifying
				// ticks.
				int heartbeatTimer = heartbeatTimers.getOrDefault(stack, 0);
				// This compares references, so only the exact stack object sitting in a hand slot
				// counts. An equal copy would not.
				boolean holdingHeart = player.m_21205_() == stack || player.m_21206_() == stack;
				// A stored id of 0 counts as unbound here. The foil check in m_5812_ only tests
				// that the key exists, so such a stack still shows the foil glint but never beats.
				boolean hasTarget = stack.m_41782_() && stack.m_41783_().m_128441_("target_entity_id") && stack.m_41783_().m_128451_("target_entity_id") != 0;
				if (holdingHeart && hasTarget && !world.m_5776_()) {
					heartbeatTimer++;
					// The check is >= rather than ==, so if the sound lookup returns null the
					// counter keeps climbing past 40 and the lookup is retried on every later
					// tick.
					if (heartbeatTimer >= 40) {
						// The ResourceLocation has no namespace prefix, so it resolves in the
						// default "minecraft" namespace.
						SoundEvent beatSound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.warden.heartbeat"));
						if (beatSound != null) {
							// The counter is reset first as a fallback; the distance branches
							// below then overwrite it whenever the target is still alive.
							heartbeatTimer = 0;
							world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), beatSound, SoundSource.AMBIENT, 0.5f, 1.0f);

							// Spawn a ring of particles around the player
							if (world instanceof ServerLevel serverLevel) {
								// Create a circular burst around the player's position
								double radius = 0.5;
								// Eight points are spaced 45 degrees apart at radius 0.5. For
								// example, i = 2 gives angle pi/2, which puts that particle at
								// offset (0, 0.5) one block above the player's position.
								int particleCount = 8;
								for (int i = 0; i < particleCount; i++) {
									// The cast happens before the division; otherwise i /
									// particleCount would be integer division and yield 0 for
									// every i below 8.
									double angle = (double) i / particleCount * Math.PI * 2;
									double offsetX = Math.cos(angle) * radius;
									double offsetZ = Math.sin(angle) * radius;
									// Each point spawns a single particle with zero spread and
									// zero speed, so the ring keeps its shape.
									serverLevel.m_8767_(ParticleTypes.f_123750_,
										player.m_20185_() + offsetX,
										player.m_20186_() + 1.0,
										player.m_20189_() + offsetZ,
										1, 0, 0, 0, 0);
								}
							}

							// Check if target is still alive and update heartbeat intensity
							int targetId = stack.m_41783_().m_128451_("target_entity_id");
							// The id is resolved in the holder's own world. An id that isn't
							// present there, for example because the target is in another world,
							// falls into the "gone" branch below.
							Entity target = world.m_6815_(targetId);
							// The stored id is looked up again on every beat, so the heart reacts
							// as soon as the target dies or leaves.
							if (target != null && target.m_6084_()) {
								// Update heartbeat intensity based on distance
								if (!stack.m_41783_().m_128441_("heartbeat_intensity")) {
									// This seed is always overwritten just below, because both the
									// near branch and the far branch write heartbeat_intensity.
									stack.m_41783_().m_128405_("heartbeat_intensity", 1);
								}

								// Calculate squared distance to target
								double distance = player.m_20280_(target);
								// 100 and 25 are the squares of 10 and 5 blocks, so no square root
								// is needed for the comparison.
								if (distance < 100.0) { // Within 10 blocks
									heartbeatTimer = 20; // Faster beating when close
									stack.m_41783_().m_128405_("heartbeat_intensity", 2);
									// This check is nested because anything under 25 is also under
									// 100; the inner values overwrite the outer ones, so intensity
									// ends at 3 and the counter at 30.
									if (distance < 25.0) { // Within 5 blocks
										heartbeatTimer = 30; // Even faster when very close
										stack.m_41783_().m_128405_("heartbeat_intensity", 3);

										// Add stronger particle effects when very close
										if (world instanceof ServerLevel serverLevel) {
											serverLevel.m_8767_(ParticleTypes.f_175830_,
												player.m_20185_(),
												player.m_20186_() + 1.0,
												player.m_20189_(),
												3, 0.3, 0.3, 0.3, 0.1);
										}
									}
								} else {
									// Reset to normal heartbeat if far away
									heartbeatTimer = 0;
									// When far away the counter goes back to 0, so the next beat
									// needs the full 40 ticks.
									stack.m_41783_().m_128405_("heartbeat_intensity", 1);
								}

								// Store the last known distance
								stack.m_41783_().m_128347_("last_distance", Math.sqrt(distance));
							} else {
								// Target is gone, set intensity to 0
								stack.m_41783_().m_128405_("heartbeat_intensity", 0);

								// Add a final heartbeat effect
								if (world instanceof ServerLevel serverLevel) {
									// The id stays in the tag, so the heart still counts as bound.
									// While held, it keeps beating every 40 ticks and repeats this
									// five-particle burst each time, with intensity staying at 0.
									serverLevel.m_8767_(ParticleTypes.f_123762_,
										player.m_20185_(),
										player.m_20186_() + 1.0,
										player.m_20189_(),
										5, 0.3, 0.3, 0.3, 0.05);
								}
							}
						}
					}
				} else {
					// Lowering the heart, losing the binding, or running where m_5776_() is true
					// discards any partial progress toward the next beat.
					heartbeatTimer = 0;
				}
				// The counter is written back on every player tick, so the next tick resumes from
				// this value.
				heartbeatTimers.put(stack, heartbeatTimer);
			}
		}

		// Returns true whenever the id key exists, whatever its value, including 0.
		@Override
		public boolean m_5812_(ItemStack stack) {
			return stack.m_41782_() && stack.m_41783_().m_128441_("target_entity_id");
		}

		// Name the heart after its owner
		@Override
		public Component m_7626_(ItemStack stack) {
			// The § sequences are formatting codes placed inside the text, so the name carries its
			// own colour and does not come from a language key.
			if (stack.m_41782_() && stack.m_41783_().m_128441_("target_name")) {
				String targetName = stack.m_41783_().m_128461_("target_name");
				return Component.m_237113_("§c" + targetName + "'s Beating Heart");
			}
			return Component.m_237113_("§cMess Heart");
		}

		// Status lines appear only when target_name is present. The liveness and pulse lines also
		// need target_entity_id. The usage hints at the end are always added.
		@Override
		public void m_7373_(ItemStack stack, Level world, List<Component> tooltip, TooltipFlag flag) {
			super.m_7373_(stack, world, tooltip, flag);

			if (stack.m_41782_() && stack.m_41783_().m_128441_("target_name")) {
				String targetName = stack.m_41783_().m_128461_("target_name");
				tooltip.add(Component.m_237113_("§7Owner: §c" + targetName));

				// Check if the entity is still alive
				if (stack.m_41783_().m_128441_("target_entity_id")) {
					int targetId = stack.m_41783_().m_128451_("target_entity_id");
					// The target is resolved on each tooltip build, so the status follows the
					// entity's current state rather than anything cached in the tag.
					Entity target = world.m_6815_(targetId);

					if (target != null && target.m_6084_()) {
						tooltip.add(Component.m_237113_("§a§l<3 Still beating"));

						// Show heartbeat intensity if available
						if (stack.m_41783_().m_128441_("heartbeat_intensity")) {
							// Maps 1 to Steady, 2 to Quick and 3 to Rapid; any other value falls
							// to Faint. The value 0 is only written when the target is missing, so
							// it shows here only if that id later resolves to a live entity again.
							int intensity = stack.m_41783_().m_128451_("heartbeat_intensity");
							switch (intensity) {
								case 1:
									tooltip.add(Component.m_237113_("§7Pulse: §aSteady"));
									break;
								case 2:
									tooltip.add(Component.m_237113_("§7Pulse: §eQuick - Target nearby"));
									break;
								case 3:
									tooltip.add(Component.m_237113_("§7Pulse: §c§lRAPID - Target very close!"));
									break;
								default:
									tooltip.add(Component.m_237113_("§7Pulse: §8Faint"));
							}
						}

						// Show dimension information
						if (target.m_9236_() == world) {
							tooltip.add(Component.m_237113_("§7Location: §aSame dimension"));
						} else {
							tooltip.add(Component.m_237113_("§7Location: §8Different dimension"));
						}
					} else {
						tooltip.add(Component.m_237113_("§8§l[X] Heart stopped beating"));
						tooltip.add(Component.m_237113_("§7The connection has been lost..."));
					}
				}
			} else {
				tooltip.add(Component.m_237113_("§8§oNot bound to any creature"));
			}

			// An empty line separates the status lines from the usage hints.
			tooltip.add(Component.m_237113_(""));
			tooltip.add(Component.m_237113_("§7Right-click: §cCrush the heart"));
			tooltip.add(Component.m_237113_("§8Emits a faint heartbeat sound while held"));
		}

		// Runs when the item entity is destroyed
		@Override
		public void m_142023_(ItemEntity itemEntity) {
			// Runs as the dropped heart's entity goes away. It reads the stack, finds the target
			// in the item entity's level, and removes the "heart_extracted" and "heart_extractor"
			// keys from the target's persistent data. If the target can't be found in that level,
			// the markers stay on it.
			ItemStack stack = itemEntity.m_32055_();
			if (stack.m_41782_() && stack.m_41783_().m_128441_("target_entity_id")) {
				// Get the original entity
				int targetId = stack.m_41783_().m_128451_("target_entity_id");
				Entity target = itemEntity.m_9236_().m_6815_(targetId);
				if (target != null) {
					// Clear the extraction markers
					target.getPersistentData().m_128473_("heart_extracted");
					target.getPersistentData().m_128473_("heart_extractor");
				}
			}
			// The parent handler runs only after the markers are cleared.
			super.m_142023_(itemEntity);
		}
	});
	/**
	 * Stackable to the value passed to m_41487_, unlike the heart and the summon items, which pass
	 * 1.
	 */
	public static final RegistryObject<Item> SOUL_FRAGMENT = ITEMS.register("soul_fragment",() -> new SoulFragmentItem(new Item.Properties()
			.m_41487_(16)
			.m_41497_(Rarity.UNCOMMON)));
	public static final RegistryObject<Item> SOUL_CREATURE_EGG = ITEMS.register("soul_creature_egg",() -> new SoulCreatureEggItem(new Item.Properties()
			.m_41487_(1)
			.m_41497_(Rarity.RARE)));
	/**
	 * The four summon items share the same three-call property chain and differ only in the class
	 * they build.
	 */
	public static final RegistryObject<Item> SUMMON_IMU = ITEMS.register("summon_imu",() -> new SummonImuItem(new Item.Properties()
			.m_41487_(1)
			.m_41497_(Rarity.EPIC)
			.m_41486_()));
	public static final RegistryObject<Item> SUMMON_ELDERS = ITEMS.register("summon_elders",() -> new SummonEldersItem(new Item.Properties()
			.m_41487_(1)
			.m_41497_(Rarity.EPIC)
			.m_41486_()));
	public static final RegistryObject<Item> SUMMON_ENEL = ITEMS.register("summon_enel",() -> new SummonEnelItem(new Item.Properties()
			.m_41487_(1)
			.m_41497_(Rarity.EPIC)
			.m_41486_()));
	public static final RegistryObject<Item> SUMMON_DOFLAMINGO = ITEMS.register("summon_doflamingo",() -> new DoflamingoSummonItem(new Item.Properties()
			.m_41487_(1)
			.m_41497_(Rarity.EPIC)
			.m_41486_()));
	/**
	 * These three constructors take no arguments, so their classes set up their own properties.
	 */
	public static final RegistryObject<Item> WARLORD_INVITATION = ITEMS.register("warlord_invitation",() -> new WarlordInvitationItem());
	public static final RegistryObject<Item> MARINE_CHALLENGE = ITEMS.register("marine_challenge",() -> new MarineChallengeItem());
	public static final RegistryObject<Item> PIRATE_CHALLENGE = ITEMS.register("pirate_challenge",() -> new PirateChallengeItem());
	// Devil fruit items
	public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_ITO_ITO = ITEMS.register("item_devil_fruit_ito_ito",
		() -> new ItemDevilFruitItoItoItem());
	/**
	 * Each devil fruit is built through a no-argument constructor, so its properties live in its
	 * own class.
	 */
	public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_DORU_DORU = ITEMS.register("item_devil_fruit_doru_doru",
		() -> new ItemDevilFruitDoruDoruItem());
	public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_GOE_GOE = ITEMS.register("item_devil_fruit_goe_goe",
		() -> new ItemDevilFruitGoeGoeItem());
	public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_RAKI_RAKI = ITEMS.register("item_devil_fruit_raki_raki",
		() -> new ItemDevilFruitRakiRakiItem());
	public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_NIKA = ITEMS.register("item_devil_fruit_nika",
		() -> new ItemDevilFruitNikaItem());
	// Haki tonic items
	public static final RegistryObject<Item> HAKI_TONIC_ARMAMENT = ITEMS.register("haki_tonic_armament",
		ArmamentHakiTonicItem::new);
	/**
	 * A method reference works as the supplier here because the tonic classes have no-argument
	 * constructors.
	 */
	public static final RegistryObject<Item> HAKI_TONIC_OBSERVATION = ITEMS.register("haki_tonic_observation",
		ObservationHakiTonicItem::new);
	public static final RegistryObject<Item> HAKI_TONIC_CONQUEROR = ITEMS.register("haki_tonic_conqueror",
		ConquerorHakiTonicItem::new);
	// Sabaody Spawn Eggs
	public static final RegistryObject<Item> SABAODY_CIVILIAN_SPAWN_EGG = ITEMS.register("sabaody_civilian_spawn_egg",
		() -> new ForgeSpawnEggItem(umpremakeModEntities.SABAODY_CIVILIAN, 0x3FB86A, 0xE8C27A, new Item.Properties()));
	// Sabaody Whistle
	public static final RegistryObject<Item> SABAODY_WHISTLE = ITEMS.register("sabaody_whistle",
		() -> new Item(new Item.Properties().m_41487_(1)));
	// Sea Monster Spawn Eggs
	public static final RegistryObject<Item> COBRA_KING_SPAWN_EGG = ITEMS.register("cobra_king_spawn_egg",
		() -> new ForgeSpawnEggItem(umpremakeModEntities.COBRA_KING, 0x3C923A, 0xE2D644, new Item.Properties()));
	/**
	 * ForgeSpawnEggItem takes the entity RegistryObject rather than a resolved type, so the egg
	 * can be registered before the entities are. The two hex values are the egg's two colours.
	 */
	public static final RegistryObject<Item> LORD_OF_THE_COAST_SPAWN_EGG = ITEMS.register("lord_of_the_coast_spawn_egg",
		() -> new ForgeSpawnEggItem(umpremakeModEntities.LORD_OF_THE_COAST, 0x24685A, 0xE0862C, new Item.Properties()));
	public static final RegistryObject<Item> STORM_EEL_SPAWN_EGG = ITEMS.register("storm_eel_spawn_egg",
		() -> new ForgeSpawnEggItem(umpremakeModEntities.STORM_EEL, 0x14141E, 0xF4D62C, new Item.Properties()));
	public static final RegistryObject<Item> LEVIATHAN_SPAWN_EGG = ITEMS.register("leviathan_spawn_egg",
		() -> new ForgeSpawnEggItem(umpremakeModEntities.LEVIATHAN, 0x8C1C24, 0xD6C8A8, new Item.Properties()));
	public static final RegistryObject<Item> MEGA_SHARK_SPAWN_EGG = ITEMS.register("mega_shark_spawn_egg",
		() -> new ForgeSpawnEggItem(umpremakeModEntities.MEGA_SHARK, 0x6A7686, 0xECEFF3, new Item.Properties()));
	// Fish Spawn Eggs
	public static final RegistryObject<Item> ANGLERFISH_SPAWN_EGG = ITEMS.register("anglerfish_spawn_egg",
		() -> new ForgeSpawnEggItem(umpremakeModEntities.ANGLERFISH, 0x46302A, 0x96FFEB, new Item.Properties()));
	public static final RegistryObject<Item> SWORDFISH_SPAWN_EGG = ITEMS.register("swordfish_spawn_egg",
		() -> new ForgeSpawnEggItem(umpremakeModEntities.SWORDFISH, 0x1E408A, 0xCDD6E6, new Item.Properties()));
	public static final RegistryObject<Item> PIRANHA_SPAWN_EGG = ITEMS.register("piranha_spawn_egg",
		() -> new ForgeSpawnEggItem(umpremakeModEntities.PIRANHA, 0x68747C, 0xDE5C28, new Item.Properties()));
	// Sky Creature Spawn Eggs
	public static final RegistryObject<Item> NEWS_COO_SPAWN_EGG = ITEMS.register("news_coo_spawn_egg",
		() -> new ForgeSpawnEggItem(umpremakeModEntities.NEWS_COO, 0xF2F2F6, 0xF0AA28, new Item.Properties()));
	public static final RegistryObject<Item> SKY_MANTA_SPAWN_EGG = ITEMS.register("sky_manta_spawn_egg",
		() -> new ForgeSpawnEggItem(umpremakeModEntities.SKY_MANTA, 0x34507C, 0xECF0F8, new Item.Properties()));
	public static final RegistryObject<Item> THUNDER_HAWK_SPAWN_EGG = ITEMS.register("thunder_hawk_spawn_egg",
			() -> new ForgeSpawnEggItem(umpremakeModEntities.THUNDER_HAWK, 0x222448, 0xFFE63C, new Item.Properties()));
	public static final RegistryObject<Item> SKY_PTEROSAUR_SPAWN_EGG = ITEMS.register("sky_pterosaur_spawn_egg",
			() -> new ForgeSpawnEggItem(umpremakeModEntities.SKY_PTEROSAUR, 0xCEC476, 0x784096, new Item.Properties()));

	// Imu Spawn Egg
	public static final RegistryObject<Item> IMU_SPAWN_EGG = ITEMS.register("imu_spawn_egg",
			() -> new ImuSpawnEggItem(new Item.Properties()));

	/**
	 * The raw and cooked meats differ only in the numbers passed to the food builder: 4 and 0.4
	 * for raw, 16 and 1.4 for cooked.
	 */
	public static final RegistryObject<Item> SEA_MONSTER_MEAT = ITEMS.register("sea_monster_meat",
			() -> new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(4).m_38758_(0.4f).m_38767_())));
	public static final RegistryObject<Item> COOKED_SEA_MONSTER_MEAT = ITEMS.register("cooked_sea_monster_meat",
			() -> new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(16).m_38758_(1.4f).m_38767_())));
	// Create deferred register for creative tabs
	public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(
			new ResourceLocation("minecraft", "creative_mode_tab"),
			"umpremake"
	);
	
	// Create custom creative tab
	public static final RegistryObject<CreativeModeTab> ULTIMATE_TAB = CREATIVE_MODE_TABS.register("ultimate_tab", () -> 
			CreativeModeTab.builder()
					.m_257941_(Component.m_237115_("item_group.umpremake.ultimate_tab"))
					.m_257737_(() -> MESS_HEART.get().m_7968_())
					.m_257501_((parameters, tab) -> {
						// Add the mod's items to the tab
						tab.m_246326_(MESS_HEART.get());
						// The tab shows entries in the order they are added here, so reordering
						// these calls reorders the tab.
						tab.m_246326_(SOUL_FRAGMENT.get());
						tab.m_246326_(SOUL_CREATURE_EGG.get());
						tab.m_246326_(SUMMON_IMU.get());
						// This entry comes from another holder. Its get() resolves only if that
						// register has been attached as well, otherwise building the tab contents
						// fails.
						tab.m_246326_(UmpBookItems.UMP_BOOK.get());
						// Summon items
						tab.m_246326_(SUMMON_ELDERS.get());
						tab.m_246326_(SUMMON_ENEL.get());
						tab.m_246326_(SUMMON_DOFLAMINGO.get());
						tab.m_246326_(WARLORD_INVITATION.get());
						tab.m_246326_(MARINE_CHALLENGE.get());
						tab.m_246326_(PIRATE_CHALLENGE.get());
						// Devil fruit items
						tab.m_246326_(ITEM_DEVIL_FRUIT_ITO_ITO.get());

						tab.m_246326_(ITEM_DEVIL_FRUIT_DORU_DORU.get());

						tab.m_246326_(ITEM_DEVIL_FRUIT_GOE_GOE.get());

						tab.m_246326_(ITEM_DEVIL_FRUIT_RAKI_RAKI.get());

						tab.m_246326_(ITEM_DEVIL_FRUIT_NIKA.get());
						// Haki tonic items
						tab.m_246326_(HAKI_TONIC_ARMAMENT.get());
						tab.m_246326_(HAKI_TONIC_OBSERVATION.get());
						tab.m_246326_(HAKI_TONIC_CONQUEROR.get());
						// Sabaody Blocks
						tab.m_246326_(SabaodyBlocks.YARUKIMAN_LOG.get());
						// The Sabaody blocks are listed through their block objects from
						// SabaodyBlocks and share the same dependency on that register.
						tab.m_246326_(SabaodyBlocks.YARUKIMAN_ROOTS.get());
						tab.m_246326_(SabaodyBlocks.YARUKIMAN_LEAVES.get());
						tab.m_246326_(SabaodyBlocks.BUBBLE_BLOCK.get());
						tab.m_246326_(SabaodyBlocks.SABAODY_SOIL.get());
						tab.m_246326_(SabaodyBlocks.SABAODY_GRASS.get());
						tab.m_246326_(SabaodyBlocks.SABAODY_PLANKS.get());
						tab.m_246326_(SabaodyBlocks.SABAODY_BRICKS.get());
						tab.m_246326_(SabaodyBlocks.SABAODY_ROOF.get());
						tab.m_246326_(SabaodyBlocks.MARINE_BRICKS.get());
						tab.m_246326_(SabaodyBlocks.SABAODY_PATH.get());
						tab.m_246326_(SabaodyBlocks.SABAODY_LAMP.get());
						// Sabaody Spawn Eggs
						tab.m_246326_(SABAODY_CIVILIAN_SPAWN_EGG.get());
						// Sabaody Whistle
						tab.m_246326_(SABAODY_WHISTLE.get());
						// Sea Monster items
						tab.m_246326_(COBRA_KING_SPAWN_EGG.get());
						tab.m_246326_(LORD_OF_THE_COAST_SPAWN_EGG.get());
						tab.m_246326_(STORM_EEL_SPAWN_EGG.get());
						tab.m_246326_(LEVIATHAN_SPAWN_EGG.get());
						tab.m_246326_(MEGA_SHARK_SPAWN_EGG.get());
						// Fish items
						tab.m_246326_(ANGLERFISH_SPAWN_EGG.get());
						tab.m_246326_(SWORDFISH_SPAWN_EGG.get());
						tab.m_246326_(PIRANHA_SPAWN_EGG.get());
						// Sky creatures
						tab.m_246326_(NEWS_COO_SPAWN_EGG.get());
						tab.m_246326_(SKY_MANTA_SPAWN_EGG.get());
						tab.m_246326_(THUNDER_HAWK_SPAWN_EGG.get());
						tab.m_246326_(SKY_PTEROSAUR_SPAWN_EGG.get());
						// Supporting Items
						tab.m_246326_(IMU_SPAWN_EGG.get());
						// Items registered above but not added in this lambda would not appear in
						// this tab.
						tab.m_246326_(SEA_MONSTER_MEAT.get());
						tab.m_246326_(COOKED_SEA_MONSTER_MEAT.get());
					})
					.m_257652_()
	);
}
