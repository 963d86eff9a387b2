// Stand-in for Minecraft: the baked model store.
package net.minecraft.client.resources.model;

public class ModelManager {
}
