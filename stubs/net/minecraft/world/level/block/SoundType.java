// Stand-in for Minecraft: the sounds a block makes.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType f_56736_ = new SoundType("wood");
    public static final SoundType f_56739_ = new SoundType("gravel");
    public static final SoundType f_56740_ = new SoundType("grass");
    public static final SoundType f_56742_ = new SoundType("stone");
    public static final SoundType f_56744_ = new SoundType("glass");
    public static final SoundType f_56745_ = new SoundType("wool");
    public static final SoundType f_56750_ = new SoundType("slime_block");
    public static final SoundType f_56751_ = new SoundType("honey_block");
    public static final SoundType f_56718_ = new SoundType("netherrack");
    public static final SoundType f_222467_ = new SoundType("mangrove_roots");
    /**
     * Only the place sound is kept; Minecraft's sound types also hold volume, pitch and break,
     * step, hit and fall sounds.
     */
    private final SoundEvent placeSound;

    private SoundType(String name) {
        placeSound = SoundEvent.m_262824_(new ResourceLocation("minecraft", "block." + name + ".place"));
    }

    public SoundEvent m_56777_() {
        return placeSound;
    }
}
