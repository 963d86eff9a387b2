// Stand-in for GeckoLib: a sequence of named clips to play, each with its loop mode.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
	private final List<Stage> stages = new ArrayList<>();

	private RawAnimation() {
	}

	public static RawAnimation begin() {
		return new RawAnimation();
	}

	public RawAnimation thenPlay(String animName) {
		return then(animName, Animation.LoopType.DEFAULT);
	}

	public RawAnimation thenLoop(String animName) {
		return then(animName, Animation.LoopType.LOOP);
	}

	public RawAnimation thenPlayAndHold(String animName) {
		return then(animName, Animation.LoopType.HOLD_ON_LAST_FRAME);
	}

	public RawAnimation then(String animName, Animation.LoopType loopType) {
		stages.add(new Stage(animName, loopType));
		return this;
	}

	public List<Stage> getAnimationStages() {
		return stages;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof RawAnimation other && stages.equals(other.stages);
	}

	@Override
	public int hashCode() {
		return stages.hashCode();
	}

	public record Stage(String animationName, Animation.LoopType loopType) {
	}
}
