// Stand-in for Minecraft: loads structure templates from data/<namespace>/structures/<path>.nbt.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> templates = new ConcurrentHashMap<>();

    public StructureTemplate m_230359_(ResourceLocation id) {
        // Reads only the classpath, not data packs; a read error throws here, where Minecraft logs
        // it and falls back to an empty template.
        return templates.computeIfAbsent(id, k -> {
            StructureTemplate t = new StructureTemplate();
            String path = "/data/" + k.m_135827_() + "/structures/" + k.m_135815_() + ".nbt";
            try (InputStream in = StructureTemplateManager.class.getResourceAsStream(path)) {
                if (in != null) t.read(NbtIo.m_128939_(in));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return t;
        });
    }
}
