package com.bellebex.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

/**
 * aapt's R.txt lists the id that each shipped resource got; the given R.java must hold the same.
 */
public class ResourceIdsTest {

	@Test
	public void everyShippedResourceHasItsIdFromRJava() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get("target/aapt/R.txt"));
		assertFalse(lines.isEmpty());
		for (String line : lines) {
			String[] fields = line.split(" ");
			int given = Class.forName("com.bellebex.layer.R$" + fields[1]).getField(fields[2]).getInt(null);
			assertEquals(line, (int) Long.decode(fields[3]).longValue(), given);
		}
	}
}
