// Stand-in for DataFixerUpper: a codec (only built here; nothing is decoded through it).
package com.mojang.serialization;

public interface Codec<A> {
	Codec<String> STRING = new Codec<>() {
	};

	default MapCodec<A> fieldOf(String name) {
		return new MapCodec<>(this);
	}
}
