package com.solmevo.r01f.mapping.test;

import com.solmevo.r01f.xml.marshalling.XOManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * Clase para probar el gestor de mapeos.
 */
public class Test {

	public static void main(String[] args) {
		try{
			/* De xml a Objecto  Java */
			System.out.println("De xml a objeto .");

			/* Generar un objeto originario de un xml.
			 */
			/* Usa el fichero de mapeo indicado y la clase Node de este paquete. */
			String mapFileName = "d:\\aplic\\r01\\html\\datos\\r01XMLObjMapFile.xml";
			/* NODO ROOT */
			String testXMLFileName = "d:\\aplic\\r01\\html\\datos\\r01XMLObjTest.xml";
			// The XML file is parsed into a Node through the mapping file. If reading fails,
			// _loadFile returns "" and that empty text is still passed to the mapper.
			Node nodo = (Node) XOManager.getObject(mapFileName, _loadFile(testXMLFileName));
			System.out.println("El nombre del objeto es  :" + nodo.name);

						
			/* De objecto Java a xml */
			System.out.println("De objeto a xml.");

			// The same mapping file is used in reverse, so the output should round-trip the input.
			String xmlFromObj = XOManager.getXML(mapFileName, nodo);
			System.out.println("El fichero generado por el  XMLManagere es el :" + xmlFromObj);

			/* Probar El CSSManager */
			System.out.println("Prueba de CSSManager .");
			HashMap variables = new HashMap();
			String cssbase = "D://aplic//r01//html//utilEjie//styles//r01calendar.css";

			variables.put("miFuente", "xx.com");
			variables.put("miColor", "red.com");
			variables.put("miTam", "big.com");
		}
		catch(Exception ex){
			System.out.println("Exception : " + ex.toString());
		}		
	}

	public static String _loadFile(String filePath) {
		BufferedReader reader = null;
		try{
			reader = new BufferedReader(new FileReader(filePath));
			StringBuffer sb = new StringBuffer();
			// Lines are joined without separators. For example, "<a>" and "<b/>" become "<a><b/>".
			for (String line = reader.readLine(); line != null;line = reader.readLine())
				sb.append(line);
			return sb.toString();
		}catch( IOException ioEx ){
			System.out.println("Error de IO: " + ioEx.toString());
			// On a read error the message is printed and "" is returned instead of throwing.
			return "";
		}finally{
			if (reader != null) {
				try{
					reader.close();
				}catch( IOException closeEx ){
				}
			}
		}
	}	
}
