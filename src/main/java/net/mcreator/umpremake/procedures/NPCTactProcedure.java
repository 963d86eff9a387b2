/*
 * Server-side ability for a mob. It first checks that the mob has a target that passes a status
 * check, plays a registered sound, and then runs one of two modes chosen by the caller's flag. In
 * cage mode it gathers solid blocks from a disc under the target and launches each one as a
 * BlockPhysicsEntity toward a shuffled slot of a round cage around the target. It then applies
 * effects and damage to the target and, if needed, moves it inside. In field mode every living
 * entity near the target except the caster gets one of four random pushes or holds, plus one
 * shared effect. Both modes share one static Random and call OpeOpeVisualDriver, and the remaining
 * helpers draw particle rings or run a setblock command.
 */
package net.mcreator.umpremake.procedures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.mcreator.minepiece.init.MinepieceModParticleTypes;
import net.mcreator.umpremake.entity.BlockPhysicsEntity;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * <b>手術フィールドの展開</b>
 * ターゲットをケージに閉じ込めるか、周囲のエンティティにランダムな効果を与える
 */
public class NPCTactProcedure {

    /**
     * One generator shared by every call, drawing cage radius, shuffle order, launch strength,
     * spin, cage timing, particle angles and the per-entity effect choice.
     */
    private static final Random RNG = new Random();

    public static void execute(LevelAccessor world, Entity npc, boolean trapMode) {
        // Work runs only on a ServerLevel, because the later particle, sound and entity-spawn
        // calls use ServerLevel methods.
        if (npc == null || !(world instanceof ServerLevel serverLevel)) return;
        if (!(npc instanceof Mob mob)) return;

        LivingEntity target = mob.m_5448_();
        // Both modes aim at this target, so there is nothing to do without one.
        if (target == null || !target.m_6084_()) return;

        double distance = npc.m_20270_(target);

        // 音を再生
        SoundEvent tactSound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("umpremake", "law_tact"));
        // If the id is not registered the lookup yields null, and the mode still runs silently.
        if (tactSound != null) {
            serverLevel.m_5594_(null, npc.m_20183_(), tactSound, SoundSource.HOSTILE, 1.0F, 1.0F);
        }

