package n38c.exe;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * STAND-IN for the client of the XLNets sign-in service (not the real client): it answers from XML files
 * in the folder named by the system property {@value #DIR_PROPERTY}:
 * <ul>
 * <li>{@code sesion.xml}: the session document of the user the stand-in knows;</li>
 * <li>{@code personas.xml}: persons, one {@code elemento subtipo="n38persona"} each, with a {@code uid} parameter (optional);</li>
 * <li>{@code [OID].xml}: the document of each function or object type OID;</li>
 * <li>{@code app-[appCode].xml}: the session document of an application (see {@link n38a.exe.N38APISesion}).</li>
 * </ul>
 * A request is signed in when it carries the cookie {@value #COOKIE} whose value is the {@code login} of
 * {@code sesion.xml} (the example's login page sets it). Otherwise the session document has no session
 * UID and the other calls fail. The stand-in grants nothing by itself: what the files hold is the answer.
 */
public class N38API {
	public static final String DIR_PROPERTY = "n38api.dir";
	public static final String COOKIE = "N38SESION";

	private final Document _sesion;

	/** The session of the user who signed in with the request's cookie, if any */
	public N38API(final HttpServletRequest request) throws Exception {
		Document sesion = load("sesion.xml");
		String login = null;
		if (request.getCookies() != null) {
			for (Cookie c : request.getCookies()) if (COOKIE.equals(c.getName())) login = c.getValue();
		}
		_sesion = login != null && login.equals(param(sesion.getDocumentElement(),"login")) ? sesion : null;
	}
	/** A session already obtained, such as an application's */
	public N38API(final Document appSession) {
		_sesion = param(appSession.getDocumentElement(),"uidsesion") != null ? appSession : null;
	}
	/** The session document; without a signed-in session, one with no session UID */
	public Document n38ItemSesion() throws Exception {
		if (_sesion != null) return _sesion;
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element elementos = doc.createElement("elementos");
		elementos.setAttribute("tipo","n38ItemSesion");
		doc.appendChild(doc.createElement("n38")).appendChild(elementos);
		return doc;
	}
	/** The persons of personas.xml matching a filter "uid=[value]"; null without the file */
	public Document n38ItemObtenerPersonas(final String filter) throws Exception {
		_checkSession();
		if (!new File(System.getProperty(DIR_PROPERTY),"personas.xml").isFile()) return null;
		Document doc = load("personas.xml");
		String uid = filter.substring(filter.indexOf('=') + 1);
		NodeList elems = doc.getElementsByTagName("elemento");
		for (int i=elems.getLength() - 1;i>=0;i--) {
			Element e = (Element)elems.item(i);
			if (!uid.equals(param(e,"uid"))) e.getParentNode().removeChild(e);
		}
		return doc;
	}
	/** The document of a function */
	public Document n38ItemObtenerAutorizacion(final String functionOid) throws Exception {
		_checkSession();
		return load(functionOid + ".xml");
	}
	/** The document of an object type with its instances */
	public Document n38ItemSeguridad(final String objectTypeOid) throws Exception {
		_checkSession();
		return load(objectTypeOid + ".xml");
	}
	private void _checkSession() {
		if (_sesion == null) throw new IllegalStateException("N38API stand-in: no signed-in session");
	}
	/** Parses a file of the folder; a missing file throws */
	public static Document load(final String fileName) throws Exception {
		String dir = System.getProperty(DIR_PROPERTY);
		if (dir == null) throw new IllegalStateException("N38API stand-in: system property " + DIR_PROPERTY + " not set");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
		return factory.newDocumentBuilder().parse(new File(dir,fileName));
	}
	/** First value of a parameter anywhere below the element */
	private static String param(final Element elem,final String id) {
		NodeList params = elem.getElementsByTagName("parametro");
		for (int i=0;i<params.getLength();i++) {
			Element p = (Element)params.item(i);
			if (!id.equals(p.getAttribute("id"))) continue;
			NodeList valores = p.getElementsByTagName("valor");
			Node v = valores.getLength() > 0 ? valores.item(0) : null;
			return v != null ? v.getTextContent().trim() : null;
		}
		return null;
	}
}
