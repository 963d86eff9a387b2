// Stand-in for Minecraft: who a collision shape is asked for.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext m_82749_() {
        return new CollisionContext() {
        };
    }
}
