/*
 * Matches a configured regular expression against a whole character sequence and, when it has
 * exactly one capture group, reports that group to the optional listener and returns it; otherwise
 * returns null.
 */
package com.solmevo.r01f.textsearch;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternMatchSearch
	 implements TextSearch {

	private String             _textFinderRegExp = null; 
	
	private TextSearchEventListener _eventListener = null;
	private Map                    _context = null;

	/**
	 * Constructor
	 */
    public PatternMatchSearch() {
    }
    public PatternMatchSearch(String textFinderRegExp,
							  TextSearchEventListener eventListener){
        _textFinderRegExp = textFinderRegExp;
        _eventListener = eventListener;
    }
	
    public CharSequence doSearch(Map context,CharSequence charSeq) {
    	// Only the two-argument constructor sets the expression.
    	if (_textFinderRegExp == null) throw new IllegalStateException("La expresion regular para buscar el texto es nula!!!");
    	
    	_context = context;
    	String patternStr = _textFinderRegExp; 
    	Pattern p = null;
    	Matcher m = null;
    	p = Pattern.compile(patternStr);
        m = p.matcher(charSeq);
        // matches() needs the entire sequence to match: pattern "a(b)c" returns "b" for "abc" but
        // null for "xabc".
        if (m.matches()) {
        	// Patterns with zero or several groups yield null even when they match.
        	if (m.groupCount() == 1) {
        		if (_eventListener != null) _eventListener.searchSuccess(_context,m.group(1));
        		return m.group(1);
        	} else {
        		return null;
        	}
        } else
        	return null;
    }
        
}
