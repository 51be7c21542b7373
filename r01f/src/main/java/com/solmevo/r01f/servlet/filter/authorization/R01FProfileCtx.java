/*
 * Serializable profile value: an OID plus a bilingual name built from the Spanish and Basque
 * strings.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import com.solmevo.r01f.util.StringBilingue;

import java.io.Serializable;

/**
 * Perfil del usuario, por su OID.
 */
public class R01FProfileCtx
  implements Serializable {
	private static final long serialVersionUID = 3390157526717964417L;

	public String oid = null;
	public StringBilingue name = null;

	public R01FProfileCtx(final String theOid,final String nameEs,final String nameEu) {
		oid = theOid;
		name = new StringBilingue(nameEs,nameEu);
	}
	/**
	 * Only the OID is checked; the name plays no part in validity.
	 */
	public boolean isValid() {
		return oid != null;
	}
}
