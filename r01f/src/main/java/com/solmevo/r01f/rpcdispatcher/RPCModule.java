package com.solmevo.r01f.rpcdispatcher;

/**
 * Un modulo de la configuracion del RPCDispatcherServlet: su nombre, la clase ejecutora y la pagina de error.
 */
class RPCModule {
	String name;
	String executor;
	String errorPage;
}
