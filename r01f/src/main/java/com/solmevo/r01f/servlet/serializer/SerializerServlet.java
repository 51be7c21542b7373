package com.solmevo.r01f.servlet.serializer;

import com.solmevo.r01f.process.AbstractExecQueue;
import com.solmevo.r01f.process.TestExecQueue;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet para la serializacion de llamadas
 */
public class SerializerServlet
	   extends HttpServlet {

	private static final long serialVersionUID = -7454624230409776788L;

	/**
	 * SerializerServlet log
	 */
	private static final Logger log = LoggerFactory.getLogger(SerializerServlet.class);

	private AbstractExecQueue _execQueue = null;

	/**
	 * @see jakarta.servlet.GenericServlet#init()
	 */
	public void init() {
		// Crear la cola de ejecucion
		log.debug("....... Inicializando la cola de ejecución......");
		// The queue limits are fixed at 0 and 1 here rather than read from configuration, unlike
		// the abstract servlet.
		_execQueue = new TestExecQueue(0,1);
	}

	/**
	 * Destroy
	 */
	public void destroy() {
		// no destroy actions supported
	}

	/**
	 * Procesa peticiones http de GET o POST
	 * 
	 * @param req
	 * @param res
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// super.service dispatches to doGet or doPost, which write nothing, so the response stays
		// empty. The txt parameter is queued after that for any method, and a missing parameter
		// pushes null.
		super.service(req, res);
		
		// Obtener el trabajo a ejecutar
		String txt = req.getParameter("txt");
		
		// Procesar el trabajo
		_execQueue.push(txt);
	}

	/* (non-Javadoc)
	 * @see jakarta.servlet.http.HttpServlet#doGet(jakarta.servlet.http.HttpServletRequest, jakarta.servlet.http.HttpServletResponse)
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) {
		
	}

	/**
	 * Procesa peticiones POST
	 */
	public void doPost(HttpServletRequest req,HttpServletResponse resp) {
		
	}
	/**
	 * Información del servlet para la web app
	 */
	public String getServletInfo() {
		return "Un servlet cachondo...";
	}
}
