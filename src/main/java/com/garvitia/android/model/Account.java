/*
 * Gson maps the server's capitalized JSON keys onto these fields through @SerializedName and
 * leaves any absent key at null or 0. The profile fields are read-only here. The id, token,
 * security token, username, password and the three binding flags have setters, so the SDK can
 * change an account after parsing it.
 */
package com.garvitia.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * A platform account as the server answers it. The password never comes from the server; the SDK
 * keeps the one the user typed.
 */
public class Account {
    @SerializedName("Id") private String id;
    @SerializedName("Token") private String token;
    @SerializedName("SecurityToken") private String securityToken;
    @SerializedName("Username") private String username;
    @SerializedName("Password") private String password;
    @SerializedName("Name") private String name;
    @SerializedName("Email") private String email;
    @SerializedName("PhoneNumber") private String phoneNumber;
    @SerializedName("Gender") private String gender;
    @SerializedName("Country") private String country;
    /**
     * Birthdate stays the raw string the server sent; nothing here parses it as a date.
     */
    @SerializedName("Birthdate") private String birthdate;
    /**
     * QuestionId and Answer have no setters, so only parsing sets them.
     */
    @SerializedName("QuestionId") private String questionId;
    @SerializedName("Answer") private String answer;
    /**
     * These flags arrive as JSON integers rather than booleans, and an absent key reads as 0.
     */
    @SerializedName("IsPlayNow") private int isPlayNow;
    @SerializedName("IsSecured") private int isSecured;
    /**
     * Only the three binding flags can be changed after parsing, through their setters; the other
     * int flags keep what the server sent.
     */
    @SerializedName("IsBoundToGarvitia") private int isBoundToGarvitia;
    @SerializedName("IsBoundToFacebook") private int isBoundToFacebook;
    @SerializedName("IsBoundToGoogle") private int isBoundToGoogle;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getSecurityToken() { return securityToken; }
    public void setSecurityToken(String securityToken) { this.securityToken = securityToken; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getName() { return name; }
    public String getEmail() { return email; }
    public String getPhoneNumber() { return phoneNumber; }
    public String getGender() { return gender; }
    public String getCountry() { return country; }
    public String getBirthdate() { return birthdate; }
    public String getQuestionId() { return questionId; }
    public String getAnswer() { return answer; }
    public int getIsPlayNow() { return isPlayNow; }
    public int getIsSecured() { return isSecured; }
    public int getIsBoundToGarvitia() { return isBoundToGarvitia; }
    public void setIsBoundToGarvitia(int isBound) { this.isBoundToGarvitia = isBound; }
    public int getIsBoundToFacebook() { return isBoundToFacebook; }
    public void setIsBoundToFacebook(int isBound) { this.isBoundToFacebook = isBound; }
    public int getIsBoundToGoogle() { return isBoundToGoogle; }
    public void setIsBoundToGoogle(int isBound) { this.isBoundToGoogle = isBound; }
}
