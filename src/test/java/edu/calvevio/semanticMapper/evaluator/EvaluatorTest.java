/*
 * Runs the meta-labeler evaluator end to end and checks its output table and its log.
 */
package edu.calvevio.semanticMapper.evaluator;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

public class EvaluatorTest
{
	@Test
	public void evaluatorWritesARowAColumnAndTheAccuracy() throws Exception
	{
		SimpleTypesWithMetaLearnerEvalutor.main(new String[0]);
		List<String> rows = Files.readAllLines(Paths.get("data/Testing/results-simpletypes-meta.xls"));
		// The seven rows are a header plus one row a column, which matches the six columns of the
		// accuracy line.
		assertEquals(7, rows.size());
		assertEquals("places.tsv\t1\tStreet\tStreet 30.0\t1", rows.get(4));
		List<String> log = Files.readAllLines(Paths.get("data/Testing/results-simpletypes-meta.txt"));
		assertEquals("Accuracy: 6/6 (100.0%)", log.get(log.size() - 1));
	}
}
