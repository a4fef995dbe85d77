/*
 * Part results record: a part's head and site, failed flag, test count, bins, place, test time, id
 * and text. The constructor fills it from a PartInsertion, and fields passes the values to the
 * codec in STDF order.
 */
package spry.reader.stdf;

import spry.model.part.PartInsertion;

/** Part Results Record */
public class PRR extends StdfRecord {
	/**
	 * The flag set in part_flg for a failed part; a passed part gets 0.
	 */
	static final byte FAILED = 0x08;
	short head_num, site_num;
	byte part_flg;
	/**
	 * num_test stays 0 here; the saver from AbstractStdfCreator sets it to the number of PTRs
	 * written since the part's PIR.
	 */
	int num_test, hard_bin, soft_bin;
	short x_coord = Short.MIN_VALUE, y_coord = Short.MIN_VALUE;
	long test_t;
	String part_id, part_txt;

	public PRR() {
		super(22, 5, 20);
	}

	public PRR(PartInsertion part) {
		this();
		head_num = head(part.getHeadSite());
		site_num = site(part.getHeadSite());
		part_flg = part.isPartFailed() ? FAILED : 0;
		// A part with no bin gets 65535 in place of the bin number, here and for the soft bin
		// below.
		hard_bin = (part.getHardwareBin() == null) ? 65535 : part.getHardwareBin().getNumber();
		soft_bin = (part.getSoftwareBin() == null) ? 65535 : part.getSoftwareBin().getNumber();
		x_coord = part.getXLocation();
		y_coord = part.getYLocation();
		test_t = part.getTestTime();
		part_id = part.getId();
		part_txt = part.getDescription();
	}

	public void setNum_test(int num_test) {
		this.num_test = num_test;
	}

	@Override
	protected void fields(StdfCodec c) {
		head_num = c.u1(head_num);
		site_num = c.u1(site_num);
		part_flg = c.b1(part_flg);
		num_test = c.u2(num_test);
		hard_bin = c.u2(hard_bin);
		soft_bin = c.u2(soft_bin);
		x_coord = c.i2(x_coord);
		y_coord = c.i2(y_coord);
		test_t = c.u4(test_t);
		part_id = c.cn(part_id);
		part_txt = c.cn(part_txt);
	}
}
