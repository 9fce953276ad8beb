/*
 * Read-only profile of a user: email and full name, a UserAbilitiesJson, default exchange
 * permissions, organization capabilities, an organization policy and subdomain customization. Each
 * part is a separate object reached through its getter, so a check such as whether a PIN is
 * required goes through getAbilities() and then isPinRequired().
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.OrgCapabilityType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class UserDataJson extends BaseJson {
    private UserAbilitiesJson abilities;
    private PermissionTemplatePayloadJson defaultExchangePermissions;
    private String email;
    private String fullName;
    /**
     * A set of OrgCapabilityType values, so a capability is either present or absent with no
     * count, and the whole set can be null.
     */
    private Set<OrgCapabilityType> orgCapabilities;
    private OrganizationPolicyJson organizationPolicyJson;
    private OrganizationSubdomainCustomizationJson organizationSubdomainCustomization;

    public UserAbilitiesJson getAbilities() {
        return abilities;
    }

    public PermissionTemplatePayloadJson getDefaultExchangePermissions() {
        return defaultExchangePermissions;
    }

    public String getEmail() {
        return email;
    }

    public String getFullName() {
        return fullName;
    }

    public Set<OrgCapabilityType> getOrgCapabilities() {
        return orgCapabilities;
    }

    public OrganizationPolicyJson getOrganizationPolicyJson() {
        return organizationPolicyJson;
    }

    public OrganizationSubdomainCustomizationJson getOrganizationSubdomainCustomization() {
        return organizationSubdomainCustomization;
    }
}
