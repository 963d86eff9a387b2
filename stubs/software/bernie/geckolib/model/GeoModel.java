// Stand-in for GeckoLib: names an animatable's model, texture and animation files; loads bones, their cubes and clip names from the classpath.
package software.bernie.geckolib.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import org.joml.Vector3f;
import software.bernie.geckolib.GeckoLibException;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;

public abstract class GeoModel<T extends GeoAnimatable> {
	private static final Map<String, BakedGeoModel> MODELS = new HashMap<>();
	private static final Map<String, Map<String, Animation>> ANIMATIONS = new HashMap<>();
	private final AnimationProcessor<T> processor = new AnimationProcessor<>();
	private BakedGeoModel currentModel;

	public abstract ResourceLocation getModelResource(T animatable);

	public abstract ResourceLocation getTextureResource(T animatable);

	public abstract ResourceLocation getAnimationResource(T animatable);

	public BakedGeoModel getBakedModel(ResourceLocation location) {
		// Models are read from the classpath under assets/ and cached in a static map for the
		// JVM's life, unlike GeckoLib, which bakes them from loaded resource packs and rebuilds
		// them on each resource reload.
		BakedGeoModel model = MODELS.computeIfAbsent(key(location), k -> parseModel(read(k, "Unable to find model")));
		if (model != currentModel) {
			currentModel = model;
			processor.setActiveModel(model);
		}
		return model;
	}

	public Optional<GeoBone> getBone(String name) {
		return Optional.ofNullable(processor.getBone(name));
	}

	public AnimationProcessor<T> getAnimationProcessor() {
		return processor;
	}

	public Animation getAnimation(T animatable, String name) {
		return ANIMATIONS.computeIfAbsent(key(getAnimationResource(animatable)), k -> parseAnimations(read(k, "Unable to find animation"))).get(name);
	}

	public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
		AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
		processor.tickAnimation(this, manager, animatable.getTick(animatable) + animationState.getPartialTick(), animationState);
		setCustomAnimations(animatable, instanceId, animationState);
	}

	public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
	}

	private static String key(ResourceLocation location) {
		return location.m_135827_() + ":" + location.m_135815_();
	}

	private static JsonObject read(String key, String missing) {
		int colon = key.indexOf(':');
		InputStream in = GeoModel.class.getClassLoader().getResourceAsStream("assets/" + key.substring(0, colon) + "/" + key.substring(colon + 1));
		if (in == null)
			throw new GeckoLibException(key + ": " + missing);
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static BakedGeoModel parseModel(JsonObject json) {
		Map<String, GeoBone> bones = new LinkedHashMap<>();
		Map<String, String> parents = new HashMap<>();
		JsonArray geometry = json.getAsJsonArray("minecraft:geometry");
		JsonArray entries = geometry == null || geometry.isEmpty() ? null : geometry.get(0).getAsJsonObject().getAsJsonArray("bones");
		for (JsonElement element : entries == null ? new JsonArray() : entries) {
			JsonObject bone = element.getAsJsonObject();
			String name = bone.get("name").getAsString();
			float[] pivot = vector(bone, "pivot");
			float[] rotation = vector(bone, "rotation");
			GeoBone geoBone = new GeoBone(name, -pivot[0], pivot[1], pivot[2], (float) -Math.toRadians(rotation[0]),
					(float) -Math.toRadians(rotation[1]), (float) Math.toRadians(rotation[2]));
			bones.put(name, geoBone);
			for (JsonElement cube : bone.has("cubes") ? bone.getAsJsonArray("cubes") : new JsonArray())
				geoBone.getCubes().add(parseCube(cube.getAsJsonObject()));
			if (bone.has("parent"))
				parents.put(name, bone.get("parent").getAsString());
		}
		List<GeoBone> top = new ArrayList<>();
		for (GeoBone bone : bones.values()) {
			GeoBone parent = bones.get(parents.get(bone.getName()));
			(parent == null ? top : parent.getChildBones()).add(bone);
		}
		return new BakedGeoModel(top);
	}

	private static GeoCube parseCube(JsonObject json) {
		// Only origin, size, pivot and rotation are read here; UVs, inflate and mirror are
		// ignored, unlike GeckoLib, whose baked cubes carry per-face texture coordinates.
		float[] o = vector(json, "origin"), size = vector(json, "size"), p = vector(json, "pivot"), r = vector(json, "rotation");
		float[] min = { -(o[0] + size[0]) / 16f, o[1] / 16f, o[2] / 16f };
		int[][] faces = { { 0, 1, 3, 2 }, { 4, 6, 7, 5 }, { 0, 4, 5, 1 }, { 2, 3, 7, 6 }, { 0, 2, 6, 4 }, { 1, 5, 7, 3 } };
		GeoQuad[] quads = new GeoQuad[6];
		for (int f = 0; f < 6; f++) {
			GeoVertex[] vertices = new GeoVertex[4];
			for (int i = 0; i < 4; i++) {
				int c = faces[f][i];
				vertices[i] = new GeoVertex(new Vector3f(min[0] + ((c & 4) == 0 ? 0 : size[0] / 16f), min[1] + ((c & 1) == 0 ? 0 : size[1] / 16f),
						min[2] + ((c & 2) == 0 ? 0 : size[2] / 16f)));
			}
			quads[f] = new GeoQuad(vertices);
		}
		return new GeoCube(quads, new Vector3f(-p[0], p[1], p[2]),
				new Vector3f((float) -Math.toRadians(r[0]), (float) -Math.toRadians(r[1]), (float) Math.toRadians(r[2])));
	}

	private static float[] vector(JsonObject object, String name) {
		JsonArray array = object.getAsJsonArray(name);
		return array == null ? new float[3] : new float[] { array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat() };
	}

	private static Map<String, Animation> parseAnimations(JsonObject json) {
		Map<String, Animation> animations = new HashMap<>();
		JsonObject entries = json.getAsJsonObject("animations");
		if (entries != null) {
			for (Map.Entry<String, JsonElement> entry : entries.entrySet()) {
				JsonObject clip = entry.getValue().getAsJsonObject();
				double length = clip.has("animation_length") ? clip.get("animation_length").getAsDouble() * 20 : 0;
				JsonElement loop = clip.get("loop");
				Animation.LoopType type = loop == null ? Animation.LoopType.PLAY_ONCE
						: loop.getAsJsonPrimitive().isBoolean() ? (loop.getAsBoolean() ? Animation.LoopType.LOOP : Animation.LoopType.PLAY_ONCE)
						: "hold_on_last_frame".equals(loop.getAsString()) ? Animation.LoopType.HOLD_ON_LAST_FRAME : Animation.LoopType.PLAY_ONCE;
				// Each clip keeps only its name, length in ticks and loop type, with no bone,
				// sound, particle or instruction keyframes, unlike the clips GeckoLib bakes.
				animations.put(entry.getKey(), new Animation(entry.getKey(), length, type));
			}
		}
		return animations;
	}
}
