package com.zaltevel.model;

/**
 * The user the HT server verified.
 */
public class HTUser extends HTBaseEntity {

    /**
     * Every field is "" when the server's answer left it out.
     */
    public String userId;
    public String token;
    public String platformId;
    public String platformUserId;
    public String custom;
}
