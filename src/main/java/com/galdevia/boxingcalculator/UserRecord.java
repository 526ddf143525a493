/*
 * Keeps the four values of a list entry behind getters, with an empty constructor for the database
 * and a full one for callers, and derives the stored password form through the static hash.
 */
package com.galdevia.boxingcalculator;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One entry of the world top list: a player's personal best, stored under users/<hash of the
 * password>. The password field holds that hash too; the password itself stays on the device.
 */
public class UserRecord {
    private String username;
    private float score;
    private String level;
    private String password;

    // needed by the database to build a record from stored data
    public UserRecord() {
    }

    /**
     * Stores password exactly as passed, without hashing; callers pass the hash when they want the
     * stored form.
     */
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

    // SHA-256 of the password in hex, the only form of it that is sent or compared
    public static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(Charset.forName("UTF-8")));
            // BigInteger with signum 1 reads the 32 digest bytes as a positive number, and %064x
            // pads it so that a digest with leading zero bytes still gives 64 hex characters.
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
