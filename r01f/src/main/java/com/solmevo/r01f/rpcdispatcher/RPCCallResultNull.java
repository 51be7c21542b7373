package com.solmevo.r01f.rpcdispatcher;

/**
 * Resultado de una funcion RPC que ha devuelto null (codigo de tipo 1).
 */
public class RPCCallResultNull {
	public RPCCallResultNull() {
	}
	@Override
	public String toString() {
		return RPCConstants.NULL_VALUE;
	}
}
