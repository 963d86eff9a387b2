/*
 * Declares the mod's entity types on one deferred register and gives Forge attribute sets for part
 * of them. The static initializer creates REGISTRY first and then queues one builder supplier per
 * type. Forge runs those suppliers only when the entity type registry event fires, which needs
 * REGISTRY to have been attached to the mod event bus. Later, on the same mod bus,
 * registerAttributes reads the resulting RegistryObject fields and pairs each with an attribute
 * set, so it relies on registration having finished. Sea monsters and sky creatures each share one
 * entity class across several types and are told apart by an enum constant captured in the factory
 * lambda.
 */
package net.mcreator.umpremake.init;

import net.mcreator.umpremake.entity.BlockPhysicsEntity;
import net.mcreator.umpremake.entity.CandleServiceSetEntity;
import net.mcreator.umpremake.entity.DoflamingoEntity;
import net.mcreator.umpremake.entity.EntityOpeOpeRoomEntity;
import net.mcreator.umpremake.entity.FloatingBlockEntity;
import net.mcreator.umpremake.entity.GoeBarrierEntity;
import net.mcreator.umpremake.entity.GoeBeamEntity;
import net.mcreator.umpremake.entity.GoeShockwaveEntity;
import net.mcreator.umpremake.entity.GravityPlatformEntity;
import net.mcreator.umpremake.entity.ImuGuardBeastEntity;
import net.mcreator.umpremake.entity.StringCagePrisonEntity;
import net.mcreator.umpremake.entity.StringCageSegmentEntity;
import net.mcreator.umpremake.entity.StringCloneEntity;
import net.mcreator.umpremake.entity.StringCloneSummonEntity;
import net.mcreator.umpremake.entity.StringGoshikitoEntity;
import net.mcreator.umpremake.entity.StringOverheatEntity;
import net.mcreator.umpremake.entity.StringScorchingWaveEntity;
import net.mcreator.umpremake.entity.StringWebEntity;
import net.mcreator.umpremake.entity.UmpImuEntity;
import net.mcreator.umpremake.entity.WaxChampionEntity;
import net.mcreator.umpremake.entity.WaxCloneEntity;
import net.mcreator.umpremake.entity.WaxGolemEntity;
import net.mcreator.umpremake.entity.WaxWaveEntity;
import net.mcreator.umpremake.jjk.JjkDomainEntity;
import net.mcreator.umpremake.sabaody.SabaodyCivilianEntity;
import net.mcreator.umpremake.seamonster.SeaMonsterEntity;
import net.mcreator.umpremake.seamonster.SeaMonsterType;
import net.mcreator.umpremake.skycreature.SkyCreatureEntity;
import net.mcreator.umpremake.skycreature.SkyCreatureType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Subscribing on the mod bus rather than the game bus matters because EntityAttributeCreationEvent
 * is posted on the mod bus; on the game bus registerAttributes would never be called.
 */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD)
public class umpremakeModEntities {
   /**
    * Entries on this register only come into existence after it is registered with the mod event
    * bus, and calling get() on any field below before then fails.
    */
   public static final DeferredRegister<EntityType<?>> REGISTRY;

   /**
    * Like every RegistryObject field here, this is only a handle assigned in the static
    * initializer; the EntityType itself is built later from the supplier passed to register.
    */
   public static final RegistryObject<EntityType<EntityOpeOpeRoomEntity>> ENTITY_OPE_OPE_ROOM;

   public static final RegistryObject<EntityType<FloatingBlockEntity>> FLOATING_BLOCK;

   public static final RegistryObject<EntityType<BlockPhysicsEntity>> BLOCK_PHYSICS_ENTITY;

   public static final RegistryObject<EntityType<GravityPlatformEntity>> GRAVITY_PLATFORM;

   public static final RegistryObject<EntityType<StringCageSegmentEntity>> STRING_CAGE_SEGMENT;

   public static final RegistryObject<EntityType<StringCagePrisonEntity>> STRING_CAGE_PRISON;

   public static final RegistryObject<EntityType<StringOverheatEntity>> STRING_OVERHEAT;

   public static final RegistryObject<EntityType<StringScorchingWaveEntity>> STRING_SCORCHING_WAVE;

   public static final RegistryObject<EntityType<StringGoshikitoEntity>> STRING_GOSHIKITO;

