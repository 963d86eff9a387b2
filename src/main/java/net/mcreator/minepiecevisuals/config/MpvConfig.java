/*
 * Declares every client-visible setting of the mod as one Forge config spec, grouped into sections
 * named global, conqueror, fx, garp, gura, pika, rumble, kaido, ope and vfx. The static
 * initializer runs a single builder: each push opens a section, each define or defineInRange
 * registers a key and returns the handle stored in the matching public static field, and each pop
 * closes the section. SPEC is built last, so every handle exists before it. Other code reads the
 * handles through bool, num and numI rather than calling get directly, and save writes the current
 * values back through SPEC.
 */
package net.mcreator.minepiecevisuals.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * One config file, all categories.
 *
 * Values are read defensively through the helpers at the bottom: a read that
 * throws falls back to the supplied default, and a NaN/infinite double does too.
 */
public class MpvConfig {

	/**
	 * Assigned only at the end of the static block, after every define has run. It is the object
	 * handed to Forge for registration and the one save flushes.
	 */
	public static final ForgeConfigSpec SPEC;

	// -- defaults -------------------------------------------------------------
	public static final double D_SCALE = 1.0;
	/**
	 * Default for global.density, whose range is 0 to 2. At 1 every one-shot effect spawns,
	 * according to the key's own comment.
	 */
	public static final double D_DENSITY = 1.0;
	/**
	 * Default for conqueror.hakiPerLevel. Keep it inside that key's range of 0.0 to 1.0.
	 */
	public static final double D_HAKI_PER = 0.25;
	/**
	 * Default for conqueror.hakiMaxScale. Keep it inside that key's range of 1.0 to 4.0.
	 */
	public static final double D_HAKI_MAX = 2.5;
	/**
	 * Default for vfx.scale, whose range is 0.25 to 2.5.
	 */
	public static final double D_VX_SCALE = 1.0;
	/**
	 * Default for vfx.density, whose range is 0.0 to 2.0.
	 */
	public static final double D_VX_DENSITY = 1.0;
	/**
	 * Default for vfx.shakeLevel, whose range is 0.0 to 1.5. The key's comment calls this value a
	 * light rumble.
	 */
	public static final double D_VX_SHAKE = 0.40;

	// -- global ---------------------------------------------------------------
	public static final ForgeConfigSpec.BooleanValue G_ENABLE;
	/**
	 * Key global.scale, with D_SCALE as default. That same constant is also the default scale of
	 * the conqueror, garp, gura, pika, rumble and ope sections, so changing D_SCALE shifts all
	 * seven.
	 */
	public static final ForgeConfigSpec.DoubleValue G_SCALE;
	/**
	 * Key global.density. It is separate from vfx.density, which has its own default constant.
	 */
	public static final ForgeConfigSpec.DoubleValue G_DENSITY;

