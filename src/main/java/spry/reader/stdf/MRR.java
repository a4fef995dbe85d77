/*
 * Master results record, which in STDF ends the file, carrying the finish time.
 */
package spry.reader.stdf;

import java.util.Date;

/** Master Results Record */
public class MRR extends StdfRecord {
	long finish_t;
	char disp_cod = ' ';
	String usr_desc, exc_desc;

	public MRR() {
		super(4, 1, 20);
	}

	/**
	 * Only finish_t is filled; disp_cod stays blank and both descriptions stay null.
	 */
	MRR(Date finishTime) {
		this();
		finish_t = seconds(finishTime);
	}

	@Override
	protected void fields(StdfCodec c) {
		finish_t = c.u4(finish_t);
		disp_cod = c.c1(disp_cod);
		usr_desc = c.cn(usr_desc);
		exc_desc = c.cn(exc_desc);
	}
}
