// Working replacement for the AppRater rating-dialog library, which no registry serves: it counts
// launches and, when they are due, asks for a star rating; enough stars open the store page.
package com.kila.apprater_dialog.lars;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;

public class AppRater
{
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static class StarBuilder
    {
        private final Context context;
        private final String packageName;
        private String title, message;
        private int minimumNumberOfStars, daysToWait, timesToLaunch;

        public StarBuilder(Context context, String packageName) {
            this.context = context;
            this.packageName = packageName;
        }

        public StarBuilder showDefault() {
            title = "Rate this app";
            message = "If you enjoy this app, please take a moment to rate it.";
            return this;
        }

        public StarBuilder minimumNumberOfStars(int minimumNumberOfStars) {
            this.minimumNumberOfStars = minimumNumberOfStars;
            return this;
        }

        public StarBuilder daysToWait(int daysToWait) {
            this.daysToWait = daysToWait;
            return this;
        }

        public StarBuilder timesToLaunch(int timesToLaunch) {
            this.timesToLaunch = timesToLaunch;
            return this;
        }

        /**
         * Counts this launch and shows the rating dialog once the launches and days are reached,
         * unless the user has rated already.
         */
        public void appLaunched() {
            final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
            if (prefs.getBoolean("rated", false))
                return;
            long now = System.currentTimeMillis();
            long launches = prefs.getLong("launches", 0) + 1;
            long firstLaunch = prefs.getLong("first_launch", now);
            prefs.edit().putLong("launches", launches).putLong("first_launch", firstLaunch).apply();
            if (launches >= timesToLaunch && now - firstLaunch >= daysToWait * DAY_MILLIS)
                showDialog(prefs);
        }

        private void showDialog(final SharedPreferences prefs) {
            final RatingBar stars = new RatingBar(context);
            stars.setNumStars(5);
            stars.setStepSize(1);
            FrameLayout frame = new FrameLayout(context);
            frame.addView(stars, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setView(frame)
                    .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            prefs.edit().putBoolean("rated", true).apply();
                            if (stars.getRating() >= minimumNumberOfStars)
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + packageName)));
                        }
                    })
                    .setNegativeButton("Later", null)
                    .show();
        }
    }
}
