package app.tables;

public class TokenReader {

	/** Input string */
	private String input;

	/** Current read position */
	private int position = 0;

	public TokenReader(String input) {
		this.input = input;
		// Blanks are removed once, up front, so readers never see unquoted spaces.
		compact();
	}

	public void retreat() {
		if(position > 0) {
			position--;
		}
	}

	public boolean hasMore() {
		return position < input.length();
	}

	public char next() {
		if(hasMore()) {
			return input.charAt(position++);
		}
		// 0 marks end of input; callers test for it as a stop value.
		return 0;
	}

	/** Remove blanks outside quoted sections from the input string */
	private void compact() {
		StringBuffer out = new StringBuffer();

		char lastChar = ' ';
		boolean ignoreToken = false;

		while(hasMore()) {
			char c = input.charAt(position);
			// A quote toggles quoted mode unless the character before it is a backslash, so \"
			// stays inside the quoted section.
			if(input.charAt(position) == '\"' && lastChar != '\\') {
				ignoreToken = !ignoreToken;
			}
			if(c != ' ') {
				out.append(c);
			} else if(c == ' ' && ignoreToken) {
				out.append(c);
			}
			position++;
			lastChar = c;
		}
		input = out.toString();
		position = 0;
	}

	public String readUntil(char token) {
		StringBuffer buff = new StringBuffer();
		char lastChar = ' ';
		char c;
		boolean ignoreToken = false;
		while(true) {
			c = next();

			if(c == '\"' && lastChar != '\\') {
				ignoreToken = !ignoreToken;
			}

			// Outside quotes, stops at the token or a line break; inside quotes, they are kept.
			if(c == 0 || (!ignoreToken && ( c == token || c == '\n' || c == '\r'))) {
				break;
			}
			buff.append(c);
			lastChar = c;
		}

		if(c != 0) {
			// Steps back so the stop character is read again by the next call.
			retreat();
		}
		return buff.toString().trim();
	}

	public String readUntilAny(String tokens) {
		char lastChar = ' ';
		char c;
		boolean ignoreToken = false;
		StringBuffer buff = new StringBuffer();
		while(true) {
			c = next();

			if(c == '\"' && lastChar != '\\') {
				ignoreToken = !ignoreToken;
			}

			if(c == 0 || (!ignoreToken && (tokens.indexOf(c) >= 0 || c == '\n' || c == '\r'))){
				break;
			}
			buff.append(c);
			lastChar = c;
		}

		if(c != 0) {
			retreat();
		}
		return buff.toString().trim();
	}

	/**
	 * Checks if a property needs parsing or not. Basically checks
	 * for usage of any special JSON characters ({,},[,],:,)
	 * @param value the string to check
	 * @return true if the parsing is required, false otherwise
	 */
	public boolean needsParsing(String value) {
		// A value wrapped in one pair of quotes, with no quote between them, is a plain string and
		// is not parsed.
		if(value.indexOf('\"') == 0
				&& value.indexOf('\"', 1) == value.length() - 1) {
			return false;
		}
		if ( (value.indexOf('{') >= 0 || value.indexOf('}') >= 0 ||
			  value.indexOf('[') >= 0 || value.indexOf(']') >= 0 ||
			  value.indexOf(':') >= 0 || value.indexOf(',') >= 0))
			return true;
	    return false;
	}
}
