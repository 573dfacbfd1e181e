/*
 * Holds the app preferences in static fields backed by one private SharedPreferences file, shared
 * by every caller in the process. loadPreferences works once per process. On a file without the
 * gyroscopeActivated key it writes the field defaults; otherwise it reads the stored values into
 * the fields. The getters call it first, and the save methods update both the field and the file
 * with a synchronous commit. Each method that touches the file opens it on first use.
 */
package info.syviren.whitenoise;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
    /**
     * Set after the first load and not reset, so later changes reach the fields only through the
     * save methods, which update them directly.
     */
    private static boolean initialized = false;
    private static SharedPreferences preferences;

    // Las preferencias por defecto en una instalación
    private static boolean gyroscopeActivated = true;
    private static int defaultSoundIndex = 0; // Escuchar por defecto el primer sonido
    /**
     * -2 stands for no favorite; MainActivity treats any value below zero that way.
     */
    private static int favoriteSoundIndex = -2;
    private static int currentVolume = 80;
    private static boolean mutedVolume = false;

    // Cargar las preferencias desde el XML
    public static void loadPreferences(Context context) {
        if (!initialized) {
            if (preferences == null) {
                preferences = context.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE);
            }

            // All five keys are written together, so the presence of one key shows that the
            // defaults were already stored.
            if (!preferences.contains("gyroscopeActivated")) {
                // Las preferencias aún no se han guardado, escribir valores por defecto
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("gyroscopeActivated", gyroscopeActivated);
                editor.putInt("defaultSoundIndex", defaultSoundIndex);
                editor.putInt("favoriteSoundIndex", favoriteSoundIndex);
                editor.putInt("currentVolume", currentVolume);
                editor.putBoolean("muted_volume", mutedVolume);
                // commit() writes synchronously, so the values are on disk before the method
                // returns.
                editor.commit();
            } else {
                // Las preferencias ya existen, leer y cargar la configuración
                gyroscopeActivated = preferences.getBoolean("gyroscopeActivated", gyroscopeActivated);
                defaultSoundIndex = preferences.getInt("defaultSoundIndex", defaultSoundIndex);
                favoriteSoundIndex = preferences.getInt("favoriteSoundIndex", favoriteSoundIndex);
                currentVolume = preferences.getInt("currentVolume", currentVolume);
                mutedVolume = preferences.getBoolean("muted_volume", mutedVolume);
            }
            initialized = true;
        }
    }

    public static void saveFavoriteSoundIndex(Context context, int index) {
        // El sonido favorito ha cambiado, guardar cambios
        favoriteSoundIndex = index;
        if (preferences == null) {
            preferences = context.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("favoriteSoundIndex", favoriteSoundIndex);
        editor.commit();
    }

    public static void saveMutedVolume(Context context, boolean value) {
        mutedVolume = value;
        if (preferences == null) {
            preferences = context.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("muted_volume", mutedVolume);
        editor.commit();
    }

    public static void saveCurrentVolume(Context context, int volume) {
        // El volumen ha cambiado, guardar cambios
        currentVolume = volume;
        if (preferences == null) {
            preferences = context.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("currentVolume", currentVolume);
        editor.commit();
    }

    /**
     * Checks only that the key exists, not its value: a stored false still returns true. It does
     * not call loadPreferences.
     */
    public static boolean hasMutedVolumeSetting(Context context) {
        boolean result;
        if (preferences == null) {
            preferences = context.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE);
        }
        if (preferences.contains("muted_volume")) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public static int getFavoriteSoundIndex(Context context) {
        loadPreferences(context);
        return favoriteSoundIndex;
    }

    public static int getCurrentVolume(Context context) {
        loadPreferences(context);
        return currentVolume;
    }

    public static boolean isMutedVolume(Context context) {
        loadPreferences(context);
        return mutedVolume;
    }
}