        if (trapMode) {
            trapEnemyInCage(serverLevel, npc, target);
        } else {
            manipulateEntities(serverLevel, npc, target);
        }
    }

    /**
     * エネミーを周囲のブロックで作った丸いケージに閉じ込める
     */
    private static void trapEnemyInCage(ServerLevel serverLevel, Entity npc, LivingEntity target) {
        // ターゲットの位置を中心にケージを作成
        Vec3 targetPos = target.m_20182_();
        // nextInt(2) gives 0 or 1, so the radius is 2 or 3.
        int trapRadius = 2 + RNG.nextInt(2); // 半径2-3ブロック
        
        // 地面の高さを取得
        int targetSurfaceY = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int)targetPos.f_82479_, (int)targetPos.f_82481_);
        int floorY = targetSurfaceY + 1;
        // The cage spans cy 0 to 2·trapRadius above floorY, so this centre sits at its vertical
        // middle, for example floorY + 2 for radius 2.
        Vec3 trapCenter = new Vec3(targetPos.f_82479_, floorY + trapRadius, targetPos.f_82481_);
        
        // 1. ブロック吸い出し元の収集
        List<BlockPos> cageSourceBlocks = new ArrayList<>();
        int sRad = 6;
        for(int sx = -sRad; sx <= sRad; sx++) {
            for(int sz = -sRad; sz <= sRad; sz++) {
                // 円形サンプリング：直径13マスの完全な円形エリア
                double distFromCenter = Math.sqrt(sx*sx + sz*sz);
                // Keeps only columns inside a radius-6 disc, which comes to 113 columns; with four
                // layers each, up to 452 candidate sources.
                if(distFromCenter > sRad) continue;
                
                // Samples the heightmap level and three layers below it, so blocks are pulled from
                // at and under the surface.
                for(int sy = 0; sy >= -3; sy--) {
                    BlockPos cursor = new BlockPos((int)targetPos.f_82479_ + sx, targetSurfaceY + sy, (int)targetPos.f_82481_ + sz);
                    if(!cageSourceBlocks.contains(cursor)) {
                        BlockState state = serverLevel.m_8055_(cursor);
                        // 空気以外の不透過で、破壊不能でないブロックのみ
                        if(!state.m_60795_() && state.m_60815_() && state.m_60800_(serverLevel, cursor) >= 0.0F) {
                            cageSourceBlocks.add(cursor);
                        }
                    }
                }
            }
        }
        
        // 2. ケージ（籠）の座標リスト作成
        List<Vec3> cagePositions = new ArrayList<>();
        for(int cx = -trapRadius; cx <= trapRadius; cx++) {
            for(int cy = 0; cy <= trapRadius*2; cy++) {
                for(int cz = -trapRadius; cz <= trapRadius; cz++) {
                    // 円形のケージ形成
                    double distFromPillarCenter = Math.sqrt(cx*cx + cz*cz);
                    // The 0.5 slack drops only the far corners: for radius 2, (2,2) gives 2.83 >
                    // 2.5 and is cut, while (2,1) gives 2.24 and stays.
                    if(distFromPillarCenter > trapRadius + 0.5) continue;
                    
                    // Walls use the square's outer edge, not the circle's rim, so after the corner
                    // cut above they form a ring with notched corners.
                    boolean isWall = (cx==-trapRadius || cx==trapRadius || cz==-trapRadius || cz==trapRadius) && cy>0 && cy<trapRadius*2;
                    boolean isFloor = (cy==0);
                    // The ceiling test is cy ≥ 2r−1, so the roof is two layers thick. For radius 2
                    // that means 21 floor slots, 24 wall slots (cy 1–2) and 42 ceiling slots (cy
                    // 3–4), 87 in total.
                    boolean isCeiling = (cy>=trapRadius*2-1);
                    if(isWall || isFloor || isCeiling) {
                        cagePositions.add(new Vec3(targetPos.f_82479_ + cx, floorY + cy, targetPos.f_82481_ + cz));
                    }
                }
            }
        }
        
        // シャッフル
        Collections.shuffle(cageSourceBlocks, RNG);
        // Both lists are shuffled so that a random source block is paired with a random cage slot
        // at each index.
        Collections.shuffle(cagePositions, RNG);
        
        // 3. ブロックを1つずつBlockPhysicsEntityとして射出し、ケージ位置へ向かわせる
        int blocksCount = Math.min(cageSourceBlocks.size(), cagePositions.size());
        int blocksLaunched = 0;
        
        for(int ci=0; ci<blocksCount; ci++){
            // BlockPhysicsEntity.ofBlocksの引数として1ブロックだけのリストに包む
            List<BlockPos> single = new ArrayList<>();
            single.add(cageSourceBlocks.get(ci));
            
            BlockPhysicsEntity bpe = BlockPhysicsEntity.ofBlocks(serverLevel, single);
            // A null result skips that slot, so the cage can have gaps and blocksLaunched can be
            // lower than blocksCount.
            if(bpe != null){
                // 元の位置から3ブロック上に持ち上げてから吸い出す
                bpe.m_6034_(bpe.m_20185_(), bpe.m_20186_() + 3.0, bpe.m_20189_());
                
                // 中心点への吸引ベクトル + 上昇
                Vec3 dir = trapCenter.m_82546_(bpe.m_20182_()).m_82541_();
                // Launch speed falls between 1.2 and 2.0; the extra 0.5 upward added next gives
                // the arc its rise.
                double strength = 1.2 + RNG.nextDouble() * 0.8;
                bpe.m_20256_(dir.m_82490_(strength).m_82520_(0.0, 0.5, 0.0));
                
                bpe.setOrbitCenter(trapCenter.m_82520_(0.0, 2.0, 0.0));
                bpe.setPullTarget(trapCenter.m_82520_(0.0, 2.0, 0.0));
                // Each axis spins at a rate between −10 and 10.
                bpe.setRotationSpeed((RNG.nextFloat() - 0.5f) * 20.0f, (RNG.nextFloat() - 0.5f) * 20.0f, (RNG.nextFloat() - 0.5f) * 20.0f); // ランダムな回転
                // Each block gets its own shuffled slot and a timing value from 25 to 39.
                bpe.setCageMode(cagePositions.get(ci), 25 + RNG.nextInt(15)); // ケージモードに移行
                
                // 物理判定を無効化
                bpe.f_19812_ = true;
                blocksLaunched++;
            }
        }
        
        // ケージの外周に沿った円柱状のパーティクル
        for(int i=0; i<18; i++) {
            double angle = RNG.nextDouble() * Math.PI * 2;
            double radius = trapRadius + 0.5;
            int rx = (int)(trapCenter.f_82479_ + Math.cos(angle) * radius);
            int rz = (int)(trapCenter.f_82481_ + Math.sin(angle) * radius);
            int ry = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING, rx, rz);
            
            for(int dy = 0; dy <= trapRadius*2; dy++) {
                serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_GRAVITY.get(), 
                    rx + 0.5, ry + dy + 0.5, rz + 0.5, 
                    1, 0.08, 0.08, 0.08, 0.02);
            }
        }
        
        // 地面エフェクト：リング状のパーティクルとブロック破壊エフェクト
        for(int i=0; i<24; i++) {
            // Places 24 evenly spaced points on a ring two blocks wider than the cage.
            double angle = (i / 24.0) * Math.PI * 2;
            int rx = (int)targetPos.f_82479_ + (int)(Math.cos(angle) * (trapRadius + 2));
            int rz = (int)targetPos.f_82481_ + (int)(Math.sin(angle) * (trapRadius + 2));
            int ry = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING, rx, rz);
            serverLevel.m_8767_(ParticleTypes.f_123813_, rx + 0.5, ry + 0.2, rz + 0.5, 1, 0.15, 0.05, 0.15, 0.01);
            // Every third point (i = 0, 3, …, 21, eight points) also fires level event 2001 with
            // the state id of the block there.
            if(i % 3 == 0) {
                serverLevel.m_46796_(2001, new BlockPos(rx, ry, rz), 
                    Block.m_49956_(serverLevel.m_8055_(new BlockPos(rx, ry, rz))));
            }
        }
        
        // ケージのビジュアル
        OpeOpeVisualDriver.grandTact(serverLevel, npc, trapCenter, trapRadius, true);
        OpeOpeVisualDriver.tactLift(serverLevel, npc, trapCenter, trapRadius * 2.0, trapRadius);

        // 捕獲されたエネミーにエフェクト
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 10));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 3));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 80, 0));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 30, 0));
        
        // ダメージ
        target.m_6469_(serverLevel.m_269111_().m_269425_(), 8.0f);
        
        // 離れていればケージ内へ移動
        if(target.m_20238_(trapCenter) > 4.0) {
            target.m_6021_(trapCenter.f_82479_, trapCenter.f_82480_ - trapRadius + 1.0, trapCenter.f_82481_);
        }
        
        // ケージが形成されたSE
        serverLevel.m_5594_(null, BlockPos.m_274446_(trapCenter), 
            SoundEvents.f_12558_, SoundSource.HOSTILE, 2.0F, 0.7F);
        serverLevel.m_5594_(null, BlockPos.m_274446_(trapCenter), 
            SoundEvents.f_11668_, SoundSource.HOSTILE, 1.5F, 0.8F);
    }

    /**
     * 周囲のエンティティにランダムな効果を与える
     */
    private static void manipulateEntities(ServerLevel serverLevel, Entity npc, LivingEntity target) {
        // ターゲット位置を中心に半径8ブロック
        Vec3 center = target.m_20182_().m_82520_(0.0, 1.0, 0.0);
        double radius = 8.0;
        // The axis-aligned box is 16 blocks on each side, a cube rather than a sphere, so entities
        // in its corners are included.
        AABB fieldBox = new AABB(
            center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
            center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius
        );

        // 周囲のLivingEntityを取得
        List<LivingEntity> targets = serverLevel.m_6443_(
            LivingEntity.class, fieldBox, 
            e -> e != npc && e.m_6084_()
        );

        // 手術と持ち上げのビジュアル
        OpeOpeVisualDriver.surgery(serverLevel, npc, center, npc.m_20154_(), 4.5);
        OpeOpeVisualDriver.tactLift(serverLevel, npc, center.m_82520_(0.0, -2.0, 0.0), 6.0, 6.0);

        // An empty box still produces the visuals, but the closing sound is skipped because of the
        // early return.
        if (targets.isEmpty()) {
            // ターゲットがいなくてもパーティクルは出す
            createFieldVisuals(serverLevel, center);
            return;
        }

        // 各エンティティにランダムな効果を適用
        for (LivingEntity entity : targets) {
            // ランダムな効果を選択
            int effect = RNG.nextInt(4);
            
            switch (effect) {
                // 上方に吹き飛ばし + 低速落下
                case 0:
                    entity.m_20334_(0.0, 2.0, 0.0);
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 80, 0));
                    serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_GRAVITY.get(),
                            entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                            15, 0.3, 0.5, 0.3, 0.1);
                    break;
                
                // その場で停止させ、鈍化と発光を与える
                case 1:
                    // Zeroing velocity here is only the immediate stop; the slow effect that
                    // follows keeps the entity held.
                    entity.m_20334_(0.0, 0.0, 0.0);
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 5));
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 100, 0));
                    serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_ICE.get(),
                            entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_(),
                            20, 0.3, 0.3, 0.3, 0.05);
                    break;
                
                // 術者から離れる方向に吹き飛ばし
                case 2:
                    // normalize() on a zero vector gives zero, so an entity exactly at the
                    // caster's position gets only the 0.5 upward push.
                    Vec3 direction = entity.m_20182_().m_82546_(npc.m_20182_()).m_82541_();
                    entity.m_20256_(direction.m_82490_(2.5).m_82520_(0.0, 0.5, 0.0));
                    serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_BIG_SMOKE.get(),
                            entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                            12, 0.2, 0.2, 0.2, 0.1);
                    break;
                
                // 掴み（術者に向かって引き寄せる）
                case 3:
                    Vec3 pullDirection = npc.m_20182_().m_82546_(entity.m_20182_()).m_82541_();
                    // Pulls at speed 2.0 with no upward part, unlike the push case.
                    entity.m_20256_(pullDirection.m_82490_(2.0));
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 20, 0));
                    serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_PURPLE.get(),
                            entity.m_20185_(), entity.m_20186_() + 0.5, entity.m_20189_(),
                            8, 0.2, 0.2, 0.2, 0.03);
                    break;
            }
            
            // 速度変更をクライアントへ同期
            entity.f_19864_ = true;

            // 全員に混乱エフェクト
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0));
        }

        createFieldVisuals(serverLevel, center);
        
        serverLevel.m_5594_(null, npc.m_20183_(), 
            SoundEvents.f_11852_, SoundSource.HOSTILE, 1.5F, 0.7F);
    }

    /**
     * 捕獲フェーズ用ビジュアル：地面の魔法陣と円柱状のエフェクト
     */
    private static void createTrapVisuals(ServerLevel serverLevel, Vec3 center, int radius) {
        BlockPos centerPos = BlockPos.m_274446_(center);
        
        // 下層に魔法陣を展開（放射状パーティクル）
        for (int ri = 0; ri < 3; ri++) {
            // For radius 2 the three rings have radii 1, 2.5 and 4, with 16 points each. The inner
            // ring uses the vanilla particle type and the outer two use the purple one.
            double ringRadius = radius * 0.5 + ri * 1.5;
            for (int i = 0; i < 16; i++) {
                double angle = (i / 16.0) * Math.PI * 2;
                int px = centerPos.m_123341_() + (int)(Math.cos(angle) * ringRadius);
                int pz = centerPos.m_123343_() + (int)(Math.sin(angle) * ringRadius);
                int surfaceY = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING, px, pz);
                
                serverLevel.m_8767_(ri == 0 ? ParticleTypes.f_123813_ : MinepieceModParticleTypes.PARTICLE_PURPLE.get(),
                        px + 0.5, surfaceY + 0.2, pz + 0.5,
                        1, 0.1, 0.05, 0.1, 0.01);
            }
        }

        // 捕獲フィールド（円柱）の表現
        for (int i = 0; i < 360; i += 15) {
            double angle = Math.toRadians(i);
            int px = (int)(center.f_82479_ + Math.cos(angle) * radius);
            int pz = (int)(center.f_82481_ + Math.sin(angle) * radius);
            int baseY = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING, px, pz);
            
            // 底辺（地面）と上辺（空中高く）
            for(int dy = 0; dy <= radius * 2; dy++) {
                serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_PURPLE.get(),
                        px + 0.5, baseY + dy + 0.5, pz + 0.5,
                        1, 0.08, 0.08, 0.08, 0.02);
                // The bottom and top of each column get a second, gravity-type particle on top of
                // the purple one.
                if(dy == 0 || dy == radius*2) {
                    serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_GRAVITY.get(),
                            px + 0.5, baseY + dy + 0.5, pz + 0.5,
                            1, 0.08, 0.08, 0.08, 0.03);
                }
            }
        }

        // 中心のフラッシュ
        serverLevel.m_8767_(ParticleTypes.f_123813_,
                center.f_82479_, center.f_82480_, center.f_82481_,
                5, radius, radius, radius, 0.0);
    }

    /**
     * 手術フィールドの視覚エフェクト生成
     */
    private static void createFieldVisuals(ServerLevel serverLevel, Vec3 center) {
        BlockPos centerPos = BlockPos.m_274446_(center);
        
        // 地面に魔法陣（同心円状パーティクル）
        for (int ring = 1; ring <= 3; ring++) {
            // The three rings have radii 8/3, 16/3 and 8, which gives (int)(radius·3) = 8, 16 and
            // 24 points.
            double radius = 8.0 * ring / 3.0;
            int points = (int)(radius * 3);
            
            for (int i = 0; i < points; i++) {
                double angle = Math.toRadians(i * (360.0 / points));
                int px = centerPos.m_123341_() + (int)(Math.cos(angle) * radius);
                int pz = centerPos.m_123343_() + (int)(Math.sin(angle) * radius);
                int surfaceY = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING, px, pz);
                
                // Each particle is kept at least at the field centre's height, even over low
                // ground.
                double py = Math.max(center.f_82480_, surfaceY + 0.5);
                serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_PURPLE.get(),
                        px + 0.5, py, pz + 0.5,
                        1, 0.15, 0.1, 0.15, 0.02);
                
                // グラビトンパーティクルも重ねる
                if (ring == 2 && i % 4 == 0) {
                    serverLevel.m_8767_(MinepieceModParticleTypes.PARTICLE_GRAVITY.get(),
                            px + 0.5, py + 0.5, pz + 0.5,
                            1, 0.1, 0.1, 0.1, 0.02);
                }
            }
        }

        // 中心付近に散らばるパーティクル
        for (int i = 0; i < 20; i++) {
            double angle = RNG.nextDouble() * Math.PI * 2;
            // Scatters 20 particles within 3 blocks horizontally of the centre and up to 3 blocks
            // above it.
            double r = RNG.nextDouble() * 3;
            serverLevel.m_8767_(ParticleTypes.f_123760_,
                    center.f_82479_ + Math.cos(angle) * r,
                    center.f_82480_ + RNG.nextDouble() * 3,
                    center.f_82481_ + Math.sin(angle) * r,
                    1, 0.1, 0.15, 0.1, 0.02);
        }
    }

    /**
     * ブロック配置ヘルパー
     */
    private static void placeBlock(ServerLevel serverLevel, BlockPos pos, String blockType) {
        // The command source sits at the block's coordinates with permission level 4 and is built
        // from the server's own command source.
        CommandSourceStack cmdSrc = new CommandSourceStack(
                CommandSource.f_80164_,
                new Vec3(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()),
                Vec2.f_82462_,
                serverLevel,
                4,
                "",
                Component.m_237113_(""),
                serverLevel.m_7654_(),
                null
        );
        // blockType is appended to the command as is, so it must be block syntax that setblock
        // accepts; for example pos (10, 64, −5) with "minecraft:stone" runs "setblock 10 64 -5
        // minecraft:stone".
        serverLevel.m_7654_().m_129892_()
                .m_230957_(cmdSrc, "setblock " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + " " + blockType);
    }
}
