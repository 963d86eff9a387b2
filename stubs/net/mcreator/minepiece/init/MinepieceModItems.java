// Stand-in for the base mod: its items (devil fruits, weapons, clothes).
package net.mcreator.minepiece.init;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Tiers;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class MinepieceModItems {
	public static final DeferredRegister<Item> REGISTRY = DeferredRegister.create(ForgeRegistries.ITEMS, "minepiece");
	public static final RegistryObject<Item> BIG_AXE = REGISTRY.register("big_axe", () -> new AxeItem(Tiers.IRON, 9.0F, -3.0F, new Item.Properties()));
	public static final RegistryObject<Item> CLOTHES_RAYLEIGH_CHESTPLATE = register("clothes_rayleigh_chestplate");
	public static final RegistryObject<Item> CLOTHES_RAYLEIGH_HELMET = register("clothes_rayleigh_helmet");
	public static final RegistryObject<Item> CLOTHES_RAYLEIGH_LEGGINGS = register("clothes_rayleigh_leggings");
	public static final RegistryObject<Item> CLOTHES_RAYLEIGH_OLD_BOOTS = register("clothes_rayleigh_old_boots");
	public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_GOMU_GOMU = register("item_devil_fruit_gomu_gomu");
	public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_GORO_GORO = register("item_devil_fruit_goro_goro");
	public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_GURA_GURA = register("item_devil_fruit_gura_gura");
	public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_HIE_HIE = register("item_devil_fruit_hie_hie");
	public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_MAGU_MAGU = register("item_devil_fruit_magu_magu");
	public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_MERA_MERA = register("item_devil_fruit_mera_mera");
	public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_MERO_MERO = register("item_devil_fruit_mero_mero");
	public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_MOCHI_MOCHI = register("item_devil_fruit_mochi_mochi");
	public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_MOKU_MOKU = register("item_devil_fruit_moku_moku");
	public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_MORI_MORI = register("item_devil_fruit_mori_mori");
	public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_OPE_OPE = register("item_devil_fruit_ope_ope");
	public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_PIKA_PIKA = register("item_devil_fruit_pika_pika");
	public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_SORU_SORU = register("item_devil_fruit_soru_soru");
	public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_SUNA_SUNA = register("item_devil_fruit_suna_suna");
	public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_TORI_TORI_PHOENIX = register("item_devil_fruit_tori_tori_phoenix");
	public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_UO_UO_SEIRYU = register("item_devil_fruit_uo_uo_seiryu");
	public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_YAMI_YAMI = register("item_devil_fruit_yami_yami");
	public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_ZUSHI_ZUSHI = register("item_devil_fruit_zushi_zushi");
	public static final RegistryObject<Item> KIKOKU = register("kikoku");
	public static final RegistryObject<Item> KIKOKU_BLADE = register("kikoku_blade");
	public static final RegistryObject<Item> KIKOKU_SHEATH = register("kikoku_sheath");
	public static final RegistryObject<Item> SABER = register("saber");

	private static RegistryObject<Item> register(String name) {
		return REGISTRY.register(name, () -> new Item(new Item.Properties()));
	}
}