	// -- conqueror ------------------------------------------------------------
	public static final ForgeConfigSpec.BooleanValue C_ENABLE;
	/**
	 * Key conqueror.npcVisuals, defaulting to true.
	 */
	public static final ForgeConfigSpec.BooleanValue C_NPCS;
	public static final ForgeConfigSpec.DoubleValue C_SCALE;
	/**
	 * The field names in this group do not follow the key strings. For example, C_FORK is
	 * hakiLightning, C_HAKI is burstDomes and C_RING is pressureRings. Check the define call
	 * before assuming a mapping.
	 */
	public static final ForgeConfigSpec.BooleanValue C_COAT;
	public static final ForgeConfigSpec.BooleanValue C_AURA;
	public static final ForgeConfigSpec.BooleanValue C_RING;
	public static final ForgeConfigSpec.BooleanValue C_FORK;
	public static final ForgeConfigSpec.BooleanValue C_HAKI;
	public static final ForgeConfigSpec.BooleanValue C_SHOCK;
	/**
	 * Key skyBeams. It defaults to false, unlike most switches in this section.
	 */
	public static final ForgeConfigSpec.BooleanValue C_BEAM;
	/**
	 * Key skyPillars. It also defaults to false.
	 */
	public static final ForgeConfigSpec.BooleanValue C_PILLAR;
	public static final ForgeConfigSpec.BooleanValue C_HIDE_HAOSHOKU;
	/**
	 * Key playerColor, an index from 0 to 5, matching the six names in its comment.
	 */
	public static final ForgeConfigSpec.IntValue C_PLAYER_COLOR;
	public static final ForgeConfigSpec.BooleanValue C_HAKI_SCALE;
	/**
	 * Key hakiPerLevel, with D_HAKI_PER as default and range 0.0 to 1.0.
	 */
	public static final ForgeConfigSpec.DoubleValue C_HAKI_PER;
	/**
	 * Key hakiMaxScale, with D_HAKI_MAX as default and range 1.0 to 4.0.
	 */
	public static final ForgeConfigSpec.DoubleValue C_HAKI_MAX;
	// Canon-style Haoshoku burst shaping.
	public static final ForgeConfigSpec.BooleanValue C_ANIME_STYLE;
	/**
	 * Key animeBolts, defaulting to 16 within a range of 4 to 32.
	 */
	public static final ForgeConfigSpec.IntValue C_ANIME_BOLTS;
	public static final ForgeConfigSpec.DoubleValue C_ANIME_WIDTH;
	public static final ForgeConfigSpec.DoubleValue C_ANIME_RADIUS;
	/**
	 * Key animeRings, defaulting to 3 within a range of 0 to 5. Zero is allowed and means no
	 * rings.
	 */
	public static final ForgeConfigSpec.IntValue C_ANIME_RINGS;
	/**
	 * Key animeVerticalBolts, defaulting to false.
	 */
	public static final ForgeConfigSpec.BooleanValue C_ANIME_VERTICAL;
	/** Burst style: 0 Crackle, 1 Tempest, 2 Spiral, 3 Crawler, 4 Judgement, 5 Static. */
	public static final ForgeConfigSpec.IntValue C_ANIME_VARIANT;
	/** Ticks the burst takes to spread out when it appears (0 = instant). */
	public static final ForgeConfigSpec.IntValue C_ANIME_GROW;
	// Wifi Haki visuals.
	public static final ForgeConfigSpec.BooleanValue C_WIFI;
	/**
	 * Key wifiHideParticles, defaulting to true.
	 */
	public static final ForgeConfigSpec.BooleanValue C_WIFI_HIDE_PARTICLES;

	// -- HakiFx engine (the shared lightning look) ---------------------------
	public static final ForgeConfigSpec.BooleanValue C_FX_NEXT;
	/**
	 * The fields from here through C_FX_FADE carry the C_ prefix but are defined inside the fx
	 * section, not conqueror. Their paths are fx.fxWidth, fx.fxGlow and so on.
	 */
	public static final ForgeConfigSpec.DoubleValue C_FX_WIDTH;
	public static final ForgeConfigSpec.DoubleValue C_FX_GLOW;
	public static final ForgeConfigSpec.DoubleValue C_FX_CORE;
	/**
	 * Key fx.fxDensity, range 0.0 to 2.0. It is distinct from both global.density and vfx.density.
	 */
	public static final ForgeConfigSpec.DoubleValue C_FX_DENSITY;
	public static final ForgeConfigSpec.DoubleValue C_FX_JAG;
	/**
	 * Key fx.fxBolts, range 0 to 28. Zero is allowed.
	 */
	public static final ForgeConfigSpec.IntValue C_FX_BOLTS;
	/**
	 * Key fx.fxRings, range 0 to 8.
	 */
	public static final ForgeConfigSpec.IntValue C_FX_RINGS;
	public static final ForgeConfigSpec.DoubleValue C_FX_FADE;

	// -- garp -----------------------------------------------------------------
	public static final ForgeConfigSpec.BooleanValue GA_ENABLE;
	/**
	 * Key garp.scale. It has the same key name as the scale keys in other sections; the enclosing
	 * push keeps each path distinct.
	 */
	public static final ForgeConfigSpec.DoubleValue GA_SCALE;
	public static final ForgeConfigSpec.BooleanValue GA_SPIRAL;
	public static final ForgeConfigSpec.BooleanValue GA_BURST;
	public static final ForgeConfigSpec.BooleanValue GA_CRATER;
	public static final ForgeConfigSpec.BooleanValue GA_RING;
	public static final ForgeConfigSpec.BooleanValue GA_KNUCKLE;
	public static final ForgeConfigSpec.BooleanValue GA_CONE;

