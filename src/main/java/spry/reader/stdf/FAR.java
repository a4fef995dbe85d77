/*
 * File attributes record; makeHeader in the creators adds it with these two defaults unchanged.
 */
package spry.reader.stdf;

/** File Attributes Record */
public class FAR extends StdfRecord {
	short cpu_typ = 2;
	short stdf_ver = 4;

	public FAR() {
		super(1, 0, 10);
	}

	@Override
	protected void fields(StdfCodec c) {
		cpu_typ = c.u1(cpu_typ);
		stdf_ver = c.u1(stdf_ver);
	}
}
