/*
 * Plays a time-sorted list of keyframes against the world's time value, with one
 * updateKeyframeAnimation call per tick. Each update turns elapsed time into progress capped at
 * 1.0 and runs the global action. It then runs the init action once and the action of every
 * reached keyframe from the current index on. At the end it fires the end action and callback
 * once. The builder collects the keyframes and actions, and the reset methods rewind the shared
 * cursor and keyframe flags.
 */
package net.mcreator.umpremake.util.keyframes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.Level;

/**
 * Runs a timeline of {@link Keyframe}s against a per-tick progress value.
 * <p>
 * Keyframes are sorted by time on construction. Each tick, progress advances
 * from {@code startTime} until it reaches {@code duration}. The runner walks
 * forward through keyframes when their {@code keyframeTime} is crossed,
 * runs the init action once, then the per-keyframe action every tick.
 * <p>
 * A global {@code globalAction} (runs every tick) and an {@code endAction}
 * (runs once when progress hits 1.0) are supported.
 */
public class KeyframeAnimation {
    private final List<Keyframe> keyframes;
    private final double duration;
    private final Runnable endAction;
    private final Runnable globalAction;
    private double progress;
    /**
     * World time recorded at the first update; 0 means not started yet.
     */
    private long startTime;
    private Keyframe currentKeyframe;
    /**
     * Index where the per-tick scan resumes; keyframes before it stop running.
     */
    private int currentKeyframeIndex;
    private double currentKeyframeTime;
    private Keyframe nextKeyframe;
    /**
     * Time of the following keyframe, or duration when the current one is last.
     */
    private double nextKeyframeTime;
    private boolean endActionRan;
    private boolean sorted;
    private Map<Integer, Integer> skippingCache;
    private Runnable keyframeSkippedCallback;
    private Runnable callback;

    /**
     * Throws on an empty list, then copies and sorts the list so changes to the caller's list
     * don't alter this timeline.
     */
    public KeyframeAnimation(List<Keyframe> keyframes, double duration, Runnable endAction, Runnable globalAction) {
        if (keyframes.isEmpty()) {
            throw new RuntimeException("Cannot make a keyframe animation with zero keyframes");
        } else {
            this.keyframes = new ArrayList<>(keyframes);
            this.duration = duration;
            this.endAction = endAction;
            this.globalAction = globalAction;
            this.progress = 0.0;
            this.endActionRan = false;
            this.sorted = false;
            this.skippingCache = new HashMap<>();
            this.keyframeSkippedCallback = () -> {
            };
            this.callback = () -> {
            };
            this.sortKeyframes();
        }
    }

    private void sortKeyframes() {
        if (!this.sorted) {
            // Ascending by time so the forward scan can resume at currentKeyframeIndex; equal
            // times keep their insertion order.
            this.keyframes.sort(Comparator.comparingDouble(Keyframe::getKeyframeTime));
            this.sorted = true;
        }

    }

    public void updateKeyframeAnimation(Level world) {
        // Lazy start: the first update after construction or reset becomes time zero.
        if (this.startTime == 0L) {
            this.startTime = world.m_46467_();
        }

        long elapsed = world.m_46467_() - this.startTime;
        // Duration 40 with elapsed 10 gives 0.25, and elapsed 50 clamps to 1.0. A duration of zero
        // or less finishes on the first update.
        this.progress = this.duration > 0.0 ? Math.min(1.0, (double) elapsed / this.duration) : 1.0;
        if (this.globalAction != null) {
            this.globalAction.run();
        }

        // Back in ticks and capped at duration, so progress 0.25 of 40 gives 10.
        double currentTime = this.progress * this.duration;
        int i;
        Keyframe kf;
        // On the first update the first keyframe's init runs even if its time lies ahead; marking
        // it initialized keeps the loop from running init again.
        if (this.currentKeyframe == null) {
            this.currentKeyframeIndex = 0;
            if (!this.keyframes.isEmpty()) {
                this.currentKeyframe = this.keyframes.get(0);
                this.currentKeyframeTime = this.currentKeyframe.getKeyframeTime();
                if (this.currentKeyframe.getInitAction() != null) {
                    this.currentKeyframe.getInitAction().run();
                }

                this.currentKeyframe.setInitialized(true);
            }
        }

        // Every keyframe from the resume index up to currentTime runs this tick, in time order.
        // With keyframes at 0, 10 and 20 and currentTime 15, the ones at 0 and 10 both run and the
        // index moves to 1. On later ticks only 10 runs until 20 is reached.
        for (i = this.currentKeyframeIndex; i < this.keyframes.size(); ++i) {
            kf = this.keyframes.get(i);
            if (currentTime >= kf.getKeyframeTime()) {
                if (!kf.isInitialized()) {
                    if (kf.getInitAction() != null) {
                        kf.getInitAction().run();
                    }

                    kf.setInitialized(true);
                }

                if (kf.getAction() != null) {
                    kf.getAction().accept();
                }

                kf.globalTime = currentTime;
                // Ticks since this keyframe's own time, so currentTime 15 at keyframe 10 gives 5.
                kf.localTime = currentTime - kf.getKeyframeTime();
                this.currentKeyframe = kf;
                this.currentKeyframeIndex = i;
                this.currentKeyframeTime = kf.getKeyframeTime();
                if (i + 1 < this.keyframes.size()) {
                    this.nextKeyframe = this.keyframes.get(i + 1);
                    this.nextKeyframeTime = this.nextKeyframe.getKeyframeTime();
                } else {
                    this.nextKeyframe = null;
                    // With no keyframe left, the timeline's end serves as the next boundary.
                    this.nextKeyframeTime = this.duration;
                }
            }
        }

        // Runs after the final tick's keyframe actions: endAction first, then the callback set by
        // setCallback.
        if (this.progress >= 1.0 && !this.endActionRan) {
            this.endActionRan = true;
            if (this.endAction != null) {
                this.endAction.run();
            }

            if (this.callback != null) {
                this.callback.run();
            }
        }

    }

