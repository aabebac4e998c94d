/* Stand-in for dkplayer's VideoViewConfig: the player factory and auto-rotate setting, built by its Builder. */
package com.dueeeke.videoplayer.player;

public class VideoViewConfig {
    public final PlayerFactory playerFactory;
    public final boolean autoRotate;

    private VideoViewConfig(Builder builder) {
        playerFactory = builder.playerFactory;
        autoRotate = builder.autoRotate;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private PlayerFactory playerFactory;
        private boolean autoRotate;

        /** A later call replaces the factory of an earlier one. */
        public Builder setPlayerFactory(PlayerFactory playerFactory) {
            this.playerFactory = playerFactory;
            return this;
        }

        public Builder setAutoRotate(boolean autoRotate) {
            this.autoRotate = autoRotate;
            return this;
        }

        public VideoViewConfig build() {
            return new VideoViewConfig(this);
        }
    }
}
