/*
 * Holds one feature tile's data: the feature constant, icon and string resource ids, the buttons
 * bound to it, two visibility flags, and, for app entries, a name and an image data string. Three
 * constructors cover a feature alone, a feature with its resource ids, and an app by name.
 * Equality follows the feature's code string, so lists can be searched by feature without matching
 * buttons or icons.
 */
package com.CalraDor.collab8.Pojo;

import android.widget.Button;

public class PojoFeature {
    Button      btnFeature,
                btnMoreOption;

    EFeature    eFeature;

    /**
     * These are plain ints set by a constructor or setter. They stay 0 when the feature-only or
     * app constructor is used.
     */
    int         drawableIcon,
                drawableMoreOptionIcon,
                resName;

    String      appName,
                imageData;

    boolean     chkVisible;

    /**
     * Boxed visibility flag that starts false; chkVisible is a separate primitive flag, also
     * defaulting to false.
     */
    Boolean     isVisible   = false;

    public PojoFeature(EFeature eFeature) {
        this.eFeature = eFeature;
    }

    public PojoFeature(EFeature eFeature, int drawable_icon, int res_name, int drawable_more_option_icon) {
        this.eFeature = eFeature;
        this.drawableIcon = drawable_icon;
        this.resName = res_name;
        this.drawableMoreOptionIcon = drawable_more_option_icon;
    }

    /**
     * Leaves eFeature null, so equals returns false for this object against anything, including
     * itself, and list lookups by equality never find it.
     */
    public PojoFeature(String appName, String imageData) {
        this.appName = appName;
        this.imageData = imageData;
    }

    public String getAppName() {
        return appName;
    }

    public Button getBtnFeature() {
        return btnFeature;
    }

    public Button getBtnMoreOption() {
        return btnMoreOption;
    }

    public int getDrawable_icon() {
        return drawableIcon;
    }

    public int getDrawable_more_option_icon() {
        return drawableMoreOptionIcon;
    }

    public String getImageData() {
        return imageData;
    }

    public Boolean getIsVisible() {
        return isVisible;
    }

    public int getRes_Name() {
        return resName;
    }

    public EFeature geteFeature() {
        return eFeature;
    }

    public boolean isChkVisible() {
        return chkVisible;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setBtnFeature(Button btnFeature) {
        this.btnFeature = btnFeature;
    }

    public void setBtnMoreOption(Button btnMoreOption) {
        this.btnMoreOption = btnMoreOption;
    }

    public void setChkVisible(boolean chkVisible) {
        this.chkVisible = chkVisible;
    }

    public void setDrawable_icon(int drawable_icon) {
        this.drawableIcon = drawable_icon;
    }

    public void setDrawable_more_option_icon(int drawable_more_option_icon) {
        this.drawableMoreOptionIcon = drawable_more_option_icon;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public void setIsVisible(Boolean isVisible) {
        this.isVisible = isVisible;
    }

    public void setRes_Name(int res_name) {
        this.resName = res_name;
    }

    public void seteFeature(EFeature eFeature) {
        this.eFeature = eFeature;
    }

    @Override
    public boolean equals(Object obj) {
        PojoFeature pojoFeature = (PojoFeature) obj;
        if(eFeature == null)
            return false;

        if (pojoFeature.eFeature == null)
            return false;

        // Compares the code strings from toString. Since every code is distinct, this matches
        // exactly when both hold the same constant; for example, two Chat tiles with different
        // icons are equal.
        if(pojoFeature.eFeature.toString().equals(eFeature.toString()))
            return true;

        return false;
    }
}
