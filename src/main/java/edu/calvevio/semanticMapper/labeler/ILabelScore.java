package edu.calvevio.semanticMapper.labeler;

/**
 * A label predicted for a column, with its score.
 */
public interface ILabelScore
{
	public String getLabelName();

	public float getScore();
}
