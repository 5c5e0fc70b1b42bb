// Stand-in for TakePhoto (org.devio.takephoto, not served by any registry here): what a pick
// produced (null image on failure).
package org.devio.takephoto.model;

public class TResult {

    private final TImage image;

    public TResult(TImage image) {
        this.image = image;
    }

    public static TResult of(TImage image) {
        return new TResult(image);
    }

    public TImage getImage() {
        return image;
    }
}
