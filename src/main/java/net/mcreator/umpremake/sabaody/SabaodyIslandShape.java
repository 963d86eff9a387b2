package net.mcreator.umpremake.sabaody;

import java.util.Random;

import net.minecraft.core.BlockPos;

/**
 * The shape of Sabaody as one deterministic, seed-derived island.
 *
 * The island is a fractal value-noise coastline over a radial falloff. It is placed
 * inside the Grand Line corridor and kept clear of the Red Line strip at
 * x -3000..-1000 by a margin. Everything here is pure math on the world seed, so
 * every system agrees on where land is.
 */
public final class SabaodyIslandShape {
	/** Centre x of the Grand Line corridor. */
	public static final int GL_CENTER_X = -2000;
	/** Half-width of the Grand Line corridor (centre -2000 +- 6000). */
	public static final int GL_HALF_X = 6000;
	/** North end of the Grand Line corridor. */
	public static final int GL_MIN_Z = 1000;
	/** South end of the Grand Line corridor. */
	public static final int GL_MAX_Z = 3000;
	/** The Red Line barrier's x-extent: -3000..-1000. */
	public static final int REDLINE_MIN_X = -3000;
	public static final int REDLINE_MAX_X = -1000;
	/** Keep the island clear of the barrier itself. */
	public static final int REDLINE_MARGIN = 224;
	/** The grid cell edge is 8 chunks (128 blocks). */
	public static final int CELL_CHUNKS = 8;
	/**
	 * One grid cell spans 8 * 16 = 128 blocks on each axis.
	 */
	public static final int CELL_BLOCKS = CELL_CHUNKS * 16;

	/**
	 * With REACH 1.35 and the extra 32 blocks, a radius of 400 gives a reach of 572 blocks from
	 * the centre.
	 */
	private static final double REACH = 1.35; // bounding-box margin over the blob radius
	private static final int GL_MARGIN = 24;  // keep the blob this far inside the Grand Line corridor
	/**
	 * XORed into the world seed so the island's random stream differs from any other stream seeded
	 * with the raw world seed.
	 */
	private static final long ISLAND_SALT = 0x5ab40d15eedL;

	/** An island: centre, radius, noise seed and bounding box. All geometry derives from {@code noiseSeed}. */
	public static final class Island {
		public final int centerX;
		public final int centerZ;
		public final double radius;       // approximate half-extent of the blob
		public final long noiseSeed;
		public final int minX;
		public final int maxX;
		public final int minZ;
		public final int maxZ;

		Island(int centerX, int centerZ, double radius, long noiseSeed) {
			this.centerX = centerX;
			this.centerZ = centerZ;
			this.radius = radius;
			this.noiseSeed = noiseSeed;
			// The box extends past the radius because the coastline noise can push land beyond it;
			// isLand treats everything outside this box as sea.
			double reach = radius * REACH + 32.0;
			this.minX = (int) Math.floor(centerX - reach);
			this.maxX = (int) Math.ceil(centerX + reach);
			this.minZ = (int) Math.floor(centerZ - reach);
			this.maxZ = (int) Math.ceil(centerZ + reach);
		}

		/**
		 * Spans are max minus min, so the count of blocks covered is one more.
		 */
		public int spanX() { return maxX - minX; }

		public int spanZ() { return maxZ - minZ; }
	}

	private SabaodyIslandShape() {}

	// ---- cache: rebuild only when the seed changes ----
	private static volatile long cachedSeed = Long.MIN_VALUE;
	private static volatile Island cachedIsland;

	public static Island islandFor(long worldSeed) {
		Island cached = cachedIsland;
		// Only one seed is cached; alternating between two seeds rebuilds every time. The two
		// volatile fields are written separately, so a racing reader may build a duplicate, which
		// is harmless because build is deterministic.
		if (cached != null && cachedSeed == worldSeed) return cached;
		// Built outside any lock, so two threads can both build; both get equal islands because
		// build depends only on the seed.
		Island made = build(worldSeed);
		cachedIsland = made;
		cachedSeed = worldSeed;
		return made;
	}

