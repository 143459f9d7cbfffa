package com.dalrofen.tinyapple;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class ClockUpdateTask implements Runnable {

    final ClockTickTask owner;

    ClockUpdateTask(ClockTickTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // In Locale.ENGLISH, 14:05 shows as "2:05" and the "aa" field as "PM".
        SimpleDateFormat sdfTime = new SimpleDateFormat("h:mm", Locale.ENGLISH);
        Date nowTime = new Date();
        String strTime = sdfTime.format(nowTime);
        owner.activity.timeDisplay.setText(strTime);

        SimpleDateFormat sdfAp = new SimpleDateFormat("aa", Locale.ENGLISH);
        String strAp = sdfAp.format(nowTime);
        owner.activity.ampmDisplay.setText(strAp);

        SimpleDateFormat sdfDate;
        Locale locale = Locale.getDefault();
        // Locale.equals is exact. "ko" and "ko_KR" match here, but Korean with any other country
        // falls to the default pattern.
        if (locale.equals(Locale.KOREA) || locale.equals(Locale.KOREAN)) {
            sdfDate = new SimpleDateFormat("M월 d일, EEEE", locale);
        } else if (locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE) || locale.equals(Locale.CHINA) || locale.equals(Locale.CHINESE) || locale.equals(Locale.TAIWAN) || locale.equals(Locale.TRADITIONAL_CHINESE)) {
            sdfDate = new SimpleDateFormat("M月 d日, EEEE", locale);
        } else {
            // "dd" zero-pads the day, unlike the "d" in the two patterns above.
            sdfDate = new SimpleDateFormat("EEEE, MMMM dd", locale);
        }
        String strDate = sdfDate.format(nowTime);
        owner.activity.dateDisplay.setText(strDate);
    }
}
