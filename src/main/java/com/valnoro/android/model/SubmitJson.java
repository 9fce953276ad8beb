/*
 * Abstract base for submission payloads. It carries document and content guids, a document name,
 * an optional mail subject and message with a send flag, and a modified date. Each instance fixes
 * deviceType at construction from the server-dependent API app name and offers no setter for it.
 */
package com.valnoro.android.model;

import com.valnoro.android.storage.contentprovider.ServerDependentValues;

import java.util.Date;

public abstract class SubmitJson extends BaseModel{
	
	/**
	 * Mail stays off unless setSendMail(true) is called.
	 */
	private boolean isSendMail = false;
	private String docGuid;
	private String mailSubject;
	private String mailMessage;
	private String documentName;
	private String contentGuid;
	private String deviceType;
	private Date modifiedDate;
	
	public SubmitJson() {
		super();
		// Read once per object here; the field is never refreshed afterwards.
		deviceType = ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME);
	}
	
	public String getDocGuid() {
		return docGuid;
	}

	public void setDocGuid(String docGuid) {
		this.docGuid = docGuid;
	}

	public boolean isSendMail() {
		return isSendMail;
	}

	public void setSendMail(boolean isSendMail) {
		this.isSendMail = isSendMail;
	}

	public String getMailSubject() {
		return mailSubject;
	}

	public void setMailSubject(String mailSubject) {
		this.mailSubject = mailSubject;
	}

	public String getMailMessage() {
		return mailMessage;
	}

	public void setMailMessage(String mailMessage) {
		this.mailMessage = mailMessage;
	}

	
	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public String getContentGuid() {
		return contentGuid;
	}

	public void setContentGuid(String contentGuid) {
		this.contentGuid = contentGuid;
	}
	
	public String getDeviceType() {
		return deviceType;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
}
