/*
 * Gets R01FLog loggers by name and reads back the files their configured handlers write. Three
 * loggers share one application file named by date, a file in the working folder keeps its records
 * across reset, and the date-time formatter stamps each record. SimpleFileLogger is checked on its
 * own. Handlers are flushed before each read so buffered records reach the file.
 */
package com.solmevo.r01f.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class R01FLogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Flushes every handler of the given loggers before reading the whole file as UTF-8.
	 */
	private static String _read(final String fileName,final Logger... loggers) throws Exception {
		for (Logger l : loggers) for (Handler h : l.getHandlers()) h.flush();
		return new String(Files.readAllBytes(new File(fileName).toPath()),StandardCharsets.UTF_8);
	}
	@Test
	public void appLogWritesItsFileThroughTheConfiguredFormatter() throws Exception {
		// The file name carries today's date as yyyyMMdd, so this run's file and its .1 sibling
		// are removed first, leaving only the records written below.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		new File("target/logs/lga-" + today + ".log").delete();
		new File("target/logs/lga-" + today + ".log.1").delete();

		Logger appLog = R01FLog.to("lga.other");
		Logger detailLog = R01FLog.to("lga.detail");
		Logger auditLog = R01FLog.to("lga.audit");
		appLog.info("app info");
		appLog.fine("app fine");		// below the app's INFO level
		detailLog.fine("detail fine");	// the component's own FINE level wins (ignoreGlobal)
		auditLog.info("audit info");

		// the three loggers share the file's one handler: each record once, in the configured file
		assertEquals("app info\r\ndetail fine\r\naudit info\r\n",_read("target/logs/lga-" + today + ".log",appLog,detailLog,auditLog));
		// All three records land in the one file and no .1 file appears.
		assertFalse(new File("target/logs/lga-" + today + ".log.1").exists());
	}
	@Test
	public void fileInTheWorkingFolderWithNoAppLevelAndAfterReset() throws Exception {
		// handler id in lower case, a file name with no folder, no application level
		new File("lgc.log").delete();
		R01FLog.to("lgc.part").fine("part fine");
		// After reset the same name gives a logger that adds to lgc.log and does not truncate it:
		// both records are expected.
		R01FLog.reset();
		Logger again = R01FLog.to("lgc.part");
		again.fine("after reset");
		assertEquals("part fine\r\nafter reset\r\n",_read("lgc.log",again));
		// Closing the handlers releases the file before it is deleted.
		for (Handler h : again.getHandlers()) h.close();
		new File("lgc.log").delete();
	}
	@Test
	public void dateTimeFormatterStampsEachRecord() throws Exception {
		new File("target/logs/lgb.log").delete();
		Logger log = R01FLog.to("lgb");
		log.info("stamped");
		String text = _read("target/logs/lgb.log",log);
		assertTrue(text,text.matches("\\d\\d/\\d\\d/\\d{4} \\[\\d\\d:\\d\\d:\\d\\d\\] stamped\r\n"));
		LogRecord afternoon = new LogRecord(Level.INFO,"at 15:30:45");
		// GregorianCalendar months count from 0, so 0 is January, and the formatter writes
		// day/month/year: 2 January 2026 prints as 02/01/2026.
		afternoon.setMillis(new GregorianCalendar(2026,0,2,15,30,45).getTimeInMillis());
		assertEquals("02/01/2026 [15:30:45] at 15:30:45\r\n",new DateTimeLogFormatter().format(afternoon));
	}
	@Test
	public void simpleFileLoggerWritesItsFile() throws Exception {
		File f = new File(tmp.getRoot(),"simple.log");
		SimpleFileLogger logger = new SimpleFileLogger(f.getAbsolutePath());
		logger.start();
		logger.write("a");
		logger.writeln("b");
		logger.writeln();
		logger.stop();
		String text = new String(Files.readAllBytes(f.toPath()),StandardCharsets.UTF_8);
		// Only "ab" is checked, so write and writeln must put their text on the same line.
		assertTrue(text,text.contains("ab"));
	}
}
