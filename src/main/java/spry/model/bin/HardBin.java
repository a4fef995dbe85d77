/*
 * Hardware bin; its numbering and ordering come from Bin.
 */
package spry.model.bin;

public class HardBin extends Bin {
	public HardBin(int number) {
		super(number);
	}
}
