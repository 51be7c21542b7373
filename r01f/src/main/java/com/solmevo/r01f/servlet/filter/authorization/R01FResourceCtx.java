package com.solmevo.r01f.servlet.filter.authorization;

import com.solmevo.r01f.util.StringBilingue;

import java.io.Serializable;
import java.util.Map;

/**
 * Recurso autorizado (funcion, tipo de objeto o instancia de un tipo, que lleva el OID del tipo como padre)
 * con sus autorizaciones por OID; subType y authorizations pueden ser null.
 */
public class R01FResourceCtx
  implements Serializable {
	private static final long serialVersionUID = 8012370045396112418L;

	public String oid = null;
	public String parentOid = null;
	public StringBilingue name = null;
	public String type = null;
	public String subType = null;
	public Map<String,R01FResourceAuthorization> authorizations = null;

	public R01FResourceCtx(final String theOid,final String nameEs,final String nameEu,final String theType,final String theSubType,
						   final Map<String,R01FResourceAuthorization> theAuthorizations) {
		this(theOid,null,nameEs,nameEu,theType,theSubType,theAuthorizations);
	}
	public R01FResourceCtx(final String theOid,final String theParentOid,final String nameEs,final String nameEu,final String theType,final String theSubType,
						   final Map<String,R01FResourceAuthorization> theAuthorizations) {
		oid = theOid;
		parentOid = theParentOid;
		name = new StringBilingue(nameEs,nameEu);
		type = theType;
		subType = theSubType;
		authorizations = theAuthorizations;
	}
	public String getOID() {
		return oid;
	}
}
