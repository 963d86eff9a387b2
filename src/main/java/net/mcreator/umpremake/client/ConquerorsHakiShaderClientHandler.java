package net.mcreator.umpremake.client;

/**
 * Gestionnaire côté client pour le shader Conqueror's Haki
 */
public class ConquerorsHakiShaderClientHandler {

    /**
     * Thin entry point so callers reach the shader manager through one method; the duration is
     * passed unchanged.
     */
    public static void handle(int durationTicks) {
        ConquerorsHakiShaderManager.applyConquerorsShader(durationTicks);
    }
}
