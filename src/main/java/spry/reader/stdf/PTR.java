/*
 * Holds one parametric result and serves it to the model as a TestResult. fields lists every field
 * in file order, so the same method fills the record when the reader decodes it and emits it when
 * a writer encodes it. The flag setters and makeTest translate between its bit fields and the
 * model. The reader sets test and part after decoding, and makeTest builds a test definition only
 * when the test list has no matching test.
 */
package spry.reader.stdf;

import spry.model.Test;
import spry.model.part.PartInsertion;
import spry.model.test.ParametricTest;
import spry.model.test.TestResult;

/** Parametric Test Record: one result of a test */
public class PTR extends StdfRecord implements TestResult {
	/** bytes of fields up to and including RESULT */
	public static final int LENGTH_TO_RESULT = 12;
	/**
	 * The field is unsigned and four bytes wide, so it is kept in a long to keep values above
	 * Integer.MAX_VALUE positive.
	 */
	long test_num;
	short head_num, site_num;
	/** 0x80 failed, 0x40 no pass/fail indication, 0x02 result not valid */
	byte test_flg;
	/** 0x08 above the high limit, 0x10 below the low limit */
	byte parm_flg;
	float result;
	String test_txt, alarm_id;
	/** 0x40 no low limit, 0x80 no high limit */
	byte opt_flag;
	byte res_scal, llm_scal, hlm_scal;
	float lo_limit, hi_limit;
	String units;
	/**
	 * The reader sets this from the test list, so all records of one test share one Test.
	 */
	private Test test;
	/**
	 * This is set only when a PIR has opened a part for this record's head and site.
	 */
	private PartInsertion part;

	public PTR() {
		// Type code 24, record type 15, subtype 10. The reader keys the record as 15 << 8 | 10 =
		// 3850.
		super(24, 15, 10);
	}

	/**
	 * Sets or clears one bit and leaves the others alone. Flags 0x80 with bit 0x02 on gives 0x82;
	 * flags 0x82 with bit 0x80 off gives 0x02.
	 */
	private static byte flag(byte flags, int bit, boolean on) {
		return (byte) (on ? (flags | bit) : (flags & ~bit));
	}

	public void setTest_num(long test_num) {
		this.test_num = test_num;
	}

	public long getTest_num() {
		return test_num;
	}

	public void setHead_num(short head_num) {
		this.head_num = head_num;
	}

	public void setSite_num(short site_num) {
		this.site_num = site_num;
	}

	public void setTestFailed(boolean failed) {
		test_flg = flag(test_flg, 0x80, failed);
	}

	@Override
	public boolean isTestFailed() {
		return (test_flg & 0x80) != 0;
	}

	public void setPassFailNotValid(boolean notValid) {
		test_flg = flag(test_flg, 0x40, notValid);
	}

	public void setResultNotValid(boolean notValid) {
		test_flg = flag(test_flg, 0x02, notValid);
	}

	public void setAboveHighLimit(boolean above) {
		parm_flg = flag(parm_flg, 0x08, above);
	}

	public void setBelowLowLimit(boolean below) {
		parm_flg = flag(parm_flg, 0x10, below);
	}

	public void setResult(float result) {
		this.result = result;
	}

	@Override
	public float getResult() {
		return result;
	}

	@Override
	public String getResultString() {
		// Float.toString gives the shortest text that reads back to the same float, so 1.6f prints
		// as 1.6.
		return Float.toString(result);
	}

	public void setTest_txt(String test_txt) {
		this.test_txt = test_txt;
	}

	public void setNoLowLimit(boolean noLimit) {
		opt_flag = flag(opt_flag, 0x40, noLimit);
	}

	public void setNoHighLimit(boolean noLimit) {
		opt_flag = flag(opt_flag, 0x80, noLimit);
	}

	public void setLo_limit(float lo_limit) {
		this.lo_limit = lo_limit;
	}

	public void setHi_limit(float hi_limit) {
		this.hi_limit = hi_limit;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public Test getTest() {
		return test;
	}

	public void setTest(Test test) {
		this.test = test;
	}

	public void setPart(PartInsertion part) {
		this.part = part;
	}

	/** @return a test from this record's number, text, limits and units */
	public ParametricTest makeTest() {
		ParametricTest made = new ParametricTest(test_num, test_txt);
		// A clear bit copies lo_limit even when it is 0; a set bit leaves the test with no low
		// limit.
		if ((opt_flag & 0x40) == 0) {
			made.setLowLimit(lo_limit);
		}
		if ((opt_flag & 0x80) == 0) {
			made.setHighLimit(hi_limit);
		}
		made.setUnit(units);
		return made;
	}

	@Override
	protected void fields(StdfCodec c) {
		// The order here is the file layout. test_num 4, head 1, site 1, test_flg 1, parm_flg 1
		// and result 4 bytes add up to LENGTH_TO_RESULT of 12.
		test_num = c.u4(test_num);
		head_num = c.u1(head_num);
		site_num = c.u1(site_num);
		test_flg = c.b1(test_flg);
		parm_flg = c.b1(parm_flg);
		result = c.r4(result);
		test_txt = c.cn(test_txt);
		alarm_id = c.cn(alarm_id);
		opt_flag = c.b1(opt_flag);
		res_scal = c.b1(res_scal);
		llm_scal = c.b1(llm_scal);
		hlm_scal = c.b1(hlm_scal);
		lo_limit = c.r4(lo_limit);
		hi_limit = c.r4(hi_limit);
		units = c.cn(units);
	}
}
