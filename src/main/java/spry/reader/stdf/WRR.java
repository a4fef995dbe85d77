/*
 * Closes one wafer with its finish time and part counts. The constructor takes these from the
 * whole lot insertion, and fields encodes or decodes them in file order.
 */
package spry.reader.stdf;

import spry.model.LotInsertion;
import spry.model.Wafer;

/** Wafer Results Record */
public class WRR extends StdfRecord {
	short head_num = 1, site_grp = 255;
	long finish_t, part_cnt, rtst_cnt, abrt_cnt, good_cnt, func_cnt;
	String wafer_id;

	public WRR() {
		super(19, 2, 20);
	}

	/** The results of the lot insertion's parts on the wafer */
	public WRR(Wafer wafer, LotInsertion li) {
		this();
		finish_t = seconds(li.getFinishTime());
		part_cnt = li.getTestCount();
		// good_cnt is part_cnt minus the failed part count; a count of 10 with 3 failed gives 7.
		good_cnt = part_cnt - li.getFailedPartCount();
		wafer_id = wafer.getId();
	}

	@Override
	protected void fields(StdfCodec c) {
		head_num = c.u1(head_num);
		site_grp = c.u1(site_grp);
		finish_t = c.u4(finish_t);
		part_cnt = c.u4(part_cnt);
		rtst_cnt = c.u4(rtst_cnt);
		abrt_cnt = c.u4(abrt_cnt);
		good_cnt = c.u4(good_cnt);
		func_cnt = c.u4(func_cnt);
		wafer_id = c.cn(wafer_id);
	}
}
