// Stand-in for Minecraft: the standard vertex layouts.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
	/**
	 * All six are identical empty layouts, unlike Minecraft's.
	 */
	public static final VertexFormat f_85811_ = new VertexFormat();
	public static final VertexFormat f_85812_ = new VertexFormat();
	public static final VertexFormat f_85813_ = new VertexFormat();
	public static final VertexFormat f_85815_ = new VertexFormat();
	public static final VertexFormat f_85817_ = new VertexFormat();
	public static final VertexFormat f_85818_ = new VertexFormat();
}
