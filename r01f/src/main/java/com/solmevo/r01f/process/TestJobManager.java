/*
 * Runs ten rounds, each time exercising the job manager from the factory with the same two
 * reflective jobs that call `diHola`. The first job also carries a callback on
 * `operationCompleted`. Each round runs the list twice: first through `waitForAll` with a 1000 ms
 * argument, logging each job's result and the stats, then through `startAll`, polling the stats
 * until no job is in progress. The total elapsed time is logged at the end.
 */
package com.solmevo.r01f.process;

import com.solmevo.r01f.log.R01FLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TestJobManager {
	
	public static void main(String[] args) {
		try {
			long t1 = System.currentTimeMillis();
			int testTimes = 10;
			
			
			for (int times=0;times < testTimes; times++) {
				JobManager.Stats stats = null;
				
				//
				//Obtención del JobManager
				//
				JobManager jobManager = JobManagerFactory.getInstance();
				
				
				//
				//	DEFINICION DE LOS JOBS
				//
				CallBackCapable cb = new TestCallBackCapable();
				// `getMethod` throws `NoSuchMethodException` if `operationCompleted(String)` is
				// absent, which ends every remaining round through the outer catch.
				Method cbM = cb.getClass().getMethod("operationCompleted",new Class[]{String.class});
				
				//-------------Metodo
				Method jpm = TestJobPerformer.class.getMethod("diHola",(Class[])null);
				
				TestJobPerformer jp1 = new TestJobPerformer("Hola Caracola!");
				TestJobPerformer jp2 = new TestJobPerformer("Adios pirulo!");
				
				List jobList = new ArrayList();
				//Job definition:
				Job job1 = new Job(null,jp1,jpm,null,cb,cbM);
				// Only `job1` gets a callback object and method; `job2` passes null for both.
				Job job2 = new Job(null,jp2,jpm,null,null,null);
				
				// The loop runs once, so the list holds exactly the two jobs; a larger bound would
				// add the same two `Job` instances repeatedly.
				for (int i=0;i<1;i++) {
					jobList.add(job1);
					jobList.add(job2);
				}
				
				R01FLog.to("r01f.test").info("\r\n\r\n\r\n\r\n\r\n---->Se comienza la ejecución de los trabajos!!!");
				jobManager.waitForAll(jobList, 1000L);
				R01FLog.to("r01f.test").info("\r\n\r\n\r\n\r\n\r\n---->Se han ejecutado todos los trabajos!!!");
				
				//Resultado de la ejecucion de cada Job
				R01FLog.to("r01f.test").info(">>> Resultados de la ejecución: ");
				Job currJob;
				Iterator it = jobList.iterator();
				Object result = null;
				while (it.hasNext()) {
					currJob = (Job)it.next();
					try {
						// Each `getResult` failure is caught on its own, so the other job's result
						// is still logged.
						result = currJob.getResult();
						R01FLog.to("r01f.test").info("Resultado>>>>> " + result);
					}
					catch(Exception ex) {
						ex.printStackTrace(System.out);
					}
				}
				
				//Las estadisticas de la ejecucion
				stats = jobManager.getStats();
				R01FLog.to("r01f.test").info(">>>>Estadisticas de la ejecución de trabajos\r\n"+
						  						stats.composeDebugInfo()+
						  						"\r\n"+
						  						"----------------------------------------------------->");
				
				R01FLog.to("r01f.test").info("\r\n\r\n\r\n========= FIN PRIMER TEST =========\r\n\r\n\r\n");
		
				
				
				R01FLog.to("r01f.test").info("\r\n\r\n\r\n\r\n\r\n---->Se comienza la ejecución de los trabajos!!!");
				// The same `Job` instances that already ran under `waitForAll` are started again
				// here.
				jobManager.startAll(jobList);
				R01FLog.to("r01f.test").info("\r\n\r\n\r\n\r\n\r\n---->NO se sabe si se han ejecutado todos los trabajos!!!");
				try {
					do {
						stats = jobManager.getStats();
						R01FLog.to("r01f.test").info(">>>>Estadisticas de la ejecución de trabajos\r\n"+
								  						stats.composeDebugInfo()+
								  						"\r\n"+
								  						"----------------------------------------------------->");
						// The sleep happens only while `pendingJobs` is above zero; otherwise the
						// loop re-polls at once for as long as `jobsInProgress` stays above zero.
						if (stats.pendingJobs > 0)
							Thread.sleep(500);
					} while (stats.jobsInProgress > 0);
					R01FLog.to("r01f.test").info("---->Todos los trabajos han terminado!!!");
				} catch (InterruptedException intEx) {
					intEx.printStackTrace(System.out);
				}
			}
			long t2 = System.currentTimeMillis();
			// Integer division truncates the seconds, e.g. 12345 ms logs "12sg - 12345msg".
			R01FLog.to("r01f.test").info("\r\n\r\nTime Elapsed: " + ((t2-t1)/1000) + "sg - " + (t2-t1) +"msg"); 
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
