package net.mcreator.umpremake.util.keyframes;

/**
 * A single keyframe in a {@link KeyframeAnimation}.
 * <p>
 * Holds a keyframe time (in ticks), an action to execute, an init
 * callback, time tracking, and an initialized flag.
 */
public class Keyframe {
    private final double keyframeTime;
    private final KeyframeAction action;
    /**
     * The init action is mutable only so create() can replace the no-op default; it may end up
     * null, which the runner checks.
     */
    private Runnable initAction;
    /**
     * Set to true once the init action has run; resetAnimation clears it so the action runs again.
     */
    private boolean initialized;
    /**
     * Written by the runner on every tick the keyframe runs: the animation time and the time since
     * this keyframe started.
     */
    public double globalTime;
    public double localTime;

    public Keyframe(double keyframeTime, KeyframeAction action) {
        this.keyframeTime = keyframeTime;
        this.action = action;
        this.initAction = () -> {
        };
        this.initialized = false;
    }

    /**
     * Factory method: create a keyframe with an init action.
     */
    public static Keyframe create(double keyframeTime, Runnable initAction, KeyframeAction action) {
        Keyframe keyframe = new Keyframe(keyframeTime, action);
        keyframe.initAction = initAction;
        return keyframe;
    }

    public double getKeyframeTime() {
        return keyframeTime;
    }

    public KeyframeAction getAction() {
        return action;
    }

    public Runnable getInitAction() {
        return initAction;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
