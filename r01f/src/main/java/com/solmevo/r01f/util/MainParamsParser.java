/*
 * Parses main-method arguments of the form -NAME=VALUE against parameter definitions registered
 * beforehand with addParamDef. parseParams joins the arguments into one space-separated string
 * with a marker in front of each argument. It then runs each definition's type-specific regular
 * expression, built in Param, over that string and stores every result both in the returned map
 * and in the definition. getParam and areValid read those stored values and throw
 * IllegalStateException until parseParams has completed. getParamsUsageMessage and toString list
 * the definitions in HashMap order, not in the order they were added.
 */
package com.solmevo.r01f.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilidad para parsear parámetros de tipo "-PARAM=LOREN_IPSUM" 
 * en el método Main
 */
public class MainParamsParser {
	
	private static final Logger log = LoggerFactory.getLogger(MainParamsParser.class);
	
	/**
	 * Marker put in front of every argument and every definition's internal name; patterns anchor
	 * on it, and _parseParam cuts a captured value where the next marker starts.
	 */
	static String PARAM_NAME_SEED = "r01fMainParser";
	
    /** Tipos de parametros */
    public static int PARAM_TYPE_GENERAL=0;
    public static int PARAM_TYPE_ALFANUMERIC=1;
    public static int PARAM_TYPE_NUMERIC=2;
    public static int PARAM_TYPE_BOOLEAN=3;
    
    // Mapa donde almacenar la descripción de los parametros del Main
    Map<String,Param> _params = null;
    
	/**
	 * Set only at the end of a parseParams run that had both definitions and arguments.
	 */
	boolean _paramsParsed = false;
    
    /**
     * Añade una definición de parametro
     * @param name
     * @param description
     * @param type
     * @param mandatory
     */
    public void addParamDef(final String name, 
    						final String description,
                            final int type,
                            final boolean mandatory) {
    	// The map is created on the first definition; re-adding an existing name replaces the
    	// earlier definition, including any value it had parsed.
    	if (_params == null) _params = new HashMap<String,Param>();
        _params.put(name,new Param(name,description,type,mandatory));
    }
    /**
     * Quita una definición de parametro
     * @param name
     */
    public void removeParamDef(final String name) {
    	if (_params == null) return;
    	_params.remove(name);
    }

    /**
     * Devuelve el valor parseado de un parametro previamnete añadido a travez de 
     * addParamDef's
     * @param name
     * @return
     */
    public String getParam(final String name) {
    	if (!_paramsParsed) throw new IllegalStateException("ERROR: No se ha llamado a parseParams(args)!!!");
    	if (_params == null) return null;
    	// Null is returned both for undefined names and for defined parameters missing from the
    	// arguments or whose value did not fit their type.
    	if (_params.get(name) == null) return null;
        
    	Param param = _params.get(name);
        return param.value; 
    }
    /**
     * Parsea la línea de parametros de entrada para obtener los valores de cada
     * uno de los parametros previamente añadidos a travez de addParamDef's
     * Un parametro de entrada tiene formato: "-NOMBRE=LOREM_IPSUM. Por ejemplo: "-pram1=12345 -param2=asdf"
     * Cuando tengo el Main: main(String[] args) los argumentos llegan en dicha variable "args" cada uno 
     * separado por espacios tal que: args={-pram1=12345, -param2=asdf}; 
     * 
     * @param args
     * @return
     */
    public Map parseParams(final String[] args) throws IllegalArgumentException {
        // When both are null, the method returns null without marking the parse as done, so later
        // getParam or areValid calls still throw; if only one is null, it throws
        // IllegalArgumentException.
        if ( (_params==null) && (args==null) ) return null;
        if ( (_params==null && args!=null) || (_params!=null && args==null) )
        	throw new IllegalArgumentException("Llamada ilegal para el parseo de parametros de entrada del Main!!!!");
        
        // Example: {"-a=1", "-b=x"} becomes " r01fMainParser-a=1 r01fMainParser-b=x ", so every
        // argument has whitespace on both sides, as the \s around each pattern requires.
        String argsString = " ";
        for (int i=0;i<args.length;i++) {
            argsString += MainParamsParser.PARAM_NAME_SEED + args[i];
            argsString += " ";
        }
        
        Map outArgs = new HashMap();
        
        Param currParam = null;
        String paramValue = null;
        Iterator it = _params.values().iterator();
        while (it.hasNext()) {
            currParam = (Param)it.next();
            
            // A missing or ill-typed value yields null, which is still stored, so it overwrites
            // the value from any earlier parse.
            paramValue = _parseParam(currParam.regExpr,argsString);
            
            // Añadir a la lista de salida
            outArgs.put(currParam.name,paramValue);
            
            // Guardar el valor del parametro
            currParam.value = paramValue;
        }
        // Parametros parseados
        _paramsParsed = true;
        
        return outArgs;
    }
    
