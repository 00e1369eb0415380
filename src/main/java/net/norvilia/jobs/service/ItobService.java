/*
 * Contract to fetch a list of NorviliaEntity values and to process such a list, returning a
 * boolean; both may throw MerchantpulseException.
 */
package net.norvilia.jobs.service;

import java.util.List;

import net.norvilia.entity.NorviliaEntity;
import net.norvilia.exceptions.MerchantpulseException;

public interface ItobService {
	
	List<NorviliaEntity> getItobOrders() throws MerchantpulseException;

	boolean processEntities(List<NorviliaEntity> itobs) throws MerchantpulseException;

}
