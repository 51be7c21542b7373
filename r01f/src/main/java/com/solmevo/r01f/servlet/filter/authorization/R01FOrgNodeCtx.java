/*
 * Serializable value holding one organization node's OID, a bilingual name built from the Spanish
 * and Basque strings, and a link to its enclosing node.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import com.solmevo.r01f.util.StringBilingue;

import java.io.Serializable;

/**
 * Nodo de la organizacion (entidad, departamento, unidad) con su nodo padre.
 */
public class R01FOrgNodeCtx
  implements Serializable {
	private static final long serialVersionUID = -6178431104226655329L;

	public String oid = null;
	public StringBilingue name = null;
	/**
	 * Null marks the top of the chain.
	 */
	public R01FOrgNodeCtx parent = null;

	public R01FOrgNodeCtx(final String theOid,final String nameEs,final String nameEu,final R01FOrgNodeCtx theParent) {
		oid = theOid;
		name = new StringBilingue(nameEs,nameEu);
		parent = theParent;
	}
}
