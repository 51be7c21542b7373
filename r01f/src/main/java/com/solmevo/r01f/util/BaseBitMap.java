package com.solmevo.r01f.util;

import com.solmevo.r01f.log.R01FLog;

import java.io.Serializable;

/**
 * Clase base para el manejo de mapas de bits basados en integer
 * Los bits se identifican por indices de 0 a 30: el indice 0 corresponde al bit 30
 * del integer (el primero tras el bit de signo) y el indice 30 al bit 0
 */
public class BaseBitMap
  implements Serializable {
/////////////////////////////////////////////////
//                                             //
//                  ATRIBUTOS                  //
//                                             //
/////////////////////////////////////////////////
  private static final long serialVersionUID = -6185098989819967636L;

  /**
   * Holds indexes 0 to 30 in int bits 30 down to 0, so the sign bit (31) is never reached through
   * an index in range.
   */
  int bitMap = 0;

/////////////////////////////////////////////////
//                                             //
//                CONSTRUCTORES                //
//                                             //
/////////////////////////////////////////////////
/**
 * crea una clase con un  bitMap vacio
 */
  public BaseBitMap() {}
/**
 * crea una clase con el bitMap especificado como parametro
 * @param newBitMap
 */
  public BaseBitMap(int newBitMap) {
    this();
    this.bitMap = newBitMap;

  }
/////////////////////////////////////////////////
//                                             //
//                  BITMAP                     //
//                                             //
/////////////////////////////////////////////////
/**
 * @return bitMap del objeto
 */
  public int getBitMap() {
    return this.bitMap;
  }
/**
 * Sustituir el bitmap por otro
 * @param theBitMap
 * @return el anterior bitmap
 */
  public int setBitMap(int theBitMap) {
    // Returns the replaced value so the caller can restore it.
    int prevbitMap = this.bitMap;
    this.bitMap = theBitMap;
    return prevbitMap;
  }

/**
 * Crea una combinación con otro objeto de tipo BaseBitMap
 */
  public void incorporateBitMapInfo(BaseBitMap otherFlags) {
    // Only this map changes; otherFlags is only read, and a null argument throws
    // NullPointerException.
    this.bitMap |= otherFlags.getBitMap();  // |= --> aplica un OR (un bit estará a 1 si el mismo bit lo está en cualquiera de los dos mapas)
  }
/////////////////////////////////////////////////
//                                             //
//              MANEJO DE BITS                 //
//                                             //
/////////////////////////////////////////////////
/**
 * Devuelve si un bit determinado esta activo
 * @param bitIndex indice (de 0 a 30)
 * @return true si el bit indicado esta a true, false en caso contrario
 */
  protected boolean getBit(int bitIndex) {
    // Index i reads int bit 30 - i: index 0 reads bit 30, index 30 reads bit 0.
    return NumberUtils.getBit(this.bitMap,
                              Integer.SIZE -1 - bitIndex - 1/* los índices se suben al revés, es decir: 31-i-1 */);
  }
/**
 * Cambia un bit a true
 * @param bitIndex
 */
  protected void setBit(int bitIndex) {
    // Same index-to-bit mapping as getBit, so getBit with the same index reads back what is set
    // here.
    this.bitMap =  NumberUtils.setBit(this.bitMap,
                                      Integer.SIZE - 1 - bitIndex - 1/* los índices se suben al revés, es decir: 31-i-1 */);
  }
/**
 * Pone a false un bit
 * @param bitIndex
 */
  protected void clearBit(int bitIndex) {
    this.bitMap = NumberUtils.clearBit(this.bitMap,
                                       Integer.SIZE - 1 - bitIndex - 1/* los índices se suben al revés, es decir: 31-i-1 */);
  }
///////////////////////////////////////////////////////////////////////////////
//                                                                           //
//                  MOSTRAR INFORMACION DE DEBUG                             //
//                                                                           //
///////////////////////////////////////////////////////////////////////////////
  public String composeDebugInfo() {
    StringBuffer sb = new StringBuffer();
    // Integer.toBinaryString drops leading zeros, so this part varies in length and does not line
    // up with the table below; a negative map shows all 32 digits.
    sb.append("Mapa de bits: " + this.bitMap + " : " + Integer.toBinaryString(this.bitMap) + "\r\n");

    String currBitStr = "";
    for (int i=0; i<= 30; i++) {
      // Right-aligns each index to two characters: "  5" becomes " 5" and "  30" becomes "30".
      currBitStr = "  " + String.valueOf(i);
      sb.append( currBitStr.substring(currBitStr.length() - 2) + "|");
    }
    sb.append("\r\n");
    for (int i=0; i<= 30; i++) {
      // Each bit is printed under its own index from the header row.
      currBitStr = (this.getBit(i) ? " 1" : " 0");
      sb.append( currBitStr.substring(currBitStr.length() - 2) + "|");
    }
    sb.append("\r\n");
    return sb.toString();
  }

///////////////////////////////////////////////////////////////////////////////
//                                                                           //
//                     toString OVERRIDE                                     //
//                                                                           //
///////////////////////////////////////////////////////////////////////////////
/**
 * Vuelca a texto el contenido del bitmap como una cadena binaria de 31 caracteres,
 * desde el indice 0 hasta el 30
 */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    // Character i of the result is index i, so the string reads from int bit 30 down to bit 0.
    for (int i=0; i<= 30; i++) sb.append((this.getBit(i) ? "1" : "0"));
    return sb.toString();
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

        // 32 digits with a leading 0 keep parseInt within a positive int; a 32-digit string
        // starting with 1 would throw NumberFormatException.
        String strMap = "01100000100000000000000000000011";
        int map = Integer.parseInt(strMap,2);
        R01FLog.to("r01f.test").info(Integer.toString(map));

        // String character i+1 is index i here: indexes 0, 1, 7, 29 and 30 are set, and 2 and 8
        // are not.
        BaseBitMap bbm = new BaseBitMap(map);
        R01FLog.to("r01f.test").info(bbm.composeDebugInfo());


        R01FLog.to("r01f.test").info("0 > " + bbm.getBit(0) );
        R01FLog.to("r01f.test").info("1 > " + bbm.getBit(1) );
        R01FLog.to("r01f.test").info("3 > " + bbm.getBit(2) );
        R01FLog.to("r01f.test").info("8 > " + bbm.getBit(8) );        
        R01FLog.to("r01f.test").info("29> " + bbm.getBit(29) );
        R01FLog.to("r01f.test").info("30> " + bbm.getBit(30) );
      }
      long t2 = System.currentTimeMillis();
      // (t2-t1)/1000 is integer division, so anything under a second shows 0 sg.
      R01FLog.to("r01f.test").info( "\r\n\r\nTime Elapsed: " + (t2-t1)/1000 +"sg - " + (t2-t1) + "msg" );
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