	private static Island build(long worldSeed) {
		// The order of draws (radius, noise seed, centre x, centre z, then any re-rolls) fixes the
		// island for a seed; inserting a draw changes every existing world's island.
		Random r = new Random(worldSeed ^ ISLAND_SALT);
		// radius ~400..650 blocks
		double radius = 400.0 + r.nextDouble() * 250.0;
		long noiseSeed = r.nextLong();

		// Shrink the radius if its reach would exceed the limit.
		double reach = radius * REACH + 32.0;
		// Caps the reach at 936 blocks, so a capped radius is (936 - 32) / 1.35, about 669, never
		// below 220.
		double maxReach = 936.0;
		if (reach > maxReach) {
			radius = Math.max(220.0, (maxReach - 32.0) / REACH);
			reach = radius * REACH + 32.0;
		}

		// The centre range keeps the reach plus a margin inside the corridor.
		int minCx = (int) Math.ceil(GL_CENTER_X - GL_HALF_X + reach) + GL_MARGIN;
		int maxCx = (int) Math.floor(GL_CENTER_X + GL_HALF_X - reach) - GL_MARGIN;
		int minCz = (int) Math.ceil(GL_MIN_Z + reach) + GL_MARGIN;
		int maxCz = (int) Math.floor(GL_MAX_Z - reach) - GL_MARGIN;
		// If the corridor is too narrow for the reach, the range collapses to one value instead of
		// going empty or inverted.
		if (maxCx <= minCx) maxCx = minCx + 1;
		if (maxCz <= minCz) maxCz = minCz + 1;

		int cx = minCx + (int) (r.nextDouble() * (maxCx - minCx));
		int cz = minCz + (int) (r.nextDouble() * (maxCz - minCz));

		// Re-roll x a few times while the island would touch the Red Line.
		int i = 0;
		// At most eight re-rolls of x; z is not re-rolled because the Red Line is only an x strip.
		while (i < 8 && crossesRedLine(cx, reach)) {
			cx = minCx + (int) (r.nextDouble() * (maxCx - minCx));
			i++;
		}
		if (crossesRedLine(cx, reach)) {
			// Still touching: move the island to just outside the barrier margin on one side.
			int leftCx = (int) Math.max(minCx, (REDLINE_MIN_X - REDLINE_MARGIN) - reach);
			int rightCx = (int) Math.min(maxCx, (REDLINE_MAX_X + REDLINE_MARGIN) + reach);
			// Picks the side with more room left in the centre range; ties go right.
			cx = (maxCx - rightCx) >= (leftCx - minCx) ? rightCx : leftCx;
		}

		return new Island(cx, cz, radius, noiseSeed);
	}

	// ---- noise (pure functions of the seed, deterministic across threads and restarts) ----

	private static double hash2(long seed, int x, int z) {
		// Mixes seed, x and z into a 64-bit hash; the top 53 bits then form a double in [0, 1).
		long h = seed + 0x9e3779b97f4a7c15L;
		h ^= x * 0xc2b2ae3d27d4eb4fL;
		h = Long.rotateLeft(h, 31) * 0xbf58476d1ce4e5b9L;
		h ^= z * 0x94d049bb133111ebL;
		h = Long.rotateLeft(h, 27) * 0x9e3779b97f4a7c15L;
		h ^= h >>> 33;
		h *= 0xff51afd7ed558ccdL;
		h ^= h >>> 29;
		return (h >>> 11) * (1.0 / (1L << 53));
	}

	private static double valueNoise(long seed, double x, double z) {
		int xi = (int) Math.floor(x);
		int zi = (int) Math.floor(z);
		double fx = x - xi;
		double fz = z - zi;
		// Smoothstep easing makes the blend's slope zero at lattice points, which hides grid
		// creases.
		double u = fx * fx * (3 - 2 * fx);
		double v = fz * fz * (3 - 2 * fz);
		double a = hash2(seed, xi, zi);
		double b = hash2(seed, xi + 1, zi);
		double c = hash2(seed, xi, zi + 1);
		double d = hash2(seed, xi + 1, zi + 1);
		double top = a + (b - a) * u;
		double bot = c + (d - c) * u;
		return top + (bot - top) * v;
	}

