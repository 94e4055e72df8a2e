package edu.calvevio.semanticMapper.labeler;

/**
 * Thrown while reading a model that the labeler cannot use.
 */
public class InvalidDataTypeException extends Exception
{
	public InvalidDataTypeException(String message)
	{
		super(message);
	}
}
