/*
 * Checks under Robolectric that each R field naming a resource the runtime can resolve carries the
 * same integer id the runtime reports, so the generated R classes and the packaged resources
 * agree.
 */
package com.cyrerel.shequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every resource that aapt packaged keeps the id that the first commit's R.java gives it. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void packagedResourcesHaveTheIdsOfRJava() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int found = 0;
		for (Class<?> type : R.class.getClasses()) {
			// R.styleable holds int arrays and attribute offsets rather than resource ids, and
			// getInt cannot read an array field, so that class is skipped.
			if (type == R.styleable.class) {
				continue;
			}
			for (Field f : type.getFields()) {
				int packaged = res.getIdentifier(f.getName(), type.getSimpleName(), "com.cyrerel.shequ");
				// getIdentifier returns 0 for a name with no packaged resource, so such fields are
				// skipped rather than failed.
				if (packaged != 0) {
					assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), packaged);
					found++;
				}
			}
		}
		// Needing more matches than there are view ids alone stops the test from passing when
		// lookups resolve almost nothing.
		assertTrue("the package holds the app's resources", found > R.id.class.getFields().length);
	}
}
