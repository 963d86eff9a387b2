package net.mcreator.umpremake.network;

import net.mcreator.minepiece.network.MinepieceModVariables;

/**
 * The mod keeps no player variables of its own; the name stands for the base mod's capability and sync message.
 */
public class umpremakeModVariables extends MinepieceModVariables {
}
