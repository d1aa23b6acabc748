package info.lanmebex.deviceatlas.deviceinfo;

/**
 * One camera of the device, at its largest resolution.
 */
class Camera {

    private static final double PIXELS_PER_MEGAPIXEL = 1000000d;

    final int widthPixels;
    final int heightPixels;
    /**
     * Width times height in millions of pixels, e.g. 4000x3000 gives 12.0.
     */
    final double megaPixels;
    final String facing;
    final boolean hasFlash;

    Camera(int widthPixels, int heightPixels, String facing, boolean hasFlash) {
        this.widthPixels = widthPixels;
        this.heightPixels = heightPixels;
        this.megaPixels = (double) widthPixels * heightPixels / PIXELS_PER_MEGAPIXEL;
        this.facing = facing;
        this.hasFlash = hasFlash;
    }
}
