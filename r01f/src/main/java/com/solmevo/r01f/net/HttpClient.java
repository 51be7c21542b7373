package com.solmevo.r01f.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Map;

/**
 * <pre>
 * Proporciona el acceso a un recurso a través de un protocolo (http/https)
 * 
 * El recurso al que se accede es una URL del tipo: 
 * 			<code>http://host[:port]/path</code><br>
 * 
 * Se puede especificar el timeout máximo en milisegundos para la conexión
 * 
 * Como método de envío utiliza el GET o el POST, 
 * por lo que se pueden indicar los parámetros vía Map
 * </pre>
 */
public class HttpClient {

	/**
	 * Tipos de protocolo de red (http/https)
	 */
	private static final int NETPROTOCOL_HTTP = 0;
	private static final int NETPROTOCOL_HTTPS = 1;

	/**
	 * Protocolo de red
	 */
	private int _netProtocol = NETPROTOCOL_HTTP;

	/**
	 * Recurso al que se accede
	 */
	private String _targetURL;

	/**
	 * Parametros a enviar
	 */
	private Map _parameters;

	/**
	 * Timeout
	 */
	private long _timeout = -1;

	/**
	 * host del proxy usado para el envío =
	 */
	private String _proxyHost = null;

	/**
	 * puerto UTILIZADO para el envío =
	 */
	private String _proxyPort= null;

	/**
	 * usuario del proxy usado para el envío =
	 */
	private String _usrProxy= null;

	/**
	 * password del proxy usada para el envío =
	 */
	private String _pwdProxy= null;

	/**
	 * Content-Type del POST: con este los valores InputStream del map se envían como ficheros
	 */
	public static final String MULTIPART_FORM_DATA_FILES_CONTENT_TYPE = "multipart/form-data";

	/**
	 * Content-Type del POST (null = application/x-www-form-urlencoded)
	 */
	private String _contentType = null;

	/**
	 * Constructor
	 * @param inTargetURL
	 */
	public HttpClient(String inTargetURL){
		_targetURL = inTargetURL.trim();
		if (!_targetURL.startsWith("http://")&&!_targetURL.startsWith("https://")) 
			_targetURL = "http://" + _targetURL;
		// The protocol is taken from the final prefix.
		if (_targetURL.startsWith("http://")) _netProtocol = NETPROTOCOL_HTTP;
		else if (_targetURL.startsWith("https://")) _netProtocol = NETPROTOCOL_HTTPS;
	}

	/**
	 * Constructor
	 * @param inNetProtocol
	 * @param inTargetURL
	 * @throws MalformedURLException si el protocolo indicado no es http/https
	 */
	public HttpClient(String inNetProtocol,String inTargetURL) 
	throws MalformedURLException{
		// The protocol name is case-insensitive. Anything but http or https is rejected before the
		// URL is looked at.
		if (inNetProtocol.equalsIgnoreCase("http")) 				_netProtocol = NETPROTOCOL_HTTP;
		else if (inNetProtocol.equalsIgnoreCase("https")) 		_netProtocol = NETPROTOCOL_HTTPS;
		else throw new MalformedURLException("Solo se permiten los protocolos 'http' o 'https'");

		_targetURL = inTargetURL.trim();
		if (!_targetURL.startsWith("http://") && !_targetURL.startsWith("https://")) {
			// A URL with no scheme gets the scheme of the given protocol.
			if (_netProtocol == NETPROTOCOL_HTTP) _targetURL = "http://" + _targetURL;
			else if (_netProtocol == NETPROTOCOL_HTTPS) _targetURL = "https://" + _targetURL;
		}

		if ( (_targetURL.startsWith("http://") && _netProtocol == NETPROTOCOL_HTTPS) || 
				(_targetURL.startsWith("https://") && _netProtocol == NETPROTOCOL_HTTP) ){
			throw new MalformedURLException("El protocolo indicado en la llamada al constructro no coincide con el indicado en la url '" + _targetURL + "'");
		}
	}

	/**
	 * Constructor
	 * @param inNetProtocol
	 * @param inTargetURL
	 * @param inParameters
	 * @throws MalformedURLException si el protocolo indicado no es http/https
	 */
	public HttpClient(String inNetProtocol,String inTargetURL, Map inParameters) 
	throws MalformedURLException{
		this(inNetProtocol,inTargetURL);
		// The map is kept by reference and read on every call, so later changes to it are sent.
		_parameters = inParameters;
	}

