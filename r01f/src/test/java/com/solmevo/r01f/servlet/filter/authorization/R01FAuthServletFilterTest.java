/*
 * Runs R01FAuthServletFilter in Jetty in front of one page servlet, with a separate filter per
 * path prefix, each with its own appCode. The tests check the authorization context each provider
 * builds. start() sets the N38API directory property and writes the reload settings before Jetty
 * starts, so both exist before the first request. _get does not follow redirects and returns the
 * status, body, Location and Set-Cookie, so tests can check login redirects and reuse a session
 * cookie. The nested PageServlet prints the context as one line and keeps the last one for the XML
 * test.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.TreeSet;

import n38c.exe.N38API;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The filter in Jetty on 127.0.0.1 in front of a page that prints the authorization context, one filter
 * (application) per provider: /file (R01FFileAuthProvider), /xlnets, /app (N38API stand-in), /reload.
 */
public class R01FAuthServletFilterTest {
	private static Server _server;
	private static String _base;
	private static File _reloadCfg;

	@BeforeClass
	public static void start() throws Exception {
		// The folder that holds the /n38 resource is the test classes root; the other files are
		// placed relative to it.
		File testClasses = new File(R01FAuthServletFilterTest.class.getResource("/n38").toURI()).getParentFile();
		System.setProperty(N38API.DIR_PROPERTY,new File(testClasses,"n38").getPath());
		// The reload settings are written into the test classes folder, which is why stop()
		// deletes the file.
		_reloadCfg = new File(testClasses,"authreload/authreload.properties.xml");
		// Starts in restrict mode; the reload test later switches it to allow.
		_writeReloadCfg("restrict");

		_server = new Server();
		ServerConnector connector = new ServerConnector(_server);
		connector.setHost("127.0.0.1");
		_server.addConnector(connector);
		// SESSIONS gives the context a session in which the filter can keep the authorization
		// context, which inSession checks.
		ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
		for (String app : new String[] {"file","xlnets","app","reload"}) {
			FilterHolder filter = ctx.addFilter(R01FAuthServletFilter.class,"/" + app + "/*",EnumSet.of(DispatcherType.REQUEST));
			filter.setInitParameter("appCode","auth" + app);
		}
		// The page servlet takes every path, so the status alone shows whether the filter let the
		// request through.
		ctx.addServlet(PageServlet.class,"/*");
		_server.setHandler(ctx);
		_server.start();
		_base = "http://127.0.0.1:" + connector.getLocalPort();
	}
	@AfterClass
	public static void stop() throws Exception {
		_server.stop();
		_reloadCfg.delete();
	}

