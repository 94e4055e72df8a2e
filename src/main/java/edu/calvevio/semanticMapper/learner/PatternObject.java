package edu.calvevio.semanticMapper.learner;

import edu.calvevio.semanticMapper.common.SimpleType;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The model of a simple type: the type and its starting patterns.
 */
public class PatternObject
{
	private SimpleType _dataType;
	private ArrayList<LinkedList<PatternNode>> _startingPatterns = new ArrayList<LinkedList<PatternNode>>();

	public PatternObject(SimpleType dataType)
	{
		_dataType = dataType;
	}

	public ArrayList<LinkedList<PatternNode>> getStartingPatterns()
	{
		return _startingPatterns;
	}

	public SimpleType getDataType()
	{
		return _dataType;
	}

	public String getDataTypeName()
	{
		return _dataType.getName();
	}

	// The weight of a starting pattern is its number of nodes
	public static int weigh(LinkedList<PatternNode> nodes)
	{
		return nodes.size();
	}
}
