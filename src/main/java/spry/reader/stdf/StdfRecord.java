package spry.reader.stdf;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

import spry.input.DataRecord;
import spry.model.equipment.TesterHeadSite;

/**
 * An STDF V4 record. Each record lists its fields once, in file order, in fields(StdfCodec), which
 * both writes and reads them.
 */
public abstract class StdfRecord extends DataRecord {
	/** one buffer a thread, large enough for any record */
	private static final ThreadLocal<ByteBuffer> BUFFER = ThreadLocal
			.withInitial(() -> ByteBuffer.allocate(65539).order(ByteOrder.LITTLE_ENDIAN));
	final int rec_typ;
	final int rec_sub;
	private final byte typeCode;

	protected StdfRecord(int typeCode, int rec_typ, int rec_sub) {
		this.typeCode = (byte) typeCode;
		this.rec_typ = rec_typ;
		this.rec_sub = rec_sub;
	}

	@Override
	public byte getTypeCode() {
		return typeCode;
	}

	protected abstract void fields(StdfCodec c);

	/**
	 * Writes the record little-endian
	 * 
	 * @param maxLength the most bytes of fields to write, or -1 for all
	 */
	public void write(OutputStream out, int maxLength) throws IOException {
		// 65539 is the 4-byte header plus the largest REC_LEN, 65535. The buffer is reused, so it
		// is good only until the next write on this thread.
		ByteBuffer buffer = BUFFER.get();
		buffer.clear();
		// Fields go after 4 bytes left for REC_LEN, type and subtype, which are known only once
		// the fields are written.
		buffer.position(4);
		fields(new StdfCodec(buffer, true));
		// A maxLength such as PTR.LENGTH_TO_RESULT drops the later fields, which a reader then
		// fills with defaults.
		int length = (maxLength < 0) ? buffer.position() - 4 : Math.min(maxLength, buffer.position() - 4);
		// Absolute puts, so the position is left alone.
		buffer.putShort(0, (short) length).put(2, (byte) rec_typ).put(3, (byte) rec_sub);
		out.write(buffer.array(), 0, length + 4);
	}

	static long seconds(Date date) {
		// Milliseconds are dropped, e.g. 1500 ms gives 1; null gives 0.
		return (date == null) ? 0 : date.getTime() / 1000;
	}

	static Date date(long seconds) {
		// 0 means no time, the reverse of seconds.
		return (seconds == 0) ? null : new Date(seconds * 1000);
	}

	/** @return the head number, 255 for all heads (null) */
	static short head(TesterHeadSite headSite) {
		return (headSite == null) ? 255 : headSite.getHeadNumber();
	}

	/** @return the site number, 255 for all sites (null) */
	static short site(TesterHeadSite headSite) {
		return (headSite == null) ? 255 : headSite.getSiteNumber();
	}
}
