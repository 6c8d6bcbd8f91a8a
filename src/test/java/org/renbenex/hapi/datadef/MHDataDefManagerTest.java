/*
 * Checks what MHDataDefManager builds from the raw data_definitions resource: display names,
 * section and app lookups, default fields, and per-field settings such as choices, view types and
 * exercise calorie data. setUp loads the definitions before every test and takes the manager's
 * single instance. All three tests therefore read the same five definitions: weight, mood,
 * sleep-quality, notes and running.
 */
package org.renbenex.hapi.datadef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.hapi.R;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.hd.MHHealthData;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MHDataDefManagerTest {

	private MHDataDefManager ddm;

	@Before
	public void setUp() {
		RenbeNex.setContext(RuntimeEnvironment.getApplication());
		RenbeNex.initializeDataDefinitions(R.raw.data_definitions);
		ddm = MHDataDefManager.getInstance();
	}

	/**
	 * Collecting ids into a set keeps the checks independent of the order in which the manager
	 * returns definitions.
	 */
	private static HashSet<String> ids(List<MHDataDef> defs) {
		HashSet<String> ids = new HashSet<String>();
		for (MHDataDef def : defs) {
			ids.add(def.getId());
		}
		return ids;
	}

	private static HashSet<String> set(String... values) {
		return new HashSet<String>(Arrays.asList(values));
	}

	@Test
	public void loadsDefinitionsAndNamesThemFromStrings() {
		assertEquals(5, ddm.getDataDefinitions().size());
		// strings.xml wins over the JSON name; the id's "-" becomes "_" in the resource name
		assertEquals("Body weight", ddm.getDataDefinitionByFieldId("weight").getName());
		assertEquals("Sleep quality", ddm.getDataDefinitionByFieldId("sleep-quality").getName());
		// no string resource: the JSON name stays
		assertEquals("Notes", ddm.getDataDefinitionByFieldId("notes").getName());

		MHHealthData mood = new MHHealthData(new Date(), "mood", "calm");
		// A value that matches a choice id reads as that choice's name; "bored" matches none, so
		// it comes back as stored.
		assertEquals("Calm", mood.getValueAsStringValue());
		mood.setValue("bored");
		assertEquals("bored", mood.getValueAsStringValue());
	}

	@Test
	public void looksUpSectionsAppsAndDefaults() {
		assertEquals(set("mood", "sleep-quality"), ids(ddm.getSectionDefinitions("feelings")));
		// A field with no section is listed under "uncategorized_section".
		assertEquals(set("notes"), ids(ddm.getSectionDefinitions("uncategorized_section")));
		// Adding an app key keeps only the fields of that app, so feelings has none for coach.
		assertEquals(set(), ids(ddm.getSectionDefinitions("feelings", "coach")));
		assertEquals(set("weight"), ids(ddm.getSectionDefinitions("body", "tracker")));

		assertEquals(set("weight"), ids(ddm.getSectionDefaultDefinitions("body", "tracker")));
		assertEquals(set(), ids(ddm.getSectionDefaultDefinitions("body", "coach")));
		// the TTC rule: "ttc-default" must match is_ttc; being a default for the app always wins
		assertEquals(set("mood"), ids(ddm.getSectionDefaultDefinitions("feelings", "tracker", true)));
		assertEquals(set("sleep-quality"), ids(ddm.getSectionDefaultDefinitions("feelings", "tracker", false)));
		assertEquals(set("weight"), ids(ddm.getSectionDefaultDefinitions("body", "tracker", true)));

		assertEquals(set("body", "feelings"), new HashSet<String>(ddm.getSectionsByAppKey("tracker")));
		// notes has no section, so it is left out of the app's fields
		assertEquals(set("weight", "mood", "sleep-quality"), new HashSet<String>(ddm.getAllFieldKeysByAppKey("tracker")));
		// With "" and an app key, getFieldKeys gives weight and running for coach; with null it
		// gives all five fields.
		assertEquals(set("weight", "running"), new HashSet<String>(ddm.getFieldKeys("", "coach")));
		assertEquals(5, ddm.getFieldKeys(null).size());
		// a section that was not loaded gives null
		assertNull(ddm.getSectionDefaultDefinitions("sports", "tracker"));
		assertNull(ddm.getSectionDefaultDefinitions("sports", "tracker", true));
	}

	@Test
	public void parsesExerciseChoicesAndViewTypes() {
		MHDataDef running = ddm.getDataDefinitionByFieldId("running");
		assertTrue(running.isDistanceField());
		assertEquals(8.5f, running.getCalorieCoefficient(), 0f);
		assertEquals(2, running.getCalCoeffRanges().size());
		assertEquals(8f, running.getCalCoeffRanges().get(1).getMinSpeed(), 0f);
		assertEquals("trail", running.getCalCoeffTypes().get(0).getTypeId());
		// a type without an id takes its name as id
		assertEquals("Track", running.getCalCoeffTypes().get(1).getTypeId());
		// A calorie type with no speed bound reads back as -1.
		assertEquals(-1f, running.getCalCoeffTypes().get(1).getMinSpeed(), 0f);
		assertEquals(MHDataDef.TEXT, running.getViewType());

		MHDataDef mood = ddm.getDataDefinitionByFieldId("mood");
		assertEquals(MHDataDef.SINGLE_SELECT, mood.getViewType());
		assertEquals(3, mood.getChoices().size());
		assertEquals("Happy", mood.getChoices().get(0).getName());
		assertTrue(mood.hasTTCSetting());
		assertEquals(MHDataDef.FLOAT, ddm.getDataDefinitionByFieldId("weight").getViewType());
		assertTrue(ddm.getDataDefinitionByFieldId("notes").isMultiEntries());
		// A missing minimum reads as NaN rather than 0, so checks against it need Double.isNaN.
		assertTrue(Double.isNaN(ddm.getDataDefinitionByFieldId("notes").getMin()));
	}
}
