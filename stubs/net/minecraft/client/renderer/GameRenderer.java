// Stand-in for Minecraft: the frame renderer; posts the Forge render hooks, renders entities, hand, GUI and screen.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;
import java.io.IOException;
import java.util.Optional;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;

public class GameRenderer {
	private static final ShaderInstance NO_SHADER = null;
	final Minecraft f_109059_;
	private final Camera f_109054_ = new Camera();
	private final LightTexture f_109074_ = new LightTexture();
	public final ItemInHandRenderer f_109055_;
	private PostChain f_109050_;

	public GameRenderer(Minecraft mc) {
		this.f_109059_ = mc;
		this.f_109055_ = new ItemInHandRenderer(mc);
	}

	/**
	 * Returns null; Minecraft returns the loaded shader program for this role.
	 */
	public static ShaderInstance m_172679_() {
		return NO_SHADER;
	}

	public static ShaderInstance m_172703_() {
		return NO_SHADER;
	}

	public static ShaderInstance m_172811_() {
		return NO_SHADER;
	}

	public static ShaderInstance m_172814_() {
		return NO_SHADER;
	}

	public static ShaderInstance m_172829_() {
		return NO_SHADER;
	}

	public Camera m_109153_() {
		return f_109054_;
	}

	public void m_109128_(ResourceLocation location) {
		try {
			f_109050_ = new PostChain(location);
		} catch (IOException e) {
			f_109050_ = null;
		}
	}

	public PostChain m_109149_() {
		return f_109050_;
	}

	public void m_109086_() {
		f_109050_ = null;
	}

	public void m_109087_(float partialTick) {
		Minecraft mc = f_109059_;
		Entity camera = mc.m_91288_();
		// Reach is fixed at 5 blocks here; Minecraft takes it from the game mode and player.
		HitResult hit = camera.m_19907_(5.0D, partialTick, false);
		Vec3 eye = camera.m_20299_(partialTick);
		Vec3 look = camera.m_20252_(partialTick);
		Vec3 end = eye.m_82549_(look.m_82490_(5.0D));
		double best = Math.min(9.0D, hit.m_82450_().m_82557_(eye));
		Entity found = null;
		Vec3 at = null;
		for (Entity e : mc.f_91073_.m_6249_(camera, camera.m_20191_().m_82369_(look.m_82490_(5.0D)).m_82400_(1.0D), e -> !e.m_5833_() && e.m_6087_())) {
			Optional<Vec3> p = e.m_20191_().m_82371_(eye, end);
			double d = e.m_20191_().m_82390_(eye) ? 0.0D : p.map(eye::m_82557_).orElse(Double.MAX_VALUE);
			if (d <= best) {
				best = d;
				found = e;
				at = p.orElse(eye);
			}
		}
		mc.f_91076_ = found;
		mc.f_91077_ = found != null ? new EntityHitResult(found, at) : hit;
	}

	public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {
		Minecraft mc = f_109059_;
		mc.f_90991_.f_92518_ = partialTick;
		if (renderLevel && mc.f_91073_ != null && mc.f_91074_ != null)
			m_109089_(partialTick, nanoTime, new PoseStack());
		Window window = mc.m_91268_();
		GuiGraphics graphics = new GuiGraphics(mc, mc.m_91269_().m_110104_());
		if (mc.f_91073_ != null && !mc.f_91066_.f_92062_ && !MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(window, graphics, partialTick))) {
			mc.f_91065_.m_280421_(graphics, partialTick);
			MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, graphics, partialTick));
		}
		if (mc.f_91080_ != null)
			mc.f_91080_.m_88315_(graphics, (int) (mc.f_91067_.m_91589_() * window.m_85445_() / window.m_85441_()), (int) (mc.f_91067_.m_91594_() * window.m_85446_() / window.m_85442_()), partialTick);
		graphics.m_280262_();
	}

	public void m_109089_(float partialTick, long nanoTime, PoseStack poseStack) {
		Minecraft mc = f_109059_;
		Camera camera = f_109054_;
		boolean firstPerson = mc.f_91066_.m_92176_().m_90612_();
		camera.m_90575_(mc.f_91073_, mc.m_91288_(), !firstPerson, mc.f_91066_.m_92176_().m_90613_(), partialTick);
		ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(this, camera, partialTick, camera.m_90590_(), camera.m_90589_(), 0);
		MinecraftForge.EVENT_BUS.post(angles);
		camera.setAnglesInternal(angles.getYaw(), angles.getPitch());
		ViewportEvent.ComputeFov fovEvent = new ViewportEvent.ComputeFov(this, camera, partialTick, mc.f_91066_.m_231837_().m_231551_(), true);
		MinecraftForge.EVENT_BUS.post(fovEvent);
		double fov = fovEvent.getFOV();
		// No view bobbing or hurt tilt goes onto the pose stack, unlike Minecraft's level render.
		poseStack.m_252781_(Axis.f_252403_.m_252977_(angles.getRoll()));
		poseStack.m_252781_(Axis.f_252529_.m_252977_(camera.m_90589_()));
		poseStack.m_252781_(Axis.f_252436_.m_252977_(camera.m_90590_() + 180.0F));
		Window w = mc.m_91268_();
		Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(fov), (float) w.m_85441_() / w.m_85442_(), 0.05F, 512F);
		RenderSystem.setProjectionMatrix(projection, VertexSorting.f_276633_);
		mc.f_91060_.m_109599_(poseStack, partialTick, nanoTime, true, camera, this, f_109074_, projection);
		if (firstPerson)
			drawHand();
	}

	private void drawHand() {
		PoseStack poseStack = new PoseStack();
		LocalPlayer player = f_109059_.f_91074_;
		MultiBufferSource.BufferSource buffers = f_109059_.m_91269_().m_110104_();
		int light = LightTexture.m_109885_(15, 15);
		// Only the main hand is drawn, at full brightness and without swing or equip animation.
		// Minecraft draws both hands, lit by the player's position.
		ItemStack stack = player.m_21205_();
		boolean right = player.m_5737_() == HumanoidArm.RIGHT;
		if (stack.m_41619_()) {
			if (!MinecraftForge.EVENT_BUS.post(new RenderArmEvent(poseStack, buffers, light, player, player.m_5737_())))
				f_109055_.drawArm(poseStack, buffers, light, player, right);
		} else {
			f_109055_.m_269530_(player, stack, right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, !right, poseStack, buffers, light);
		}
		buffers.m_109911_();
	}
}
