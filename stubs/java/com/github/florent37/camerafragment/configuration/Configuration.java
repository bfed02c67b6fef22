/* Stand-in for the florent37 camera fragment: the camera's settings. */
package com.github.florent37.camerafragment.configuration;

public class Configuration {
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;
    public static final int FLASH_MODE_AUTO = 3;

    private int camera;
    private int mediaQuality;
    private int flashMode = FLASH_MODE_AUTO;
    private int mediaAction;

    public int getFlashMode() {
        return flashMode;
    }

    public static class Builder {
        private final Configuration configuration = new Configuration();

        public Builder setCamera(int camera) { configuration.camera = camera; return this; }
        public Builder setMediaQuality(int quality) { configuration.mediaQuality = quality; return this; }
        public Builder setFlashMode(int mode) { configuration.flashMode = mode; return this; }
        public Builder setMediaAction(int action) { configuration.mediaAction = action; return this; }
        public Configuration build() { return configuration; }
    }
}
