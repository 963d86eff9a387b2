// Stand-in for Minecraft: the client player; mirrors the server player (same UUID and id, attribute base values as synced on change) each client tick.
package net.minecraft.client.player;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

public class LocalPlayer extends AbstractClientPlayer {
	protected final Minecraft f_108619_;
	public Input f_108618_;
	private ServerPlayer mirrored;
	private final Map<Attribute, Double> syncedBase = new HashMap<>();

	public LocalPlayer(Minecraft mc, ClientLevel level, ServerPlayer player) {
		super(level, player.m_36316_());
		this.f_108619_ = mc;
		this.f_108618_ = new KeyboardInput(mc.f_91066_);
		this.mirrored = player;
		m_20234_(player.m_19879_());
		m_20084_(player.m_20148_());
		copyState();
		syncPosition();
		f_19854_ = m_20185_();
		f_19855_ = m_20186_();
		f_19856_ = m_20189_();
		f_19859_ = m_146908_();
		f_19860_ = m_146909_();
	}

	private ServerPlayer source() {
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		ServerPlayer p = server == null ? null : server.m_6846_().m_11259_(m_20148_());
		if (p != null)
			mirrored = p;
		return mirrored;
	}

	private void copyState() {
		ServerPlayer sp = mirrored;
		m_21153_(sp.m_21223_());
		m_21221_().clear();
		for (MobEffectInstance e : sp.m_21220_())
			m_21221_().put(e.m_19544_(), new MobEffectInstance(e));
		for (EquipmentSlot slot : EquipmentSlot.values())
			m_8061_(slot, sp.m_6844_(slot).m_41777_());
		for (Attribute a : ForgeRegistries.ATTRIBUTES.getValues()) {
			AttributeInstance from = sp.m_21051_(a), to = m_21051_(a);
			if (from == null || to == null || Double.valueOf(from.m_22115_()).equals(syncedBase.put(a, from.m_22115_())))
				continue;
			to.m_22100_(from.m_22115_());
		}
		m_150110_().f_35935_ = sp.m_150110_().f_35935_;
		m_150110_().f_35936_ = sp.m_150110_().f_35936_;
	}

	private void syncPosition() {
		ServerPlayer sp = mirrored;
		m_6034_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
		m_146922_(sp.m_146908_());
		m_146926_(sp.m_146909_());
		f_20883_ = sp.f_20883_;
		f_20885_ = sp.f_20885_;
		m_20256_(sp.m_20184_());
		m_6853_(sp.m_20096_());
	}

	/**
	 * The state is copied from the server player each tick. Minecraft's client player gets its
	 * state from the connection instead.
	 */
	public void m_8119_() {
		source();
		copyState();
		super.m_8119_();
		syncPosition();
	}

	public void m_8107_() {
		// Only reads input and posts the Forge event. Minecraft's client player also moves itself
		// here from that input.
		f_108618_.m_214106_(m_6047_(), 0.3F);
		MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, f_108618_));
	}

	public void m_5661_(Component message, boolean actionBar) {
		// Messages not meant for the action bar are dropped; Minecraft adds them to chat.
		if (actionBar)
			f_108619_.f_91065_.m_93063_(message, false);
	}

	public boolean m_5833_() {
		return mirrored.m_5833_();
	}

	public boolean m_7500_() {
		return mirrored.m_7500_();
	}
}
