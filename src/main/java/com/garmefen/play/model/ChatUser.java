/*
 * Holds a chat comment author's code and display name as two nullable strings, which Jackson maps
 * to and from the JSON keys "code" and "name".
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Author of a chat comment.
 */
public class ChatUser {
    @JsonProperty("code")
    private String code;
    @JsonProperty("name")
    private String name;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
