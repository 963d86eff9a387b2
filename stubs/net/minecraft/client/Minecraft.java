// Stand-in for Minecraft: the one client; holds the client level view, local player, renderers, input and options.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.MainTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import java.io.File;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class Minecraft {
	private static Minecraft f_90981_;
	public final File f_91069_ = new File(".");
	public final Options f_91066_ = new Options();
	public final Font f_91062_ = new Font();
	private final Window f_90990_ = new Window();
	public final Timer f_90991_ = new Timer();
	private final Thread gameThread = Thread.currentThread();
	private final ReloadableResourceManager f_91036_ = new ReloadableResourceManager(PackType.CLIENT_RESOURCES);
	private final RenderBuffers f_91038_ = new RenderBuffers();
	private final ItemRenderer f_91037_ = new ItemRenderer();
	private final BlockRenderDispatcher f_91039_ = new BlockRenderDispatcher();
	private final ModelManager f_91035_ = new ModelManager();
	private final EntityModelSet f_167847_ = new EntityModelSet();
	private final SoundManager f_91045_ = new SoundManager();
	private final RenderTarget f_91042_ = new MainTarget(f_90990_.m_85441_(), f_90990_.m_85442_());
	public final GameRenderer f_91063_;
	public final LevelRenderer f_91060_;
	private final EntityRenderDispatcher f_91064_;
	public final ParticleEngine f_91061_;
	public final KeyboardHandler f_91068_;
	public final MouseHandler f_91067_;
	public final Gui f_91065_;
	private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
	public ClientLevel f_91073_;
	public LocalPlayer f_91074_;
	public Screen f_91080_;
	public HitResult f_91077_;
	public Entity f_91076_;
	private Entity f_91075_;
	private boolean f_91012_;

	public Minecraft() {
		f_90981_ = this;
		this.f_91063_ = new GameRenderer(this);
		this.f_91060_ = new LevelRenderer(this);
		this.f_91064_ = new EntityRenderDispatcher(this);
		this.f_91061_ = new ParticleEngine();
		this.f_91068_ = new KeyboardHandler(this);
		this.f_91067_ = new MouseHandler(this);
		this.f_91065_ = new ForgeGui(this);
	}

	public static Minecraft m_91087_() {
		return f_90981_;
	}

	/**
	 * Minecraft has no such method; its level and player come from the connection.
	 */
	public void joinLevel(ServerLevel level, ServerPlayer player) {
		this.f_91073_ = new ClientLevel(level);
		this.f_91074_ = new LocalPlayer(this, f_91073_, player);
		this.f_91075_ = f_91074_;
		this.f_91061_.m_107342_(f_91073_);
	}

	public void m_91399_() {
		m_91152_(null);
		this.f_91073_ = null;
		this.f_91074_ = null;
		this.f_91075_ = null;
		this.f_91077_ = null;
		this.f_91061_.m_107342_(null);
	}

	public void m_91398_() {
		MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
		f_91012_ = f_91080_ != null && f_91080_.m_7043_();
		if (f_91080_ != null)
			f_91080_.m_86600_();
		if (f_91073_ != null && !f_91012_) {
			if (f_91075_ != null)
				f_91063_.m_109087_(1.0F);
			if (f_91080_ == null)
				m_91279_();
			f_91074_.m_146867_();
			f_91074_.f_19797_++;
			f_91074_.m_8119_();
			f_91061_.m_107388_();
			f_91045_.m_120389_();
		}
		MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
	}

	/**
	 * Minecraft routes attack and use through its client game mode; this stub drives the
	 * integrated server's player directly and leaves clicks unconsumed without one.
	 */
	private void m_91279_() {
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		ServerPlayer sp = server == null ? null : server.m_6846_().m_11259_(f_91074_.m_20148_());
		if (sp == null)
			return;
		while (f_91066_.f_92096_.m_90859_())
			if (f_91077_ instanceof EntityHitResult hit)
				sp.m_5706_(hit.m_82443_());
		while (f_91066_.f_92095_.m_90859_()) {
			if (f_91077_ instanceof EntityHitResult hit && sp.m_36157_(hit.m_82443_(), InteractionHand.MAIN_HAND) != InteractionResult.PASS)
				continue;
			f_91074_.m_21205_().m_41720_().m_7203_(f_91073_, f_91074_, InteractionHand.MAIN_HAND);
			sp.f_8941_.m_6261_(sp, sp.m_9236_(), sp.m_21205_(), InteractionHand.MAIN_HAND);
		}
	}

	/**
	 * Minecraft shows the title screen for null when no level is loaded; this stub just clears it.
	 */
	public void m_91152_(Screen screen) {
		if (f_91080_ != null)
			f_91080_.m_7861_();
		this.f_91080_ = screen;
		if (screen != null) {
			KeyMapping.m_90847_();
			screen.m_6575_(this, f_90990_.m_85445_(), f_90990_.m_85446_());
		}
	}

	/**
	 * Minecraft pauses only in single player on an unpublished world; here any pausing screen
	 * counts.
	 */
	public boolean m_91104_() {
		return f_91012_;
	}

	public boolean m_18695_() {
		return Thread.currentThread() == gameThread;
	}

	/**
	 * Minecraft queues a task from another thread for the game thread; this stub runs it at once
	 * on the caller's thread.
	 */
	public void execute(Runnable task) {
		task.run();
	}

	public Window m_91268_() {
		return f_90990_;
	}

	public float m_91296_() {
		return f_90991_.f_92518_;
	}

	public float m_91297_() {
		return f_90991_.f_92519_;
	}

	/**
	 * Fixed here; Minecraft gives the window's limit while a level is loaded.
	 */
	public int m_260875_() {
		return 60;
	}

	public Entity m_91288_() {
		return f_91075_;
	}

	public void m_91118_(Entity entity) {
		this.f_91075_ = entity;
	}

	public SoundManager m_91106_() {
		return f_91045_;
	}

	public ResourceManager m_91098_() {
		return f_91036_;
	}

	public RenderBuffers m_91269_() {
		return f_91038_;
	}

	public EntityRenderDispatcher m_91290_() {
		return f_91064_;
	}

	public ItemRenderer m_91291_() {
		return f_91037_;
	}

	public BlockRenderDispatcher m_91289_() {
		return f_91039_;
	}

	public ModelManager m_91304_() {
		return f_91035_;
	}

	public BlockEntityRenderDispatcher m_167982_() {
		return blockEntityRenderDispatcher;
	}

	public EntityModelSet m_167973_() {
		return f_167847_;
	}

	public RenderTarget m_91385_() {
		return f_91042_;
	}
}
