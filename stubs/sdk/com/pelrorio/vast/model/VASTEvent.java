// Stand-in for the voice-ad SDK's VAST tracking events that its players report.
package com.pelrorio.vast.model;

public enum VASTEvent { impression, start, pause, resume, error, complete }
