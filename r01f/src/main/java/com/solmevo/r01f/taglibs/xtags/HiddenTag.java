package com.solmevo.r01f.taglibs.xtags;

/**
 * Implementa: XTAG:HIDDEN
 * <p>
 * Ejemplo:
 * <pre class='brush:xml'>
 *   <xtag:hidden name="hidden" />
 * </pre>
 */
public final class HiddenTag
	 extends BaseInputXTag {
/**
	 * Numero de serie
	 */
	private static final long serialVersionUID = 9140273310286177294L;

	public HiddenTag() {
		// Fixes the input type and tag code before any attribute setter runs.
		super._type = "hidden";
		super._tagType = 22;
	}
}
