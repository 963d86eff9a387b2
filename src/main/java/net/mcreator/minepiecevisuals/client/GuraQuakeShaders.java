/*
 * Registers the "gura_quake" core shader in the umpremake namespace on the mod event bus, and the
 * registration callback stores the loaded instance in a static field. get() returns that instance:
 * it is null until the callback has run and stays null if loading failed.
 */
package net.mcreator.minepiecevisuals.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "umpremake", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class GuraQuakeShaders {
    private static ShaderInstance quake;

    public static ShaderInstance get() { return quake; }

    private static void set(ShaderInstance s) { quake = s; }

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) {
        try {
            event.registerShader(
                    new ShaderInstance(event.getResourceProvider(),
                            new ResourceLocation("umpremake", "gura_quake"),
                            DefaultVertexFormat.f_85817_),
                    GuraQuakeShaders::set);
        } catch (IOException e) {
            // On failure only the message is printed, and quake keeps its previous value.
            System.out.println("[GuraQuake] gura_quake core shader failed: " + e.getMessage());
        }
    }
}
