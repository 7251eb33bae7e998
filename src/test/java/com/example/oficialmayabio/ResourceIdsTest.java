/*
 * Walks every nested class of R by reflection and, for each id the app's resources can resolve,
 * checks that the resolved name matches the package, the resource type and the field's name.
 */
package com.example.oficialmayabio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The linked resources give every app resource the id that the committed R.java holds. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyLinkedResourceHasItsCommittedId() throws IllegalAccessException {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int linked = 0;
        // Each nested class is one resource type, such as id, layout or style, and its simple name
        // is the type in the resource name.
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                int id = field.getInt(null);
                String name;
                try {
                    name = resources.getResourceName(id);
                } catch (Resources.NotFoundException absent) {
                    continue; // named in R.java, but no job uses it, so it is not shipped
                }
                // Style fields have underscores where the style names have dots, so a field
                // Theme_App must resolve to style/Theme.App; other types keep the field name.
                String expected = type.getSimpleName().equals("style")
                        ? field.getName().replace('_', '.') : field.getName();
                assertEquals("com.example.oficialmayabio:" + type.getSimpleName() + "/" + expected, name);
                linked++;
            }
        }
        // Requiring more than 200 matches makes the test fail if lookups stopped resolving and the
        // loop skipped everything.
        assertTrue(linked > 200);
    }
}
