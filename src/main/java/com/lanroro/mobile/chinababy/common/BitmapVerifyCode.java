/*
 * Generates a random four-character code and renders it onto a 240x80 bitmap. The glyphs are
 * jittered, skewed and coloured, then random lines and dots are drawn over them. One shared
 * instance holds the current code, and each createBitmap call replaces it. A caller compares user
 * input with getCode only after the bitmap it showed was made.
 */
package com.lanroro.mobile.chinababy.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Draws a 4-character picture code with noise; getCode gives the code of the last bitmap drawn.
 */
public class BitmapVerifyCode {

    private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    private static final int CODE_LENGTH = 4;
    private static final int WIDTH = 240;
    private static final int HEIGHT = 80;
    private static final int FONT_SIZE = 52;
    private static final int LINE_COUNT = 4;
    private static final int DOT_COUNT = 80;

    private static BitmapVerifyCode instance;

    private final Random random = new Random();
    private String code;

    private BitmapVerifyCode() {
    }

    public static synchronized BitmapVerifyCode getInstance() {
        if (instance == null) {
            instance = new BitmapVerifyCode();
        }
        return instance;
    }

    // makes a new code each time and draws it
    public Bitmap createBitmap() {
        code = createCode();
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(FONT_SIZE);
        paint.setFakeBoldText(true);
        // Splits the width into five 48 px slots. Glyph i starts at 24 + 48i plus 0 to 15 px of
        // jitter, so the four glyphs begin between 24 and 183 px.
        int step = WIDTH / (CODE_LENGTH + 1);
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(randomColor());
            // Skew ranges from -0.5 to 0.5 in steps of 0.1.
            paint.setTextSkewX((random.nextInt(11) - 5) / 10f);
            float x = step / 2f + i * step + random.nextInt(step / 3);
            // The baseline is about 40 + 17.3 = 57.3 px, shifted by up to 5 px either way.
            float y = HEIGHT / 2f + FONT_SIZE / 3f + random.nextInt(11) - 5;
            canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
        }

        // Resets the skew so it does not carry over. The stroke width applies to both the lines
        // and the points.
        paint.setTextSkewX(0);
        paint.setStrokeWidth(2);
        for (int i = 0; i < LINE_COUNT; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
                    random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        for (int i = 0; i < DOT_COUNT; i++) {
            paint.setColor(randomColor());
            canvas.drawPoint(random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }

    private String createCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        return sb.toString();
    }

    private int randomColor() {
        // Each channel stays below 160, so every colour is darker than the light grey background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
