package com.ixraro.cyisdk.banner.entity;

/**
 * One banner of the game, as the user server lists it: its image, whether the player must see
 * it (a forced banner has no "don't show again" checkbox), and what a tap on it does: type 2
 * opens clickUrl, type 3 hands gameJson to the game.
 */
public class Banner {

    private int id;
    private String url;
    private boolean isForced;
    private int type;
    private String gameJson;
    private String clickUrl;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean getIsForced() {
        return isForced;
    }

    public int getType() {
        return type;
    }

    public String getGameJson() {
        return gameJson;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
