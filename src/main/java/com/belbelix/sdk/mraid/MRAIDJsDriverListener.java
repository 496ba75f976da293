package com.belbelix.sdk.mraid;

import com.belbelix.sdk.mraid.properties.MRAIDResizeProperties;

import java.util.Map;

/**
 * Receives the JS commands MRAIDJsDriver parses from mraid.js.
 */
public interface MRAIDJsDriverListener {

    void close();

    void unload();

    void resize();

    void createCalendarEvent(String eventJSON);

    void expand(String url);

    void open(String url);

    void playVideo(String url);

    void storePicture(String url);

    void onSetOrientationProperties(Map<String, String> properties);

    void onSetResizeProperties(MRAIDResizeProperties properties);

    void onSetExpandProperties(Map<String, String> properties);

    void onAddEventListener(String event);

    /**
     * mraid.js sends this once no listener of the event is left.
     */
    void onRemoveAllEventListeners(String event);
}
