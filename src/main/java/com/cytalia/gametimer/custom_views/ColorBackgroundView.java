/*
 * Splits the view into one triangle per player, each running from an edge point to the view center
 * and on to another edge point. Each triangle is shaded from that player's color near the edge to
 * white at the center. resetNumPlayers reads the six-player setting and swaps both factor tables
 * together. setColor stores one player's color and invalidates, and onDraw rebuilds every triangle
 * from the current size.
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

public class ColorBackgroundView extends View {

    final Paint paint;
    final Path path;
    /**
     * Row i gives the two edge points of player i's triangle as fractions of width and height; the
     * center is always the third corner.
     */
    float[][] pathFactors;
    final float[][] pathFactorsFour = {{0, 1, 1, 1}, {0, 0, 0, 1}, {0, 0, 1, 0}, {1, 0, 1, 1}};
    final float[][] pathFactorsSix = {{0, 1, 1, 1}, {0, .5f, 0, 1}, {0, 0, 0, .5f}, {0, 0, 1, 0}, {1, 0, 1, .5f}, {1, .5f, 1, 1}};
    /**
     * Read column-wise: row 0 holds each player's gradient start x and row 1 its start y, in
     * half-width and half-height units. Every gradient ends at the center.
     */
    int[][] gradientFactors;
    final int[][] gradientFactorsFour = {{1, 0, 1, 2}, {2, 1, 0, 1}};
    final int[][] gradientFactorsSix = {{1, 0, 0, 1, 2, 2}, {2, 1, 1, 0, 1, 1}};
    int numPlayers;
    /**
     * Six slots cover either mode; a player never colored draws as plain white.
     */
    int[] colors = {Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE};
    Shader shader;

    public ColorBackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint();
        path = new Path();

        resetNumPlayers();

    }

    public ColorBackgroundView(Context context) {
        this(context, null);
    }

    public ColorBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Can be called again when the six-player setting may have changed, and the next draw uses the
     * new count. With no preferences object the count stays 4.
     */
    public void resetNumPlayers() {
        numPlayers = 4;

        //retrieve settings for size of interface
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (sharedPref != null) {
            numPlayers = sharedPref.getBoolean(getContext().getString(R.string.key_time_bank_six_player_mode), false) ? 6 : 4;
        }

        pathFactors = numPlayers == 6 ? pathFactorsSix : pathFactorsFour;
        gradientFactors = numPlayers == 6 ? gradientFactorsSix : gradientFactorsFour;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        float halfWidth = width / 2;
        float halfHeight = height / 2;

        for (int i = 0; i < numPlayers; i++) {
            path.reset();
            Shader shader = new LinearGradient(gradientFactors[0][i] * halfWidth, gradientFactors[1][i] * halfHeight, halfWidth, halfHeight, colors[i], Color.WHITE, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            // Four-player example, player 0 on a 1080x1920 view: the path runs (0, 1920), then
            // (540, 960), then (1080, 1920), forming the bottom triangle. It is shaded from (540,
            // 1920) toward the center.
            path.moveTo(pathFactors[i][0] * width, pathFactors[i][1] * height);
            path.lineTo(halfWidth, halfHeight);
            path.lineTo(pathFactors[i][2] * width, pathFactors[i][3] * height);
            canvas.drawPath(path, paint);
        }
    }

    public void setColor(int player, int color) {

        this.colors[player] = color;
        invalidate();

    }


}
