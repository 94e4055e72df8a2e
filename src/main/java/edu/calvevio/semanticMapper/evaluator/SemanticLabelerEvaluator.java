/*
 * Runs a labeler over labeled data files and reports how well it does. executeTest loads the
 * model, then labels each data file that the correct-labels file names and compares each column's
 * top prediction with its expected label. A subclass fills _params in initialize, which
 * executeTest never calls itself.
 */
package edu.calvevio.semanticMapper.evaluator;

import edu.calvevio.semanticMapper.labeler.ILabelScore;
import edu.calvevio.semanticMapper.labeler.InvalidDataTypeException;
import edu.calvevio.semanticMapper.labeler.SimpleTypesSemanticLabeler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Labels the data files that a correct-labels file names and reports how many columns get their
 * correct label first. A line of the correct-labels file gives a data file of the same folder and
 * the labels of its columns, tab-separated; a data file holds tab-separated rows, no header.
 */
public abstract class SemanticLabelerEvaluator
{
	/**
	 * Passed to the labeler as the number of predictions it keeps per column; labels that tie the
	 * last kept one are kept too.
	 */
	protected static final int _NUM_TOP_PREDICTIONS = 4;

	protected static class Parameters
	{
		public String _correctLabelsFilename;
		public SimpleTypesSemanticLabeler _labeler;
		public URL _modelFilename;
		// Tab-separated text, a row a column
		public String _outputFilename;
		public PrintStream _log;
	}

	protected Parameters _params = new Parameters();

	public abstract void initialize();

	public void executeTest() throws IOException, InvalidDataTypeException
	{
		try (InputStream model = _params._modelFilename.openStream())
		{
			_params._labeler.initialize(model, _NUM_TOP_PREDICTIONS);
		}
		File correctLabelsFile = new File(_params._correctLabelsFilename);
		int numCorrect = 0;
		int numColumns = 0;
		try (PrintStream output = new PrintStream(new FileOutputStream(_params._outputFilename)))
		{
			output.println("Data file\tColumn\tCorrect label\tPredicted labels\tCorrect");
			for (String line : Files.readAllLines(correctLabelsFile.toPath()))
			{
				if (line.trim().isEmpty())
					continue;
				String[] correctLabels = line.split("\t");
				ArrayList<List<String>> rows = new ArrayList<List<String>>();
				// Data files are found in the folder of the correct-labels file. The -1 limit
				// keeps trailing empty cells, so a row that ends in tabs keeps its width.
				for (String row : Files.readAllLines(new File(correctLabelsFile.getParentFile(), correctLabels[0]).toPath()))
					rows.add(Arrays.asList(row.split("\t", -1)));
				// Replaces the labels of the previous data file, so getColumnLabels below reads
				// this file's columns.
				_params._labeler.labelExamples(rows);

				// Index 0 of the line is the file name, so label c belongs to data column c - 1.
				for (int column = 1; column < correctLabels.length; column++)
				{
					ILabelScore[] labels = _params._labeler.getColumnLabels(column - 1);
					ArrayList<String> predicted = new ArrayList<String>();
					for (ILabelScore label : labels)
						predicted.add(label.getLabelName() + " " + label.getScore());
					// Only the first, best-scoring label counts, and a column with no labels
					// counts as wrong.
					boolean isCorrect = labels.length > 0 && labels[0].getLabelName().equals(correctLabels[column]);
					numColumns++;
					if (isCorrect)
						numCorrect++;
					// For example, places.tsv column 1, correct Street, predicted "Street 30.0"
					// gives the row places.tsv, 1, Street, Street 30.0, 1.
					output.println(correctLabels[0] + "\t" + column + "\t" + correctLabels[column] + "\t"
							+ String.join(", ", predicted) + "\t" + (isCorrect ? 1 : 0));
					_params._log.println(correctLabels[0] + " column " + column + ": correct " + correctLabels[column]
							+ ", predicted " + predicted + (isCorrect ? " (correct)" : " (wrong)"));
				}
			}
		}
		_params._log.println(String.format("Accuracy: %d/%d (%.1f%%)", numCorrect, numColumns,
				100.0 * numCorrect / numColumns));
	}
}
