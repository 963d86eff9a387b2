/*
 * Sets up the shared cosmos rendering for one domain by pointing each inherited texture slot at a
 * PNG in the umpremake textures/domain folder and setting the flash colour to white; tex() builds
 * each location from a bare file name.
 */
package net.mcreator.umpremake.jjk.client.visual;

import net.minecraft.resources.ResourceLocation;

/** Unlimited Void visuals: the cosmos rendering with its own set of domain textures. */
public class JjkUnlimitedVoidVisuals extends JjkCosmosVisuals {
    public JjkUnlimitedVoidVisuals() {
        this.base = tex("void_base");
        this.nebula = tex("void_nebula");
        this.star = tex("star");
        this.galaxy = tex("galaxy");
        this.streams = tex("void_streams");
        this.blackHole = tex("black_hole");
        this.cracks = tex("shell_cracks");
        this.flashRgb = 0xFFFFFF;
    }

    private static ResourceLocation tex(String n) {
        return new ResourceLocation("umpremake", "textures/domain/" + n + ".png");
    }
}
