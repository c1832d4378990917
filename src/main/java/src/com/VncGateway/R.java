package src.com.VncGateway;

/* AUTO-GENERATED FILE.  DO NOT MODIFY. */
public final class R {

    private R() {
    }

    public static final class anim {
        public static final int fade_out;
        static {
            fade_out = 0x7f010010;
        }
        private anim() {
        }
    }

    public static final class color {
        public static final int color_preloader_center;
        public static final int color_preloader_end;
        public static final int color_preloader_start;
        static {
            color_preloader_center = 0x7f0600f6;
            color_preloader_end = 0x7f0600f7;
            color_preloader_start = 0x7f0600f8;
        }
        private color() {
        }
    }

    public static final class drawable {
        public static final int extra_keys;
        public static final int progress_bare;
        static {
            extra_keys = 0x7f080119;
            progress_bare = 0x7f080274;
        }
        private drawable() {
        }
    }

    public static final class id {

        public static final int container;
        public static final int groupScaling;
        public static final int itemCenterMouse;
        public static final int itemColorMode;
        public static final int itemCtrlAltDel;
        public static final int itemDisconnect;
        public static final int itemEnterText;
        public static final int itemExtraKeys;
        public static final int itemFitToScreen;
        public static final int itemHelpInputMode;
        public static final int itemInfo;
        public static final int itemInputDragPanZoomMouse;
        public static final int itemInputMode;
        public static final int itemInputSingleHanded;
        public static final int itemInputTouchPanZoomMouse;
        public static final int itemInputTouchpad;
        public static final int itemOneToOne;
        public static final int itemScaling;
        public static final int itemSendKeyAgain;
        public static final int itemSpecialKeys;
        public static final int itemZoomable;
        public static final int progressBarInfinite;
        public static final int screen_update_holder;
        public static final int screen_update_stub;
        public static final int txtIP;
        public static final int txtIndefiniteMessage;
        public static final int txtLblIp;
        public static final int vnc_canvas;

        static {
            container = 0x7f0a0127;
            groupScaling = 0x7f0a01cc;
            itemCenterMouse = 0x7f0a0212;
            itemColorMode = 0x7f0a0214;
            itemCtrlAltDel = 0x7f0a0215;
            itemDisconnect = 0x7f0a0216;
            itemEnterText = 0x7f0a0217;
            itemExtraKeys = 0x7f0a0218;
            itemFitToScreen = 0x7f0a0219;
            itemHelpInputMode = 0x7f0a021a;
            itemInfo = 0x7f0a021b;
            itemInputDragPanZoomMouse = 0x7f0a021c;
            itemInputMode = 0x7f0a021d;
            itemInputSingleHanded = 0x7f0a021e;
            itemInputTouchPanZoomMouse = 0x7f0a021f;
            itemInputTouchpad = 0x7f0a0220;
            itemOneToOne = 0x7f0a0221;
            itemScaling = 0x7f0a0222;
            itemSendKeyAgain = 0x7f0a0223;
            itemSpecialKeys = 0x7f0a0224;
            itemZoomable = 0x7f0a0225;
            progressBarInfinite = 0x7f0a0303;
            screen_update_holder = 0x7f0a0362;
            screen_update_stub = 0x7f0a0363;
            txtIP = 0x7f0a0449;
            txtIndefiniteMessage = 0x7f0a044a;
            txtLblIp = 0x7f0a044c;
            vnc_canvas = 0x7f0a04ab;
        }
        private id() {
        }
    }

    public static final class layout {

        public static final int progress_infinite;
        public static final int vmd_texture_canvas;
        public static final int vmdclientviewer;
        public static final int vmdgatewayviewer;

        static {
            progress_infinite = 0x7f0d00d7;
            vmd_texture_canvas = 0x7f0d00ec;
            vmdclientviewer = 0x7f0d00ed;
            vmdgatewayviewer = 0x7f0d00ee;
        }

        private layout() {
        }
    }

    public static final class menu {
        public static final int vnccanvasactivitymenu;
        static {
            vnccanvasactivitymenu = 0x7f0e0000;
        }
        private menu() {
        }
    }

    public static final class string {

        public static final int center_mouse;
        public static final int color_mode;
        public static final int ctrl_alt_del;
        public static final int disconnect;
        public static final int enter_text;
        public static final int extra_keys_disable;
        public static final int fit_to_screen;
        public static final int info;
        public static final int input_mode;
        public static final int input_mode_help;
        public static final int input_mode_single_handed;
        public static final int input_mode_touchpad;
        public static final int new_connection;
        public static final int one_to_one;
        public static final int scaling;
        public static final int scaling_zoomable;
        public static final int send_key_again;
        public static final int special_keys;
        public static final int input_mode_touch_pan_zoom_mouse;
        public static final int input_mode_drag_pan_zoom_mouse;

        static {
            center_mouse = 0x7f1102c5;
            color_mode = 0x7f1102f2;
            ctrl_alt_del = 0x7f11030a;
            disconnect = 0x7f110315;
            enter_text = 0x7f11032b;
            extra_keys_disable = 0x7f110332;
            fit_to_screen = 0x7f11033f;
            info = 0x7f110358;
            input_mode = 0x7f11035a;
            input_mode_help = 0x7f11035c;
            input_mode_single_handed = 0x7f11035d;
            input_mode_touchpad = 0x7f11035f;
            new_connection = 0x7f11037c;
            one_to_one = 0x7f110392;
            scaling = 0x7f1103c1;
            scaling_zoomable = 0x7f1103c2;
            send_key_again = 0x7f1103cc;
            special_keys = 0x7f1103d5;
            input_mode_touch_pan_zoom_mouse = 0x7f11035e;
            input_mode_drag_pan_zoom_mouse = 0x7f11035b;
        }

        private string() {
        }
    }

}
