package com.c.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.RatingBar;

/**
 * Stand-in for the rating prompt library (unknown under this short name): each a() counts a
 * launch and, once the rules of b are met, shows five stars. Once rated it asks no more.
 */
public class a {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context context;
    private final b config;
    private final SharedPreferences state;

    public a(Context context, b config) {
        this.context = context;
        this.config = config;
        state = context.getSharedPreferences("rating_prompt", Context.MODE_PRIVATE);
    }

    public void a() {
        long now = System.currentTimeMillis();
        if (!state.contains("firstLaunch")) {
            state.edit().putLong("firstLaunch", now).commit();
        }
        int launches = state.getInt("launches", 0) + 1;
        state.edit().putInt("launches", launches).commit();
        if (!state.getBoolean("rated", false) && launches >= config.launches
                && now - state.getLong("firstLaunch", now) >= config.days * DAY) {
            show();
        }
    }

    private void show() {
        RatingBar stars = new RatingBar(context);
        stars.setNumStars(5);
        stars.setStepSize(1);
        LinearLayout frame = new LinearLayout(context);
        frame.addView(stars, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(frame)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        config.listener.b();
                    }
                })
                .show();
        stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                dialog.dismiss();
                state.edit().putBoolean("rated", true).commit();
                if (rating >= config.goodRating) {
                    config.listener.a((int) rating);
                } else {
                    config.listener.b((int) rating);
                }
            }
        });
        config.listener.a();
    }
}
