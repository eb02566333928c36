/*
 * Checks that for every FieldName, the library's HtcIntents returns the same string as the
 * same-named static field of com.htc.content.HtcIntents, read by reflection.
 */
package com.htc.lib3.wrap.intent;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtcIntentsTest {

    @Test
    public void everyNameComesBack() throws Exception {
        HtcIntents intents = new HtcIntents();
        for (HtcIntents.FieldName name : HtcIntents.FieldName.values()) {
            assertEquals(com.htc.content.HtcIntents.class.getField(name.getFieldName()).get(null), intents.getString(name));
        }
    }
}
