/*
 * Exercises GUID dispensers from a command-line main: it logs one GUID from the default dispenser,
 * eight from a dispenser built from an explicit definition and eight from one looked up by two
 * names, then logs the elapsed time. Any exception is printed, not rethrown.
 */
package com.solmevo.r01f.guids;

import com.solmevo.r01f.log.R01FLog;

import java.util.Properties;

public class TestGUIDGenerator {



	public static void main(String[] args) {
		try {
			long t1=System.currentTimeMillis();
			
			int testTimes = 1;
			String uid=null;
			for (int times= 0; times < testTimes; times++) {
				R01FLog.to("r01f.test").info(GUIDDispenserManager.createDispenser().getGUID());
				R01FLog.to("r01f.test").info("\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
				Properties props= new Properties();
				// Property values are strings, and the dispenser and persistence implementations
				// are named by class-name strings rather than referenced directly.
				props.put("highKeyBytes", "9");
				props.put("lowKeyBytes", "5");
				props.put("persistClassName", "com.solmevo.r01f.guids.MemoryGUIDPersist");
				GUIDDispenserDef def= new GUIDDispenserDef("r01ft","prueba","test","com.solmevo.r01f.guids.HighLowGUIDDispenser",props);
				GUIDDispenser disp1=GUIDDispenserManager.createDispenser(def);
				// The inclusive bounds 0..7 give eight draws.
				for (int i=0; i<=7;i++){
					uid=disp1.getGUID();
					R01FLog.to("r01f.test").info("El UID "+i+" generado es:"+uid);
				}
				R01FLog.to("r01f.test").info("\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
				
				GUIDDispenser disp2=GUIDDispenserManager.createDispenser("r01ft", "default");
				for (int i=0; i<=7;i++){
					uid=disp2.getGUID();
					R01FLog.to("r01f.test").info("El UID "+i+" generado es:"+uid);
				}
				R01FLog.to("r01f.test").info("==================");
				
				
			}
			long t2=System.currentTimeMillis();
			// Integer division truncates the seconds, so 1500 ms logs as "1sg - 1500msg".
			R01FLog.to("r01f.test").info("\r\n\r\nTime Elapsed: " + (t2 - t1) / 1000 + "sg - " + (t2 - t1)+"msg");
	           
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
}
