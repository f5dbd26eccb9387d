/*
 * Provides a settings entry that stores a whole number of seconds from 1 to 20, defaulting to 10.
 * It is edited through a NumberPicker wheel on Honeycomb and newer, or a text field on older
 * devices. The constructor loads the warning-seconds preference and picks the matching layout.
 * onBindDialogView fills the chosen widget with mValue. onDialogClosed reads the widget back on OK
 * and passes the value through setValue, which clamps, persists and notifies.
 */
package com.cytalia.gametimer.dialogs;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalia.gametimer.R;

public class SecondsPickerDialogPreference extends DialogPreference {

    public static final int DEFAULT_VALUE = 10;
    private static final int MAX_VALUE = 20;
    private static final int MIN_VALUE = 1;
    private NumberPicker mNumberPickerHoneyComb;
    private EditText mNumberPickerOld;
    /**
     * The constructor loads this from the stored preference without clamping; setValue is the only
     * path that clamps it.
     */
    private int mValue = DEFAULT_VALUE;

    public SecondsPickerDialogPreference(Context context, AttributeSet attrs) {

        super(context, attrs);

        //grab saved preferences for defaults
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.mValue = preferences.getInt(context.getResources().getString(R.string.key_warning_seconds), DEFAULT_VALUE);

        setDialogLayoutResource(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.layout.preference_number_picker_dialog : R.layout.preference_number_picker_dialog_old);

        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);

        setDialogIcon(null);

    }

    public SecondsPickerDialogPreference(Context context) {
        this(context, null);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        // On restore the persisted value is used; otherwise the XML default from onGetDefaultValue
        // is. Both go through setValue's clamping.
        setValue(restore ? getPersistedInt(DEFAULT_VALUE) : (Integer) defaultValue);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, DEFAULT_VALUE);
    }

    @Override
    protected void onBindDialogView(View view) {

        super.onBindDialogView(view);
        // This uses the same SDK test as the layout choice in the constructor, so the widget
        // looked up matches the inflated layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            onBindDialogViewHoneyComb(view);
        } else {
            onBindDialogViewOld(view);
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void onBindDialogViewHoneyComb(View view) {

        TextView tv = (TextView) view.findViewById(R.id.text_dialog_message);
        tv.setText(getDialogMessage());

        mNumberPickerHoneyComb = (NumberPicker) view.findViewById(R.id.number_picker);
        mNumberPickerHoneyComb.setMinValue(MIN_VALUE);
        mNumberPickerHoneyComb.setMaxValue(MAX_VALUE);
        mNumberPickerHoneyComb.setValue(mValue);
        // Keeps the picker's inner text field from taking focus, so the value changes through the
        // wheel rather than through typed input.
        mNumberPickerHoneyComb.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

    }

    void onBindDialogViewOld(View view) {
        mNumberPickerOld = (EditText) view.findViewById(R.id.seconds_old);
        mNumberPickerOld.setText(String.valueOf(mValue));
    }

    public void setValue(int value) {

        final int initialValue = value;
        // Clamps into range: 25 becomes 20 and 0 becomes 1, each followed by a toast, while 7
        // passes unchanged.
        value = Math.max(Math.min(value, MAX_VALUE), MIN_VALUE);

        if (initialValue != value) {
            Toast.makeText(getContext(), "Value must be between " + String.valueOf(MIN_VALUE) + " and " + String.valueOf(MAX_VALUE), Toast.LENGTH_SHORT).show();
        }

        // Nothing is written or notified when the clamped value equals the current one.
        if (value != mValue) {
            mValue = value;
            persistInt(value);
            notifyChanged();
        }

    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {

        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            int newValue;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                newValue = getNumberPickerValueHoneyComb();
            } else {
                newValue = getNumberPickerValueOld();
            }
            // A change listener that returns false vetoes the new value, leaving mValue and the
            // stored value as they were.
            if (callChangeListener(newValue)) {
                setValue(newValue);
            }
        }
    }

    private int getNumberPickerValueOld() {
        // An empty field or one that is not a number keeps the current value.
        try {
            return Integer.valueOf(mNumberPickerOld.getText().toString());
        } catch (NumberFormatException e) {
            return mValue;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private int getNumberPickerValueHoneyComb() {
        return mNumberPickerHoneyComb.getValue();
    }

}
