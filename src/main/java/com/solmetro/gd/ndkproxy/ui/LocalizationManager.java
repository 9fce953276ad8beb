package com.solmetro.gd.ndkproxy.ui;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solmetro.gd.ndkproxy.ui.localization.Handler;

/**
 * This is a manager class to perform localization related operations.
 * The APIs here just delegate the calls to the actual worker class "Handler".
 */
public final class LocalizationManager {
 
    /**
     * Singleton LocalizationManager
     */
    private static LocalizationManager instance;
    
    /**
     * Private so that the only instance comes from getInstance().
     */
    private LocalizationManager(){
    }
    
    /**
     * Method to set the localization bundle to default.
     */
    public final synchronized void applyDefaultLocalization() {
        // Every instance method locks the singleton, so localization changes made through it run
        // one at a time.
        Handler.applyDefaultLocalization();
    }
    
    /**
     * Method to set the localization bundle by combination of language code and country code.
     * @param bundleId -- ID of the bundle
     * @param isoLangCode -- language code
     * @param isoCountryCode -- country code
     */
    public final synchronized void applyCustomLocalization( @NonNull String bundleId, @NonNull String isoLangCode, @NonNull String isoCountryCode ) {
        // TextUtils.isEmpty also catches null, which @NonNull does not prevent at runtime. Any
        // missing value fails here, before Handler is touched.
        if( TextUtils.isEmpty( bundleId ) || TextUtils.isEmpty( isoLangCode ) || TextUtils.isEmpty( isoCountryCode ) ) {
            throw new RuntimeException("param values should not be empty");
        }
        Handler.applyCustomLocalization( bundleId, isoLangCode, isoCountryCode );
    }
    
    /**
     * Resets the localization previously set for the given bundle ID.
     */
    public final synchronized void resetLocalization( @NonNull String bundleId ) {
        // A null or empty ID throws here, before Handler is called.
        if( TextUtils.isEmpty( bundleId ) ) {
            throw new RuntimeException("ID can not be empty");
        }
        Handler.resetLocalization( bundleId );
    }
    
    /**
     * Factory method to provide LocalizationManager instance
     * @return this instance
     */
    public static synchronized LocalizationManager getInstance() {
        if ( instance == null ) {
            instance = new LocalizationManager();
        }
        return instance;
    }
}
