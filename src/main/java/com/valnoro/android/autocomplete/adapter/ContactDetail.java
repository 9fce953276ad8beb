/*
 * Holds one recipient, identified by its email address. Equality and hash code depend only on the
 * email, and toString and getAutoCompleteName both return it. So two entries with the same address
 * but different names count as one contact. It also carries a name, flags for exchange contacts
 * and distribution lists, a group value and a public selection flag that isSelected returns.
 */
package com.valnoro.android.autocomplete.adapter;

public class ContactDetail implements HelpAddUserAdapter.AddUserItem
{
    private String mName;
    private String mEmail;
    private boolean mIsExchangeContact;
    private String mActiveDirectoryGroup;
    private boolean mIsDistributionList;
    /**
     * Public and also exposed through isSelected/setIsSelected; both paths read and write this
     * same flag.
     */
    public boolean isSelected;//TODO: add to other object with this attr. (if appropriate)

    /**
     * Empty strings rather than null, so getDisplayName falls back to the bare email.
     */
    public ContactDetail()
    {
        mName = "";
        mEmail = "";
    }

    public ContactDetail( String email, String name )
    {
        mEmail = email;
        mName = name;
        mIsExchangeContact = false;
    }

    /**
     * The name is set to "" here, so entries built this way always display as the bare email.
     */
    public ContactDetail( String email
                        , boolean isExchangeContact
                        , boolean isDistributionList
                        , String groupName )
    {
        mEmail = email;
        mName = "";
        mIsExchangeContact = isExchangeContact;
        mIsDistributionList = isDistributionList;
        mActiveDirectoryGroup = groupName;
    }

    public String getEmail()
    {
        return mEmail;
    }

    public void setEmail( String email )
    {
        mEmail = email;
    }

    public String getName()
    {
        return mName;
    }

    public void setName( String name )
    {
        mName = name;
    }

    public boolean isExchangeContact()
    {
        return mIsExchangeContact;
    }

    public void setIsExchangeContact( boolean isExchangeContact )
    {
        mIsExchangeContact = isExchangeContact;
    }

    public String getActiveDirectoryGroup()
    {
        return mActiveDirectoryGroup;
    }

    public void setActiveDirectoryGroup( String activeDirectoryGroupUrl )
    {
        mActiveDirectoryGroup = activeDirectoryGroupUrl;
    }

    @Override
    public boolean equals( Object o )
    {
        // A null email makes the contact unequal to everything, including itself; hashCode maps
        // that case to 0.
        if ( o == null || mEmail == null || !(o instanceof ContactDetail) )
        {
            return false;
        }
        else
        {
            return mEmail.equals( ((ContactDetail) o).getEmail() );
        }
    }

    @Override
    public int hashCode()
    {
        return mEmail == null ? 0 : mEmail.hashCode();
    }

    @Override
    public String toString()
    {
        return mEmail;
    }

    @Override
    public String getDisplayName()
    {
        // A name N with email E gives "N<E>"; an empty name gives just "E".
        return !"".equals( mName ) ? mName + "<" + mEmail + ">" : mEmail;
    }

    @Override
    public boolean isSelected()
    {
        return isSelected;
    }

    @Override
    public void setIsSelected( boolean isSelected )
    {
        this.isSelected = isSelected;
    }

    /**
     * A contact is never the all-members, group or all-groups entry, so these three return fixed
     * false.
     */
    @Override
    public boolean isToAllPermitedMembers()
    {
        return false;
    }

    @Override
    public boolean isGroup()
    {
        return false;
    }

    @Override
    public boolean isToAllGroups()
    {
        return false;
    }

    @Override
    public String getAutoCompleteName()
    {
        return mEmail;
    }

    @Override
    public boolean isDistributionList()
    {
        return mIsDistributionList;
    }

    public void setIsDistributionList( boolean isDistributionList )
    {
        mIsDistributionList = isDistributionList;
    }
}
