/*
 * Part information record that opens a part's data with its head and site. makePart pairs it with
 * the PRR that closes the part, and the saver counts the PTRs written between the two.
 */
package spry.reader.stdf;

import spry.model.equipment.TesterHeadSite;

/** Part Information Record */
public class PIR extends StdfRecord {
	short head_num, site_num;

	public PIR() {
		super(21, 5, 10);
	}

	public PIR(TesterHeadSite headSite) {
		this();
		head_num = head(headSite);
		site_num = site(headSite);
	}

	@Override
	protected void fields(StdfCodec c) {
		head_num = c.u1(head_num);
		site_num = c.u1(site_num);
	}
}
