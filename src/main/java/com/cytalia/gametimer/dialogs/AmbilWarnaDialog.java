package com.cytalia.gametimer.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.cytalia.gametimer.R;

/**
 * Color picker for a player: a hue bar, a saturation/brightness square, the old and the new color
 * side by side, and a toggle for whether the player plays. OK hands the toggle and the new color
 * to the listener; Cancel and Back call onCancel.
 */
public class AmbilWarnaDialog {

    final AlertDialog dialog;
    final OnAmbilWarnaListener listener;
    final View viewNewColor;
    final ImageView viewCursor;
    final ImageView viewTarget;
    final CheckBox viewState;
    final GradientDrawable hueLayer = new GradientDrawable();
    final float width;
    final float height;
    /**
     * Hue in degrees, then saturation and value from 0 to 1.
     */
    final float[] currentColorHsv = new float[3];

    public AmbilWarnaDialog(Context context, boolean playing, int color, OnAmbilWarnaListener _listener) {

        listener = _listener;
        // Fills the HSV array from the start color before update() first reads it.
        Color.colorToHSV(color, currentColorHsv);
        width = context.getResources().getDimension(R.dimen.ambilwarna_hsvWidth);
        height = context.getResources().getDimension(R.dimen.ambilwarna_hsvHeight);

        View layout = LayoutInflater.from(context).inflate(R.layout.ambilwarna_dialog, null);
        View viewHue = layout.findViewById(R.id.ambilwarna_viewHue);
        View viewSatBri = layout.findViewById(R.id.ambilwarna_viewSatBri);
        viewCursor = (ImageView) layout.findViewById(R.id.ambilwarna_cursor);
        viewTarget = (ImageView) layout.findViewById(R.id.ambilwarna_target);
        viewNewColor = layout.findViewById(R.id.ambilwarna_warnaBaru);
        viewState = (CheckBox) layout.findViewById(R.id.ambilwarna_state);

        // The square shows the hue under a white fade to the left and a black fade to the bottom.
        viewSatBri.setBackgroundDrawable(new LayerDrawable(new Drawable[]{hueLayer,
                new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.WHITE, Color.TRANSPARENT}),
                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.TRANSPARENT, Color.BLACK})}));
        // The old-color swatch is set once here and keeps the start color while the new one
        // changes.
        layout.findViewById(R.id.ambilwarna_warnaLama).setBackgroundColor(color);
        viewState.setChecked(playing);
        // Places the cursor and target at the start color before any touch.
        update();

        viewHue.setOnTouchListener(new View.OnTouchListener() {
            // Touches outside the bar are clamped, so a drag past either end pins the hue; with a
            // height of 200 px, y = 199 gives 358.2.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The bar runs from hue 0 at the top to just under 360 at the bottom.
                currentColorHsv[0] = 360f * Math.max(0, Math.min(event.getY(), height - 1)) / height;
                update();
                // Returning true consumes the down event, so the bar keeps receiving the moves of
                // the same drag.
                return true;
            }
        });
        viewSatBri.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Saturation grows to the right, value (brightness) grows to the top.
                currentColorHsv[1] = Math.max(0, Math.min(event.getX(), width)) / width;
                // Clamped like x, so a drag off the square pins value at 0 or 1; with a height of
                // 200 px, y = 50 gives 0.75.
                currentColorHsv[2] = 1 - Math.max(0, Math.min(event.getY(), height)) / height;
                update();
                return true;
            }
        });

        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // With no listener, OK only closes the dialog.
                        if (listener != null) {
                            listener.onOk(AmbilWarnaDialog.this, viewState.isChecked(), getColor());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (listener != null) {
                            listener.onCancel(AmbilWarnaDialog.this);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Back cancels the dialog and reports through the same onCancel as the Cancel
                    // button.
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (listener != null) {
                            listener.onCancel(AmbilWarnaDialog.this);
                        }
                    }
                })
                .create();
    }

    private int getColor() {
        // The result is always opaque, so any alpha in the start color is dropped.
        return Color.HSVToColor(currentColorHsv);
    }

    /**
     * Redraws the square's hue and the new color, and moves the cursor and the target to the
     * current hue, saturation and value.
     */
    private void update() {
        // The base layer is the pure hue at full saturation and value; the two fades above it
        // supply the rest.
        hueLayer.setColor(Color.HSVToColor(new float[]{currentColorHsv[0], 1f, 1f}));
        viewNewColor.setBackgroundColor(getColor());

        ViewGroup.MarginLayoutParams cursorParams = (ViewGroup.MarginLayoutParams) viewCursor.getLayoutParams();
        // Subtracting half the drawable centers the cursor on the hue; hue 180 on a 200 px bar
        // with a 20 px cursor gives 100 - 10 = 90.
        cursorParams.topMargin = (int) (currentColorHsv[0] / 360f * height) - viewCursor.getDrawable().getIntrinsicHeight() / 2;
        viewCursor.setLayoutParams(cursorParams);

        ViewGroup.MarginLayoutParams targetParams = (ViewGroup.MarginLayoutParams) viewTarget.getLayoutParams();
        targetParams.leftMargin = (int) (currentColorHsv[1] * width) - viewTarget.getDrawable().getIntrinsicWidth() / 2;
        targetParams.topMargin = (int) ((1 - currentColorHsv[2]) * height) - viewTarget.getDrawable().getIntrinsicHeight() / 2;
        viewTarget.setLayoutParams(targetParams);
    }

    public void show() {
        dialog.show();
    }

    public interface OnAmbilWarnaListener {
        public void onCancel(AmbilWarnaDialog dialog);
        public void onOk(AmbilWarnaDialog dialog, boolean playing, int color);
    }
}
