/*
 * Runs a console demo that prints SQL text composed by SQLHelpper, then writes, streams back,
 * replaces and reloads a CLOB value through DBManager.
 */
package com.solmevo.r01f.sql;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Test {
	public static void main(String[] args) {
		try {
			DBManager dbMan = new DBManager("r01f","test");
			List columns = new ArrayList();
			columns.add("BOLSA_ID");
			columns.add("BOLSA_DESCRIPCION");
			List tables = new ArrayList();
			tables.add("TB_BOLSAS");
			System.out.println(SQLHelpper.composeSelect(columns,tables,null,null,false,false));
			
			// Creamos los parametros para el insert/update
			SQLHelpper.DBDataListCreator dbDataListCreator = (new SQLHelpper()).new DBDataListCreator();
			dbDataListCreator.addDBData("BOLSA_ID","1");
			dbDataListCreator.addDBData("BOLSA_DESCRIPCION","asdfasdf");
			// The same column-value list feeds both the update and the insert statements below.
			List data = dbDataListCreator.getDBDataList();
			System.out.println(SQLHelpper.composeUpdate(data,"TB_BOLSAS","A='B'"));
			System.out.println(SQLHelpper.composeInsert(data,"TB_BOLSAS"));

			Map pk = new HashMap();
			pk.put("oid","1");
			// The key map selects the TESTLOBS row by oid "1"; the writer is closed before the
			// reader opens the same value.
			Writer clobWriter = dbMan.getCLOBWriter("TESTLOBS","TEXTO",pk);
			clobWriter.write("AAAAA BBBBB CCCCC");
			clobWriter.close();
			
			Reader clobReader = dbMan.getCLOBReader("TESTLOBS","TEXTO",pk);
			int c = -1;
			// read() returns -1 at end of stream, so each character is printed until then.
			do {
				c = clobReader.read();
				if (c>=0) 
					System.out.print((char)c);
			}
			while (c>=0);
			clobReader.close();			
			
			System.out.println("\r\n--------->");
			
			dbMan.updateCLOB("TESTLOBS","TEXTO",pk,"Vaya vaya");
			System.out.println(dbMan.loadCLOB("TESTLOBS","TEXTO",pk));
			
		}		
		catch (Exception ex) {
			// Any failure stops the remaining steps and its trace goes to standard output.
			ex.printStackTrace(System.out);
		}
	}
}
