package edu.calvevio.semanticMapper.labeler;

import com.fetch.caloyear3.api.AgentInfo;
import com.fetch.common.error.FetchRuntimeException;

import java.util.ArrayList;

/**
 * Gives access to the input/output column names and examples of a Fetch agent.
 *
 */
public class FetchAgent {
	
	/* Fetch Agent*/
	private AgentInfo _agentInfo = null;
	
	private int _nInputColumns;
	private int _nOutputColumns;

	// Creates a new agent object
	public FetchAgent(String repository, String agentName)
	throws FetchRuntimeException
	{
		_agentInfo = new AgentInfo(repository, agentName);
		if (_agentInfo == null)
		{
			throw new FetchRuntimeException("Error: AgentInfo returned null\n");
		}

		// The column counts are read once here; later calls use these cached values.
		_nInputColumns = _agentInfo.getNumInputs();
		_nOutputColumns = _agentInfo.getNumOutputs();
	}

	// Returns the name of the input/output column using index
	public String getColumnName(int column)
  {
  	// return the name of the input column
  	if (column < _nInputColumns)
  		return getInputColumnName(column);
  	// Columns are numbered inputs first, then outputs. For example, with 3 inputs, column 4 is
  	// output 1.
  	return getOutputColumnName(column-_nInputColumns);
  }
  
  // Returns the name of the input column using index
  public String getInputColumnName(int column)
  {
  	return _agentInfo.getInputName(column);
  }
  
  // Returns an ArrayList of the names of the input columns.
  public ArrayList<String> getInputColumnNames()
  {
  	ArrayList<String> inputs = new ArrayList<String>(_nInputColumns);
  	for (int i = 0; i < _nInputColumns; i++)
  	{
  		inputs.add(_agentInfo.getInputName(i));
  	}
  	return inputs;
  }
	
  // Returns an ArrayList with examples of all input/output columns
  public ArrayList<ArrayList<String>> getInputOutputExamples(String nullValue)
	{
		ArrayList<ArrayList<String>> examples = new ArrayList<ArrayList<String>>();

  	// The row count is the longest column. Shorter columns, and examples the agent returns as
  	// null, are filled with nullValue, so every row has inputs plus outputs cells.
  	int maxExamples = 0;
  	int[] inputExampleCount = new int[_nInputColumns];
  	int[] outputExampleCount = new int[_nOutputColumns];
  	for (int i = 0; i < _nInputColumns; i++)
  	{
  		int nExamples = _agentInfo.getNumInputExamples(i);
  		inputExampleCount[i] = nExamples;
  		if (nExamples > maxExamples)
  			maxExamples = nExamples;
  	}


  	for (int i = 0; i < _nOutputColumns; i++)
  	{
  		int nExamples = _agentInfo.getNumOutputExamples(i);
  		outputExampleCount[i] = nExamples;
  		if (nExamples > maxExamples)
  			maxExamples = nExamples;
  	}


  	for (int row = 0; row < maxExamples; row++)
  	{
  		// The row layout is all inputs, then all outputs, which matches the indexing of
  		// getColumnName.
  		ArrayList<String> rowData = new ArrayList<String>(_nInputColumns + _nOutputColumns);
  		for (int i = 0; i < _nInputColumns; i++)
  		{

  			if (row < inputExampleCount[i])
  			{
  				String example = _agentInfo.getInputExample(i, row);

  				if (example == null)
  				{
  					rowData.add(nullValue);
  				}
  				else
  				{
  					rowData.add(example);
  				}

  			}
  			else
  			{
  				rowData.add(nullValue);
  			}
  		}
  		for (int i = 0; i < _nOutputColumns; i++)
  		{

  			if (row < outputExampleCount[i])
  			{
  				String example = _agentInfo.getOutputExample(i, row);

  				if (example == null)
  				{
  					rowData.add(nullValue);
  				}
  				else
  				{
  					rowData.add(example);
  				}

  			}
  			else
  			{
  				rowData.add(nullValue);
  			}
  		}
  		examples.add(rowData);
  	}
  	
  	return examples;
  }
  
  //Return number of Inputs to label
  public int getNumberOfInputs()
  {
  	return _nInputColumns;
  }
  
//	Return number of Outputs to label
  public int getNumberOfOutputs()
  {
  	return _nOutputColumns;
  }
  
// Return output column name at specific index
  public String getOutputColumnName(int column)
  {
  	return _agentInfo.getOutputName(column);
  }

  //Return output column names as an ArrayList
  public ArrayList<String> getOutputColumnNames()
  {
  	ArrayList<String> outputs = new ArrayList<String>(_nOutputColumns);
  	for (int i = 0; i < _nOutputColumns; i++)
  	{
  		outputs.add(_agentInfo.getOutputName(i));
  	}
  	return outputs;
  }
	
}
