package com.dalrofen.tinyapple;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrefsHelperTest {

    @Test
    public void readsAKeyOfAnotherTypeAsTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsHelper.put(context, "apppoint", 120);
        PrefsHelper.put(context, "homeurl", "https://www.shop.example");
        assertEquals(Integer.valueOf(120), PrefsHelper.getInt(context, "apppoint", 0));
        assertEquals(Integer.valueOf(7), PrefsHelper.getInt(context, "homeurl", 7));
    }
}
