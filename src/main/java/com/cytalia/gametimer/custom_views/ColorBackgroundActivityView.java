/*
 * Paints a full-view linear gradient for one player, fading from black (or white when the player's
 * color is light) into the player's color. The constructor reads the six-player setting once to
 * pick a factor table. setColor picks the row and colors and then invalidates, and onDraw turns
 * that row into gradient end points.
 */
package com.cytalia.gametimer.custom_views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.cytalia.gametimer.R;

public class ColorBackgroundActivityView extends View {

    final Paint paint;
    final Path path;

    /**
     * Each row holds start x, start y, end x and end y in half-width and half-height units. In
     * those units 0 is the left or top edge, 1 is the center and 2 is the right or bottom edge.
     */
    final float[][] factors;
    final float[][] factorsFour = {{1, 2, 1, 1.5f}, {0, 1, .5f, 1}, {1, 0, 1, .5f}, {2, 1, 1.5f, 1}};
    final float[][] factorsSix = {{1, 2, 1, 1.5f}, {0, 1, .5f, 1}, {0, 1, .5f, 1}, {1, 0, 1, .5f}, {2, 1, 1.5f, 1}, {2, 1, 1.5f, 1}};
    int color = Color.RED;

    int fadeColor = Color.BLACK;
    int playerNumber = 4;
    Shader shader;
    int numPlayers;

    public ColorBackgroundActivityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        numPlayers = 4;

        //retrieve settings for size of interface
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (sharedPref != null) {
            numPlayers = sharedPref.getBoolean(getContext().getString(R.string.key_time_bank_six_player_mode), false) ? 6 : 4;
        } else {
            // With no preferences object, the six-player rows are used.
            numPlayers = 6;
        }

        factors = numPlayers == 6 ? factorsSix : factorsFour;

        paint = new Paint();
        path = new Path();

    }

    public ColorBackgroundActivityView(Context context) {
        this(context, null);
    }

    public ColorBackgroundActivityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        // Integer division runs before the widening, so an odd width such as 1081 gives 540.
        float halfWidth = width / 2;
        float halfHeight = height / 2;

        for (int i = 0; i < 4; i++) {
            path.reset();

            // Example with row {1, 2, 1, 1.5} on a 1080x1920 view: the gradient runs from
            // fadeColor at (540, 1920) on the bottom edge to color at (540, 1440). CLAMP fills
            // everything above that point with color.
            Shader shader = new LinearGradient(factors[playerNumber][0] * halfWidth, factors[playerNumber][1] * halfHeight, factors[playerNumber][2] * halfWidth, factors[playerNumber][3] * halfHeight, fadeColor, color, Shader.TileMode.CLAMP);
            paint.setShader(shader);

            canvas.drawRect(0, 0, width, height, paint);
        }
    }

    /**
     * player must be a row index of factors: 0 to 3 in four-player mode, 0 to 5 in six-player
     * mode.
     */
    public void setColor(int player, int color, boolean isLight) {

        playerNumber = player;
        this.color = color;
        fadeColor = isLight ? Color.WHITE : Color.BLACK;
        invalidate();

    }
}
