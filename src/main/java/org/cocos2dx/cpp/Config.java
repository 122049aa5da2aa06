/*
 * Shared integer codes used across the managers: message types carried in Message.what, ad network
 * identifiers, and the result and state codes that AdsManager sends in message arg1 and passes to
 * its native callback methods. It also holds the logging switch that IApplication hands to the
 * analytics SDK.
 */
package org.cocos2dx.cpp;

public class Config {
    /**
     * AdsManager posts VIDEO_CALLBACK, INTERS_CALLBACK and UPDATE_BANNER; each value has to stay
     * distinct, because a handler tells messages apart by it.
     */
    public class Msg {
        public static final int LOAD_INTER      = 0;
        public static final int LOAD_VIDEO      = 1;
        public static final int VIDEO_CALLBACK  = 2;
        public static final int INTERS_CALLBACK = 3;
        public static final int UPDATE_BANNER  = 4;
        public static final int LOGIN_CALLBACK = 5;
        public static final int LOAD_BANNER    = 6;
        public static final int UPDATE_NATIVE  = 7;
    }

    public class Ads {
        public static final int ADMOB   = 0;
        public static final int UNITY   = 1;
    }

    /**
     * AdsManager's handleVideoState compares and reports these values; NONE (-1) is the initial
     * value of its state fields.
     */
    public class State {
        public static final int FAILED = 0;
        public static final int SUCCESS = 1;
        public static final int CANCEL = 2;
        public static final int ERROR = 3;
        public static final int CACHE = 4;
        public static final int SHOW = 5;
        public static final int HIDE = 6;
        public static final int LOADED = 7;
        public static final int RECEIVED = 8;
        public static final int PROCESS = 9;
        public static final int CLOSED = 10;
        public static final int REWARDED = 11;
        public static final int NOTLOADED = 12;
        public static final int OPEN = 13;
        public static final int SPEED = 14;
        public static final int GET = 15;
        public static final int RESPONE = 16;
        public static final int REQUEST = 17;
        public static final int INIT = 18;
        public static final int NONE = -1;
    }

    public static final String BASE64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY"; // Put your Google Play license here


    /**
     * IApplication passes this to UMConfigure.setLogEnabled.
     */
    public static final boolean IsLog = false;
    public static void onLog(String tag, String msg) {
    }

}