   public static final RegistryObject<EntityType<StringWebEntity>> STRING_WEB;

   public static final RegistryObject<EntityType<ImuGuardBeastEntity>> IMU_GUARD_BEAST;

   public static final RegistryObject<EntityType<StringCloneSummonEntity>> STRING_CLONE_SUMMON;

   public static final RegistryObject<EntityType<StringCloneEntity>> STRING_CLONE;

   public static final RegistryObject<EntityType<WaxGolemEntity>> WAX_GOLEM;

   public static final RegistryObject<EntityType<WaxWaveEntity>> WAX_WAVE;

   public static final RegistryObject<EntityType<WaxChampionEntity>> WAX_CHAMPION;

   public static final RegistryObject<EntityType<WaxCloneEntity>> WAX_CLONE;

   public static final RegistryObject<EntityType<CandleServiceSetEntity>> CANDLE_SERVICE_SET;

   public static final RegistryObject<EntityType<GoeBeamEntity>> GOE_BEAM;

   public static final RegistryObject<EntityType<GoeShockwaveEntity>> GOE_SHOCKWAVE;

   public static final RegistryObject<EntityType<GoeBarrierEntity>> GOE_BARRIER;

   public static final RegistryObject<EntityType<DoflamingoEntity>> DOFLAMINGO;

   public static final RegistryObject<EntityType<UmpImuEntity>> IMU_NPC;

   public static final RegistryObject<EntityType<SabaodyCivilianEntity>> SABAODY_CIVILIAN;

   /**
    * First of eight types that all use SeaMonsterEntity; the class alone cannot tell them apart,
    * so each factory lambda passes a SeaMonsterType constant, and registerAttributes passes the
    * same constant to createAttributes.
    */
   public static final RegistryObject<EntityType<SeaMonsterEntity>> COBRA_KING;

   /**
    * The constant behind this type is SeaMonsterType.LORD_COAST, not one named after the field or
    * the registry name lord_of_the_coast, both in its factory lambda and in its attribute entry,
    * so a search by name will not find it.
    */
   public static final RegistryObject<EntityType<SeaMonsterEntity>> LORD_OF_THE_COAST;

   public static final RegistryObject<EntityType<SeaMonsterEntity>> STORM_EEL;

   public static final RegistryObject<EntityType<SeaMonsterEntity>> LEVIATHAN;

   public static final RegistryObject<EntityType<SeaMonsterEntity>> MEGA_SHARK;

   public static final RegistryObject<EntityType<SeaMonsterEntity>> ANGLERFISH;

   public static final RegistryObject<EntityType<SeaMonsterEntity>> SWORDFISH;

   public static final RegistryObject<EntityType<SeaMonsterEntity>> PIRANHA;

   /**
    * First of four SkyCreatureEntity types; unlike the sea monsters, their mob category and both
    * m_20699_ arguments come from the matching SkyCreatureType constant rather than literals.
    */
   public static final RegistryObject<EntityType<SkyCreatureEntity>> NEWS_COO;

   public static final RegistryObject<EntityType<SkyCreatureEntity>> SKY_MANTA;

   public static final RegistryObject<EntityType<SkyCreatureEntity>> THUNDER_HAWK;

   public static final RegistryObject<EntityType<SkyCreatureEntity>> SKY_PTEROSAUR;

   /**
    * The class comes from the jjk package; the type is registered but has no attribute entry in
    * registerAttributes.
    */
   public static final RegistryObject<EntityType<JjkDomainEntity>> JJK_DOMAIN;

