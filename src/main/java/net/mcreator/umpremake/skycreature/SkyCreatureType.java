/*
 * Holds fixed per-variant data for the four sky creatures: hitbox size, render scale, combat
 * stats, experience, spawn egg colors and the ambient, hurt and death sounds. The fields are
 * public and final and are read directly; SkyCreatureModel builds asset paths from id and
 * SkyCreatureRenderer applies scale. category() turns the hostile flag into a mob category.
 */
package net.mcreator.umpremake.skycreature;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.MobCategory;

/** Raw data for the four variants (stats + sounds + render scale). */
public enum SkyCreatureType {
	//        id           scale   w     h    mouth  hp  dmg  spd   turn  range  xp hostile lightning eggBase eggSpot
	NEWS_COO("news_coo", 3.0f, 2.5f, 2.5f, 7.99, 40, 0, 1.0, 6f, 0, 10, false, false,
			0xF2F2F6, 0xF0AA28, SoundEvents.f_12188_, SoundEvents.f_12192_, SoundEvents.f_12189_),
	SKY_MANTA("sky_manta", 4.0f, 6.0f, 3.0f, 4.5, 120, 0, 0.7, 3f, 0, 20, false, false,
			0x34507C, 0xECF0F8, SoundEvents.f_11799_, SoundEvents.f_11804_, SoundEvents.f_11802_),
	/**
	 * THUNDER_HAWK is the only variant with lightning set.
	 */
	THUNDER_HAWK("thunder_hawk", 3.5f, 3.0f, 3.0f, 8.42, 220, 16, 1.5, 7f, 5, 80, true, true,
			0x222448, 0xFFE63C, SoundEvents.f_12227_, SoundEvents.f_12231_, SoundEvents.f_12229_),
	/**
	 * SKY_PTEROSAUR has the highest health, damage, bite range and experience of the four.
	 */
	SKY_PTEROSAUR("sky_pterosaur", 4.0f, 4.0f, 3.0f, 15.9, 320, 20, 1.2, 5f, 6, 100, true, false,
			0xCEC476, 0x784096, SoundEvents.f_11890_, SoundEvents.f_11895_, SoundEvents.f_11891_);

	public final String id;
	public final float scale;
	public final float width;
	public final float height;
	public final double mouthOffset;
	public final int health;
	public final double damage;
	public final double speed;
	public final float turnRate;
	public final double biteRange;
	public final int xp;
	public final int eggBase;
	public final int eggSpot;
	public final boolean hostile;
	public final boolean lightning;
	public final SoundEvent ambient;
	public final SoundEvent hurt;
	public final SoundEvent death;

	/**
	 * Arguments are positional and follow the column header, not the field order: hostile and
	 * lightning come before the two egg colors, so a new row must keep this order.
	 */
	SkyCreatureType(String id, float scale, float width, float height, double mouthOffset,
			int health, double damage, double speed, float turnRate, double biteRange, int xp, boolean hostile, boolean lightning,
			int eggBase, int eggSpot, SoundEvent ambient, SoundEvent hurt, SoundEvent death) {
		this.id = id;
		this.scale = scale;
		this.width = width;
		this.height = height;
		this.mouthOffset = mouthOffset;
		this.health = health;
		this.damage = damage;
		this.speed = speed;
		this.turnRate = turnRate;
		this.biteRange = biteRange;
		this.xp = xp;
		this.hostile = hostile;
		this.lightning = lightning;
		this.eggBase = eggBase;
		this.eggSpot = eggSpot;
		this.ambient = ambient;
		this.hurt = hurt;
		this.death = death;
	}

	/**
	 * Maps hostile to MONSTER and the rest to CREATURE, so THUNDER_HAWK and SKY_PTEROSAUR are
	 * monsters and NEWS_COO and SKY_MANTA are creatures.
	 */
	public MobCategory category() {
		return this.hostile ? MobCategory.MONSTER : MobCategory.CREATURE;
	}
}
