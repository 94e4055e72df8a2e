package edu.calvevio.semanticMapper.tokenizer;

import java.util.ArrayList;

/**
 * One token of a cell: its text and its token class.
 */
public class StalkerToken
{
	// NUM digits, CAPS a capital then lower-case letters, ALLCAPS all capitals, LOWER all lower-case,
	// ALPHA any other run of letters, SPACE one white-space character, PUNCT any other character
	public enum TokenClass { NUM, CAPS, ALLCAPS, LOWER, ALPHA, SPACE, PUNCT }

	private String _text;
	private TokenClass _tokenClass;

	public StalkerToken(String text, TokenClass tokenClass)
	{
		_text = text;
		_tokenClass = tokenClass;
	}

	public String getText()
	{
		return _text;
	}

	public TokenClass getTokenClass()
	{
		return _tokenClass;
	}

	@Override
	public String toString()
	{
		return _text;
	}

	// Splits a cell into runs of digits, runs of letters and single other characters
	public static ArrayList<StalkerToken> tokenize(String cell)
	{
		ArrayList<StalkerToken> tokens = new ArrayList<StalkerToken>();
		int start = 0;
		while (start < cell.length())
		{
			char c = cell.charAt(start);
			int end = start + 1;
			while (end < cell.length() && (Character.isDigit(c) && Character.isDigit(cell.charAt(end))
					|| Character.isLetter(c) && Character.isLetter(cell.charAt(end))))
				end++;
			String text = cell.substring(start, end);
			tokens.add(new StalkerToken(text, classOf(text)));
			start = end;
		}
		return tokens;
	}

	private static TokenClass classOf(String text)
	{
		char c = text.charAt(0);
		if (Character.isDigit(c))
			return TokenClass.NUM;
		if (Character.isWhitespace(c))
			return TokenClass.SPACE;
		if (!Character.isLetter(c))
			return TokenClass.PUNCT;
		if (text.equals(text.toUpperCase()))
			return TokenClass.ALLCAPS;
		String rest = text.substring(1);
		if (Character.isUpperCase(c) && rest.equals(rest.toLowerCase()))
			return TokenClass.CAPS;
		return text.equals(text.toLowerCase()) ? TokenClass.LOWER : TokenClass.ALPHA;
	}
}
