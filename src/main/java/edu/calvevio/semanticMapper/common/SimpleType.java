package edu.calvevio.semanticMapper.common;

/**
 * A semantic type such as Zip or Street. An abstract type stands for the concrete types that a
 * complex type lists with it.
 */
public class SimpleType
{
	protected String _name;
	protected boolean _isAbstract;

	public SimpleType(String name, boolean isAbstract)
	{
		_name = name;
		_isAbstract = isAbstract;
	}

	public String getName()
	{
		return _name;
	}
}
