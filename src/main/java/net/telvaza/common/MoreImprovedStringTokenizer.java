/*
 * Splits a string at any character found in the delimiter string, but text between the start and
 * end quote characters is kept literal, so delimiters inside quotes do not split. Each nextToken
 * call resumes at the saved index and reuses one StringBuilder, and quote characters are dropped
 * unless includeQuotes is set. Adjacent delimiters yield empty tokens, and a trailing delimiter
 * ends iteration without an empty last token.
 */
package net.telvaza.common;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A better StringTokenizer
 */
public class MoreImprovedStringTokenizer implements Iterator<String> {
	private final String input;
	private final String delimiter;
	private final char startQuotes;
	private final char endQuotes;
	private final boolean includeQuotes;
	private int index;
	private final StringBuilder token;

	public MoreImprovedStringTokenizer(String input, String delimiter) {
		this.input = input;
		this.delimiter = delimiter;
		// Defaults to double quotes at both ends, with the quotes stripped.
		this.endQuotes = '\"';
		this.startQuotes = '\"';
		this.includeQuotes = false;
		token = new StringBuilder(input.length());
	}

	public MoreImprovedStringTokenizer(String input, String delimiter, char startQuotes, char endQuotes, boolean includeQuotes) {
		this.input = input;
		this.delimiter = delimiter;
		this.startQuotes = startQuotes;
		this.endQuotes = endQuotes;
		this.includeQuotes = includeQuotes;
		token = new StringBuilder(input.length());
	}

	/**
	 * @see java.util.StringTokenizer#hasMoreTokens()
	 */
	public boolean hasMoreTokens() {
		if (index < input.length()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean hasNext() {
		return hasMoreTokens();
	}

	/**
	 * @see java.util.StringTokenizer#nextToken()
	 */
	@Override
	public String next() {
		return nextToken();
	}

	public String nextToken() {
		if (!hasMoreTokens()) {
			throw new NoSuchElementException();
		}

		boolean inquotes = false;
		token.setLength(0);


		while (index < input.length()) {
			// The post-increment also consumes the delimiter, so the next call starts just after
			// it.
			final char c = input.charAt(index++);
			if (inquotes) {
				// The in-quotes branch is checked first, so when both quote characters are the
				// same, that character closes the quote: `"a,b",c` with delimiter "," gives a,b
				// then c.
				if (c == endQuotes) {
					inquotes = false;
					if (includeQuotes) {
						token.append(c);
					}
				} else {
					token.append(c);
				}
			} else {
				if (c == startQuotes) {
					inquotes = true;
					if (includeQuotes) {
						token.append(c);
					}
				} else {
					if (delimiter.indexOf(c) != -1) {
						return token.toString();
					} else {
						token.append(c);
					}
				}
			}
		}
		return token.toString();
	}

	/**
	 * Cannot do this
	 */
	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
