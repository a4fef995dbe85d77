/*
 * Marks the start of one wafer. The constructor takes the wafer's id and start time, and fields
 * encodes or decodes them in file order.
 */
package spry.reader.stdf;

import java.util.Date;

import spry.model.Wafer;

/** Wafer Information Record */
public class WIR extends StdfRecord {
	short head_num = 1, site_grp = 255;
	long start_t;
	String wafer_id;

	public WIR() {
		super(18, 2, 10);
	}

	public WIR(Wafer wafer, Date startTime) {
		this();
		// A null start time is written as 0 seconds.
		start_t = seconds(startTime);
		wafer_id = wafer.getId();
	}

	@Override
	protected void fields(StdfCodec c) {
		head_num = c.u1(head_num);
		site_grp = c.u1(site_grp);
		start_t = c.u4(start_t);
		wafer_id = c.cn(wafer_id);
	}
}
