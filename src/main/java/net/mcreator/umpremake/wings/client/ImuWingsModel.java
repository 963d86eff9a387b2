package net.mcreator.umpremake.wings.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/** Client-side shared wings mesh, baked from an exported part list and posed
 * by blend weights (fold/spread/glide/flap).
 *
 * <p>Layout comes from {@code assets/umpremake/wings/imu_wings_parts.json}:
 * a part hierarchy with cubes, offsets and base rotations, plus the feather
 * parts per side. We rebuild that hierarchy with vanilla {@link ModelPart}s
 * and animate it per feather. */
public final class ImuWingsModel {
	public static final ResourceLocation PARTS = new ResourceLocation("umpremake",
			"wings/imu_wings_parts.json");
	public static final ResourceLocation TEXTURE = new ResourceLocation("umpremake",
			"textures/entity/imu_wings.png");

	private static ImuWingsModel instance;
	private static boolean failed;

	private final ModelPart root;
	private final Map<String, ModelPart> parts = new HashMap<>(); // name -> part
	private final Map<String, float[]> base = new HashMap<>(); // name -> base rot
	/** Model scale from the parts file; renderers divide by it. */
	public final float scale;

	private final List<String>[] featherNames; // [side] -> feather part names
	private final List<Float>[] featherF; // [side] -> per-feather factor f

	private ImuWingsModel(JsonObject o) {
		// Missing keys throw here; get() catches it and marks the model failed.
		this.scale = o.get("scale").getAsFloat();
		JsonArray tex = o.getAsJsonArray("texture");

		// build the part hierarchy; parents must come before their children
		MeshDefinition mesh = new MeshDefinition();
		Map<String, PartDefinition> defs = new HashMap<>();
		for (var el : o.getAsJsonArray("parts")) {
			JsonObject p = el.getAsJsonObject();
			String name = p.get("name").getAsString();
			String parent = p.get("parent").getAsString();
			JsonArray off = p.getAsJsonArray("off");
			JsonArray rot = p.getAsJsonArray("rot");
			CubeListBuilder cb = CubeListBuilder.m_171558_();
			for (var ce : p.getAsJsonArray("cubes")) {
				JsonObject c = ce.getAsJsonObject();
				JsonArray uv = c.getAsJsonArray("uv");
				JsonArray co = c.getAsJsonArray("o");
				JsonArray cs = c.getAsJsonArray("s");
				cb.m_171514_(uv.get(0).getAsInt(), uv.get(1).getAsInt())
						.m_171481_(co.get(0).getAsFloat(), co.get(1).getAsFloat(), co.get(2).getAsFloat(),
								cs.get(0).getAsFloat(), cs.get(1).getAsFloat(), cs.get(2).getAsFloat());
			}
			float rx = (float) Math.toRadians(rot.get(0).getAsFloat());
			float ry = (float) Math.toRadians(rot.get(1).getAsFloat());
			float rz = (float) Math.toRadians(rot.get(2).getAsFloat());
			// A parent listed after its child is not yet in defs, which throws a
			// NullPointerException.
			PartDefinition pd = (parent.isEmpty() ? mesh.m_171576_() : defs.get(parent)).m_171599_(name, cb,
					PartPose.m_171423_(off.get(0).getAsFloat(), off.get(1).getAsFloat(),
							off.get(2).getAsFloat(), rx, ry, rz));
			defs.put(name, pd);
			// Base rotations are kept in radians so set() can add deltas to the exported pose.
			base.put(name, new float[] { rx, ry, rz });
		}
		// Texture size comes from the file's texture array as [width, height].
		this.root = LayerDefinition.m_171565_(mesh, tex.get(0).getAsInt(), tex.get(1).getAsInt()).m_171564_();
		for (var el : o.getAsJsonArray("parts")) {
			JsonObject p = el.getAsJsonObject();
			String name = p.get("name").getAsString();
			String parent = p.get("parent").getAsString();
			// Baked parts are looked up by walking the same hierarchy, which needs the same
			// parent-first order.
			parts.put(name, (parent.isEmpty() ? root : parts.get(parent)).m_171324_(name));
		}

		featherNames = new List[] { new ArrayList<>(), new ArrayList<>() };
		featherF = new List[] { new ArrayList<>(), new ArrayList<>() };
		JsonObject fe = o.getAsJsonObject("feathers");
		// Index 0 is the right side and 1 the left; applyPose mirrors by this same index.
		String[] sides = { "R", "L" };
		for (int s = 0; s < 2; s++) {
			for (var el : fe.getAsJsonArray(sides[s])) {
				JsonObject f = el.getAsJsonObject();
				featherNames[s].add(f.get("n").getAsString());
				featherF[s].add(f.get("f").getAsFloat());
			}
		}
	}

