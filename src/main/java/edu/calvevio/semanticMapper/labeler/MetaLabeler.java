package edu.calvevio.semanticMapper.labeler;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Prunes the predictions of each column: a label that scores under half of the column's best is
 * dropped.
 */
public class MetaLabeler
{
	public static PrintStream _log = System.out;

	public void applyMetaLabeling(ArrayList<LabelScore[]> columnLabels)
	{
		for (int i = 0; i < columnLabels.size(); i++)
		{
			float best = 0;
			for (LabelScore label : columnLabels.get(i))
				best = Math.max(best, label.getScore());
			ArrayList<LabelScore> kept = new ArrayList<LabelScore>();
			for (LabelScore label : columnLabels.get(i))
			{
				if (label.getScore() < best / 2)
					_log.println("Meta labeler drops from column " + (i + 1) + ": " + label);
				else
					kept.add(label);
			}
			columnLabels.set(i, kept.toArray(new LabelScore[0]));
		}
	}
}
