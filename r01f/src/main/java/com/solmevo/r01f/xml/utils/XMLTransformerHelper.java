/*
 * Runs an XSLT stylesheet over an XML document through the JAXP TransformerFactory and writes
 * whatever output the stylesheet defines to a caller's stream. applyXSLtoXML wraps the three
 * streams as a JAXP source, source and result. It compiles the stylesheet into a Transformer,
 * passes each entry of an optional Properties as a stylesheet parameter and runs the transform. It
 * then closes all three streams, whether the transform succeeded or not. The main method drives
 * one run over a sample search-response document and logs the result and the elapsed time.
 */
package com.solmevo.r01f.xml.utils;

import com.solmevo.r01f.file.ResourcesLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilidades para transformar un conjunto XSL-XML a un XML (o HTML) de salida 
 */
public class XMLTransformerHelper {

	/////////////////////////////////////////////////////////////////////////////////////////
	//	LOGGING
    /////////////////////////////////////////////////////////////////////////////////////////
	private static final Logger log = LoggerFactory.getLogger(XMLTransformerHelper.class);

	/////////////////////////////////////////////////////////////////////////////////////////
	//	TRANSFORM
    /////////////////////////////////////////////////////////////////////////////////////////	
	/**
	 * Aplica el XSL definido en el inputstream xslIs al XML definido en el inputstream xmlIs
	 * en el outputstream xmlOut (pueda que sea HTML, PDF, etc ya que el XSL es el encargado de
	 * definir la salida)
	 * @param xmlIs InputStream con el XML a trasnformar
	 * @param xslIs InputStream con la definición de la transformación a aplicar
	 * @param transformerParams
	 * @param xmlOut OutputStream con el resultado de aplicar la transformación XSL al XML
	 * @throws TransformerException
	 */
	public static void applyXSLtoXML(final InputStream xmlIs,
									 final InputStream xslIs,
									 final Properties transformerParams,
									 final OutputStream xmlOut) throws TransformerException {
		// The streams are wrapped before the try so the finally block can still reach and close
		// them through the sources and result when compiling the stylesheet fails.
		StreamSource xslSrc = new StreamSource(xslIs);
		StreamSource xmlSrc = new StreamSource(xmlIs);
		StreamResult xmlDst = new StreamResult(xmlOut);

		try {
			// [1] - Create the TransformerFactory and set the stylesheet
			TransformerFactory tranformerFactory = TransformerFactory.newInstance();
			// A new factory and Transformer are built on every call, so the stylesheet is compiled
			// each time. A malformed stylesheet fails here with TransformerConfigurationException,
			// before any parameter is set or any input is read.
			Transformer transformer = tranformerFactory.newTransformer(xslSrc);
			
			// [2] - Set de parametros a usar en las sustituciones de la hoja XSL
			if (transformerParams != null) {
				// Each key becomes a global stylesheet parameter name and its value the parameter
				// value, e.g. queryText=gobierno. Keys and values are cast to String, so every
				// entry must be a String; any other entry fails with ClassCastException, which
				// none of the catch blocks handle. A null Properties skips this step.
				Iterator it = transformerParams.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry me = (Map.Entry)it.next();
					transformer.setParameter((String)me.getKey(),
							   		  	     (String)me.getValue());
				}
			}
			
			// [3] - Transformar
			transformer.transform(xmlSrc,xmlDst);

		} catch (TransformerConfigurationException tfCfgEx) {
			// Configuration failures are printed to standard output and rethrown wrapped in a
			// TransformerException. Errors raised by transform itself are not caught here and
			// propagate unchanged through the throws clause.
			tfCfgEx.printStackTrace(System.out);
			throw new TransformerException(tfCfgEx);
		} catch (TransformerFactoryConfigurationError tfCfgErr) {
			// TransformerFactoryConfigurationError is an Error, not an exception, so wrapping it
			// turns a failed factory lookup into the checked TransformerException that callers
			// already handle.
			tfCfgErr.printStackTrace(System.out);
			throw new TransformerException(tfCfgErr);
			
		} finally {
			try {
				// Runs on success and failure alike, so the caller's streams are closed on return
				// and must not be reused. A null stream passed in shows up here as a null
				// getInputStream or getOutputStream and is skipped. All closes share one try, so
				// an exception from an earlier close skips the later ones and is printed rather
				// than rethrown.
				if (xmlSrc != null && xmlSrc.getInputStream() != null) xmlSrc.getInputStream().close();
				if (xslSrc != null && xslSrc.getInputStream() != null) xslSrc.getInputStream().close();
				if (xmlDst != null && xmlDst.getOutputStream() != null) {
					// The output is flushed before it is closed so that buffered bytes reach the
					// destination.
					xmlDst.getOutputStream().flush();
					xmlDst.getOutputStream().close();
				}
			} catch (Exception ex) {
				ex.printStackTrace(System.out);
			}
		}
	}	
	
	/////////////////////////////////////////////////////////////////////////////////////////
	//  MAIN
	/////////////////////////////////////////////////////////////////////////////////////////
	public static void main(final String[] args) {
		try {
			long t1 = System.currentTimeMillis();

			// testTimes sets how many transforms run back to back, so raising it makes the logged
			// time a total over repeated runs.
			int testTimes = 1;
			for (int times=0; times < testTimes; times++) {
				// [1] - XSL y XML de prueba
				String xslDecorator = "D:/tools/workspaces/r01/r01hClasses/html/AVComun/SearchResult/xsl/r01gFullTextSearchResult.xsl";
				String xml = "<?xml version='1.0' encoding='ISO-8859-1' ?><autnresponse xmlns:autn='http://schemas.autonomy.com/aci/'><action>QUERY</action><response>SUCCESS</response><responsedata><autn:numhits>10</autn:numhits><autn:totalhits>632</autn:totalhits><autn:hit><autn:reference>/.iwmnt/euskadi/main/r01_ehu_des/WORKAREA/wr01_ehu1/memoria/memoria_profesorado/es_mem_prof/adjuntos/Memoria_Academica_Curso_2004-05.pdf</autn:reference>   <autn:section>9</autn:section>  <autn:weight>88.15</autn:weight>        <autn:links>GOBIERNO</autn:links>   <autn:database>gestion_euskadi_db</autn:database>       <autn:title>Memoria 2004-2005</autn:title></autn:hit><autn:hit>     <autn:reference>/.iwmnt/euskadi/main/r01_ehu_des/WORKAREA/wr01_ehu1/organo/ccqss_organos_gobierno/es_organos/organos_de_gobierno.html</autn:reference>      <autn:section>0</autn:section>  <autn:weight>83.82</autn:weight>        <autn:links>GOBIERNO</autn:links>   <autn:database>gestion_euskadi_db</autn:database>       <autn:title>ÓRGANOS DE GOBIERNO El Gobierno de la Facultad en cuanto ...</autn:title></autn:hit><autn:hit>  <autn:reference>/.iwmnt/euskadi/main/r01_ehu_des/WORKAREA/wr01_ehu1/normativa/vg_consejosocial_reglamento_re/eu_regla/adjuntos/LOU21dic2001.pdf</autn:reference>    <autn:section>20</autn:section> <autn:weight>83.82</autn:weight>    <autn:links>GOBIERNO</autn:links>       <autn:database>gestion_euskadi_db</autn:database>       <autn:title>Page 1 463 El Pleno del Congreso de los Diputados, ...</autn:title></autn:hit><autn:hit>        <autn:reference>/.iwmnt/euskadi/main/r01_ehu_des/WORKAREA/wr01_ehu1/normativa/vg_consejosocial_reglamento_re/es_regla/adjuntos/LOU21dic2001.pdf</autn:reference>    <autn:section>20</autn:section>     <autn:weight>83.82</autn:weight>        <autn:links>GOBIERNO</autn:links>       <autn:database>gestion_euskadi_db</autn:database>   <autn:title>Page 1 463 El Pleno del Congreso de los Diputados, ...</autn:title></autn:hit><autn:hit>    <autn:reference>/.iwmnt/euskadi/main/r01_ehu_des/WORKAREA/wr01_ehu1/memoria/memoria_profesorado/es_mem_prof/adjuntos/Memoria_Academica_Curso_2004-05.pdf</autn:reference>       <autn:section>8</autn:section>  <autn:weight>82.29</autn:weight>        <autn:links>GOBIERNO</autn:links>   <autn:database>gestion_euskadi_db</autn:database>       <autn:title>Memoria 2004-2005</autn:title></autn:hit><autn:hit> <autn:reference>http://www.contenidos.example/contenidos/contratacion/k282006/eu_k282006/adjuntos/PLEGU TEKNIKOA ERDERAZ.doc</autn:reference>  <autn:section>3</autn:section>  <autn:weight>80.89</autn:weight>        <autn:links>GOBIERNO</autn:links>       <autn:database>euskadi_db</autn:database>   <autn:title>Lehiaketa Publikoa, esparru sozioekonomiko pribatuko jarduera-eremuetan ohikoak diren euskarazko eta elebidun testu eta agiri-dokumentuen banku telematikoa sortzeko.</autn:title></autn:hit><autn:hit> <autn:reference>http://www.contenidos.example/contenidos/contratacion/km_2006_080/eu_2006_080/adjuntos/PBT.DOC</autn:reference>    <autn:section>3</autn:section>      <autn:weight>80.89</autn:weight>        <autn:links>GOBIERNO</autn:links>       <autn:database>euskadi_db</autn:database>   <autn:title>Bilboko Bizkaia Plaza eraikinean segurtasun eta kontrol-sistemak eskuratu eta instalatzea</autn:title></autn:hit><autn:hit>     <autn:reference>http://www.contenidos.example/contenidos/contratacion/13a_06_mejoracalidad_aire/eu_15035/adjuntos/tecnicas13a_06.doc</autn:reference>      <autn:section>4</autn:section>  <autn:weight>80.89</autn:weight>        <autn:links>GOBIERNO</autn:links>   <autn:database>euskadi_db</autn:database>       <autn:title>PLIEGO DE PRESCRIPCIONES TÉCNICAS PARA LA ELABORACIÓN DE PLANES DE ...</autn:title></autn:hit><autn:hit>        <autn:reference>http://www.contenidos.example/contenidos/contratacion/13a_06_mejoracalidad_aire/es_15035/adjuntos/tecnicas13a_06.doc</autn:reference>      <autn:section>4</autn:section>  <autn:weight>80.89</autn:weight>    <autn:links>GOBIERNO</autn:links>       <autn:database>euskadi_db</autn:database>       <autn:title>PLIEGO DE PRESCRIPCIONES TÉCNICAS PARA LA ELABORACIÓN DE PLANES DE ...</autn:title></autn:hit><autn:hit>        <autn:reference>/.iwmnt/euskadi/main/r01_ehu_des/WORKAREA/wr01_ehu1/informacion/vg_consejosocial_presentacion_/es_presen/presen_orga.html</autn:reference>  <autn:section>0</autn:section>      <autn:weight>80.89</autn:weight>        <autn:links>GOBIERNO</autn:links>       <autn:database>gestion_euskadi_db</autn:database>   <autn:title>ÓRGANOS DE GOBIERNO RECTOR CONSEJO DE DIRECCIÓN JUNTA DE GOBIERNO ...</autn:title></autn:hit><autn:warning>The language type provided has not been set in configuration, and so the default will have been used</autn:warning><autn:warning>At least one of the fields on which a combine operation has been requested does not exist</autn:warning></responsedata></autnresponse>";
				Properties props = new Properties();
				props.setProperty("contentsPageUrl", "/url de la pagina/");
				props.setProperty("language",		 "es");
				props.setProperty("queryText", 		 "gobierno");
				// [2] - Transformar
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The sample is encoded as ISO-8859-1 bytes so they match the encoding its
				// declaration names and accented characters decode as written. The three
				// properties reach the stylesheet as parameters. Closing a ByteArrayOutputStream
				// has no effect, so out can still be read after applyXSLtoXML closes it.
				applyXSLtoXML(new ByteArrayInputStream(xml.getBytes("ISO-8859-1")),
							  ResourcesLoader.getResourceFileAsStream(xslDecorator),props,
						      out);
				// [3] - La salida
				log.debug(new String(out.toByteArray()));
			}

			long t2 = System.currentTimeMillis();			
			// The first figure is whole seconds by integer division, so a 1530 ms run logs as 1sg
			// - 1530msg.
			log.debug("\r\n\r\nTime Elapsed: " + ((t2-t1)/1000) + "sg - " + (t2-t1) + "msg");
			
		} catch (Exception ex) {
			// Any failure, including the checked encoding and transform exceptions, is printed
			// with its stack trace and main returns normally.
			ex.printStackTrace();
		}
	}	
}
