/*
 * Holds the configuration of one GUID dispenser: application code, sequence name, unique id,
 * implementing class name and extra properties. The values are either passed straight to the
 * five-argument constructor or read from XMLProperties for an appCode/sequence pair by loadConfig,
 * which substitutes defaults for missing entries. composeDebugInfo renders the current fields as
 * text for logging. The fields are protected, so classes in the same package can read them
 * directly.
 */
package com.solmevo.r01f.guids;

import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Descriptor de la configuración de un dispensador de GUIDs
 */
public class GUIDDispenserDef {
	
	/////////////////////////////////////////////////////////////////////
	//  FIELDS
	/////////////////////////////////////////////////////////////////////	
	private static final Logger log = LoggerFactory.getLogger(GUIDDispenserDef.class);
		
	/**
	 * This default survives only with the no-argument constructor; the other constructors
	 * overwrite it.
	 */
	protected String appCode = "r01ft";
	protected String sequenceName = null;	// sequence id
	
	// params
	protected String uniqueID = null;
	/**
	 * Holds a fully qualified class name; loadConfig falls back to GUIDGenerator when the
	 * configuration omits it.
	 */
	protected String dispenserClass = null;		// Clase que maneja las llamadas al generador de numeros
	/**
	 * Stays null until it is set; after loadConfig it is never null, because a missing block
	 * becomes an empty Properties.
	 */
	protected Properties properties = null;
		
	
	/////////////////////////////////////////////////////////////////////
	//  CONSTRUCTORS
	/////////////////////////////////////////////////////////////////////
	public GUIDDispenserDef() {
	}
	public GUIDDispenserDef(final String newAppCode,
						 	final String newSequenceName) {
		// loadConfig throws IllegalArgumentException when either argument is null, so construction
		// fails instead of producing a partly filled descriptor.
		this();
		this.loadConfig(newAppCode,
						newSequenceName);		
	}
    public GUIDDispenserDef(final String newAppCode,
    					 	final String newSequenceName,		
					        final String newUniqueID,				// prefijo unico de la aplicacion
					        final String newGeneratorClass,
					        final Properties newProps) {
    	this();
    	// The values are stored exactly as given, with none of the null checks or defaults that
    	// loadConfig applies.
    	this.appCode = newAppCode;
    	this.sequenceName = newSequenceName;
    	this.uniqueID = newUniqueID;
    	this.dispenserClass = newGeneratorClass;
    	this.properties = newProps;  	
    }
    
    
    
    
	/////////////////////////////////////////////////////////////////////
	//  GETTERS/SETTERS
	/////////////////////////////////////////////////////////////////////	
	/**
	 * @return the appCode
	 */
	public String getAppCode() {
		return this.appCode;
	}
    
	/**
	 * @param theAppCode the appCode to set
	 */
	public void setAppCode(final String theAppCode) {
		this.appCode = theAppCode;
	}
    
	/**
	 * @return Volca la información del descriptor de GUIDs para ser usado en la depuración
	 */
	public String composeDebugInfo() {
		StringBuffer sb = new StringBuffer("");
		sb.append("\tappCode: " + (this.appCode == null ? "null" : this.appCode) + "\r\n");
		sb.append("\tsequenceName: " + (this.sequenceName == null ? "null" : this.sequenceName) + "\r\n");
		sb.append("\tuniqueId: " + (this.uniqueID == null ? "null" : this.uniqueID) + "\r\n");
		sb.append("\tdispenserClass: " + (this.dispenserClass == null ? "null" : this.dispenserClass) + "\r\n");
		if (this.properties != null) {
			Map.Entry me = null;
			// Property entries follow the four fixed fields, indented with two tabs, in Hashtable
			// iteration order, which is unspecified.
			for (Iterator it = this.properties.entrySet().iterator(); it.hasNext();) {
				me = (Map.Entry) it.next();
				sb.append("\t\t" + me.getKey() + ": " + me.getValue() + "\r\n");
			}
		}
		return sb.toString();
	}	
    
	/**
	 * Carga la configuración del descriptor
	 * @param theAppCode código de la aplicación
	 * @param theSequenceId id de la secuencia
	 */
	public void loadConfig(final String theAppCode,
                           final String theSequenceId) {
        log.debug("Cargando la configuracion del GUID > appCode: " + theAppCode + " sequenceId: " + theSequenceId);
		
        // The check runs before any field is assigned, so a rejected call leaves the descriptor
        // unchanged.
        if (theAppCode == null || theSequenceId == null) {
        	throw new IllegalArgumentException("No se puede cargar la configuracion del GUID ya que el codigo de aplicacion"
        									 + " o el identificador de secuencia es null");
        }
        
        this.appCode = theAppCode;
        this.sequenceName = theSequenceId;
        // unique
        this.uniqueID = XMLProperties.getString(theAppCode,"guidGenerator/sequence[@id='" + theSequenceId + "']/uniqueId");
        if (this.uniqueID == null) {
            log.warn("No se ha definido la propiedad guidGenerator/sequence[@id='" + theSequenceId + "']/uniqueId en el fichero de properties de la aplicacion " + theAppCode + ". Se toma un valor '0-unknown'");
            this.uniqueID = "0-unknown";
        }
        
        // generator class
        this.dispenserClass = XMLProperties.getString(theAppCode,"guidGenerator/sequence[@id='" + theSequenceId + "']/dispenserClass");
        if (this.dispenserClass == null) {
            log.warn("No se ha definido la propiedad guidGenerator/sequence[@id='" + theSequenceId + "']/dispenserClass en el fichero de properties de la aplicacion " + theAppCode + ". Se toma un valor 'com.solmevo.r01f.guids.GUIDGenerator'");
            this.dispenserClass = "com.solmevo.r01f.guids.GUIDGenerator";
        }
        // properties 
        this.properties = XMLProperties.getProperties(theAppCode,"guidGenerator/sequence[@id='" + theSequenceId + "']/properties");
        if (this.properties == null) {
            this.properties = new Properties();
        }
	}
	
	/**
	 * Test
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			long t1 = System.currentTimeMillis();
			int testTimes = 1;
			// Each pass only builds and discards a descriptor, so the timing measures
			// configuration loading alone.
			for (int times=0; times < testTimes; times++) {
				GUIDDispenserDef genDef = new GUIDDispenserDef("r01ft",
															   "test");
			}
			long t2 = System.currentTimeMillis();
			// The integer division truncates, so 1500 ms logs as "1sg - 1500msg".
			log.debug("\r\n\r\nTime Elapsed: " + (t2-t1) / 1000 + "sg - " + (t2-t1) + "msg");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
}
