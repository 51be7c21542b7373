/*
 * Turns calls on a business delegate interface into calls to a remote RPC servlet, and turns the
 * servlet's XML answer back into a return value or a thrown exception. Connection settings are
 * kept per "appCode.bzdOid" key in a static synchronized map shared by all handlers. The
 * constructors fill that map, either from explicit arguments or from the BZD configuration through
 * _init. doInvoke reads the map, so a handler must be built before it is invoked. doInvoke encodes
 * each argument as a typed parameter, posts the call, parses the reply and maps its result type
 * code to a value.
 */
package com.solmevo.r01f.businessdelegate;

import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;
import com.solmevo.r01f.rpcdispatcher.RPCCall;
import com.solmevo.r01f.rpcdispatcher.RPCCallResultParser;
import com.solmevo.r01f.rpcdispatcher.RPCClient;
import com.solmevo.r01f.rpcdispatcher.RPCConstants;
import com.solmevo.r01f.rpcdispatcher.RPCFunction;
import com.solmevo.r01f.rpcdispatcher.RPCParameter;
import com.solmevo.r01f.util.DateUtils;
import com.solmevo.r01f.util.NumberUtils;
import com.solmevo.r01f.util.StringUtils;
import com.solmevo.r01f.xml.marshalling.MarshallerArrayContainer;
import com.solmevo.r01f.xml.marshalling.XOManager;
import com.solmevo.r01f.xml.marshalling.XOMarshallerException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * ProxyClass para un BZD remoto via rpcServlet.
 *
 * NOTA: Las fechas se pasan a String con el formato "dd/MM/yyyy-HH:mm:ss:SSS"
 */
