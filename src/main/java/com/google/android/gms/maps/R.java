package com.google.android.gms.maps;

public final class R {

    public static final class attr {
        public static int ambientEnabled = 2130968634;
        public static int backgroundColor = 2130968656;
        public static int cameraBearing = 2130968737;
        public static int cameraMaxZoomPreference = 2130968738;
        public static int cameraMinZoomPreference = 2130968739;
        public static int cameraTargetLat = 2130968740;
        public static int cameraTargetLng = 2130968741;
        public static int cameraTilt = 2130968742;
        public static int cameraZoom = 2130968743;
        public static int latLngBoundsNorthEastLatitude = 2130969257;
        public static int latLngBoundsNorthEastLongitude = 2130969258;
        public static int latLngBoundsSouthWestLatitude = 2130969259;
        public static int latLngBoundsSouthWestLongitude = 2130969260;
        public static int liteMode = 2130969356;
        public static int mapId = 2130969361;
        public static int mapType = 2130969362;
        public static int uiCompass = 2130969925;
        public static int uiMapToolbar = 2130969926;
        public static int uiRotateGestures = 2130969927;
        public static int uiScrollGestures = 2130969928;
        public static int uiScrollGesturesDuringRotateOrZoom = 2130969929;
        public static int uiTiltGestures = 2130969930;
        public static int uiZoomControls = 2130969931;
        public static int uiZoomGestures = 2130969932;
        public static int useViewLifecycle = 2130969939;
        public static int zOrderOnTop = 2130969971;

        private attr() {
        }
    }

    public static final class id {
        public static int hybrid = 2131362139;
        public static int none = 2131362337;
        public static int normal = 2131362338;
        public static int satellite = 2131362409;
        public static int terrain = 2131362519;

        private id() {
        }
    }

    private R() {
    }

    public static final class styleable {
        public static int MapAttrs_ambientEnabled = 0;
        public static int MapAttrs_backgroundColor = 1;
        public static int MapAttrs_cameraBearing = 2;
        public static int MapAttrs_cameraMaxZoomPreference = 3;
        public static int MapAttrs_cameraMinZoomPreference = 4;
        public static int MapAttrs_cameraTargetLat = 5;
        public static int MapAttrs_cameraTargetLng = 6;
        public static int MapAttrs_cameraTilt = 7;
        public static int MapAttrs_cameraZoom = 8;
        public static int MapAttrs_latLngBoundsNorthEastLatitude = 9;
        public static int MapAttrs_latLngBoundsNorthEastLongitude = 10;
        public static int MapAttrs_latLngBoundsSouthWestLatitude = 11;
        public static int MapAttrs_latLngBoundsSouthWestLongitude = 12;
        public static int MapAttrs_liteMode = 13;
        public static int MapAttrs_mapId = 14;
        public static int MapAttrs_mapType = 15;
        public static int MapAttrs_uiCompass = 16;
        public static int MapAttrs_uiMapToolbar = 17;
        public static int MapAttrs_uiRotateGestures = 18;
        public static int MapAttrs_uiScrollGestures = 19;
        public static int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 20;
        public static int MapAttrs_uiTiltGestures = 21;
        public static int MapAttrs_uiZoomControls = 22;
        public static int MapAttrs_uiZoomGestures = 23;
        public static int MapAttrs_useViewLifecycle = 24;
        public static int MapAttrs_zOrderOnTop = 25;
        public static int[] MapAttrs = {2130968634, 2130968656, 2130968737, 2130968738, 2130968739, 2130968740, 2130968741, 2130968742, 2130968743, 2130969257, 2130969258, 2130969259, 2130969260, 2130969356, 2130969361, 2130969362, 2130969925, 2130969926, 2130969927, 2130969928, 2130969929, 2130969930, 2130969931, 2130969932, 2130969939, 2130969971};

        private styleable() {
        }
    }
}
