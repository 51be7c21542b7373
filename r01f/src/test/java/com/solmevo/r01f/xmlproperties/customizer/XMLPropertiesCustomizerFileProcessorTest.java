/*
 * Runs the customizer's main with command-line arguments and checks the files it writes. The first
 * test names the templates, target folder and vars file directly; the second passes root folders
 * and a comma-separated list of app codes, so for each app the tool finds the template and target
 * folders and one shared vars file by its own folder layout.
 */
package com.solmevo.r01f.xmlproperties.customizer;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLPropertiesCustomizerFileProcessorTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Vars files use the java.util.Properties XML format with its standard DOCTYPE.
	 */
	private static final String DOCTYPE = "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">";

	private File _write(final File f,final String text) throws Exception {
		f.getParentFile().mkdirs();
		// Files.writeString and Files.readString both use UTF-8, so written and read text match.
		Files.writeString(f.toPath(),text);
		return f;
	}
	private String _read(final File f) throws Exception {
		return Files.readString(f.toPath());
	}

	@Test
	public void customizesATemplateFolder() throws Exception {
		File tpl = tmp.newFolder("tpl"), target = tmp.newFolder("target");
		// $[dbUser]$ is filled from the vars, and a condition block is kept only when it holds for
		// env des: == 'des|pro' holds, == 'pru' does not, and != 'des|pro' does not.
		_write(new File(tpl,"app.properties.xml"),"<p><db>$[dbUser]$</db><!--#if{$env$=='des|pro'}<only>yes</only>#endif-->"
												  + "<!--#if{$env$=='pru'}<never/>#endif--><!--#if{$env$!='des|pro'}<not/>#endif--></p>");
		// $env$ in folder and file names is replaced as well, giving conf_des/f_des.xml.
		_write(new File(tpl,"conf_$env$/f_$env$.xml"),"<e>$[env]$</e>");
		File vars = _write(new File(tmp.getRoot(),"vars.xml"),
						   DOCTYPE + "<properties><entry key=\"dbUser\">scott</entry><entry key=\"env\">des</entry></properties>");

		XMLPropertiesCustomizerFileProcessor.main(new String[] {"-appCode=r01s","-env=des","-exceptionRegExp=",
																"-templatesDir=" + tpl,"-targetDir=" + target,"-varsFile=" + vars});

		assertEquals("<p><db>scott</db><only>yes</only></p>",_read(new File(target,"app.properties.xml")));
		assertEquals("<e>des</e>",_read(new File(target,"conf_des/f_des.xml")));
	}
	@Test
	public void customizesEachAppOfTheListWithItsOwnVars() throws Exception {
		File root = tmp.getRoot();
		for (String app : new String[] {"r01s","r01c"}) {
			// Each app has its template under app/appConfig/template, and its target folder
			// appConfig/des/serapp/app is created beforehand.
			_write(new File(root,app + "/" + app + "Config/template/a.xml"),"$[dbUser]$");
			new File(root,app + "/" + app + "Config/des/serapp/" + app).mkdirs();
		}
		// One vars file serves every app; the key prefixed with an app code, r01s.dbUser,
		// overrides the plain key for that app only, so r01s gets sUser and r01c gets common.
		_write(new File(root,"_ejie_environment_properties/r01/des/r01.properties.vars.des.xml"),
			   DOCTYPE + "<properties><entry key=\"dbUser\">common</entry><entry key=\"r01s.dbUser\">sUser</entry></properties>");

		XMLPropertiesCustomizerFileProcessor.main(new String[] {"-appCode=r01s,r01c","-env=des","-exceptionRegExp=",
																"-workingRootDir=" + root + "/","-varsRootDir=" + root + "/"});

		assertEquals("sUser",_read(new File(root,"r01s/r01sConfig/des/serapp/r01s/a.xml")));
		assertEquals("common",_read(new File(root,"r01c/r01cConfig/des/serapp/r01c/a.xml")));
	}
}
