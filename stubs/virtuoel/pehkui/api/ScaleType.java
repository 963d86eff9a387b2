// Stand-in for Pehkui: one kind of scale, keeping a scale per entity in memory.
package virtuoel.pehkui.api;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.Entity;

public class ScaleType {
	private final Map<Entity, ScaleData> data = new WeakHashMap<>();
	private final ScaleType multiplier;

	ScaleType(ScaleType multiplier) {
		this.multiplier = multiplier;
	}

	public ScaleData getScaleData(Entity entity) {
		ScaleData found = data.get(entity);
		if (found == null) {
			found = new ScaleData(multiplier == null ? null : multiplier.getScaleData(entity));
			data.put(entity, found);
		}
		return found;
	}
}
