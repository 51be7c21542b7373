/*
 * Hands out one shared JobManager.
 */
package com.solmevo.r01f.process;

	
public class JobManagerFactory {
	

	/**
	 * Class loading builds instance once, on the first getInstance call.
	 */
	private static final class SingletonHolder {
		static final JobManager instance = new JobManager(false,1,7);
	}

	
	JobManagerFactory() {
	}
	
	
    static public JobManager getInstance() {
        return SingletonHolder.instance;
    }	
}
