/*
 * Rewrites the part of a text captured by the regex's group 1 by swapping each word found in the
 * translation table, leaving every other character in place. The listener, when set, hears the
 * captured text first and then each word swapped.
 */
package com.solmevo.r01f.replacer;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cuando el texto verifica la expresión regular, traduce las palabras del grupo 1 con la tabla de
 * traducción (palabra original -> palabra nueva); en otro caso devuelve el texto sin cambios.
 * Contrapartida de PatternMatchSearch.
 */
public class PatternMatchTableBasedCharReplacer
	 implements CharSequenceReplacer {
	
	private static final Pattern WORD = Pattern.compile("[A-Za-z0-9_]+");
	
	private Pattern _pattern = null;
	private Map _translationTable = null;
	private ReplaceEventListener _eventListener = null;
	
	public PatternMatchTableBasedCharReplacer(final String patternRegExp,
											  final Map translationTable,
											  final ReplaceEventListener eventListener) {
		_pattern = Pattern.compile(patternRegExp);
		_translationTable = translationTable;
		_eventListener = eventListener;
	}
	
	@Override
	public CharSequence doReplace(final Map context,final CharSequence text) {
		Matcher m = _pattern.matcher(text);
		// The whole text must match; if the pattern has no group 1 or the group captured nothing,
		// the input comes back unchanged.
		if (!m.matches() || m.groupCount() < 1 || m.group(1) == null) return text;
		String original = m.group(1);
		if (_eventListener != null) _eventListener.beforeCharReplace(context,original);
		
		StringBuilder replaced = new StringBuilder();
		Matcher words = WORD.matcher(original);
		int last = 0;
		while (words.find()) {
			String newWord = (String)_translationTable.get(words.group());
			// A word missing from the table is not copied here; it goes out later with the text
			// that follows it.
			if (newWord == null) continue;
			replaced.append(original,last,words.start()).append(newWord);
			last = words.end();
			if (_eventListener != null) _eventListener.charReplaced(context,words.group(),newWord);
		}
		// A swapped word always ends at 1 or more, so 0 here means nothing was swapped.
		if (last == 0) return text;
		replaced.append(original.substring(last));
		// Example: pattern "x=(.*)", table {a→b}, text "x=a c": group 1 is "a c", "a" becomes "b",
		// " c" is appended, and the result is "x=b c".
		return new StringBuilder(text).replace(m.start(1),m.end(1),replaced.toString());
	}
}
