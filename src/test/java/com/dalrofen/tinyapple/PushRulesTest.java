/*
 * JUnit tests under Robolectric for two PushUtils helpers: the encrypt/decrypt round trip of the
 * shop password, and quiet-hours handling of alarm times and clock strings.
 */
package com.dalrofen.tinyapple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    /** Auto-login keeps the shop password encrypted with the shop's login key (LoginActivity, MainActivity.cafe24Login). */
    @Test
    public void shopPasswordSurvivesTheAesRoundTripOnlyWithItsKey() throws Exception {
        String stored = PushUtils.encrypt("pass word 1234!", "shoplogin01");
        assertNotEquals("pass word 1234!", stored);
        assertEquals("pass word 1234!", PushUtils.decrypt(stored, "shoplogin01"));
        // Encrypting with an empty key yields an empty string.
        assertEquals("", PushUtils.encrypt("pass word 1234!", ""));
        // A wrong key counts as failure whether decrypt throws or returns different text.
        boolean wrongKeyReadsIt;
        try {
            wrongKeyReadsIt = PushUtils.decrypt(stored, "otherkey001").equals("pass word 1234!");
        } catch (Exception e) {
            wrongKeyReadsIt = false;
        }
        assertFalse(wrongKeyReadsIt);
    }

    /**
     * Three days ahead at hour:minute in the default time zone, with seconds and milliseconds
     * zeroed so the results compare exactly.
     */
    private static long at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 3);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Quiet hours 21:00-08:00: alarms are moved to 20:50 the same evening or to 08:10 the same morning. */
    @Test
    public void alarmsInQuietHoursAreMovedOutOfThem() {
        // 02:30 moves to 08:10, 22:15 to 20:50, and noon is left unchanged.
        assertEquals(at(8, 10), PushUtils.skipQuietHours(at(2, 30)));
        assertEquals(at(20, 50), PushUtils.skipQuietHours(at(22, 15)));
        assertEquals(at(12, 0), PushUtils.skipQuietHours(at(12, 0)));
        // The range wraps past midnight, with the start inclusive and the end exclusive: 23:30 and
        // 07:59 fall inside, 08:00 and 20:59 outside.
        assertTrue(PushUtils.isInTimeRange("21:00", "08:00", "23:30"));
        assertTrue(PushUtils.isInTimeRange("21:00", "08:00", "07:59"));
        assertFalse(PushUtils.isInTimeRange("21:00", "08:00", "08:00"));
        assertFalse(PushUtils.isInTimeRange("21:00", "08:00", "20:59"));
    }
}
