// Stand-in for Minecraft: a vertex sorting rule.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
	VertexSorting f_276633_ = new VertexSorting() {
	};
}
