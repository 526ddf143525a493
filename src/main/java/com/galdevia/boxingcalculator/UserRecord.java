package com.galdevia.boxingcalculator;

/**
 * One entry of the world top list: a player's personal best, stored under users/<password>.
 */
public class UserRecord {
    private String username;
    private float score;
    private String level;
    private String password;

    // needed by the database to build a record from stored data
    public UserRecord() {
    }

    public UserRecord(String username, float score, String level, String password) {
        this.username = username;
        this.score = score;
        this.level = level;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public float getScore() {
        return score;
    }

    public String getLevel() {
        return level;
    }

    public String getPassword() {
        return password;
    }
}
