package com.solmevo.r01f.rpcdispatcher;

/**
 * Resultado de una llamada RPC tal como lo lee RPCCallResultParser: el codigo de tipo y el valor como texto.
 */
public class RPCCallResult {
	private int _resultType = -1;
	private String _result;

	public RPCCallResult() {
	}
	public void setResutlType(final int newResultType) {
		_resultType = newResultType;
	}
	public void setResult(final String newResult) {
		_result = newResult;
	}
}
