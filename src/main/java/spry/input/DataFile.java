/*
 * Holds one file, fixed at construction; the STDF creators make one for their output.
 */
package spry.input;

import java.io.File;

public class DataFile {
	private final File sourceFile;

	public DataFile(File sourceFile) {
		this.sourceFile = sourceFile;
	}

	public File getSourceFile() {
		return sourceFile;
	}
}
