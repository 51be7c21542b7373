package com.solmevo.r01f.guids;

import com.solmevo.r01f.util.StringUtils;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GUID format: 5-character appCode prefix + first 2 uniqueID characters + "length" hex characters.
 * For example, "r01ft" + "e0" + 36 characters gives 43 characters.
 */
public class SimpleGUIDDispenser implements GUIDDispenser {
	/////////////////////////////////////////////////////////////////////
	//  FIELDS
	/////////////////////////////////////////////////////////////////////
	private static final Logger log = LoggerFactory.getLogger(SimpleGUIDDispenser.class);
	
	// dispensado al que wrappea
	GUIDDispenserDef _dispDef = null;
	
	/////////////////////////////////////////////////////////////////////
	//  CONSTRUCTORS
	/////////////////////////////////////////////////////////////////////
	public SimpleGUIDDispenser() {
	}
	public SimpleGUIDDispenser(final GUIDDispenserDef dispDef) {
		this();
		_dispDef = dispDef;
		// Requires non-null properties. The default "36" is written into the shared definition, so
		// the definition itself changes.
		if(dispDef.properties.get("length")==null) {
			log.warn("No se ha definido la propiedad guidGenerator/sequence[@id='" + dispDef.sequenceName + "']/properties/length en el fichero de properties de la aplicacion " + dispDef.appCode + ". Se toma un tamaño de 36");
			dispDef.properties.put("length", "36");
		}
		
		/** CLARIFICAR: No se cual es el uniqueID... */
		if(dispDef.uniqueID==null)
			dispDef.uniqueID="un";
		// el GUID usa los dos primeros caracteres del uniqueID
		if(dispDef.uniqueID.length()<2)
			dispDef.uniqueID = StringUtils.rPadWithChar(dispDef.uniqueID, '0', 2);
		
		// A non-numeric "length" fails here with NumberFormatException, at construction rather
		// than on first use.
		log.warn("GUIDGenerator > Tamaño guid=" + (5 + Integer.parseInt(dispDef.properties.getProperty("length"))) + ", environment=" + dispDef.uniqueID);	
	}
	
	/////////////////////////////////////////////////////////////////////
	//  METHODS
	/////////////////////////////////////////////////////////////////////
	@Override
	public String getGUID() {
		return this._generateGUID();
	}
	
	/**
	 * Genera el GUID
	 * @return El GUID
	 */
	private String _generateGUID() {       
		//Strings       
		String guid = "";

		// Tiempo actual + hash del objeto + número aleatorio
		//Integer       
		int guidLength = Integer.parseInt(_dispDef.properties.getProperty("length"));        
		String prefix = _dispDef.appCode;
		String prefixV = null;
		// A negative length throws NegativeArraySizeException; zero leaves only the prefix and
		// uniqueID.
		char[] resultCharArray = new char[guidLength];
		Arrays.fill(resultCharArray, '0');
		
		// TODO: Cachear el Prefijo!!!
		if(prefix == null || prefix.length()==0)
			prefixV = StringUtils.rPadWithChar("UNKN", '0', 5);
		else {
			// The prefix is cut or padded to exactly 5, for example "ab" becomes "ab000". The null
			// or empty fallback "UNKN" is padded the same way to 5 characters.
			if(prefix.length()>5) {
				prefixV = prefix.substring(0, 5);
			} else if(prefix.length()<5) {
				prefixV = StringUtils.rPadWithChar(prefix, '0', 5);
			} else
				prefixV = prefix;
		}

		long timeStampLong = new Date().getTime();            
		
		// TODO: Cachear instancia SecureRandom
		SecureRandom sRandom = new SecureRandom();        		
	      
		
		int objectHashCode = System.identityHashCode(this);       
		long secureInt = sRandom.nextLong();       
		// Hex strings without leading zeros, so the total length varies between calls.
		String result = Long.toHexString(timeStampLong) + Integer.toHexString(objectHashCode) + Long.toHexString(secureInt);        
	      
		// Se copian los últimos caracteres del resultado alineados a la derecha (el resto queda a '0')
		int cont = result.length()-1;       
		// Right-aligns the result: a longer result loses its leading timestamp characters first,
		// and a shorter one keeps the '0' fill on the left.
		for (int i=guidLength; i>0; i--) {
			if ( cont>=0 )
				resultCharArray[i-1] = result.charAt(cont);              
			cont--;
		}
		
		//TODO : reciclar el obj. sRandom
		sRandom = null;
		// Compose el GUID: prefijo (5) + uniqueID (2) + longitud configurada
		guid = prefixV +_dispDef.uniqueID.charAt(0) + _dispDef.uniqueID.charAt(1) + new String(resultCharArray);
		return guid;
	}
}
