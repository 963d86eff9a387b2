// Stand-in for DataFixerUpper: builds a record codec from field codecs (only built here; nothing is decoded through it).
package com.mojang.serialization.codecs;

import java.util.function.BiFunction;
import java.util.function.Function;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

public class RecordCodecBuilder<O, F> {
	private final Function<O, F> getter;

	public RecordCodecBuilder(Function<O, F> getter) {
		this.getter = getter;
	}

	public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
		// Discards the built fields; unlike DataFixerUpper, the returned codec can neither encode
		// nor decode.
		builder.apply(new Instance<>());
		return new MapCodec<>(new Codec<O>() {
		});
	}

	public static class Instance<O> {
		public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
			return new P2<>(t1, t2);
		}
	}

	public static class P2<O, T1, T2> {
		private final RecordCodecBuilder<O, T1> t1;
		private final RecordCodecBuilder<O, T2> t2;

		P2(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
			this.t1 = t1;
			this.t2 = t2;
		}

		public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<T1, T2, O> function) {
			return new RecordCodecBuilder<>(o -> function.apply(t1.getter.apply(o), t2.getter.apply(o)));
		}
	}
}
