package com.solmevo.r01f.rpcdispatcher;

import jakarta.servlet.SingleThreadModel;

/**
 * Un <code>RPCDispatcherServlet</code> que utiliza el modelo de "THREAD" (con SingleThreadModel)
 */
public class RPCDispathcherSingleThreadedServlet
     extends RPCDispatcherServlet
  implements SingleThreadModel
{
	/**
	 * Serialization version id. Keep it unchanged while the serialized form stays compatible.
	 */
	private static final long serialVersionUID = 9133298033743664981L;
}
