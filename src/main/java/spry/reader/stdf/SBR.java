package spry.reader.stdf;

/** Software Bin Record */
public class SBR extends HBR {
	public SBR() {
		// Being an HBR, it matches every instanceof HBR check, and the reader tells the two apart
		// with instanceof SBR.
		super(7, 50);
	}
}