    public boolean areValid() {
    	if (!_paramsParsed) throw new IllegalStateException("ERROR: No se ha llamado a parseParams(args)!!!");
    	if (_params == null) return true;
        
        // Comprobar que se tiene un valor para todos los parametros marcados como "obligatorios"
    	Param currParam = null;
        Iterator it = _params.values().iterator();
        while (it.hasNext()) {
            currParam = (Param)it.next();
            // An empty string counts as present; only null fails a mandatory parameter.
            if (currParam.value == null && currParam.mandatory) return false;
        }

        return true;
    }
    
    public String getParamsUsageMessage() {
    	if (_params == null) return "";
        
    	StringBuffer sb = new StringBuffer("");
        
        Param currParam = null;
        Iterator it = _params.values().iterator();
        while (it.hasNext()) {
            currParam = (Param)it.next();
            
            // Any type outside the four constants is labelled "type unknown", although it is
            // parsed with the general pattern.
            String strType = "type unknown";
            if (currParam.type == PARAM_TYPE_ALFANUMERIC) strType = "alfanumeric";
            else if (currParam.type == PARAM_TYPE_NUMERIC) strType = "numeric";
            else if (currParam.type == PARAM_TYPE_GENERAL) strType = "general";
            else if (currParam.type == PARAM_TYPE_BOOLEAN) strType = "boolean";
            
            // Example line: a tab, then "-param3=[Parametro 3] (numeric mandatory)", then CRLF.
            sb.append("\t" + currParam.name 
                          + ((currParam.description==null)?"":"=[" + currParam.description + "]") 
                          + " (" + strType + 
                          (currParam.mandatory ? " mandatory" : "") + ")\r\n");
        }
        
        return sb.toString();
    }
    
    @Override
    public String toString() {
    	if (_params == null) return "Not defined!!!";
    	
    	StringBuffer sb = new StringBuffer("");
        
        Param currParam = null;
        Iterator it = _params.values().iterator();
        while (it.hasNext()) {
            currParam = (Param)it.next();
            sb.append(currParam.toString() + "\r\n");
        }
        
        return sb.toString();
    }
    
    /**
     * Clase definicion de parametro (nombre y descripcion)
     */
    private class Param {
        /**
         * Allows letters, digits, backslash, underscore, slash, colon and dot; any other character
         * keeps the required whitespace from following the value, so the parse yields null.
         */
        String ALFANUMERIC_PATTERN = "([\\\\_/:.a-zA-Z0-9]*)";
        String NUMERIC_PATTERN = "([0-9]*)";
        /**
         * The greedy group runs to the last position followed by a marker or whitespace, normally
         * the trailing space, so it takes in the arguments after it as well; _parseParam trims
         * them off.
         */
        String GENERAL_PATTERN = "(.*)(?=(" + MainParamsParser.PARAM_NAME_SEED + ")|\\s)";
        /**
         * Only lowercase true or false, directly followed by whitespace, matches.
         */
        String BOOLEAN_PATTERN = "(true|false)";
        
        String name = null;
        String internalName = null;
        String description = null;
        boolean mandatory = false;
        int type;
        String regExpr= null;
        String value = null;
        
        
        public Param (final String newName, 
        		 	  final String newDescription, 
        		 	  final int newType, 
        		 	  final boolean newMandatory) {
            type = newType;
            name = newName;
            // Example: name "-param3" gives "r01fMainParser-param3", matched as the literal text
            // the joined string holds for that argument.
            internalName = MainParamsParser.PARAM_NAME_SEED + name;
            // The name goes into the pattern as written, and any type other than alphanumeric,
            // numeric or boolean falls through to the general pattern.
            if (type==PARAM_TYPE_ALFANUMERIC) {
                regExpr = ".*\\s" + internalName +"=" + ALFANUMERIC_PATTERN + "\\s.*"; 
            }
            else if (type==PARAM_TYPE_NUMERIC) {
                regExpr = ".*\\s" + internalName +"=" + NUMERIC_PATTERN + "\\s.*"; 
            }
            else if (type==PARAM_TYPE_BOOLEAN) {
                regExpr = ".*\\s" + internalName +"=" + BOOLEAN_PATTERN + "\\s.*"; 
            }
            else {
                regExpr = ".*\\s" + internalName +"=" + GENERAL_PATTERN + ".*"; 
            }
            description = newDescription;
            mandatory = newMandatory;
        }
        @Override
        public String toString() {
        	String strType = "type unknown";
            if (type == PARAM_TYPE_ALFANUMERIC) strType = "alfanumeric";
            else if (type == PARAM_TYPE_NUMERIC) strType = "numeric";
            else if (type == PARAM_TYPE_GENERAL) strType = "general";
            else if (type == PARAM_TYPE_BOOLEAN) strType = "boolean";
            
            return "Param: " + (name==null?"null":name) + " = " + 
            				   (value==null?"null":value) + " >> " + 
            				   (description==null?"null":description);
        }
    }
    

