/*
 * Lists the catalog sounds as tappable rows, starts playback through PlayerService and handles the
 * purchase that unlocks the sounds marked not free. onCreate builds the rows and then takes one of
 * three paths. It animates the first five rows in, or opens the player for a stored favorite, or
 * shows every row at once when the intent action is "fromPlayer". The Settings muted-volume flag
 * acts as the unlocked state: once true, lock icons and the premium row are left out. The
 * overridden callbacks set that flag and rebuild the list, or start a purchase.
 */
package info.syviren.whitenoise;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.a.a.c;
import com.b.a.a.a.h;

import info.syviren.whitenoise.player.PlayerActivity;
import info.syviren.whitenoise.player.PlayerService;

public class MainActivity extends AppCompatActivity implements c.b {
    /**
     * While true, b() skips the purchase call, so the billing object created on first run in
     * onCreate does not open a purchase on its own; onClickPremium clears it.
     */
    private boolean pendingPurchase = false;
    /**
     * Null until onCreate's first-run branch or onClickPremium creates it, hence the null check in
     * onDestroy.
     */
    private c billingProcessor;
    private LinearLayout soundsLayout;
    private final String placeholderKey = "";
    private final String licenseKey = xorString(placeholderKey, 24);
    private final String unlockProductId = "unlock_noises";

    /**
     * XORs every char with seed, so applying it twice with the same seed returns the input: 'A'
     * (65) ^ 24 = 'Y' (89), and 89 ^ 24 = 65.
     */
    private static String xorString(String s, int seed) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ seed);
        }
        return String.valueOf(chars);
    }

    /**
     * Makes each child from index first to the end visible, including the info and premium rows
     * appended after the sounds; a first at or past the child count does nothing.
     */
    private void showSoundsFrom(int first) {
        for (int i = first; i < soundsLayout.getChildCount(); i++) {
            soundsLayout.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The intent carries only the action, so callers set PlayerService.soundIndex before calling
     * this.
     */
    private void startPlayerService() {
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction("actionPlay");
        startService(intent);
    }

    /**
     * Rows are added in catalog order, so child index i is sound i, the index stored by the click
     * handler. Callers that rebuild must call removeAllViews first, or every row is added twice.
     */
    private void buildSoundList() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < SoundCatalog.sounds.length; i++) {
            Sound sound = SoundCatalog.sounds[i];
            LinearLayout item = (LinearLayout) inflater.inflate(R.layout.item_sound, null);
            item.findViewById(R.id.ivImage).setBackgroundResource(sound.getSmallImageResId());
            ((TextView) item.findViewById(R.id.tvSoundDescription)).setText(sound.getNameResId());

            // For example, with the flag false, Train (index 5, not free) gets the lock icon and
            // White Noise (index 0, free) does not.
            if (!Settings.isMutedVolume(this) && !sound.isFree()) {
                item.findViewById(R.id.ivLocked).setVisibility(View.VISIBLE);
            }

            // Utilice la variable final para poder acceder desde el inner OnClickListener
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PlayerService.soundIndex = index;
                    startPlayerService();
                    Intent intent = new Intent(MainActivity.this.getApplicationContext(), PlayerActivity.class);
                    startActivity(intent);
                }
            });

            soundsLayout.addView(item);
        }

        // The info row and, while locked, the premium row come after the sounds, so they are shown
        // by showSoundsFrom(5) and never animated.
        soundsLayout.addView(inflater.inflate(R.layout.info, null));

        if (!Settings.isMutedVolume(this)) {
            soundsLayout.addView(inflater.inflate(R.layout.become_premium, null));
        }
    }

    /**
     * Reveals children 0 to 4 one at a time, 400 ms apart, each with the tween animation, at 400,
     * 800, 1200, 1600 and 2000 ms. Then it shows every child from index 5 in one step. It needs at
     * least five children; buildSoundList adds nine sound rows plus the info row.
     */
    private void animateSoundsIn() {
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.tween);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            private int index = 0;

            @Override
            public void run() {
                // Los cinco primeros elementos se van haciendo visible uno por uno
                soundsLayout.getChildAt(index).setVisibility(View.VISIBLE);
                soundsLayout.getChildAt(index).startAnimation(animation);

                index += 1;
                if (index < 5) {
                    handler.postDelayed(this, 400);
                } else {
                    showSoundsFrom(5);
                }
            }
        }, 400);
    }

    @Override
    public void a(String productID, h transactionDetails) {
        Settings.saveMutedVolume(this, true);
        soundsLayout.removeAllViews();
        buildSoundList();
        showSoundsFrom(0);
    }

    @Override
    public void a(int errorCode, Throwable error) {
    }

    @Override
    public void b() {
        // If billingProcessor.a reports the product, this takes the same unlock path as the
        // callback above. Otherwise a purchase starts only when pendingPurchase is false and f()
        // is true; when f() is false a toast is shown instead.
        if (billingProcessor.a(unlockProductId)) {
            Settings.saveMutedVolume(this, true);
            soundsLayout.removeAllViews();
            buildSoundList();
            showSoundsFrom(0);
        } else if (!pendingPurchase) {
            if (billingProcessor != null && billingProcessor.f()) {
                billingProcessor.a(this, unlockProductId);
            } else {
                Toaster.showToast(R.string.serviceNotAvailable, this);
            }
        }
    }

    @Override
    public void e_() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing object gets the result first; the default handling runs only when it returns
        // false.
        if (!billingProcessor.a(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onClickMoreApps(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
        try {
            startActivity(intent);
        } catch (Exception ex) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
        }
    }

    public void onClickPremium(View v) {
        pendingPurchase = false;
        // A new billing object is created only when c.a(this) is true; otherwise the user gets the
        // same toast as in b().
        if (c.a(this)) {
            billingProcessor = new c(this, licenseKey, this);
        } else {
            Toaster.showToast(R.string.serviceNotAvailable, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Primera ejecución: comprobar si la compra ya se realizó
        if (!Settings.hasMutedVolumeSetting(this)) {
            // The key is missing only until loadPreferences has written the defaults, so this
            // branch acts as a first-run check for an earlier purchase.
            pendingPurchase = true;
            Settings.loadPreferences(this);
            billingProcessor = new c(this, licenseKey, this);
        }

        soundsLayout = (LinearLayout) findViewById(R.id.llSoundsImage);
        buildSoundList();

        // Las animaciones no se lanzan cuando se vuelve desde el reproductor
        final String from = getIntent().getAction();
        if (from == null || !from.equals("fromPlayer")) {

            // Sin sonido favorito: mostrar la lista con animación
            if (Settings.getFavoriteSoundIndex(this) < 0) {
                animateSoundsIn();
                // The return skips showSoundsFrom(0), because the animation reveals the rows
                // itself.
                return;
            } else {
                PlayerService.soundIndex = Settings.getFavoriteSoundIndex(this);
                startPlayerService();

                // Lanzar el reproductor reutilizando la instancia existente
                Intent intent = new Intent(this, PlayerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Execution then falls through to showSoundsFrom(0), so the list is fully visible
                // once the player is closed.
                startActivity(intent);
            }
        }

        // Mostrar todos los sonidos sin animación
        showSoundsFrom(0);
    }

    @Override
    protected void onDestroy() {
        if (billingProcessor != null) {
            billingProcessor.c();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
