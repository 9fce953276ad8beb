/*
 * Holds an organization's link addresses together with flags for whether each link is shown, all
 * exposed through getters only. No setter or constructor in this class assigns a field, so every
 * value stays null unless code outside this class fills it.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

/**
 * Links the organization shows or hides in the app.
 */
public class OrganizationSubdomainCustomizationJson extends BaseJson {
    private String termsAndConditionsUrl;
    private String privacyPolicyUrl;
    private String quickStartGuideLink;
    private String contactSupportLink;
    /**
     * The show flags are Boolean wrappers, so a missing value reads as null, and unboxing one into
     * a boolean without a null check throws NullPointerException.
     */
    private Boolean showContactSupportLink;
    private Boolean showHelpLink;
    private Boolean showQuickStartGuideLink;
    private Boolean showSupportLink;

    public String getContactSupportLink() {
        return contactSupportLink;
    }

    public Boolean getShowContactSupportLink() {
        return showContactSupportLink;
    }

    public Boolean getShowHelpLink() {
        return showHelpLink;
    }

    public Boolean getShowQuickStartGuideLink() {
        return showQuickStartGuideLink;
    }

    public Boolean getShowSupportLink() {
        return showSupportLink;
    }

    public String getQuickStartGuideLink() {
        return quickStartGuideLink;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getTermsAndConditionsUrl() {
        return termsAndConditionsUrl;
    }
}
