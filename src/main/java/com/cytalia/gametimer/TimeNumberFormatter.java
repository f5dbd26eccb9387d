/*
 * Formats picker values with a leading zero below ten, so 7 shows as "07" and 12 as "12".
 */
package com.cytalia.gametimer;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.NumberPicker;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TimeNumberFormatter implements NumberPicker.Formatter {
    @Override
    public String format(int value) {
        String tmpStr = value < 10? "0" : "";
        return tmpStr + value;
    }
}
