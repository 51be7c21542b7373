package com.solmevo.r01f.net;

import com.solmevo.r01f.process.TimeoutController;
import com.solmevo.r01f.util.JavaVersionUtils;
import com.solmevo.r01f.util.R01FClientHttpRequest;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *  <pre>
 *  Clase base para implementar solicitudes/peticiones a través de un protocolo de red.
 *  
 *  El método abstracto {@link BaseNetRequest#getConnection(URL) getConnection()} abstrae 
 *      el método para obtener la conexión con el recurso y 
 *      dejar de esta forma esta clase no centrada en ningún protocolo en concreto.
 *          
 *  La petición post/get/send puede tener OPCIONALMENTE un timeout controlado mediante el 
 *  						objeto {@link TimeoutController}
 *  
 *  </pre>
 */
public abstract class BaseNetRequest {

	/**
	 * URL del objetivo
	 */
	protected URL _targetURL =null;

	/**
	 * Headers adicionales a enviar en la petición
	 */
	private Map _headers = null;

	/**
	 * Parámetros a enviar en la petición
	 */
	private Map _parameters=null;

	/**
	 * Modo de enviar la petición
	 */
	private int _sendMode = 0; // comportamiento =  post u otro método de envío

	/**
	 * Tiempo máximo en msg para obtener una conexión, y para conectar y para cada lectura. Si es -1 NO se aplica timeout... a puro blocking I/O
	 */
	private long _timeout = -1;

	/**
	 * Timeout por defecto = 40"
	 */
	private long _defaultTimeOut = 40000;


	/**
	 * modo usado para el envío =
	 * 0 Modo POST
	 * 1 Modo GET
	 */
	public final static int   HTTPCALL_POST = 0;
	/**
	 * setSendMode turns any other value into HTTPCALL_POST.
	 */
	public final static int   HTTPCALL_GET = 1;
	
	/**
	 * URL protocolo
	 */
	public final static String PROTOCOL = "http";

	/**
	 * host del proxy usado para el envío =
	 */
	protected String proxyHost = null;

	/**
	 * puerto UTILIZADO para el envío =
	 */
	protected String proxyPort= null;

	/**
	 * usuario del proxy usado para el envío =
	 */
	protected String proxyUser= null;

	/**
	 * password del proxy usada para el envío =
	 */
	protected String proxyPW= null;

	/**
	 * Pedir al proxy que mantenga abierta la conexión (Proxy-Connection: Keep-Alive)
	 */
	protected boolean proxyKeepConectionAlive = false;

	/**
	 * Versión de la JDK en ejecución
	 */
	protected static final boolean jdkVersionHigher5 = JavaVersionUtils.isEqualOrHigherThan(6);
	protected static final boolean jdkVersionHigher7 = JavaVersionUtils.isEqualOrHigherThan(8);

	/**
	 * Content-Type del envío POST; con multipart/form-data los parámetros InputStream van como ficheros
	 */
	private String _contentType = "application/x-www-form-urlencoded";


	/**
	 * Constructor protegido
	 */
	protected BaseNetRequest(){
	}

	/**
	 * Constructor que recibe la URL como String
	 * @param inURLStr
	 * @throws MalformedURLException si la URL recibida no es válida
	 */
	public BaseNetRequest(final String inURLStr) throws MalformedURLException{
		// The URL is parsed first. A MalformedURLException leaves _targetURL unset.
		setURL(inURLStr);
	}

	/**
	 * Constructor que recibe la URL del recurso como String y el host del proxy como String
	 * @param inURLStr
	 * @throws MalformedURLException si la URL recibida no es válida
	 * @param theProxyHost
	 */
	public BaseNetRequest(final String inURLStr, final String theProxyHost, final String theProxyPort)
	throws MalformedURLException{
		setURL(inURLStr);
		proxyHost = theProxyHost;
		// The port is kept as text and parsed with Integer.parseInt on every proxied http request.
		// A null or non-numeric port throws NumberFormatException at that point.
		proxyPort = theProxyPort;
	}

	/**
	 * Constructor que recibe la URL como URL
	 * @param inTargetURL
	 */
	public BaseNetRequest(URL inTargetURL){
		_targetURL = inTargetURL;
	}

	/**
	 * Seteo de la URL
	 * @param inURLStr
	 * @throws MalformedURLException si la URL recibida no es válida
	 */
	public void setURL(String inURLStr)
	throws MalformedURLException{
		URL url = new URL(inURLStr);
		_targetURL = url;
	}

	/**
	 * Setea el modo de envío
	 * @param modeType HTTPCALL_POST o HTTPCALL_GET
	 * @return el modo de envío anterior
	 */
	public int setSendMode(final int modeType){
		int retValue=_sendMode;
		// The previous mode is returned even when an unknown value is replaced by POST.
		if((modeType==HTTPCALL_GET)||(modeType==HTTPCALL_POST)){
			_sendMode = modeType;
		}
		else{
			_sendMode = HTTPCALL_POST;
		}

		return retValue;
	}

	/**
	 * Obtiene el modo de envío
	 * @return el modo de envío
	 */
	public int getSendMode(){
		return _sendMode;
	}

	/**
	 * Establece el tiempo máximo en msg para obtener una conexión, y para conectar y para cada lectura. Si es -1 NO se aplica timeout... a puro blocking I/O
	 * @param newTimeout
	 */
	public void setTimeout(long newTimeout){
		_timeout = newTimeout;
	}

	/**
	 * Obtiene el tiempo máximo en msg para obtener una conexión, y para conectar y para cada lectura
	 * @return el timeout
	 */
	public long getTimeout(){
		return _timeout;
	}

	/**
	 * Envía la llamada con el modo de envío por defecto
	 * @return el InputStream con la respuesta de la llamada
	 * @throws IOException
	 */
	public InputStream send()
	throws IOException{
		return _doRequest(_sendMode);
	}

	/**
	 * Envía la llamada con modo de envío = GET
	 * @return el InputStream con la respuesta de la llamada
	 * @throws IOException
	 */
	public InputStream sendUsingGet()
	throws IOException{
		return _doRequest(HTTPCALL_GET);
	}

	/**
	 * Envía la llamada con modo de envío = POST
	 * @return el InputStream con la respuesta de la llamada
	 * @throws IOException
	 */
	public InputStream sendUsingPost()
	throws IOException{
		return _doRequest(HTTPCALL_POST);
	}

	/**
	 * Añade un parámetro al map de parámetros.
	 * El parámetro no es codificado directamente en este momento
	 * @param name nombre del parámetro
	 * @param value valor del parámetro
	 * @return el valor anterior del parámetro
	 */
	public String putParameter(String name, String value) {
		if(_parameters == null)
			_parameters = new HashMap();
		// The map is created on first use. A repeated name replaces the earlier value. Encoding
		// happens only when the request is built.
		return (String)_parameters.put(name, value);
	}

	/**
	 * Añade un parámetro que se envía como fichero (POST multipart/form-data)
	 * @param name nombre del parámetro
	 * @param value contenido del fichero
	 */
	public void putParameter(String name, InputStream value) {
		if(_parameters == null)
			_parameters = new HashMap();
		_parameters.put(name, value);
	}

	/**
	 * Establece el Content-Type del envío POST
	 * @param contentType
	 */
	public void setContentType(String contentType) {
		_contentType = contentType;
	}

	/**
	 * Pide al proxy que mantenga abierta la conexión
	 * @param keepAlive
	 */
	public void keepProxyConnectionAlive(boolean keepAlive) {
		proxyKeepConectionAlive = keepAlive;
	}

	/**
	 * Añade una cookie
	 * @param name
	 * @param value
	 */
	public void setCookie(String name, String value) {
		if (_headers == null)
			_headers = new HashMap();
		// All cookies share one header. For example, ("a","1") then ("b","2") gives "a=1; b=2".
		// Setting the same name twice appends it twice.
		Object cookie =  _headers.get("Cookie");
		/*Si cookie es null no se han metido mas*/
		if (cookie == null){
			_setHeader("Cookie", name + "=" + value);
		}
		else{
			/*Hay que reasignar la cookie*/
			_setHeader("Cookie", cookie + "; " + name + "=" + value);
		}
	}

	/**
	 * Establecer la autorizacion de acceso al host
	 * @param name
	 * @param password
	 */
	public void setURIAuthorization(String name, String password) {
		//		Encode in Base64
		Base64.Encoder encoder = Base64.getEncoder();
		//usr pss
		String authString = name + ":" + password;
		// Basic scheme: Base64 of "name:password". getBytes uses the platform default charset.
		String authStringEncoded = encoder.encodeToString(authString.getBytes());
		_setHeader("Authorization", "Basic "+authStringEncoded);
	}

	/**
	 * Establecer la autorizacion de acceso al proxy
	 * @param name Nombre usr proxy
	 * @param password Clave proxy
	 */
	public void setProxyAuthorization(String name, String password) {
		// The credentials are also kept in fields, besides the Proxy-Authorization header.
		proxyUser=name;
		proxyPW = password;

		//		Encode in Base64
		Base64.Encoder encoder = Base64.getEncoder();
		//usr pss
		String authString = name + ":" + password;
		String authStringEncoded = encoder.encodeToString(authString.getBytes());
		_setHeader("Proxy-Authorization", "Basic "+authStringEncoded);
	}
	
	/**
	 * Debe ser sobrescrito por los clientes para instanciar su concreto objeto de conexión
	 * @param url
	 * @return el objeto para la conexión al recurso identificado por la url
	 * @throws IOException
	 */
	public abstract HttpURLConnection getConnection(URL url) throws IOException;

	/**
	 * Realiza la llamada según el modo de envío seleccionado
	 * @param inMode con la tecnología de envío a utilizar
	 * @return el InputStream con la respuesta del servidor
	 * @throws IOException también si se supera el timeout establecido al obtener la conexión
	 */
	private InputStream _doRequest(final int inMode)
	throws IOException{
		/* MODO GET : los parámetros se añaden al final de la URL */
		if(inMode == HTTPCALL_GET){
			HttpURLConnection conx = null;
			InputStream is = null;
			URL url = null;
			String completeURL = null;

			/*
			 * Si hay parametros se añaden a la url*/
			if(_getParameterString()!=null&&!_getParameterString().equalsIgnoreCase("")){
				/*
				 * Se añade '?' o '&' segun la URL ya tenga parametros y
				 * a continuacion el string de parametros  */

				completeURL = _targetURL.toExternalForm();
				if (completeURL.indexOf("?") < 0){
					completeURL += "?";
				}
				else{
					completeURL += "&";
				}
				completeURL+= _getParameterString();
			}
			else {
				completeURL =_targetURL.toExternalForm();
			}
			/*
			 * si no hay proxy */
			if(this.proxyHost == null){
				url = new URL(completeURL);
			}
			else if((this.proxyHost != null) && (completeURL.startsWith("https"))){ /*si hay proxy*/
				// For https targets the URL is not rewritten through the proxy, even when a proxy
				// host is set.
				url = new URL(completeURL);
			}
			else{
				url = new URL(PROTOCOL, this.proxyHost,Integer.parseInt(this.proxyPort), completeURL);
			}

			/* Obtener la conexion */
			conx = _getConnection(url);

			// The subclass getConnection may return null, and that is reported as an IOException.
			if (conx==null){
				throw new IOException("No se ha podido obtener" +
						" una conexión con '" +
						_targetURL.toExternalForm() + "'");
			}

			/* Conectar */
			conx.setDoInput(true);
			// Headers must be set before getInputStream opens the connection. HttpURLConnection
			// rejects request properties once it is connected.
			conx.setUseCaches(false);

			/* Establecer los headers */
			this._sendHeaders(conx);

			/* Leer el resultado */
			is = conx.getInputStream();

			return is;
		}

		/* MODO POST : Igual que el GET pero en lugar de la data al final de la URL, la introduce en el OutStream */

		else if(inMode == HTTPCALL_POST){
			HttpURLConnection conx = null;
			URL url = null;

			/*
			 * si no hay proxy */
			if(proxyHost == null){
				url = new URL(_targetURL.toExternalForm());
			}
			else if((proxyHost != null) &&(_targetURL.toExternalForm().startsWith("https"))){ /* si hay proxy*/
				url = new URL(_targetURL.toExternalForm());
			}
			else{
				url = new URL(PROTOCOL, proxyHost,Integer.parseInt(this.proxyPort), _targetURL.toExternalForm());
			}

			/* Obtener la conexion */
			conx = _getConnection(url);

			if (conx==null){
				throw new IOException("No se ha podido obtener" +
						" una conexión con '" +
						_targetURL.toExternalForm() + "'");
			}

			// setDoOutput must come before getOutputStream, or the output stream is refused.
			conx.setDoOutput(true);
			conx.setDoInput(true);
			conx.setUseCaches(false);

			/* Establecer los headers */
			conx.setRequestProperty ("Content-Type", _contentType);

			// Sent after the default Content-Type, so a custom "Content-Type" header replaces it.
			this._sendHeaders(conx);

			if (_contentType.startsWith("multipart/form-data")){
				R01FClientHttpRequest multipart = new R01FClientHttpRequest(conx);
				if (_parameters != null){
					Iterator it = _parameters.entrySet().iterator();
					while (it.hasNext()){
						Map.Entry me = (Map.Entry)it.next();
						multipart.setParameter((String)me.getKey(), me.getValue());
					}
				}
				return multipart.post();
			}

			/* El obejto OutputStream se desocnoce hasta que se obtiene la conexión. Por esta razón se obtiene aquí. */
			DataOutputStream out = new DataOutputStream(conx.getOutputStream());
			// writeBytes keeps only the low byte of each char, so the body relies on the parameter
			// string being single-byte. With no parameters the body is empty.
			out.writeBytes(_getParameterString());
			out.flush();
			out.close();

			/* Leer el resultado */
			return conx.getInputStream();
		}

		// Not reached from send, sendUsingGet or sendUsingPost, since the mode is always GET or
		// POST.
		return null;
	}

	/**
	 * Obtiene la conexión para la URL indicada
	 * @param url
	 * @return la conexión
	 * @throws IOException también si se supera el timeout establecido al obtener la conexión
	 */
	private HttpURLConnection _getConnection(final URL url)
	throws IOException{
		HttpURLConnection conx = null;

		// Only exactly -1 skips the controller. Zero or any other value goes through
		// TimeoutController.
		if (_timeout==-1){
			conx = this.getConnection(url);
		}
		else{
			try{
				ObtainConnectionTask task = new ObtainConnectionTask(){
					public void doit() throws IOException{
						// Runnable.run cannot throw, so run() stores the IOException in the task
						// and it is rethrown below in the calling thread.
						this.conx = getConnection(url);
					}
				};

				TimeoutController.execute(task,_timeout);

				conx = task.conx;
				if (task.ioException!=null) throw task.ioException;
			}
			catch(TimeoutController.TimeoutException timeOutEx){
				// A timeout is reported as an IOException that carries the URL and the limit in
				// ms.
				throw new IOException("No se ha podido obtener la conexión con el host '" +
						url.toString() + "' en el tiempo especificado: " +
						_timeout + " msg");
			}
		}
		// openConnection does not connect: the limit also bounds the connect and each read
		if (conx != null && _timeout > 0){
			conx.setConnectTimeout((int)_timeout);
			conx.setReadTimeout((int)_timeout);
		}
		return conx;
	}

	/**
	 * Non-static, so doit can call the enclosing request's getConnection.
	 */
	abstract class  ObtainConnectionTask implements Runnable{
		public HttpURLConnection conx;
		public IOException ioException;

		public abstract void doit() throws IOException;

		public void run() {
			try{
				this.doit();
			}
			catch(IOException ioEx)
			{ this.ioException = ioEx; }
		}
	}

	/**
	 * Establece un header
	 * @param name nombre del header
	 * @param value valor del header
	 */
	private void _setHeader(String name, String value) {
		if(_headers == null){
			_headers = new HashMap();
		}
		// A header set again under the same name replaces the earlier value. This is how Cookie
		// accumulates its full value.
		_headers.put(name, value);
	}

	/**
	 * Lanza los headers
	 * @param conx conexión al objetivo de la llamada
	 */
	private void _sendHeaders(URLConnection conx) {
		if(_headers!=null){
			Iterator it = _headers.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry me = (Map.Entry) it.next();
				// Through an https tunnel the proxy gets the credentials in the CONNECT, never the server
				if ("Proxy-Authorization".equals(me.getKey()) && "https".equals(conx.getURL().getProtocol())) continue;
				// Header values are cast to String. Every value put through _setHeader is a
				// String.
				conx.setRequestProperty((String)me.getKey(), (String)me.getValue());
			}
		}
		return;
	}

	/**
	 * Construye un string con el map de parámetros del tipo 'name=value&name2=value2&name3=value3'
	 * @return el string de parámetros
	 */
	private String _getParameterString() {
		try{
			if(this._parameters != null){
				StringBuffer sb = new StringBuffer("");
				Iterator it = _parameters.entrySet().iterator();

				while(it.hasNext()){
					Map.Entry me = (Map.Entry)it.next();
					// InputStream parameters only travel in multipart/form-data
					if (me.getValue() instanceof InputStream) continue;
					String paramName = (String)me.getKey();
					String paramValue = (String)me.getValue();
					//any pair before this one?
					if (sb.length() > 0) {
				        // The "&" goes only between pairs, never after the last one.
				        sb.append("&");
					}
					// Encoded as ISO-8859-1. Pair order follows HashMap iteration, not insertion
					// order.
					sb.append(URLEncoder.encode(paramName, "ISO-8859-1"));
					sb.append("=");
					sb.append(URLEncoder.encode(paramValue, "ISO-8859-1"));
				}
			    return sb.toString();
			}
			// No parameters gives "", which the GET path treats as nothing to append.
			return "";
		}
		catch(UnsupportedEncodingException ueEx)
		{
			// If the encoding is rejected, all parameters are dropped and "" is returned.
			return "";
		}
	}

}
