// Stand-in for Minecraft: a kind of damage (message id and exhaustion).
package net.minecraft.world.damagesource;

/**
 * Only msgId and exhaustion, unlike Minecraft's record.
 */
public class DamageType {
	final String msgId;
	final float exhaustion;

	public DamageType(String msgId, float exhaustion) {
		this.msgId = msgId;
		this.exhaustion = exhaustion;
	}
}