   /**
    * Runs when Forge posts the attribute creation event, after entity types are registered, so
    * every get() here returns a built type. Each put pairs a type with its class's
    * createAttributes builder passed through m_22265_. Forge expects such an entry for each living
    * entity type. The twelve registered types missing here (floating block, block physics, gravity
    * platform, cage prison, goshikito, web, guard beast, clone summon, the three goe types and the
    * domain) get no attributes from this method. A new living type therefore has to be added here
    * as well as in the static block.
    */
   @SubscribeEvent
   public static void registerAttributes(EntityAttributeCreationEvent event) {
      event.put(ENTITY_OPE_OPE_ROOM.get(), EntityOpeOpeRoomEntity.createAttributes().m_22265_());
      event.put(STRING_CAGE_SEGMENT.get(), StringCageSegmentEntity.createAttributes().m_22265_());
      event.put(STRING_CLONE.get(), StringCloneEntity.createAttributes().m_22265_());
      event.put(STRING_OVERHEAT.get(), StringOverheatEntity.createAttributes().m_22265_());
      event.put(STRING_SCORCHING_WAVE.get(), StringScorchingWaveEntity.createAttributes().m_22265_());
      event.put(WAX_GOLEM.get(), WaxGolemEntity.createAttributes().m_22265_());
      event.put(WAX_WAVE.get(), WaxWaveEntity.createAttributes().m_22265_());
      event.put(WAX_CHAMPION.get(), WaxChampionEntity.createAttributes().m_22265_());
      event.put(WAX_CLONE.get(), WaxCloneEntity.createAttributes().m_22265_());
      event.put(CANDLE_SERVICE_SET.get(), CandleServiceSetEntity.createAttributes().m_22265_());
      event.put(DOFLAMINGO.get(), DoflamingoEntity.createAttributes().m_22265_());
      event.put(IMU_NPC.get(), UmpImuEntity.createAttributes().m_22265_());
      event.put(SABAODY_CIVILIAN.get(), SabaodyCivilianEntity.createAttributes().m_22265_());
      // Sea monster attributes depend on the variant. The constant used in the type's factory
      // lambda is passed here too, so COBRA_KING's type is both built and given attributes as
      // SeaMonsterType.COBRA_KING.
      event.put(COBRA_KING.get(), SeaMonsterEntity.createAttributes(SeaMonsterType.COBRA_KING).m_22265_());
      // This uses SeaMonsterType.LORD_COAST, matching the factory lambda; changing only one of the
      // two would construct the entity with one constant and give its type the attributes of
      // another.
      event.put(LORD_OF_THE_COAST.get(),
            SeaMonsterEntity.createAttributes(SeaMonsterType.LORD_COAST).m_22265_());

      event.put(STORM_EEL.get(), SeaMonsterEntity.createAttributes(SeaMonsterType.STORM_EEL).m_22265_());
      event.put(LEVIATHAN.get(), SeaMonsterEntity.createAttributes(SeaMonsterType.LEVIATHAN).m_22265_());
      event.put(MEGA_SHARK.get(), SeaMonsterEntity.createAttributes(SeaMonsterType.MEGA_SHARK).m_22265_());
      event.put(ANGLERFISH.get(), SeaMonsterEntity.createAttributes(SeaMonsterType.ANGLERFISH).m_22265_());
      event.put(SWORDFISH.get(), SeaMonsterEntity.createAttributes(SeaMonsterType.SWORDFISH).m_22265_());
      event.put(PIRANHA.get(), SeaMonsterEntity.createAttributes(SeaMonsterType.PIRANHA).m_22265_());
      // Sky creatures follow the same pattern, passing the SkyCreatureType constant that their
      // factory lambda also uses.
      event.put(NEWS_COO.get(), SkyCreatureEntity.createAttributes(SkyCreatureType.NEWS_COO).m_22265_());
      event.put(SKY_MANTA.get(), SkyCreatureEntity.createAttributes(SkyCreatureType.SKY_MANTA).m_22265_());
      event.put(THUNDER_HAWK.get(), SkyCreatureEntity.createAttributes(SkyCreatureType.THUNDER_HAWK).m_22265_());
      event.put(SKY_PTEROSAUR.get(), SkyCreatureEntity.createAttributes(SkyCreatureType.SKY_PTEROSAUR).m_22265_());
   }

