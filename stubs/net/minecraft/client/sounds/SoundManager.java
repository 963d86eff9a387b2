// Stand-in for Minecraft: the sound engine; plays nothing, keeps and ticks the tickable sounds until they stop.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
	private final List<SoundInstance> playing = new ArrayList<>();

	public void m_120367_(SoundInstance sound) {
		playing.add(sound);
	}

	public void m_120389_() {
		for (SoundInstance s : List.copyOf(playing)) {
			if (s instanceof TickableSoundInstance t) {
				t.m_7788_();
				if (t.m_7801_())
					playing.remove(s);
			} else {
				// A sound that is not tickable is dropped here; Minecraft keeps it until playback
				// ends.
				playing.remove(s);
			}
		}
	}
}
