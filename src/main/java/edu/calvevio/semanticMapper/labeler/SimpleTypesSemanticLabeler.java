package edu.calvevio.semanticMapper.labeler;

import edu.calvevio.semanticMapper.common.SimpleType;
import edu.calvevio.semanticMapper.learner.PatternNode;
import edu.calvevio.semanticMapper.learner.PatternObject;
import edu.calvevio.semanticMapper.tokenizer.StalkerToken;
import edu.calvevio.semanticMapper.tokenizer.StalkerToken.TokenClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Labels the columns of a table with simple types: each cell is split into tokens and matched
 * against the starting patterns of the types of the "Section: SimpleTypes" part of the model.
 */
public class SimpleTypesSemanticLabeler
{
	// When set, the predictions of each column are pruned by a MetaLabeler
	public static boolean _USE_META_LABELER = false;

	protected ArrayList<PatternObject> _patterns;
	protected int _numTopPredictions;

	private MetaLabeler _metaLabeler = new MetaLabeler();
	private ILabelScore[][] _columnLabels;

	public void initialize(InputStream modelInput, int numTopPredictions) throws IOException, InvalidDataTypeException
	{
		initialize(new BufferedReader(new InputStreamReader(modelInput)), numTopPredictions);
	}

	// Reads the simple types and stops at the "End Section" of their section
	protected void initialize(BufferedReader input, int numTopPredictions) throws IOException, InvalidDataTypeException
	{
		_numTopPredictions = numTopPredictions;
		_patterns = new ArrayList<PatternObject>();
		PatternObject pattern = null;
		boolean sectionStarted = false;
		String aLine;
		while ((aLine = input.readLine()) != null && !(sectionStarted && aLine.startsWith("End Section")))
		{
			if (aLine.startsWith(";") || aLine.trim().isEmpty())
				continue;
			if (aLine.startsWith("Section: SimpleTypes"))
				sectionStarted = true;
			else if (sectionStarted && aLine.startsWith("\t"))
			{
				// A starting pattern of the current type
				if (pattern == null)
					throw new InvalidDataTypeException("Pattern before any type: " + aLine.trim());
				LinkedList<PatternNode> nodes = new LinkedList<PatternNode>();
				for (String node : aLine.trim().split(" "))
					nodes.add(new PatternNode(node));
				pattern.getStartingPatterns().add(nodes);
			}
			else if (sectionStarted)
			{
				pattern = new PatternObject(new SimpleType(aLine.trim(), false));
				_patterns.add(pattern);
			}
		}
	}

	// Labels the columns of the rows, one list a row, and returns the number of columns
	public int labelExamples(List<? extends List<String>> examples)
	{
		int numColumns = examples.get(0).size();
		ArrayList<LabelScore[]> columnLabels = new ArrayList<LabelScore[]>(numColumns);
		for (List<? extends List<StalkerToken>> column : getTokenizedColumns(examples, numColumns))
			columnLabels.add(labelTokenizedColumn(column).toArray(new LabelScore[0]));

		ArrayList<LabelScore[]> newColumnLabels = sortColumnLabels(columnLabels, false);
		if (_USE_META_LABELER)
			_metaLabeler.applyMetaLabeling(newColumnLabels);
		storeColumnLabels(numColumns, newColumnLabels);
		return numColumns;
	}

	// The columns, each a list of tokenized cells; a short row gives an empty cell
	protected ArrayList<ArrayList<ArrayList<StalkerToken>>> getTokenizedColumns(List<? extends List<String>> examples,
			int numColumns)
	{
		ArrayList<ArrayList<ArrayList<StalkerToken>>> columns = new ArrayList<ArrayList<ArrayList<StalkerToken>>>();
		for (int i = 0; i < numColumns; i++)
		{
			ArrayList<ArrayList<StalkerToken>> column = new ArrayList<ArrayList<StalkerToken>>();
			for (List<String> row : examples)
				column.add(StalkerToken.tokenize(i < row.size() ? row.get(i) : ""));
			columns.add(column);
		}
		return columns;
	}

