/*
 * Holds the resource ids for one catalog sound: its name, a small and a large image, its audio,
 * and whether it is free. The constructor sets every field once and the getters only return them,
 * so an instance never changes after it is built.
 */
package info.syviren.whitenoise;

// Un sonido del catálogo: su nombre, su imagen pequeña (lista) y grande (reproductor),
// su audio y si es gratuito
public class Sound {
    private final int nameResId;
    private final int smallImageResId;
    private final int imageResId;
    private final int soundResId;
    private final boolean free;

    /**
     * No value is checked, so any int, including 0 or an id that names no resource, is stored
     * exactly as given.
     */
    public Sound(int nameResId, int smallImageResId, int imageResId, int soundResId, boolean free) {
        this.nameResId = nameResId;
        this.smallImageResId = smallImageResId;
        this.imageResId = imageResId;
        this.soundResId = soundResId;
        this.free = free;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getSmallImageResId() {
        return smallImageResId;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getSoundResId() {
        return soundResId;
    }

    public boolean isFree() {
        return free;
    }
}