class RPCServletBusinessDelegateInvocationHandler
	   extends BaseBusinessDelegateInvocationHandler {

///////////////////////////////////////////////////////////////////////////////////////////////////
//	ATRIBUTOS
///////////////////////////////////////////////////////////////////////////////////////////////////
	private static final Logger log = LoggerFactory.getLogger(RPCServletBusinessDelegateInvocationHandler.class);

///////////////////////////////////////////////////////////////////////////////////////////////////
//	MBRS
///////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Configuración de acceso RPC de un BZD
	 * La clave es {appCode,bzdOid}
	 */
	class RPCServletConfigWrapper {
		/**
		 * Built as appCode + "." + bzdOid, e.g. "APP" and "bzd1" give "APP.bzd1". doInvoke and
		 * _init build the same string with a '.' char, so this key must keep that form for lookups
		 * to hit.
		 */
		public transient String rpcKey = null;				
		public transient String rpcServletURL = null;
		public transient String rpcModule = null;
		/**
		 * Mapping file XOManager uses to marshal array and complex arguments, and to unmarshal
		 * results with type codes 2 and 3.
		 */
		public transient String xoMapFile = null;
		
		/**
		 * Passed to RPCClient.setForceBCProviders on every invocation; _init sets it only when the
		 * configured value is "true", ignoring case.
		 */
		public transient boolean forceBCProviders = false;
		
		/**
		 * doInvoke does not read this flag. It chooses the proxy path from proxyHost and proxyPort
		 * being null or not.
		 */
		public transient boolean proxyRequired = false;
		public transient boolean proxyConnectionKeepAlive = false;
		public transient String proxyHost = null;				// <-- proxy
		/**
		 * Kept as text. The explicit-argument constructor fills in "8080" when a proxy host is
		 * given without a port.
		 */
		public transient String proxyPort = null;	
		public transient boolean proxyAuthRequired = false;
		public transient String proxyUsr = null;
		/**
		 * composeDebugInfo prints "****" in place of this value whenever it is set.
		 */
		public transient String proxyPwd = null;
		
		/**
		 * Left at NO_TIME_OUT, doInvoke never calls setTimeOut, so the RPCClient keeps its own
		 * default.
		 */
		public transient long conxTimeout = NO_TIME_OUT;
		
		public RPCServletConfigWrapper() { 
		}
		/**
		 * Only the key is set here; callers fill the other fields before putting the wrapper in
		 * the cache.
		 */
		public RPCServletConfigWrapper(final String appCode,final String bzdOid) {
			this.rpcKey = appCode + "." + bzdOid;
		}
		/**
		 * Compone una cadena con la configuración de acceso RPC del BZD
		 */
		public String composeDebugInfo() {
			// A null password appends the text "null" instead of the mask, so the log shows
			// whether one was configured without revealing it.
			StringBuffer sb = new StringBuffer(131);
			
			sb.append("--Configuración de acceso RPC: ");		
			sb.append(rpcKey)		
			  .append(" rpcServletURL=")
			  .append(rpcServletURL).append(".")
			  .append(rpcModule)
			  .append("\r\n\t-conxTimeOut=")
			  .append(conxTimeout==NO_TIME_OUT ? "NO TIMEOUT" : Long.toString(conxTimeout))
			  .append("\t-xoMapFile=")
			  .append(xoMapFile)
			  .append("\t-forceBCProviders=")
			  .append(forceBCProviders)
			  .append("\t-Use proxy=")
			  .append(proxyRequired)
			  .append("\t-Keep proxy conection alive=")
			  .append(proxyConnectionKeepAlive)
			  .append("\t-proxy host:port=")
			  .append(proxyHost).append(":").append(proxyPort)
			  .append("\t-proxyAuth usr:pwd=")
			  .append(proxyUsr).append(":").append(proxyPwd != null ? "****" : null);
			
			return sb.toString();
		}
	}
	// La clave de HashMap es {appCode,bzdOid}
	private static Map _rpcCfgCache = Collections.synchronizedMap(new HashMap());
	
	/**
	 * Sentinel of -1 that composeDebugInfo and doInvoke compare against to mean "do not set a
	 * timeout".
	 */
	public static long NO_TIME_OUT = -1L;
	
	/**
	 * Registers no configuration and does not run _init, so doInvoke only finds settings if
	 * another handler already cached them under the same key.
	 */
	public RPCServletBusinessDelegateInvocationHandler() {
	}
	/**
	 * Registra una llamada RPC para la conexión con el rpcServlet utilizando el XML propietario
	 * @param newAppCode código de aplicación
	 * @param newBzdOid Oid del BZD
	 */
	public RPCServletBusinessDelegateInvocationHandler(final String newAppCode,final String newBzdOid) 
	  throws BzdConfigException {
		super(newAppCode,newBzdOid);
		// Reads the settings from the BZD configuration unless the cache already holds an entry
		// for this key.
		_init();
	}	
	public RPCServletBusinessDelegateInvocationHandler(final String newAppCode,final String newBzdOid,
											   final String newRpcServletURL,final String newRpcModule,
											   final String newXOMapFile) 
	  throws BzdConfigException {
		// Each shorter constructor forwards with defaults: no timeout, no proxy, no proxy
		// credentials. All of them end in the full constructor below.
		this(newAppCode,newBzdOid,
		     newRpcServletURL,newRpcModule,
		     newXOMapFile,
		     NO_TIME_OUT);
	}
	public RPCServletBusinessDelegateInvocationHandler(final String newAppCode,final String newBzdOid,
											   final String newRpcServletURL,final String newRpcModule,
											   final String newXOMapFile,
											   final long newConxTimeOut) 
	  throws BzdConfigException {
		this(newAppCode,newBzdOid,
		     newRpcServletURL,newRpcModule,
		     newXOMapFile,
		     newConxTimeOut,
		     null,null);
	}
	public RPCServletBusinessDelegateInvocationHandler(final String newAppCode,final String newBzdOid,
											   final String newRpcServletURL,final String newRpcModule,
											   final String newXOMapFile,
											   final long newConxTimeOut,
											   final String newProxyHost,final String newProxyPort) 
	  throws BzdConfigException {
		this(newAppCode,newBzdOid,
		     newRpcServletURL,newRpcModule,
		     newXOMapFile,
		     newConxTimeOut,
		     newProxyHost,newProxyPort,
		     null,null);
	}
	public RPCServletBusinessDelegateInvocationHandler(final String newAppCode,final String newBzdOid,
											   final String newRpcServletURL,final String newRpcModule,
											   final String newXOMapFile,
											   final long newConxTimeOut,
											   final String newProxyHost,final String newProxyPort,
											   final String newProxyUsr,final String newProxyPwd) 
	  throws BzdConfigException {
		super(newAppCode,newBzdOid);
		// Unlike _init, this path does not consult the cache first. It always builds a new wrapper
		// from the arguments given.
		RPCServletConfigWrapper cfg = new RPCServletConfigWrapper(newAppCode,newBzdOid);
		cfg.rpcServletURL = newRpcServletURL;
		cfg.rpcModule = newRpcModule;
		cfg.xoMapFile = newXOMapFile;
		cfg.conxTimeout = newConxTimeOut;
		// A proxy is used only for a non-empty host; a null or "" host leaves proxyHost and
		// proxyPort null, which doInvoke reads as a direct connection.
		cfg.proxyRequired = (newProxyHost != null && newProxyHost.length() > 0);
		if (cfg.proxyRequired) {
			cfg.proxyHost = newProxyHost;
			cfg.proxyPort = newProxyPort != null ? newProxyPort : "8080";
			
			// Proxy authentication is switched on only when both user and password are non-null;
			// one of them alone is dropped.
			if (newProxyUsr != null && newProxyPwd != null) {
				cfg.proxyAuthRequired = true;
				cfg.proxyUsr = newProxyUsr;
				cfg.proxyPwd = newProxyPwd;
			}
		}		
		// Replaces any earlier entry for the same key. Since the map is static, every handler with
		// that key sees the new settings.
		_rpcCfgCache.put(cfg.rpcKey,cfg);
	}
	
	@Override
	public Object doInvoke(final Method method,final Object[] args) 
	 throws Throwable {
		// A missing entry is logged and the call returns null rather than throwing, so callers get
		// null for any return type.
		RPCServletConfigWrapper cfg = (RPCServletConfigWrapper)_rpcCfgCache.get(getAppCode() + '.' + getBzdOid());
		if (cfg == null) {
			log.error("NO se ha podido encontrar la configuración de BZD para proxy RPC = " + getAppCode() + '.' + getBzdOid());
			return null;
		}
		log.debug(cfg.composeDebugInfo());
		log.debug("Invocando el metodo (" + method + ") en modulo " +cfg.rpcModule + " del RPCServlet " + cfg.rpcServletURL);
		
		//Construyendo el objeto de llamada RPC ///////////////////////////////////////////////////////////////// -->
		RPCCall rpcCall = new RPCCall(cfg.rpcModule);
		// Only the method name is sent, so overloads with the same name reach the same remote
		// function name. Parameters are distinguished by position as "param0", "param1" and so on.
		RPCFunction function = new RPCFunction(method.getName());
		// args is null for methods that take no arguments; the function is then sent with no
		// parameters.
		if (args != null) {
			for (int i=0; i<args.length; i++) {	
				// A null argument takes the tag of its declared type and goes as RPCConstants.NULL_VALUE
				Class argClass = args[i] != null ? args[i].getClass() : method.getParameterTypes()[i];
				// Each simple wrapper type goes as its String.valueOf text with a type tag. For
				// example, Integer 7 at position 1 becomes ("param1", "int", "7"), and Boolean
				// uses the tag "Boolean".
				if (argClass.equals(String.class))
					function.putParameter(new RPCParameter("param" + i,"String",String.valueOf(args[i])));
				else if (argClass.equals(Integer.class))
					function.putParameter(new RPCParameter("param" + i,"int",String.valueOf(args[i])));
				else if (argClass.equals(Long.class))
					function.putParameter(new RPCParameter("param" + i,"long",String.valueOf(args[i])));
				else if (argClass.equals(Double.class))
					function.putParameter(new RPCParameter("param" + i,"double",String.valueOf(args[i])));
				else if (argClass.equals(Float.class))
					function.putParameter(new RPCParameter("param" + i,"float",String.valueOf(args[i])));
				else if (argClass.equals(Boolean.class))
					function.putParameter(new RPCParameter("param" + i,"Boolean",String.valueOf(args[i])));
				else if (argClass.equals(Date.class) ||
						 argClass.equals(java.sql.Date.class))	 		
					function.putParameter(new RPCParameter("param" + i,"Date",DateUtils.getDateFormated((java.util.Date)args[i],RPCConstants.DATE_SERIALIZE_FORMAT)));
				else {
					// Arrays are wrapped in a MarshallerArrayContainer before marshalling. Any
					// exception here is printed and rethrown to the caller.
					if (args[i].getClass().isArray()) {
						try {
							log.debug("El parametro es de tipo array... se encapsula el array en un objeto MarshallerArrayContainer y se pasa a XML utilizando el fichero de mapeo " + cfg.xoMapFile);
							// The array is wrapped so the mapping file can describe one container
							// type for any object array, and it is sent with the tag "XML".
							MarshallerArrayContainer arrayContainer = new MarshallerArrayContainer((Object[])args[i]);
							
							String xml = XOManager.getXML(cfg.xoMapFile,arrayContainer);
							function.putParameter(new RPCParameter("param" + i,"XML",xml));
							
						} catch (Exception ex) {
							ex.printStackTrace();
							throw ex;
						}

					} else {
						log.debug("El parametro es de tipo complejo... se convierte a XML utilizando el fichero de mapeo " + cfg.xoMapFile);
						// Any other object is marshalled as a whole with the configured mapping
						// file; marshalling exceptions propagate to the caller.
						String xml = XOManager.getXML(cfg.xoMapFile,args[i]);
						function.putParameter(new RPCParameter("param" + i,"XML",xml));
					}
				}
			}
		}
		// Each RPCCall carries exactly one function: the one for this invoked method.
		rpcCall.addFunction(function);
		/////////////////////////////////////////////////////////////////////////////////////////////////////////// <--
		
		//Invocando el metodo //////////////////////////////////////////////////////////////////////////////////// -->
		log.debug("\n\nHaciendo llamada al servlet RPC Remoto " + cfg.rpcServletURL + "\r\n" + rpcCall.toXML());
		RPCClient rpcClient = null;
		// With proxyRequired false, _init leaves both fields null, so this direct branch is taken.
		// Any non-null host or port selects the proxy branch.
		if (cfg.proxyHost == null
		 && cfg.proxyPort == null) {
			log.debug("\nHaciendo llamada al servlet RPC Remoto " + cfg.rpcServletURL + "\r\n" + rpcCall.toXML());
			rpcClient = new RPCClient(cfg.rpcServletURL);
		}
		else {
			log.debug("\nHaciendo llamada al servlet RPC Remoto " + cfg.rpcServletURL + " atraves del PROXY :" + cfg.proxyHost + ":" + cfg.proxyPort + "\r\n" + rpcCall.toXML());
			rpcClient = new RPCClient(cfg.rpcServletURL,cfg.proxyHost,cfg.proxyPort);
			// Credentials are applied only when both are present, mirroring how the constructors
			// and _init fill them.
			if (cfg.proxyUsr != null && cfg.proxyPwd != null) rpcClient.setProxyAuthorization(cfg.proxyUsr,cfg.proxyPwd);
		}
		if (cfg.conxTimeout != NO_TIME_OUT) rpcClient.setTimeOut(cfg.conxTimeout);
		// A new RPCClient is created on every invocation, so these settings must be applied each
		// time rather than once.
		rpcClient.setForceBCProviders(cfg.forceBCProviders);
		rpcClient.setProxyKeepConnectionAlive(cfg.proxyConnectionKeepAlive);
		
		String resultXML = null;
		try {
			// The whole response is read into a String as ISO-8859-1; any failure in sending or
			// reading is printed and rethrown unchanged.
			InputStream is = rpcClient.sendPostRPCCall(rpcCall);
			resultXML = StringUtils.loadFromReader(new InputStreamReader(is,StandardCharsets.ISO_8859_1));
		} catch (Throwable tr) {
			tr.printStackTrace();
			throw tr;
		}
		
		// This compares with java.lang.Void. A method declared void reports void.class, which does
		// not match, so its response is still parsed below.
		if (method.getReturnType().equals(Void.class)) return null;		
		if (method.getReturnType().equals(Void.class)
         || method.getReturnType().equals(String.class)
         || method.getReturnType().equals(Integer.class)
         || method.getReturnType().equals(Long.class)
         || method.getReturnType().equals(Double.class)
		 || method.getReturnType().equals(Float.class)
		 || method.getReturnType().equals(Boolean.class)
		 || method.getReturnType().equals(Date.class)
		 || method.getReturnType().equals(java.sql.Date.class)) { // primitive/date
		}
		
		Object returnValue = null;
		RPCCallResultParser callResult = null;
		
		try {
			// The declaration is prepended when missing, so the parser reads the text as
			// ISO-8859-1, the same charset used to decode the stream and to encode the bytes
			// below.
			if (!resultXML.startsWith("<?xml version='1.0' encoding='ISO-8859-1'?>")) {
				resultXML = "<?xml version='1.0' encoding='ISO-8859-1'?>" + resultXML;
			}

			// Encoding with ISO-8859-1 gives one byte per character, so the text read above
			// reaches the parser unchanged.
			callResult = new RPCCallResultParser(new ByteArrayInputStream(resultXML.getBytes(StandardCharsets.ISO_8859_1)));
			log.debug("Respuesta recibida del RPCServlet:\r\n" + callResult.composeDebugInfo());
		} catch (SAXException saxEx) {
			saxEx.printStackTrace(System.out);
			log.warn("No se ha podido parsear el XML de respuesta del servlet RPC.");
			// A response that is not well-formed XML is logged and its SAXException rethrown to
			// the caller.
			throw saxEx;
		}
		// Code 16 is handled as a remote exception. The named type is built through a constructor
		// taking a single String message. When there is no message, "R01F: Unknown Exception" is
		// used.
		if (callResult.resultTypeCode == 16) {
			if (callResult.resultType != null) {
				Object ex = null;
				try {
					ex = ReflectionUtils.getObjectInstance(callResult.resultType,
											   			   new Class[] {String.class},
											   			   new Object[] { callResult.resultValue != null ? callResult.resultValue.toString() : "R01F: Unknown Exception"},
											   			   true);
				} catch (ReflectionException refEx) {
					// If the named type cannot be built, a plain Exception with the same message
					// is thrown instead.
					log.warn("No se ha podido instanciar la excepcion de tipo '"
						   + callResult.resultType + "'. Se lanza una excepcion normal!!!");
					throw new Exception(callResult.resultValue != null ? callResult.resultValue.toString() : "R01F: Unknown Exception");
				}
				throw (Throwable)ex;
			}
			// With no type name in the reply, the remote message is dropped and only the fixed
			// text is thrown.
			log.warn("No se conoce el tipo concreto de excepcion. Se lanza una excepcion normal!!!");

			throw new Exception("R01F: Unknown Exception");
		}		
		
		
		// A null result value skips all the cases below, so the method returns null whatever the
		// type code.
		if (callResult.resultValue != null) {
			// An unknown type code returns the raw text only to methods declared to return String;
			// any other return type gets null.
			if (callResult.resultTypeCode == -1) {
				log.warn("El tipo de retorno devuelto por el servlet RPC es UNKNOWN. Si el metodo devuelve un tipo String, se devuelve el valor devuelto, en otro caso se devuelve null!!!");
				if (method.getReturnType().equals(String.class)) {
					returnValue = callResult.resultValue.toString();
				} else {
					returnValue = null;
				}
			} else if (callResult.resultTypeCode == 2) {
				// Code 2 requires the remote type name to equal the declared return class name
				// exactly, e.g. "com.x.Foo". A mismatch throws, while an unmarshalling failure is
				// logged and yields null.
				if (!callResult.resultType.equals(method.getReturnType().getName()))
					throw new Exception("El tipo de objeto " + method.getReturnType().getName() + " devuelto por el metodo " + method.getName() + " NO coincide con el devuelto por el método correspondiente en el modulo RPC");
				try {
					returnValue = XOManager.getObject(cfg.xoMapFile,callResult.resultValue.toString());
				} catch (XOMarshallerException xoEx) {
					xoEx.printStackTrace(System.out);
					log.warn("No se ha podido pasar a objeto el resultado de la llamada RPC: " + callResult.resultValue.toString()  + "\r\n" + xoEx.getMessage() + "\r\nSe devuelve null!!!!!"); 
					returnValue = null;
				} 
			}  else if (callResult.resultTypeCode == 3) {
				// Code 3 returns the raw XML text to String-returning methods. Any other return
				// type gets the text unmarshalled with the mapping file.
				if (!method.getReturnType().equals(String.class)) {
					try {
						returnValue = XOManager.getObject(cfg.xoMapFile,callResult.resultValue.toString());
					} catch (XOMarshallerException xoEx) {
						xoEx.printStackTrace(System.out);
						log.warn("No se ha podido pasar a objeto el resultado de la llamada RPC: " + callResult.resultValue.toString()  + "\r\n" + xoEx.getMessage() + "\r\nSe devuelve null!!!!!"); 
						returnValue = null;
					} 
				} else {
					returnValue = callResult.resultValue.toString();
				}
			} else if (callResult.resultTypeCode == 4) {
				// Codes 4, 6, 8 and 10 demand the declared return type be exactly the wrapper
				// class, so a primitive int return type throws here. The value is trimmed before
				// parsing, e.g. " 42 " gives 42, and unparsable text throws NumberFormatException.
				if (!method.getReturnType().equals(Integer.class)) {
					throw new Exception("El metodo RPC remoto ha devuelto un java.lang.Integer sin embargo, el BZD establece que devuelve un " + method.getReturnType().getName()); 
				} else {
					returnValue = new Integer(callResult.resultValue.toString().trim());
				}
			} else if (callResult.resultTypeCode == 6) {			
				if (!method.getReturnType().equals(Long.class)) {
					throw new Exception("El metodo RPC remoto ha devuelto un java.lang.Long sin embargo, el BZD establece que devuelve un " + method.getReturnType().getName());
				} else {
					returnValue = new Long(callResult.resultValue.toString().trim());
				}
			} else if (callResult.resultTypeCode == 8) {
				if (!method.getReturnType().equals(Double.class)) {
					throw new Exception("El metodo RPC remoto ha devuelto un java.lang.Double sin embargo, el BZD establece que devuelve un " + method.getReturnType().getName());
				} else {
					returnValue = new  Double(callResult.resultValue.toString().trim());
				}
			} else if (callResult.resultTypeCode == 10) {
				if (!method.getReturnType().equals(Float.class)) {
					throw new Exception("El metodo RPC remoto ha devuelto un java.lang.Float sin embargo, el BZD establece que devuelve un " + method.getReturnType().getName());
				} else {
					returnValue = new Float(callResult.resultValue.toString().trim());
				}
			} else if (callResult.resultTypeCode == 12) {
				if (!method.getReturnType().equals(Boolean.class)) {
					throw new Exception("El metodo RPC remoto ha devuelto un java.lang.Boolean sin embargo, el BZD establece que devuelve un " + method.getReturnType().getName());	
				} else {
					// Only "true" or "false", ignoring case and surrounding spaces, are accepted;
					// any other text throws.
					String booleanVal = callResult.resultValue.toString().trim();
					if (booleanVal.equalsIgnoreCase("true")) returnValue = Boolean.TRUE;
					else if (booleanVal.equalsIgnoreCase("false")) returnValue = Boolean.FALSE;
					else throw new Exception("Valor incorrecto para un tipo de retorno boolean: " + booleanVal);
				}
			} else if (callResult.resultTypeCode == 14) {
				// Either java.util.Date or java.sql.Date is accepted as the declared return type;
				// the value is returned as DateUtils builds it.
				if (!method.getReturnType().equals(Date.class) && !method.getReturnType().equals(java.sql.Date.class)) {
					throw new Exception("El metodo RPC remoto ha devuelto un java.util.Date sin embargo, el BZD establece que devuelve un " + method.getReturnType().getName());
				} else {
					// The incoming value is parsed with the pattern the dispatcher serializes dates with, "dd/MM/yyyy-HH:mm:ss:SSS".
					returnValue = DateUtils.getDateFromFormatedString(callResult.resultValue.toString(),RPCConstants.DATE_SERIALIZE_FORMAT);
							
				}
			}
			
		}
		
		// Type codes not matched above leave returnValue null.
		return returnValue;
	}
///////////////////////////////////////////////////////////////////////////////////////////////////
//	IMPL
///////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Init BZD remoto desde XML
	 * @throws BzdConfigException
	 */
	private void _init() throws BzdConfigException {
		// Only the first handler built for a key reads the configuration; later ones reuse the
		// cached wrapper, including one stored by the explicit-argument constructor.
		RPCServletConfigWrapper cfg = (RPCServletConfigWrapper)_rpcCfgCache.get(getAppCode() + '.' + getBzdOid());
		if (cfg == null) {
			cfg = new RPCServletConfigWrapper(getAppCode(),getBzdOid());
			
			// Every setting is fetched by getBzdConfigProperty with a property name and a
			// "bzdRemote/..." path for this appCode and bzdOid.
			cfg.rpcServletURL = BaseBusinessDelegateInvocationHandler.getBzdConfigProperty(getAppCode(),getBzdOid(),"rpcServlet","bzdRemote/rpcServlet");
			cfg.rpcModule = BaseBusinessDelegateInvocationHandler.getBzdConfigProperty(getAppCode(),getBzdOid(),"module","bzdRemote/module");
			cfg.xoMapFile = BaseBusinessDelegateInvocationHandler.getBzdConfigProperty(getAppCode(),getBzdOid(),"xoMapFile","bzdRemote/xoMapFile");
			
			String timeOutStr = BaseBusinessDelegateInvocationHandler.getBzdConfigProperty(getAppCode(),getBzdOid(),"timeOutVariable","bzdRemote/timeout");
			// The timeout is applied only when the value parses as a long; a missing or
			// non-numeric value keeps NO_TIME_OUT.
			if (NumberUtils.isLong(timeOutStr)) {
				cfg.conxTimeout = Long.valueOf(timeOutStr).longValue();
			}
			
			String forceBCProviders = BaseBusinessDelegateInvocationHandler.getBzdConfigProperty(getAppCode(),getBzdOid(),"forceBCProvider","bzdRemote/forceBCProvider");
			// This flag and the flags below become true only for "true", ignoring case; null or
			// any other text gives false.
			cfg.forceBCProviders = forceBCProviders != null ? forceBCProviders.equalsIgnoreCase("true") : false;
			
			String proxyRequired = BaseBusinessDelegateInvocationHandler.getBzdConfigProperty(getAppCode(),getBzdOid(),"proxyRequired","bzdRemote/proxy/@required");
			cfg.proxyRequired = proxyRequired != null ? proxyRequired.equalsIgnoreCase("true") : false;
			// Proxy details are read only when the proxy is required. Otherwise host and port stay
			// null, and doInvoke connects directly.
			if (cfg.proxyRequired) {
				String proxyConnectionKeepAlive = BaseBusinessDelegateInvocationHandler.getBzdConfigProperty(getAppCode(),getBzdOid(),"proxyKeepAlive","bzdRemote/proxy/@keepAliveConexion");
				cfg.proxyConnectionKeepAlive = proxyConnectionKeepAlive != null ? proxyConnectionKeepAlive.equalsIgnoreCase("true") : false;
				cfg.proxyHost = BaseBusinessDelegateInvocationHandler.getBzdConfigProperty(getAppCode(),getBzdOid(),"proxyHost","bzdRemote/proxy/host");
				cfg.proxyPort = BaseBusinessDelegateInvocationHandler.getBzdConfigProperty(getAppCode(),getBzdOid(),"proxyPort","bzdRemote/proxy/port");
				String authRequired = BaseBusinessDelegateInvocationHandler.getBzdConfigProperty(getAppCode(),getBzdOid(),"authorizationRequired","bzdRemote/proxy/authorization/@required");
				cfg.proxyAuthRequired =  authRequired != null ? authRequired.equalsIgnoreCase("true") : false;
				// User and password are fetched only when authorization is marked required.
				if (cfg.proxyAuthRequired) {
					cfg.proxyUsr = BaseBusinessDelegateInvocationHandler.getBzdConfigProperty(getAppCode(),getBzdOid(),"proxyUsr","bzdRemote/proxy/authorization/usr");
					cfg.proxyPwd = BaseBusinessDelegateInvocationHandler.getBzdConfigProperty(getAppCode(),getBzdOid(),"proxyPwd","bzdRemote/proxy/authorization/pwd");
				}
			}
			// The entry is cached before validation, so a configuration lacking a URL or module
			// stays cached and fails this check for every later handler with the same key.
			_rpcCfgCache.put(cfg.rpcKey,cfg);
		}
		// This check runs on cached entries too, so every construction through _init fails while
		// the servlet URL or module is missing.
		if (cfg.rpcServletURL == null
		 || cfg.rpcModule == null)
			throw new BzdConfigException("No esta definido el parametro businessDelegatesConfig/businessDelegate[@oid='...']/bzdRemote/rpcServlet o el parametro businessDelegatesConfig/businessDelegate[@oid='...']/bzdRemote/module en el fichero de configuracion de BZD");
	}
}
