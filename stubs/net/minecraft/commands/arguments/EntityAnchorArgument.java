// Stand-in for Minecraft: the feet/eyes anchor used when an entity looks at a point.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
	public enum Anchor {
		EYES
	}
}
