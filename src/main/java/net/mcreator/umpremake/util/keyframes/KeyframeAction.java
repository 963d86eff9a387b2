package net.mcreator.umpremake.util.keyframes;

@FunctionalInterface
public interface KeyframeAction {
    /**
     * Called on every tick while its keyframe has been reached, not just once.
     */
    void accept();
}
