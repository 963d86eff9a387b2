// Stand-in for Minecraft: the vanilla particle types, registered under minecraft:<name>.
package net.minecraft.core.particles;

import net.minecraftforge.registries.ForgeRegistries;

public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = reg("flame", new SimpleParticleType(false));
    public static final SimpleParticleType f_123745_ = reg("soul_fire_flame", new SimpleParticleType(false));
    public static final SimpleParticleType f_123747_ = reg("flash", new SimpleParticleType(false));
    public static final SimpleParticleType f_123748_ = reg("happy_villager", new SimpleParticleType(false));
    public static final SimpleParticleType f_123749_ = reg("composter", new SimpleParticleType(false));
    public static final SimpleParticleType f_123750_ = reg("heart", new SimpleParticleType(false));
    public static final SimpleParticleType f_123754_ = reg("item_snowball", new SimpleParticleType(false));
    public static final SimpleParticleType f_123755_ = reg("large_smoke", new SimpleParticleType(false));
    public static final SimpleParticleType f_123756_ = reg("lava", new SimpleParticleType(false));
    public static final SimpleParticleType f_123759_ = reg("poof", new SimpleParticleType(false));
    public static final SimpleParticleType f_123760_ = reg("portal", new SimpleParticleType(false));
    public static final SimpleParticleType f_123762_ = reg("smoke", new SimpleParticleType(false));
    public static final SimpleParticleType f_123766_ = reg("sweep_attack", new SimpleParticleType(false));
    public static final SimpleParticleType f_123777_ = reg("campfire_cosy_smoke", new SimpleParticleType(false));
    public static final SimpleParticleType f_123779_ = reg("dripping_honey", new SimpleParticleType(false));
    public static final SimpleParticleType f_123780_ = reg("falling_honey", new SimpleParticleType(false));
    public static final SimpleParticleType f_123783_ = reg("ash", new SimpleParticleType(false));
    public static final SimpleParticleType f_123784_ = reg("crimson_spore", new SimpleParticleType(false));
    public static final SimpleParticleType f_123789_ = reg("reverse_portal", new SimpleParticleType(false));
    public static final SimpleParticleType f_123790_ = reg("white_ash", new SimpleParticleType(false));
    public static final SimpleParticleType f_123796_ = reg("cloud", new SimpleParticleType(false));
    public static final SimpleParticleType f_123797_ = reg("crit", new SimpleParticleType(false));
    public static final SimpleParticleType f_123799_ = reg("dragon_breath", new SimpleParticleType(false));
    public static final SimpleParticleType f_123808_ = reg("enchanted_hit", new SimpleParticleType(false));
    public static final SimpleParticleType f_123809_ = reg("enchant", new SimpleParticleType(false));
    public static final SimpleParticleType f_123810_ = reg("end_rod", new SimpleParticleType(false));
    public static final SimpleParticleType f_123811_ = reg("effect", new SimpleParticleType(false));
    public static final SimpleParticleType f_123812_ = reg("explosion_emitter", new SimpleParticleType(false));
    /**
     * Every type passes false, though Minecraft passes true for explosion and explosion_emitter;
     * the stub ParticleType ignores the flag anyway.
     */
    public static final SimpleParticleType f_123813_ = reg("explosion", new SimpleParticleType(false));
    public static final SimpleParticleType f_175821_ = reg("glow_squid_ink", new SimpleParticleType(false));
    public static final SimpleParticleType f_175827_ = reg("electric_spark", new SimpleParticleType(false));
    public static final SimpleParticleType f_175828_ = reg("scrape", new SimpleParticleType(false));
    public static final SimpleParticleType f_175829_ = reg("wax_on", new SimpleParticleType(false));
    public static final SimpleParticleType f_175830_ = reg("wax_off", new SimpleParticleType(false));
    public static final SimpleParticleType f_175834_ = reg("snowflake", new SimpleParticleType(false));
    public static final SimpleParticleType f_235902_ = reg("sonic_boom", new SimpleParticleType(false));
    public static final ParticleType<BlockParticleOption> f_123794_ = reg("block", new ParticleType<>(false));
    public static final ParticleType<BlockParticleOption> f_123814_ = reg("falling_dust", new ParticleType<>(false));
    public static final ParticleType<ItemParticleOption> f_123752_ = reg("item", new ParticleType<>(false));

    /**
     * Registers into the Forge particle store when this class is first loaded, not into
     * Minecraft's built-in particle registry.
     */
    static <T extends ParticleType<?>> T reg(String name, T type) {
        ForgeRegistries.PARTICLE_TYPES.register("minecraft:" + name, type);
        return type;
    }
}
