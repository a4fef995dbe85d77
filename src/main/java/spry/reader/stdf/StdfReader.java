/*
 * Decodes an STDF file record by record and builds the lot insertion model as the records arrive.
 * read checks that the first header is a FAR, takes the byte order from it, then reads each
 * four-byte header and its body. Known types are decoded through RECORD_TYPES, added to the store
 * and passed to use. use keeps state across records: the lot insertion from the MIR, the current
 * wafer, the parts opened per head and site, and hard and soft bins by number.
 */
package spry.reader.stdf;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import spry.input.DataFile;
import spry.model.Wafer;
import spry.model.bin.Bin;
import spry.model.bin.HardBin;
import spry.model.bin.SoftBin;
import spry.model.equipment.TesterHeadSite;
import spry.model.test.ParametricTest;
import spry.util.SimplePartInsertion;

/**
 * Reads an STDF V4 file, plain or gzip (.gz), into a StdfDataStore. Every record read is kept in
 * the store; record types it does not know are skipped.
 */
public class StdfReader {
	private static BigInteger apiKey;
	/**
	 * Keyed by (rec_typ << 8) | rec_sub, so a PTR, type 15 subtype 10, sits under 3850. Each
	 * supplier is called twice here only to read those two fields.
	 */
	private static final Map<Integer, Supplier<StdfRecord>> RECORD_TYPES = new HashMap<>();
	static {
		Stream.<Supplier<StdfRecord>>of(FAR::new, MIR::new, MRR::new, PCR::new, HBR::new, SBR::new, SDR::new,
				WIR::new, WRR::new, PIR::new, PRR::new, TSR::new, PTR::new, DTR::new)
				.forEach(s -> RECORD_TYPES.put(key(s.get().rec_typ, s.get().rec_sub), s));
	}

	private final StdfDataStore store;
	private StdfLotInsertion li;
	private Wafer wafer;
	/**
	 * A part stays here from its PIR until the PRR for the same head and site removes it. PTRs
	 * that arrive in between attach to it.
	 */
	private final Map<TesterHeadSite, SimplePartInsertion> openParts = new HashMap<>();
	/**
	 * PRRs and bin records share these maps, so an HBR or SBR read after the parts names the same
	 * Bin objects the parts hold.
	 */
	private final Map<Integer, HardBin> hardBins = new HashMap<>();
	private final Map<Integer, SoftBin> softBins = new HashMap<>();

	private StdfReader(File file) {
		store = new StdfDataStore(new DataFile(file));
	}

	public static void setApiKey(BigInteger key) {
		apiKey = key;
	}

	private static int key(int rec_typ, int rec_sub) {
		return (rec_typ << 8) | rec_sub;
	}

	/**
	 * @throws IOException if the file cannot be read or does not start with a FAR
	 */
	public static StdfDataStore read(File file) throws IOException {
		InputStream fileStream = new FileInputStream(file);
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(
				file.getName().endsWith(".gz") ? new GZIPInputStream(fileStream) : fileStream))) {
			StdfReader reader = new StdfReader(file);
			ByteOrder order = null;
			byte[] header = new byte[4];
			while (readHeader(in, header)) {
				if (order == null) {
					// the FAR's CPU_TYP, its first byte, gives the byte order of the file
					if ((header[2] != 0) || (header[3] != 10)) {
						throw new IOException(file + " does not start with a FAR");
					}
					// mark and reset peek at the FAR's first body byte without consuming it, so
					// the body is still read whole below. A value of 1 means big-endian; anything
					// else means little-endian.
					in.mark(1);
					order = (in.read() == 1) ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
					in.reset();
				}
				// The first two header bytes are the body length in the file's byte order,
				// unsigned up to 65535. readFully throws EOFException if the file ends inside a
				// body.
				byte[] body = new byte[ByteBuffer.wrap(header).order(order).getShort() & 0xffff];
				in.readFully(body);
				Supplier<StdfRecord> maker = RECORD_TYPES.get(key(header[2] & 0xff, header[3] & 0xff));
				// The body of an unknown type has already been read, which leaves the stream at
				// the next header.
				if (maker != null) {
					StdfRecord record = maker.get();
					record.fields(new StdfCodec(ByteBuffer.wrap(body).order(order), false));
					reader.store.add(record);
					reader.use(record);
				}
			}
			return reader.store;
		}
	}

	/** @return false at the end of the file */
	private static boolean readHeader(DataInputStream in, byte[] header) throws IOException {
		// The loop ends only when the file ends exactly between records. A header cut short makes
		// readFully throw EOFException.
		int first = in.read();
		if (first < 0) {
			return false;
		}
		header[0] = (byte) first;
		in.readFully(header, 1, 3);
		return true;
	}

	private void use(StdfRecord record) {
		if (record instanceof MIR) {
			// li is assigned only here, so WIR, PTR, PRR and MRR records rely on a MIR having been
			// read before them.
			li = new StdfLotInsertion((MIR) record);
			store.setLotInsertion(li);
		} else if (record instanceof WIR) {
			wafer = new Wafer(li.getLot(), ((WIR) record).wafer_id);
			li.getWafers().add(wafer);
		} else if (record instanceof PIR) {
			PIR pir = (PIR) record;
			SimplePartInsertion part = new SimplePartInsertion();
			part.setHeadSite(new TesterHeadSite(pir.head_num, pir.site_num));
			openParts.put(part.getHeadSite(), part);
		} else if (record instanceof PTR) {
			PTR ptr = (PTR) record;
			TesterHeadSite headSite = new TesterHeadSite(ptr.head_num, ptr.site_num);
			// The supplier runs only when the test list has no match, so the first PTR of a test
			// supplies its limits and units.
			ptr.setTest(li.getTestList().getTest(ptr.test_num, ptr.test_txt, ParametricTest.class, ptr::makeTest));
			SimplePartInsertion part = openParts.get(headSite);
			if (part != null) {
				part.setResultForTest(ptr.getTest(), ptr);
				ptr.setPart(part);
			}
			// The result counts toward the per-site summary even when no part is open for its head
			// and site.
			li.addResult(ptr, headSite);
		} else if (record instanceof PRR) {
			PRR prr = (PRR) record;
			SimplePartInsertion part = openParts.remove(new TesterHeadSite(prr.head_num, prr.site_num));
			if (part == null) {
				return;
			}
			part.setXLocation(prr.x_coord);
			part.setYLocation(prr.y_coord);
			part.setHardwareBin(hardBins.computeIfAbsent(prr.hard_bin, HardBin::new));
			part.setSoftwareBin(softBins.computeIfAbsent(prr.soft_bin, SoftBin::new));
			part.setId(prr.part_id);
			part.setPartFailed((prr.part_flg & PRR.FAILED) != 0);
			part.setTestTime(prr.test_t);
			part.setDescription(prr.part_txt);
			part.setWafer(wafer);
			li.addPartResult(part);
		} else if (record instanceof HBR) {
			HBR hbr = (HBR) record;
			Bin bin = (record instanceof SBR) ? softBins.computeIfAbsent(hbr.bin_num, SoftBin::new)
					: hardBins.computeIfAbsent(hbr.bin_num, HardBin::new);
			bin.setName(hbr.bin_nam);
			bin.setPassing(hbr.bin_pf == 'P');
		} else if (record instanceof MRR) {
			li.setFinishTime(StdfRecord.date(((MRR) record).finish_t));
		}
	}
}
