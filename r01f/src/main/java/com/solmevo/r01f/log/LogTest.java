/*
 * Sends WARNING and INFO messages through R01FLog to several logger names, then one through the
 * global logger, printing any Throwable to standard output.
 */
package com.solmevo.r01f.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogTest {
	
	public	static void	main	(String[]	argv)	{
		try	{
			// Runs once, with i at 0, so each message starts with 0.
			for	(int	i	=	0;	i	<	1;	i++)	{
				R01FLog.to("r01f.adapter").logp(Level.WARNING,
												"miClase","miMetodo()",
												i	+	" >>>>adapter.WARNING");
				R01FLog.to("r01f.util").warning(i	+	"[-1]"	+	">>>>xoMap.WARNING");
				R01FLog.to("r01f.util").info(i	+	"[0]"	+	">>>>xoMap.INFO");
				R01FLog.to("r01f.xoMap").info(i	+	"[1]"	+	">>>>xoMap.INFO");
			}
			R01FLog.to("rrr.d").info(">>>Aplicacion inexistente... deberia salir...");
			Logger.global.info(">>>>> No deberia salir") ;	
								
		}	catch	(Throwable	e)	{
			System.out.println(e.toString());
			e.printStackTrace(System.out);
		}
		
		System.exit(0);
	}	
}
