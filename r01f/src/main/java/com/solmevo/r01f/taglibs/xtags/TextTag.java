package com.solmevo.r01f.taglibs.xtags;

/**
 * Tag que genera un textfield
 */
public final class TextTag 
	 extends BaseInputXTag {
	private static final long serialVersionUID = -1635128450907466683L;
	
	// Constructor
	public TextTag() {
		super();
		this._type = "text";
		// Tag type 20; TextAreaTag uses 21 and SelectTag 30.
		this._tagType = 20;
	}
}
