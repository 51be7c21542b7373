package com.solmevo.r01f.rpcdispatcher;

import com.solmevo.r01f.exceptions.R01FBaseException;

/**
 * Error en una llamada RPC. Puede llevar el contexto de la llamada y un codigo de error.
 */
public class RPCException
	 extends R01FBaseException {

	private static final long serialVersionUID = -3620177325113420436L;

	/** Contexto de la llamada en la que se produjo el error (puede ser null) */
	private transient RPCContext _context;

	public RPCException(final String msg) {
		super(msg);
	}
	public RPCException(final String msg,final Exception ex) {
		super(msg,ex);
	}
	public RPCException(final RPCContext context,final String msg) {
		super(msg);
		_context = context;
	}
	public RPCException(final RPCContext context,final int errorCode,final String msg) {
		super(errorCode,msg);
		_context = context;
	}
	public RPCException(final RPCContext context,final Exception ex) {
		super(ex);
		_context = context;
	}
	public RPCException(final RPCContext context,final String msg,final Exception ex) {
		super(msg,ex);
		_context = context;
	}
	public RPCException(final RPCContext context,final int errorCode,final String msg,final Exception ex) {
		super(errorCode,msg,ex);
		_context = context;
	}
	/**
	 * Mensaje detallado del error, con el modulo de la llamada si se conoce el contexto.
	 */
	@Override
	public String getDetailedMessage() {
		String detail = super.getDetailedMessage();
		if (_context != null && _context.rpcCall != null) return "Modulo RPC: " + _context.rpcCall.getModule() + detail;
		return detail;
	}
}
