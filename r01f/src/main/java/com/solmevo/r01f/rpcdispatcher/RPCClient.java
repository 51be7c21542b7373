package com.solmevo.r01f.rpcdispatcher;

import com.solmevo.r01f.net.BaseNetRequest;
import com.solmevo.r01f.net.HttpRequest;
import com.solmevo.r01f.net.HttpsRequest;
import com.solmevo.r01f.util.XMap;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cliente para las llamadas RPC.
 * Va a realizar llamadas Http o Https al servidor indicado cargando
 * el XML de llamada RPC en un parametro de nombre <code>xmlRPC</code>.
 * Encapsula todo el sistema de comunicacion (tanto Http como Https) asi como la
 * llamada a los objetos proxy o por defecto segun se la haya pedido un proxy HTTP.
 */
public class RPCClient {
	// Logger
	private static final Logger log = LoggerFactory.getLogger(RPCClient.class);

/////////////////////////////////////////////////////////////////////////////////////////
//  CONSTANTS
/////////////////////////////////////////////////////////////////////////////////////////
	private static final int NETPROTOCOL_HTTP = 0;
	private static final int NETPROTOCOL_HTTPS = 1;
	
	/**
	 * Used when setTimeOut was never called. The value is handed as is to the request's
	 * setTimeout.
	 */
	private static final long DEFAULT_HTTPCONNECTION_TIMEOUT = 10000; 
/////////////////////////////////////////////////////////////////////////////////////////
//  ATTRIBUTES
/////////////////////////////////////////////////////////////////////////////////////////
	private XMap _rpcProtocolData = null;
	/**
	 * HTTP unless the URL or the explicit protocol says https.
	 */
	private int _netProtocol = NETPROTOCOL_HTTP;
	private String _targetURL;
	private boolean _proxyKeepConectionAlive = false;			// Por defecto se cierran las conexiones con el Proxy

	/**
	 * The proxy is used only when both host and port are non-null.
	 */
	private String _proxyHost = null;
	private String _proxyPort = null;

	private String _usrProxy = null;
	private String _pwdProxy = null;
	
	/**
	 * -1 means no timeout was set, so the default applies. Any other value, including 0, is passed
	 * on.
	 */
	private long clientTimeout = -1;
	
