// Stand-in for the base mod: the interface of its animated entities that take a clip by name.
package net.mcreator.minepiece.api;

public interface IAnimatableEntity {
	void setAnimation(String name);

	void setAnimationProcedure(String name);
}