	// Scores a column against the simple types: each matching starting pattern adds its weight times
	// its score, a partial match losing a point per unmatched token down to 0.1. Kept are the types
	// whose score times matches reaches 3: the best predictions and those that tie the last.
	protected List<LabelScore> labelTokenizedColumn(List<? extends List<StalkerToken>> column)
	{
		ArrayList<LabelScore> patternScores = new ArrayList<LabelScore>(_patterns.size());
		for (PatternObject pattern : _patterns)
			patternScores.add(new LabelScore(pattern.getDataType(), 0));
		int numNotNullExamples = 0;
		for (List<StalkerToken> example : column)
		{
			if (isNullExample(example))
				continue;
			numNotNullExamples++;
			for (int i = 0; i < _patterns.size(); i++)
			{
				PatternObject pattern = _patterns.get(i);
				boolean matches = false;
				double score = 0.0;
				for (LinkedList<PatternNode> nodes : pattern.getStartingPatterns())
				{
					int end = checkIfPatternNodeMatches(example, nodes);
					if (end == -1)
						continue;
					matches = true;
					score += PatternObject.weigh(nodes) * (end == 0 ? scoreMatch(example, pattern)
							: Math.max(.1, scoreMatch(example.subList(0, end), pattern) - (example.size() - end)));
				}
				if (matches)
				{
					patternScores.get(i).incrementMatches();
					patternScores.get(i).addToScore((float)score);
				}
			}
		}
		normalizePatternScores(patternScores, numNotNullExamples);
		Collections.sort(patternScores, new LabelScore());

		int numPredictions = _USE_META_LABELER ? 2 * _numTopPredictions : _numTopPredictions;
		ArrayList<LabelScore> topMatches = new ArrayList<LabelScore>();
		for (LabelScore patternScore : patternScores)
		{
			if (patternScore.getScore() * patternScore.getNumberOfMatches() < 3f)
				continue;
			if (topMatches.size() >= numPredictions
					&& patternScore.getScore() < topMatches.get(topMatches.size() - 1).getScore())
				break;
			topMatches.add(patternScore);
		}
		return topMatches;
	}

	// -1 when the nodes don't match the first tokens of the example in order, 0 when they match the
	// whole example, else the number of tokens they match
	protected int checkIfPatternNodeMatches(List<StalkerToken> example, LinkedList<PatternNode> nodes)
	{
		if (nodes.size() > example.size())
			return -1;
		int i = 0;
		for (PatternNode node : nodes)
			if (!node.matches(example.get(i++)))
				return -1;
		return i == example.size() ? 0 : i;
	}

	// Over the starting patterns of the type, the best sum over the leading tokens that the nodes
	// match in order: 2 for a literal node, 1 for a class node
	protected double scoreMatch(List<StalkerToken> tokens, PatternObject pattern)
	{
		double best = 0;
		for (LinkedList<PatternNode> nodes : pattern.getStartingPatterns())
		{
			double sum = 0;
			int i = 0;
			for (PatternNode node : nodes)
			{
				if (i >= tokens.size() || !node.matches(tokens.get(i++)))
					break;
				sum += node.isLiteral() ? 2 : 1;
			}
			best = Math.max(best, sum);
		}
		return best;
	}

	protected void normalizePatternScores(ArrayList<LabelScore> patternScores, int numExamples)
	{
		if (numExamples == 0)
			return;
		for (LabelScore patternScore : patternScores)
			patternScore._score /= numExamples;
	}

	// True when the cell holds nothing but white space
	protected boolean isNullExample(List<StalkerToken> example)
	{
		for (StalkerToken token : example)
			if (token.getTokenClass() != TokenClass.SPACE)
				return false;
		return true;
	}

	// Sorts the labels of each column, best first unless ascending
	protected ArrayList<LabelScore[]> sortColumnLabels(ArrayList<LabelScore[]> columnLabels, boolean ascending)
	{
		Comparator<LabelScore> order = new LabelScore();
		for (LabelScore[] labels : columnLabels)
			Arrays.sort(labels, ascending ? order.reversed() : order);
		return columnLabels;
	}

	protected void storeColumnLabels(int numColumns, ArrayList<LabelScore[]> columnLabels)
	{
		_columnLabels = new ILabelScore[numColumns][];
		for (int i = 0; i < numColumns; i++)
			_columnLabels[i] = columnLabels.get(i);
	}

	public ILabelScore[] getColumnLabels(int column)
	{
		return _columnLabels[column];
	}
}
