package net.mcreator.minepiece.mochi.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.minepiece.awakening.AwakeningFx;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Base for the Mochi effect entities. Sets up two meshes per frame: a near-opaque dough layer and a
 * separate additive glow layer, and never culls the effect so it stays visible when the entity's own
 * position leaves the view.
 */
@OnlyIn(Dist.CLIENT)
public abstract class MochiVfxRenderer<T extends Entity> extends EntityRenderer<T> {

	public static final ResourceLocation DOUGH = new ResourceLocation("minepiece", "textures/entity/mochi_dough.png");
	public static final ResourceLocation GLOW = new ResourceLocation("minepiece", "textures/entity/mochi_glow.png");

	protected MochiVfxRenderer(EntityRendererProvider.Context ctx) {
		super(ctx);
		// A zero shadow radius means no shadow is drawn under the zero-size root entity.
		this.f_114477_ = 0f; // zero-size root entity: never draw a shadow
	}

	/** The effect spans a large area; never cull it on the root position. */
	@Override
	public boolean m_5523_(T entity, Frustum frustum, double cx, double cy, double cz) {
		return true;
	}

	@Override
	public ResourceLocation m_5478_(T entity) {
		return DOUGH;
	}

	@Override
	public void m_7392_(T e, float yaw, float pt, PoseStack ps, MultiBufferSource buf, int packedLight) {
		// Interpolates between the previous-tick and current position by the partial tick so the
		// effect moves smoothly between ticks.
		Vec3 origin = new Vec3(
				Mth.m_14139_(pt, e.f_19790_, e.m_20185_()),
				Mth.m_14139_(pt, e.f_19791_, e.m_20186_()),
				Mth.m_14139_(pt, e.f_19792_, e.m_20189_()));
		// Light floor of 9 on both block and sky light so the dough stays readable in the dark.
		int lit = LightTexture.m_109885_(
				Math.max(LightTexture.m_109883_(packedLight), 9),
				Math.max(LightTexture.m_109894_(packedLight), 9));
		// Both meshes share the same pose and origin, so their geometry lines up; only the buffer,
		// texture and light differ.
		MochiMesh dough = new MochiMesh(buf.m_6299_(RenderType.m_110473_(DOUGH)), ps.m_85850_(), origin, lit);
		// Full-bright packed light, so the additive glow never dims with the surroundings.
		MochiMesh glow = new MochiMesh(buf.m_6299_(RenderType.m_110488_(GLOW)), ps.m_85850_(), origin, 0x00F000F0);

		dough.soft(true).tint(1f, 1f, 1f, 0.96f);  // near-opaque, barely-translucent dough body
		glow.tint(1f, 0.96f, 0.85f, 0.5f);              // soft warm additive light

		// Time is the tick count plus the partial tick, so animations advance smoothly within a
		// tick.
		draw(e, e.f_19797_ + pt, pt, origin, dough, glow);
	}

	protected abstract void draw(T e, double t, float pt, Vec3 origin, MochiMesh dough, MochiMesh glow);

	// ======================== shared helpers ========================

	/** Snap a point to the true surface. */
	protected static double groundY(Level l, double x, double yHint, double z) {
		return AwakeningFx.surfaceY(l, x, yHint, z);
	}

	/** Sample the surface along a circle so a ring hugs the terrain. */
	protected static double[] ringYs(Level l, double cx, double cy, double cz, double radius, int segs) {
		double[] ys = new double[segs];
		for (int j = 0; j < segs; j++) {
			double a = 2 * Math.PI * j / segs;
			// Lifted 0.08 above the sampled surface so the ring does not flicker against the
			// ground.
			ys[j] = groundY(l, cx + Math.cos(a) * radius, cy, cz + Math.sin(a) * radius) + 0.08;
		}
		return ys;
	}

	/** min(clamp((t - from) / in), clamp((to - t) / out)); a non-positive duration disables that side. */
	protected static double fade(double t, double from, double in, double to, double out) {
		// With in = 10, from = 0 and t = 5, this side is 0.5; a zero or negative duration makes it
		// a constant 1 instead of dividing by zero.
		double a = in <= 0 ? 1 : MochiMesh.clamp01((t - from) / in);
		double b = out <= 0 ? 1 : MochiMesh.clamp01((to - t) / out);
		return Math.min(a, b);
	}

	protected static void white(MochiMesh dough) {
		dough.tint(1f, 1f, 1f, 0.96f);
	}

	protected static void light(MochiMesh glow, float a) {
		glow.tint(1f, 0.96f, 0.85f, a);
	}

	/**
	 * Arch from {@code a} towards {@code b}, lifted by {@code lift} at the middle and swaying with a
	 * sine that vanishes at the ends. {@code prog} 0..1 limits how far along the arch is drawn.
	 */
	protected static List<Vec3> arch(Vec3 a, Vec3 b, double lift, double prog, int n, double time, double sway, double seed) {
		ArrayList<Vec3> out = new ArrayList<>(n + 1);
		prog = MochiMesh.clamp01(prog);
		for (int i = 0; i <= n; i++) {
			// f runs from 0 to prog, so prog = 0.5 draws only the first half of the arch while
			// keeping n + 1 points.
			double f = prog * i / n;
			Vec3 p = a.m_82549_(b.m_82546_(a).m_82490_(f));
			// The sway is multiplied by sin(f * PI), which is zero at f = 0 and f = 1, so both
			// ends stay pinned.
			double w = Math.sin(time * 0.35 + f * 7 + seed) * sway * Math.sin(f * Math.PI);
			out.add(p.m_82520_(w * 0.8, Math.sin(f * Math.PI) * lift + w * 0.3, -w * 0.8));
		}
		return out;
	}

	/**
	 * A column rising {@code h} from {@code base}; the base stays fixed and the horizontal sway grows
	 * towards the top.
	 */
	protected static List<Vec3> rise(Vec3 base, double h, int n, double time, double sway, double seed) {
		ArrayList<Vec3> out = new ArrayList<>(n + 1);
		for (int i = 0; i <= n; i++) {
			// n must be positive; n = 0 divides zero by zero and produces NaN points.
			double f = (double) i / n;
			// Multiplying by f keeps the base point (f = 0) fixed while the top sways the full
			// amount.
			double sx = Math.sin(time * 0.5 + f * 5 + seed) * sway * f;
			double sz = Math.cos(time * 0.4 + f * 4.3 + seed * 1.3) * sway * f;
			out.add(base.m_82520_(sx, f * h, sz));
		}
		return out;
	}
}
