package edu.calvevio.semanticMapper.common;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A type made of simple types, such as an address of a Street, a City and a Zip, each with the
 * probability that it appears in an instance of the type.
 */
public class ComplexType extends SimpleType
{
	private int _numberOfInstances;
	// The {Name Name=probability, ...} line of the model
	private HashMap<String, Float> _cooccuranceProbabilities = new HashMap<String, Float>();
	// The <source: ...> line of the model
	private String _domain;
	private ArrayList<SimpleType> _simpleTypes = new ArrayList<SimpleType>();
	private HashMap<String, ArrayList<SimpleType>> _concreteTypes = new HashMap<String, ArrayList<SimpleType>>();
	private HashMap<String, Float> _simpleTypeProbabilities = new HashMap<String, Float>();

	public ComplexType(String name, boolean isAbstract)
	{
		super(name, isAbstract);
	}

	public void setNumberOfInstances(int numberOfInstances)
	{
		_numberOfInstances = numberOfInstances;
	}

	public void parseCooccuranceProbabilities(String line)
	{
		for (String entry : line.substring(1, line.lastIndexOf('}')).split(","))
		{
			String[] pair = entry.split("=");
			if (pair.length == 2)
				_cooccuranceProbabilities.put(pair[0].trim(), Float.parseFloat(pair[1].trim()));
		}
	}

	public void parseDomainString(String line)
	{
		_domain = line.substring("<source:".length(), line.lastIndexOf('>')).trim();
	}

	public void addSimpleType(SimpleType simpleType, ArrayList<SimpleType> concreteTypes)
	{
		_simpleTypes.add(simpleType);
		_concreteTypes.put(simpleType.getName(), concreteTypes);
	}

	public void setSimpleTypeProbability(String name, float probability)
	{
		_simpleTypeProbabilities.put(name, probability);
	}

	// A simple type covers its own name and, when abstract, the names of its concrete types
	private boolean covers(SimpleType simpleType, String name)
	{
		if (simpleType.getName().equals(name))
			return true;
		if (simpleType._isAbstract)
			for (SimpleType concreteType : _concreteTypes.get(simpleType.getName()))
				if (concreteType.getName().equals(name))
					return true;
		return false;
	}

	private boolean isCovered(String name)
	{
		for (SimpleType simpleType : _simpleTypes)
			if (covers(simpleType, name))
				return true;
		return false;
	}

	// 0 when a name is covered by none of the simple types; a full match scores 1
	public float computeScore(HashMap<String, Float> ranks)
	{
		for (String name : ranks.keySet())
			if (!isCovered(name))
				return 0;
		float score = 0;
		float total = 0;
		for (SimpleType simpleType : _simpleTypes)
		{
			float probability = _simpleTypeProbabilities.get(simpleType.getName());
			total += probability;
			float best = 0;
			for (String name : ranks.keySet())
				if (covers(simpleType, name))
					best = Math.max(best, Math.min(1, ranks.get(name)));
			score += probability * best;
		}
		return total == 0 ? 0 : score / total;
	}

	// True when more than half of the names are covered
	public boolean containsMostSimpleTypes(ArrayList<String> names)
	{
		int covered = 0;
		for (String name : names)
			if (isCovered(name))
				covered++;
		return covered * 2 > names.size();
	}
}
