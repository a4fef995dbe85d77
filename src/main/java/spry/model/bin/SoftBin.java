/*
 * Software bin; its numbering and ordering come from Bin.
 */
package spry.model.bin;

public class SoftBin extends Bin {
	public SoftBin(int number) {
		super(number);
	}
}
