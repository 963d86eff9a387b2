// Stand-in for Forge: a config spec whose values hold their defaults until set (kept in memory).
package net.minecraftforge.common;

import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.tuple.Pair;

public class ForgeConfigSpec {
	/**
	 * Does nothing here; Forge writes the config to its file.
	 */
	public void save() {
	}

	public static class Builder {
		private int depth;

		public Builder comment(String... comment) { return this; }

		public Builder push(String name) {
			depth++;
			return this;
		}

		public Builder pop() {
			if (depth-- == 0)
				throw new IllegalArgumentException("Attempted to pop 1 elements when we only had: []");
			return this;
		}

		public BooleanValue define(String name, boolean defaultValue) { return new BooleanValue(defaultValue); }

		/**
		 * Min and max are ignored, so nothing checks the default or a set value against the range,
		 * unlike Forge, which corrects out-of-range values when the file loads.
		 */
		public IntValue defineInRange(String name, int defaultValue, int min, int max) { return new IntValue(defaultValue); }

		public LongValue defineInRange(String name, long defaultValue, long min, long max) { return new LongValue(defaultValue); }

		public DoubleValue defineInRange(String name, double defaultValue, double min, double max) { return new DoubleValue(defaultValue); }

		public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
			T o = consumer.apply(this);
			return Pair.of(o, build());
		}

		public ForgeConfigSpec build() { return new ForgeConfigSpec(); }
	}

	public static class ConfigValue<T> implements Supplier<T> {
		private T value;

		ConfigValue(T defaultValue) {
			this.value = defaultValue;
		}

		@Override
		public T get() { return value; }

		public void set(T value) { this.value = value; }
	}

	public static class BooleanValue extends ConfigValue<Boolean> {
		BooleanValue(boolean defaultValue) { super(defaultValue); }
	}

	public static class IntValue extends ConfigValue<Integer> {
		IntValue(int defaultValue) { super(defaultValue); }
	}

	public static class LongValue extends ConfigValue<Long> {
		LongValue(long defaultValue) { super(defaultValue); }
	}

	public static class DoubleValue extends ConfigValue<Double> {
		DoubleValue(double defaultValue) { super(defaultValue); }
	}
}
