package com.netease.mpay.oversea;

import java.util.HashSet;
import java.util.Set;

/**
 * The game's settings for the SDK: game id, app channel, login server host, language, debug, and
 * the channel ids it forbids.
 */
public class GameConfig {
    public String gameId;
    public String appChannel;
    public String host;
    public GameLanguage language;
    public boolean debug;
    /**
     * Starts empty and stays mutable; callers add the channel ids to it.
     */
    public Set<Integer> forbidChannels = new HashSet<>();

    public GameConfig(String gameId, String appChannel, String host, GameLanguage language, boolean debug) {
        // Null strings become "", so later code can use them without checks. language is kept as
        // given and may be null.
        this.gameId = gameId == null ? "" : gameId;
        this.appChannel = appChannel == null ? "" : appChannel;
        this.host = host == null ? "" : host;
        this.language = language;
        this.debug = debug;
    }

    /** A config without a host: the SDK keeps the host it has. */
    public static GameConfig genDefaultConfig(String gameId, String appChannel, GameLanguage language, boolean debug) {
        return new GameConfig(gameId, appChannel, "", language, debug);
    }
}
