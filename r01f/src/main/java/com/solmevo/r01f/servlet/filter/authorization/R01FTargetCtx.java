package com.solmevo.r01f.servlet.filter.authorization;

import java.io.Serializable;
import java.util.Map;

/**
 * Autorizacion de un target: su configuracion y los recursos autorizados, por OID.
 */
public class R01FTargetCtx
  implements Serializable {
	private static final long serialVersionUID = -2470355950396733461L;

	public R01FTargetCfg targetCfg = null;
	public Map<String,R01FResourceCtx> authorizedResources = null;

	public R01FTargetCtx(final R01FTargetCfg theTargetCfg,final Map<String,R01FResourceCtx> theAuthorizedResources) {
		targetCfg = theTargetCfg;
		authorizedResources = theAuthorizedResources;
	}
	/** Valido con configuracion y al menos un recurso autorizado */
	public boolean isValid() {
		return targetCfg != null && authorizedResources != null && !authorizedResources.isEmpty();
	}
}
