/*
 * Runs LinkFinder's main with a parameter file and checks the links it reports. The first case
 * scans a folder through a file-name filter and writes to a log file. The second takes a single
 * source file and writes to the console. Each test writes its files under a temporary folder.
 */
package com.solmevo.r01f.textsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LinkFinderTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void findsTheLinksOfAFolderOfHtmlFiles() throws Exception {
		File site = tmp.newFolder("site");
		new File(site,"sub").mkdir();
		Files.writeString(new File(site,"a.html").toPath(),"<html><a href=\"one.html\">1</a><p>x</p></html>");
		Files.writeString(new File(site,"sub/b.html").toPath(),"<a href=\"two.html\"><a name=\"n\">");
		// The .txt file falls outside the .html filter, so its link must not appear, and the name
		// anchor in b.html does not match the href pattern either.
		Files.writeString(new File(site,"skip.txt").toPath(),"<a href=\"no.html\">");
		File log = new File(tmp.getRoot(),"links.log");
		File params = tmp.newFile("params.txt");
		Files.writeString(params.toPath(),"# links\n-patternRegExp=<a href=\"([^\"]*)\">\n-logFile=" + log + "\n-dir=" + site
										  + "\n-fileFilterExpr=.*\\.html\n");

		LinkFinder.main(new String[] {"-paramFile=" + params});

		// Drops # lines and blank lines and sorts the rest, so the check does not depend on the
		// order the folder is walked.
		List<String> lines = Files.readAllLines(log.toPath()).stream().filter(l -> !l.startsWith("#") && !l.isEmpty())
								  .sorted().collect(Collectors.toList());
		String a = new File(site,"a.html").getCanonicalPath(), b = new File(site,"sub/b.html").getCanonicalPath();
		assertEquals(2,lines.size());
		// Each expected line is the path with / turned into |, then the path, then the captured
		// link.
		assertTrue(lines.contains(a.replace('/','|') + "|" + a + "|one.html"));
		assertTrue(lines.contains(b.replace('/','|') + "|" + b + "|two.html"));
	}
	@Test
	public void logsToTheConsoleWithoutALogFile() throws Exception {
		File page = tmp.newFile("p.html");
		Files.writeString(page.toPath(),"<a href=\"one.html\">");
		File params = tmp.newFile("params.txt");
		Files.writeString(params.toPath(),"-patternRegExp=<a href=\"([^\"]*)\">\n-srcFile=" + page + "\n");
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out,true));
		try {
			LinkFinder.main(new String[] {"-paramFile=" + params});
		} finally {
			System.setOut(console);
		}
		// With no -logFile the lines go to System.out, which is captured here and restored in
		// finally.
		assertTrue(out.toString(),out.toString().contains(page.getCanonicalPath() + "|one.html"));
	}
}
