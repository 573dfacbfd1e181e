/*
 * Runs the player screen. It shows the current sound's panorama and handles swipes between catalog
 * sounds, volume, the favorite mark, play and stop, and a countdown timer. The current sound and
 * the playing flag live in PlayerService's static fields, so the screen and the service share one
 * state. Play and stop go to the service as intents, while volume changes and the sound change
 * after a swipe call NoisePlayer directly. The views and countdown the service touches are held in
 * static fields, so the service's calls to showPlayButton, showStopButton and resetTimer reach
 * them; each of those checks for null first. onCreate also loads a native banner ad when
 * isMutedVolume is false, and it shows a rating prompt.
 */
package info.syviren.whitenoise.player;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.nvanbenschoten.motion.ParallaxImageView;

import info.syviren.whitenoise.MainActivity;
import info.syviren.whitenoise.R;
import info.syviren.whitenoise.Settings;
import info.syviren.whitenoise.Sound;
import info.syviren.whitenoise.SoundCatalog;
import info.syviren.whitenoise.Toaster;

import java.util.ArrayList;
import java.util.List;

public class PlayerActivity extends AppCompatActivity implements TimerDialogFragment.TimerSetListener {

    /**
     * Set in setupAnimations to the screen width plus 10 px. Every slide animation moves by
     * exactly this distance.
     */
    private static int slideDistance;
    private SeekBar volumeBar;
    /**
     * Last progress the seek bar reported. onProgressChanged writes it, and it is saved to
     * Settings only when the user lets go of the bar.
     */
    private int volumeProgress;
    /**
     * These views are static so the static helpers below, which PlayerService calls, can reach
     * them. They stay null until onCreate runs, which is why each helper checks for null.
     */
    private static TextView timerView;
    private static ImageView playButton;
    private static ImageView favoriteButton;
    private static ImageView lockedIcon;
    /**
     * True between onResume and onPause. Countdown ticks write the timer text only while it is
     * true.
     */
    private static boolean resumed;
    private ParallaxImageView panoramaView;
    private TranslateAnimation slideOutRight;
    private TranslateAnimation slideInLeft;
    private TranslateAnimation slideOutLeft;
    private TranslateAnimation slideInRight;
    /**
     * Static so that only one countdown runs at a time. onTimerSet replaces it, and swipes, the
     * stop tap, resetTimer and cancelTimer cancel it.
     */
    private static CountDownTimer countDownTimer;

    // Audience Network
    private NativeBannerAd bannerAd;
    private RelativeLayout adContainer;
    private LinearLayout nativeAdView;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        setupAnimations();

        volumeBar = (SeekBar) findViewById(R.id.sbVolume);
        timerView = (TextView) findViewById(R.id.tvTimer);
        lockedIcon = (ImageView) findViewById(R.id.ivLocked);

        panoramaView = (ParallaxImageView) findViewById(R.id.panorama_image_view);

        // A swipe only moves the shared index and starts a slide-out. Loading the new image and
        // playing the new sound happen in that animation's end handler in setupAnimations.
        panoramaView.setOnTouchListener(new SwipeTouchListener(PlayerActivity.this) {
            @Override
            public void onSwipeLeft() {
                // Wraps forward. With the nine sounds of the catalog, index 8 becomes 0. The index
                // changes before the slide-out starts, and that animation's end handler plays and
                // shows the new index.
                PlayerService.soundIndex = PlayerService.soundIndex == SoundCatalog.sounds.length - 1 ? 0 : PlayerService.soundIndex + 1;
                panoramaView.startAnimation(slideOutLeft);
            }

            @Override
            public void onSwipeRight() {
                // Wraps backward: index 0 goes to the last index of the catalog.
                PlayerService.soundIndex = PlayerService.soundIndex == 0 ? SoundCatalog.sounds.length - 1 : PlayerService.soundIndex - 1;
                panoramaView.startAnimation(slideOutRight);
            }
        });


