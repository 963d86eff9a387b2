// Stand-in for Forge: the logical side (client or server) some code runs on.
package net.minecraftforge.fml;

public enum LogicalSide {
	CLIENT, SERVER
}
