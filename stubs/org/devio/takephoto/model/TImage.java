// Stand-in for TakePhoto (org.devio.takephoto, not served by any registry here): the picked
// image's files.
package org.devio.takephoto.model;

public class TImage {

    private final String compressPath;

    public TImage(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
