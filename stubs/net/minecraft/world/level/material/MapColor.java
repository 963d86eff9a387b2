// Stand-in for Minecraft: the colour a block shows on maps.
package net.minecraft.world.level.material;

/**
 * Each colour here is an empty object told apart only by identity; Minecraft's carries an id and
 * an RGB value.
 */
public class MapColor {
    public static final MapColor f_283757_ = new MapColor();
    public static final MapColor f_283762_ = new MapColor();
    public static final MapColor f_283811_ = new MapColor();
    public static final MapColor f_283824_ = new MapColor();
    public static final MapColor f_283825_ = new MapColor();
    public static final MapColor f_283828_ = new MapColor();
    public static final MapColor f_283843_ = new MapColor();
    public static final MapColor f_283870_ = new MapColor();
    public static final MapColor f_283898_ = new MapColor();
    public static final MapColor f_283913_ = new MapColor();
    public static final MapColor f_283915_ = new MapColor();
    public static final MapColor f_283927_ = new MapColor();
    public static final MapColor f_283942_ = new MapColor();
    public static final MapColor f_283947_ = new MapColor();

    private MapColor() {
    }
}
