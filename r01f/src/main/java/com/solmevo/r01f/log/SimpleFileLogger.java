package com.solmevo.r01f.log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>SimpleFileLogger</b> permite realizar un log en un fichero externo <br>
 * tal como lo haría en la consola, para poder hacer un seguimiento por fichero del funcionamiento.
 */
public class SimpleFileLogger
  implements SimpleLogger {
  private static final Logger log=LoggerFactory.getLogger(SimpleFileLogger.class);
  
  private String _logFileName = null;
  private PrintWriter _pw = null;
  private Date _startTime = null;
  private Date _stopTime = null;

  public SimpleFileLogger(String logFileName) {
        _logFileName= logFileName;
  }
  /**
   * Imprime un texto sin un retorno de carro.
   * @param text
   */
  @Override
  public void write(String text) {
      // Not flushed here, so this text reaches the file only with the next writeln() or stop().
      // Like every write method, it needs start() to have run first, since that is where _pw is
      // created.
      _pw.print(text);
  }
  /**
   * Imprime un texto incluyendo el caracter de new-line '\n' al final.
   * @param text
   */
  @Override
  public void writeln(String text) {
      _pw.println(text);
      _pw.flush();
  }
  /**
   * Imprime un caracter de new-line '\n'.
   */
  @Override
  public void writeln() {
      _pw.println();
      _pw.flush();
  }
  @Override
  public void start() {
        _startTime = Calendar.getInstance().getTime();
        try {
        	// FileWriter without the append flag truncates an existing file, so each start()
        	// begins the log from empty. Without a file name (the programs' -logFile is optional)
        	// the log goes to the console, which stop() leaves open.
        	if (_logFileName != null) _pw = new PrintWriter(new FileWriter(_logFileName));
        	else _pw = new PrintWriter(System.out);
        } catch (IOException ioe) {
            ioe.printStackTrace(System.out);
            // The file could not be opened: log to the console instead, which stop() leaves open.
            _pw = new PrintWriter(System.out) {
                @Override
                public void close() { flush(); }
            };
        }
        _pw.println("# --------------------------------------------");
        _pw.println("# LOG FILE     : " + _logFileName);
        _pw.println("# START TIME   : " + _startTime);
        _pw.println("# --------------------------------------------");
        _pw.println();
        _pw.flush();
  }
  @Override
  public void stop() {
        long diff;
        _stopTime = Calendar.getInstance().getTime();
        // Requires a prior start(), which sets _startTime. Integer division truncates to whole
        // seconds, so 2,999 ms elapsed prints as 2 seconds.
        diff = _stopTime.getTime()- _startTime.getTime();
        _pw.println();
    	_pw.println("# --------------------------------------------");
    	_pw.println("#           << END OF LOGFILE >>              ");
    	_pw.println("# --------------------------------------------");
    	_pw.println("# STOP TIME    : " + _stopTime);
        _pw.println("# ELAPSED TIME : " + diff/1000 + " seconds.");
    	_pw.println("# --------------------------------------------");
    	_pw.flush();
        // Once closed, the writer cannot be reused. Logging again needs another start(), which
        // reopens and truncates the file.
        if (_logFileName != null) _pw.close();
  }
  /*para probar*/
  public static void main(String[] args) {
      try {
    	   SimpleFileLogger logger = new SimpleFileLogger("d:/eAdmin/testStyleSheetAdaptor/test.log");
           logger.start();
           logger.writeln("Prueba 1");
           logger.write("ESSSSSS : ");
           logger.writeln("retorno de carro");
           logger.stop();
      } catch(Exception ex) {
      		log.debug("Exception!!!"+ex.toString());
    	 	ex.printStackTrace(System.out);
      }//End Catch
  }// End main

}//End clase
