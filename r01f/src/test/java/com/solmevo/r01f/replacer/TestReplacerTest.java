/*
 * Runs TestReplacer.main with a regex for td opening tags, a map file of #from# #to# pairs and a
 * log file. It runs once on a single source and destination file, and once on a folder tree
 * filtered by file name. Each test checks the rewritten text, which parts stay untouched, and the
 * log lines written for each replacement and each directory visited.
 */
package com.solmevo.r01f.replacer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestReplacerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private static final String PAGE = "<td class=\"motherboard big\">motherboard</td><p class=\"motherboard\">";

	private String _read(final File f) throws Exception {
		return Files.readString(f.toPath());
	}
	private String _run(final String... modeArgs) throws Exception {
		File map = tmp.newFile();
		// One line is tab-separated, one space-separated, and one has no # pairs; the tests expect
		// both separators to give a mapping.
		Files.writeString(map.toPath(),"#motherboard#\t#placabase#\n#big#   #grande#\nnot a mapping line\n");
		File log = new File(tmp.getRoot(),"replacer" + modeArgs.length + ".log");
		String[] args = new String[3 + modeArgs.length];
		args[0] = "-patternRegExp=<td(.*)>";
		args[1] = "-mapFile=" + map;
		args[2] = "-logFile=" + log;
		System.arraycopy(modeArgs,0,args,3,modeArgs.length);
		TestReplacer.main(args);
		return _read(log);
	}

	@Test
	public void rewritesMatchingTagsOfOneFile() throws Exception {
		File src = tmp.newFile("src.html"), dst = new File(tmp.getRoot(),"dst.html");
		Files.writeString(src.toPath(),PAGE);
		String log = _run("-srcFile=" + src,"-destFile=" + dst);
		// Only the td opening tag matches the pattern, so its class words are mapped, while the
		// cell text and the p attribute keep the original word.
		assertEquals("<td class=\"placabase grande\">motherboard</td><p class=\"motherboard\">",_read(dst));
		assertTrue(log.contains("From: motherboard - To: placabase"));
		assertTrue(log.contains("From: big - To: grande"));
	}
	@Test
	public void rewritesTheFilesOfAFolderKeepingBakCopies() throws Exception {
		File dir = tmp.newFolder("pages");
		new File(dir,"sub").mkdir();
		File page = new File(dir,"sub/x.html"), other = new File(dir,"y.txt");
		Files.writeString(page.toPath(),PAGE);
		Files.writeString(other.toPath(),PAGE);
		String log = _run("-dir=" + dir,"-fileFilterExpr=.*\\.html");
		assertTrue(_read(page).startsWith("<td class=\"placabase grande\">"));
		// Folder mode leaves the original content in a .bak copy next to each rewritten file.
		assertEquals(PAGE,_read(new File(dir,"sub/x.html.bak")));
		// y.txt does not match the filter expression, so it is not rewritten.
		assertEquals(PAGE,_read(other));
		assertTrue(log.contains("Entering directory: sub"));
		assertTrue(log.contains("Exiting directory:sub"));
		assertTrue(log.contains("From: motherboard - To: placabase"));
	}
}
