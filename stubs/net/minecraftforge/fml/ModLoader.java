// Stand-in for Forge: the loader's bookkeeping the launcher drives (mod buses, active mod, configs, registration).
package net.minecraftforge.fml;

import java.util.*;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryManager;

public class ModLoader {
	private static final ModLoader INSTANCE = new ModLoader();
	private final Map<String, IEventBus> buses = new LinkedHashMap<>();
	public final List<ModConfig> configs = new ArrayList<>();
	String activeMod;

	public static ModLoader get() { return INSTANCE; }

	public IEventBus beginMod(String modId) {
		activeMod = modId;
		return modBus(modId);
	}

	public Object constructMod(Class<?> modClass) throws ReflectiveOperationException {
		beginMod(modClass.getAnnotation(Mod.class).value());
		return modClass.getDeclaredConstructor().newInstance();
	}

	public IEventBus modBus(String modId) {
		return buses.computeIfAbsent(modId, k -> new EventBus());
	}

	public void postEvent(Event event) {
		String previous = activeMod;
		for (Map.Entry<String, IEventBus> e : buses.entrySet()) {
			activeMod = e.getKey();
			// A listener's exception propagates straight out of this loop, whereas Forge's mod
			// container wraps it in a ModLoadingException.
			e.getValue().post(event);
		}
		activeMod = previous;
	}

	public boolean registerSubscriber(Class<?> cls) {
		Mod.EventBusSubscriber sub = cls.getAnnotation(Mod.EventBusSubscriber.class);
		if (!Arrays.asList(sub.value()).contains(FMLEnvironment.dist))
			return false;
		String mod = sub.modid().isEmpty() ? activeMod : sub.modid();
		(sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus(mod) : MinecraftForge.EVENT_BUS).register(cls);
		return true;
	}

	public void postRegisterEvents() {
		for (RegisterEvent event : RegistryManager.ACTIVE.registerEvents())
			postEvent(event);
	}
}
