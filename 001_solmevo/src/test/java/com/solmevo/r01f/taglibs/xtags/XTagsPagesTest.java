package com.solmevo.r01f.taglibs.xtags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Pages that use the xtags, rendered by Jetty's JSP engine.
 */
public class XTagsPagesTest {
	private static JspPages pages;

	@BeforeClass
	public static void start() throws Exception {
		pages = new JspPages("/xtags");
	}

	@AfterClass
	public static void stop() throws Exception {
		pages.server.stop();
	}

	private static void assertHas(String html, String... parts) {
		for (String part : parts) assertTrue(part + " missing in:\n" + html, html.contains(part));
	}

	@Test
	public void formControlsAndScript() throws Exception {
		String html = pages.get("/form.jsp");
		assertHas(html, "<div id=\"cliente\">",
				"<input type=\"text\" id=\"cliente/nombre\" name=\"nombre\" value=\"Ane &amp; &lt;Co&gt;\"/>",
				"<textarea id=\"cliente/notas\" name=\"notas\" rows=\"2\">texto",
				"<input type=\"password\" id=\"cliente/clave\"",
				"<input type=\"hidden\" id=\"cliente/oid\" name=\"oid\" value=\"7\"/>",
				"showCalendar2('anchrcliente/alta','cast',gE(getParentSection(this,'cliente'),'cliente/alta'),false,5,3,2024)",
				"<img src=\"/r01fStatic/images/r01calendario.gif\"",
				"<option value=\"20\" selected=\"selected\">Gipuzkoa</option>",
				"<input type=\"checkbox\" id=\"cliente/aficiones/element\" name=\"element\" value=\"m\" checked/>",
				"var oEditorcliente_cv = new Editor('cliente/cv');",
				"/r01fStatic/images/r01HTMLEditorToolbar.gif",
				"<input type=\"text\" id=\"cliente/direcciones/direccion/calle\" name=\"calle\" value=\"Kalea 2\"/>",
				"cliente.addAttribute( new XMLAttribute(\"oid\",oXTagCliente.getElement(\"cliente/oid\")) );",
				"cliente.addNode( new XMLNode(\"cv\",\"<![CDATA[\" + oEditorcliente_cv.getHTML() + \"]]>\") );",
				"getNodeListFromDivs(oXTagCliente.getElementList(\"cliente/direcciones\",\"cliente/direcciones/direccion\"),\"direcciones\",\"getDireccion\")",
				"oCtrlValue = oXTagCliente.getElement(\"cliente/nombre\");",
				"return getCliente(gE('cliente'));", "clearCliente(gE('cliente'));");
	}

	@Test
	public void reusedTagHandlersKeepTheirOwnNames() throws Exception {
		// two sibling texts share one pooled handler; a second request reuses all handlers
		String html = pages.get("/form.jsp");
		assertHas(html, "<input type=\"text\" id=\"cliente/telefono\" name=\"telefono\" value=\"\"/>",
				"cliente.addNode( new XMLNode(\"telefono\",oXTagCliente.getElement(\"cliente/telefono\")) );");
		assertEquals(html, pages.get("/form.jsp"));
	}

	@Test
	public void tabs() throws Exception {
		String html = pages.get("/tabs.jsp");
		assertHas(html, "<a id='menuDatosDos' class='r01TabsMenuOptHigh' href='#' onClick='oTabsDatos.selectTab(\"Dos\")'>Dos</a>",
				"<tr id='tabDatosTres'><td>Tercer panel</td></tr>",
				"var oTabsDatos = new Tabs('Datos','Uno','Dos','Tres');", "oTabsDatos.selectTab('Uno');");
	}
}
