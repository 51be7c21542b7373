package com.solmevo.r01f.io.filters;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener de prueba (main de DirectiveFilterReader): guarda las directivas que recibe y las deja
 * en el texto tal cual.
 */
public class TestDirectiveListener 
  implements DirectiveListener {
	
	public List<String> directivas = new ArrayList<String>();
	
	@Override
	public char[] processDirective(final String directiveText,final long index) {
		directivas.add(directiveText);
		return directiveText.toCharArray();
	}
}
