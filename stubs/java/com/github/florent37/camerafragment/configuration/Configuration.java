/* Stand-in for the florent37 camera fragment: the camera's settings. */
package com.github.florent37.camerafragment.configuration;

public class Configuration {
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;
    public static final int FLASH_MODE_AUTO = 3;

    private int flashMode = FLASH_MODE_AUTO;

    public int getFlashMode() {
        return flashMode;
    }

    public static class Builder {
        private final Configuration configuration = new Configuration();

        /** Camera, quality and media action choose nothing on the stand-in's one camera and photo. */
        public Builder setCamera(int camera) { return this; }
        public Builder setMediaQuality(int quality) { return this; }
        public Builder setFlashMode(int mode) { configuration.flashMode = mode; return this; }
        public Builder setMediaAction(int action) { return this; }
        public Configuration build() { return configuration; }
    }
}
