package edu.calvevio.semanticMapper.labeler;

import edu.calvevio.semanticMapper.common.ComplexType;
import edu.calvevio.semanticMapper.common.SimpleType;
import edu.calvevio.semanticMapper.learner.PatternNode;
import edu.calvevio.semanticMapper.learner.PatternObject;
import edu.calvevio.semanticMapper.tokenizer.StalkerToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Labels columns with the simple-type patterns of the superclass plus complex types, which are
 * combinations of simple types read from the "Section: ComplexTypes" part of the model.
 */
public class ComplexTypeSemanticLabeler extends SimpleTypesSemanticLabeler
{
	/**
	 * Filled by readComplexTypeProbabilities in model order; this order is the index used by the
	 * per-example score arrays in labelColumnWithComplexType.
	 */
	protected ArrayList<ComplexType> _complexTypes;
	protected HashMap<String, ComplexType> _complexTypesMap;
	
	// Caching patterns information for the current example
	protected HashMap<Integer, List<ArrayList<TypeRank>>> _cachedPatternsOfCurrentExample = new HashMap<Integer, List<ArrayList<TypeRank>>>();

	// 0: no prints
	// 1: time taken
	// 2: column specific info
	// 3: prints the matching minimalPatternNodes
	public static int _verboseLevel = 1;
	/**
	 * This static field hides the superclass field of the same name, so setting
	 * SimpleTypesSemanticLabeler._USE_META_LABELER does not change this one.
	 */
	public static boolean _USE_META_LABELER = true;
	
	/**
	 * Caps the non-null rows used for complex-type matching only; simple-type labeling still reads
	 * the whole column.
	 */
	protected static final int _MAX_NUM_ROWS = 500;
		
	
	// The PrintStream where all debugging stuff goes...
	public static PrintStream _log = System.out;
	
	private int _columnNum = 0;
	private int _numNotNullExamples = 0;
	
	protected MetaLabeler _metaLabeler;
	
	public ComplexTypeSemanticLabeler()
	{
		super();
		_metaLabeler = new MetaLabeler();
	}
	
	@Override
	public void initialize(InputStream modelInput, int numTopPredictions) throws IOException, InvalidDataTypeException
	{
		// The same reader is passed to super and then read on, so the complex-type section is read
		// from wherever the superclass stopped.
		BufferedReader reader = new BufferedReader(new InputStreamReader(modelInput));
		
		super.initialize(reader, numTopPredictions);
		
		_complexTypes = new ArrayList<ComplexType>();
		_complexTypesMap = new HashMap<String, ComplexType>();
		readComplexTypeProbabilities(reader);

	}

	// ----------------------- Labeling methods ----------------------
	@Override
	public int labelExamples(List<? extends List<String>> examples)
	{
		// Requires at least one row, and takes the column count from the first row.
		int numColumns = examples.get(0).size();

		ArrayList<LabelScore[]> columnLabels = new ArrayList<LabelScore[]>(numColumns);
		
		// Create tokenized representation of the data
		List<? extends List<? extends List<StalkerToken>>> columns = getTokenizedColumns(examples,
				numColumns);
		// Find the pattern matches for every column
		for (int i = 0; i < numColumns; i++)
		{
			long start = System.currentTimeMillis();
			List<? extends List<StalkerToken>> column = columns.get(i);
			if (_verboseLevel > 1)
				_log.println("\nColumn: " + i);
			
			List<LabelScore> patterns = labelTokenizedColumn(column);
			
			// Use complex type to label
			List<LabelScore> topComplexPatterns = labelColumnWithComplexType(column);
			// add top matches from complex pattern matching  into the pattern list
			patterns.addAll(topComplexPatterns);  
			
			// Simple and complex scores are ranked together, with LabelScore acting as its own
			// comparator.
			Collections.sort(patterns, new LabelScore());
			
			LabelScore[] arrPatterns = new LabelScore[patterns.size()];
			for(int k=0; k<patterns.size(); k++)
			{
				arrPatterns[k] = patterns.get(k);
			}

			if (_verboseLevel > 1)
				_log.println("Column: " + i + " Patterns("+patterns.size()+"): " + patterns);
			
			columnLabels.add(arrPatterns);
			long end = System.currentTimeMillis();
			if (_verboseLevel > 0)
				_log.println("Time to Label column " + i + ": " + (end - start) / 1000.0 + "s");
		}
		
		// Sort and format the columnLabels array as ILabelScore array
		ArrayList<LabelScore[]> newColumnLabels = sortColumnLabels(columnLabels, false);
		
		// Meta labeling runs on the sorted labels before they are stored, so the stored labels
		// include its changes.
		if (_USE_META_LABELER)
		{
			// Apply the Meta Labeler
			_metaLabeler.applyMetaLabeling(newColumnLabels);
		}
		
		// Store these labels
		storeColumnLabels(numColumns, newColumnLabels);

		
		if (_verboseLevel > 0)
		{
			// Print the original columns and what was suggested
			_log.println("Final Labeling Results::");
			for (int i = 0; i < numColumns; i++)
			{
				ILabelScore[] labels = this.getColumnLabels(i);
				_log.print("Column " + (i + 1) + ": ");
				if ((labels == null) || (labels.length <= 0))
					_log.print("null");
				else
				{
					for (int j = 0; j < labels.length; j++)
						_log.print(labels[j].getLabelName() + " " + labels[j].getScore() + ", ");
				}
				_log.println();
			}
			
			return numColumns;
		}
		
		return numColumns;
	}
	
