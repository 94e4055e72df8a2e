// Stand-in for Fetch's agent API, which no registry serves. An agent is read from the folder
// `repository`: <agentName>.inputs.tsv and <agentName>.outputs.tsv, each a header line of column
// names and then rows of examples, tab-separated.
package com.fetch.caloyear3.api;

import com.fetch.common.error.FetchRuntimeException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class AgentInfo
{
	// The lines of each file, split into cells; no lines for a missing file
	private List<String[]> _inputs;
	private List<String[]> _outputs;

	public AgentInfo(String repository, String agentName)
	{
		File inputs = new File(repository, agentName + ".inputs.tsv");
		File outputs = new File(repository, agentName + ".outputs.tsv");
		if (!inputs.exists() && !outputs.exists())
			throw new FetchRuntimeException("No agent " + agentName + " in " + repository);
		_inputs = read(inputs);
		_outputs = read(outputs);
	}

	private static List<String[]> read(File file)
	{
		List<String[]> lines = new ArrayList<String[]>();
		if (!file.exists())
			return lines;
		try
		{
			for (String line : Files.readAllLines(file.toPath()))
				lines.add(line.split("\t", -1));
		}
		catch (IOException e)
		{
			throw new FetchRuntimeException("Cannot read " + file + ": " + e.getMessage());
		}
		return lines;
	}

	private static int numColumns(List<String[]> lines)
	{
		return lines.isEmpty() ? 0 : lines.get(0).length;
	}

	// The number of rows long enough to hold a cell of the column
	private static int numExamples(List<String[]> lines, int column)
	{
		int count = 0;
		for (String[] cells : lines.subList(Math.min(1, lines.size()), lines.size()))
			if (column < cells.length)
				count++;
		return count;
	}

	// An empty or missing cell is null
	private static String example(List<String[]> lines, int column, int row)
	{
		String[] cells = lines.get(row + 1);
		return column < cells.length && !cells[column].isEmpty() ? cells[column] : null;
	}

	public int getNumInputs()
	{
		return numColumns(_inputs);
	}

	public int getNumOutputs()
	{
		return numColumns(_outputs);
	}

	public String getInputName(int i)
	{
		return _inputs.get(0)[i];
	}

	public String getOutputName(int i)
	{
		return _outputs.get(0)[i];
	}

	public int getNumInputExamples(int i)
	{
		return numExamples(_inputs, i);
	}

	public int getNumOutputExamples(int i)
	{
		return numExamples(_outputs, i);
	}

	public String getInputExample(int i, int row)
	{
		return example(_inputs, i, row);
	}

	public String getOutputExample(int i, int row)
	{
		return example(_outputs, i, row);
	}
}
