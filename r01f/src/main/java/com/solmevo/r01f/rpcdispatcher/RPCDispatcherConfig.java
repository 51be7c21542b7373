package com.solmevo.r01f.rpcdispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuracion del RPCDispatcherServlet tal como la carga RPCDispatcherConfigLoader.
 */
public class RPCDispatcherConfig {
	/** Modulos (nombre - RPCModule) */
	Map modules = new HashMap();
	/** Nombre del modulo por defecto */
	String defaultExecutor;
	String url;
	boolean usesToken;
	boolean checkSession;
	String noSessionPage;
	String reloadPassword;

	String getDefaultExecutorModuleName() {
		return defaultExecutor;
	}
	/**
	 * @return la clase ejecutora del modulo o null si el modulo no existe
	 */
	String getModuleExecutor(final String moduleName) {
		RPCModule module = (RPCModule) modules.get(moduleName);
		return module != null ? module.executor : null;
	}
	/**
	 * @return la clase ejecutora del modulo por defecto o null si no hay modulo por defecto
	 */
	String getDefaultExecutorClassName() {
		return defaultExecutor != null ? getModuleExecutor(defaultExecutor) : null;
	}
}