	private boolean _forceBCProviders = false;					// Por defecto no se fuerzan los Provider BC
/////////////////////////////////////////////////////////////////////////////////////////
//  CONSTRUCTOR
/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Crea el objeto con la url del servidor Web Dispatcher al que se le mandara la
	 * llamada, su iformacion consiste en el protocolo, dominio:puerto y el servlet 
	 * que funciona como Web Dispatcher.
	 * El protocolo se tomara de la dirección url pudiendo ser http o https siendo el
	 * por defecto http.
	 * @param inTargetURL La url donde se encuentran instalados el objeto
	 * 				      Web (HTTP) Dispatcher para las llamadas RPC.
	 */
	public RPCClient(final String inTargetURL) {
		_targetURL = inTargetURL.trim();
		if (!_targetURL.startsWith("http://") && !_targetURL.startsWith("https://")) {
			_targetURL = "http://" + _targetURL;
		}
		// Decide si el protocolo a usar es Http o Https
		if (_targetURL.startsWith("http://")) _netProtocol = NETPROTOCOL_HTTP;
		else if (_targetURL.startsWith("https://")) _netProtocol = NETPROTOCOL_HTTPS;
	}
	/**
	 * Crea el objeto con la url del servidor Web Dispatcher al que se le mandara la
	 * llamada, su iformacion consiste en el protocolo, dominio:puerto y el servlet 
	 * que funciona como Web Dispatcher.
	 * El protocolo se tomara de la dirección url pudiendo ser http o https siendo el
	 * por defecto http.
	 * @param inTargetURL La url donde se encuentran instalados el objeto
	 * 				      Web (HTTP) Dispatcher para las llamadas RPC.
	 * @param proxyHost Dirección IP o nombre del host con el proxy a usar.
	 * @param proxyPort Puerto de escucha del HTTP proxy.
	 */
	public RPCClient(final String inTargetURL,final String proxyHost,final String proxyPort) {
		// Same URL handling as the one-argument constructor.
		_targetURL = inTargetURL.trim();
		if (!_targetURL.startsWith("http://") && !_targetURL.startsWith("https://")) {
			_targetURL = "http://" + _targetURL;
		}
		// Decide si el protocolo a usar es Http o Https
		if (_targetURL.startsWith("http://")) _netProtocol = NETPROTOCOL_HTTP;
		else if (_targetURL.startsWith("https://")) _netProtocol = NETPROTOCOL_HTTPS;
		
		_proxyHost = proxyHost;
		_proxyPort = proxyPort;
	}
	/**
	 * Crea el objeto con la url del servidor Web Dispatcher al que se le mandara la
	 * llamada, su iformacion consiste en el protocolo, dominio:puerto y el servlet 
	 * que funciona como Web Dispatcher.
	 * Si el protocolo indicado no coincide con el indicado en la URL lanza una 
	 * {@link MalformedURLException}.
	 * @param inNetProtocol El protocolo de llamada que debe coincidir con el de la
	 * 					    URL si fuera indicado en ella.
	 * @param inTargetURL La url donde se encuentran instalados el objeto
	 * 				      Web (HTTP) Dispatcher para las llamadas RPC.
	 * @throws MalformedURLException si el protocolo indicado no coincide con el de la url
	 * 								 de destino, o el protocolo no es ni 'http' ni 'https'.
	 */
	public RPCClient(final String inNetProtocol,final String inTargetURL) throws MalformedURLException {
		// Decide si el protocolo a usar es Http o Https
		if (inNetProtocol.equalsIgnoreCase("http")) _netProtocol = NETPROTOCOL_HTTP;
		else if (inNetProtocol.equalsIgnoreCase("https")) _netProtocol = NETPROTOCOL_HTTPS;
		else throw new MalformedURLException("Solo se permiten los protocolos 'http' o 'https'");
		
		// La URL
		_targetURL = inTargetURL.trim();
		// The scheme is added from the given protocol only when the URL has none. A URL with its
		// own scheme must agree with the protocol.
		if (!_targetURL.startsWith("http://") && !_targetURL.startsWith("https://")) {
			if (_netProtocol == NETPROTOCOL_HTTP) _targetURL = "http://" + _targetURL;
			else if (_netProtocol == NETPROTOCOL_HTTPS) _targetURL = "https://" + _targetURL;
		}
		if ( (_targetURL.startsWith("http://") && _netProtocol == NETPROTOCOL_HTTPS)
		   || (_targetURL.startsWith("https://") && _netProtocol == NETPROTOCOL_HTTP) ) {
			throw new MalformedURLException("El protocolo indicado en la llamada al constructro no coincide " 
										  + "con el indicado en la url '" + _targetURL + "'");
		}
	}
/////////////////////////////////////////////////////////////////////////////////////////
//  API INTERFACE
/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * MEtodo que establece un map con datos para la conexión. Los datos han de ser pares clave-valor
	 * para que se establezcan frente al servidor del RPC Dispatcher. Ejemplo: AVPNode, SEDApplied,...
	 * @param newProtocolData Par clave-valor con el protocolo a usar en la llamada RPC.
	 */
	public void setProtocolData(final XMap newProtocolData) {
		// The first map is kept by reference and later maps are merged into it, so later calls
		// modify the caller's first map.
		if (_rpcProtocolData == null) _rpcProtocolData = newProtocolData;
		else _rpcProtocolData.putAll(newProtocolData);
	}

	/**
	 * MEtodo que establece un nodo con un dato para la conexión. El dato ha de estar constituido como 
	 * un par clave-valor para que se establezcan frente al servidor del RPC Dispatcher.
	 * @param newProtocolParam Parametro concreto con el protocolo a usar en la llamada RPC.
	 * @param newProtocolParamValue Valor del parametro con el protocolo de la llamada.
	 */
	public void putProtocolData(final String newProtocolParam, final String newProtocolParamValue) {
		// Created on first use; a repeated key replaces the earlier value.
		if (_rpcProtocolData == null) _rpcProtocolData = new XMap();
		_rpcProtocolData.put(newProtocolParam,newProtocolParamValue);
	}

