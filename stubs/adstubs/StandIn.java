package adstubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in helper shared by the ad-network stand-ins in stubs/ (Facebook, Google, MoPub, InMobi,
 * myTarget, Baidu, Intowow, MobPower, AltaMob); part of no SDK. No network: an ad "fills" on the main
 * thread after a short delay, its texts name the network and the placement, its images are a plain
 * grey placeholder, and an interstitial shows {@link Screen}, a plain full-screen view.
 */
public final class StandIn {
    public static final long DELAY_MS = 200;
    /** A 1x1 grey PNG: image URL of every stand-in ad (no network is contacted). */
    public static final String IMAGE_URL = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOYN28eAAO4AdvqohIbAAAAAElFTkSuQmCC";
    public static final String CTA = "Open";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Runnable[] screenEvents;

    private StandIn() {
    }

    /** Runs r on the main thread after {@link #DELAY_MS}. */
    public static void later(Runnable r) {
        MAIN.postDelayed(r, DELAY_MS);
    }

    public static boolean noKey(String key) {
        return key == null || key.trim().isEmpty();
    }

    public static String title(String network, Object key) {
        return network + " ad " + key;
    }

    public static String body(String network, Object key) {
        return "Stand-in " + network + " ad for placement " + key;
    }

    public static Drawable image() {
        return new ColorDrawable(0xFF9E9E9E);
    }

    /** A click on any of the views runs onClick. */
    public static void clicks(List<View> views, Runnable onClick) {
        for (View v : views) v.setOnClickListener(x -> onClick.run());
    }

    /** Opens the full-screen view: shown runs when it opens, clicked on a tap, closed when it closes. */
    public static void show(Context context, String text, Runnable shown, Runnable clicked, Runnable closed) {
        screenEvents = new Runnable[]{shown, clicked, closed};
        Intent intent = new Intent(context, Screen.class).putExtra("text", text);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The plain full-screen interstitial view (declared in the manifest). */
    public static class Screen extends Activity {
        private Runnable[] events;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            events = screenEvents;
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackground(image());
            Button close = new Button(this);
            close.setText("Close");
            close.setOnClickListener(v -> finish());
            TextView text = new TextView(this);
            text.setText(getIntent().getStringExtra("text"));
            text.setGravity(Gravity.CENTER);
            text.setTextSize(24);
            text.setOnClickListener(v -> run(1));
            root.addView(close);
            root.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(root);
            if (state == null) run(0);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            if (isFinishing()) run(2);
        }

        private void run(int i) {
            if (events != null && events[i] != null) events[i].run();
        }
    }
}
