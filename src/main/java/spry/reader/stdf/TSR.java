/*
 * Summarises one test for one head and site, or for all of them. The constructor fills it from a
 * BasicSummary, and fields reads or writes it in file order.
 */
package spry.reader.stdf;

import spry.model.BasicSummary;
import spry.model.Test;
import spry.model.equipment.TesterHeadSite;

/** Test Synopsis Record */
public class TSR extends StdfRecord {
	short head_num, site_num;
	char test_typ = 'P';
	/**
	 * alrm_cnt defaults to 4294967295, the largest value an unsigned four-byte field holds.
	 */
	long test_num, exec_cnt, fail_cnt, alrm_cnt = 4294967295L;
	String test_nam, seq_name, test_lbl;
	/** 0x04: test_tim is not valid */
	byte opt_flag = 0x04;
	float test_tim, test_min, test_max, tst_sums, tst_sqrs;

	public TSR() {
		super(23, 10, 30);
	}

	TSR(TesterHeadSite headSite, Test test, BasicSummary<?> summary) {
		this();
		// A null headSite, which means the all-sites summary, is written as head 255 and site 255.
		head_num = head(headSite);
		site_num = site(headSite);
		test_num = test.getNumber();
		exec_cnt = summary.getCount();
		fail_cnt = summary.getFails();
		test_nam = test.getName();
		// The double statistics are narrowed to four-byte floats, so large sums lose precision.
		test_min = (float) summary.getMin();
		test_max = (float) summary.getMax();
		tst_sums = (float) summary.getSum();
		tst_sqrs = (float) summary.getSumOfSquares();
	}

	@Override
	protected void fields(StdfCodec c) {
		head_num = c.u1(head_num);
		site_num = c.u1(site_num);
		test_typ = c.c1(test_typ);
		test_num = c.u4(test_num);
		exec_cnt = c.u4(exec_cnt);
		fail_cnt = c.u4(fail_cnt);
		alrm_cnt = c.u4(alrm_cnt);
		test_nam = c.cn(test_nam);
		seq_name = c.cn(seq_name);
		test_lbl = c.cn(test_lbl);
		opt_flag = c.b1(opt_flag);
		test_tim = c.r4(test_tim);
		test_min = c.r4(test_min);
		test_max = c.r4(test_max);
		tst_sums = c.r4(tst_sums);
		tst_sqrs = c.r4(tst_sqrs);
	}
}
