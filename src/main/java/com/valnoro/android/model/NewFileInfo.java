/*
 * Serializable holder for the type, destination and names of a file about to be created.
 * getExtension turns the chosen type into the file extension.
 */
package com.valnoro.android.model;

import com.valnoro.android.dialog.NewFileDialog;

import java.io.Serializable;

public class NewFileInfo implements Serializable{
    private static final long serialVersionUID = -1381246828557958879L;
    public NewFileDialog.NewFileType newFileType;
    public String destinationFolder;
    public String destinationRoom;
    public String newFileName;
    public String newFileFullName;

    /**
     * Any other type falls back to ".docx", and a null newFileType throws NullPointerException
     * from the enum switch.
     */
    public String getExtension(){
        switch (newFileType){
            case SPREADSHEET:
                return ".xlsx";
            case PRESENTATION:
                return ".pptx";
            case DOCUMENT:
                return ".docx";
            default:
                return ".docx";
        }

    }

}
