/*
 * Defines and registers the client-side particle behaviours for the phoenix effects. When the
 * particle-provider event fires on the mod bus, each particle type is bound to a factory that
 * builds one of six particle classes from the spawn position, three speed values and that type's
 * sprite set. Every class draws through one shared additive render type, which turns depth writes
 * off for the batch and restores normal blending afterwards, and every class uses full-bright
 * light. Five classes animate in their per-tick method and keep the inherited drawing. Flat draws
 * its own horizontal quad, and Flash and Flat read the speed values as size, lifetime and growth
 * settings.
 */
package net.mcreator.umpremake.phoenix.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.mcreator.umpremake.phoenix.PhoenixParticleTypes;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Registers client-side sprite-set factories for the Phoenix particle types. */
@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class PhoenixParticleProviders {

	/**
	 * No instances are made; the class only holds the handler, the shared constants and the
	 * particle classes.
	 */
	private PhoenixParticleProviders() {
	}

	@SubscribeEvent
	public static void register(RegisterParticleProvidersEvent e) {
		// Each factory ignores the type argument and passes the position, the speeds and the
		// sprite set captured at registration into a new particle; FLAME and FLAME_GOLD build the
		// same class, so only their sprite sets differ.
		e.registerSpriteSet(PhoenixParticleTypes.FLAME,
				ss -> (type, level, x, y, z, vx, vy,
						vz) -> new Flame(level, x, y, z, vx, vy, vz, ss));
		e.registerSpriteSet(PhoenixParticleTypes.FLAME_GOLD,
				ss -> (type, level, x, y, z, vx, vy,
						vz) -> new Flame(level, x, y, z, vx, vy, vz, ss));
		e.registerSpriteSet(PhoenixParticleTypes.EMBER,
				ss -> (type, level, x, y, z, vx, vy,
						vz) -> new Ember(level, x, y, z, vx, vy, vz, ss));
		e.registerSpriteSet(PhoenixParticleTypes.FEATHER,
				ss -> (type, level, x, y, z, vx, vy,
						vz) -> new FeatherP(level, x, y, z, vx, vy, vz, ss));
		e.registerSpriteSet(PhoenixParticleTypes.GLOW,
				ss -> (type, level, x, y, z, vx, vy,
						vz) -> new Glow(level, x, y, z, vx, vy, vz, ss));
		// Only the first speed value is forwarded, as the flash's maximum size; the other two are
		// dropped.
		e.registerSpriteSet(PhoenixParticleTypes.FLASH,
				ss -> (type, level, x, y, z, size, vy,
						vz) -> new Flash(level, x, y, z, size, ss));
		// Flat horizontal rings (base + gilded variants) and the bloom.
		e.registerSpriteSet(PhoenixParticleTypes.RING,
				ss -> (type, level, x, y, z, vx, vy,
						vz) -> new Flat(level, x, y, z, vx, vy, vz, ss, false));
		// RING_GOLD takes the same non-bloom path as RING, so only its sprite set differs.
		e.registerSpriteSet(PhoenixParticleTypes.RING_GOLD,
				ss -> (type, level, x, y, z, vx, vy,
						vz) -> new Flat(level, x, y, z, vx, vy, vz, ss, false));
		e.registerSpriteSet(PhoenixParticleTypes.BLOOM,
				ss -> (type, level, x, y, z, vx, vy,
						vz) -> new Flat(level, x, y, z, vx, vy, vz, ss, true));
	}

	// Full-bright: glowing even at night.
	static final int FULLBRIGHT = 0xF000F0;

	/** Additive sprite-sheet render type without depth writes. */
	static final ParticleRenderType ADDITIVE = new ParticleRenderType() {
		@Override
		public void m_6505_(BufferBuilder buffer, TextureManager tm) {
			// With depth writes off, overlapping translucent quads in this batch don't hide one
			// another.
			RenderSystem.depthMask(false);
			RenderSystem.setShader(GameRenderer::m_172829_);
			RenderSystem.setShaderTexture(0, TextureAtlas.f_118260_);
			RenderSystem.enableBlend();
			// SRC_ALPHA, ONE adds the alpha-scaled texel onto what is already drawn, so overlaps
			// brighten and a fading particle dims toward nothing instead of darkening the scene.
			RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
			buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
		}

		@Override
		public void m_6294_(Tesselator tesselator) {
			tesselator.m_85914_();
			// Puts back the usual alpha blend and depth writes; without this, later rendering in
			// the frame would stay additive and leave depth unwritten.
			RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
			RenderSystem.depthMask(true);
		}

		public String toString() {
			return "umpremake:additive";
		}
	};

	/**
	 * Flame licks: damped drift with a steady upward push. Size bell-curves over life.
	 * Additive, full-bright.
	 */
	static class Flame extends TextureSheetParticle {
		final float base;
		Flame(ClientLevel lvl, double x, double y, double z, double vx, double vy, double vz, SpriteSet ss) {
			super(lvl, x, y, z);
			this.f_107215_ = vx;
			this.f_107216_ = vy;
			this.f_107217_ = vz;
			this.f_107219_ = false;
			this.f_107225_ = 14 + this.f_107223_.m_188503_(14);
			// base drives both the size and the spin direction: a draw of 0.5 gives 0.35 + 0.225 =
			// 0.575, which is above 0.55, so that flame turns positively.
			this.base = 0.35F + this.f_107223_.m_188501_() * 0.45F;
			this.f_107231_ = this.f_107204_ = this.f_107223_.m_188501_() * 6.28F;
			this.m_108335_(ss);
		}

		public void m_5989_() {
			this.f_107209_ = this.f_107212_;
			this.f_107210_ = this.f_107213_;
			this.f_107211_ = this.f_107214_;
			this.f_107204_ = this.f_107231_;
			// The counter increments before the comparison; once it reaches the limit, m_107274_
			// is called and the rest of the tick is skipped.
			if (this.f_107224_++ >= this.f_107225_) { this.m_107274_(); return; }
			this.f_107215_ *= 0.93;
			this.f_107217_ *= 0.93;
			// Vertical speed converges to where v = 0.93v + 0.012, about 0.171 per tick, whatever
			// it started at, while horizontal drift decays toward zero.
			this.f_107216_ = this.f_107216_ * 0.93 + 0.012; // damped, with a steady upward push
			this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
			// Slow spin, direction picked by the base size.
			this.f_107231_ += 0.05F * (this.base > 0.55F ? 1 : -1);
			// The fade is quadratic: at tick 7 of 14, 1 − 0.25 = 0.75, so the flame stays strong
			// early and drops fast near the end.
			this.f_107230_ = 1.0F - (float) Math.pow(this.f_107224_ / (double) this.f_107225_, 2.0);
		}

		public float m_5902_(float pt) {
			// The partial tick makes the size change smoothly between ticks; the first factor
			// shrinks the size to 0.2 of base at life 1.
			float life = (this.f_107224_ + pt) / this.f_107225_;
			return this.base * (1.0F - life * life * 0.8F) * (0.6F + 1.2F * Mth.m_14031_(Math.min(life * 6.0F, 1.5F)));
		}

		public ParticleRenderType m_7556_() {
			return ADDITIVE;
		}

		@Override
		protected int m_6355_(float pt) {
			return FULLBRIGHT;
		}
	}

	/** Tiny ember points: rise for the first half of life, then sink while cooling. */
	static class Ember extends TextureSheetParticle {
		Ember(ClientLevel lvl, double x, double y, double z, double vx, double vy, double vz, SpriteSet ss) {
			super(lvl, x, y, z);
			this.f_107215_ = vx;
			this.f_107216_ = vy;
			this.f_107217_ = vz;
			this.f_107219_ = false;
			this.f_107225_ = 24 + this.f_107223_.m_188503_(30);
			this.f_107663_ = 0.07F + this.f_107223_.m_188501_() * 0.09F;
			this.m_108335_(ss);
		}

		public void m_5989_() {
			this.f_107209_ = this.f_107212_;
			this.f_107210_ = this.f_107213_;
			this.f_107211_ = this.f_107214_;
			if (this.f_107224_++ >= this.f_107225_) { this.m_107274_(); return; }
			this.f_107215_ *= 0.97;
			this.f_107217_ *= 0.97;
			// Vertical speed is not damped here, so the push accumulates: with a limit of 40 it
			// adds 0.004 while the counter is below 20, then −0.003, so the ember slows, stops and
			// falls.
			this.f_107216_ += this.f_107224_ < this.f_107225_ * 0.5 ? 0.004 : -0.003; // rise then settle
			this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
			// A linear fade times a fresh random factor each tick (0.65 plus 0.35 of a draw) makes
			// the ember flicker as it dims.
			this.f_107230_ = (1.0F - (float) this.f_107224_ / this.f_107225_) * (0.65F + 0.35F * this.f_107223_.m_188501_());
		}

		public ParticleRenderType m_7556_() {
			return ADDITIVE;
		}

		@Override
		protected int m_6355_(float pt) {
			return FULLBRIGHT;
		}
	}

	/** Larger, softer, slower glow — luminous warm body under the flame cores. */
	static class Glow extends TextureSheetParticle {
		final float max;
		Glow(ClientLevel lvl, double x, double y, double z, double vx, double vy, double vz, SpriteSet ss) {
			super(lvl, x, y, z);
			this.f_107215_ = vx;
			this.f_107216_ = vy;
			this.f_107217_ = vz;
			this.f_107219_ = false;
			this.f_107225_ = 10 + this.f_107223_.m_188503_(8);
			this.max = 0.6F + this.f_107223_.m_188501_() * 0.8F;
			this.m_108335_(ss);
		}

		public void m_5989_() {
			this.f_107209_ = this.f_107212_;
			this.f_107210_ = this.f_107213_;
			this.f_107211_ = this.f_107214_;
			if (this.f_107224_++ >= this.f_107225_) { this.m_107274_(); return; }
			// No damping is applied, so the glow keeps its spawn speed for its whole short life.
			this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
			this.f_107230_ = 1.0F - (float) this.f_107224_ / this.f_107225_;
		}

		public float m_5902_(float pt) {
			// Size grows from half of max to full max while alpha fades linearly; at t = 0.5 the
			// size is 0.75 max.
			return this.max * (0.5F + 0.5F * (this.f_107224_ + pt) / this.f_107225_);
		}

		public ParticleRenderType m_7556_() {
			return ADDITIVE;
		}

		@Override
		protected int m_6355_(float pt) {
			return FULLBRIGHT;
		}
	}

	/**
	 * Drifting phoenix feather: swaying descent, random spin with a wobble, and a fade-out over
	 * the last 35% of its life.
	 */
	static class FeatherP extends TextureSheetParticle {
		final float spin;
		final float phase;
		FeatherP(ClientLevel lvl, double x, double y, double z, double vx, double vy, double vz, SpriteSet ss) {
			super(lvl, x, y, z);
			this.f_107215_ = vx;
			this.f_107216_ = vy;
			this.f_107217_ = vz;
			this.f_107219_ = false;
			this.f_107225_ = 50 + this.f_107223_.m_188503_(50);
			this.f_107663_ = 0.2F + this.f_107223_.m_188501_() * 0.2F;
			// Spin is centred on zero: a draw of 0.5 gives no spin, and its sign depends on which
			// side of 0.5 the draw falls.
			this.spin = (this.f_107223_.m_188501_() - 0.5F) * 0.3F;
			this.phase = this.f_107223_.m_188501_() * 6.28F;
			this.f_107204_ = this.f_107231_ = this.f_107223_.m_188501_() * 6.28F;
			this.m_108335_(ss);
		}

		public void m_5989_() {
			this.f_107209_ = this.f_107212_;
			this.f_107210_ = this.f_107213_;
			this.f_107211_ = this.f_107214_;
			this.f_107204_ = this.f_107231_;
			if (this.f_107224_++ >= this.f_107225_) { this.m_107274_(); return; }
			// The x and z sway use different frequencies (0.25 and 0.21), so they drift out of
			// step and trace no closed loop; phase desynchronises feathers spawned together.
			this.f_107215_ = this.f_107215_ * 0.94 + Math.sin(this.f_107224_ * 0.25 + this.phase) * 0.006;
			this.f_107217_ = this.f_107217_ * 0.94 + Math.cos(this.f_107224_ * 0.21 + this.phase) * 0.006;
			// Vertical speed tends toward −0.0045 / 0.08 ≈ −0.056 per tick, a slow capped fall.
			this.f_107216_ = this.f_107216_ * 0.92 - 0.0045;
			this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
			this.f_107231_ += this.spin + (float) Math.sin(this.f_107224_ * 0.2 + this.phase) * 0.06F;
			float t = (float) this.f_107224_ / this.f_107225_;
			// At t = 0.825 the alpha is 1 − 0.175 / 0.35 = 0.5, and it reaches 0 at t = 1.
			this.f_107230_ = t > 0.65F ? 1.0F - (t - 0.65F) / 0.35F : 1.0F;
		}

		public ParticleRenderType m_7556_() {
			return ADDITIVE;
		}

		@Override
		protected int m_6355_(float pt) {
			return FULLBRIGHT;
		}
	}

	/**
	 * Fast expanding burst flash. The x speed argument gives the max size in blocks
	 * (3 when not positive); the size grows to it while the flash fades out.
	 */
	static class Flash extends TextureSheetParticle {
		final float max;
		Flash(ClientLevel lvl, double x, double y, double z, double size, SpriteSet ss) {
			super(lvl, x, y, z);
			this.f_107219_ = false;
			this.f_107225_ = 9;
			// A size of zero or below falls back to 3 blocks.
			this.max = size > 0.0 ? (float) size : 3.0F;
			this.m_108335_(ss);
			this.f_107204_ = this.f_107231_ = this.f_107223_.m_188501_() * 6.28F;
		}

		public void m_5989_() {
			this.f_107209_ = this.f_107212_;
			this.f_107210_ = this.f_107213_;
			this.f_107211_ = this.f_107214_;
			this.f_107204_ = this.f_107231_;
			if (this.f_107224_++ >= this.f_107225_) { this.m_107274_(); return; }
			this.f_107231_ += 0.08F;
			// The alpha falls as a 1.5 power: at tick 4 of 9, (4/9)^1.5 ≈ 0.296, so the alpha is
			// about 0.70.
			this.f_107230_ = 1.0F - (float) Math.pow(this.f_107224_ / (double) this.f_107225_, 1.5);
		}

		public float m_5902_(float pt) {
			float t = (this.f_107224_ + pt) / this.f_107225_;
			// t·1.4 caps at 1 from t ≈ 0.714 (about 6.4 of 9 ticks), so the flash reaches full
			// size early and holds it while fading.
			return this.max * (float) Math.sqrt(Math.min(t * 1.4F, 1.0F)); // fast out
		}

		public ParticleRenderType m_7556_() {
			return ADDITIVE;
		}

		@Override
		protected int m_6355_(float pt) {
			return FULLBRIGHT;
		}
	}

	/**
	 * Flat horizontal additive quad that drives its own size and is drawn from both sides.
	 * Speed arguments: x = growth, y = lifetime in ticks (20 when not positive), z = start size
	 * in blocks (0.5 when not positive).
	 *
	 * <p>BLOOM: eased growth over the whole life, quick fade-in then a {@code pow(x, 0.8)} decay,
	 * and a slowing spin whose direction comes from a spawn coin flip.
	 *
	 * <p>RING: linear growth per tick, fade-in then linear fade-out, no rotation.
	 */
	static class Flat extends TextureSheetParticle {
		final float growth;
		final float start;
		final float spinDir;
		final boolean bloom;
		Flat(ClientLevel lvl, double x, double y, double z, double growth, double life, double start,
				SpriteSet ss, boolean bloom) {
			super(lvl, x, y, z);
			this.f_107219_ = false;
			this.bloom = bloom;
			this.growth = (float) growth;
			// A fractional lifetime truncates, so 12.7 gives 12 ticks.
			this.f_107225_ = life > 0.0 ? (int) life : 20;
			this.start = start > 0.0 ? (float) start : 0.5F;
			// The coin flip is only read on the bloom path, to set the spin direction.
			this.spinDir = this.f_107223_.m_188499_() ? 1.0F : -1.0F;
			this.m_108335_(ss);
		}

		public void m_5989_() {
			this.f_107209_ = this.f_107212_;
			this.f_107210_ = this.f_107213_;
			this.f_107211_ = this.f_107214_;
			// There is no early return and no move call: the quad stays where it spawned, and only
			// the counter advances.
			if (this.f_107224_++ >= this.f_107225_) this.m_107274_();
		}

		public void m_5744_(VertexConsumer buffer, Camera camera, float pt) {
			Vec3 cam = camera.m_90583_();
			// The interpolated position is made relative to the camera, as every vertex written
			// below is.
			float px = (float) (Mth.m_14139_(pt, this.f_107209_, this.f_107212_) - cam.f_82479_);
			float py = (float) (Mth.m_14139_(pt, this.f_107210_, this.f_107213_) - cam.f_82480_);
			float pz = (float) (Mth.m_14139_(pt, this.f_107211_, this.f_107214_) - cam.f_82481_);
			float t = (this.f_107224_ + pt) / this.f_107225_;
			float size;
			float a;
			float roll;
			if (this.bloom) {
				// Cubic ease-out growth, quick fade-in, pow(x, 0.8) decay, and a slowing spin
				// (direction from the spawn coin flip).
				float p = 1.0F - (1.0F - t) * (1.0F - t) * (1.0F - t);
				// Growth is scaled by the lifetime, so a bloom ends at the same size as a ring:
				// with start 0.5, growth 0.1 and life 20, both reach 2.5, but at t = 0.5 the bloom
				// is 2.25 while the ring is 1.5.
				size = this.start + this.growth * this.f_107225_ * p;
				// For x between 0 and 1, x^0.8 is above x, so after the 8% fade-in the bloom stays
				// brighter than a linear fade would.
				a = (t < 0.08F) ? t / 0.08F : (float) Math.pow(1.0F - (t - 0.08F) / 0.92F, 0.8);
				// The spin rate factor falls from 1 to 0.25 over the life.
				roll = (this.f_107224_ + pt) * 0.1F * this.spinDir * (1.0F - t * 0.75F);
			} else {
				size = this.start + this.growth * (this.f_107224_ + pt);
				// At t = 0.06 the alpha is 0.5 during the fade-in; at t = 0.56 it is 1 − 0.44 /
				// 0.88 = 0.5 again on the way out.
				a = (t < 0.12F) ? t / 0.12F : 1.0F - (t - 0.12F) / 0.88F;
				roll = 0.0F;
			}
			float cr = Mth.m_14089_(roll);
			float sr = Mth.m_14031_(roll);
			float u0 = this.m_5970_();
			float u1 = this.m_5952_();
			float v0 = this.m_5951_();
			float v1 = this.m_5950_();
			// Two winding-swapped passes so both sides of the ring render (no cull, no backface dependence).
			float[] cx = { -1, -1, 1, 1 };
			// Corner offsets are ±size, so the quad is 2·size across, and a start of 0.5 begins
			// one block wide; uu and vv pin texture corners to the same corners.
			float[] cz = { -1, 1, 1, -1 };
			float[] uu = { u1, u1, u0, u0 };
			float[] vv = { v1, v0, v0, v1 };
			for (int pass = 0; pass < 2; pass++) {
				for (int i = 0; i < 4; i++) {
					// The second pass walks the corners in reverse order.
					int k = pass == 0 ? i : 3 - i;
					float ox = cx[k] * size;
					float oz = cz[k] * size;
					float rx = ox * cr - oz * sr;
					float rz = ox * sr + oz * cr;
					// Every vertex shares py, keeping the quad flat; alpha goes through m_14036_
					// with bounds 0 and 1, since t can pass 1 on the last frame and the ring
					// formula would then go negative.
					buffer.m_5483_(px + rx, py, pz + rz).m_7421_(uu[k], vv[k])
							.m_85950_(1.0F, 1.0F, 1.0F, Mth.m_14036_(a, 0.0F, 1.0F))
							.m_85969_(FULLBRIGHT).m_5752_();
				}
			}
		}

		public ParticleRenderType m_7556_() {
			return ADDITIVE;
		}
	}
}