	/**
	 * Constructor
	 * @param inTargetURL
	 * @param inParameters
	 */
	public HttpClient(String inTargetURL, Map inParameters){
		this(inTargetURL);
		_parameters = inParameters;
	}
	
	/**
	 * Setea el timeout máximo para obtener conexión
	 * @param timeout
	 */
	public void setConnectionTimeout(long timeout){
		// -1 means no timeout. Any other value is passed to the request as is.
		_timeout = timeout;
	}
	
	/**
	 * Obtiene el timeout
	 * @return el timeout
	 */
	public long getConnectionTimeout(){
		return _timeout;
	}

	/**
	 * Realiza una llamada al recurso vía http/https por POST
	 * @return el InputStream con la respuesta a la llamada
	 * @throws IOException también si el timeout se supera al obtener la conexión
	 */
	public InputStream sendHttpCall()
	throws IOException{
		// With no mode named, POST is used.
		return _doHttpCall(BaseNetRequest.HTTPCALL_POST);
	}

	/**
	 * Realiza una llamada al recurso vía http/https por GET
	 * @return el InputStream con la respuesta a la llamada
	 * @throws IOException también si el timeout se supera al obtener la conexión
	 */
	public InputStream sendGetHttpCall()
	throws IOException{
		return _doHttpCall(BaseNetRequest.HTTPCALL_GET);
	}
	
	/**
	 * Realiza una llamada al recurso vía http/https por POST
	 * @return el InputStream con la respuesta a la llamada
	 * @throws IOException también si el timeout se supera al obtener la conexión
	 */
	public InputStream sendPostHttpCall()
	throws IOException{
		return _doHttpCall(BaseNetRequest.HTTPCALL_POST);
	}

	/**
	 * Setea el host y puerto del proxy
	 * @param proxy
	 * @param port
	 */
	public void setProxyHost(String proxy,String port){
		_proxyHost = proxy;
		_proxyPort = port;
	}

	/**
	 * Setea el usuario y password del proxy
	 * @param user
	 * @param password
	 */
	public void setProxyAuthorization(String user,String password){
		_usrProxy = user;
		_pwdProxy = password;
	}
	
	/**
	 * Setea el Content-Type del POST
	 * @param contentType
	 */
	public void setContentType(String contentType){
		_contentType = contentType;
	}

	/**
	 * Obtiene el request y realiza la llamada
	 * @param sendMode modo de envío
	 * @return el InputStream con la respuesta a la llamada
	 * @throws IOException también si el timeout se supera al obtener la conexión
	 */
	private InputStream _doHttpCall(int sendMode)
	throws IOException{
		BaseNetRequest netRequest = null;
		if (_netProtocol == NETPROTOCOL_HTTP){
			// A new request is built on every call. The proxy is used only when both host and port
			// are set.
			if (_proxyHost!=null && _proxyPort!=null) netRequest = new HttpRequest(_targetURL,_proxyHost,_proxyPort);
			else netRequest = new HttpRequest(_targetURL);
		}
		else if (_netProtocol == NETPROTOCOL_HTTPS){
			if (_proxyHost!=null && _proxyPort!=null) netRequest = new HttpsRequest(_targetURL,_proxyHost,_proxyPort);
			else netRequest = new HttpsRequest(_targetURL);
		}
		netRequest.setTimeout(_timeout);
		if (_contentType != null) netRequest.setContentType(_contentType);
		
		/* PARAMETERS */
		if (_parameters != null){
			Iterator it = _parameters.entrySet().iterator();

			while(it.hasNext()){
				Map.Entry me = (Map.Entry) it.next();
				// Keys must be Strings; values Strings or InputStreams (files of a multipart POST).
				if (me.getValue() instanceof InputStream) netRequest.putParameter((String)me.getKey(), (InputStream)me.getValue());
				else netRequest.putParameter((String)me.getKey(), (String)me.getValue());
			}
		}
		// Proxy credentials are sent only when both user and password are set.
		if (_usrProxy!=null && _pwdProxy!=null)
			netRequest.setProxyAuthorization(_usrProxy, _pwdProxy);
		if (sendMode==BaseNetRequest.HTTPCALL_GET)
			return netRequest.sendUsingGet();
		if (sendMode==BaseNetRequest.HTTPCALL_POST)
			return netRequest.sendUsingPost();
		// Not reached, since the callers pass only GET or POST.
		return null;
	}
}
