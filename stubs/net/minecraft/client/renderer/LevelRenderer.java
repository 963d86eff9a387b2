// Stand-in for Minecraft: the level renderer; renders the client level's entities and particles between the Forge stages.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderHighlightEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;

public class LevelRenderer {
	private final Minecraft f_109461_;
	private int f_109477_;

	public LevelRenderer(Minecraft mc) {
		this.f_109461_ = mc;
	}

	public void m_109599_(PoseStack poseStack, float partialTick, long nanoTime, boolean renderOutline, Camera camera, GameRenderer gameRenderer, LightTexture lightTexture, Matrix4f projection) {
		Minecraft mc = f_109461_;
		f_109477_++;
		Frustum frustum = new Frustum(poseStack.m_85850_().m_252922_(), projection);
		Vec3 cam = camera.m_90583_();
		frustum.m_113002_(cam.f_82479_, cam.f_82480_, cam.f_82481_);
		MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
		// No sky or blocks are drawn; only the Forge stage events fire where Minecraft draws them.
		stage(RenderLevelStageEvent.Stage.AFTER_SKY, poseStack, projection, partialTick, camera, frustum);
		stage(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, poseStack, projection, partialTick, camera, frustum);
		stage(RenderLevelStageEvent.Stage.AFTER_CUTOUT_MIPPED_BLOCKS_BLOCKS, poseStack, projection, partialTick, camera, frustum);
		stage(RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, poseStack, projection, partialTick, camera, frustum);
		EntityRenderDispatcher dispatcher = mc.m_91290_();
		dispatcher.m_114408_(mc.f_91073_, camera, mc.f_91076_);
		for (Entity e : mc.f_91073_.m_104735_()) {
			if (e == camera.m_90592_() && !camera.m_90594_())
				continue;
			if (!dispatcher.m_114397_(e, frustum, cam.f_82479_, cam.f_82480_, cam.f_82481_))
				continue;
			double x = e.f_19854_ + (e.m_20185_() - e.f_19854_) * partialTick;
			double y = e.f_19855_ + (e.m_20186_() - e.f_19855_) * partialTick;
			double z = e.f_19856_ + (e.m_20189_() - e.f_19856_) * partialTick;
			float yaw = e.f_19859_ + (e.m_146908_() - e.f_19859_) * partialTick;
			dispatcher.m_114384_(e, x - cam.f_82479_, y - cam.f_82480_, z - cam.f_82481_, yaw, partialTick, poseStack, buffers, dispatcher.m_114394_(e, partialTick));
		}
		buffers.m_109911_();
		stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, poseStack, projection, partialTick, camera, frustum);
		stage(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, poseStack, projection, partialTick, camera, frustum);
		// The event is posted, but no outline is drawn either way. Minecraft draws the block
		// outline unless the event is cancelled.
		if (renderOutline && mc.f_91077_ instanceof BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK)
			MinecraftForge.EVENT_BUS.post(new RenderHighlightEvent.Block(this, camera, hit, partialTick, poseStack, buffers));
		stage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, poseStack, projection, partialTick, camera, frustum);
		stage(RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS, poseStack, projection, partialTick, camera, frustum);
		mc.f_91061_.render(poseStack, buffers, lightTexture, camera, partialTick, frustum);
		stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, poseStack, projection, partialTick, camera, frustum);
		stage(RenderLevelStageEvent.Stage.AFTER_WEATHER, poseStack, projection, partialTick, camera, frustum);
		stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, poseStack, projection, partialTick, camera, frustum);
		buffers.m_109911_();
	}

	private void stage(RenderLevelStageEvent.Stage stage, PoseStack poseStack, Matrix4f projection, float partialTick, Camera camera, Frustum frustum) {
		MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, this, poseStack, projection, f_109477_, partialTick, camera, frustum));
	}
}
