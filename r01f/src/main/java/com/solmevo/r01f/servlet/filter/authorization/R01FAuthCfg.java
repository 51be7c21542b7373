package com.solmevo.r01f.servlet.filter.authorization;

import com.solmevo.r01f.util.StringBilingue;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Configuracion del filtro de autorizacion de una aplicacion: la seccion authCfg de su fichero de propiedades.
 * <pre>
 * &lt;authCfg&gt;
 *   &lt;override&gt;false&lt;/override&gt; &lt;useSession&gt;true&lt;/useSession&gt;
 *   &lt;provider id="userProvider"&gt;
 *     &lt;className&gt;...&lt;/className&gt; &lt;loginPage&gt;...&lt;/loginPage&gt;
 *     &lt;initParams&gt;&lt;xmlsDir&gt;...&lt;/xmlsDir&gt;...&lt;/initParams&gt;
 *   &lt;/provider&gt;
 *   &lt;target uriPattern="[regexp]" kind="restrict|allow"&gt;
 *     &lt;resource oid="..." type="function|object" mandatory="true"&gt;&lt;name&gt;&lt;es&gt;..&lt;/es&gt;&lt;eu&gt;..&lt;/eu&gt;&lt;/name&gt;&lt;/resource&gt;
 *   &lt;/target&gt;
 * &lt;/authCfg&gt;
 * </pre>
 * Los targets se recorren en el orden del fichero.
 */
public class R01FAuthCfg {
	public boolean override = false;
	public boolean useSession = false;
	private Map<String,Provider> _providers = new LinkedHashMap<String,Provider>();
	private Map<String,R01FTargetCfg> _targets = new LinkedHashMap<String,R01FTargetCfg>();

	public R01FAuthCfg() {
	}
	/**
	 * Carga la seccion authCfg del fichero de propiedades de la aplicacion; sin seccion la configuracion queda vacia
	 */
	public void loadConfig(final String appCode) {
		Node section = XMLProperties.getPropertyNode(appCode,"authCfg");
		if (section == null) return;
		override = "true".equalsIgnoreCase(_text(section,"override"));
		useSession = "true".equalsIgnoreCase(_text(section,"useSession"));
		for (Node n = section.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) continue;
			Element e = (Element)n;
			if (e.getNodeName().equals("provider")) {
				Provider p = new Provider();
				p.id = e.getAttribute("id");
				p.className = _text(e,"className");
				p.loginPage = _text(e,"loginPage");
				Node params = _child(e,"initParams");
				for (Node pn = params != null ? params.getFirstChild() : null; pn != null; pn = pn.getNextSibling()) {
					if (pn instanceof Element) p.initParams.setProperty(pn.getNodeName(),pn.getTextContent().trim());
				}
				_providers.put(p.id,p);
			} else if (e.getNodeName().equals("target")) {
				R01FTargetCfg target = new R01FTargetCfg();
				target.uriPattern = e.getAttribute("uriPattern");
				target.kind = R01FTargetCfg.ALLOW_KIND_STR.equals(e.getAttribute("kind")) ? R01FTargetCfg.ALLOW_KIND : R01FTargetCfg.RESTRICT_KIND;
				for (Node rn = e.getFirstChild(); rn != null; rn = rn.getNextSibling()) {
					if (!(rn instanceof Element) || !rn.getNodeName().equals("resource")) continue;
					Element r = (Element)rn;
					Node name = _child(r,"name");
					R01FTargetCfg.ResourceCfg res = target.new ResourceCfg(r.getAttribute("oid"),r.getAttribute("type"),
																		   "true".equalsIgnoreCase(r.getAttribute("mandatory")),
																		   name != null ? new StringBilingue(_text(name,"es"),_text(name,"eu")) : null);
					target.resources.put(res.oid,res);
				}
				_targets.put(target.uriPattern,target);
			}
		}
	}
	public Provider getProvider(final String id) {
		return _providers.get(id);
	}
	/** Targets por patron de URI, en el orden de la configuracion */
	public Map<String,R01FTargetCfg> getTargets() {
		return _targets;
	}
	@Override
	public String toString() {
		return "override=" + override + " useSession=" + useSession + "\r\nproviders=" + _providers.values() + "\r\n" + _targets.values();
	}

	private static Node _child(final Node parent,final String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) return n;
		}
		return null;
	}
	private static String _text(final Node parent,final String name) {
		Node n = _child(parent,name);
		return n != null ? n.getTextContent().trim() : null;
	}

	/**
	 * Un provider de autorizacion: clase, pagina de login y parametros que se pasan a su init
	 */
	public static class Provider {
		public String id = null;
		public String className = null;
		public String loginPage = null;
		public Properties initParams = new Properties();

		public String getClassName() {
			return className;
		}
		public Properties getInitParams() {
			return initParams;
		}
		@Override
		public String toString() {
			return id + ": " + className + " loginPage=" + loginPage + " initParams=" + initParams;
		}
	}
}
