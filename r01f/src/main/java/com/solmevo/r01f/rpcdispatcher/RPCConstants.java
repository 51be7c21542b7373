package com.solmevo.r01f.rpcdispatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Constantes globlaes a todo el ámbito RPC.
 */
public class RPCConstants {
	// Logger
	private static final Logger log = LoggerFactory.getLogger(RPCConstants.class);

	// El paquete
	public static final String PACKAGE = "com.solmevo.r01f.rpcdispatcher";
	/**
	 * Platform line separator, read once when the class loads.
	 */
	public static final String NEW_LINE = System.getProperty("line.separator");

	// Directiva de cabecera para los XML
	public static final String XML_HEADER_DIRECTIVE = "<?xml version='1.0' encoding='ISO-8859-1'?>";

	// PARAMETROS	
	public static final String PARAMETER_RELOAD = "reload";
	/**
	 * Request parameter names. Several share text with XML node names below but are separate
	 * constants.
	 */
	public static final String PARAMETER_PASSWORD = "password";
	public static final String PARAMETER_THREAD = "thread";
	public static final String PARAMETER_MODULE = "module";
	public static final String PARAMETER_FUNCTION = "function";
//////////////////////////////////////////////////////////////////
//  CONSTANTES DE CONFIGURACION
//////////////////////////////////////////////////////////////////
	// Los nodos del XML
	public static final String RPCCALL = "rpcCall";
	/**
	 * Node and attribute names of the call and result XML. Some names repeat ("name", "function",
	 * "module"), so changing one does not change the others.
	 */
	public static final String RPCCALL_MODULE = "module";
	
	public static final String FUNCTION = "function";
	public static final String FUNCTION_NAME = "name";
	
	public static final String PARAMETER = "param";
	public static final String PARAMETER_NAME = "name";
	public static final String PARAMETER_TYPE = "type";
	
	public static final String RPCCALL_RESULT = "rpcCallResult";
	public static final String RPCFUNCTION_RESULT = "rpcFunctionResult";
	
	public static final String RESULT = "result";               
	public static final String RESULT_CLASS = "class";
	

	public static final String DATE_SERIALIZE_FORMAT = "dd/MM/yyyy-HH:mm:ss:SSS";
	/**
	 * Text sent in place of a null parameter value in GET calls.
	 */
	public static final String NULL_VALUE = "null";
	
	// Tipos de datos
	public static final int DATATYPE_UNKNOWN = -1;
	/**
	 * Type codes double as indexes into DATATYPES: DATATYPE_String is 3 and DATATYPES[3] is
	 * "String". Codes and array entries must stay in the same order.
	 */
	public static final int DATATYPE_Void = 0;
	public static final int DATATYPE_Null = 1;
	public static final int DATATYPE_Object = 2;
	public static final int DATATYPE_String = 3;
	public static final int DATATYPE_Integer = 4; 
	public static final int DATATYPE_int = 5;
	public static final int DATATYPE_Long = 6; 
	public static final int DATATYPE_long = 7;
	public static final int DATATYPE_Double = 8; 
	public static final int DATATYPE_double = 9;
	public static final int DATATYPE_Float = 10; 
	public static final int DATATYPE_float = 11;
	public static final int DATATYPE_Boolean = 12;
	public static final int DATATYPE_boolean = 13;
	public static final int DATATYPE_Date = 14;
	public static final int DATATYPE_XML = 15;
	public static final int DATATYPE_EXCEPTION = 16;
	/**
	 * Holds 17 names for codes 0 to 16. DATATYPE_UNKNOWN (-1) has no entry, so it cannot be used
	 * as an index.
	 */
	public static final String[] DATATYPES = new String[] {	"Void",
															"Null",
															"Object",
															"String",
															"Integer",
															"int",
											  				"Long",
											  				"long",
											  				"Double",
											  				"double",
															"Float",
															"float",
															"Boolean",
															"boolean",
															"Date",
															"XML",
															"Exception" };
	
	
	
	
////////////////////////////////////////////////////////////////////////////////
//  CONSTANTES DE CONFIGURACIÓN DE WEBDISPATCHER
///////////////////////////////////////////////////////////////////////////////
	// Los nodos del XML de configuracion
	public static final String RPCDISPATCHER_CONFIG = "rpcDispatcherConfig";
	/**
	 * Node names of the dispatcher configuration XML.
	 */
	public static final String URL = "url";				// Hijo 1er nivel
	public static final String USES_TOKEN = "usesToken";
	public static final String RELOAD_PASSWORD = "reloadPassword";
	public static final String SESSION_CONFIG = "sessionConfig";
	public static final String CHECK_SESSION = "checkSession";
	public static final String NO_SESSION_PAGE = "noSessionPage";
	public static final String DEFAULT_EXECUTOR = "default";
	
	public static final String MODULE = "module";          // Hijo 1er nivel
	public static final String MODULES = "modules";
	public static final String MODULE_NAME = "name";
	public static final String MODULE_EXEC = "executor";
	public static final String MODULE_ERRORPAGE = "errorPage";
	
	// Nombre del parametro en el que se mandan los datos de la llamada RPC
	public static final String RPC_INPUT_NAME = "xmlRPC";
	/**
	 * Request parameter that carries the protocol-data XML in POST calls; RPC_INPUT_NAME carries
	 * the call XML.
	 */
	public static final String RPC_PROTOCOL_INPUT_NAME = "xmlRPCProtocolData";
	public static final String RPC_TOKEN_INPUT_NAME = "RPCToken";
	public static final String RPC_THREAD_INPUT_NAME = "thread";

	// Las constantes usadas para identificar la forma de llamada a un ejecutor
	public static final int INVOKE_METHOD_RPC = 1;		// Invocacion usando la definicion del modulo/funcion en la llamada XML
	/**
	 * Invocation modes are distinct codes from 1 to 4, and none of them uses 0.
	 */
	public static final int INVOKE_METHOD_URL = 2;		// Invocacion usando una URL de redireccion en la configuracion XML
	public static final int INVOKE_METHOD_MODULE = 3;	// Invocacion usando la llamada de la clase modulo del modulo y funcion indicado en la llamada XML
	public static final int INVOKE_METHOD_SERVLET = 4;	// Invocacion usando la llamada al Servlet de nombre un module y una funcion de la configuracion del RPC Dispatcher
	
	/**
	 * Attribute keys carry the package name as prefix, so they do not clash with other attributes
	 * in the same request or session.
	 */
	public static final String RPC_CONTEXT_REQUEST_KEY = "com.solmevo.r01f.rpcdispatcher.CONTEXT";
	public static final String RPC_TOKEN_SESSION_KEY = "com.solmevo.r01f.rpcdispatcher.TOKEN";
	
	public static final String RPC_EXCEPTION_ATTRIBUTE_KEY = "com.solmevo.r01f.rpcdispatcher.EXCEPTION";
}
