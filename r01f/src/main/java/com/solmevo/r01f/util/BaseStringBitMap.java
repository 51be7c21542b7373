/*
 * Keeps a bit map in the inherited 31-bit int but presents it as a binary string whose visible
 * width is tracked separately. Strings are right-padded with zeros to 31 digits and parsed in base
 * 2, so the first character lands on index 0 (the highest usable bit). getBitMapString then cuts
 * the 31-character inherited toString back to the tracked width. Only the String constructor sets
 * the width, and only incorporateBitMapInfo can widen it; setBitMap leaves it unchanged.
 */
package com.solmevo.r01f.util;

import com.solmevo.r01f.log.R01FLog;

import java.io.Serializable;

/**
 * Base class to hold bits as 31 digits binary string
 */
public class BaseStringBitMap
  extends BaseBitMap 
  implements Serializable{
  
/////////////////////////////////////////////////
//                                             //
//                  ATRIBUTOS                  //
//                                             //
/////////////////////////////////////////////////  
	private static final long serialVersionUID = 3905899957176162570L;

	/**
	 * Number of leading characters getBitMapString returns. It stays 0 after the no-argument
	 * constructor, so that instance reports an empty string until a wider map is incorporated.
	 */
	private int _bitMapStringLength = 0;
	
/////////////////////////////////////////////////
//                                             //
//                CONSTRUCTORES                //
//                                             //
/////////////////////////////////////////////////
/**
 * crea una clase con un  bitMap vacio
 */
  public BaseStringBitMap() {
		setBitMap(null);
	}
/**
 * crea una clase con el bitMap especificado como parametro
 * @param newBitMap
 */
  public BaseStringBitMap(String newBitMap) throws NumberFormatException {    
		setBitMap(newBitMap);
		// A null map counts as full width 31, unlike the no-argument constructor, which leaves the
		// width at 0. The width is assigned after setBitMap, so the previous string computed
		// inside that call is empty.
		_bitMapStringLength = newBitMap==null ? 31 : newBitMap.length();
  }
/////////////////////////////////////////////////
//                                             //
//                  BITMAP                     //
//                                             //
/////////////////////////////////////////////////
/**
 * Sustituye el bitmap por otro, completado con ceros por la derecha hasta 31 digitos
 * @param theBitMap
 * @return el anterior bitmap como cadena
 */

	public String setBitMap(String theBitMap) throws NumberFormatException {
		String prevBitMapStr = this.getBitMapString();
		String fixedBitMap = StringUtils.rPadWithChar(theBitMap,'0',31);
		// Integer.parseInt with radix 2 throws NumberFormatException for a padded string that is
		// not binary or does not fit an int. Example: "001" becomes 001 followed by 28 zeros,
		// which sets only index 2.
		super.setBitMap(Integer.parseInt(fixedBitMap,2));
		return prevBitMapStr;
	}
	
	public String getBitMapString() {
		String bitMapStr = this.toString();		
		// toString always yields 31 characters, so the substring works for any width from 0 to 31.
		// With width 7 and map "001", the result is "0010000".
		return bitMapStr.substring(0,_bitMapStringLength);
	}
/**
 * Crea una combinación con otro objeto de tipo BaseBitMap
 */
  public void incorporateBitMapInfo(BaseStringBitMap otherFlags) {
  	String otherFlagsStr = otherFlags.getBitMapString();
  	// The width grows to the longer string before the OR, so bits from the other map stay visible;
  	// with width 7 and a 31-character other map it becomes 31. This overload is chosen only when
  	// the argument's static type is BaseStringBitMap; a BaseBitMap reference goes to the parent
  	// method and leaves the width unchanged.
  	if (otherFlagsStr.length() > _bitMapStringLength) _bitMapStringLength = otherFlagsStr.length();
    super.incorporateBitMapInfo(otherFlags);  
  }

///////////////////////////////////////////////////////////////////////////////
//                                                                           //
//                     T E S T                                               //
//                                                                           //
///////////////////////////////////////////////////////////////////////////////
  public static void main(String[] args) {
    try {
      long t1 = System.currentTimeMillis();
      int testTimes = 1;
      for (int i = 0; i< testTimes; i++) {
      					
        // The null string goes to the String constructor, giving width 31.
        BaseStringBitMap bbm = new BaseStringBitMap(null);
        R01FLog.to("r01f.test").info(bbm.composeDebugInfo());
        
        String map = "1111111";
        R01FLog.to("r01f.test").info("\r\n\r\n\r\n>>>Establecer " + map);       
        bbm = new BaseStringBitMap(map);
        R01FLog.to("r01f.test").info(bbm.composeDebugInfo());
        
        R01FLog.to("r01f.test").info("0 >" + bbm.getBit(0));
        R01FLog.to("r01f.test").info("1 >" + bbm.getBit(1));
        R01FLog.to("r01f.test").info("2 >" + bbm.getBit(2));
        R01FLog.to("r01f.test").info("30>" + bbm.getBit(30));
        
        String newMap = "001";
        // The previous string returned here is "1111111". The width stays 7, so getBitMapString
        // afterwards gives "0010000".
        R01FLog.to("r01f.test").info("\r\n\r\n\r\n>>> Cambiar de " + bbm.setBitMap(newMap) + " a " + newMap);
        R01FLog.to("r01f.test").info(bbm.composeDebugInfo());
        R01FLog.to("r01f.test").info("0 >" + bbm.getBit(0));
        R01FLog.to("r01f.test").info("1 >" + bbm.getBit(1));
        R01FLog.to("r01f.test").info("2 >" + bbm.getBit(2));
        R01FLog.to("r01f.test").info("30>" + bbm.getBit(30));
        
        String otherMap = "1111111110000000000000000000001";
        R01FLog.to("r01f.test").info("\r\n\r\n\r\n>>> Incorporar " + otherMap + " a " + bbm.getBitMapString());
        // ORing this 31-digit map widens the width to 31. Because its first nine digits are ones,
        // the result equals otherMap.
        bbm.incorporateBitMapInfo(new BaseStringBitMap(otherMap));
        R01FLog.to("r01f.test").info(bbm.composeDebugInfo());
        R01FLog.to("r01f.test").info("0 >" + bbm.getBit(0));
        R01FLog.to("r01f.test").info("1 >" + bbm.getBit(1));
        R01FLog.to("r01f.test").info("2 >" + bbm.getBit(2));
        R01FLog.to("r01f.test").info("30>" + bbm.getBit(30));
      }
      long t2 = System.currentTimeMillis();
      R01FLog.to("r01f.test").info( "\r\n\r\nTime Elapsed: " + (t2-t1)/1000 +"sg - " + (t2-t1) + "msg" );
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
