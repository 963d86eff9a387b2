// Stand-in for Minecraft: a packet buffer around a real Netty ByteBuf, with Minecraft's read/write helpers.
package net.minecraft.network;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.annotation.Nullable;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public class FriendlyByteBuf {
	private final ByteBuf source;

	public FriendlyByteBuf(ByteBuf source) {
		this.source = source;
	}

	public int m_130242_() {
		int value = 0;
		int shift = 0;
		byte b;
		// No length limit: Minecraft throws once a VarInt runs past five bytes, while here longer
		// input keeps being read.
		do {
			b = source.readByte();
			value |= (b & 0x7F) << shift;
			shift += 7;
		} while ((b & 0x80) != 0);
		return value;
	}

	public FriendlyByteBuf m_130130_(int value) {
		while ((value & ~0x7F) != 0) {
			source.writeByte((value & 0x7F) | 0x80);
			value >>>= 7;
		}
		source.writeByte(value);
		return this;
	}

	public UUID m_130259_() {
		return new UUID(source.readLong(), source.readLong());
	}

	public FriendlyByteBuf m_130077_(UUID id) {
		source.writeLong(id.getMostSignificantBits());
		source.writeLong(id.getLeastSignificantBits());
		return this;
	}

	public String m_130277_() {
		return m_130136_(32767);
	}

	public String m_130136_(int maxLength) {
		int length = m_130242_();
		String s = source.toString(source.readerIndex(), length, StandardCharsets.UTF_8);
		source.skipBytes(length);
		// Checks only after reading, and throws IllegalStateException; Minecraft throws
		// DecoderException and also rejects an oversized byte length first.
		if (s.length() > maxLength) {
			throw new IllegalStateException("String too long: " + s.length() + " > " + maxLength);
		}
		return s;
	}

	public FriendlyByteBuf m_130070_(String s) {
		return m_130072_(s, 32767);
	}

	public FriendlyByteBuf m_130072_(String s, int maxLength) {
		// Minecraft throws EncoderException here, not IllegalStateException.
		if (s.length() > maxLength) {
			throw new IllegalStateException("String too long: " + s.length() + " > " + maxLength);
		}
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		m_130130_(bytes.length);
		source.writeBytes(bytes);
		return this;
	}

	public FriendlyByteBuf m_130079_(@Nullable CompoundTag tag) {
		if (tag == null) {
			source.writeByte(0);
		} else {
			try {
				NbtIo.m_128941_(tag, new ByteBufOutputStream(source));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return this;
	}

	@Nullable
	public CompoundTag m_130260_() {
		if (source.getByte(source.readerIndex()) == 0) {
			source.readByte();
			return null;
		}
		// Reads with no size quota, unlike Minecraft's 2 MiB limit for network NBT.
		try {
			return NbtIo.m_128928_(new ByteBufInputStream(source));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public boolean readBoolean() {
		return source.readBoolean();
	}

	public FriendlyByteBuf writeBoolean(boolean v) {
		source.writeBoolean(v);
		return this;
	}

	public int readInt() {
		return source.readInt();
	}

	public FriendlyByteBuf writeInt(int v) {
		source.writeInt(v);
		return this;
	}

	public long readLong() {
		return source.readLong();
	}

	public FriendlyByteBuf writeLong(long v) {
		source.writeLong(v);
		return this;
	}

	public float readFloat() {
		return source.readFloat();
	}

	public FriendlyByteBuf writeFloat(float v) {
		source.writeFloat(v);
		return this;
	}

	public double readDouble() {
		return source.readDouble();
	}

	public FriendlyByteBuf writeDouble(double v) {
		source.writeDouble(v);
		return this;
	}
}