	// -- gura -----------------------------------------------------------------
	public static final ForgeConfigSpec.BooleanValue GU_ENABLE;
	/**
	 * Key gura.scale, range 0.25 to 2.5.
	 */
	public static final ForgeConfigSpec.DoubleValue GU_SCALE;
	public static final ForgeConfigSpec.BooleanValue GU_CRACK;
	public static final ForgeConfigSpec.BooleanValue GU_ORB;
	public static final ForgeConfigSpec.BooleanValue GU_RING;
	public static final ForgeConfigSpec.BooleanValue GU_SHOCK;
	public static final ForgeConfigSpec.BooleanValue GU_SHATTER;
	public static final ForgeConfigSpec.BooleanValue GU_QUAKE;
	public static final ForgeConfigSpec.BooleanValue GU_WINDUP;
	/**
	 * Key quakeWindupPower, range 0.0 to 2.0.
	 */
	public static final ForgeConfigSpec.DoubleValue GU_WINDUP_POWER;
	public static final ForgeConfigSpec.BooleanValue GU_BURST;
	/**
	 * Key quakeBurstPower, range 0.0 to 2.5, wider than the other two quake powers.
	 */
	public static final ForgeConfigSpec.DoubleValue GU_BURST_POWER;
	public static final ForgeConfigSpec.BooleanValue GU_FOV;
	/**
	 * Key quakeFovPower, range 0.0 to 2.0.
	 */
	public static final ForgeConfigSpec.DoubleValue GU_FOV_POWER;

	// -- pika -----------------------------------------------------------------
	public static final ForgeConfigSpec.BooleanValue PI_ENABLE;
	/**
	 * Key pika.scale, with D_SCALE as default.
	 */
	public static final ForgeConfigSpec.DoubleValue PI_SCALE;
	public static final ForgeConfigSpec.BooleanValue PI_BEAM;
	public static final ForgeConfigSpec.BooleanValue PI_ORB;
	public static final ForgeConfigSpec.BooleanValue PI_FLASH;
	public static final ForgeConfigSpec.BooleanValue PI_RING;
	public static final ForgeConfigSpec.BooleanValue PI_SWORD;
	public static final ForgeConfigSpec.BooleanValue PI_BULLET;

	// -- rumble ---------------------------------------------------------------
	public static final ForgeConfigSpec.BooleanValue RU_ENABLE;
	/**
	 * Key rumble.scale, with D_SCALE as default.
	 */
	public static final ForgeConfigSpec.DoubleValue RU_SCALE;
	public static final ForgeConfigSpec.BooleanValue RU_BOLT;
	public static final ForgeConfigSpec.BooleanValue RU_ORB;
	public static final ForgeConfigSpec.BooleanValue RU_FLASH;
	public static final ForgeConfigSpec.BooleanValue RU_RING;
	public static final ForgeConfigSpec.BooleanValue RU_STORM;
	public static final ForgeConfigSpec.BooleanValue RU_PILLAR;
	public static final ForgeConfigSpec.BooleanValue RU_ARC;
	public static final ForgeConfigSpec.BooleanValue RU_BEAM;

	// -- kaido ----------------------------------------------------------------
	public static final ForgeConfigSpec.IntValue KAIDO_COLOR;
	/**
	 * Key kaido.dragonScale. Its default of 0.6 is a literal, not D_SCALE.
	 */
	public static final ForgeConfigSpec.DoubleValue KAIDO_SCALE;
	/**
	 * The kaido section defines no enabled switch; it holds only these three keys.
	 */
	public static final ForgeConfigSpec.BooleanValue KAIDO_CAMERA;

	// -- ope ------------------------------------------------------------------
	public static final ForgeConfigSpec.BooleanValue OPE_ENABLE;
	/**
	 * Key ope.scale, with D_SCALE as default.
	 */
	public static final ForgeConfigSpec.DoubleValue OPE_SCALE;
	public static final ForgeConfigSpec.BooleanValue OPE_DOME;
	public static final ForgeConfigSpec.BooleanValue OPE_RING;
	public static final ForgeConfigSpec.BooleanValue OPE_SLASH;
	public static final ForgeConfigSpec.BooleanValue OPE_LINK;
	public static final ForgeConfigSpec.BooleanValue OPE_BLADE;
	public static final ForgeConfigSpec.BooleanValue OPE_ORB;
	public static final ForgeConfigSpec.BooleanValue OPE_PILLAR;
	public static final ForgeConfigSpec.BooleanValue OPE_CROSS;
	public static final ForgeConfigSpec.BooleanValue OPE_VOLT;
	public static final ForgeConfigSpec.BooleanValue OPE_GAMMA;

