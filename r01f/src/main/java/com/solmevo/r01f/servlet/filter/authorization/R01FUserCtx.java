package com.solmevo.r01f.servlet.filter.authorization;

import java.io.Serializable;
import java.util.Map;

/**
 * Usuario autenticado: sesion, persona, atributos y nodo organizativo al que pertenece.
 * Sin sesion ni persona (el usuario del modo override) no es valido.
 */
public class R01FUserCtx
  implements Serializable {
	private static final long serialVersionUID = 2815457261924520731L;

	public String uidSession = null;
	public String persona = null;
	public Map<String,String> attributes = null;
	public R01FOrgNodeCtx orgNode = null;

	public R01FUserCtx() {
	}
	public R01FUserCtx(final String theUidSession,final String thePersona,
					   final Map<String,String> theAttributes,final R01FOrgNodeCtx theOrgNode) {
		uidSession = theUidSession;
		persona = thePersona;
		attributes = theAttributes;
		orgNode = theOrgNode;
	}
	public boolean isValid() {
		return uidSession != null && persona != null;
	}
}
