// Stand-in for DataFixerUpper: a codec for a field of a record.
package com.mojang.serialization;

import java.util.function.Function;

import com.mojang.serialization.codecs.RecordCodecBuilder;

public class MapCodec<A> {
	private final Codec<A> codec;

	public MapCodec(Codec<A> codec) {
		this.codec = codec;
	}

	public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
		return new RecordCodecBuilder<>(getter);
	}

	public Codec<A> codec() {
		return codec;
	}
}