	// -- vfx (particle pack) --------------------------------------------------
	public static final ForgeConfigSpec.BooleanValue VX_ENABLE;
	/**
	 * Key vfx.scale, which uses D_VX_SCALE rather than D_SCALE.
	 */
	public static final ForgeConfigSpec.DoubleValue VX_SCALE;
	public static final ForgeConfigSpec.DoubleValue VX_DENSITY;
	public static final ForgeConfigSpec.BooleanValue VX_SHAKE;
	/**
	 * Key vfx.shakeLevel, with D_VX_SHAKE as default.
	 */
	public static final ForgeConfigSpec.DoubleValue VX_SHAKE_LEVEL;
	public static final ForgeConfigSpec.BooleanValue VX_KAIDO;
	public static final ForgeConfigSpec.BooleanValue VX_MIHAWK;
	public static final ForgeConfigSpec.BooleanValue VX_GARP;
	public static final ForgeConfigSpec.BooleanValue VX_SANJI;
	public static final ForgeConfigSpec.BooleanValue VX_ZORO;

	static {
		// The builder keeps the current section path. Every push below must be matched by a pop
		// before build, or later keys would land inside the wrong section.
		ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

		// Opens global, so the keys below are stored as global.enabled, global.scale and
		// global.density.
		b.push("global");
		G_ENABLE = b.comment("Master switch for every visual in this mod.").define("enabled", true);
		G_SCALE = b.comment("Global size multiplier for every visual.").defineInRange("scale", D_SCALE, 0.25, 2.5);
		// The two-line call ends with defineInRange. Values outside 0.0 to 2.0 are outside the
		// accepted range of this key.
		G_DENSITY = b.comment("Spawn density. 1 = everything spawns. Below 1, one-shot effects spawn with this probability (0 = almost nothing, glued auras still track). Above 1 behaves like 1.")
				.defineInRange("density", D_DENSITY, 0.0, 2.0);
		// Closes global, so the next push starts a sibling section rather than a nested one.
		b.pop();

		// Opens conqueror. It reuses the key names enabled and scale, which do not collide with
		// global's because the section prefix differs.
		b.push("conqueror");
		C_ENABLE = b.comment("Master switch for Roger / Shanks visuals.").define("enabled", true);
		C_NPCS = b.comment("Also show Roger / Shanks visuals on NPCs. Off = players only (projectile/slash effect-mobs are always excluded).")
				.define("npcVisuals", true);
		C_SCALE = b.comment("Size multiplier for Roger / Shanks visuals.").defineInRange("scale", D_SCALE, 0.25, 2.5);
		// Keys defined without a comment call get no explanatory comment in the written file.
		C_COAT = b.define("coatArmament", true);
		C_AURA = b.define("auraColumn", true);
		C_RING = b.define("pressureRings", true);
		C_FORK = b.define("hakiLightning", true);
		C_HAKI = b.define("burstDomes", true);
		C_SHOCK = b.define("shockwaves", true);
		C_BEAM = b.comment("Sky-split beams. Off by default -- they are the noisiest layer.").define("skyBeams", false);
		C_PILLAR = b.comment("Sky lightning pillars. Off by default -- they are the noisiest layer.").define("skyPillars", false);
		C_HIDE_HAOSHOKU = b.comment("Hide MinePiece's own swirling Haoshoku Haki entities (visual only, their effect stays).")
				.define("hideHaoshokuEntity", true);
		C_PLAYER_COLOR = b.comment("Your haki color: 0 Crimson, 1 Gold, 2 Violet, 3 Emerald, 4 Azure, 5 Ghost. (Kaido/Zoro stay hardcoded. NPCs are always crimson.)")
				.defineInRange("playerColor", 0, 0, 5);
		C_HAKI_SCALE = b.comment("Scale Roger/Shanks visuals with the holder's Sovereign Haki potion level (players AND npcs).")
				.define("hakiLevelScaling", true);
		C_HAKI_PER = b.comment("Extra size per Sovereign Haki level above 1.").defineInRange("hakiPerLevel", D_HAKI_PER, 0.0, 1.0);
		C_HAKI_MAX = b.comment("Hard cap for the haki-level size multiplier.").defineInRange("hakiMaxScale", D_HAKI_MAX, 1.0, 4.0);
		// Key animeBurst. Per its comment, when on it replaces domes, aura columns and sky beams
		// with the thin-lightning style.
		C_ANIME_STYLE = b.comment("Canon-style Haoshoku burst: thin horizontal black lightning + thin expanding rings instead of domes / aura columns / sky beams.")
				.define("animeBurst", true);
		C_ANIME_BOLTS = b.comment("Lightning bolt count per burst.").defineInRange("animeBolts", 16, 4, 32);
		C_ANIME_WIDTH = b.comment("Thickness multiplier for burst lightning.").defineInRange("animeWidth", 1.0, 0.5, 2.0);
		C_ANIME_RADIUS = b.comment("Length multiplier for burst lightning.").defineInRange("animeRadius", 1.0, 0.5, 2.0);
		C_ANIME_RINGS = b.comment("Thin expanding ground rings per burst (0 = none).").defineInRange("animeRings", 3, 0, 5);
		C_ANIME_VERTICAL = b.comment("Also crackle a few short vertical bolts above the user (bursts are mostly horizontal).")
				.define("animeVerticalBolts", false);
		// The range 0 to 5 must stay in step with the six style names listed in this comment and
		// in the field's doc comment.
		C_ANIME_VARIANT = b.comment("Burst style: 0 Crackle, 1 Tempest, 2 Spiral, 3 Crawler, 4 Judgement, 5 Static.")
				.defineInRange("animeVariant", 0, 0, 5);
		// Key animeGrowTicks, range 0 to 40. A value of 0 makes the burst appear at full size at
		// once.
		C_ANIME_GROW = b.comment("Ticks the burst takes to spread out when it appears (0 = instant).")
				.defineInRange("animeGrowTicks", 12, 0, 40);
		C_WIFI = b.comment("Wifi Haki visuals (rising spirals, storm cloud, sky strikes).").define("wifiHakiVisuals", true);
		C_WIFI_HIDE_PARTICLES = b.comment("Skip the old Wifi Haki particle spam while the new visuals are on.").define("wifiHideParticles", true);
		// Closes conqueror before fx is opened.
		b.pop();

		// The comment is given before push, so it attaches to the fx section itself rather than to
		// the first key.
		b.comment("HakiFx engine - the shared lightning look used by every Conqueror effect.").push("fx");
		C_FX_NEXT = b.comment("true = new lightning ribbons everywhere (aura, coat, dome, columns, beam, shock, rings). false = legacy domes and shells.")
				.define("fxNext", true);
		C_FX_WIDTH = b.comment("Global thickness multiplier for every lightning ribbon.").defineInRange("fxWidth", 1.0, 0.3, 2.5);
		C_FX_GLOW = b.comment("Brightness of the wide additive glow sheath around each bolt (0 = none).").defineInRange("fxGlow", 1.0, 0.0, 2.0);
		C_FX_CORE = b.comment("Strength of the alpha-blended black core drawn on top of each bolt (0 = none).").defineInRange("fxCore", 1.0, 0.0, 1.5);
		C_FX_DENSITY = b.comment("How many bolts each effect spawns, as a multiplier of its default count.").defineInRange("fxDensity", 1.0, 0.0, 2.0);
		// Key fxJag, default 0.22, range 0.05 to 0.6. The lower bound keeps jaggedness above zero.
		C_FX_JAG = b.comment("Lightning jaggedness. 0.2-0.3 is anime-like; higher is wilder.").defineInRange("fxJag", 0.22, 0.05, 0.6);
		C_FX_BOLTS = b.comment("Bolt count for the aura and coat effects (0 = ribbons only, no crackle).").defineInRange("fxBolts", 10, 0, 28);
		C_FX_RINGS = b.comment("Ground rings drawn by aura, shock and the dome.").defineInRange("fxRings", 3, 0, 8);
		C_FX_FADE = b.comment("How quickly effects fade in and out. Lower = snappier.").defineInRange("fxFade", 1.0, 0.3, 2.5);
		b.pop();

		// Opens garp. Only enabled and scale carry comments here.
		b.push("garp");
		GA_ENABLE = b.comment("Master switch for Garp technique visuals.").define("enabled", true);
		GA_SCALE = b.comment("Size multiplier for Garp visuals (multiplies with haki-level scaling).").defineInRange("scale", D_SCALE, 0.25, 2.5);
		GA_SPIRAL = b.define("galaxySpirals", true);
		GA_BURST = b.define("fistBursts", true);
		GA_CRATER = b.define("impactCraters", true);
		GA_RING = b.define("shockRings", true);
		GA_KNUCKLE = b.define("knuckleGlints", true);
		GA_CONE = b.define("fistCones", true);
		b.pop();

		// Opens gura. Only the quake keys below carry comments.
		b.push("gura");
		GU_ENABLE = b.define("enabled", true);
		GU_SCALE = b.defineInRange("scale", D_SCALE, 0.25, 2.5);
		GU_CRACK = b.define("groundCracks", true);
		GU_ORB = b.define("fistOrbs", true);
		GU_RING = b.define("shockRings", true);
		GU_SHOCK = b.define("shockDomes", true);
		GU_SHATTER = b.define("shatter", true);
		// The quake keys pair an on/off switch with a power value. A power of 0 also silences that
		// part even while its switch is on, per the key comments.
		GU_QUAKE = b.comment("Master switch for the Gura camera quake (tremble + kick + FOV punch).").define("quake", true);
		GU_WINDUP = b.comment("Tremble while a quake charges.").define("quakeWindup", true);
		GU_WINDUP_POWER = b.comment("Windup tremble strength. 0 = silent charge.").defineInRange("quakeWindupPower", 1.0, 0.0, 2.0);
		GU_BURST = b.comment("Release kick when the quake detonates.").define("quakeBurst", true);
		GU_BURST_POWER = b.comment("Release kick strength. 0 = no kick.").defineInRange("quakeBurstPower", 1.0, 0.0, 2.5);
		GU_FOV = b.comment("FOV punch on release.").define("quakeFov", true);
		GU_FOV_POWER = b.comment("FOV punch strength. 0 = no punch.").defineInRange("quakeFovPower", 1.0, 0.0, 2.0);
		b.pop();

		// Opens pika. None of its keys carry comments.
		b.push("pika");
		PI_ENABLE = b.define("enabled", true);
		PI_SCALE = b.defineInRange("scale", D_SCALE, 0.25, 2.5);
		PI_BEAM = b.define("beams", true);
		PI_ORB = b.define("orbs", true);
		PI_FLASH = b.define("flashes", true);
		PI_RING = b.define("rings", true);
		PI_SWORD = b.define("swords", true);
		PI_BULLET = b.define("bullets", true);
		b.pop();

		// Opens rumble. None of its keys carry comments.
		b.push("rumble");
		RU_ENABLE = b.define("enabled", true);
		RU_SCALE = b.defineInRange("scale", D_SCALE, 0.25, 2.5);
		RU_BOLT = b.define("bolts", true);
		RU_ORB = b.define("orbs", true);
		RU_FLASH = b.define("flashes", true);
		RU_RING = b.define("rings", true);
		RU_STORM = b.define("storms", true);
		RU_PILLAR = b.define("pillars", true);
		RU_ARC = b.define("arcs", true);
		RU_BEAM = b.define("beams", true);
		b.pop();

		// Opens kaido.
		b.push("kaido");
		KAIDO_COLOR = b.comment("Your Kaido dragon color (Uo Uo no Mi Seiryu full-beast form). Synced to the server on change.")
				.defineInRange("dragonColor", 0, 0, 15);
		KAIDO_SCALE = b.comment("Visual size of the Kaido dragon model. The beast model is huge at 1.0, so this scales it down for readability.")
				.defineInRange("dragonScale", 0.6, 0.2, 1.5);
		KAIDO_CAMERA = b.comment("Our camera system for the Kaido dragon form: pulls the camera back so the whole dragon fits. Off = vanilla camera behaviour.")
				.define("dragonCamera", true);
		b.pop();

		// Opens ope. None of its keys carry comments.
		b.push("ope");
		OPE_ENABLE = b.define("enabled", true);
		OPE_SCALE = b.defineInRange("scale", D_SCALE, 0.25, 2.5);
		OPE_DOME = b.define("roomDome", true);
		OPE_RING = b.define("roomRings", true);
		OPE_SLASH = b.define("scalpelSlash", true);
		OPE_LINK = b.define("shamblesLinks", true);
		OPE_BLADE = b.define("gammaBlade", true);
		OPE_ORB = b.define("chargeOrbs", true);
		OPE_PILLAR = b.define("tactPillars", true);
		OPE_CROSS = b.define("heartCross", true);
		OPE_VOLT = b.define("counterVolt", true);
		OPE_GAMMA = b.define("gammaEffect", true);
		b.pop();

		// Opens vfx. Its enabled and scale keys are separate from global's and use their own
		// default constants.
		b.push("vfx");
		VX_ENABLE = b.comment("Master switch for the particle VFX pack (Kaido / Mihawk / Garp).").define("enabled", true);
		VX_SCALE = b.comment("Global size multiplier for every particle in the pack.").defineInRange("scale", D_VX_SCALE, 0.25, 2.5);
		// Key vfx.density. According to its comment, 0 hides the whole particle pack.
		VX_DENSITY = b.comment("Particle count multiplier. 1 = as authored. Lower it if the effects lag you; 0 hides the whole pack (a guaranteed-off escape hatch on weak machines).")
				.defineInRange("density", D_VX_DENSITY, 0.0, 2.0);
		VX_SHAKE = b.comment("Camera shake caused by these techniques (impact quakes, dashes, ultimate releases). Off = the effects still play, the camera stays still.")
				.define("cameraShake", true);
		VX_SHAKE_LEVEL = b.comment("How hard the camera shakes. 1.0 = as authored (deliberately violent), 0.40 = a light rumble, 0 = none. Effects far away shake less on their own.")
				.defineInRange("shakeLevel", D_VX_SHAKE, 0.0, 1.5);
		VX_KAIDO = b.comment("Kaido / Seiryu effects: Raimei Hakke, Kosanze Ragnaraku, Kongo Kabura, Kaifu, Boro Breath, Ikoku.").define("kaido", true);
		VX_MIHAWK = b.comment("Mihawk / sword effects: Projectile Slash, Slash Barrage, Assault, Yasotakeru, Sweep Wave, ultimate slash, parry.").define("mihawk", true);
		VX_GARP = b.comment("Garp effects: Blue Hole, Infinitum Explosion, Conqueror's Strike, Galaxy Divide, Galaxy Impact.").define("garp", true);
		VX_SANJI = b.comment("Sanji effects: Diable Jambe leg fire, Karate 7000 Brick Roundhouse, Mouton Shoot, Rotate Kick, Concasse.").define("sanji", true);
		VX_ZORO = b.comment("Zoro effects: Onigiri, Toragari, Tatsumaki, Iai, Sanzen Sekai, Ashura Bakkei, King of Hell aura, tiger / tornado summons.").define("zoro", true);
		// Closes vfx, leaving the builder back at the root, so build sees a balanced path.
		b.pop();

		// Must run after every define. Handles created after build would not belong to SPEC.
		SPEC = b.build();
	}