    private String _parseParam(final String pattern, final String argsString) {
        // Compiled on every call with canonical equivalence, so Unicode characters that differ
        // only in composition match alike.
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(pattern,
                Pattern.CANON_EQ);

        java.util.regex.Matcher m = p.matcher(argsString);

        String outStr = null;
        // matches() must cover the whole joined string, which the leading and trailing .* in every
        // pattern allow.
        if (m.matches()) {
            outStr = m.group(1);
            
            // Recortar lo que corresponda al siguiente parametro
            int idx = outStr.indexOf(MainParamsParser.PARAM_NAME_SEED);
            // Example: for general "a" in " r01fMainParser-a=x r01fMainParser-b=y ", group 1 is "x
            // r01fMainParser-b=y", the marker is at 2, and substring(0,1) gives "x", which also
            // drops the separating space. A value that comes last has no marker and stays whole.
            if (idx > 0) outStr = outStr.substring(0,idx-1);
        }

        return outStr;
    }
    
    
    /**
     * Demonstration that defines one or more parameters of each type, parses a fixed array once,
     * and logs either the values or the usage message at debug level.
     */
    public static void main(final String args[]) {
    	try {
	    	for (int i=0;i<1;i++) {
		    	// The values of param1 and param4 contain regex-like text; as general parameters
		    	// they come back verbatim, trimmed where the following argument begins.
		    	String[] argsSim = new String[]{"-param1=([\\\\_/:.a-zA-Z0-9]*)",
		    									"-param2=hola/b\\:asdf:.ac",
		    									"-param3=123",
		    									"-param4=([\\\\_/:.a-z^^A-Z0-9]*)Main",
		    									"-param5=true"};
		    	
		    	MainParamsParser mainParams = new MainParamsParser();
		    	mainParams.addParamDef("-param1","Parametro 1",MainParamsParser.PARAM_TYPE_GENERAL,false);
		    	mainParams.addParamDef("-param2","Parametro 2",MainParamsParser.PARAM_TYPE_ALFANUMERIC,false);
		    	mainParams.addParamDef("-param3","Parametro 3",MainParamsParser.PARAM_TYPE_NUMERIC,true);
		    	mainParams.addParamDef("-param4","Parametro 4",MainParamsParser.PARAM_TYPE_GENERAL,false);
		    	mainParams.addParamDef("-param5","Parametro 5", MainParamsParser.PARAM_TYPE_BOOLEAN, true);
		    	Map outParams = mainParams.parseParams(argsSim);
		    	
		    	// Both mandatory parameters, param3 and param5, are present here, so the values
		    	// branch is the one taken.
		    	if (mainParams.areValid()) {
			    	log.debug("Param1 = '" + mainParams.getParam("-param1") + "'");
			    	log.debug("Param2 = '" + mainParams.getParam("-param2") + "'");
			    	log.debug("Param3 = '" + mainParams.getParam("-param3") + "'");
			    	log.debug("Param4 = '" + mainParams.getParam("-param4") + "'");
			    	log.debug("Param5 = '" + mainParams.getParam("-param5") + "'");
			    	log.debug(" \r\n\r\n");
			    	Iterator it = outParams.entrySet().iterator();
			    	while(it.hasNext()){
			    		Map.Entry me = (Map.Entry)it.next();
			    		log.debug(me.getKey() + "=" + me.getValue());
			    	}
		    	} else {
		    		log.debug("Usage:\r\n" + mainParams.getParamsUsageMessage()); 
		    	}
	    	}
    	} catch(Exception ex) {
    		// Any exception, including IllegalArgumentException from parseParams, is printed to
    		// standard output and also logged.
    		ex.printStackTrace(System.out);
    		log.debug(ex.toString());
    	}
    }    
}
