package com.solmevo.r01f.xml.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.Test;

import com.solmevo.r01f.util.BrokenRules;
import com.solmevo.r01f.util.XMap;
import com.solmevo.r01f.util.multimedia.FLVHeader;
import com.solmevo.r01f.xmlbuilder.XMLNode;

public class XMLToolsTest {
	@Test
	public void prettyPrintIndentsTheTags() throws Exception {
		String out = XMLUtils.getTagFormatedXML("<a><b>1</b><c/></a>","UTF-8");
		assertEquals("<a>\n  <b>1</b>\n  <c/>\n</a>",out.trim().replace("\r\n","\n"));
		assertEquals("<a>Año café</a>",XMLUtils.getTagFormatedXML("<a>Año café</a>","UTF-8").trim());
		assertEquals("<a>€</a>",XMLUtils.getTagFormatedXML("<?xml version=\"1.0\"?><a>€</a>","UTF-8").trim());
	}
	@Test
	public void transformerAppliesAnXslWithParameters() throws Exception {
		String xsl = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				   + "<xsl:output method='text'/><xsl:param name='greet'/>"
				   + "<xsl:template match='/'><xsl:value-of select='$greet'/>, <xsl:value-of select='/p/@name'/></xsl:template>"
				   + "</xsl:stylesheet>";
		Properties params = new Properties();
		params.setProperty("greet","Hello");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLTransformerHelper.applyXSLtoXML(new ByteArrayInputStream("<p name='Ann'/>".getBytes(StandardCharsets.UTF_8)),
										   new ByteArrayInputStream(xsl.getBytes(StandardCharsets.UTF_8)),
										   params,out);
		assertEquals("Hello, Ann",out.toString("UTF-8"));
	}
	@Test
	public void xmlNodeBuildsNestedXml() {
		XMLNode root = new XMLNode("order");
		root.addAttribute("id","7");
		XMLNode line = new XMLNode("line","two");
		root.addSubNode(line);
		root.addSubNode(new XMLNode("empty"));
		assertEquals("<order id='7'><line>two</line><empty/></order>",root.toString().replace('"','\''));
	}
	@Test
	public void xmapAndBrokenRulesToXmlAndBack() {
		XMap map = new XMap();
		map.put("name","Ann");
		map.put("city","Bilbao");
		XMap back = new XMap(map.toXML());
		assertEquals("Ann",back.get("name"));
		assertEquals("Bilbao",back.get("city"));
		assertEquals(2,back.size());
		assertEquals("Ann",new XMap("<map>\n  <name>Ann</name>\n</map>").get("name"));	// indented

		BrokenRules rules = new BrokenRules();
		rules.addBrokenRule(1,"campo obligatorio");
		rules.addBrokenRule(2,null,"eremua");
		BrokenRules rulesBack = new BrokenRules(rules.toXML());
		assertEquals(2,rulesBack.size());
		assertEquals("#1# >> campo obligatorio :: ",rulesBack.get(0).toString());
		assertEquals("#2# >>  :: eremua",rulesBack.get(1).toString());
		rules = new BrokenRules("<?xml version='1.0' encoding='ISO-8859-1'?><brokenRules><brokenRule code='3'><castellano>año</castellano></brokenRule></brokenRules>");
		assertEquals("#3# >> año :: ",rules.get(0).toString());
	}
	@Test
	public void flvHeaderReadsTheMetadata() throws IOException {
		ByteArrayOutputStream flv = new ByteArrayOutputStream();
		flv.write("FLV\u0001\u0005\u0000\u0000\u0000\u0009onMetaData".getBytes(StandardCharsets.ISO_8859_1));
		_number(flv,"duration",125.7);
		_number(flv,"width",320);
		_number(flv,"height",240);
		flv.write("\u0000\u0008mimetype\u0002\u0000\u0009video/flv".getBytes(StandardCharsets.ISO_8859_1));
		flv.write(new byte[128]);
		_number(flv,"framerate",25);	// past the first 128 bytes
		flv.write(new byte[16]);
		byte[] bytes = flv.toByteArray();
		FLVHeader header = new FLVHeader();
		// a stream whose first read gives 20 bytes
		assertTrue(header.parseHeader(new SequenceInputStream(new ByteArrayInputStream(bytes,0,20),new ByteArrayInputStream(bytes,20,bytes.length))));
		assertEquals("02:05",header.getDuration());
		assertEquals(320,header.getWidth(),0);
		assertEquals(240,header.getHeight(),0);
		assertTrue(header.getMimeType().startsWith("video/flv"));
		assertEquals(25,header.getFrameRate(),0);
		assertEquals(-1,header.getFileSize(),0);
	}
	private static void _number(final ByteArrayOutputStream out,final String name,final double value) throws IOException {
		out.write(0);
		out.write(name.length());
		out.write(name.getBytes(StandardCharsets.ISO_8859_1));
		out.write(0);
		out.write(ByteBuffer.allocate(8).putDouble(value).array());
	}
}
