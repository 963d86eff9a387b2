package net.mcreator.umpremake.client.haki;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The overlay texture frames. Jitter is frame SWITCHING: the timer advances
 * every 1.5 ticks, with a spread by a seed hash (the parts jitter out of sync).
 *
 * <p>Only the CONQUEROR bolts and item halos come in six palettes
 * (red/yellow/purple/green/blue/white); the other styles use a single set.
 *
 * <p>Layout in assets/umpremake/textures/entity/haki/:
 * <ul>
 *   <li>base_{style}[_g{stage}].png — body overlay base textures;</li>
 *   <li>bolt_{style}[_g{stage}]_{0..3}.png — bolt frames of the non-conqueror styles;</li>
 *   <li>bolt_conqueror_p{0..5}[_g{stage}]_{0..3}.png — conqueror bolt frames per palette;</li>
 *   <li>item_normal / item_emission / item_conq{0..5} [_g{0..2}]_{0..3}.png — item halo frames.</li>
 * </ul>
 */
@OnlyIn(Dist.CLIENT)
public final class HakiOverlayTextures {

	/** How many frames of the set (files _0.._N-1). */
	public static final int FRAMES = 4;
	/** Conqueror palettes: 0 red, 1 yellow, 2 purple, 3 green, 4 blue, 5 white. */
	public static final int PALETTES = 6;

	private static final String DIR = "textures/entity/haki/";

	private HakiOverlayTextures() {
	}

	private static ResourceLocation rl(String file) {
		return new ResourceLocation("umpremake", DIR + file + ".png");
	}

	/**
	 * Arrays are indexed by ordinal; the NONE slot stays null, so passing NONE to base() or bolt()
	 * returns null.
	 */
	private static final ResourceLocation[] BASE = new ResourceLocation[HakiOverlayState.values().length];
	private static final ResourceLocation[][] BOLT = new ResourceLocation[HakiOverlayState.values().length][FRAMES];
	// conqueror = six independent sets per palette
	private static final ResourceLocation[][] BOLT_CONQ = new ResourceLocation[PALETTES][FRAMES];
	// buildup stages of the body overlay: stages 0..STAGES-2 use the _g<N> sets,
	// the last stage is the full set
	public static final int STAGES = 8;
	// item halo stages: 0..2 use the _g<N> sets, the last stage is the full set
	public static final int ITEM_STAGES = 4;
	/**
	 * First index: 0 normal, 1 emission, 2..7 the conqueror palettes 0..5, which gives 8 slots.
	 */
	private static final ResourceLocation[][][] ITEM_ALL = new ResourceLocation[8][ITEM_STAGES][FRAMES]; // normal(0)+emission(1)+conq×6
	public static final ResourceLocation NPC_BASE = new ResourceLocation("umpremake", DIR + "npc_base.png");

	/**
	 * Only STAGES - 1 partial sets; the last stage reuses the full BASE/BOLT sets.
	 */
	private static final ResourceLocation[][] BASE_G = new ResourceLocation[HakiOverlayState.values().length][STAGES - 1];
	private static final ResourceLocation[][][] BOLT_G = new ResourceLocation[HakiOverlayState.values().length][STAGES - 1][FRAMES];
	private static final ResourceLocation[][][] BOLT_CONQ_G = new ResourceLocation[PALETTES][STAGES - 1][FRAMES];