	/**
	 * Any value other than -1 overrides the default timeout.
	 */
	public void setTimeOut(final long timeOut) {
		clientTimeout = timeOut;
	}
	/**
	 * Metodo que realiza la llamada RPC al servidor de RPC usando el metodo por 
	 * defecto (POST).
	 * @param rpcCall el objeto con la llamada RPC que responde a la inforamcion
	 * 					del esquema 'RPCCall' XSI.
	 * @return Un InputStream con la respuesta XML de la llamada RPC.
	 * @throws IOException si ocurre alguna situacion que impide realizar la 
	 * 					   llamada al servidor Http o Https. 			
	 */
	public InputStream sendRPCCall(final RPCCall rpcCall)
				throws IOException {
		log.debug("Llamada RPC Http: " + rpcCall.toXML());
		// Mode 0 selects the POST branch of _doRPCCall, where the call XML goes in one request
		// parameter.
		return _doRPCCall(rpcCall,NETPROTOCOL_HTTP);
	}
	/**
	 * Synonim of sendRPCCall
	 */
	public InputStream sendGetRPCCall(final RPCCall rpcCall)
				throws IOException {
		log.debug("Llamada RPC Http via GET: " + rpcCall.toXML());
		return _doRPCCall(rpcCall,NETPROTOCOL_HTTP);
	}
	/**
	 * Metodo que realiza la llamada RPC al servidor de RPC usando el metodo de 
	 * llamada POST.
	 * @param rpcCall el objeto con la llamada RPC que responde a la inforamcion
	 * 					del esquema 'RPCCall' XSI.
	 * @return Un InputStream con la respuesta XML de la llamada RPC.
	 * @throws IOException si ocurre alguna situacion que impide realizar la 
	 * 					   llamadaal servidor Http o Https. 			
	 */
	public InputStream sendPostRPCCall(final RPCCall rpcCall)
				throws IOException {
		log.debug("Llamada RPC Http via POST: " + rpcCall.toXML());
		return _doRPCCall(rpcCall,NETPROTOCOL_HTTP);
	}

