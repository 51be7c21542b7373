/*
 * Runs FileUtils and FileCompressorUtils on real files under a temporary folder. It covers copying
 * a file and a folder tree into folders that do not exist yet, saving a stream, splitting paths
 * and names, recursive delete, and replacing text inside files and in file and folder names. It
 * also builds a zip, appends to it, lists it and extracts it.
 */
package com.solmevo.r01f.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Files.readString decodes the file as UTF-8.
	 */
	private String _read(final File f) throws Exception {
		return Files.readString(f.toPath());
	}

	@Test
	public void copiesSavesSplitsAndDeletes() throws Exception {
		File src = tmp.newFile("a.txt");
		Files.writeString(src.toPath(),"hello");
		// the missing folders are created where the target names them, not below the working folder
		File dst = new File(tmp.getRoot(),"x/y/a.txt");
		FileUtils.copyFile(src,dst);
		assertEquals("hello",_read(dst));
		// Copying a folder copies its whole tree: x/y/a.txt arrives as copy/y/a.txt.
		FileUtils.copyFile(new File(tmp.getRoot(),"x"),new File(tmp.getRoot(),"copy"));
		assertEquals("hello",_read(new File(tmp.getRoot(),"copy/y/a.txt")));

		File saved = new File(tmp.getRoot(),"s/t/b.txt");
		FileUtils.saveFile(saved,new ByteArrayInputStream("saved".getBytes()));
		assertEquals("saved",_read(saved));
		// The empty segments from the leading slash and from the double slash are dropped, which
		// leaves three parts.
		assertArrayEquals(new String[] {"s","t","b.txt"},FileUtils.splitFilePath("/s//t/b.txt"));
		assertArrayEquals(new String[] {"b","txt"},FileUtils.splitFileNameAndExtension("b.txt"));

		// The folder s is deleted with its contents, t and b.txt, and the call returns true.
		assertTrue(FileUtils.delete(new File(tmp.getRoot(),"s")));
		assertFalse(new File(tmp.getRoot(),"s").exists());
	}
	@Test
	public void replacesTextInFilesAndNestedNames() throws Exception {
		File root = tmp.newFolder("root");
		File file = new File(root,"old_dir/old_file.txt");
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(),"an old text\n");

		// One file's text holds "old", so 1 comes back. Names are not touched here; the next call
		// renames them.
		assertEquals(1,FileUtils.replaceStrInFiles("old","new",root.getPath()));
		assertEquals("an new text\n",_read(file));
		// a folder and the file inside it both match: both are renamed
		assertEquals(2,FileUtils.replaceStrInFileNames("old","new",root.getPath(),true));
		assertTrue(new File(root,"new_dir/new_file.txt").exists());
	}
	@Test
	public void createsAppendsListsAndExtractsAZip() throws Exception {
		File a = tmp.newFile("a.txt"), b = tmp.newFile("b.txt");
		Files.writeString(a.toPath(),"A");
		Files.writeString(b.toPath(),"B");
		String zip = new File(tmp.getRoot(),"z.zip").getPath();
		// Both files are stored under the docs folder inside the zip, so they extract as
		// docs/a.txt and docs/b.txt.
		FileCompressorUtils.createZipFile(zip,"docs",Arrays.asList(a.getPath(),b.getPath()),FileCompressorUtils.DEFAULT_ZIPFILE_ENCODING);
		// The appended entry gets its full name, folder included, and its content from a stream.
		// The listing then counts three entries.
		FileCompressorUtils.appendToZipFile(zip,"docs/c.txt",new ByteArrayInputStream("C".getBytes()));

		String listing = FileCompressorUtils.printContentsFromZipFile(zip).toString();
		assertTrue(listing,listing.contains("3 ficheros encontrados") && listing.contains("docs/c.txt"));
		File out = tmp.newFolder("out");
		FileCompressorUtils.extractContentsFromZipFile(zip,out.getPath());
		assertEquals("A",_read(new File(out,"docs/a.txt")));
		assertEquals("C",_read(new File(out,"docs/c.txt")));
	}
}
