package edu.calvevio.semanticMapper.learner;

import edu.calvevio.semanticMapper.labeler.InvalidDataTypeException;
import edu.calvevio.semanticMapper.tokenizer.StalkerToken;
import edu.calvevio.semanticMapper.tokenizer.StalkerToken.TokenClass;

/**
 * One element of a starting pattern: a literal token text, or a token class with an optional
 * length, written <CLASS> or <CLASS:length> in the model.
 */
public class PatternNode
{
	private String _literal;
	private TokenClass _tokenClass;
	// 0 matches any length
	private int _length;

	public PatternNode(String text) throws InvalidDataTypeException
	{
		if (!(text.length() > 2 && text.startsWith("<") && text.endsWith(">")))
		{
			_literal = text;
			return;
		}
		String[] parts = text.substring(1, text.length() - 1).split(":");
		try
		{
			_tokenClass = TokenClass.valueOf(parts[0]);
			if (parts.length > 1)
				_length = Integer.parseInt(parts[1]);
		}
		catch (IllegalArgumentException e)
		{
			throw new InvalidDataTypeException("Unknown token class in pattern node: " + text);
		}
	}

	public boolean isLiteral()
	{
		return _literal != null;
	}

	public boolean matches(StalkerToken token)
	{
		if (isLiteral())
			return _literal.equals(token.getText());
		return token.getTokenClass() == _tokenClass && (_length == 0 || token.getText().length() == _length);
	}
}