        playButton = (ImageView) findViewById(R.id.ivPlay);
        favoriteButton = (ImageView) findViewById(R.id.ivFavorite);

        // If the volume is muted, then don't show locked icon
        updateLockedVisibility();

        Typeface lcdFont = Typeface.createFromAsset(getAssets(), "lcd.ttf");
        timerView.setTypeface(lcdFont);
        timerView.setTextColor(ContextCompat.getColor(this, R.color.black));

        // The index is kept in PlayerService's static field, so the screen reopens on the last
        // sound chosen.
        Sound sound = SoundCatalog.sounds[PlayerService.soundIndex];
        panoramaView.setImageResource(sound.getImageResId());

        // Only the marked case is set here; otherwise the icon declared in the layout stays as it
        // is.
        if (Settings.getFavoriteSoundIndex(this) == PlayerService.soundIndex) {
            favoriteButton.setImageResource(R.drawable.favorite_marked);
        }

        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Settings are written only on release, so dragging does not save every step. The
                // volume is applied once more with the final value.
                NoisePlayer.setVolume(volumeProgress);
                Settings.saveCurrentVolume(getApplicationContext(), volumeProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                volumeProgress = progress;
                // Applies the volume live while the user drags.
                NoisePlayer.setVolume(volumeProgress);
            }
        });

        // This runs after the listener is attached. If the saved value differs from the bar's
        // current progress, onProgressChanged fires, which updates volumeProgress and NoisePlayer
        // to match.
        volumeBar.setProgress(Settings.getCurrentVolume(this));

        // Change button depending of current status (while moving from background to foreground...)
        if (PlayerService.isPlaying()) {
            playButton.setTag("stop");
            playButton.setImageResource(R.drawable.button_stop);
        } else {
            playButton.setTag("play");
            playButton.setImageResource(R.drawable.button_play);
        }

        // Load banner
        if (!Settings.isMutedVolume(this)) {
            loadBannerAd();
        }

        // Runs on every onCreate.
        showRatingPrompt();
    }

    private void inflateNativeAd(NativeBannerAd nativeAd) {

        // Drops any earlier view registration of this ad before it is bound to a freshly inflated
        // view.
        nativeAd.unregisterView();

        adContainer = (RelativeLayout) findViewById(R.id.native_banner_ad_container);
        adContainer.setVisibility(View.VISIBLE);

        // Add the Ad view into the ad container.
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with attachToRoot false so the container's layout params apply, then added
        // explicitly on the next line.
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_unit, adContainer, false);
        adContainer.addView(nativeAdView);

        // Add the AdChoices icon
        RelativeLayout adChoicesContainer = (RelativeLayout) nativeAdView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        // Index 0 places the AdChoices view first among the container's children.
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = (TextView) nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = (AdIconView) nativeAdView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text.
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE, so the button keeps its space and the row layout does not
        // shift.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button react to clicks; the icon view is passed
        // separately for the ad's icon.
        nativeAd.registerViewForInteraction(
                nativeAdView,
                nativeAdIconView,
                clickableViews);
    }


    /**
     * Does nothing if onCreate has not run yet.
     */
    public static void setTimerText(String info) {
        if (timerView != null) {
            timerView.setText(info);
        }
    }

    /**
     * Rating 3 gives the first star plus two from the loop (i = 1 and i = 2), so three stars. A
     * rating of 1, 0 or less still yields one star.
     */
    private String ratingStars(int rating) {
        StringBuilder returned = new StringBuilder("\u2605"); // Start with the first star
        for (int i = 1; i < rating; i++) {
            returned.append("\u2605");
        }
        return returned.toString();
    }

    /**
     * Only cancels the countdown; unlike resetTimer, it leaves the timer text as it is.
     */
    public static void cancelTimer() {
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }

    /**
     * Keeps the tag and the icon in step; it is a no-op before onCreate has run.
     */
    public static void showPlayButton() {
        if (playButton != null) {
            playButton.setTag("play");
            playButton.setImageResource(R.drawable.button_play);
        }
    }

    public static void showStopButton() {
        if (playButton != null) {
            playButton.setTag("stop");
            playButton.setImageResource(R.drawable.button_stop);
        }
    }

    /**
     * The countdown is cancelled at once, but the infinity text is posted to the view's queue and
     * appears 50 ms later. The runnable reads the static timerView at the moment it runs.
     */
    public static void resetTimer() {
        if (timerView != null) {
            timerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timerView.setText(R.string.infinity);
                }
            }, 50);
        }

        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }

    private void setupAnimations() {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Fills size with the display width and height in pixels.
        display.getSize(size);

        // For a 1080 px wide display this gives 1090, so the image ends fully past the edge.
        slideDistance = size.x + 10;

        // Used for a right swipe. setFillAfter keeps the image off-screen after the slide-out,
        // until the end handler starts the slide-in.
        slideOutRight = new TranslateAnimation(0f, slideDistance, 0f, 0f);
        slideOutRight.setDuration(250);
        slideOutRight.setFillAfter(true);
        slideOutRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Marks the player as playing in both the activity and the notification as soon as
                // the slide begins, before the new sound starts.
                showStopButton();
                PlayerService.setStopButton(PlayerActivity.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The favorite icon is recomputed for the new index, because the swipe already
                // changed soundIndex.
                if (PlayerService.soundIndex == Settings.getFavoriteSoundIndex(PlayerActivity.this)) {
                    favoriteButton.setImageResource(R.drawable.favorite_marked);
                } else {
                    favoriteButton.setImageResource(R.drawable.favorite_not_marked);
                }

                // Plays through NoisePlayer directly rather than through a service intent.
                NoisePlayer.play(SoundCatalog.sounds[PlayerService.soundIndex].getSoundResId());

                // Any running countdown is cancelled when the sound changes. The timer text goes
                // back to infinity only through updateLockedVisibility's free-or-muted branch.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                // The image is swapped while it is off-screen, then it enters from the left,
                // following the direction of a right swipe.
                panoramaView.setImageResource(SoundCatalog.sounds[PlayerService.soundIndex].getImageResId());
                panoramaView.startAnimation(slideInLeft);
                updateLockedVisibility();
            }
        });

        // Runs from -slideDistance, just off the left edge, to the view's normal position.
        slideInLeft = new TranslateAnimation(-slideDistance, 0f, 0f, 0f);
        slideInLeft.setDuration(250);
        slideInLeft.setFillAfter(true);

        slideOutLeft = new TranslateAnimation(0f, -slideDistance, 0f, 0f);
        slideOutLeft.setDuration(250);
        slideOutLeft.setFillAfter(true);
        // Mirrors slideOutRight for a left swipe. It uses the application context and also calls
        // setStopButton again when the animation ends.
        slideOutLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                showStopButton();
                PlayerService.setStopButton(PlayerActivity.this.getApplicationContext());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                PlayerService.setStopButton(PlayerActivity.this.getApplicationContext());

                if (PlayerService.soundIndex == Settings.getFavoriteSoundIndex(PlayerActivity.this)) {
                    favoriteButton.setImageResource(R.drawable.favorite_marked);
                } else {
                    favoriteButton.setImageResource(R.drawable.favorite_not_marked);
                }

                NoisePlayer.play(SoundCatalog.sounds[PlayerService.soundIndex].getSoundResId());

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                panoramaView.setImageResource(SoundCatalog.sounds[PlayerService.soundIndex].getImageResId());
                // Enters from the right, following the direction of a left swipe.
                panoramaView.startAnimation(slideInRight);
                updateLockedVisibility();
            }
        });

        // Runs from +slideDistance, just off the right edge, to the view's normal position.
        slideInRight = new TranslateAnimation(slideDistance, 0f, 0f, 0f);
        slideInRight.setDuration(250);
        slideInRight.setFillAfter(true);

    }

    private void updateLockedVisibility() {
        // If isMutedVolume is true or the sound is free, the lock is hidden and the timer text is
        // reset. Otherwise the lock is shown 200 ms later and the timer text is left alone.
        if (Settings.isMutedVolume(this) || SoundCatalog.sounds[PlayerService.soundIndex].isFree()) {
            lockedIcon.setVisibility(View.GONE);
            timerView.setText(R.string.infinity);
        } else {
            lockedIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lockedIcon.setVisibility(View.VISIBLE);
                }
            }, 200);
        }
    }

    private void loadBannerAd() {

        // The test device is registered before the ad object is created and loaded.
        AdSettings.addTestDevice(getString(R.string.test_device));

        bannerAd = new NativeBannerAd(this, getString(R.string.banner_id));
        // Set an ad listener
        bannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                Log.d("XXX", "Error");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Inflates only if the loaded ad is the one this activity currently holds in
                // bannerAd.
                if (bannerAd != null && bannerAd == ad) {
                    Log.d("XXX", "Llamar a inflateAd");
                    inflateNativeAd(bannerAd);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        });

        // Request an ad
        bannerAd.loadAd();
    }

    private void showRatingPrompt() {

        // Of the four callbacks, only a(int) and b(int) do anything here.
        com.c.a.a.c listener = new com.c.a.a.c() {

            @Override
            public void a() {
            }

            @Override
            public void b() {
            }

            @Override
            public void a(int rating) {
                com.c.a.a.d.a(PlayerActivity.this);
            }

            @Override
            public void b(int rating) {

                // Held as final so the dialog's click listener can put it into the mail subject,
                // for example "<app name>: ★★★" for a rating of 3.
                final String ratingText = ratingStars(rating);

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button sends mail; the negative button just closes the
                        // dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Builds a plain-text ACTION_SEND to the address in the email string
                            // resource and opens a chooser, so the user can pick the mail app.
                            Intent sendMail = new Intent(Intent.ACTION_SEND);
                            sendMail.setType("text/plain");
                            sendMail.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email)});
                            sendMail.putExtra(Intent.EXTRA_SUBJECT, getApplication().getString(R.string.app_name) + ": " + ratingText);
                            startActivity(Intent.createChooser(sendMail, getString(R.string.sendMail)));
                        }
                    }
                };

                // Offer sending feedback by mail
                AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this);
                builder.setTitle(R.string.nc_utils_rate_dialog_title);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setMessage(R.string.sendMail)
                        .setPositiveButton(R.string.nc_utils_feedback_confirm, dialogClickListener)
                        .setNegativeButton(R.string.nc_utils_rate_dialog_no, dialogClickListener)
                        .show();
            }
        };

        com.c.a.a.b config = new com.c.a.a.b(5, 10, 5, listener);

        com.c.a.a.a ratingDialog = new com.c.a.a.a(this, config);
        ratingDialog.a();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        panoramaView.b();
        // While this is false, the countdown keeps running but stops writing to timerView.
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        panoramaView.a();
        resumed = true;
    }

    @Override
    public void onTimerSet(final long millis) {

        // A zero duration sets no timer; it returns before playback starts or an existing
        // countdown is touched.
        if (millis == 0) {
            return;
        }

        // A one-element array serves as a mutable counter that the anonymous CountDownTimer can
        // change. Starting it at 60 makes the very first tick update the notification.
        final int[] seconds = new int[1];
        seconds[0] = 60;

        Intent mi = new Intent(PlayerActivity.this, PlayerService.class);
        mi.setAction("actionPlay");
        // Playback is started through the service before the countdown begins.
        startService(mi);

        // Set the timer in main view
        if (timerView != null) {
            // Shows the full duration at once, before the first tick arrives a second later.
            timerView.setText(PlayerService.formatElapsed(millis));
        }

        // Cancel a previous countdown if exists
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }

        // Now we create a new timer
        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (resumed) {
                    timerView.setText(PlayerService.formatElapsed(millisUntilFinished));
                }
                // Update chrono in notification
                if (seconds[0] == 60) {
                    seconds[0] = 0;
                    // For a 10-minute timer, the first tick sees about 599990 ms left. Adding 1000
                    // gives 600990, which formatTimer truncates to "00:10" rather than "00:09".
                    PlayerService.updateChrono(millisUntilFinished + 1000);
                }
                seconds[0]++;
            }

            @Override
            public void onFinish() {
                // When time runs out, the service fades out the sound, removes its notification
                // and stops.
                Intent mi = new Intent(PlayerActivity.this, PlayerService.class);
                mi.setAction("actionTerminate");
                startService(mi);
                // The infinity text is written even if the activity is not resumed.
                timerView.setText(R.string.infinity);
            }
        }.start();

    }

    public void onClickFavorite(View v) {

        ImageView favorite = (ImageView) v;

        // Toggles the mark: a different sound becomes the favorite, and tapping the current
        // favorite clears it.
        if (Settings.getFavoriteSoundIndex(this) != PlayerService.soundIndex) {
            favorite.setImageResource(R.drawable.favorite_marked);
            Settings.saveFavoriteSoundIndex(this, PlayerService.soundIndex);
            Toaster.showToast(R.string.setFavorite, PlayerActivity.this);
        } else {
            favorite.setImageResource(R.drawable.favorite_not_marked);
            // -2 never equals a catalog index, so no sound shows as favorite afterwards.
            Settings.saveFavoriteSoundIndex(this, -2);
        }
    }


    public void onClickHome(View v) {
        Intent i = new Intent(PlayerActivity.this, MainActivity.class);
        // CLEAR_TOP returns to an existing MainActivity in the task and closes the activities
        // above it.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setAction("fromPlayer");
        startActivity(i);
    }

    public void onClickLocked(View v) {
        Toaster.showToast(R.string.premiumVersion, PlayerActivity.this);
    }

    public void onClickPlay(View v) {

        // Disable button and re-enable after 700ms if no cancel
        playButton.setEnabled(false);
        // Asks for a redraw so the disabled state is shown.
        playButton.postInvalidate();
        playButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                playButton.setEnabled(true);
            }
        }, 700);

        Intent mi = new Intent(this, PlayerService.class);

        // The tag, not the icon, decides which way the tap goes.
        if (playButton.getTag().equals("stop")) {
            playButton.setTag("play");
            playButton.setImageResource(R.drawable.button_play);
            // The service handles this like actionTerminate: it fades out, removes the
            // notification and stops itself. The notification's stop button only pauses.
            mi.setAction("actionStopActivity");
            // Stop timer and reset it
            if (null != countDownTimer) {
                countDownTimer.cancel();
            }
            timerView.setText(R.string.infinity);
            // A value of 0 makes formatTimer show the infinity symbol in the notification.
            PlayerService.updateChrono(0);
        } else {
            playButton.setTag("stop");
            playButton.setImageResource(R.drawable.button_stop);
            mi.setAction("actionPlay");
        }

        startService(mi);
    }


    public void onClickTimer(View v) {
        // The timer is blocked only when isMutedVolume is false and the current sound is not free.
        if (!Settings.isMutedVolume(this)) {
            if (!SoundCatalog.sounds[PlayerService.soundIndex].isFree()) {
                Toaster.showToast(R.string.premiumVersion, PlayerActivity.this);
                return;
            }
        }

        TimerDialogFragment newFragment = new TimerDialogFragment();
        // onTimerSet above is this activity's TimerSetListener method.
        newFragment.show(getFragmentManager(), "dialog");
    }
}
