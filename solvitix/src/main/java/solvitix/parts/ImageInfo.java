package solvitix.parts;

/**
 * An image picked in the media frame: its name, media key and size in pixels (0 when unknown).
 */
class ImageInfo {
    final String name;
    /**
     * Concatenated into the $mediaURL(...) reference by MediaParts, so its string form is what
     * ends up in the inserted text.
     */
    final Object rowId;
    final int width;
    final int height;

    ImageInfo(String name, Object rowId, int width, int height) {
        this.name = name;
        this.rowId = rowId;
        this.width = width;
        this.height = height;
    }
}