	private List<LabelScore> labelColumnWithComplexType(List<? extends List<StalkerToken>> column)
	{
		_columnNum++;
		
		// One zero-score entry per complex type, at the same index as in _complexTypes.
		ArrayList<LabelScore> patternScores = new ArrayList<LabelScore>(_complexTypes.size());
		for (int i = 0; i < _complexTypes.size(); i++){
			patternScores.add(new LabelScore(_complexTypes.get(i), 0f,0));
		}	
		
		// Initialize
		_numNotNullExamples = 0;
			
		if (_verboseLevel > 2)
			_log.println("\nMatching complex types...");
		// Examples are compared by toString, so an identical consecutive example reuses the cached
		// result for start index 0.
		List<StalkerToken> prevExample = new ArrayList<StalkerToken>();
		for (List<StalkerToken> example : column)
		{
			if (isNullExample(example))
				continue;
			/* Limit the number of rows processed to optimize run time */
			if (_numNotNullExamples >= _MAX_NUM_ROWS)
				break;
			_numNotNullExamples++;
			
			List<ArrayList<TypeRank>> listPatterns = null;
			
			// We do caching only when we encounter the same samples
			if (!(prevExample.toString().equals(example.toString())))
			{
				// Cache keys are token positions within a single example, so the cache must be
				// emptied before matching a different one.
				_cachedPatternsOfCurrentExample.clear();
				listPatterns = findMatchingPatterns(0, example); // recursively find matching all possible patterns for the example
			}
			else
				listPatterns = _cachedPatternsOfCurrentExample.get(0);
			
			// listPatterns contains the combinations of simple types that matched the example
		
			float[] ctScores = new float[_complexTypes.size()];
			int[] ctNumMatches = new int[_complexTypes.size()];
			if(listPatterns != null)
			{
				for(ArrayList<TypeRank> typeRanks :listPatterns)
				{
					HashMap<String, Float>simpleTypes = new  HashMap<String, Float>();
					// map each simple type name of this combination to its rank
					for(int i=0; i<typeRanks.size(); i++)
					{
						simpleTypes.put(typeRanks.get(i)._name,typeRanks.get(i)._rank );
					}
					
					// compute pattern scores for each complex type
					for(int i=0; i<_complexTypes.size(); i++)
					{
						ComplexType complexType = _complexTypes.get(i);
						float score = complexType.computeScore(simpleTypes);
						// Keeps the best score per complex type over all combinations, so each
						// example adds at most once per type.
						ctScores[i] = Math.max(ctScores[i], score);
						if(score > 0)
							ctNumMatches[i] = 1;
					}
				}
				
				// add scores from each example to calculate the label scores
				for(int i=0; i<_complexTypes.size(); i++)
				{
					if(ctScores[i] != 0)
					{
						LabelScore pScore = patternScores.get(i);
						pScore.addToScore(ctScores[i]);
						if(ctNumMatches[i] > 0)
							pScore.incrementMatches();
					}
				}
			}
			
			prevExample = example;
			
			if (_verboseLevel > 3)
			{
				ArrayList<LabelScore> temp = new ArrayList<LabelScore>();
				temp.addAll(patternScores);
				Collections.sort(temp, new LabelScore());
				_log.println("Example: " +   example + " matches:: "  + temp);
			}
		} 
		
		// convert dists to probabilities
		normalizePatternScores(patternScores, _numNotNullExamples);
	
		// Filter out low probability types
		Collections.sort(patternScores, new LabelScore());
		ArrayList<LabelScore> topMatches = new ArrayList<LabelScore>();

		for (int i = 0; i < patternScores.size(); i++)
		{
			LabelScore patternScore = patternScores.get(i);
			float score = patternScore.getScore();
			
			// Applied to normalized scores; because the list is sorted, the first score below 0.7
			// ends the loop.
			if (score < 0.7)	break;
			
			topMatches.add(patternScore);	
		}
		
		if (_verboseLevel > 2)
			_log.println("\nMatches Complex types: " + topMatches);
		
		// If there were no top matches, then return an empty list!
		return topMatches;
	}

