package com.solmevo.r01f.taglibs.xtags;

/**
 * Tag que genera un textarea
 */
public final class TextAreaTag 
	 extends BaseInputXTag {

	private static final long serialVersionUID = 132048004660204249L;
	
	// Constructor
	public TextAreaTag() {
		super();
		this._type = "textarea";
		// Tag type 21; TextTag uses 20 and SelectTag 30.
		this._tagType = 21;
	}
}
