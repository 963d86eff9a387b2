// Stand-in for Minecraft: the vanilla sound events, registered under minecraft:<field name>.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Each field is registered under minecraft:<its own field name> rather than the sound's vanilla
 * id, so no field's id matches a vanilla sound id.
 */
public class SoundEvents {
	public static final SoundEvent f_11667_ = reg("f_11667_");
	public static final SoundEvent f_11668_ = reg("f_11668_");
	public static final SoundEvent f_11675_ = reg("f_11675_");
	public static final SoundEvent f_11678_ = reg("f_11678_");
	public static final SoundEvent f_11699_ = reg("f_11699_");
	public static final SoundEvent f_11701_ = reg("f_11701_");
	public static final SoundEvent f_11705_ = reg("f_11705_");
	public static final SoundEvent f_11736_ = reg("f_11736_");
	public static final SoundEvent f_11737_ = reg("f_11737_");
	public static final SoundEvent f_11738_ = reg("f_11738_");
	public static final SoundEvent f_11739_ = reg("f_11739_");
	public static final SoundEvent f_11745_ = reg("f_11745_");
	public static final SoundEvent f_11757_ = reg("f_11757_");
	public static final SoundEvent f_11799_ = reg("f_11799_");
	public static final SoundEvent f_11802_ = reg("f_11802_");
	public static final SoundEvent f_11804_ = reg("f_11804_");
	public static final SoundEvent f_11850_ = reg("f_11850_");
	public static final SoundEvent f_11852_ = reg("f_11852_");
	public static final SoundEvent f_11859_ = reg("f_11859_");
	public static final SoundEvent f_11860_ = reg("f_11860_");
	public static final SoundEvent f_11862_ = reg("f_11862_");
	public static final SoundEvent f_11868_ = reg("f_11868_");
	public static final SoundEvent f_11871_ = reg("f_11871_");
	public static final SoundEvent f_11874_ = reg("f_11874_");
	public static final SoundEvent f_11878_ = reg("f_11878_");
	public static final SoundEvent f_11880_ = reg("f_11880_");
	public static final SoundEvent f_11881_ = reg("f_11881_");
	public static final SoundEvent f_11884_ = reg("f_11884_");
	public static final SoundEvent f_11887_ = reg("f_11887_");
	public static final SoundEvent f_11890_ = reg("f_11890_");
	public static final SoundEvent f_11891_ = reg("f_11891_");
	public static final SoundEvent f_11892_ = reg("f_11892_");
	public static final SoundEvent f_11893_ = reg("f_11893_");
	public static final SoundEvent f_11894_ = reg("f_11894_");
	public static final SoundEvent f_11895_ = reg("f_11895_");
	public static final SoundEvent f_11896_ = reg("f_11896_");
	public static final SoundEvent f_11910_ = reg("f_11910_");
	public static final SoundEvent f_11912_ = reg("f_11912_");
	public static final SoundEvent f_11913_ = reg("f_11913_");
	public static final SoundEvent f_11922_ = reg("f_11922_");
	public static final SoundEvent f_11928_ = reg("f_11928_");
	public static final SoundEvent f_11932_ = reg("f_11932_");
	public static final SoundEvent f_11936_ = reg("f_11936_");
	public static final SoundEvent f_11937_ = reg("f_11937_");
	public static final SoundEvent f_11964_ = reg("f_11964_");
	public static final SoundEvent f_11967_ = reg("f_11967_");
	public static final SoundEvent f_11968_ = reg("f_11968_");
	public static final SoundEvent f_11983_ = reg("f_11983_");
	public static final SoundEvent f_11988_ = reg("f_11988_");
	public static final SoundEvent f_11991_ = reg("f_11991_");
	public static final SoundEvent f_12031_ = reg("f_12031_");
	public static final SoundEvent f_12033_ = reg("f_12033_");
	public static final SoundEvent f_12057_ = reg("f_12057_");
	public static final SoundEvent f_12087_ = reg("f_12087_");
	public static final SoundEvent f_12089_ = reg("f_12089_");
	public static final SoundEvent f_12090_ = reg("f_12090_");
	public static final SoundEvent f_12188_ = reg("f_12188_");
	public static final SoundEvent f_12189_ = reg("f_12189_");
	public static final SoundEvent f_12192_ = reg("f_12192_");
	public static final Holder<SoundEvent> f_12208_ = Holder.m_205709_(reg("f_12208_"));
	public static final Holder<SoundEvent> f_12211_ = Holder.m_205709_(reg("f_12211_"));
	public static final Holder<SoundEvent> f_12215_ = Holder.m_205709_(reg("f_12215_"));
	public static final Holder<SoundEvent> f_12216_ = Holder.m_205709_(reg("f_12216_"));
	public static final SoundEvent f_12225_ = reg("f_12225_");
	public static final SoundEvent f_12227_ = reg("f_12227_");
	public static final SoundEvent f_12228_ = reg("f_12228_");
	public static final SoundEvent f_12229_ = reg("f_12229_");
	public static final SoundEvent f_12231_ = reg("f_12231_");
	public static final SoundEvent f_12275_ = reg("f_12275_");
	public static final SoundEvent f_12313_ = reg("f_12313_");
	public static final SoundEvent f_12316_ = reg("f_12316_");
	public static final SoundEvent f_12317_ = reg("f_12317_");
	public static final SoundEvent f_12321_ = reg("f_12321_");
	public static final SoundEvent f_12323_ = reg("f_12323_");
	public static final SoundEvent f_12326_ = reg("f_12326_");
	public static final SoundEvent f_12346_ = reg("f_12346_");
	public static final SoundEvent f_12347_ = reg("f_12347_");
	public static final SoundEvent f_12357_ = reg("f_12357_");
	public static final SoundEvent f_12363_ = reg("f_12363_");
	public static final SoundEvent f_12376_ = reg("f_12376_");
	public static final SoundEvent f_12387_ = reg("f_12387_");
	public static final SoundEvent f_12388_ = reg("f_12388_");
	public static final SoundEvent f_12389_ = reg("f_12389_");
	public static final SoundEvent f_12390_ = reg("f_12390_");
	public static final SoundEvent f_12432_ = reg("f_12432_");
	public static final SoundEvent f_12442_ = reg("f_12442_");
	public static final SoundEvent f_12447_ = reg("f_12447_");
	public static final SoundEvent f_12470_ = reg("f_12470_");
	public static final SoundEvent f_12496_ = reg("f_12496_");
	public static final SoundEvent f_12505_ = reg("f_12505_");
	public static final SoundEvent f_12506_ = reg("f_12506_");
	public static final SoundEvent f_12509_ = reg("f_12509_");
	public static final SoundEvent f_12513_ = reg("f_12513_");
	public static final SoundEvent f_12557_ = reg("f_12557_");
	public static final SoundEvent f_12558_ = reg("f_12558_");
	public static final SoundEvent f_12563_ = reg("f_12563_");
	public static final SoundEvent f_144242_ = reg("f_144242_");
	public static final SoundEvent f_215762_ = reg("f_215762_");
	public static final SoundEvent f_215763_ = reg("f_215763_");
	public static final SoundEvent f_215771_ = reg("f_215771_");
	public static final SoundEvent f_215772_ = reg("f_215772_");
	public static final SoundEvent f_215773_ = reg("f_215773_");
	public static final SoundEvent f_271165_ = reg("f_271165_");
	public static final SoundEvent f_276532_ = reg("f_276532_");

	static {
		// These vanilla ids are registered as separate objects with no field, after every field
		// above, so a lookup by one of these ids never returns a field's object.
		for (String id : new String[] {"ambient.underwater.enter", "block.portal.ambient", "block.wood.break", "entity.generic.death", "entity.generic.explode",
				"entity.generic.hurt", "entity.item.pickup", "entity.lightning_bolt.impact", "entity.lightning_bolt.thunder", "entity.player.attack.sweep",
				"entity.warden.heartbeat"})
			reg(id);
	}

	private static SoundEvent reg(String name) {
		ResourceLocation id = new ResourceLocation("minecraft", name);
		SoundEvent e = SoundEvent.m_262824_(id);
		ForgeRegistries.SOUND_EVENTS.register(id, e);
		return e;
	}
}
