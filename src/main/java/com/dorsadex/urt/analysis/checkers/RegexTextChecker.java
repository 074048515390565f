/*
 * Finds each regex match in a text and returns a snippet of the whole lines around it. Newline
 * offsets are indexed once into a sorted set, and the match bounds are widened through that set by
 * the requested number of lines. Results are keyed by the named group key when the regex contains
 * it, and by an empty string otherwise.
 */
package com.dorsadex.urt.analysis.checkers;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class RegexTextChecker {
	
	@Value("${analysis.context.surrounding.lines}")
	private int surroundingLines;
	@Value("${analysis.checker.context.enabled}")
	private boolean contextEnabled;
	
	private ContextSettings defaultSettings;

	@PostConstruct
	protected void init() {
		defaultSettings = new ContextSettings(true, surroundingLines, surroundingLines);
	}
	
	public Map<String, String> findOccurences(String text, String lineRegex) {
		return findOccurences(text, lineRegex, defaultSettings);
	}
	
	public Map<String, String> findOccurences(String text, String lineRegex, ContextSettings contextSettings) {
		Pattern pattern = Pattern.compile(lineRegex);
		Matcher matcher = pattern.matcher(text);
		Map<String, String> res = new HashMap<>();
		TreeSet<Integer> newLineIndeces = indexNewLines(text);

		while(matcher.find()) {
			// Without a key group every match shares the empty key, so each later match overwrites
			// the earlier one and only the last context remains.
			String keyGroup = "";
			if (lineRegex.contains("<key>")) {
				keyGroup = matcher.group("key");
			}
			
			String context = 
					buildOccurenceContext(text, matcher, newLineIndeces, contextSettings);
			res.put(keyGroup, context);
		}
		
		return res;
	}
	
	private String buildOccurenceContext(String text, Matcher matcher, 
			TreeSet<Integer> newLineIndeces, ContextSettings contextSettings) {
		String context;

		if (contextEnabled) {
			int contextBegin = findContextBegin(matcher, newLineIndeces, contextSettings);
			
			int contextEnd = findContextEnd(text, matcher, newLineIndeces, contextSettings);
			context = text.substring(contextBegin, contextEnd - 1);			
		} else {
			context = "DISABLED";
		}
		
		return context;
	}

	private Integer findContextBegin(Matcher matcher, TreeSet<Integer> newLineIndeces, ContextSettings contextSettings) {
		Integer contextBegin;
		int start = matcher.start();
		// floor gives the newline that ends the previous line, and each step moves one line
		// further up; with newlines at 1, 3 and 5, a match at 6 and one line before, the walk goes
		// 5 then 3, and the snippet starts at 4.
		contextBegin = newLineIndeces.floor(start);
		int i = 0;
		while(i < contextSettings.getLinesBefore() && contextBegin != null) {
			contextBegin = newLineIndeces.lower(contextBegin);
			++i;
		}
		
		if (contextBegin == null) {
			contextBegin = 0;
		} else {
			contextBegin += 1;
		}
		return contextBegin;
	}

	private Integer findContextEnd(String text, Matcher matcher, TreeSet<Integer> newLineIndeces, ContextSettings contextSettings) {
		Integer contextEnd;
		// end() is exclusive, so the search for the closing newline starts from the last matched
		// character.
		int end = matcher.end() - 1;
		contextEnd = newLineIndeces.ceiling(end);
		int i = 0;
		while(i < contextSettings.getLinesAfter() && contextEnd != null) {
			contextEnd = newLineIndeces.higher(contextEnd);
			++i;
		}
		if (contextEnd == null) {
			contextEnd = text.length();
		}
		
		// The end is set one past the cut point so that the caller's minus one lands on the
		// newline index, or on the text length when no newline follows.
		contextEnd += 1;
		
		int endChar = contextEnd - 2;
		// In CRLF text the character before the newline is a carriage return, and moving the end
		// back one more drops it from the snippet.
		if (text.charAt(endChar) == '\r') {
			contextEnd -= 1;
		}
		return contextEnd;
	}
	
	private TreeSet<Integer> indexNewLines(String text) {
		TreeSet<Integer> res = new TreeSet<>();
		
		int ind = text.indexOf('\n');
		while(ind >= 0) {
			res.add(ind);
			ind = text.indexOf('\n', ind + 1);
		}
		
		return res;
	}
}
