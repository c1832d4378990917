/*
 * Maps each feature to a short code string that toString returns and fromString reverses by
 * scanning all constants. Every code is distinct, so the round trip gives back the same constant.
 */
package com.CalraDor.collab8.Pojo;

public enum EFeature {
    Chat("B2"),
    Cloud("B3"),
    Participant("B43"),
    Moderator("B44"),
    Documents("B45"),
    Collaboration("B5"),
    FileTransfer("B6"),
    Multimedia("B7"),
    WhiteBoard("B8"),
    ViewGateway("B9"),
    ViewGatewayNew("V9"),
    HDMI1("B11"),
    HDMI2("B12"),
    PIP("B13"),
    WebBrowser("B18"),
    GoogleDrive("B27"),
    DropBox("B28"),
    OneDrive("B29"),
    PhotoAlbum("B31"),
    ThirdPartyApps("B20"),
    ThirdPartyAppsNew("V20"),
    Poll("Poll"),
    SessionReset("B37"),
    YouTube("B38"),
    Record("B32"),
    STARTSTREAMING("B33"),
    AUDIENCERESPONSE("B34"),
    WIFIBROADCASTING("B35"),
    Zoom("B39"),
    BlueJeans("B40"),
    MSTFeature("B42"),
    Setting("Setting"),
    VERSION_CHECK("BN");

    public final String featureString;

    private EFeature(String s) {
        featureString = s;
    }

    public String toString() {
        return this.featureString;
    }

    /**
     * This is a linear search over values(). It returns null for unknown or null text, such as
     * "B99", so callers must check the result.
     */
    public static EFeature fromString(String text) {
        for (EFeature e : EFeature.values()) {
            if (e.featureString.equals(text)) return e;
        }
        return null;
    }
}
