// Stand-in for GeckoLib: plays RawAnimations on its own clock; its predicate runs on each animation tick.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.model.GeoModel;

public class AnimationController<T extends GeoAnimatable> {
	private final T animatable;
	private final String name;
	private final AnimationStateHandler<T> stateHandler;
	private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
	private Function<T, Double> animationSpeedHandler = animatable -> 1.0;
	private RawAnimation currentRawAnimation;
	private RawAnimation triggeredAnimation;
	private State animationState = State.STOPPED;
	private boolean needsAnimationReload;
	private int stage;
	private double stageStart;
	private double time;
	private double lastTick = -1;

	/**
	 * This stub ignores transitionTickTime, so a new animation starts at once, whereas GeckoLib
	 * blends the bones from the old pose to the new one over that many ticks.
	 */
	public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
		this.animatable = animatable;
		this.name = name;
		this.stateHandler = animationHandler;
	}

	public String getName() {
		return name;
	}

	public State getAnimationState() {
		return animationState;
	}

	public AnimationController<T> setAnimationSpeedHandler(Function<T, Double> speedHandler) {
		this.animationSpeedHandler = speedHandler;
		return this;
	}

	public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
		triggerableAnimations.put(name, animation);
		return this;
	}

	public boolean tryTriggerAnimation(String animName) {
		RawAnimation animation = triggerableAnimations.get(animName);
		if (animation == null)
			return false;
		triggeredAnimation = animation;
		needsAnimationReload = true;
		return true;
	}

	public void forceAnimationReset() {
		needsAnimationReload = true;
	}

	public void setAnimation(RawAnimation animation) {
		if (animation == null || animation.getAnimationStages().isEmpty()) {
			animationState = State.STOPPED;
			return;
		}
		if (needsAnimationReload || !animation.equals(currentRawAnimation)) {
			currentRawAnimation = animation;
			needsAnimationReload = false;
			stage = 0;
			stageStart = time;
			animationState = State.RUNNING;
		}
	}

	/**
	 * This stub only advances the controller's clock and moves through the stages, and it never
	 * applies a keyframe to any bone. GeckoLib's controller also poses the bones from the current
	 * clip's keyframes.
	 */
	void process(GeoModel<T> model, AnimationState<T> state, double tick) {
		if (lastTick >= 0)
			time += (tick - lastTick) * animationSpeedHandler.apply(animatable);
		lastTick = tick;
		state.withController(this);
		if (triggeredAnimation != null) {
			setAnimation(triggeredAnimation);
		} else if (stateHandler.handle(state) == PlayState.STOP) {
			animationState = State.STOPPED;
			needsAnimationReload = true;
			return;
		}
		if (animationState == State.STOPPED)
			return;
		List<RawAnimation.Stage> stages = currentRawAnimation.getAnimationStages();
		while (true) {
			RawAnimation.Stage current = stages.get(stage);
			Animation animation = model.getAnimation(animatable, current.animationName());
			double length = animation == null ? 0 : animation.length();
			Animation.LoopType loop = current.loopType();
			if (loop == Animation.LoopType.DEFAULT)
				loop = animation == null ? Animation.LoopType.PLAY_ONCE : animation.loopType();
			if (time - stageStart < length || loop == Animation.LoopType.HOLD_ON_LAST_FRAME)
				return;
			if (loop == Animation.LoopType.LOOP) {
				if (length > 0)
					stageStart += Math.floor((time - stageStart) / length) * length;
				return;
			}
			stageStart += length;
			if (++stage == stages.size()) {
				stage = stages.size() - 1;
				animationState = State.STOPPED;
				if (triggeredAnimation != null) {
					triggeredAnimation = null;
					needsAnimationReload = true;
				}
				return;
			}
		}
	}

	@FunctionalInterface
	public interface AnimationStateHandler<A extends GeoAnimatable> {
		PlayState handle(AnimationState<A> state);
	}

	/**
	 * This stub has only two states, while GeckoLib's enum also has TRANSITIONING and PAUSED.
	 */
	public enum State {
		RUNNING, STOPPED
	}
}
