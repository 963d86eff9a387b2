/*
 * Drives items through the client's mouse handler, so each use passes through client input, server
 * item use and a tick of syncing. The Imu blade cycles its ImuBase shape with a 10-tick cooldown
 * and cycles backwards while sneaking. It refuses to change while skill holds 2150. The Imu spawn
 * egg summons one Imu after its sequence. The technique book opens a screen whose Imu button uses
 * up the book and puts the blade in hand.
 */
package net.mcreator.umpremake.item;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.umpremake.TestGame;
import net.mcreator.umpremake.client.gui.UmpTechniqueScreen;
import net.mcreator.umpremake.init.ImuItems;
import net.mcreator.umpremake.init.UmpBookItems;
import net.mcreator.umpremake.init.umpremakeModEntities;
import net.mcreator.umpremake.init.umpremakeModItems;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Imu's blade, the Imu summons and the technique book, used with the right mouse button. */
class ImuItemsTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	/** Puts the stack in the main hand and lets a tick pass so the client sees it too. */
	static void hold(ItemStack stack) {
		TestGame.player().m_21008_(InteractionHand.MAIN_HAND, stack);
		TestGame.ticks(1);
	}

	/** Right mouse button down and up with no screen open: the use key. */
	static void rightClick() {
		// Button 1 pressed, then released, with no modifiers.
		TestGame.client().f_91067_.m_91530_(0L, 1, 1, 0);
		TestGame.client().f_91067_.m_91530_(0L, 1, 0, 0);
		TestGame.ticks(1);
	}

	static String last() {
		var m = TestGame.messages();
		return m.get(m.size() - 1);
	}

	@Test
	void bladeCyclesItsBaseShapeWithACooldown() {
		ServerPlayer p = TestGame.player();
		ItemStack blade = new ItemStack(ImuItems.IMU_BLADE.get());
		hold(blade);
		rightClick();
		// A fresh blade's first shape is axe.
		assertEquals("axe", blade.m_41783_().m_128461_("ImuBase"));
		assertEquals("Axe", last());
		TestGame.ticks(1);
		// The extra tick lets the new shape's attribute apply: 1 base plus 13 from the axe gives
		// 14.
		assertEquals(14.0, p.m_21133_(Attributes.f_22281_), 0.01, "the axe adds 13 attack damage");
		rightClick();
		// A second click inside the 10-tick cooldown leaves the shape unchanged.
		assertEquals("axe", blade.m_41783_().m_128461_("ImuBase"), "10-tick cooldown");
		TestGame.ticks(10);
		// Sneaking while clicking steps from axe backwards to pole. Sneaking is switched off again
		// right after.
		p.m_20260_(true);
		rightClick();
		p.m_20260_(false);
		assertEquals("pole", blade.m_41783_().m_128461_("ImuBase"), "sneaking cycles backwards");
		p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
	}

	@Test
	void bladeCannotBeReshapedDuringAnImuSkill() {
		ServerPlayer p = TestGame.player();
		ItemStack blade = new ItemStack(ImuItems.IMU_BLADE.get());
		hold(blade);
		// Skill 2150 is held only during the click and then reset to 0.
		p.getPersistentData().m_128347_("skill", 2150);
		rightClick();
		p.getPersistentData().m_128347_("skill", 0);
		// Passes when the blade has no tag, or a tag without an ImuBase key.
		assertFalse(blade.m_41782_() && blade.m_41783_().m_128441_("ImuBase"));
		p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
	}

	@Test
	void imuSpawnEggSummonsImuAfterTheSequence() {
		ServerPlayer p = TestGame.player();
		ItemStack egg = new ItemStack(umpremakeModItems.IMU_SPAWN_EGG.get());
		hold(egg);
		rightClick();
		// The egg stack is used up by the click.
		assertTrue(egg.m_41619_());
		TestGame.ticks(180);
		var imu = TestGame.level().m_6443_(Entity.class, p.m_20191_().m_82400_(30), e -> e.m_6095_() == umpremakeModEntities.IMU_NPC.get());
		assertEquals(1, imu.size());
		imu.get(0).m_146870_(); // a roaming Imu would take the later right-clicks aimed at the air
	}

	@Test
	void techniqueBookOpensTheScreenAndPickingImuUsesTheBook() {
		ServerPlayer p = TestGame.player();
		ItemStack book = new ItemStack(UmpBookItems.UMP_BOOK.get());
		hold(book);
		rightClick();
		assertInstanceOf(UmpTechniqueScreen.class, TestGame.client().f_91080_);
		AbstractWidget imu = (AbstractWidget) TestGame.client().f_91080_.m_6702_().stream()
				.filter(w -> w instanceof AbstractWidget b && b.m_6035_().getString().equals("Imu")).findFirst().orElseThrow();
		var w = TestGame.client().m_91268_();
		// Picks a point 2 pixels inside the button's left edge, at half its height, in GUI
		// coordinates.
		double gx = imu.m_252754_() + 2, gy = imu.m_252907_() + imu.m_93694_() / 2.0;
		// Scales GUI coordinates to window pixels by window size over scaled size. At GUI scale 2,
		// gx 100 becomes 200.
		TestGame.client().f_91067_.m_91561_(0L, gx * w.m_85441_() / w.m_85445_(), gy * w.m_85442_() / w.m_85446_());
		// Left button pressed and released on the Imu button.
		TestGame.client().f_91067_.m_91530_(0L, 0, 1, 0);
		TestGame.client().f_91067_.m_91530_(0L, 0, 0, 0);
		assertNull(TestGame.client().f_91080_);
		assertTrue(book.m_41619_(), "picking a technique uses the book up");
		assertTrue(p.m_21205_().m_150930_(ImuItems.IMU_BLADE.get()), "Imu's blade is put in hand");
		assertTrue(TestGame.vars(p).PhysicalAttack);
	}
}
