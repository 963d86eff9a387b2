// Stand-in for Minecraft: a world holding block states, entities, time, game rules and a random source.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    private static final Holder<Biome> DEFAULT_BIOME = Holder.m_205709_(new Biome());
    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks;
    private final Map<Long, Holder<Biome>> biomes;
    private final List<Entity> entities;
    private final long[] time;
    private final int[] maxSetY;
    private final GameRules rules;
    private final Scoreboard scoreboard;
    private DamageSources damageSources;
    public int particles;
    public int sounds;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.blocks = new HashMap<>();
        this.biomes = new HashMap<>();
        this.entities = new ArrayList<>();
        this.time = new long[2];
        this.maxSetY = new int[] {63};
        this.rules = new GameRules();
        this.scoreboard = new Scoreboard();
    }

    protected Level(Level shared, boolean clientSide) {
        this.dimension = shared.dimension;
        this.f_46443_ = clientSide;
        this.blocks = shared.blocks;
        this.biomes = shared.biomes;
        this.entities = shared.entities;
        this.time = shared.time;
        this.maxSetY = shared.maxSetY;
        this.rules = shared.rules;
        this.scoreboard = shared.scoreboard;
    }

    private BlockState ground(BlockPos pos) {
        // Gives flat ground instead of generated terrain: unset cells from the bottom of the level
        // up to y 63 are stone, and the rest are air.
        return pos.m_123342_() < 64 && pos.m_123342_() >= m_141937_() ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_();
    }

    public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s != null ? s : ground(pos);
    }

    /**
     * The flags are ignored, and no neighbour updates or block callbacks run, unlike the game.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151570_(pos)) return false;
        pos = pos.m_7949_();
        if (state.equals(ground(pos))) blocks.remove(pos);
        else blocks.put(pos, state);
        if (!state.m_60795_()) maxSetY[0] = Math.max(maxSetY[0], pos.m_123342_());
        return true;
    }

    public boolean m_7471_(BlockPos pos, boolean moving) {
        return m_7731_(pos, m_6425_(pos).m_76188_(), 3);
    }

    /**
     * The drop flag, breaker and limit are ignored, so nothing drops, unlike the game.
     */
    public boolean m_7740_(BlockPos pos, boolean drop, Entity breaker, int limit) {
        BlockState s = m_8055_(pos);
        if (s.m_60795_()) return false;
        m_46796_(2001, pos, Block.m_49956_(s));
        return m_7731_(pos, m_6425_(pos).m_76188_(), 3);
    }

    public int m_6924_(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = Math.min(maxSetY[0], m_151558_() - 1); y >= m_141937_(); y--)
            if (type.m_64299_().test(m_8055_(p.m_122178_(x, y, z)))) return y + 1;
        return m_141937_();
    }

    /**
     * Decided by scanning the blocks above, up to the highest set block, not by sky light as in
     * the game.
     */
    public boolean m_45527_(BlockPos pos) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = pos.m_123342_() + 1; y <= maxSetY[0]; y++)
            if (m_8055_(p.m_122178_(pos.m_123341_(), y, pos.m_123343_())).m_60815_()) return false;
        return true;
    }

    public boolean m_46749_(BlockPos pos) {
        return m_46805_(pos);
    }

    /**
     * Makes a new chunk object on each call, not the game's loaded chunk.
     */
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        return new LevelChunk(this, chunkX, chunkZ);
    }

    public LevelChunk m_46745_(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /**
     * Exact quarter-block lookup, without the game's fuzzy offset between biome cells.
     */
    public Holder<Biome> m_204166_(BlockPos pos) {
        return biomeAt(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2);
    }

    public Holder<Biome> biomeAt(int qx, int qy, int qz) {
        return biomes.getOrDefault(BlockPos.m_121882_(qx, qy, qz), DEFAULT_BIOME);
    }

    public void putBiome(int qx, int qy, int qz, Holder<Biome> biome) {
        biomes.put(BlockPos.m_121882_(qx, qy, qz), biome);
    }

    public RegistryAccess m_9598_() {
        return RegistryAccess.INSTANCE;
    }

    /**
     * Checks only block shapes; the game also checks entity collisions and the world border.
     */
    public boolean m_45756_(Entity entity, AABB box) {
        for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++)
            for (int y = (int) Math.floor(box.f_82289_); y < Math.ceil(box.f_82292_); y++)
                for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    for (AABB b : m_8055_(p).m_60812_(this, p).m_83299_())
                        if (b.m_82386_(x, y, z).m_82381_(box)) return false;
                }
        return true;
    }

    public boolean m_45752_(BlockState state, BlockPos pos, CollisionContext ctx) {
        for (AABB b : state.m_60812_(this, pos).m_83299_()) {
            AABB box = b.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            // Only living entities block here, and the context is ignored; the game checks each
            // entity that blocks building.
            for (Entity e : entities) if (e instanceof LivingEntity && !e.m_213877_() && e.m_20191_().m_82381_(box)) return false;
        }
        return true;
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public long m_46467_() {
        return time[0];
    }

    /**
     * Day while day time mod 24000 is below 13000 (25000 gives 1000, so day); the game uses sky
     * darkness.
     */
    public boolean m_46461_() {
        return time[1] % 24000L < 13000L;
    }

    protected void stepClock() {
        time[0]++;
        time[1]++;
    }

    public GameRules m_46469_() {
        return rules;
    }

    public Scoreboard m_6188_() {
        return scoreboard;
    }

    public RandomSource m_213780_() {
        return f_46441_;
    }

    public Difficulty m_46791_() {
        // Always NORMAL, not the world's own setting as in the game.
        return Difficulty.NORMAL;
    }

    public DamageSources m_269111_() {
        if (damageSources == null) damageSources = new DamageSources(m_9598_());
        return damageSources;
    }

    public MinecraftServer m_7654_() {
        // Always null here, even on the server side.
        return null;
    }

    public boolean m_7967_(Entity entity) {
        if (f_46443_ || entities.contains(entity) || MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        return true;
    }

    protected void dropRemoved() {
        List<Entity> gone = new ArrayList<>();
        entities.removeIf(e -> e.m_213877_() && gone.add(e));
        for (Entity e : gone) {
            e.onRemovedFromWorld();
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
        }
    }

    protected List<Entity> entitySnapshot() {
        return new ArrayList<>(entities);
    }

    public Entity m_6815_(int id) {
        for (Entity e : entities) if (e.m_19879_() == id && !e.m_213877_()) return e;
        return null;
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities)
            if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities)
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(type.cast(e)))
                out.add(type.cast(e));
        return out;
    }

    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p && !p.m_213877_()) out.add(p);
        return out;
    }

    /**
     * Particle calls only raise this counter; nothing is shown.
     */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particles++;
    }

    public void m_6493_(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {
        particles++;
    }

    public void m_7107_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particles++;
    }

    /**
     * Sound calls only raise the sounds counter.
     */
    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds++;
    }

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(player, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        sounds++;
    }

    public void m_245747_(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        m_7785_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch, distanceDelay);
    }

    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return m_255391_(source, x, y, z, radius, false, interaction);
    }

    public Explosion m_255391_(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // MOB breaks blocks only while mobGriefing is true, BLOCK and TNT always do, and NONE
        // never does; the game's decay-drop rules are not read.
        boolean blocks = interaction == ExplosionInteraction.BLOCK || interaction == ExplosionInteraction.TNT
                || interaction == ExplosionInteraction.MOB && rules.m_46207_(GameRules.f_46132_);
        Explosion e = new Explosion(this, source, x, y, z, radius, fire, blocks ? Explosion.BlockInteraction.DESTROY : Explosion.BlockInteraction.KEEP);
        e.m_46061_();
        e.m_46075_(true);
        return e;
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT
    }
}