   static {
      // REGISTRY has to be assigned first because every register call below goes through it; its
      // namespace matches the modid in the class annotation.
      REGISTRY = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "umpremake");
      // Each register call stores the name and a supplier; the builder chain inside the lambda
      // runs only when Forge fires registration, not when this class loads. In every entry here
      // the string passed to register is repeated as the argument of the final m_20712_ call.
      ENTITY_OPE_OPE_ROOM = REGISTRY.register("entity_ope_ope_room",
            () -> EntityType.Builder.<EntityOpeOpeRoomEntity>m_20704_(EntityOpeOpeRoomEntity::new, MobCategory.MISC)
                  .m_20699_(1.0F, 1.0F).m_20702_(64).m_20717_(3).m_20712_("entity_ope_ope_room"));
      FLOATING_BLOCK = REGISTRY.register("floating_block",
            () -> EntityType.Builder.<FloatingBlockEntity>m_20704_(FloatingBlockEntity::new, MobCategory.MISC)
                  .m_20699_(1.0F, 1.0F).m_20702_(64).m_20717_(2).m_20719_().m_20712_("floating_block"));
      BLOCK_PHYSICS_ENTITY = REGISTRY.register("block_physics_entity",
            () -> EntityType.Builder.<BlockPhysicsEntity>m_20704_(BlockPhysicsEntity::new, MobCategory.MISC)
                  .m_20699_(1.0F, 1.0F).m_20702_(64).m_20717_(2).m_20719_().m_20712_("block_physics_entity"));
      GRAVITY_PLATFORM = REGISTRY.register("gravity_platform",
            () -> EntityType.Builder.<GravityPlatformEntity>m_20704_(GravityPlatformEntity::new, MobCategory.MISC)
                  .m_20699_(7.0F, 1.0F).m_20702_(64).m_20717_(1).m_20719_().m_20712_("gravity_platform"));
      // From here on most MISC entries append m_20716_ after m_20719_. FLOATING_BLOCK,
      // BLOCK_PHYSICS_ENTITY, GRAVITY_PLATFORM, WAX_GOLEM, WAX_WAVE and JJK_DOMAIN call only
      // m_20719_, and ENTITY_OPE_OPE_ROOM calls neither, so the chains differ when one is copied
      // to add a type.
      STRING_CAGE_SEGMENT = REGISTRY.register("string_cage_segment",
            () -> EntityType.Builder.<StringCageSegmentEntity>m_20704_(StringCageSegmentEntity::new,
                  MobCategory.MISC)
                  .m_20699_(0.25F, 0.25F).m_20702_(64).m_20717_(2).m_20719_().m_20716_()
                  .m_20712_("string_cage_segment"));
      // STRING_CAGE_PRISON and STRING_CLONE_SUMMON are the only entries passing 0.01F for both
      // m_20699_ arguments; neither has an attribute entry, whereas STRING_CAGE_SEGMENT does.
      STRING_CAGE_PRISON = REGISTRY.register("string_cage_prison", () -> EntityType.Builder
            .<StringCagePrisonEntity>m_20704_(StringCagePrisonEntity::new, MobCategory.MISC)
            .m_20699_(0.01F, 0.01F).m_20702_(64).m_20717_(1).m_20719_().m_20716_()
            .m_20712_("string_cage_prison"));
      // Unlike STRING_CAGE_PRISON, this type has an attribute entry, so its class has to provide
      // createAttributes; the same holds for STRING_SCORCHING_WAVE.
      STRING_OVERHEAT =
            REGISTRY.register("string_overheat",
                  () -> EntityType.Builder
                        .<StringOverheatEntity>m_20704_(StringOverheatEntity::new,
                              MobCategory.MISC)
                        .m_20699_(0.25F, 0.25F).m_20702_(64).m_20717_(2).m_20719_().m_20716_()
                        .m_20712_("string_overheat"));
      STRING_SCORCHING_WAVE = REGISTRY.register("string_scorching_wave",
            () -> EntityType.Builder.<StringScorchingWaveEntity>m_20704_(StringScorchingWaveEntity::new,
                  MobCategory.MISC)
                  .m_20699_(0.25F, 0.25F).m_20702_(64).m_20717_(2).m_20719_().m_20716_()
                  .m_20712_("string_scorching_wave"));
      STRING_GOSHIKITO = REGISTRY.register("string_goshikito",
            () -> EntityType.Builder.<StringGoshikitoEntity>m_20704_(StringGoshikitoEntity::new,
                  MobCategory.MISC)
                  .m_20699_(0.25F, 0.25F).m_20702_(64).m_20717_(1).m_20719_().m_20716_()
                  .m_20712_("string_goshikito"));
      STRING_WEB = REGISTRY.register("string_web",
            () -> EntityType.Builder
                  .<StringWebEntity>m_20704_(StringWebEntity::new, MobCategory.MISC)
                  .m_20699_(0.25F, 0.25F).m_20702_(64).m_20717_(1).m_20719_().m_20716_()
                  .m_20712_("string_web"));
      // Uses the same builder chain and MISC category as the string entries around it, and gets no
      // attribute entry.
      IMU_GUARD_BEAST = REGISTRY.register("imu_guard_beast",
            () -> EntityType.Builder
                  .<ImuGuardBeastEntity>m_20704_(ImuGuardBeastEntity::new, MobCategory.MISC)
                  .m_20699_(0.25F, 0.25F).m_20702_(64).m_20717_(1).m_20719_().m_20716_()
                  .m_20712_("imu_guard_beast"));
      STRING_CLONE_SUMMON = REGISTRY.register("string_clone_summon",
            () -> EntityType.Builder
                  .<StringCloneSummonEntity>m_20704_(StringCloneSummonEntity::new, MobCategory.MISC)
                  .m_20699_(0.01F, 0.01F).m_20702_(64).m_20717_(1).m_20719_().m_20716_()
                  .m_20712_("string_clone_summon"));
      // Calls Forge's named builder methods and no m_20702_ or m_20717_: velocity updates on,
      // tracking range 64, update interval 3. setCustomClientFactory reuses
      // StringCloneEntity::new, which Java resolves against the client spawn factory's signature.
      // The class therefore needs a constructor matching that as well as the (type, level) one.
      STRING_CLONE = REGISTRY.register("string_clone",
            () -> EntityType.Builder.<StringCloneEntity>m_20704_(StringCloneEntity::new, MobCategory.MONSTER)
                  .setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3)
                  .setCustomClientFactory(StringCloneEntity::new).m_20699_(0.6F, 1.8F)
                  .m_20712_("string_clone"));
      // All four wax types and CANDLE_SERVICE_SET are MISC, yet each has an attribute entry, so
      // the category here does not predict whether a type appears in registerAttributes.
      WAX_GOLEM = REGISTRY.register("wax_golem",
            () -> EntityType.Builder.<WaxGolemEntity>m_20704_(WaxGolemEntity::new, MobCategory.MISC)
                  .m_20699_(1.2F, 2.4F).m_20702_(64).m_20717_(2).m_20719_().m_20712_("wax_golem"));
      WAX_WAVE = REGISTRY.register("wax_wave",
            () -> EntityType.Builder.<WaxWaveEntity>m_20704_(WaxWaveEntity::new, MobCategory.MISC)
                  .m_20699_(1.0F, 0.6F).m_20702_(64).m_20717_(1).m_20719_().m_20712_("wax_wave"));
      WAX_CHAMPION = REGISTRY.register("wax_champion",
            () -> EntityType.Builder.<WaxChampionEntity>m_20704_(WaxChampionEntity::new, MobCategory.MISC)
                  .m_20699_(5.0F, 7.0F).m_20702_(64).m_20717_(1).m_20719_().m_20716_()
                  .m_20712_("wax_champion"));
      WAX_CLONE = REGISTRY.register("wax_clone",
            () -> EntityType.Builder
                  .<WaxCloneEntity>m_20704_(WaxCloneEntity::new, MobCategory.MISC)
                  .m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(2).m_20719_().m_20716_()
                  .m_20712_("wax_clone"));
      CANDLE_SERVICE_SET = REGISTRY.register("candle_service_set",
            () -> EntityType.Builder
                  .<CandleServiceSetEntity>m_20704_(CandleServiceSetEntity::new, MobCategory.MISC)
                  .m_20699_(1.0F, 1.0F).m_20702_(64).m_20717_(1).m_20719_().m_20716_()
                  .m_20712_("candle_service_set"));
      GOE_BEAM = REGISTRY.register("goe_beam",
            () -> EntityType
                  .Builder.<GoeBeamEntity>m_20704_(GoeBeamEntity::new, MobCategory.MISC)
                  .m_20699_(1.0F, 1.0F).m_20702_(64).m_20717_(1).m_20719_().m_20716_()
                  .m_20712_("goe_beam"));
      GOE_SHOCKWAVE = REGISTRY.register("goe_shockwave",
            () -> EntityType.Builder
                  .<GoeShockwaveEntity>m_20704_(GoeShockwaveEntity::new, MobCategory.MISC)
                  .m_20699_(1.0F, 2.0F).m_20702_(64).m_20717_(1).m_20719_().m_20716_()
                  .m_20712_("goe_shockwave"));
      GOE_BARRIER = REGISTRY.register("goe_barrier",
            () -> EntityType
                  .Builder.<GoeBarrierEntity>m_20704_(GoeBarrierEntity::new, MobCategory.MISC)
                  .m_20699_(1.0F, 3.0F).m_20702_(64).m_20717_(2).m_20719_().m_20716_()
                  .m_20712_("goe_barrier"));
      // DOFLAMINGO and IMU_NPC share identical settings: MONSTER category, velocity updates,
      // tracking range 96 and an update interval of 2. That interval is shorter than
      // STRING_CLONE's 3, so their updates go out every 2 ticks instead of every 3.
      DOFLAMINGO = REGISTRY.register("doflamingo",
            () -> EntityType.Builder
                  .<DoflamingoEntity>m_20704_(DoflamingoEntity::new, MobCategory.MONSTER)
                  .setShouldReceiveVelocityUpdates(true).setTrackingRange(96).setUpdateInterval(2)
                  .m_20699_(0.6F, 2.0F).m_20712_("doflamingo"));
      IMU_NPC = REGISTRY.register("imu_npc",
            () -> EntityType.Builder
                  .<UmpImuEntity>m_20704_(UmpImuEntity::new, MobCategory.MONSTER)
                  .setShouldReceiveVelocityUpdates(true).setTrackingRange(96).setUpdateInterval(2)
                  .m_20699_(0.6F, 2.0F).m_20712_("imu_npc"));
      // The only CREATURE type. Its m_20702_(10) is the smallest value given to that method in
      // this class, against 64 for most MISC types and 16 for the sea, sky and domain types.
      SABAODY_CIVILIAN = REGISTRY.register("sabaody_civilian",
            () -> EntityType.Builder
                  .<SabaodyCivilianEntity>m_20704_(SabaodyCivilianEntity::new, MobCategory.CREATURE)
                  .m_20699_(0.6F, 1.95F).m_20702_(10).m_20712_("sabaody_civilian"));
      // A constructor reference cannot carry the variant, so a (type, level) lambda creates
      // SeaMonsterEntity with a fixed constant. For example, spawning a cobra_king runs new
      // SeaMonsterEntity(type, level, SeaMonsterType.COBRA_KING). All eight sea types use MONSTER
      // with m_20702_(16) and m_20717_(2), and differ only in the constant and the m_20699_ pair.
      COBRA_KING =
            REGISTRY.register("cobra_king",
                  () -> EntityType
                        .Builder.<SeaMonsterEntity>m_20704_((type,
                                                             level) -> new SeaMonsterEntity(type, level,
                                    SeaMonsterType.COBRA_KING),
                              MobCategory.MONSTER)
                        .m_20699_(6.0F, 5.0F).m_20702_(16).m_20717_(2).m_20712_("cobra_king"));
      LORD_OF_THE_COAST = REGISTRY.register("lord_of_the_coast",
            () -> EntityType.Builder.<SeaMonsterEntity>m_20704_((type, level) -> new SeaMonsterEntity(type, level,
                  SeaMonsterType.LORD_COAST),
                  MobCategory.MONSTER).m_20699_(8.0F, 7.0F).m_20702_(16).m_20717_(2)
                  .m_20712_("lord_of_the_coast"));
      STORM_EEL = REGISTRY.register("storm_eel",
            () -> EntityType.Builder.<SeaMonsterEntity>m_20704_((type, level) -> new SeaMonsterEntity(type, level,
                  SeaMonsterType.STORM_EEL),
                  MobCategory.MONSTER).m_20699_(3.0F, 3.0F).m_20702_(16).m_20717_(2).m_20712_("storm_eel"));
      LEVIATHAN = REGISTRY.register("leviathan",
            () -> EntityType.Builder.<SeaMonsterEntity>m_20704_((type, level) -> new SeaMonsterEntity(type, level,
                  SeaMonsterType.LEVIATHAN),
                  MobCategory.MONSTER).m_20699_(11.0F, 9.0F).m_20702_(16).m_20717_(2).m_20712_("leviathan"));
      MEGA_SHARK = REGISTRY.register("mega_shark",
            () -> EntityType.Builder.<SeaMonsterEntity>m_20704_((type, level) -> new SeaMonsterEntity(type, level,
                  SeaMonsterType.MEGA_SHARK),
                  MobCategory.MONSTER).m_20699_(7.0F, 8.0F).m_20702_(16).m_20717_(2).m_20712_("mega_shark"));
      ANGLERFISH =
            REGISTRY.register("anglerfish",
                  () -> EntityType
                        .Builder.<SeaMonsterEntity>m_20704_((type,
                                                             level) -> new SeaMonsterEntity(type, level,
                                    SeaMonsterType.ANGLERFISH),
                              MobCategory.MONSTER)
                        .m_20699_(9.0F, 9.0F).m_20702_(16).m_20717_(2).m_20712_("anglerfish"));
      SWORDFISH =
            REGISTRY.register("swordfish",
                  () -> EntityType
                        .Builder.<SeaMonsterEntity>m_20704_((type,
                                                             level) -> new SeaMonsterEntity(type, level,
                                    SeaMonsterType.SWORDFISH),
                              MobCategory.MONSTER)
                        .m_20699_(5.0F, 5.0F).m_20702_(16).m_20717_(2).m_20712_("swordfish"));
      PIRANHA =
            REGISTRY.register("piranha",
                  () -> EntityType
                        .Builder.<SeaMonsterEntity>m_20704_((type,
                                                             level) -> new SeaMonsterEntity(type, level,
                                    SeaMonsterType.PIRANHA),
                              MobCategory.MONSTER)
                        .m_20699_(6.0F, 9.0F).m_20702_(16).m_20717_(2).m_20712_("piranha"));

      // The supplier reads NEWS_COO's category(), width and height when Forge runs it. Editing
      // that enum constant therefore changes the registered type without touching this class.
      NEWS_COO = REGISTRY.register("news_coo",
            () -> EntityType.Builder.<SkyCreatureEntity>m_20704_((type, level) -> new SkyCreatureEntity(type, level,
                  SkyCreatureType.NEWS_COO),
                  SkyCreatureType.NEWS_COO.category())
                  .m_20699_(SkyCreatureType.NEWS_COO.width, SkyCreatureType.NEWS_COO.height)
                  .m_20702_(16).m_20717_(2).m_20712_("news_coo"));
      SKY_MANTA = REGISTRY.register("sky_manta",
            () -> EntityType.Builder.<SkyCreatureEntity>m_20704_((type, level) -> new SkyCreatureEntity(type, level,
                  SkyCreatureType.SKY_MANTA),
                  SkyCreatureType.SKY_MANTA.category())
                  .m_20699_(SkyCreatureType.SKY_MANTA.width, SkyCreatureType.SKY_MANTA.height)
                  .m_20702_(16).m_20717_(2).m_20712_("sky_manta"));
      THUNDER_HAWK = REGISTRY.register("thunder_hawk",
            () -> EntityType.Builder.<SkyCreatureEntity>m_20704_((type, level) -> new SkyCreatureEntity(type, level,
                  SkyCreatureType.THUNDER_HAWK),
                  SkyCreatureType.THUNDER_HAWK.category())
                  .m_20699_(SkyCreatureType.THUNDER_HAWK.width, SkyCreatureType.THUNDER_HAWK.height)
                  .m_20702_(16).m_20717_(2).m_20712_("thunder_hawk"));
      SKY_PTEROSAUR = REGISTRY.register("sky_pterosaur",
            () -> EntityType.Builder
                  .<SkyCreatureEntity>m_20704_(
                        (type,
                         level) -> new SkyCreatureEntity(type, level, SkyCreatureType.SKY_PTEROSAUR),
                        SkyCreatureType.SKY_PTEROSAUR.category())
                  .m_20699_(SkyCreatureType.SKY_PTEROSAUR.width, SkyCreatureType.SKY_PTEROSAUR.height)
                  .m_20702_(16).m_20717_(2).m_20712_("sky_pterosaur"));

      // Shares m_20702_(16) with the sea and sky types but is MISC, calls m_20719_ without
      // m_20716_, and has no attribute entry.
      JJK_DOMAIN = REGISTRY.register("jjk_domain",
            () -> EntityType.Builder
                  .<JjkDomainEntity>m_20704_(JjkDomainEntity::new, MobCategory.MISC)
                  .m_20699_(0.5F, 0.5F).m_20702_(16).m_20717_(1).m_20719_().m_20712_("jjk_domain"));
   }
}
