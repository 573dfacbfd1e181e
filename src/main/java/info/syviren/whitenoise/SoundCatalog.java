/*
 * Defines the fixed list of sounds. Each entry pairs a name string, a small and a large image, a
 * raw audio resource and a free flag. Array position is the sound index: MainActivity sets it on
 * PlayerService.soundIndex and Settings stores it as the favorite. The first five entries are free
 * and the last four are locked until unlocked.
 */
package info.syviren.whitenoise;

// Catálogo que informa los sonidos disponibles y los iconos
// de cada uno, en este caso pequeños y grandes
public class SoundCatalog {

    // Clave del sonido seleccionado
    public static String selectedSoundKey = "selectedSound";

    /**
     * Reordering entries changes what the stored index values point to; for example
     * defaultSoundIndex 0 is White Noise. It also changes which five rows MainActivity animates
     * in.
     */
    public static Sound[] sounds = new Sound[]{

            new Sound(R.string.soundWhiteNoise, R.drawable.small_tv_white_noise, R.drawable.big_tv_white_noise, R.raw.white_noise, true),
            new Sound(R.string.soundBrownNoise, R.drawable.small_tv_brown_noise, R.drawable.big_tv_brown_noise, R.raw.brown_noise, true),
            new Sound(R.string.soundPinkNoise, R.drawable.small_tv_pink_noise, R.drawable.big_tv_pink_noise, R.raw.pink_noise, true),
            new Sound(R.string.soundWaterStream, R.drawable.small_water_stream, R.drawable.big_water_stream, R.raw.water_stream, true),
            new Sound(R.string.soundTruck, R.drawable.small_car, R.drawable.big_car, R.raw.truck, true),
            new Sound(R.string.soundTrain, R.drawable.small_train, R.drawable.big_train, R.raw.train, false),
            new Sound(R.string.soundHairDryer, R.drawable.small_hair_dryer, R.drawable.big_hair_dryer, R.raw.hair_dryer, false),
            new Sound(R.string.soundRainFloor, R.drawable.small_rain_floor, R.drawable.big_rain_floor, R.raw.rain_floor, false),
            new Sound(R.string.soundFan, R.drawable.small_fan, R.drawable.big_fan, R.raw.fan, false)
    };
}
