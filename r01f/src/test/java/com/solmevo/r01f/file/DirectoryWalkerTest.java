/*
 * Builds a fixed tree in a temporary folder and checks the walker's items and event order and the
 * extractor's counts on it. The tree is root holding a.txt, d1 (b.txt, c.log and d2 holding e.txt)
 * and an empty d3: four files and three subfolders.
 */
package com.solmevo.r01f.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirectoryWalkerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private File _tree() throws Exception {
		File root = tmp.newFolder("root");
		new File(root,"d1/d2").mkdirs();
		new File(root,"d3").mkdirs();
		for (String f : new String[] {"a.txt","d1/b.txt","d1/c.log","d1/d2/e.txt"}) new File(root,f).createNewFile();
		return root;
	}

	@Test
	public void walksFilesBeforeSubfoldersFiringEveryEvent() throws Exception {
		File root = _tree();
		final List<String> events = new ArrayList<String>();
		DirectoryWalkerEventListener recorder = new DirectoryWalkerEventListener() {
			public void enteringDirectory(final File d) { events.add("enter " + d.getName()); }
			public void exitingDirectory(final File d) { events.add("exit " + d.getName()); }
			public void file(final File f) { events.add("file " + f.getName()); }
		};
		// The filter drops c.log, so the walk yields six names: three .txt files and the folders
		// d1, d2 and d3.
		DirectoryWalker walker = new DirectoryWalker(root.getPath(),recorder,f -> !f.getName().endsWith(".log"));
		Set<String> items = new HashSet<String>();
		while (walker.hasNext()) items.add(((File)walker.next()).getName());

		assertEquals(Set.of("a.txt","d1","b.txt","d2","e.txt","d3"),items);
		// Nine events in all. The checks below need an enter and an exit for each subfolder plus
		// the file events of b.txt and e.txt.
		assertEquals(9,events.size());
		// the last folders' exits fire too, the root's never
		for (String d : new String[] {"d1","d2","d3"}) {
			assertTrue(events.indexOf("enter " + d) < events.indexOf("exit " + d));
		}
		// A folder's files are reported before its subfolders are entered: b.txt in d1 comes
		// before d2.
		assertTrue(events.indexOf("file b.txt") < events.indexOf("enter d2"));
		// Exits nest: everything under d2 is reported before d1 is left.
		assertTrue(events.indexOf("file e.txt") < events.indexOf("exit d1"));
		assertEquals(-1,events.indexOf("exit root"));
	}
	@Test
	public void extractsFilesAndFolders() throws Exception {
		File root = _tree();
		DirectoryExtractor extractor = new DirectoryExtractor(root.getPath());
		assertEquals(3,extractor.getFiles(f -> f.getName().endsWith(".txt")).size());
		// Only four folders exist, root, d1, d2 and d3, so root itself is counted.
		assertEquals(4,extractor.getDirectories(f -> true).size());
		// Eight is the four folders plus all four files, c.log included, since this filter takes
		// everything.
		assertEquals(8,extractor.getFilesAndDirectories(f -> true).size());
	}
}
