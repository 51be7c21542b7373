package com.solmevo.r01f.servlet.serializer;

import com.solmevo.r01f.process.AbstractExecQueue;
import com.solmevo.r01f.reflection.ReflectionUtils;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet para la serializacion de peticiones
 */
public abstract class AbstractSerializerServlet
		   extends HttpServlet {

	private static final long serialVersionUID = -4215994714352251595L;

	/**
	 * AbstractSerializerServlet log
	 */
	private static final Logger log = LoggerFactory.getLogger(AbstractSerializerServlet.class);

	private ServletConfig _config = null;
	private AbstractExecQueue _execQueue = null;

	public String getServletInfo() {
		return "r01f: Servlet de serializacion de llamadas\r\n"
			  +"(c)DOMA: Direccion de la Oficina para la Modernizacion de la Administracion";
	}

	/**
	 * Inicializacion de la cola de ejecucion
	 * Se ha de leer el fichero de properties de la aplicacion (codigo pasado como parametro de inicializacion)
	 * y cargar:
	 *  - el nombre de la clase que procesa las peticiones
	 *  - los limites de la cola
	 */
	public void init(ServletConfig config)
					throws ServletException {
		// super.init must run first so GenericServlet keeps the config; without it
		// getServletConfig and getInitParameter on the base class return nothing.
		super.init(config);
		log.debug("\r\n\r\n<<r01f:SerializerServlet>>:Inicializando la cola de ejecución......");
		_config = config;
		// appCode names the application whose properties hold the serializerServlet section; a
		// missing or empty value stops the servlet from starting.
		String appCode = _config.getInitParameter("appCode");
		if (appCode == null || appCode.length() == 0)
			throw new ServletException("r01f:SerializerServlet: No se ha especificado el codigo de aplicacion"
								  		 +" al configurar el servlet en el fichero web.xml");
		String instance = _config.getInitParameter("instance");
		// Localizar la seccion de configuracion correspondiente del fichero properties:
		// - Si se ha indicado una instancia se filtra la seccion por su id
	    String xPath = "serializerServlet";
		// With instance "a" the path becomes serializerServlet[@id='a'], so several servlets can
		// read separate sections of one properties file.
		if (instance != null && instance.length() > 0)
			xPath += "[@id='" + instance + "']";


		// Obtener los nombres de las clases que procesan las serializaciones y los limites de la cola
		String workerClassName = XMLProperties.getString(appCode,xPath+"/workerClass");
		// Both limits must be zero or more; zero is accepted and passed to the queue as is.
		int lowerLimit = XMLProperties.getInt(appCode,xPath+"/lowerLimit");
		int upperLimit = XMLProperties.getInt(appCode,xPath+"/upperLimit");

		// Validaciones
		if (lowerLimit < 0 || upperLimit < 0)
			throw new ServletException("r01f:SerializerServlet: El limite inferior o superior especificados para la cola no son validos");
		if (workerClassName == null || workerClassName.length() == 0)
			throw new ServletException("r01f:SerializerServlet: El nombre de la clase que se encarga de procesar la cola"
								  		 +" especificado en el fichero "+appCode+".properties NO es valido");
		log.debug("Configuracion:\r\n"
					+"\tAppCode: "+appCode+"\r\n"
					+"\tWorkerClass: "+workerClassName+"\r\n"
					+"\tLimites(inf,sup): "+lowerLimit+","+upperLimit+"\r\n"
					+"\r\n\r\n");


		// Obtener la classe que procesará
		Class workerClass = null;
		try {
			workerClass = ReflectionUtils.getObjectClassDef(workerClassName);
			// The worker class needs an accessible no-argument constructor and must extend
			// AbstractExecQueue; every lookup, creation or cast failure becomes a
			// ServletException, so the servlet never runs without a queue.
			_execQueue = (AbstractExecQueue)workerClass.newInstance();
			_execQueue.setLimits(lowerLimit,upperLimit);
		} catch (ClassNotFoundException cnfEx) {
			throw new ServletException("Error al instanciar la clase procesadora '"+workerClassName+"': La clase no existe:\r\n"+cnfEx.toString());			
		} catch (InstantiationException insEx) {
			throw new ServletException("Error al instanciar la clase procesadora '"+workerClassName+"': No se puede instanciar la clase:\r\n"+insEx.toString());			
		} catch (IllegalAccessException illAccEx) {
			throw new ServletException("Error al acceder a la clase procesadora '"+workerClassName+"': No se puede acceder\r\n"+illAccEx.toString());			
		} catch (ClassCastException ccs) {
			throw new ServletException("Error al instanciar la clase procesadora '"+workerClassName
										+"': No es del tipo esperado ya que no es una subclase de com.solmevo.r01f.util.AbstractExecQueue");
		}
	}

	/**
	 * Destroy
	 */
	public void destroy() {
		// no destroy actions supported
	}

	/* (non-Javadoc)
	 * @see jakarta.servlet.http.HttpServlet#service(jakarta.servlet.http.HttpServletRequest, jakarta.servlet.http.HttpServletResponse)
	 */
	public void service(HttpServletRequest request,HttpServletResponse response) {
		// service relies on init having created the queue. A null object means nothing is queued,
		// and the response is never written in either case.
		Object obj = getObjectToProcess(request);
		// Si se ha devuelto el objeto ponerlo en la cola
		if (obj != null)
			_execQueue.push(obj);
	}
	/**
	 * Obtiene el objeto a procesar/serializar de entre los valores de los parametetros de la petición
	 */
	protected abstract Object getObjectToProcess(HttpServletRequest request);
}
