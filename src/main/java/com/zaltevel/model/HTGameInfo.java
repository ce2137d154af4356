/*
 * Game description held by HTDataCenter after init: the display name, the short name, and whether
 * the game runs landscape or portrait.
 */
package com.zaltevel.model;

/**
 * The game's name, short name and screen direction.
 */
public class HTGameInfo {

    public enum HTDirection {
        Landscape, Portrait
    }

    public String name;
    public String shortName;
    public HTDirection direction;

    public HTGameInfo(String name, String shortName, HTDirection direction) {
        this.name = name;
        this.shortName = shortName;
        this.direction = direction;
    }
}
