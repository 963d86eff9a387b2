// Stand-in for Forge: chooses which server players a message goes to.
package net.minecraftforge.network;

import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class PacketDistributor<T> {
	public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(target -> p -> p == target);
	public static final PacketDistributor<Void> ALL = new PacketDistributor<>(v -> p -> true);
	/**
	 * Here any player in the entity's level counts as tracking it, whereas Forge sends only to
	 * players whose clients track the entity, which depends on distance.
	 */
	public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(e -> p -> p != e && p.m_9236_() == e.m_9236_());
	public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(e -> p -> p.m_9236_() == e.m_9236_());
	public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(tp -> p -> p.m_9236_().m_46472_().m_135782_().equals(tp.dim.m_135782_())
			&& sq(p.m_20185_() - tp.x) + sq(p.m_20186_() - tp.y) + sq(p.m_20189_() - tp.z) < tp.r2 * tp.r2);

	private final Function<T, Predicate<ServerPlayer>> selector;

	private PacketDistributor(Function<T, Predicate<ServerPlayer>> selector) {
		this.selector = selector;
	}

	private static double sq(double d) { return d * d; }

	public PacketTarget with(Supplier<T> input) { return new PacketTarget(selector.apply(input.get())); }

	public PacketTarget noArg() { return new PacketTarget(selector.apply(null)); }

	public static class PacketTarget {
		private final Predicate<ServerPlayer> players;

		PacketTarget(Predicate<ServerPlayer> players) {
			this.players = players;
		}

		public boolean reaches(ServerPlayer player) { return players.test(player); }
	}

	public static final class TargetPoint {
		private final double x;
		private final double y;
		private final double z;
		private final double r2;
		private final ResourceKey<Level> dim;

		public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.r2 = r2;
			this.dim = dim;
		}
	}
}
