/*
 * A datalog text record carrying one string, set through setText_dat and passed to the codec in
 * fields.
 */
package spry.reader.stdf;

/** Datalog Text Record */
public class DTR extends StdfRecord {
	String text_dat;

	public DTR() {
		super(31, 50, 30);
	}

	public void setText_dat(String text_dat) {
		this.text_dat = text_dat;
	}

	@Override
	protected void fields(StdfCodec c) {
		text_dat = c.cn(text_dat);
	}
}
