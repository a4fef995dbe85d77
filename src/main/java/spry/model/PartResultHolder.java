/*
 * Gives the parts and their count; LotInsertion implements it.
 */
package spry.model;

import java.util.List;

import spry.model.part.PartInsertion;

public interface PartResultHolder {
	List<PartInsertion> getParts();

	int getPartResultCount();
}