    public double getProgress() {
        return this.progress;
    }

    /**
     * Clears the cursor and each keyframe's flag and times, so the next update restarts from the
     * current world time and reruns init actions; sort order is kept.
     */
    public void resetAnimation() {
        this.progress = 0.0;
        this.startTime = 0L;
        this.currentKeyframe = null;
        this.currentKeyframeIndex = 0;
        this.currentKeyframeTime = 0.0;
        this.nextKeyframe = null;
        this.nextKeyframeTime = 0.0;
        this.endActionRan = false;

        for (Keyframe kf : this.keyframes) {
            kf.setInitialized(false);
            kf.globalTime = 0.0;
            kf.localTime = 0.0;
        }

        this.skippingCache.clear();
    }

    public void resetToCurrentTime(Level world, double skippedTime) {
        this.resetAnimation();
        // Backdates the start so the next update sees skippedTime ticks already elapsed: world
        // time 1000 with skippedTime 25 gives startTime 975. The cast drops any fraction.
        this.startTime = world.m_46467_() - (long) skippedTime;
    }

    /**
     * Moves the cursor one keyframe ahead at once and runs its init if needed and its action,
     * leaving startTime and progress alone. On the last keyframe it does nothing.
     */
    public void skipKeyframe() {
        if (this.currentKeyframeIndex + 1 < this.keyframes.size()) {
            ++this.currentKeyframeIndex;
            this.currentKeyframe = this.keyframes.get(this.currentKeyframeIndex);
            this.currentKeyframeTime = this.currentKeyframe.getKeyframeTime();
            if (!this.currentKeyframe.isInitialized()) {
                if (this.currentKeyframe.getInitAction() != null) {
                    this.currentKeyframe.getInitAction().run();
                }

                this.currentKeyframe.setInitialized(true);
            }

            if (this.currentKeyframe.getAction() != null) {
                this.currentKeyframe.getAction().accept();
            }

            if (this.currentKeyframeIndex + 1 < this.keyframes.size()) {
                this.nextKeyframe = this.keyframes.get(this.currentKeyframeIndex + 1);
                this.nextKeyframeTime = this.nextKeyframe.getKeyframeTime();
            } else {
                this.nextKeyframe = null;
                this.nextKeyframeTime = this.duration;
            }
        }

    }

    public boolean shouldSkipKeyframe() {
        // Compares progress with the next keyframe's time as a fraction of duration: the next
        // keyframe at 20 of 40 gives true from progress 0.5.
        return this.nextKeyframe != null && this.progress >= this.nextKeyframeTime / this.duration;
    }

    public Keyframe getCurrentKeyframe() {
        return this.currentKeyframe;
    }

    public Keyframe getNextKeyframe() {
        return this.nextKeyframe;
    }

    public double getNextKeyframeTime() {
        return this.nextKeyframeTime;
    }

    public double getDuration() {
        return this.duration;
    }

    public List<Keyframe> getKeyframes() {
        // Read-only view of the list, though the Keyframe objects inside can still be changed.
        return Collections.unmodifiableList(this.keyframes);
    }

    /**
     * Runs once after endAction; a null callback is skipped.
     */
    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    public void setKeyframeSkippedCallback(Runnable callback) {
        this.keyframeSkippedCallback = callback;
    }

    /**
     * Fluent builder for {@link KeyframeAnimation}.
     */
    public static class KeyframeAnimationBuilder {
        private final List<Keyframe> keyframes;
        private Runnable endAction;
        private Runnable globalAction;
        private double duration;

        public KeyframeAnimationBuilder(double duration) {
            this.keyframes = new ArrayList<>();
            this.endAction = () -> {
            };
            this.globalAction = () -> {
            };
            this.duration = duration;
        }

        /**
         * Insertion order doesn't matter, because the animation sorts keyframes by time when
         * built.
         */
        public KeyframeAnimationBuilder addKeyframe(Keyframe keyframe) {
            this.keyframes.add(keyframe);
            return this;
        }

        public KeyframeAnimationBuilder addKeyframe(double time, Runnable initAction, KeyframeAction action) {
            this.keyframes.add(Keyframe.create(time, initAction, action));
            return this;
        }

        public KeyframeAnimationBuilder addKeyframe(double time, KeyframeAction action) {
            this.keyframes.add(new Keyframe(time, action));
            return this;
        }

        public KeyframeAnimationBuilder withEndAction(Runnable endAction) {
            this.endAction = endAction;
            return this;
        }

        public KeyframeAnimationBuilder withGlobalAction(Runnable globalAction) {
            this.globalAction = globalAction;
            return this;
        }

        public KeyframeAnimation build() {
            if (this.keyframes.isEmpty()) {
                throw new RuntimeException("Cannot make a keyframe animation with zero keyframes");
            } else {
                return new KeyframeAnimation(this.keyframes, this.duration, this.endAction, this.globalAction);
            }
        }
    }
}