	// -- safe read helpers ----------------------------------------------------

	public static boolean bool(ForgeConfigSpec.BooleanValue v, boolean def) {
		// Reading a handle before Forge has loaded the file can throw. This turns any such
		// exception into the caller's default.
		try {
			// The boxed Boolean from get is unboxed here, so a failure in unboxing is also caught
			// below.
			return v.get();
		} catch (Exception e) {
			// The exception is discarded, so callers cannot tell a failed read from a stored value
			// equal to def.
			return def;
		}
	}

	/**
	 * For example, num(G_SCALE, 1.0) returns the stored scale, or 1.0 if the read throws or yields
	 * NaN or infinity.
	 */
	public static double num(ForgeConfigSpec.DoubleValue v, double def) {
		try {
			double d = v.get();
			// Both checks are needed. isNaN does not catch infinities, and isInfinite does not
			// catch NaN.
			return Double.isNaN(d) || Double.isInfinite(d) ? def : d;
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * Integer values have no NaN or infinity, so only thrown exceptions fall back to def.
	 */
	public static int numI(ForgeConfigSpec.IntValue v, int def) {
		try {
			return v.get();
		} catch (Exception e) {
			// As with bool and num, the exception is dropped and def is returned.
			return def;
		}
	}

	/** Best-effort disk flush; failures are ignored. */
	public static void save() {
		// Writes the current in-memory values through SPEC. Any exception, for example when the
		// spec is not yet loaded, ends here.
		try {
			// Nothing is logged or rethrown, so callers see no difference between a successful and
			// a failed write.
			SPEC.save();
		} catch (Exception e) {
		}
	}
}
