package spry.reader.stdf;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Writes or reads the fields of one STDF record. Each method writes the value it is given and
 * returns it, or reads and returns the next value; past the end of a record that is read, the
 * value given (the field's default) is returned.
 */
public class StdfCodec {
	private final ByteBuffer buffer;
	private final boolean writing;

	public StdfCodec(ByteBuffer buffer, boolean writing) {
		this.buffer = buffer;
		this.writing = writing;
	}

	/**
	 * Always false when writing, so the write methods return the value given; also false when
	 * fewer than size bytes remain.
	 */
	private boolean reads(int size) {
		return !writing && (buffer.remaining() >= size);
	}

	public short u1(short value) {
		if (writing) {
			buffer.put((byte) value);
		}
		// Unsigned, so byte 0xff reads as 255.
		return reads(1) ? (short) (buffer.get() & 0xff) : value;
	}

	public int u2(int value) {
		if (writing) {
			buffer.putShort((short) value);
		}
		return reads(2) ? buffer.getShort() & 0xffff : value;
	}

	public long u4(long value) {
		if (writing) {
			buffer.putInt((int) value);
		}
		// Unsigned, so 0xffffffff reads as 4294967295.
		return reads(4) ? buffer.getInt() & 0xffffffffL : value;
	}

	public short i2(short value) {
		if (writing) {
			buffer.putShort(value);
		}
		return reads(2) ? buffer.getShort() : value;
	}

	public float r4(float value) {
		if (writing) {
			buffer.putFloat(value);
		}
		return reads(4) ? buffer.getFloat() : value;
	}

	public byte b1(byte value) {
		if (writing) {
			buffer.put(value);
		}
		return reads(1) ? buffer.get() : value;
	}

	public char c1(char value) {
		return (char) (b1((byte) value) & 0xff);
	}

	/** A string of at most 255 characters after its length byte; null is written empty */
	public String cn(String value) {
		if (writing) {
			byte[] bytes = (value == null ? "" : value).getBytes(StandardCharsets.ISO_8859_1);
			// The length byte caps at 255, so longer strings keep only their first 255 bytes;
			// characters outside ISO-8859-1 are written as '?'.
			buffer.put((byte) Math.min(bytes.length, 255)).put(bytes, 0, Math.min(bytes.length, 255));
		}
		if (!reads(1)) {
			return value;
		}
		// Clamped to what remains, so a cut string reads short instead of throwing
		// BufferUnderflowException.
		byte[] bytes = new byte[Math.min(buffer.get() & 0xff, buffer.remaining())];
		buffer.get(bytes);
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}

	/** The site numbers of an SDR; count of them are read */
	public short[] u1Array(short[] values, int count) {
		// Reading makes count zeroed entries; writing writes every value given, whatever count is.
		short[] result = writing ? values : new short[count];
		for (int i = 0; i < result.length; i++) {
			result[i] = u1(result[i]);
		}
		return result;
	}
}
