/*
 * Renders the xtags test pages in Jetty and checks their HTML, then drives the RPC and search
 * pages by posting what their scripts would send. The server starts once for the class and stops
 * after it. The helper keeps the session cookie, so later requests reach the same session. Each
 * RPC post carries the RPCToken field of the page before it, so the calls are chained.
 */
package com.solmevo.r01f.taglibs.xtags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

	/**
	 * Checks each fragment on its own, so a failure names the missing fragment and prints the
	 * whole page.
	 */
	private static void assertHas(String html, String... parts) {
		for (String part : parts) assertTrue(part + " missing in:\n" + html, html.contains(part));
	}

	@Test
	public void formControlsAndScript() throws Exception {
		String html = pages.get("/form.jsp");
		// The expected HTML covers escaping of &, <, > and quotes in values, and ids built from
		// the section path and field name. It also covers the script functions generated to read
		// and clear the section.
		assertHas(html, "<div id=\"cliente\">",
				"<input type=\"text\" id=\"cliente/nombre\" name=\"nombre\" value=\"Ane &amp; &lt;Co&gt;\" onclick=\"alert(&quot;hola&quot;)\"/>",
				"<textarea id=\"cliente/notas\" name=\"notas\" rows=\"2\">texto", "name=\"obs\">v</textarea>",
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
		// Equal output on the second request shows that no state carries over from the first
		// render.
		assertEquals(html, pages.get("/form.jsp"));
	}

	@Test
	public void tabs() throws Exception {
		String html = pages.get("/tabs.jsp");
		assertHas(html, "<a id='menuDatosDos' class='r01TabsMenuOptHigh' href='#' onClick='oTabsDatos.selectTab(\"Dos\")'>Dos</a>",
				"<tr id='tabDatosTres'><td>Tercer panel</td></tr>",
				"var oTabsDatos = new Tabs('Datos','Uno','Dos','Tres');", "oTabsDatos.selectTab('Uno');");
	}

	/** The value of the hidden field of that name in a page. */
	private static String field(String html, String name) {
		// Matches single-quoted name and value attributes, as the RPC pages write them, and fails
		// the test when the field is absent.
		Matcher m = Pattern.compile("name='" + name + "' value='([^']*)'").matcher(html);
		assertTrue(name + " missing in:\n" + html, m.find());
		return m.group(1);
	}

	@Test
	public void rpcFormSendsItsCallAndShowsTheResultPage() throws Exception {
		String html = pages.get("/rpc.jsp");
		assertHas(html, "<form name='RPCForm' action='rpc' method='post'>", "<input type='hidden' name='xmlRPC' value=''/>",
				"<input type='hidden' name='xmlRPCProtocolData' value=''/>", "<input type='hidden' name='thread' value='t1'/>",
				"var oRPCForm = new RPCForm('RPCForm');", "oRPCForm.addProtocolData('canal','web');",
				"var rpcCallBusqueda = new RPC('busqueda');", "var fSaludo = new FunctionElement('saludo');",
				"var pNombre = new Parameter('nombre','String','Ane');", "var pVeces = new Parameter('veces','int','2');",
				"fSaludo.addParam(pVeces);", "rpcCallBusqueda.addFunction(fSaludo);", "oRPCForm.sendRPCCall(rpcCallBusqueda);");
		// what the page's script sends on load
		String result = pages.post("/rpc", "xmlRPC", "<rpcCall module='busqueda'><function name='saludo'><param name='nombre' type='String'>Ane</param>"
				+ "<param name='veces' type='int'>2</param></function></rpcCall>", "xmlRPCProtocolData", "<Map><canal>web</canal></Map>",
				"thread", "t1", "RPCToken", field(html, "RPCToken"));
		// With veces set to 2 the greeting is repeated twice, followed by the protocol-data value
		// and the thread name. The thread field is passed on to the result page.
		assertHas(result, "<p id=\"resultado\">Hola Ane Hola Ane (web, t1)</p>", "<input type='hidden' name='thread' value='t1'/>");
	}

	/**
	 * Posts one call to module busqueda with the fixed searchID busqueda01 plus extra parameter
	 * XML. The token must come from the page the call acts upon.
	 */
	private static String call(String token, String function, String params) throws Exception {
		return pages.post("/rpc", "xmlRPC", "<rpcCall module='busqueda'><function name='" + function + "'>"
				+ "<param name='searchID' type='String'>busqueda01</param>" + params + "</function></rpcCall>", "RPCToken", token);
	}

	/** Each of the eight items is on the page once when listed, else not at all. */
	private static void assertRows(String html, String items) {
		for (int i = 1; i <= 8; i++) {
			// Splitting on newline, name and \r counts only lines that hold exactly that name. For
			// example, one occurrence splits the page into two parts, giving 1.
			int n = html.split("\nItem " + i + "\r").length - 1;
			assertEquals("Item " + i + " in:\n" + html, items.contains("" + i) ? 1 : 0, n);
		}
	}

	@Test
	public void searchMovesThroughItsPages() throws Exception {
		// Eight items at three a page give three pages, 1-3, 4-6 and 7-8, and the first page has
		// no previous link.
		String page = call(field(pages.get("/search.jsp"), "RPCToken"), "search", "<param name='params' type='String'>abc</param>");
		assertHas(page, "var oSrchBuscador = new SearchNav(oRPCForm,'busqueda','busqueda01');", "<td>&nbsp;</td>\r\n<td colspan='1'>\r\nNombre\r\n</td>\r\n<td colspan='1'>\r\nEnlace\r\n</td>", "\nitem.jsp?n=3\r",
				"Se han encontrado 8 resultados para:", "texto LIKE abc<br/>", "Página 1 de 3", "Resultados 1 a 3",
				"<td class='r01ftSearchResultNumber' rowSpan='2'>1</td>", "<a href=\"item.jsp?n=3\" style='text-decoration: none;'>",
				"<font color='black'>1</font>", "<a href='JavaScript:oSrchBuscador.pg(3)' class='r01ftSearchNavBarBookMark'>3</a>",
				"<a href='JavaScript:oSrchBuscador.nextPg()' class='r01ftSearchNavBarBookMark'>Siguiente</a>");
		assertFalse(page.contains("prevPg()"));
		assertRows(page, "123");
		// Every navigation call uses the token of the page just returned.
		page = call(field(page, "RPCToken"), "buscadorNextPg", "");
		assertHas(page, "Página 2 de 3", "Resultados 4 a 6", "oSrchBuscador.prevPg()", "oSrchBuscador.nextPg()");
		assertRows(page, "456");
		// Jumps straight to the last page, which holds only 7 and 8 and has no next link; stepping
		// back then lands on page 2.
		page = call(field(page, "RPCToken"), "buscadorPg", "<param name='page' type='int'>3</param>");
		assertHas(page, "Página 3 de 3", "Resultados 7 a 8", "<td class='r01ftSearchResultNumber' rowSpan='2'>8</td>");
		assertFalse(page.contains("nextPg()"));
		assertRows(page, "78");
		page = call(field(page, "RPCToken"), "buscadorPrevPg", "");
		assertRows(page, "456");
	}

	@Test
	public void searchThatFindsNothingShowsNoPages() throws Exception {
		// The text zzz makes the executor build no rows, so neither a result range nor page links
		// may appear.
		String page = call(field(pages.get("/search.jsp"), "RPCToken"), "search", "<param name='params' type='String'>zzz</param>");
		assertHas(page, "Se han encontrado 0 resultados");
		assertFalse(page, page.contains("Resultados 1") || page.contains(".pg("));
	}
}
