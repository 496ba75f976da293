/*
 * The mraid bridge (MRAID 3.0 ad API) that MRAIDView puts before an ad's markup. The ad calls mraid.*;
 * commands go to the SDK as command URLs, mraid://command?key=value&..., through window.mraidBridge.send(url);
 * the SDK sets state and fires events through the set*, *FromNative and fire* functions (MRAIDJsDriver).
 */
(function (window) {
    var mraid = window.mraid = {};
    mraid.LogLevelEnum = {DEBUG: 0, INFO: 1, WARNING: 2, ERROR: 3, NONE: 4};
    mraid.logLevel = mraid.LogLevelEnum.NONE;

    var state = 'loading', placementType = 'inline', viewable = false, supports = {}, listeners = {};
    var expandProperties = {width: -1, height: -1, useCustomClose: false, isModal: true};
    var resizeProperties = null;
    var orientationProperties = {allowOrientationChange: true, forceOrientation: 'none'};
    var appOrientation = {orientation: 'none', locked: false};
    var currentPosition = {x: 0, y: 0, width: 0, height: 0}, defaultPosition = {x: 0, y: 0, width: 0, height: 0};
    var maxSize = {width: 0, height: 0}, screenSize = {width: 0, height: 0}, location = -1;

    var log = function (level, message) {
        if (level >= mraid.logLevel && window.console) {
            window.console.log('mraid: ' + message);
        }
    };
    var copy = function (from, to) {
        to = to || {};
        for (var key in from) {
            if (from.hasOwnProperty(key)) to[key] = from[key];
        }
        return to;
    };
    var call = function (command, params) {
        var url = 'mraid://' + command, separator = '?';
        for (var key in params) {
            if (params.hasOwnProperty(key) && params[key] !== undefined && params[key] !== null) {
                url += separator + encodeURIComponent(key) + '=' + encodeURIComponent(params[key]);
                separator = '&';
            }
        }
        log(mraid.LogLevelEnum.DEBUG, url);
        window.mraidBridge.send(url);
    };
    var fire = function (event, args) {
        var list = (listeners[event] || []).slice();
        for (var i = 0; i < list.length; i++) list[i].apply(window, args);
    };

    // the ad's API
    mraid.getVersion = function () { return '3.0'; };
    mraid.addEventListener = function (event, listener) {
        var list = listeners[event] || (listeners[event] = []);
        if (list.indexOf(listener) < 0) {
            list.push(listener);
            if (list.length === 1) call('addEventListener', {event: event});
        }
    };
    mraid.removeEventListener = function (event, listener) {
        var list = listeners[event];
        if (!list) return;
        if (listener) {
            var i = list.indexOf(listener);
            if (i >= 0) list.splice(i, 1);
        } else {
            list.length = 0;
        }
        if (!list.length) {
            delete listeners[event];
            call('removeEventListener', {event: event});
        }
    };
    mraid.getState = function () { return state; };
    mraid.getPlacementType = function () { return placementType; };
    mraid.isViewable = function () { return viewable; };
    mraid.supports = function (feature) { return supports[feature] === true; };
    mraid.open = function (url) { call('open', {url: url}); };
    mraid.close = function () { call('close'); };
    mraid.unload = function () { call('unload'); };
    mraid.expand = function (url) { call('expand', {url: url}); };
    mraid.resize = function () {
        if (!resizeProperties) {
            mraid.fireErrorEvent('Resize properties are not set', 'resize');
        } else {
            call('resize');
        }
    };
    mraid.useCustomClose = function (useCustomClose) { expandProperties.useCustomClose = useCustomClose; };
    mraid.getExpandProperties = function () { return copy(expandProperties); };
    mraid.setExpandProperties = function (properties) {
        copy(properties, expandProperties);
        call('setExpandProperties', {width: expandProperties.width, height: expandProperties.height,
            useCustomClose: expandProperties.useCustomClose, isModal: expandProperties.isModal});
    };
    mraid.getResizeProperties = function () { return resizeProperties && copy(resizeProperties); };
    mraid.setResizeProperties = function (properties) {
        resizeProperties = copy(properties);
        call('setResizeProperties', resizeProperties);
    };
    mraid.getOrientationProperties = function () { return copy(orientationProperties); };
    mraid.setOrientationProperties = function (properties) {
        copy(properties, orientationProperties);
        call('setOrientationProperties', orientationProperties);
    };
    mraid.getCurrentAppOrientation = function () { return copy(appOrientation); };
    mraid.getCurrentPosition = function () { return copy(currentPosition); };
    mraid.getDefaultPosition = function () { return copy(defaultPosition); };
    mraid.getMaxSize = function () { return copy(maxSize); };
    mraid.getScreenSize = function () { return copy(screenSize); };
    mraid.getLocation = function () { return location === -1 ? -1 : copy(location); };
    mraid.storePicture = function (url) { call('storePicture', {url: url}); };
    mraid.playVideo = function (url) { call('playVideo', {url: url}); };
    mraid.createCalendarEvent = function (event) { call('createCalendarEvent', {eventJSON: JSON.stringify(event)}); };

    // set by the SDK
    mraid.fireErrorEvent = function (message, action) {
        log(mraid.LogLevelEnum.ERROR, action + ': ' + message);
        fire('error', [message, action]);
    };
    mraid.fireReadyEvent = function () { fire('ready', []); };
    mraid.fireSizeChangeEvent = function (width, height) { fire('sizeChange', [width, height]); };
    mraid.fireStateChangeEvent = function (newState) {
        if (state !== newState) {
            state = newState;
            fire('stateChange', [newState]);
        }
    };
    mraid.fireExposureChangeEvent = function (percentage, rectangle, occlusion) {
        fire('exposureChange', [percentage, rectangle, occlusion]);
    };
    mraid.fireAudioVolumeChangeEvent = function (percentage) { fire('audioVolumeChange', [percentage]); };
    mraid.fireViewableChangeEvent = function (isViewable) {
        isViewable = String(isViewable) === 'true';
        if (viewable !== isViewable) {
            viewable = isViewable;
            fire('viewableChange', [isViewable]);
        }
    };
    mraid.setPlacementType = function (type) { placementType = type; };
    mraid.setSupports = function (feature, supported) { supports[feature] = supported; };
    mraid.setOrientationPropertiesFromNative = function (allowOrientationChange, forceOrientation) {
        orientationProperties = {allowOrientationChange: String(allowOrientationChange) === 'true',
            forceOrientation: forceOrientation};
    };
    mraid.setCurrentAppOrientation = function (orientation, locked) {
        appOrientation = {orientation: orientation, locked: String(locked) === 'true'};
    };
    mraid.setCurrentPosition = function (x, y, width, height) {
        currentPosition = {x: x, y: y, width: width, height: height};
    };
    mraid.setDefaultPosition = function (x, y, width, height) {
        defaultPosition = {x: x, y: y, width: width, height: height};
    };
    mraid.setExpandPropertiesFromNative = function (width, height, isModal) {
        expandProperties.width = width;
        expandProperties.height = height;
        expandProperties.isModal = String(isModal) === 'true';
    };
    mraid.setMaxSize = function (width, height) { maxSize = {width: width, height: height}; };
    mraid.setScreenSize = function (width, height) { screenSize = {width: width, height: height}; };
    mraid.setCurrentLocation = function (lat, lon, type, accuracy, lastfix, ipservice) {
        location = {lat: lat, lon: lon, type: type, accuracy: accuracy, lastfix: lastfix, ipservice: ipservice};
    };
})(window);
