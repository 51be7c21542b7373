package com.solmevo.r01f.guids;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * Genera GUIDs
 * 
 * En el fichero de propiedades se debe añadir:
 * 		<code>
 * 		<guidGenerator>
 * 			<sequence id="default">
 * 				<uniqueId>e0</uniqueId>
 * 				<dispenserClass>com.solmevo.r01f.guids.GUIDGenerator</dispenserClass>
 * 				<properties>
 * 					<length>36</length>
 * 				</properties>
 * 			</sequence>
 * 		</guidGenerator>
 * 		</code>
 * 
 * @deprecated Utiliza GUIDDispenserManager.createDispenser
 */
public class GUIDGenerator extends SimpleGUIDDispenser {
	///////////////////////////////////////////////////////////////////
	//  FIELDS
	///////////////////////////////////////////////////////////////////
	private static final Logger log = LoggerFactory.getLogger(GUIDGenerator.class);
	
	///////////////////////////////////////////////////////////////////
	//  CONSTRUCTORS
	///////////////////////////////////////////////////////////////////
	public GUIDGenerator() {
	}
	/**
	 * Used by GUIDDispenserManager, which builds every dispenser class from its definition.
	 */
	public GUIDGenerator(final GUIDDispenserDef dispDef) {
		super(dispDef);
	}
	///////////////////////////////////////////////////////////////////
	//  METHODS
	///////////////////////////////////////////////////////////////////
	public String generateGUID(final String appCode)	
	{	
		// Logged on every call, not once.
		log.error("La clase GUIDGenerator esta deprecada!...Utiliza el GUIDDispenserManager en su lugar!");
		// Each call reloads the configuration and builds a new dispenser. The "default" sequence
		// is always used, and a null appCode throws IllegalArgumentException.
		SimpleGUIDDispenser simpleDisp = new SimpleGUIDDispenser(new GUIDDispenserDef(appCode,"default"));
		return simpleDisp.getGUID();
	}

	public static void main(String[] args)
	{
		try
		{
			long t1 = System.currentTimeMillis();
			// 100 GUIDs, each with a full configuration reload.
			int testTimes = 100;
			for (int times=0; times < testTimes; times++)
			{				
				GUIDGenerator gen = new GUIDGenerator();
				log.debug(gen.generateGUID("r01ft"));
			}
			long t2 = System.currentTimeMillis();
			log.debug("\r\n\r\nTime Elapsed: " + (t2-t1) / 1000 + "sg - " + (t2-t1) + "msg");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
