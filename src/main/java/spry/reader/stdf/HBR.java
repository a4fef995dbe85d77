package spry.reader.stdf;

import spry.model.bin.Bin;
import spry.model.equipment.TesterHeadSite;

/** Hardware Bin Record */
public class HBR extends StdfRecord {
	short head_num, site_num;
	int bin_num;
	long bin_cnt;
	char bin_pf = ' ';
	String bin_nam;

	public HBR() {
		this(6, 40);
	}

	/**
	 * Lets a subclass reuse this layout with another type code and subtype.
	 */
	protected HBR(int typeCode, int rec_sub) {
		super(typeCode, 1, rec_sub);
	}

	/** Fills the record for a bin of the given head and site (null: all) */
	HBR set(TesterHeadSite headSite, Bin bin, long count) {
		head_num = head(headSite);
		site_num = site(headSite);
		bin_num = bin.getNumber();
		bin_cnt = count;
		// P for a passing bin, F otherwise. The blank default remains until set is called.
		bin_pf = bin.isPassing() ? 'P' : 'F';
		bin_nam = bin.getName();
		return this;
	}

	@Override
	protected void fields(StdfCodec c) {
		head_num = c.u1(head_num);
		site_num = c.u1(site_num);
		// Written as u2, so bin numbers must fit in 0 to 65535.
		bin_num = c.u2(bin_num);
		bin_cnt = c.u4(bin_cnt);
		bin_pf = c.c1(bin_pf);
		bin_nam = c.cn(bin_nam);
	}
}
