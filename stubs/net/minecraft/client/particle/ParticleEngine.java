// Stand-in for Minecraft: the client particle engine; providers per type (sprite lists from particles/<name>.json), ticks and renders the particles.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraftforge.registries.ForgeRegistries;

public class ParticleEngine {
	private final Map<ParticleType<?>, ParticleProvider<?>> f_107293_ = new IdentityHashMap<>();
	private final Map<ParticleRenderType, Queue<Particle>> f_107289_ = new LinkedHashMap<>();
	private final Queue<Particle> f_107291_ = new ArrayDeque<>();
	private final TextureManager f_107288_ = new TextureManager();
	private ClientLevel f_107287_;

	public void m_107342_(ClientLevel level) {
		this.f_107287_ = level;
		f_107289_.clear();
		f_107291_.clear();
	}

	public <T extends ParticleOptions> void m_107378_(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
		// Sprites are read from the classpath JSON when the type is registered. Minecraft loads
		// particle definitions during a resource reload and takes the sprites from its particle
		// atlas.
		MutableSpriteSet set = new MutableSpriteSet(spritesOf(ForgeRegistries.PARTICLE_TYPES.getKey(type)));
		f_107293_.put(type, registration.m_107419_(set));
	}

	private static List<TextureAtlasSprite> spritesOf(ResourceLocation id) {
		List<TextureAtlasSprite> sprites = new ArrayList<>();
		if (id == null)
			return sprites;
		InputStream in = ParticleEngine.class.getResourceAsStream("/assets/" + id.m_135827_() + "/particles/" + id.m_135815_() + ".json");
		if (in == null)
			return sprites;
		try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			for (JsonElement t : JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("textures"))
				sprites.add(new TextureAtlasSprite(new ResourceLocation(t.getAsString())));
		} catch (Exception e) {
			throw new IllegalStateException("Invalid particle definition for " + id, e);
		}
		return sprites;
	}

	public Particle m_107370_(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
		Particle p = make(options, x, y, z, dx, dy, dz);
		if (p != null)
			m_107344_(p);
		return p;
	}

	@SuppressWarnings("unchecked")
	private <T extends ParticleOptions> Particle make(T options, double x, double y, double z, double dx, double dy, double dz) {
		ParticleProvider<T> provider = (ParticleProvider<T>) f_107293_.get(options.m_6012_());
		return provider == null || f_107287_ == null ? null : provider.m_6966_(options, f_107287_, x, y, z, dx, dy, dz);
	}

	public void m_107344_(Particle particle) {
		f_107291_.add(particle);
	}

	public void m_107388_() {
		for (Queue<Particle> queue : f_107289_.values()) {
			for (Particle p : List.copyOf(queue))
				p.m_5989_();
			queue.removeIf(p -> !p.m_107276_());
		}
		Particle p;
		while ((p = f_107291_.poll()) != null)
			f_107289_.computeIfAbsent(p.m_7556_(), k -> new ArrayDeque<>()).add(p);
	}

	public void render(PoseStack poseStack, MultiBufferSource.BufferSource buffers, LightTexture lightTexture, Camera camera, float partialTick, Frustum frustum) {
		Tesselator tesselator = Tesselator.m_85913_();
		for (Map.Entry<ParticleRenderType, Queue<Particle>> e : f_107289_.entrySet()) {
			BufferBuilder builder = tesselator.m_85915_();
			e.getKey().m_6505_(builder, f_107288_);
			for (Particle p : e.getValue())
				if (frustum == null || frustum.m_113029_(p.m_107277_()))
					p.m_5744_(builder, camera, partialTick);
			e.getKey().m_6294_(tesselator);
		}
	}

	public String m_107403_() {
		return String.valueOf(f_107289_.values().stream().mapToInt(Queue::size).sum());
	}

	@FunctionalInterface
	public interface SpriteParticleRegistration<T extends ParticleOptions> {
		ParticleProvider<T> m_107419_(SpriteSet sprites);
	}

	static class MutableSpriteSet implements SpriteSet {
		private final List<TextureAtlasSprite> f_107406_;

		MutableSpriteSet(List<TextureAtlasSprite> sprites) {
			this.f_107406_ = sprites;
		}

		public TextureAtlasSprite m_213979_(RandomSource random) {
			return f_107406_.get(random.m_188503_(f_107406_.size()));
		}
	}
}
