package info.syviren.whitenoise.player;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;

import info.syviren.whitenoise.Settings;
import info.syviren.whitenoise.SoundCatalog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * All state is static and shared. Two MediaPlayers chained with setNextMediaPlayer loop the sound
 * without a gap, and one fade timer moves fadeStep toward or away from targetVolume (0 to 100).
 */
public class NoisePlayer {

	private static int soundResId = -1;
	private static MediaPlayer currentPlayer, nextPlayer;
	private static Context appContext;
	private static float volume;
	private static int fadeStep;
	private static int targetVolume;
	private static Timer fadeTimer;
	private static CountDownTimer timer;

	// fadeOut is used to create a fade-out effect on the current sound before stopping it
	public static void fadeOut() {
		// cancel the countdown timer if present
		if (timer != null) timer.cancel();
		// check the player is actually playing
		if (currentPlayer == null) return;
		// stop the fading timer
		if (fadeTimer != null) {
			// stop the fade timer
			fadeTimer.cancel();
			fadeTimer.purge();
		}
		fadeTimer = new Timer(true);
		TimerTask fadeOutTask = new TimerTask() {
			public void run() {
				// One step per 40 ms: from fadeStep 50 the sound reaches silence after 50 ticks,
				// about 2 s.
				fadeStep--;
				volume = toVolume(fadeStep);
				if (fadeStep <= 0) {
					applyVolume(0);
					// stop() releases both players and clears soundResId, so a later play() starts
					// fresh.
					stop();
					// stop this fade task
					cancel();
				} else {
					applyVolume(volume);
				}
			}
		};
		fadeTimer.schedule(fadeOutTask, 0, 40);
	}

	// play a sound given its resource id
	public static void play(int resId) {
		// check if there is a player already defined, if the sound doesn't change
		// and the current sound is playing (still going on or fading out) then don't
		// restart the sound, just update the fade timer
		if (currentPlayer != null && nextPlayer != null &&
				(currentPlayer.isPlaying() || nextPlayer.isPlaying()) && soundResId == resId) {
			// stop the fade timer, if present
			if (fadeTimer != null) {
				// stop the fade timer
				fadeTimer.cancel();
				fadeTimer.purge();
			}
			// set the volume directly to the target one
			applyVolume(toVolume(targetVolume));
			fadeStep = targetVolume;
			// return from the function
			return;
		}
		// stop the current playback (if there is one) and start a new one
		stop();
		startPlayback(resId);
		// Fade-in starts from silence at one step per 80 ms, so a target of 50 is reached after 50
		// ticks, about 4 s.
		fadeStep = 0;
		// stop the fade timer if present
		if (fadeTimer != null) {
			// stop the fade timer
			fadeTimer.cancel();
			fadeTimer.purge();
		}
		fadeTimer = new Timer(true);
		TimerTask fadeTask = new TimerTask() {
			@Override
			public void run() {
				fadeStep++;
				volume = toVolume(fadeStep);
				if (fadeStep >= targetVolume) {
					try {
						// At the last step each playing player gets the exact target. A player
						// released meanwhile throws IllegalStateException, which is ignored.
						if (currentPlayer != null && currentPlayer.isPlaying()) {
							currentPlayer.setVolume(toVolume(targetVolume), toVolume(targetVolume));
						}
						if (nextPlayer != null && nextPlayer.isPlaying()) {
							nextPlayer.setVolume(toVolume(targetVolume), toVolume(targetVolume));
						}
					} catch (IllegalStateException ignored) {
					}
					// stop this fade task
					cancel();
				} else {
					applyVolume(volume);
				}
			}
		};
		// start the fade timer
		fadeTimer.schedule(fadeTask, 0, 80);
	}

	public static void setContext(Context context) {
		// Only the first context is kept; later calls have no effect.
		if (appContext == null)
			appContext = context;
	}

