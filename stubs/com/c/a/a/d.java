package com.c.a.a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Stand-in for the rating prompt library (unknown under this short name): the store page. */
public class d {
    public static void a(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        context.startActivity(intent);
    }
}