	private boolean isPunctuation(String token) {
		if (token != null && (token.equals(" ") || token.equals(",") || token.equals("/")
				|| token.equals(":") || token.equals("-") || token.equals("(")|| token.equals(")"))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Rejects a combination that repeats a simple type name. Otherwise it is true if any complex
	 * type contains most of the names; for example, [A, B, B] returns false.
	 */
	private boolean existsComplexTypeWithMostFields(ArrayList<TypeRank> fields){
		ArrayList<String> typeNames = new ArrayList<>();
		for(TypeRank typeRank : fields){
			if(typeNames.contains(typeRank._name))
				return false;
			else
				typeNames.add(typeRank._name);
		}

		for(ComplexType complexType : _complexTypes){
			if(complexType.containsMostSimpleTypes(typeNames))
				return true;
		}
		return false;
	}
	
	/**
	 * Finds all the matching patterns for this example beginning at startIndex, skipping leading
	 * punctuation. This is a recursive call: if nothing is left of the example, an empty list is
	 * returned; if a pattern matched only a part of the rest of the example, the remaining part
	 * is matched recursively and the results are combined.
	 * 
	 * @param startIndex
	 *            index from which to start matching
	 * @param example
	 *            the example to be matched
	 * @return list of arrays that matched starting from startIndex
	 */
	private List<ArrayList<TypeRank>> findMatchingPatterns(int startIndex, List<StalkerToken> example) {
		ArrayList<ArrayList<TypeRank>> finalMatches = new ArrayList<ArrayList<TypeRank>>();

		/* The Base cases of the recursion */

		int numPuncs = 0;
		// The end of the example yields an empty list, meaning nothing is left to match; this is
		// cached for that index.
		if (startIndex == example.size()) {
			_cachedPatternsOfCurrentExample.put(startIndex, finalMatches);
			return finalMatches;
		}

		// Compact the example
		List<StalkerToken> subExample = new ArrayList<StalkerToken>();
		int j = startIndex;
		for (; j < example.size(); j++) {
			StalkerToken token = example.get(j);
			if (!isPunctuation(token.getText()))
				break;
			numPuncs++;
		}

		for (; j < example.size(); j++)
			subExample.add(example.get(j));

		// The other base case: if the whole subExample only consists of punctuations, return
		if (subExample.size() == 0) {
			_cachedPatternsOfCurrentExample.put(startIndex, finalMatches);
			// Every leading punctuation position gets the same empty result, so later lookups at
			// those indexes hit the cache.
			for (int i = 0; i < numPuncs; i++){
				_cachedPatternsOfCurrentExample.put(startIndex + i, finalMatches);
			}
			return finalMatches;
		}
		// From here, ret and end are offsets within subExample; adding startIndex gives the
		// absolute index into example.
		startIndex = startIndex + numPuncs;

		for (PatternObject pattern : _patterns) {

			int end = 0;
			int weightedNumMatches = 0;
			double score = 0.0;
			
			for (LinkedList<PatternNode> patternNode : pattern.getStartingPatterns()) {
					int ret = checkIfPatternNodeMatches(subExample, patternNode);
					if (ret == -1)	continue;

					int weight = PatternObject.weigh(patternNode);
					weightedNumMatches += weight;
					// end is the longest prefix matched so far by any starting node of this
					// pattern, and later nodes are scored over it. A value of 0 means the whole
					// subExample was consumed.
					end = Math.max(ret, end);
					// If some of the subexample has matched then get the other matching parts
					// end = end of the longest part that matched
					if (end != 0) {
						score += weight*scoreMatch(subExample.subList(0, end), pattern);
					} else { // Means that the example has finished, and some patterns have matched
						score += weight*scoreMatch(subExample, pattern);
					}
			}
			
			// Discard all the patterns that score below the threshold
			if (weightedNumMatches == 0 || score < .3)
				continue; // This pattern did not match the rest of the part of example

			/* At this point, we have to either combine this partial solution with other matching pattern combinations or give just this as the only match */
			if (end != 0) {
				// Recursion is memoized by absolute index, so each suffix of the example is
				// matched once.
				List<ArrayList<TypeRank>> otherMatches = _cachedPatternsOfCurrentExample.get((end + startIndex));
				if (otherMatches == null)
					otherMatches = findMatchingPatterns(end + startIndex, example);
				
				// Nothing can be matched after end, so this pattern alone is taken as the match.
				if (otherMatches.size() == 0) { // There is no more matching patterns from the point where the situation ended
					ArrayList<TypeRank> match = new ArrayList<TypeRank>();
					match.add(new TypeRank(pattern.getDataTypeName(),(float)score));
					finalMatches.add(match);
					continue;
				}

				ArrayList<TypeRank> match;
				for (int i = 0; i < otherMatches.size(); i++) {
					match = new ArrayList<TypeRank>();

					match.add(new TypeRank(pattern.getDataTypeName(),(float)score));
					match.addAll(otherMatches.get(i));
					// Only if the complex type has most fields, add the match
					if(existsComplexTypeWithMostFields(match)){
						finalMatches.add(match);
					}
					else
						match.clear();
				}
			} else { // The pattern finished the partial example
				ArrayList<TypeRank> match = new ArrayList<TypeRank>();
				match.add(new TypeRank(pattern.getDataTypeName(),(float) score));
				finalMatches.add(match);
			}
		}
		// Put the pattern that was found so that it can be reused
		_cachedPatternsOfCurrentExample.put(startIndex, finalMatches);
		// Also cache for the punctuations...
		for (int i = 1; i <= numPuncs; i++)
			_cachedPatternsOfCurrentExample.put((startIndex - i), finalMatches);

		return finalMatches;
	}

	/**
	 * Skips lines until "Section: ComplexTypes" and stops at the next "End Section"; an "End
	 * Section" seen earlier is ignored. Each "CT-" line closes the previous type.
	 */
	private void readComplexTypeProbabilities(BufferedReader input) throws IOException,
	InvalidDataTypeException {
		ComplexType currentCT = null;
		boolean sectionStarted = false;
		String aLine = null;
		while ((aLine = input.readLine()) != null) {
			// Check if the reading has come to an end
			if (!aLine.startsWith(";")) {
				if (aLine.startsWith("Section: ComplexTypes")) {
					sectionStarted = true;
				} else if (aLine.startsWith("End Section")) {
					if (sectionStarted)
						break;
				}
			}

			if (sectionStarted && aLine.startsWith("CT-")) {
				if (currentCT != null)
				{
					_complexTypes.add(currentCT);
					_complexTypesMap.put(currentCT.getName(), currentCT);
				}
				// Create a new datatype objects
				int spaceIdx = aLine.indexOf(" ");
				// A CT- line must contain a space after the name and the instance count in the
				// first parentheses, for example "CT-X foo (12)" gives name CT-X and 12 instances.
				String name = aLine.substring(0, spaceIdx);
				currentCT = new ComplexType(name,false);
				String numInstances = aLine.substring(aLine.indexOf("(") + 1,aLine.indexOf(")"));
				currentCT.setNumberOfInstances(Integer.parseInt(numInstances));
			}else if(sectionStarted && aLine.startsWith("{") ){
				// A "{" or "<source:" line needs a preceding CT- line in the section.
				currentCT.parseCooccuranceProbabilities(aLine);
			}else if(sectionStarted && aLine.startsWith("<source:")){
				currentCT.parseDomainString(aLine);
			}else if (sectionStarted && aLine.startsWith("\t")) { // A simple type of the current complex type
				// After trimming, the expected form is for example "A abstract 0.4(...)\t(B C)":
				// name A, abstract, probability 0.4, concrete types B and C. A non-abstract line
				// needs a second space-separated word as well.
				aLine = aLine.trim();
				int spaceIdx = aLine.indexOf(" ");
				int nextSpaceIdx = aLine.indexOf(" ", spaceIdx + 1);
				String strSimpleType = aLine.substring(0, spaceIdx);
				String strAbstract = aLine.substring(spaceIdx + 1, nextSpaceIdx);

				boolean isAbstract = false;
				if (strAbstract.equalsIgnoreCase("abstract")) {
					isAbstract = true;
				}
				SimpleType simpleType = new SimpleType(strSimpleType, isAbstract);
				
				int idxProbEnd = aLine.indexOf("(", nextSpaceIdx + 1); // find '(' after abstract tag for prob 
				String prob = aLine.substring((nextSpaceIdx + 1),idxProbEnd);
				
				ArrayList<SimpleType> concreteTypes = new ArrayList<SimpleType>();
				// isAbstract is true only when simple Type is abstract
				if(isAbstract)
				{
					int idxSTStart = aLine.indexOf("\t", idxProbEnd); // find the tab after prob; the concrete types follow in parentheses
					String types = aLine.substring((aLine.indexOf("(", idxSTStart + 1) + 1), aLine.indexOf(")", idxSTStart + 1));
					String[] arrTypes = types.split(" ");
					for(String ct: arrTypes)
					{
						ct = ct.trim();
						if(!ct.equals(""))
							concreteTypes.add(new SimpleType(ct, false));
					}
				}	
				currentCT.addSimpleType(simpleType, concreteTypes);
				// set the probability of this simple type
				currentCT.setSimpleTypeProbability(strSimpleType, Float.parseFloat(prob));
			}
		}
		// Store the last complex type of the section
		if (currentCT != null)
		{
			_complexTypes.add(currentCT);
			_complexTypesMap.put(currentCT.getName(), currentCT);
		}
	}
	
	// ------------------ Methods for simple type matching
	// Scoring function
	@Override
	protected List<LabelScore> labelTokenizedColumn(List<? extends List<StalkerToken>> column) {

		if (_verboseLevel > 2) {
			_log.println("Labeling column: " + column);
			_log.println("\t#Samples: " + column.size());
			_log.println("\nMatching simple types...");
		}

		ArrayList<LabelScore> patternScores = new ArrayList<LabelScore>(_patterns.size());
		for (int i = 0; i < _patterns.size(); i++){
			patternScores.add(new LabelScore(_patterns.get(i).getDataType(), 0));
		}
		int numNotNullExamples = 0;
		for (List<StalkerToken> example : column) {
			if (isNullExample(example))
				continue;
			numNotNullExamples++;

			for (int i = 0; i < _patterns.size(); i++) {
				PatternObject pattern = _patterns.get(i);
				LabelScore patternScore = patternScores.get(i);

				double score = 0.0;
				int weightedNumMatches = 0;
				for (LinkedList<PatternNode> patternNode : pattern.getStartingPatterns()) {

					int ret = checkIfPatternNodeMatches(example, patternNode);

					if (ret != -1) {
						int weight = PatternObject.weigh(patternNode);
						weightedNumMatches += weight;
						
						if (ret != 0) {
							// A partial match loses one point per unmatched token, floored at 0.1.
							// For example, scoreMatch 2.5 with 3 of 5 tokens matched gives
							// max(0.1, 2.5 - 2) = 0.5.
							score += weight*Math.max(.1, scoreMatch(example.subList(0, ret),pattern) - (example.size() - ret));
						} else {
							score += weight*scoreMatch(example, pattern);
						}
					}
				}

				// If there were no matches then weightedNumMatches will be 0,  so the score for this pattern will not change
				if (weightedNumMatches > 0) {
					 patternScore.incrementMatches();
					 patternScore.addToScore((float)score);
				}	
			}

			if (_verboseLevel > 3) {
				ArrayList<LabelScore> temp = new ArrayList<LabelScore>();
				temp.addAll(patternScores);
				Collections.sort(temp, new LabelScore());
				_log.println("Example: " + example + " matches:: " + temp);
			}
		}

		normalizePatternScores(patternScores, numNotNullExamples);
			
		// Filter out lowest scoring data types
		// Sort the scores by descending order
		Collections.sort(patternScores, new LabelScore());
		/* Now get the top matching patterns for this column only */
		ArrayList<LabelScore> topMatches = new ArrayList<LabelScore>();
		for (int i = 0; i < patternScores.size(); i++) {
			LabelScore patternScore = patternScores.get(i);
			float score = patternScore.getScore();
			// The list is sorted by score alone, so an entry whose score times matches is under 3
			// is skipped and the later ones are still checked.
			if (score * patternScore.getNumberOfMatches() < 3f)
				continue;
			topMatches.add(patternScore);
		}

		List<LabelScore> finalScores = new ArrayList<LabelScore>();
		float lastScore = -1f;
		int numPredictions = _numTopPredictions;
		if (_USE_META_LABELER)
			numPredictions = 2*_numTopPredictions; // We do this as the meta learner would have to see the range of predictions. It can subsequently prune out these initial predictions.

		for (int i = 0; i < topMatches.size(); i++)
		{
			LabelScore score = topMatches.get(i);
			// Keeps numPredictions entries plus any that tie the last kept score. For example,
			// with 2 predictions and scores 9, 7, 7, 5, it keeps 9, 7, 7.
			if ((i >= numPredictions) && (score.getScore() < lastScore))
				break;
			lastScore = score.getScore();
			finalScores.add(score);
		}
		
		if (_verboseLevel > 2) {
			_log.println("\nMatches Simple types: " + finalScores);
		}

		return finalScores;
	}

}
