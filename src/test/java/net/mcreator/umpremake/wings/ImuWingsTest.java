package net.mcreator.umpremake.wings;

import static org.junit.jupiter.api.Assertions.*;

import net.mcreator.umpremake.TestGame;
import net.minecraft.client.CameraType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /imuwings puts Imu's wings on the player: a hidden effect whose level is the mode, which the client's wings layer reads. */
class ImuWingsTest {
	@BeforeAll
	static void boot() {
		TestGame.boot();
	}

	@Test
	void wingsGoOnInTheChosenModeUntilTakenOff() {
		TestGame.client().f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
		assertEquals(1, TestGame.command("imuwings mode glide"));
		assertEquals("Imu wings (glide) on for 1", TestGame.messages().get(TestGame.messages().size() - 1));
		TestGame.ticks(2);
		assertEquals(ImuWings.Mode.GLIDE.ordinal(), TestGame.client().f_91074_.m_21124_(ImuWings.EFFECT).m_19564_(), "the client player carries the mode the layer draws");
		assertEquals(1, TestGame.command("imuwings off"));
		TestGame.ticks(2);
		assertNull(TestGame.client().f_91074_.m_21124_(ImuWings.EFFECT));
		assertEquals(0, TestGame.command("imuwings mode flap @e[type=minecraft:cow]"), "no living target, nothing equipped");
	}
}
