/*
 * Exception that carries a folder-or-document and a user data object, both handed back unchanged
 * by the two getters; it sets no detail message and no cause, so catchers must read the carried
 * objects instead.
 */
package com.valnoro.android.exceptions;

import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.api.sdk.json.UserDataJson;

public class ValnoRoConversionNotCompletedException extends Exception {

	private static final long serialVersionUID = 7956063690284536581L;
    private FolderOrDocument document = null;
    private UserDataJson userDetails = null;
    
    
    public ValnoRoConversionNotCompletedException(FolderOrDocument document, UserDataJson userDetailsJson){
    	this.document = document;
    	userDetails = userDetailsJson;
    }
	/**
	 * @return the document
	 */
	public FolderOrDocument getDocument() {
		return document;
	}
	/**
	 * @return the userDetails
	 */
	public UserDataJson getUserDetails() {
		return userDetails;
	}
    
    

}
