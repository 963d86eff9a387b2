// Stand-in for Minecraft: the camera placed at the camera entity's eyes each frame.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
	private Vec3 f_90551_ = Vec3.f_82478_;
	private Entity f_90550_;
	private boolean f_90560_;
	private float f_90557_;
	private float f_90558_;
	private final Quaternionf f_90556_ = new Quaternionf();
	private final Vector3f f_90553_ = new Vector3f(0, 0, 1);
	private final Vector3f f_90554_ = new Vector3f(0, 1, 0);
	private final Vector3f f_90555_ = new Vector3f(1, 0, 0);

	public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
		this.f_90550_ = entity;
		this.f_90560_ = detached;
		float yaw = entity.f_19859_ + (entity.m_146908_() - entity.f_19859_) * partialTick;
		float pitch = entity.f_19860_ + (entity.m_146909_() - entity.f_19860_) * partialTick;
		// Minecraft flips the angles only in a detached view and shortens the 4-block pullback
		// where blocks are in the way; this stub flips whenever mirrored is set and ignores the
		// level.
		setAnglesInternal(mirrored ? yaw + 180.0F : yaw, mirrored ? -pitch : pitch);
		double x = entity.f_19854_ + (entity.m_20185_() - entity.f_19854_) * partialTick;
		double y = entity.f_19855_ + (entity.m_20186_() - entity.f_19855_) * partialTick + entity.m_20192_();
		double z = entity.f_19856_ + (entity.m_20189_() - entity.f_19856_) * partialTick;
		Vec3 eye = new Vec3(x, y, z);
		if (detached) {
			Vec3 look = new Vec3(f_90553_.x(), f_90553_.y(), f_90553_.z());
			eye = eye.m_82546_(look.m_82490_(4.0D));
		}
		this.f_90551_ = eye;
	}

	public void setAnglesInternal(float yaw, float pitch) {
		this.f_90558_ = yaw;
		this.f_90557_ = pitch;
		f_90556_.rotationYXZ(-yaw * ((float) Math.PI / 180F), pitch * ((float) Math.PI / 180F), 0.0F);
		f_90553_.set(0.0F, 0.0F, 1.0F).rotate(f_90556_);
		f_90554_.set(0.0F, 1.0F, 0.0F).rotate(f_90556_);
		f_90555_.set(1.0F, 0.0F, 0.0F).rotate(f_90556_);
	}

	public Vec3 m_90583_() {
		return f_90551_;
	}

	public Entity m_90592_() {
		return f_90550_;
	}

	public boolean m_90594_() {
		return f_90560_;
	}

	public float m_90589_() {
		return f_90557_;
	}

	public float m_90590_() {
		return f_90558_;
	}

	public Quaternionf m_253121_() {
		return f_90556_;
	}

	public Vector3f m_253058_() {
		return f_90553_;
	}

	public Vector3f m_252775_() {
		return f_90555_;
	}

	public Vector3f m_253028_() {
		return f_90554_;
	}
}