	/** Fractal value noise in [-1, 1]; {@code scale} is the base frequency in cycles per block. */
	public static double fbm(long seed, double x, double z, int octaves, double scale) {
		double sum = 0.0;
		double amp = 1.0;
		double norm = 0.0;
		double s = scale;
		for (int i = 0; i < octaves; i++) {
			// Each octave gets its own offset seed so layers don't repeat one lattice.
			sum += amp * (valueNoise(seed + i * 0x9e3779b9L, x * s, z * s) * 2.0 - 1.0);
			norm += amp;
			amp *= 0.5;
			// A factor of 2.03 rather than 2 keeps octave lattices from lining up.
			s *= 2.03;
		}
		// Dividing by the summed amplitudes keeps the result in [-1, 1] whatever the octave count;
		// zero octaves gives 0/0, which is NaN.
		return sum / norm;
	}

	// ---- geometry ----

	/**
	 * The continuous land field. Positive = land, zero or negative = open sea. A low-frequency fractal
	 * coastline over a radial falloff.
	 */
	public static double landValue(Island is, int x, int z) {
		double dx = x - is.centerX;
		double dz = z - is.centerZ;
		// d2 is 1 at the nominal radius, so the falloff is zero there and the noise alone decides
		// the coast.
		double d2 = (dx * dx + dz * dz) / (is.radius * is.radius);
		double falloff = 1.0 - d2;
		double coast = fbm(is.noiseSeed, x, z, 4, 1.0 / 190.0);
		// The coast term ranges over ±0.55, so land can reach out to where d2 is about 1.55,
		// roughly 1.25 radii, inside REACH 1.35.
		return falloff + 0.55 * coast;
	}

	public static boolean isLand(Island is, int x, int z) {
		// The box check first skips the noise for far points and fixes land to the box.
		if (x < is.minX || x > is.maxX || z < is.minZ || z > is.maxZ) return false;
		return landValue(is, x, z) > 0.0;
	}

	/**
	 * Surface height above sea at (x,z). Zero off the island. On land it rises from the shoreline
	 * towards the core, with fractal relief on top.
	 */
	public static int heightAboveSea(Island is, int x, int z) {
		double lv = landValue(is, x, z);
		if (lv <= 0.0) return 0;
		// Base height saturates at 24 once lv reaches about 0.59; relief then adds up to ±7.
		double h = 24.0 * Math.min(1.0, lv * 1.7);
		h += 7.0 * fbm(is.noiseSeed ^ 0x9e3779b97f4a7c15L, x, z, 3, 1.0 / 70.0);
		// Any land column is at least one block high, so a shoreline never sits flush with the
		// sea.
		return (int) Math.max(1, Math.round(h));
	}

	/** Soil depth at (x,z); 0 off the island. Deep at the core, thinning toward the rim. */
	public static int soilDepth(Island is, int x, int z) {
		double lv = landValue(is, x, z);
		if (lv <= 0.0) return 0;
		// Depth is 3..17: 3 at the shore, 17 once lv reaches 1.
		return 3 + (int) (14.0 * Math.min(1.0, lv));
	}

	/** The 8x8-chunk grid cell that a chunk coordinate falls in (the cell's floor corner). */
	public static int cellOriginChunk(int chunkCoord) {
		// floorDiv keeps negative chunks in the right cell, for example chunk -1 maps to cell
		// origin -8, not 0.
		return Math.floorDiv(chunkCoord, CELL_CHUNKS) * CELL_CHUNKS;
	}

	/** Whether an island centred at {@code cx} with the given reach comes within the margin of the Red Line. */
	public static boolean crossesRedLine(int cx, double reach) {
		// True when the margin-padded span [cx - reach, cx + reach] overlaps the open strip
		// -3000..-1000.
		return (cx + reach + REDLINE_MARGIN) > REDLINE_MIN_X && (cx - reach - REDLINE_MARGIN) < REDLINE_MAX_X;
	}

