/*
 * Builds a small web app folder with two JSPs, one nested, and a text file. It then checks that
 * generateJspRegisterTags returns a servletDefs map and a servletMappings map with one entry per
 * JSP, keyed by the path under the scanned folder and built from CRLF-separated XML.
 */
package com.solmevo.r01f.servlet;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JspRegisterGeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void registersEachJsp() throws Exception {
		File webApp = tmp.newFolder("webapp");
		new File(webApp,"html/sub").mkdirs();
		Files.writeString(new File(webApp,"html/index.jsp").toPath(),"<p/>");
		Files.writeString(new File(webApp,"html/sub/page.jsp").toPath(),"<p/>");
		Files.writeString(new File(webApp,"html/notes.txt").toPath(),"-");

		Map tags = new JspRegisterGenerator().generateJspRegisterTags(webApp + "/html/",webApp + "/","/html/");
		Map defs = (Map)tags.get("servletDefs");
		Map mappings = (Map)tags.get("servletMappings");
		// Only .jsp files are registered; notes.txt is skipped, which leaves 2.
		assertEquals(2,defs.size());
		assertEquals("<servlet>\r\n\t<servlet-name>sub/page</servlet-name>\r\n\t<jsp-file>/html/sub/page.jsp</jsp-file>\r\n</servlet>\r\n",
					 defs.get("sub/page.jsp"));
		// The servlet name and url-pattern come from the path under the scanned folder without
		// .jsp; jsp-file, checked above, adds the /html/ prefix passed as the third argument.
		assertEquals("<servlet-mapping>\r\n\t<servlet-name>index</servlet-name>\r\n\t<url-pattern>/index.jsp</url-pattern>\r\n</servlet-mapping>\r\n",
					 mappings.get("index.jsp"));
	}
}
