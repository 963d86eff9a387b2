// Stand-in for Minecraft: the client's view of the server level (same blocks and entities, client side); particles go to the client's engine.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
	public ClientLevel(ServerLevel server) {
		super(server, true);
	}

	private static Entity view(Entity e) {
		LocalPlayer p = Minecraft.m_91087_().f_91074_;
		// Swaps the server player that shares the local player's UUID for the client player.
		// Minecraft's client level holds its own client-side entity copies instead.
		return p != null && e instanceof ServerPlayer && e.m_20148_().equals(p.m_20148_()) ? p : e;
	}

	public Iterable<Entity> m_104735_() {
		List<Entity> out = new ArrayList<>();
		for (Entity e : entitySnapshot())
			if (!e.m_213877_())
				out.add(view(e));
		return out;
	}

	public Entity m_6815_(int id) {
		Entity e = super.m_6815_(id);
		return e == null ? null : view(e);
	}

	public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
		List<Entity> out = new ArrayList<>();
		for (Entity e : super.m_6249_(except, box, filter))
			if (view(e) != except)
				out.add(view(e));
		return out;
	}

	public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
		List<T> out = new ArrayList<>();
		for (T e : super.m_6443_(type, box, filter))
			out.add(type.isInstance(view(e)) ? type.cast(view(e)) : e);
		return out;
	}

	public List<AbstractClientPlayer> m_6907_() {
		List<AbstractClientPlayer> out = new ArrayList<>();
		for (Player p : super.m_6907_())
			if (view(p) instanceof AbstractClientPlayer c)
				out.add(c);
		return out;
	}

	public boolean m_7967_(Entity entity) {
		return false;
	}

	public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
		super.m_7106_(particle, x, y, z, dx, dy, dz);
		// Also hands the particle straight to the engine. Minecraft's client level routes it
		// through the level renderer, which may drop it by distance or particle setting.
		Minecraft.m_91087_().f_91061_.m_107370_(particle, x, y, z, dx, dy, dz);
	}

	public void m_6493_(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {
		super.m_6493_(particle, force, x, y, z, dx, dy, dz);
		Minecraft.m_91087_().f_91061_.m_107370_(particle, x, y, z, dx, dy, dz);
	}

	public void m_7107_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
		super.m_7107_(particle, x, y, z, dx, dy, dz);
		Minecraft.m_91087_().f_91061_.m_107370_(particle, x, y, z, dx, dy, dz);
	}
}
