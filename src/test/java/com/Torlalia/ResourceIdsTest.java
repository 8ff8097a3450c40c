/*
 * Checks that every resource named in both the aapt-generated R.java and the checked-in one has
 * the same id.
 */
package com.Torlalia;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Every resource aapt packs has the id the checked-in R.java gives it (res/values/public.xml). */
public class ResourceIdsTest {
	/**
	 * A match is either a class header, setting the current type, or an int field stored as
	 * type.name to its hex text; class id then int camlist = 0x7f0a0001 gives id.camlist. Only
	 * lowercase hex matches.
	 */
	private static Map<String, String> ids(String file) throws Exception {
		Map<String, String> ids = new TreeMap<String, String>();
		String type = null;
		Matcher m = Pattern.compile("class (\\w+) \\{|int (\\w+)\\s*=\\s*(0x[0-9a-f]+);")
				.matcher(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
		while (m.find()) {
			if (m.group(1) != null) {
				type = m.group(1);
			} else {
				ids.put(type + "." + m.group(2), m.group(3));
			}
		}
		return ids;
	}

	@Test
	public void packedResourcesKeepTheirIds() throws Exception {
		Map<String, String> packed = ids("target/aapt-r/R.java");
		Map<String, String> checkedIn = ids("src/main/java/com/Torlalia/R.java");
		// Names only in the checked-in file are dropped; names only in the packed file still fail.
		checkedIn.keySet().retainAll(packed.keySet());
		assertEquals(packed, checkedIn);
	}
}
