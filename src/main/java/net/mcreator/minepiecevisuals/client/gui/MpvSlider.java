package net.mcreator.minepiecevisuals.client.gui;

import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

/**
 * Slider mapping its 0..1 position onto [min, max]. Reads the start value from the
 * getter and passes the new value to the setter on apply.
 */
public class MpvSlider extends AbstractSliderButton {
	private final String label;
	private final double min;
	private final double max;
	private final DoubleSupplier getter;
	private final DoubleConsumer setter;

	public MpvSlider(int x, int y, int width, int height, String label, double min, double max, DoubleSupplier getter, DoubleConsumer setter) {
		// Starts at 0.0 with an empty message; the real position and text are set below once the
		// fields exist.
		super(x, y, width, height, Component.m_237119_(), 0.0);
		this.label = label;
		this.min = min;
		this.max = max;
		this.getter = getter;
		this.setter = setter;
		double v = 0.5;
		try {
			// Maps the stored value to 0..1: with min 0.25, max 2.5 and value 1.0 that is
			// 0.75/2.25 = 0.333. If the getter throws, the slider starts at the middle.
			v = (getter.getAsDouble() - min) / (max - min);
		} catch (Exception ignored) {
		}
		// Clamped so a stored value outside [min, max] pins the handle to an end instead of
		// drawing it off the track.
		this.f_93577_ = Math.max(0.0, Math.min(1.0, v)); // f_93577_ = slider value (0..1)
		this.m_5695_();
	}

	public double actual() {
		// Inverse of the constructor mapping; position 0.333 on 0.25..2.5 gives 1.0.
		return min + (max - min) * this.f_93577_;
	}

	@Override
	protected void m_5695_() { // updateMessage
		this.m_93666_(Component.m_237113_(label + ": " + String.format("%.2f", actual())));
	}

	@Override
	protected void m_5697_() { // applyValue
		try {
			// Setter failures are swallowed so a rejected value never breaks the screen while
			// dragging.
			setter.accept(actual());
		} catch (Exception ignored) {
		}
	}
}
