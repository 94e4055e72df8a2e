/*
 * Sets up and runs an evaluation of the simple-types labeler with meta labeling turned on.
 * initialize fills the inherited _params with the answer file, labeler, model resource, output
 * file and log stream, and sets static flags; main then calls initialize before executeTest.
 */
package edu.calvevio.semanticMapper.evaluator;

import edu.calvevio.semanticMapper.labeler.InvalidDataTypeException;
import edu.calvevio.semanticMapper.labeler.MetaLabeler;
import edu.calvevio.semanticMapper.labeler.SimpleTypesSemanticLabeler;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Evaluator of the SimpleTypesSemanticLabeler with the meta learner enabled.
 * 
 */
public class SimpleTypesWithMetaLearnerEvalutor extends SemanticLabelerEvaluator
{
	// ------------ Implementation of methods of SemanticLabelerEvaluator ------
	@Override
	public void initialize()
	{
		_params._correctLabelsFilename = "data/Testing/correctResults-simpleTypes.tsv";
		_params._labeler = new SimpleTypesSemanticLabeler();
		// getResource resolves this path against this class's package and yields null if no such
		// resource exists.
		_params._modelFilename = SimpleTypesWithMetaLearnerEvalutor.class.getResource("../model/model-simple.txt");
		_params._outputFilename =  "data/Testing/results-simpletypes-meta.xls";
		try
		{
			_params._log = new PrintStream(new FileOutputStream("data/Testing/results-simpletypes-meta.txt"));
		}
		catch (FileNotFoundException fe)
		{
			// If the log file cannot be created, for example because data/Testing is missing,
			// logging falls back to standard output.
			_params._log = System.out;
		}
		
		// Both assignments are to static fields, so they hold for every labeler and meta labeler
		// in the running JVM, not only this evaluator's.
		SimpleTypesSemanticLabeler._USE_META_LABELER = true;
		MetaLabeler._log = _params._log;
	}
	
	public static void main(String[] args) throws IOException, InvalidDataTypeException
	{
		SemanticLabelerEvaluator evaluator = new SimpleTypesWithMetaLearnerEvalutor();
		evaluator.initialize();
		evaluator.executeTest();
	}
}