	/** Prints the request's and the session's authorization context */
	public static class PageServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;
		/**
		 * Static, so the toXML test can read the context of the latest request.
		 */
		static R01FAuthCtx last;
		@Override
		protected void doGet(final HttpServletRequest req,final HttpServletResponse res) throws IOException {
			R01FAuthCtx authCtx = (R01FAuthCtx)req.getAttribute(R01FAuthFilterConstants.AUTHCTX_REQUESTATTR);
			last = authCtx;
			StringBuilder sb = new StringBuilder("page");
			if (authCtx != null) {
				// Fields go out in a fixed order because the tests compare the whole line.
				sb.append(" override=").append(authCtx.override).append(" user=").append(authCtx.user.persona)
				  .append(" session=").append(authCtx.user.uidSession);
				if (authCtx.user.orgNode != null) sb.append(" org=").append(authCtx.user.orgNode.oid);
				if (authCtx.user.attributes != null) sb.append(" name=").append(authCtx.user.attributes.get("displayName"));
				// TreeSet sorts the keys, so the printed order does not depend on the map.
				if (authCtx.profiles != null) sb.append(" profiles=").append(new TreeSet<String>(authCtx.profiles.keySet()));
				if (authCtx.authorizedTargets != null) {
					for (R01FTargetCtx target : authCtx.authorizedTargets.values()) {
						sb.append(" resources=").append(new TreeSet<String>(target.authorizedResources.keySet()));
						// Expects every authorized target to hold F1 with authorization A1, and
						// T1-I1.
						R01FResourceCtx f1 = target.authorizedResources.get("F1");
						R01FResourceAuthorization a1 = f1.authorizations.get("A1");
						sb.append(" F1=").append(f1.name.es).append("/A1:").append(String.join(",",a1.actions))
						  .append("@").append(a1.profile != null ? a1.profile.oid : null)
						  .append(" T1-I1.parent=").append(target.authorizedResources.get("T1-I1").parentOid);
					}
				}
			}
			// Printed only when a session exists: true when the session holds the same object as
			// the request attribute.
			if (req.getSession(false) != null) sb.append(" inSession=").append(req.getSession(false).getAttribute(R01FAuthFilterConstants.AUTHCTX_SESSIONATTR) == authCtx);
			res.getWriter().print(sb);
		}
	}

	private static String[] _get(final String path,final String cookie) throws IOException {
		HttpURLConnection con = (HttpURLConnection)new URL(_base + path).openConnection();
		// Redirects are not followed, so a login redirect shows as 302 with its Location.
		con.setInstanceFollowRedirects(false);
		if (cookie != null) con.setRequestProperty("Cookie",cookie);
		int status = con.getResponseCode();
		// Error statuses have their body in the error stream; when no stream is returned the body
		// is empty.
		InputStream is = status < 400 ? con.getInputStream() : con.getErrorStream();
		String body = is != null ? new String(is.readAllBytes(),StandardCharsets.UTF_8) : "";
		// Index 0 holds the status as text, 1 the body, 2 Location and 3 Set-Cookie; missing
		// headers are null.
		return new String[] {String.valueOf(status),body,con.getHeaderField("Location"),con.getHeaderField("Set-Cookie")};
	}
	private static void _writeReloadCfg(final String kind) throws IOException {
		_reloadCfg.getParentFile().mkdirs();
		// File provider reading the n38 folder, plus one target for /reload/ paths that needs
		// resource F9, with kind restrict or allow.
		Files.writeString(_reloadCfg.toPath(),"<properties appCode=\"authreload\"><authCfg><provider id=\"userProvider\">"
					+ "<className>com.solmevo.r01f.servlet.filter.authorization.R01FFileAuthProvider</className>"
					+ "<initParams><xmlsDir>/n38/</xmlsDir><sessionFileName>sesion.xml</sessionFileName></initParams></provider>"
					+ "<target uriPattern=\".*/reload/.*\" kind=\"" + kind + "\"><resource oid=\"F9\" type=\"function\"/></target>"
					+ "</authCfg></properties>");
	}

	@Test
	public void fileProvider() throws Exception {
		String[] allowed = _get("/file/pub/a.html",null);
		assertEquals("200",allowed[0]);
		// A public path passes with override true and no user.
		assertTrue(allowed[1],allowed[1].startsWith("page override=true user=null"));

		String[] granted = _get("/file/ok/a.html",null);
		assertEquals("200",granted[0]);
		assertEquals("page override=false user=P100 session=S-0001 org=ORG1 name=null profiles=[PERF1, PERF2]"
				   + " resources=[F1, T1, T1-I1] F1=Alta/A1:read,write@PERF1 T1-I1.parent=T1 inSession=true",granted[1]);
		// an allowed page keeps the session's context
		assertTrue(_get("/file/pub/a.html",granted[3].split(";")[0])[1].startsWith("page override=false user=P100"));

		assertEquals("403",_get("/file/no/a.html",null)[0]);		// F9.xml is missing
		assertEquals("403",_get("/file/bad/a.html",null)[0]);		// F5.xml is malformed
		assertEquals("500",_get("/file/other.html",null)[0]);		// no target matches: ServletException
	}
	@Test
	public void reload() throws Exception {
		assertEquals("403",_get("/reload/a.html",null)[0]);			// restrict, F9.xml is missing
		_writeReloadCfg("allow");
		assertEquals("403",_get("/reload/a.html",null)[0]);			// the loaded settings stay
		assertEquals("200",_get("/reload/a.html?r01fReload=true",null)[0]);
	}
	@Test
	public void xlnetsProvider() throws Exception {
		// Without the N38API cookie the filter redirects to login, passing the request URL without
		// its query string as the return address.
		String[] login = _get("/xlnets/ok/a.html?x=1",null);
		assertEquals("302",login[0]);
		assertEquals(_base + "/login?N38API=" + _base + "/xlnets/ok/a.html",login[2]);
		// A cookie for an unknown user also gets the login redirect.
		assertEquals("302",_get("/xlnets/ok/a.html",N38API.COOKIE + "=someoneelse")[0]);

		String[] granted = _get("/xlnets/ok/a.html",N38API.COOKIE + "=jdoe");
		assertEquals("200",granted[0]);
		// Same context as the file provider plus a display name from the user attributes; no
		// inSession part, because no session was created.
		assertEquals("page override=false user=P100 session=S-0001 org=ORG1 name=John Doe profiles=[PERF1, PERF2]"
				   + " resources=[F1, T1, T1-I1] F1=Alta/A1:read,write@PERF1 T1-I1.parent=T1",granted[1]);
		assertEquals("403",_get("/xlnets/no/a.html",N38API.COOKIE + "=jdoe")[0]);
	}
	@Test
	public void appProvider() throws Exception {
		String[] granted = _get("/app/ok/a.html",null);
		assertEquals("200",granted[0]);
		// The app provider supplies its own user, session and single profile, and A1 has no
		// profile, so it prints null.
		assertEquals("page override=false user=x99 session=APP-S-9 org=ORG1 name=null profiles=[APPPERF]"
				   + " resources=[F1, T1, T1-I1] F1=Alta/A1:read,write@null T1-I1.parent=T1",granted[1]);
	}
	@Test
	public void toXML() throws Exception {
		assertEquals("200",_get("/file/ok/a.html",null)[0]);
		// The static field holds the context of the request just made.
		String xml = PageServlet.last.toXML();
		assertTrue(xml,xml.startsWith("<authCtx loginDate="));
		assertTrue(xml,xml.contains("<user persona=\"P100\" uidSession=\"S-0001\">"));
		assertTrue(xml,xml.contains("<authorization key=\"A1\" oid=\"A1\"><profile oid=\"PERF1\">"));
		assertTrue(xml,xml.contains("<actions><item>read</item><item>write</item></actions>"));
		assertTrue(xml,xml.contains("<resource key=\"T1-I1\" parentOid=\"T1\""));
	}
}