	/** Whether the island's bounding box overlaps the given chunk cell. */
	public static boolean cellTouches(Island is, int cellChunkX, int cellChunkZ) {
		// Chunk to block coordinate; the cell covers 128 blocks from here, inclusive.
		int minX = cellChunkX << 4;
		int minZ = cellChunkZ << 4;
		int maxX = minX + CELL_BLOCKS - 1;
		int maxZ = minZ + CELL_BLOCKS - 1;
		return maxX >= is.minX && minX <= is.maxX && maxZ >= is.minZ && minZ <= is.maxZ;
	}

	// --- deterministic foliage anchors (no RNG stream; position-derived) ---

	private static final int TREE_GRID = 20;      // ~one Yarukiman candidate per 20x20 blocks of land
	private static final int BUBBLE_GRID = 34;    // bubble clusters

	/**
	 * The Yarukiman anchor for lattice cell (gx,gz), or null. The returned BlockPos has y=0. Position is
	 * hash-jittered inside the cell so the forest is irregular; a thinning fbm leaves clearings.
	 */
	public static BlockPos treeAnchor(Island is, int gx, int gz) {
		// Jitter is 0..19 added to the cell corner, so each anchor stays inside its own 20-block
		// cell and neighbouring cells never collide.
		int x = gx * TREE_GRID + (int) (hash2(is.noiseSeed ^ 0x11L, gx, gz) * TREE_GRID);
		int z = gz * TREE_GRID + (int) (hash2(is.noiseSeed ^ 0x22L, gx, gz) * TREE_GRID);
		if (!isLand(is, x, z)) return null;
		if (landValue(is, x, z) < 0.16) return null;                               // keep trees off the thin shore
		// Fixed XOR constants give the thinning field a different noise from the coastline.
		if (fbm(is.noiseSeed ^ 0x6a09e667L, x, z, 2, 1.0 / 320.0) < 0.20) return null; // wide clearings
		return new BlockPos(x, 0, z);
	}

	/**
	 * The bubble-cluster anchor for lattice cell (gx,gz), or null. Like {@link #treeAnchor}, the returned
	 * anchor has y=0.
	 */
	public static BlockPos bubbleAnchor(Island is, int gx, int gz) {
		int x = gx * BUBBLE_GRID + (int) (hash2(is.noiseSeed ^ 0x33L, gx, gz) * BUBBLE_GRID);
		int z = gz * BUBBLE_GRID + (int) (hash2(is.noiseSeed ^ 0x44L, gx, gz) * BUBBLE_GRID);
		if (!isLand(is, x, z)) return null;
		if (landValue(is, x, z) < 0.20) return null;
		// The 0.45 threshold is stricter than the 0.20 used for trees, so bubbles gather in fewer,
		// tighter pockets.
		if (fbm(is.noiseSeed ^ 0x510e527fL, x, z, 2, 1.0 / 280.0) < 0.45) return null; // clusters in pockets
		return new BlockPos(x, 0, z);
	}

	/** The lattice cell size for Yarukiman anchors. */
	public static int treeGrid() { return TREE_GRID; }

	/** The lattice cell size for bubble anchors. */
	public static int bubbleGrid() { return BUBBLE_GRID; }

	/** A deterministic per-anchor seed for placement RNG, independent of cell. */
	public static long anchorSeed(Island is, int x, int z) {
		// Depends only on the block position and the island, so a tree placed from any
		// neighbouring chunk gets the same RNG.
		return is.noiseSeed ^ (x * 0x9e3779b97f4a7c15L) ^ (z * 0xc2b2ae3d27d4eb4fL);
	}

	/** The special wheel anchor, offset from the island centre; y=0. */
	public static BlockPos wheelAnchor(Island is) {
		// The offset is fixed, so the anchor lies on land only if the coast reaches it.
		return new BlockPos(is.centerX + 38, 0, is.centerZ - 6);
	}
}
