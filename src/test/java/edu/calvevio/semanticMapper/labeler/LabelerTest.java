/*
 * Checks both labelers on the model resource and on small inline models. It also checks pattern
 * matching, meta-label pruning and ComplexType scoring directly. The inline models cover two load
 * failures and the rule that keeps top matches.
 */
package edu.calvevio.semanticMapper.labeler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import edu.calvevio.semanticMapper.common.ComplexType;
import edu.calvevio.semanticMapper.common.SimpleType;
import edu.calvevio.semanticMapper.learner.PatternNode;
import edu.calvevio.semanticMapper.tokenizer.StalkerToken;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class LabelerTest
{
	// null loads the shipped model
	private static <T extends SimpleTypesSemanticLabeler> T load(T labeler, String model) throws Exception
	{
		// Every labeler here keeps four top predictions.
		labeler.initialize(model == null ? LabelerTest.class.getResourceAsStream("/edu/calvevio/semanticMapper/model/model-simple.txt")
				: new ByteArrayInputStream(model.getBytes()), 4);
		return labeler;
	}

	private static List<List<String>> rows(String... lines)
	{
		List<List<String>> rows = new ArrayList<List<String>>();
		for (String line : lines)
			rows.add(Arrays.asList(line.split("\t", -1)));
		return rows;
	}

	@Test
	public void simpleLabelerLabelsColumnsFromTheirNotEmptyCells() throws Exception
	{
		SimpleTypesSemanticLabeler labeler = load(new SimpleTypesSemanticLabeler(), null);
		// labelExamples takes the column count from the first row, so the result is 3. The last
		// row's missing third cell is tokenized as empty, and the blank zip cell holds only a
		// space, so both are skipped as null examples.
		assertEquals(3, labeler.labelExamples(rows("90210\t(310) 555-1234\tCA", "02110\t(617) 555-0199\tMA",
				" \t(212) 555-7788\tNY", "60601\t(312) 555-4410\tIL", "10001\t(415) 555-0000")));
		assertEquals("Zip", labeler.getColumnLabels(0)[0].getLabelName());
		// The Zip score is divided by the four non-blank zip cells, not by five rows.
		assertEquals(1f, labeler.getColumnLabels(0)[0].getScore(), 0);
		assertEquals("Phone", labeler.getColumnLabels(1)[0].getLabelName());
		assertEquals("State", labeler.getColumnLabels(2)[0].getLabelName());
	}

	@Test
	public void complexLabelerLabelsAddressesAndZips() throws Exception
	{
		ComplexTypeSemanticLabeler labeler = load(new ComplexTypeSemanticLabeler(), null);
		labeler.labelExamples(rows("450 Oak Ave, Boston, MA 02110\t02110", "12 Main St, San Diego, CA 92101\t92101",
				"9 Pine Blvd, Denver, CO 80202\t80202"));
		assertEquals("CT-Address", labeler.getColumnLabels(0)[0].getLabelName());
		assertEquals("Zip", labeler.getColumnLabels(1)[0].getLabelName());
	}

	@Test
	public void patternMatchesNoneAPartOrTheWholeOfAnExample() throws Exception
	{
		SimpleTypesSemanticLabeler labeler = new SimpleTypesSemanticLabeler();
		LinkedList<PatternNode> zip = new LinkedList<PatternNode>(List.of(new PatternNode("<NUM:5>")));
		// 9021 is one NUM token of length 4, which <NUM:5> rejects. 90210-1234 splits into 90210,
		// - and 1234, so the node matches 1 of 3 tokens. 90210 alone is a whole match.
		assertEquals(-1, labeler.checkIfPatternNodeMatches(StalkerToken.tokenize("9021"), zip));
		assertEquals(1, labeler.checkIfPatternNodeMatches(StalkerToken.tokenize("90210-1234"), zip));
		assertEquals(0, labeler.checkIfPatternNodeMatches(StalkerToken.tokenize("90210"), zip));
	}

	@Test
	public void metaLabelerDropsLabelsUnderHalfTheBest()
	{
		LabelScore best = new LabelScore(new SimpleType("Zip", false), 4f);
		LabelScore half = new LabelScore(new SimpleType("Phone", false), 2f);
		ArrayList<LabelScore[]> columnLabels = new ArrayList<LabelScore[]>();
		columnLabels.add(new LabelScore[] { best, half, new LabelScore(new SimpleType("State", false), 1.9f) });
		new MetaLabeler().applyMetaLabeling(columnLabels);
		// 2 is not under 4 / 2, so it stays; 1.9 is under it, so it goes. The kept labels keep
		// their order.
		assertArrayEquals(new LabelScore[] { best, half }, columnLabels.get(0));
	}

	@Test
	public void complexTypeScoresAbstractTypesAndRejectsUncoveredNames()
	{
		ComplexType address = new ComplexType("CT-Address", false);
		address.addSimpleType(new SimpleType("Street", false), new ArrayList<SimpleType>());
		address.addSimpleType(new SimpleType("Place", true),
				new ArrayList<SimpleType>(List.of(new SimpleType("City", false), new SimpleType("State", false))));
		address.setSimpleTypeProbability("Street", 1f);
		address.setSimpleTypeProbability("Place", 1f);
		HashMap<String, Float> ranks = new HashMap<String, Float>(Map.of("Street", 30f, "City", 0.5f));
		// Street's rank of 30 is capped at 1, and the abstract Place covers City at 0.5. With
		// probabilities 1 and 1, the score is (1 + 0.5) / 2 = 0.75.
		assertEquals(0.75f, address.computeScore(ranks), 1e-6);
		ranks.put("Phone", 1f);
		// Phone is covered by neither Street nor Place, so the score drops to 0.
		assertEquals(0f, address.computeScore(ranks), 0);
	}

	@Test
	public void badModelFailsWithInvalidDataTypeException() throws Exception
	{
		// DIGITS is not a token class, and the second model gives a pattern before any type, so
		// both must throw.
		for (String model : new String[] { "Section: SimpleTypes\nZip\n\t<DIGITS:5>\nEnd Section\n",
				"Section: SimpleTypes\n\t<NUM:5>\nZip\nEnd Section\n" })
		{
			try
			{
				load(new SimpleTypesSemanticLabeler(), model);
				// Reached only when loading did not throw.
				fail(model);
			}
			catch (InvalidDataTypeException expected)
			{
			}
		}
	}

	// Pair outscores Word but matches one example only, so it is skipped; Word keeps the 0.1 of its
	// partial match of x-y
	@Test
	public void topMatchFilterSkipsFewMatchesAndKeepsFractions() throws Exception
	{
		String model = "Section: SimpleTypes\nWord\n\t<LOWER>\nPair\n\t<LOWER> - <LOWER>\nEnd Section\n";
		for (SimpleTypesSemanticLabeler labeler : new SimpleTypesSemanticLabeler[] {
				load(new SimpleTypesSemanticLabeler(), model), load(new ComplexTypeSemanticLabeler(), model) })
		{
			// For Word, a to d each score 1. x-y matches one token of three, and 1 - 2 = -1 is
			// raised to 0.1. That gives (4 + 0.1) / 5 = 0.82 over 5 matches, and 0.82 * 5 = 4.1
			// reaches 3. For Pair, only x-y matches: weight 3 times 4 (1 + 2 for the literal + 1)
			// is 12, 12 / 5 = 2.4, and one match gives 2.4, under 3.
			labeler.labelExamples(rows("a", "b", "c", "d", "x-y"));
			ILabelScore[] labels = labeler.getColumnLabels(0);
			assertEquals(1, labels.length);
			assertEquals("Word", labels[0].getLabelName());
			assertEquals(0.82f, labels[0].getScore(), 1e-6);
		}
	}

	@Test
	public void complexScoreIsNormalizedOverTheRowsItScores() throws Exception
	{
		ComplexTypeSemanticLabeler labeler = load(new ComplexTypeSemanticLabeler(), null);
		String[] lines = new String[501];
		Arrays.fill(lines, "450 Oak Ave, Boston, MA 02110");
		// Uses 501 identical rows, and the top score is expected to stay exactly 1.
		labeler.labelExamples(rows(lines));
		assertEquals("CT-Address", labeler.getColumnLabels(0)[0].getLabelName());
		assertEquals(1f, labeler.getColumnLabels(0)[0].getScore(), 0);
	}
}
