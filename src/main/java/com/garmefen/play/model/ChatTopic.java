package com.garmefen.play.model;

/**
 * A chat topic; the app reads none of its fields.
 */
public class ChatTopic {
}
