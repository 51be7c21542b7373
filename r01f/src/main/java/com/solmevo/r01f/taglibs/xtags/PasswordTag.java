/*
 * Input tag whose constructor fixes the input type to password and sets a numeric tag-type code.
 */
package com.solmevo.r01f.taglibs.xtags;

public final class PasswordTag
            extends BaseInputXTag {
	
	private static final long serialVersionUID = 4050044975803416215L;

	public PasswordTag() {
		super._type = "password";
		this._tagType = 23;
	}

}