	/**
	 * Https: fuerza el uso de los providers de BouncyCastle.
	 */
	public void setForceBCProviders(final boolean forceBCProviders) {
		_forceBCProviders = forceBCProviders;
	}
	/**
	 * Mantener abierta la conexion con el proxy.
	 */
	public void setProxyKeepConnectionAlive(final boolean keepAlive) {
		_proxyKeepConectionAlive = keepAlive;
	}
	/**
	 * Applied to the request only when both user and password are non-null.
	 */
	public void setProxyAuthorization(final String user,final String password) {
		_usrProxy = user;
		_pwdProxy = password;
	}

/////////////////////////////////////////////////////////////////////////////////////////
//  METHODS
/////////////////////////////////////////////////////////////////////////////////////////
	private InputStream _doRPCCall(final RPCCall rpcCall,final int sendMode)
			throws IOException {
		
		BaseNetRequest netRequest = null;
		// The request type follows the URL scheme. The proxy variant is chosen only when both
		// proxy host and port are set.
		if (_netProtocol == NETPROTOCOL_HTTP) {
			if ( (_proxyHost != null) && (_proxyPort != null) ) {
				log.debug("RPCClient: LlamadaRPC VIA PROXY(" + this._proxyHost + ":" + this._proxyPort + "):\r\n" + rpcCall.toXML());
				netRequest = new HttpRequest(_targetURL,_proxyHost,_proxyPort);
				if (_proxyKeepConectionAlive) {
					netRequest.keepProxyConnectionAlive(_proxyKeepConectionAlive);
				}
			}
			else {
				log.debug("RPCClient: LlamadaRPC :\r\n" + rpcCall.toXML());
				netRequest = new HttpRequest(_targetURL);
			}
		}
		else if (_netProtocol == NETPROTOCOL_HTTPS) {
			
			if ( (_proxyHost != null) && (_proxyPort != null) ) {
				log.debug("RPCClient: LlamadaRPC VIA PROXY(" + this._proxyHost + ":" + this._proxyPort + "):\r\n" + rpcCall.toXML());
				if (_forceBCProviders) netRequest = new HttpsRequest(_targetURL,_proxyHost,_proxyPort,_forceBCProviders);
				else netRequest = new HttpsRequest(_targetURL,_proxyHost,_proxyPort);
				if (_proxyKeepConectionAlive) {
					netRequest.keepProxyConnectionAlive(_proxyKeepConectionAlive);
				}
			}
			else {
				log.debug("RPCClient: LlamadaRPC :\r\n" + rpcCall.toXML());
				if (_forceBCProviders) netRequest = new HttpsRequest(_targetURL,_forceBCProviders);
				else netRequest = new HttpsRequest(_targetURL);
			}
		}
		// Mode 1 sends the call as query parameters and mode 0 as XML parameters by POST. Any
		// other mode returns null without sending.
		if (sendMode == 1) {
			// Envia los datos de la llamada RPC con un GET
			if (rpcCall.getModule() != null) netRequest.putParameter(RPCConstants.PARAMETER_MODULE,URLEncoder.encode(rpcCall.getModule(),"UTF-8"));
			if (rpcCall.getFunctions() != null && rpcCall.getFunctions().size() >= 1) {
				// Solo se va a invocar el primer metodo del array de metodos
				RPCFunction function = rpcCall.getFunction(0);
				netRequest.putParameter(RPCConstants.PARAMETER_FUNCTION,URLEncoder.encode(function.getName(),"UTF-8"));
				// ... y los parametros
				if (function.getParameters() != null) {
					// Parameters are numbered from 1 in the map's iteration order: param1, param2,
					// and so on. A null value is sent as the text "null".
					int i = 1;
					for(Iterator it = function.getParameters().values().iterator(); it.hasNext();) {
						RPCParameter param = (RPCParameter)it.next();
						String paramValue = (String)param.getValue();
						if (paramValue == null) paramValue = RPCConstants.NULL_VALUE;
						netRequest.putParameter("param" + i,URLEncoder.encode(paramValue,"UTF-8"));
						i++;
					}
				}
			}
			// Con el resto de pares clave-valor de los datos de protocolo
			if (this._rpcProtocolData != null) {
				for(Iterator it = this._rpcProtocolData.entrySet().iterator(); it.hasNext();) {
					Map.Entry me = (Map.Entry)it.next();
					// Protocol data are added here as plain parameters, not URL-encoded like the
					// values above.
					netRequest.putParameter((String)me.getKey(),(String)me.getValue());
				}
			}			
			
			if(clientTimeout != -1){
				log.debug("Time-out establecido a : " + clientTimeout);
				netRequest.setTimeout(clientTimeout);
			}
			else {
				netRequest.setTimeout(DEFAULT_HTTPCONNECTION_TIMEOUT);
			}
			
			if (_usrProxy != null && _pwdProxy != null) {
				netRequest.setProxyAuthorization(_usrProxy,_pwdProxy);
			}
			
			return netRequest.sendUsingGet();
		}
		else if (sendMode == 0) {
			// Envia los datos de la llamada RPC XML en un parametro de nombre ´xmlRPC´
			netRequest.putParameter(RPCConstants.RPC_INPUT_NAME,RPCConstants.XML_HEADER_DIRECTIVE + rpcCall.toXML()); 
			// Con el resto de pares clave-valor de los datos de protocolo
			if (this._rpcProtocolData != null) {
				// The call XML already goes under xmlRPC. Protocol data travel as a second XML
				// document, also prefixed with the XML header, under xmlRPCProtocolData.
				netRequest.putParameter(RPCConstants.RPC_PROTOCOL_INPUT_NAME,RPCConstants.XML_HEADER_DIRECTIVE + this._rpcProtocolData.toXML()); 
			}
			
			if (_usrProxy != null && _pwdProxy != null) {
				netRequest.setProxyAuthorization(_usrProxy,_pwdProxy);
			}				
			
			if(clientTimeout != -1){
				log.debug("Time-out establecido a : " + clientTimeout);
				netRequest.setTimeout(clientTimeout);
			}
			else {
				netRequest.setTimeout(DEFAULT_HTTPCONNECTION_TIMEOUT);
			}			
			return netRequest.sendUsingPost();
		}
		// Reached only for a mode other than 0 or 1.
		return null;
	}
}
