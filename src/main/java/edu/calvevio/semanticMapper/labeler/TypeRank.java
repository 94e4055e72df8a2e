package edu.calvevio.semanticMapper.labeler;

/**
 * A simple type that matched a part of an example, with the score of that match.
 */
public class TypeRank
{
	public String _name;
	public float _rank;

	public TypeRank(String name, float rank)
	{
		_name = name;
		_rank = rank;
	}
}
