/*
 * Checks by reflection that each int field in R's nested classes still names the resource whose id
 * it holds, so regenerated resources cannot silently move ids.
 */
package com.cytalia.gametimer;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    /** Every resource that exists keeps the id that the committed R.java gives it. */
    @Test
    public void eachResourceKeepsItsCommittedId() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                if (field.getType() != int.class) continue;
                String name;
                try {
                    // getResourceName turns the stored id back into "package:type/entry", which
                    // the assert below compares with the field's own class and name.
                    name = resources.getResourceName(field.getInt(null));
                } catch (Resources.NotFoundException e) {
                    // Ids with no resource behind them are skipped rather than failed.
                    continue;
                }
                assertEquals("com.cytalia.gametimer:" + type.getSimpleName() + "/" + field.getName(), name);
                checked++;
            }
        }
        // At least 101 matches are required, so the test cannot pass vacuously when almost no id
        // resolves.
        assertEquals(true, checked > 100);
    }
}