	/** Load (once) and cache; null when the parts file failed to parse or load. */
	@Nullable
	public static ImuWingsModel get() {
		// Not thread-safe; meant to be called only from the render thread.
		if (instance == null && !failed) {
			try {
				Resource res = Minecraft.m_91087_().m_91098_().m_215593_(PARTS);
				try (Reader r = new InputStreamReader(res.m_215507_(), StandardCharsets.UTF_8)) {
					instance = new ImuWingsModel(JsonParser.parseReader(r).getAsJsonObject());
				}
			} catch (Exception e) {
				// After a failure null is returned until invalidate() runs on a resource reload.
				failed = true; // don't spam logs / retry every frame
				LogUtils.getLogger().error("Imu wings: could not load {}", PARTS, e);
			}
		}
		return instance;
	}

	public static void invalidate() {
		instance = null;
		failed = false;
	}

	// rotation = base (as exported) + delta, degrees
	private void set(String name, float dx, float dy, float dz) {
		ModelPart p = parts.get(name);
		float[] b = base.get(name);
		// Unknown part names are ignored, so a parts file lacking a joint still renders.
		if (p == null || b == null)
			return;
		p.f_104203_ = b[0] + (float) Math.toRadians(dx);
		p.f_104204_ = b[1] + (float) Math.toRadians(dy);
		p.f_104205_ = b[2] + (float) Math.toRadians(dz);
	}

	/**
	 * Pose the wings. {@code w} = blend weights {fold, spread, glide, flap}.
	 * {@code age} = continuous animation time in ticks, driving the flap
	 * cycle, feather ripple and sway.
	 *
	 * Parts missing from the model are skipped.
	 */
	public void applyPose(float[] w, float age) {
		// 0.2856 rad per tick: 2π / 0.2856 is about 22 ticks, roughly 1.1 s at 20 ticks per
		// second.
		float ph = age * 0.285599321f; // one flap per ~1.1s
		float c = (float) Math.cos(ph);
		float down = (1f - c) / 2f; // 0 at top, 1 at bottom
		// per-pose joint targets {shoulder, elbow, wrist, sweep, tuck, ripple}
		float[] flap = { 6 + 26 * c, 2 + 16 * (float) Math.cos(ph - 0.7), 24 * (float) Math.cos(ph - 1.4),
				14 + 9 * down, 5 * down, 3.5f };
		// All values are degrees; the slow sine terms add idle sway even in held poses.
		float[] spread = { 6 + 2 * (float) Math.sin(age * 0.060), 0, 4 + 1.5f * (float) Math.sin(age * 0.05 + 1),
				0, 0, 0.8f };
		float[] glide = { -2 + (float) Math.sin(age * 0.05), -8, -16, 14, 0, 1.2f };
		float[] fold = { 1.2f * (float) Math.sin(age * 0.07), -60, -80 + 2 * (float) Math.sin(age * 0.09), 50, 30,
				0.6f };
		float[] o = new float[6];
		for (int i = 0; i < 6; i++)
			o[i] = w[0] * fold[i] + w[1] * spread[i] + w[2] * glide[i] + w[3] * flap[i];
		float sh = o[0], el = o[1], wr = o[2], sweep = o[3], tuck = o[4], ripple = o[5];
		float t = age * 0.35f;
		String[] sideName = { "R", "L" };
		for (int s = 0; s < 2; s++) {
			// Negating y and z rotations mirrors the right wing onto the left.
			float sgn = s == 0 ? 1f : -1f; // mirror the left side
			String sn = sideName[s];
			set("wing" + sn, 0, -sgn * sweep, -sgn * sh); // whole wing beats
			set("arm" + sn, 0, 0, -sgn * el); // arm joint follows
			set("hand" + sn, 0, 0, -sgn * wr); // wrist
			List<String> names = featherNames[s];
			List<Float> fs = featherF[s];
			for (int k = 0; k < names.size(); k++) {
				float f = fs.get(k);
				// feathers with low f tuck the most, f~1 not at all; ripple
				// travels along the feather index
				float lift = -tuck * (1f - Math.max(0f, f)) + ripple * (float) Math.sin(t - k * 0.35f);
				set(names.get(k), 0, 0, -sgn * lift);
			}
		}
	}

	/** Renders with the caller's transform. */
	public void render(PoseStack poseStack, VertexConsumer buffer, int light, int overlay) {
		root.m_104301_(poseStack, buffer, light, overlay);
	}
}
