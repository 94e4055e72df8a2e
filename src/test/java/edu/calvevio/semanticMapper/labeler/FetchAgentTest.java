/*
 * Reads an agent named contacts from a test folder and checks its column names and examples. It
 * also checks that an unknown name fails.
 */
package edu.calvevio.semanticMapper.labeler;

import static org.junit.Assert.assertEquals;

import com.fetch.common.error.FetchRuntimeException;

import java.util.List;

import org.junit.Test;

public class FetchAgentTest
{
	@Test
	public void fetchAgentGivesColumnNamesAndRowsOfInputsThenOutputs()
	{
		FetchAgent agent = new FetchAgent("src/test/resources/agents", "contacts");
		assertEquals(List.of("zip", "phone"), agent.getInputColumnNames());
		// The inputs are zip and phone, and column 2 is state.
		assertEquals("state", agent.getColumnName(2));
		// Rows list the inputs, then the outputs, and absent values come back as the "-" passed
		// in, as in the last row.
		assertEquals(List.of(List.of("90210", "(310) 555-1234", "CA"), List.of("02110", "-", "MA"),
				List.of("10001", "(212) 555-7788", "NY"), List.of("60601", "-", "-")), agent.getInputOutputExamples("-"));
	}

	@Test(expected = FetchRuntimeException.class)
	public void agentThatTheFolderLacksThrows()
	{
		new FetchAgent("src/test/resources/agents", "nobody");
	}
}
