package com.solmevo.r01f.rpcdispatcher;

/**
 * Clase base de los ejecutores de los modulos RPC. El RPCDispatcherServlet crea un ejecutor por llamada,
 * le pasa el contexto y llama por reflexion a sus metodos publicos (las funciones de la llamada), o a
 * service() si la llamada no indica funciones.
 */
public abstract class RPCExec {

	/** Contexto de la llamada RPC en curso */
	protected RPCContext rpcContext;

	public RPCExec() {
	}
	public RPCExec(final RPCContext newContext) {
		rpcContext = newContext;
	}
	public void setRPCContext(final RPCContext newContext) {
		rpcContext = newContext;
	}
	/**
	 * Se llama una vez por modulo al iniciar el servlet (el contexto no tiene request).
	 * @param context contexto de la aplicacion
	 * @throws RPCException si el modulo no se puede inicializar
	 */
	public void initialize(final RPCContext context) throws RPCException {
		// nada por defecto
	}
	/**
	 * Ejecucion del modulo cuando la llamada no indica ninguna funcion.
	 * @return el resultado de la llamada
	 * @throws RPCException si se produce algun error
	 */
	public abstract String service() throws RPCException;
}