	// stops the current playback
	public static void stop() {
		// stop the two minutes timer if present
		if (timer != null) {
			timer.cancel();
			// show the full timer icon
			PlayerActivity.resetTimer();
		}
		// if playing, stop the sound
		if (currentPlayer != null) {
			// set the current sound as inactive
			soundResId = -1;
			try {
				// stop the current playback
				currentPlayer.stop();
				currentPlayer.release();
				// stop the next sound
				nextPlayer.stop();
				nextPlayer.release();
			} catch (Exception ex) {
				// all the resources related to the playback
				// are already freed
			}
			// force references disposal
			currentPlayer = null;
			nextPlayer = null;
		}
	}

	// change the playback volume
	public static void setVolume(int targetVol) {
		// cancel the fade timer if present
		if (fadeTimer != null) {
			fadeTimer.cancel();
			fadeTimer = null;
		}
		// This check runs after the fade is cancelled, so a rejected value still stops a running
		// fade.
		if (targetVol < 0 || targetVol > 100) {
			throw new IllegalArgumentException("The volume must be between 0 and 100");
		}
		// update the target volume
		targetVolume = targetVol;
		// a later fade-out starts from this level
		fadeStep = targetVol;
		// update the current player too
		applyVolume(toVolume(targetVolume));
	}

	private static void applyVolume(float volume) {
		if (currentPlayer != null) {
			// update the playback's volume
			try {
				currentPlayer.setVolume(volume, volume);
				nextPlayer.setVolume(volume, volume);
			} catch (Exception ignored) {
			}
		}
	}

	private static MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// free-up currentPlayer resources
			mediaPlayer.release();
			// The chained player becomes current and a new next player is chained to it, so the
			// sound keeps looping.
			currentPlayer = nextPlayer;
			prepareNextPlayer();
		}
	};

	private static void startPlayback(int resourceId) {
		// An array so the anonymous timer can update it. Starting at 60 makes the first tick
		// update the chrono, then once every 60 one-second ticks.
		final int[] tickHolder = {60};
		// set current sound resource id
		soundResId = resourceId;
		// initializes the media player using the given resource id
		currentPlayer = MediaPlayer.create(appContext, soundResId);
		currentPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		currentPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				try {
					currentPlayer.setVolume(0, 0);
					currentPlayer.start();
				} catch (Exception ignored) {
				}
			}
		});
		prepareNextPlayer();
		// update chrono
		PlayerService.updateChrono(0);
		// show sound name in notification
		PlayerService.updateSoundName(appContext);
		// two minutes timer
		if (Settings.isMutedVolume(appContext) || SoundCatalog.sounds[PlayerService.soundIndex].isFree())
			return;
		// cancel the timer if it is active
		PlayerActivity.cancelTimer();
		final long timerDuration = 2 * 60 * 1000;
		PlayerActivity.setTimerText(PlayerService.formatElapsed(timerDuration));
		if (timer != null) timer.cancel();
		timer = new CountDownTimer(timerDuration, 1000) {
			@Override
			public void onFinish() {
				Intent stopIntent = new Intent(appContext, PlayerService.class);
				stopIntent.setAction("actionTerminate");
				appContext.startService(stopIntent);
				// show the full timer icon
				PlayerActivity.resetTimer();
				// reset chrono
				PlayerService.updateChrono(0);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// update the timer view
				PlayerActivity.setTimerText(PlayerService.formatElapsed(millisUntilFinished));
				// increase the chrono every minute
				if (tickHolder[0] == 60) {
					tickHolder[0] = 0;
					PlayerService.updateChrono(millisUntilFinished + 1000);
				}
				tickHolder[0]++;
			}
		};
		// start the countdown timer
		timer.start();
	}

	private static float toVolume(int progress) {
		return progress / 100f;
	}

	private static void prepareNextPlayer() {
		try {
			nextPlayer = MediaPlayer.create(appContext, soundResId);
			nextPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Giving the next player the target volume up front keeps the loop handoff at the
			// current level.
			nextPlayer.setVolume(toVolume(targetVolume), toVolume(targetVolume));
			currentPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			currentPlayer.setNextMediaPlayer(nextPlayer);
			currentPlayer.setOnCompletionListener(completionListener);
		} catch (Exception ex) {
			// pass
		}
	}
}
