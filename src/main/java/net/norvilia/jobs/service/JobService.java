package net.norvilia.jobs.service;

import java.util.List;

import net.norvilia.entity.NorviliaEntity;
import net.norvilia.exceptions.InvalidJobTypeException;
import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.jobs.EntityType;
import net.norvilia.jobs.JobType;

/**
 * scheduleJob alone can also throw InvalidJobTypeException. runJob returns entities, and
 * processNorviliaEntity takes such a list along with an EntityType.
 */
public interface JobService {

	void scheduleJob(JobType jobType) throws MerchantpulseException, InvalidJobTypeException;

	List<NorviliaEntity> runJob(JobType jobType) throws MerchantpulseException;
	
	boolean processNorviliaEntity(EntityType entity, List<NorviliaEntity> entities) throws MerchantpulseException;
}
