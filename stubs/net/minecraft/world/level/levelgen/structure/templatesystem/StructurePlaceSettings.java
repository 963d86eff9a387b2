// Stand-in for Minecraft: how a structure template is placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructurePlaceSettings {
    BoundingBox box;

    public StructurePlaceSettings m_74381_(BoundingBox box) {
        this.box = box;
        return this;
    }
}