	static {
		for (HakiOverlayState s : HakiOverlayState.values()) {
			if (s == HakiOverlayState.NONE) {
				continue;
			}
			String n = s.name().toLowerCase(Locale.ROOT);
			BASE[s.ordinal()] = rl("base_" + n);
			// conqueror uses the palette sets instead of the shared BOLT
			if (s == HakiOverlayState.CONQUEROR) {
				continue;
			}
			for (int i = 0; i < FRAMES; i++) {
				BOLT[s.ordinal()][i] = rl("bolt_" + n + "_" + i);
			}
		}
		// stage sets: bases for every style, bolts for the non-conqueror ones only
		for (HakiOverlayState s : HakiOverlayState.values()) {
			if (s == HakiOverlayState.NONE) {
				continue;
			}
			String n = s.name().toLowerCase(Locale.ROOT);
			for (int g = 0; g < STAGES - 1; g++) {
				BASE_G[s.ordinal()][g] = rl("base_" + n + "_g" + g);
				if (s == HakiOverlayState.CONQUEROR) {
					continue;
				}
				for (int f = 0; f < FRAMES; f++) {
					BOLT_G[s.ordinal()][g][f] = rl("bolt_" + n + "_g" + g + "_" + f);
				}
			}
		}
		// conqueror bolt stage sets per palette
		for (int p = 0; p < PALETTES; p++) {
			for (int g = 0; g < STAGES - 1; g++) {
				for (int f = 0; f < FRAMES; f++) {
					BOLT_CONQ_G[p][g][f] = rl("bolt_conqueror_p" + p + "_g" + g + "_" + f);
				}
			}
		}
		// stage sets of the item halo: conqueror by palette, others by their style
		for (int f = 0; f < FRAMES; f++) {
			for (int g = 0; g < ITEM_STAGES; g++) {
				// Stage 3 uses the unsuffixed file, e.g. item_normal_2; stage 0 gives
				// item_normal_g0_2.
				String gs = g >= ITEM_STAGES - 1 ? "" : ("_g" + g); // the last stage = base set
				ITEM_ALL[0][g][f] = rl("item_normal" + gs + "_" + f);
				ITEM_ALL[1][g][f] = rl("item_emission" + gs + "_" + f);
				for (int p = 0; p < PALETTES; p++) {
					ITEM_ALL[2 + p][g][f] = rl("item_conq" + p + gs + "_" + f);
				}
			}
			// full conqueror bolt sets per palette
			for (int p = 0; p < PALETTES; p++) {
				BOLT_CONQ[p][f] = rl("bolt_conqueror_p" + p + "_" + f);
			}
		}
	}

	/** Body overlay base texture (static). */
	public static ResourceLocation base(HakiOverlayState s) {
		return BASE[s.ordinal()];
	}

	/** Body overlay base of the given stage; the last stage is the full base. */
	public static ResourceLocation base(HakiOverlayState s, int stage) {
		// Negative stages clamp to 0, and stages at or above 7 give the full base.
		return stage >= STAGES - 1 ? BASE[s.ordinal()] : BASE_G[s.ordinal()][Math.max(stage, 0)];
	}

	/** Body overlay buildup bolt frame idx on the given stage [0..STAGES-1]. */
	public static ResourceLocation bolt(HakiOverlayState s, int pal, int stage, int idx) {
		if (stage >= STAGES - 1) {
			return bolt(s, pal, idx); // the full length = the whole-body set
		}
		stage = Math.max(stage, 0);
		idx = Math.floorMod(idx, FRAMES);
		if (s == HakiOverlayState.CONQUEROR) {
			return BOLT_CONQ_G[Math.floorMod(pal, PALETTES)][stage][idx];
		}
		return BOLT_G[s.ordinal()][stage][idx];
	}

	/** Body overlay bolt frame idx (one set for a style, six for conqueror). */
	public static ResourceLocation bolt(HakiOverlayState s, int pal, int idx) {
		idx = Math.floorMod(idx, FRAMES);
		if (s == HakiOverlayState.CONQUEROR) {
			return BOLT_CONQ[Math.floorMod(pal, PALETTES)][idx];
		}
		return BOLT[s.ordinal()][idx];
	}

	/** Item halo frame idx: normal, emission, or the conqueror palette set. */
	public static ResourceLocation item(HakiOverlayState s, int pal, int idx) {
		// 3 is ITEM_STAGES - 1, the unstaged full set.
		return item(s, pal, 3, idx); // no stage = the full set (the base one)
	}

	/** Item halo frame idx on the given buildup stage. */
	public static ResourceLocation item(HakiOverlayState s, int pal, int stage, int idx) {
		int style = s == HakiOverlayState.CONQUEROR ? 2 + Math.floorMod(pal, PALETTES)
				: (s == HakiOverlayState.EMISSION ? 1 : 0);
		return ITEM_ALL[style][Mth.m_14045_(stage, 0, ITEM_STAGES - 1)][Math.floorMod(idx, FRAMES)];
	}

	/**
	 * The lightning frame index: switches every 1.5 ticks, the seed spreads the
	 * phase so different parts are out of sync.
	 */
	public static int frameFor(int seed, float ageTicks) {
		// Integer division into 1.5-tick slots; e.g. age 4.0 gives slot 2.
		int t = (int) (ageTicks / 1.5f);
		// The multiply-xorshift mix scatters neighbouring seeds and slots, so the parts switch
		// frames independently; int overflow wraps by design.
		int h = seed * (-2048144789) + t * (-1640531535);
		h ^= h >>> 15;
		h *= 739982445;
		h ^= h >>> 12;
		// floorMod keeps a negative hash in 0..FRAMES-1.
		return Math.floorMod(h, FRAMES);
	}
}
