/*
 * Part count record for a head site, carrying the tested and good part counts.
 */
package spry.reader.stdf;

import spry.model.equipment.TesterHeadSite;

/** Part Count Record */
public class PCR extends StdfRecord {
	short head_num, site_num;
	long part_cnt, rtst_cnt, abrt_cnt, good_cnt, func_cnt;

	public PCR() {
		super(5, 1, 30);
	}

	/**
	 * Only the part and good counts are filled; the retest, abort and functional counts stay 0.
	 */
	PCR(TesterHeadSite headSite, long partCount, long goodCount) {
		this();
		head_num = head(headSite);
		site_num = site(headSite);
		part_cnt = partCount;
		good_cnt = goodCount;
	}

	public long getPart_cnt() {
		return part_cnt;
	}

	public long getGood_cnt() {
		return good_cnt;
	}

	@Override
	protected void fields(StdfCodec c) {
		head_num = c.u1(head_num);
		site_num = c.u1(site_num);
		part_cnt = c.u4(part_cnt);
		rtst_cnt = c.u4(rtst_cnt);
		abrt_cnt = c.u4(abrt_cnt);
		good_cnt = c.u4(good_cnt);
		func_cnt = c.u4(func_cnt);
	}
}
