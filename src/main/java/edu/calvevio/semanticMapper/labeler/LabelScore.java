package edu.calvevio.semanticMapper.labeler;

import edu.calvevio.semanticMapper.common.SimpleType;

import java.util.Comparator;

/**
 * The score of a type for a column and the number of examples it matched. As a comparator it
 * puts the higher score first.
 */
public class LabelScore implements ILabelScore, Comparator<LabelScore>
{
	private SimpleType _type;
	protected float _score;
	private int _numMatches;

	// Serves only as the comparator
	public LabelScore()
	{
	}

	public LabelScore(SimpleType type, float score)
	{
		this(type, score, 0);
	}

	public LabelScore(SimpleType type, float score, int numMatches)
	{
		_type = type;
		_score = score;
		_numMatches = numMatches;
	}

	public void addToScore(float score)
	{
		_score += score;
	}

	public void incrementMatches()
	{
		_numMatches++;
	}

	@Override
	public float getScore()
	{
		return _score;
	}

	public int getNumberOfMatches()
	{
		return _numMatches;
	}

	@Override
	public String getLabelName()
	{
		return _type.getName();
	}

	@Override
	public int compare(LabelScore first, LabelScore second)
	{
		return Float.compare(second._score, first._score);
	}

	@Override
	public String toString()
	{
		return getLabelName() + " " + _score + " (" + _numMatches + ")";
	}
}
