/*
 * Shows a short-lived web disc at a point that grows, holds and fades, then removes itself.
 * spawnWeb places the entity on the server and stores its yaw and clamped radius in synced data.
 * m_8119_ then advances ageTicks on the server only and writes a 0..1 progress value, which
 * clients read through the visual* accessors. The save hooks read and write nothing, and the other
 * overrides return fixed values.
 */
package net.mcreator.umpremake.entity;

import net.mcreator.umpremake.init.umpremakeModEntities;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/**
 * 지정 위치에 거미줄 원판을 펼쳤다가 시간이 지나면 사라지게 하는 순수 시각 엔티티(충돌/피격/저장 없음).
 * 진행도는 서버에서만 계산하고 yaw/progress/radius 를 SynchedEntityData 로 클라이언트에 전송한다.
 */
public class StringWebEntity extends Entity {

	private static final int GROW_TICKS = 6;   // 0→본크기(약 0.3초)
	private static final int HOLD_TICKS = 10;  // 펼쳐진 상태 유지
	private static final int FADE_TICKS = 6;   // 본크기→0(소멸)

	/** 최대 반경(블럭). 이보다 크게는 만들지 않는다. */
	public static final double MAX_RADIUS = 2.6;

	/**
	 * These three values are written only by spawnWeb and by the server branch of m_8119_.
	 * Renderers read them through visualYaw, visualProgress and visualRadius.
	 */
	private static final EntityDataAccessor<Float> DATA_YAW = SynchedEntityData.m_135353_(StringWebEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_PROGRESS = SynchedEntityData.m_135353_(StringWebEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.m_135353_(StringWebEntity.class, EntityDataSerializers.f_135029_);

	/**
	 * ageTicks is never saved because the save hooks are empty, so every instance starts counting
	 * from 0.
	 */
	private int ageTicks = 0;

	public StringWebEntity(EntityType<? extends StringWebEntity> type, Level world) {
		super(type, world);
		this.f_19794_ = true;       // noPhysics 고정
		this.m_20242_(true);        // 중력 무시
	}

	public StringWebEntity(PlayMessages.SpawnEntity packet, Level world) {
		// Builds a default web and ignores the packet's contents; yaw, progress and radius come
		// later through synced data.
		this((EntityType<StringWebEntity>) umpremakeModEntities.STRING_WEB.get(), world);
	}

	/** 서버에서 위치·회전·반경을 넘겨 스폰. 반경은 0.5~MAX_RADIUS 로 제한된다. */
	public static void spawnWeb(ServerLevel level, Vec3 center, double yawDeg, double radius) {
		StringWebEntity web = new StringWebEntity((EntityType<StringWebEntity>) umpremakeModEntities.STRING_WEB.get(), level);
		web.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0.0F, 0.0F);
		web.f_19804_.m_135381_(DATA_YAW, (float) yawDeg);
		// For example, a requested radius of 4.0 is stored as 2.6 and a radius of 0.2 is stored as
		// 0.5.
		web.f_19804_.m_135381_(DATA_RADIUS, (float) Math.max(0.5, Math.min(MAX_RADIUS, radius)));
		web.f_19804_.m_135381_(DATA_PROGRESS, 0.0F);
		level.m_7967_(web);
	}

	public float visualYaw() {
		return this.f_19804_.m_135370_(DATA_YAW);
	}

	public float visualProgress() {
		return this.f_19804_.m_135370_(DATA_PROGRESS);
	}

	public float visualRadius() {
		return this.f_19804_.m_135370_(DATA_RADIUS);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		this.m_20256_(Vec3.f_82478_); // 다른 힘에 밀리지 않도록 매 틱 정지 고정
		// Clients stop here after zeroing motion, so they never advance ageTicks and only display
		// the synced values.
		if (!(this.m_9236_() instanceof ServerLevel))
			return;

		this.ageTicks++;
		// total is 6 + 10 + 6 = 22, so the web is removed on the call where ageTicks reaches 23.
		int total = GROW_TICKS + HOLD_TICKS + FADE_TICKS;
		if (this.ageTicks > total) {
			this.m_146870_();
			return;
		}
		float progress;
		if (this.ageTicks <= GROW_TICKS) {
			// ageTicks 3 gives 0.5 and ageTicks 6 gives 1.0; the first update already shows 1/6.
			progress = this.ageTicks / (float) GROW_TICKS;
		} else if (this.ageTicks <= GROW_TICKS + HOLD_TICKS) {
			progress = 1.0F;
		} else {
			// ageTicks 19 gives 1 - 3/6 = 0.5, and ageTicks 22 gives exactly 0.
			progress = 1.0F - ((this.ageTicks - GROW_TICKS - HOLD_TICKS) / (float) FADE_TICKS);
		}
		this.f_19804_.m_135381_(DATA_PROGRESS, Math.max(0.0F, progress));
	}

	@Override
	protected void m_8097_() {
		this.f_19804_.m_135372_(DATA_YAW, 0.0F);
		this.f_19804_.m_135372_(DATA_PROGRESS, 0.0F);
		// The radius stays 2.0 until spawnWeb writes its clamped value.
		this.f_19804_.m_135372_(DATA_RADIUS, 2.0F);
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	public void m_7380_(CompoundTag tag) {
	}

	@Override
	public void m_7378_(CompoundTag tag) {
	}

	@Override
	public boolean m_6087_() {
		return false;
	}

	@Override
	public boolean m_6097_() {
		return false;
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		return false;
	}

	@Override
	public boolean m_20147_() {
		return true;
	}

	@Override
	public boolean m_6094_() {
		return false;
	}

	@Override
	public boolean m_6072_() {
		return false;
	}

	@Override
	public boolean m_5825_() {
		return true;
	}
}
