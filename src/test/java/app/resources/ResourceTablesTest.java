/*
 * Checks under Robolectric that every public field of the three resource tables holds an id whose
 * type and entry name match the table's type and the field's own name.
 */
package app.resources;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceTablesTest {

  @Test
  public void everyTableIdNamesItsOwnResource() throws Exception {
    Resources resources = RuntimeEnvironment.getApplication().getResources();
    Class<?>[] tables = {DrawableResources.class, LayoutResources.class, StringResources.class};
    String[] types = {"drawable", "layout", "string"};
    for (int i = 0; i < tables.length; i++) {
      for (Field field : tables[i].getFields()) {
        // getInt(null) reads a static field, and tables and types pair up by index, so a
        // LayoutResources field named main must resolve to layout/main.
        int id = field.getInt(null);
        assertEquals(types[i] + "/" + field.getName(),
            resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id));
      }
    }
  }
}
