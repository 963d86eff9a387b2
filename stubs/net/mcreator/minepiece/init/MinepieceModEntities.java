// Stand-in for the base mod: its entity types (characters, summons, effect entities, projectiles) and their attributes.
package net.mcreator.minepiece.init;

import java.util.ArrayList;
import java.util.List;
import net.mcreator.minepiece.entity.BulletEntity;
import net.mcreator.minepiece.entity.CharlotteKatakuriEntity;
import net.mcreator.minepiece.entity.EntityCrackEntity;
import net.mcreator.minepiece.entity.EnelEntity;
import net.mcreator.minepiece.entity.EntityGomuArmEntity;
import net.mcreator.minepiece.entity.EntityHaoshokuHaki2Entity;
import net.mcreator.minepiece.entity.EntityMiniHollowEntity;
import net.mcreator.minepiece.entity.EntityMusoDonatsuEntity;
import net.mcreator.minepiece.entity.EntityNegativeHollowEntity;
import net.mcreator.minepiece.entity.EntitySlashEntity;
import net.mcreator.minepiece.entity.GolDRogerEntity;
import net.mcreator.minepiece.entity.EntityStrikeEntity;
import net.mcreator.minepiece.entity.ImuEntity;
import net.mcreator.minepiece.entity.KaidouEntity;
import net.mcreator.minepiece.entity.Luffy2YearsLaterEntity;
import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.entity.MarcoEntity;
import net.mcreator.minepiece.entity.MeteorEntity;
import net.mcreator.minepiece.entity.MihawkEntity;
import net.mcreator.minepiece.entity.MinepieceGeoMob;
import net.mcreator.minepiece.entity.ProjectileLaserEntity;
import net.mcreator.minepiece.entity.ProjectileSlashEntity;
import net.mcreator.minepiece.entity.SengokuEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class MinepieceModEntities {
	public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "minepiece");
	private static final List<RegistryObject<? extends EntityType<? extends MinepieceGeoMob>>> MOBS = new ArrayList<>();
	public static final RegistryObject<EntityType<BulletEntity>> BULLET = REGISTRY.register("bullet",
			() -> EntityType.Builder.<BulletEntity>m_20704_(BulletEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20702_(64).m_20717_(1).m_20712_("bullet"));
	public static final RegistryObject<EntityType<EnelEntity>> ENEL = mob("enel", EnelEntity::new, MobCategory.MONSTER, 0.6f, 1.8f);
	public static final RegistryObject<EntityType<ImuEntity>> IMU = mob("imu", ImuEntity::new, MobCategory.MONSTER, 0.6f, 1.8f);
	public static final RegistryObject<EntityType<KaidouEntity>> KAIDOU = mob("kaidou", KaidouEntity::new, MobCategory.MONSTER, 1.2f, 4.5f);
	public static final RegistryObject<EntityType<SengokuEntity>> SENGOKU = mob("sengoku", SengokuEntity::new, MobCategory.MONSTER, 0.6f, 1.8f);
	public static final RegistryObject<EntityType<MinepieceGeoMob>> AKAINU = mob("akainu", MinepieceGeoMob::new, MobCategory.MONSTER, 0.6f, 1.8f);
	public static final RegistryObject<EntityType<MinepieceGeoMob>> AOKIJI = mob("aokiji", MinepieceGeoMob::new, MobCategory.MONSTER, 0.6f, 1.8f);
	public static final RegistryObject<EntityType<MinepieceGeoMob>> KIZARU = mob("kizaru", MinepieceGeoMob::new, MobCategory.MONSTER, 0.6f, 1.8f);
	public static final RegistryObject<EntityType<MinepieceGeoMob>> FUJITORA = mob("fujitora", MinepieceGeoMob::new, MobCategory.MONSTER, 0.6f, 1.8f);
	public static final RegistryObject<EntityType<MinepieceGeoMob>> RYOKUGYU = mob("ryokugyu", MinepieceGeoMob::new, MobCategory.MONSTER, 0.6f, 1.8f);
	public static final RegistryObject<EntityType<MinepieceGeoMob>> MONKEY_D_GARP = mob("monkey_d_garp", MinepieceGeoMob::new, MobCategory.MONSTER, 0.6f, 1.8f);
	public static final RegistryObject<EntityType<MinepieceGeoMob>> SMOKER = mob("smoker", MinepieceGeoMob::new, MobCategory.MONSTER, 0.6f, 1.8f);
	public static final RegistryObject<EntityType<MinepieceGeoMob>> MOMONGA = mob("momonga", MinepieceGeoMob::new, MobCategory.MONSTER, 0.6f, 1.8f);
	public static final RegistryObject<EntityType<MinepieceGeoMob>> DOBERMAN = mob("doberman", MinepieceGeoMob::new, MobCategory.MONSTER, 0.6f, 1.8f);
	public static final RegistryObject<EntityType<MinepieceGeoMob>> YAMAKAJI = mob("yamakaji", MinepieceGeoMob::new, MobCategory.MONSTER, 0.6f, 1.8f);
	public static final RegistryObject<EntityType<MinepieceGeoMob>> MARINE = mob("marine", MinepieceGeoMob::new, MobCategory.MONSTER, 0.6f, 1.8f);
	public static final RegistryObject<EntityType<MinepieceGeoMob>> ETHANBARON_V_NUSJURO = mob("ethanbaron_v_nusjuro", MinepieceGeoMob::new, MobCategory.MONSTER, 0.6f, 1.8f);
	public static final RegistryObject<EntityType<MinepieceGeoMob>> GUNKO = mob("gunko", MinepieceGeoMob::new, MobCategory.MONSTER, 0.6f, 1.8f);
	public static final RegistryObject<EntityType<MinepieceGeoMob>> ASHURA = mob("ashura", MinepieceGeoMob::new, MobCategory.MISC, 1.0f, 1.0f);
	public static final RegistryObject<EntityType<MinepieceGeoMob>> TIGER = mob("tiger", MinepieceGeoMob::new, MobCategory.MISC, 1.0f, 1.0f);
	public static final RegistryObject<EntityType<MinepieceGeoMob>> TORNADO = mob("tornado", MinepieceGeoMob::new, MobCategory.MISC, 1.0f, 1.0f);
	public static final RegistryObject<EntityType<MinepieceGeoMob>> ENTITY_ENERGY = mob("entity_energy", MinepieceGeoMob::new, MobCategory.MISC, 1.0f, 1.0f);
	public static final RegistryObject<EntityType<MinepieceGeoMob>> ENTITY_IMPACT_WAVE = mob("entity_impact_wave", MinepieceGeoMob::new, MobCategory.MISC, 1.0f, 1.0f);
	public static final RegistryObject<EntityType<EntityGomuArmEntity>> ENTITY_GOMU_ARM = mob("entity_gomu_arm", EntityGomuArmEntity::new, MobCategory.MISC, 0.5f, 0.5f);
	public static final RegistryObject<EntityType<EntityHaoshokuHaki2Entity>> ENTITY_HAOSHOKU_HAKI_2 = mob("entity_haoshoku_haki_2", EntityHaoshokuHaki2Entity::new, MobCategory.MISC, 1.0f, 1.0f);
	public static final RegistryObject<EntityType<EntityMiniHollowEntity>> ENTITY_MINI_HOLLOW = mob("entity_mini_hollow", EntityMiniHollowEntity::new, MobCategory.MISC, 0.5f, 0.5f);
	public static final RegistryObject<EntityType<EntityNegativeHollowEntity>> ENTITY_NEGATIVE_HOLLOW = mob("entity_negative_hollow", EntityNegativeHollowEntity::new, MobCategory.MISC, 0.6f, 1.2f);
	public static final RegistryObject<EntityType<EntityMusoDonatsuEntity>> ENTITY_MUSO_DONATSU = mob("entity_muso_donatsu", EntityMusoDonatsuEntity::new, MobCategory.MISC, 1.0f, 1.0f);
	public static final RegistryObject<EntityType<EntitySlashEntity>> ENTITY_SLASH = mob("entity_slash", EntitySlashEntity::new, MobCategory.MISC, 1.0f, 0.5f);
	public static final RegistryObject<EntityType<EntityStrikeEntity>> ENTITY_STRIKE = mob("entity_strike", EntityStrikeEntity::new, MobCategory.MISC, 1.0f, 1.0f);
	public static final RegistryObject<EntityType<ProjectileSlashEntity>> PROJECTILE_SLASH = mob("projectile_slash", ProjectileSlashEntity::new, MobCategory.MISC, 1.0f, 0.5f);
	public static final RegistryObject<EntityType<MeteorEntity>> METEOR = mob("meteor", MeteorEntity::new, MobCategory.MISC, 2.0f, 2.0f);
	public static final RegistryObject<EntityType<ProjectileLaserEntity>> PROJECTILE_LASER = mob("projectile_laser", ProjectileLaserEntity::new, MobCategory.MISC, 0.5f, 0.5f);
	public static final RegistryObject<EntityType<EntityCrackEntity>> ENTITY_CRACK = mob("entity_crack", EntityCrackEntity::new, MobCategory.MISC, 1.0f, 0.2f);
	public static final RegistryObject<EntityType<MarcoEntity>> MARCO = mob("marco", MarcoEntity::new, MobCategory.MONSTER, 0.6f, 1.8f);
	public static final RegistryObject<EntityType<CharlotteKatakuriEntity>> CHARLOTTE_KATAKURI = mob("charlotte_katakuri", CharlotteKatakuriEntity::new, MobCategory.MONSTER, 0.8f, 3.0f);
	public static final RegistryObject<EntityType<MihawkEntity>> MIHAWK = mob("mihawk", MihawkEntity::new, MobCategory.MONSTER, 0.6f, 1.8f);
	public static final RegistryObject<EntityType<GolDRogerEntity>> GOL_D_ROGER = mob("gol_d_roger", GolDRogerEntity::new, MobCategory.MONSTER, 0.6f, 1.8f);
	public static final RegistryObject<EntityType<LuffyWanoCountryEntity>> LUFFY_WANO_COUNTRY = mob("luffy_wano_country", LuffyWanoCountryEntity::new, MobCategory.MONSTER, 0.6f, 1.8f);
	public static final RegistryObject<EntityType<Luffy2YearsLaterEntity>> LUFFY_2_YEARS_LATER = mob("luffy_2_years_later", Luffy2YearsLaterEntity::new, MobCategory.MONSTER, 0.6f, 1.8f);

	private static <T extends MinepieceGeoMob> RegistryObject<EntityType<T>> mob(String name, EntityType.EntityFactory<T> factory, MobCategory category,
			float width, float height) {
		RegistryObject<EntityType<T>> entry = REGISTRY.register(name,
				() -> EntityType.Builder.<T>m_20704_(factory, category).m_20699_(width, height).m_20702_(64).m_20717_(3).m_20712_(name));
		MOBS.add(entry);
		return entry;
	}

	public static void registerAttributes(EntityAttributeCreationEvent event) {
		for (RegistryObject<? extends EntityType<? extends MinepieceGeoMob>> entry : MOBS)
			event.put(entry.get(), MinepieceGeoMob.createAttributes().m_22265_());
	}
}
