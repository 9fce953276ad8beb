/*
 * Holds sharing permission flags and expiration settings, and turns them into request payloads. An
 * object starts with every flag false and whoCanView at INVALID. It is then either left empty or
 * filled from a PermissionTemplatePayloadJson, and setters adjust it afterwards.
 * getPermissionJsonSend writes raw booleans, while getPermissionJsonAddPermission writes
 * "YES"/"NO" strings under some different key names. Both JSON builders take their expiration text
 * from getExpDate, which is computed at call time, so two calls can produce different dates.
 * getJson copies most of the same fields into an SDK PermissionFromUserJson instead.
 */
package com.valnoro.android.model;

import com.valnoro.api.sdk.enums.WhoCanView;
import com.valnoro.api.sdk.json.PermissionFromUserJson;
import com.valnoro.api.sdk.json.PermissionTemplatePayloadJson;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PermissionsToUser extends BaseModel implements Serializable {

	private static final long serialVersionUID = -5537436462811656270L;
	/**
	 * Marks whoCanView as not yet chosen; getWhoCanViewString treats it like any value outside 0–2
	 * and returns RECEIPIENTS_ONLY.
	 */
	public static final int INVALID = -1;

	private Boolean pinRequired;
	private Boolean edit;
	private Boolean download;
	private Boolean print;
	private Boolean watermark;
	private Boolean comment;
	private Boolean readConfirmation;
	private Date expirationDate;
	/**
	 * Days counted from the moment a payload is built; getExpDate uses it only when expirationDate
	 * is null.
	 */
	private Integer defaultExpirationDays;
	private Boolean neverExpires;
	private Boolean spotlight;
	private Boolean progAccess;
	private Boolean copy;
	private Boolean downloadOriginal;
	private Date minExpirationDate;
	private Date latestChangeDate;
	private Consts.AccessLevel accessLevel;
	/**
	 * 86,400,000 fits in an int, but the product with a day count may not. For example, 30 days is
	 * 2,592,000,000 ms, which is above the int maximum of 2,147,483,647, so getExpDate casts to
	 * long before multiplying.
	 */
	private static final int DAY_IN_MILIS = 24 * 60 * 60 * 1000;
	/**
	 * Expected to be 0, 1 or 2 for the three WhoCanView choices, or INVALID when unset.
	 */
	private int whoCanView;

	public Boolean getNeverExpires() {
		return neverExpires;
	}

	public void setNeverExpires(Boolean neverExpires) {
		this.neverExpires = neverExpires;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;

	}

	public PermissionsToUser() {
		//Set default state (load of the UI) to false for all options except who can view condition
        this.pinRequired      = false;
        this.edit             = false;
        this.download         = false;
        this.print            = false;
        this.watermark        = false;
        this.neverExpires     = false;
        this.spotlight        = false;
        this.progAccess       = false;
        this.copy             = false;
        this.downloadOriginal = false;
        this.whoCanView       = INVALID;
        this.comment          = false;
        this.readConfirmation = false;
	}

	/**
	 * Resets every flag to the same defaults as the no-argument constructor, then overwrites them
	 * from the template. pinRequired, whoCanView and readConfirmation are not supplied by the
	 * template, so they keep their defaults.
	 */
	public PermissionsToUser(PermissionTemplatePayloadJson permissionByTemplate) {
		final PermissionTemplatePayloadJson ptpj = permissionByTemplate;

		this.pinRequired      = false;
        this.edit             = false;
        this.download         = false;
        this.print            = false;
        this.watermark        = false;
        this.neverExpires     = false;
        this.spotlight        = false;
        this.progAccess       = false;
        this.copy             = false;
        this.downloadOriginal = false;
        this.whoCanView       = INVALID;
        this.comment          = false;
        this.readConfirmation = false;

		expirationDate        = ptpj.getExpirationDate();
        edit                  = ptpj.isCanEdit();
        download              = ptpj.isCanDownloadProtected();
        print                 = ptpj.isCanPrint();
        watermark             = ptpj.isWatermark();
        defaultExpirationDays = ptpj.getDefaultExpirationDays();
        // True only when the template gives neither an explicit date nor a default day count. If
        // either is present, the object has an expiration.
        neverExpires          = ptpj.getExpirationDate()          == null
                              && ptpj.getDefaultExpirationDays()  == null;
        spotlight             = ptpj.isSpotlight();
        progAccess            = ptpj.isProgrammaticAccess();
        copy                  = ptpj.isCanCopy();
        downloadOriginal      = ptpj.isCanDownloadOriginal();
        comment               = ptpj.isComment();
	}

	public Boolean getPinRequired() {
		return pinRequired;
    }

	public void setPinRequired(Boolean pinRequired) {
		this.pinRequired = pinRequired;
    }

	public Boolean getEdit() {
		return edit;
	}

	public void setEdit(Boolean edit) {
		this.edit = edit;
	}

	public Boolean getDownload() {
		return download;
	}

	public void setDownload(Boolean download) {
		this.download = download;
	}

	public Boolean getPrint() {
		return print;
	}

	public void setPrint(Boolean print) {
		this.print = print;
	}

	public void setWatermark(Boolean watermark) {
		this.watermark = watermark;
    }

	public void setComment(Boolean comment) {
		this.comment = comment;
    }

	public void setReadConfirmation(Boolean readConfirmation) {
		this.readConfirmation = readConfirmation;
    }

	public Boolean getSpotlight() {
		return spotlight;
	}

	public void setSpotlight(Boolean spotlight) {
		this.spotlight = spotlight;
    }
    
    public Boolean getProgAccess() {
        return progAccess;
    }

    public void setProgAccess(Boolean progAccess) {
		this.progAccess = progAccess;
    }

    public Boolean getCopy() {
        return copy;
    }

    public void setCopy(Boolean copy) {
		this.copy = copy;
    }

	public Boolean getDownloadOriginal() {
		return downloadOriginal;
	}

	public void setDownloadOriginal(Boolean downloadOriginal) {
		this.downloadOriginal = downloadOriginal;
    }

	public void setMinExpirationDate(Date minExpirationDate) {
		this.minExpirationDate = minExpirationDate;
    }

	public void setLatestChangeDate(Date latestChangeDate) {
		this.latestChangeDate = latestChangeDate;
    }

	public void setAccessLevel(Consts.AccessLevel accessLevel) {
		this.accessLevel = accessLevel;
    }

	public void setDefaultExpirationDays(Integer defaultExpirationDays) {
		this.defaultExpirationDays = defaultExpirationDays;
	}

	public Date getMinExpirationDate() {
		return minExpirationDate;
    }

	public Date getExpirationDate() {
		return expirationDate;
	}

	public Boolean isPinRequired() {
		return pinRequired;
    }
    
    public Date getLatestChangeDate() {
		return latestChangeDate;
    }
    
    public Boolean isEdit() {
		return this.edit;
	}

	public Boolean isDownload() {
		return download;
	}

	public Consts.AccessLevel getAccessLevel() {
		return accessLevel;
	}

	public Boolean isPrint() {
		return this.print;
	}

	public Boolean isWatermark() {
		return watermark;
	}

	public Boolean isComment() { return comment; }

    public Boolean isReadConfirmation() { return readConfirmation; }

	public Integer getDefaultExpirationDays() {
		return defaultExpirationDays;
	}

	public Boolean isNeverExpires() {
		return neverExpires;
	}

	public Boolean isSpotlight() {
		return spotlight;
    }

  public Boolean isProgAccess() {
		return progAccess;
  }

	public Boolean isCopy() {
		return copy;
  }

	public Boolean isDownloadOriginal() {
		return downloadOriginal;
  }

  /**
   * Builds the JSON text by concatenation; StringBuilder prints each Boolean as true or false and
   * a null field as the literal null. The comment key is written only when comment is non-null,
   * and expirationDate only when getExpDate returns a string. defaultExpirationDays is always
   * written, as null when unset.
   */
  public String getPermissionJsonSend() {
		final String exp = getExpDate();
		final StringBuilder sb = new StringBuilder();

		sb.append("{\"downloadOriginal\":").append(isDownloadOriginal())
        .append(",\"download\":").append(isDownload())
        .append(",\"copy\": ").append(isCopy())
        .append(",\"print\": ").append(isPrint())
        .append(",\"edit\": ").append(isEdit())
        .append(",\"spotlight\": ").append(isSpotlight())
        .append(",\"watermark\": ").append(isWatermark())
        .append(isComment() != null ? (",\"comment\": " + isComment()) : "")
        .append(",\"progAccess\": ").append(isProgAccess())
        .append(exp!=null ? (",\"expirationDate\":\"" + exp + "\"") : "")
        .append(",\"neverExpires\": ").append(isNeverExpires())
        .append(",\"defaultExpirationDays\": ").append(getDefaultExpirationDays())
        .append("}");

    return sb.toString();
	}

	/**
	 * Uses the keys downloadControlled and programmaticAccess where getPermissionJsonSend uses
	 * download and progAccess. Each flag becomes a quoted "YES" or "NO", and a null flag appends
	 * the bare text null. neverExpires and defaultExpirationDays are not written; the day count
	 * shows up only through the computed expirationDate.
	 */
	public String getPermissionJsonAddPermission() {
		final String exp = getExpDate();
		final StringBuilder sb = new StringBuilder();

		sb.append("{\"downloadOriginal\":").append(getYesNoDefaultFromBoolean(isDownloadOriginal()))
				.append(",\"downloadControlled\":").append(getYesNoDefaultFromBoolean(isDownload()))
				.append(",\"copy\": ").append(getYesNoDefaultFromBoolean(isCopy()))
				.append(",\"print\": ").append(getYesNoDefaultFromBoolean(isPrint()))
				.append(",\"edit\": ").append(getYesNoDefaultFromBoolean(isEdit()))
				.append(",\"spotlight\": ").append(getYesNoDefaultFromBoolean(isSpotlight()))
				.append(",\"watermark\": ").append(getYesNoDefaultFromBoolean(isWatermark()))
				.append(isComment() != null ? (",\"comment\": " + getYesNoDefaultFromBoolean(isComment())) : "")
				.append(",\"programmaticAccess\": ").append(getYesNoDefaultFromBoolean(isProgAccess()))
				.append(exp!=null ? (",\"expirationDate\":\"" + exp + "\"") : "").append("}");

		return sb.toString();
	}


	/**
	 * Returns the value with its quotes already in place, so callers can splice it straight into
	 * JSON. Null input gives null, which StringBuilder writes as the bare JSON null.
	 */
	public static String getYesNoDefaultFromBoolean(Boolean isYes) {
		if (isYes == null)
			return null;
		return isYes.booleanValue() ? ("\"YES\"") : ("\"NO\"");
	}

	/**
	 * An explicit expirationDate wins over the day count. With only defaultExpirationDays, the
	 * result is now plus that many days; for example, 7 gives now + 604,800,000 ms. With neither
	 * set it returns null, which both JSON builders read as "omit the key". Locale.US keeps the
	 * digits ASCII, and Z appends the default time zone's numeric offset.
	 */
	private String getExpDate() {

		final Integer defaultExpirationDays = getDefaultExpirationDays();
		final Date expardutionDateF = getExpirationDate();
		String expDateStr = null;
		final SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

		if (expardutionDateF == null ){
			if (defaultExpirationDays != null) {

				Date currentDateT = new Date();
				currentDateT = new Date(currentDateT.getTime() + defaultExpirationDays.intValue() * (long) DAY_IN_MILIS);

				expDateStr = sdf.format(currentDateT);
			}

		} else {// an explicit expiration date is set

			expDateStr = sdf.format(expardutionDateF);
		}
		return expDateStr;

	}


	public int getWhoCanView() {
		return whoCanView;
}

	public void setWhoCanView(int whoCanView) {
		this.whoCanView = whoCanView;
	}
	
	/**
	 * Unlike the string builders, this passes the stored expirationDate as it is rather than a
	 * date computed from defaultExpirationDays. pinRequired, readConfirmation, whoCanView,
	 * accessLevel, minExpirationDate and latestChangeDate are not copied.
	 */
	public PermissionFromUserJson getJson(){
		
		PermissionFromUserJson pfj = new PermissionFromUserJson();
		pfj.setDefaultExpirationDays(getDefaultExpirationDays());
        pfj.setDownload(isDownload());
        pfj.setCopy(isCopy());
        pfj.setDownloadOriginal(isDownloadOriginal());
        pfj.setEdit(isEdit());
        pfj.setExpirationDate(getExpirationDate());
        pfj.setNeverExpires(isNeverExpires());
        pfj.setPrint(isPrint());
        pfj.setProgAccess(isProgAccess());
        pfj.setSpotlight(spotlight);
        pfj.setWatermark(isWatermark());
        pfj.setComment(isComment());
        return pfj;
	}

	/**
	 * Returns the enum, not a string. 0, 1 and 2 map to receipients-only, receipients' domain and
	 * everyone; INVALID and any other number fall back to RECEIPIENTS_ONLY.
	 */
	public WhoCanView getWhoCanViewString(){
		switch(whoCanView) {
			case 0:
				return WhoCanView.RECEIPIENTS_ONLY;
			case 1:
				return WhoCanView.ANYONE_WITH_RECEIPIENTS_DOMAIN;
			case 2:
				return WhoCanView.EVERYONE;
			default:
				return WhoCanView.RECEIPIENTS_ONLY;
		}
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
