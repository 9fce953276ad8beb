/*
 * Turns one page of server listing entries into the app's own models, so screens can treat files,
 * folders and workspaces as one list of FolderOrDocument. The constructor does all of the work: it
 * walks the paging list in order and wraps each entry by its runtime type. Entries in the iManage
 * shapes are first converted by IManageUtil into the plain Json shape. The setters can replace the
 * list or the paging numbers afterwards.
 */
package com.valnoro.android.model;

import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.IManageDocumentJson;
import com.valnoro.api.sdk.json.IManageFolderJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FolderAndDocumentList extends BaseModel{
    /**
     * Starts empty, so a null page or a page with null items gives an empty list rather than null.
     */
    private List<FolderOrDocument> items = new ArrayList<FolderOrDocument>();
    private int offset;
    private int total;


    public FolderAndDocumentList(PagingItemListJson itemList){
        if(itemList != null && itemList.getItems() != null){
            BaseJson item;
            for(Iterator<BaseJson> iter = itemList.getItems().iterator(); iter.hasNext();){
                item = iter.next();

                // The instanceof tests run in a fixed order, and the final else takes every entry
                // that matched none of them.
                if(item instanceof DocumentJson){
                    DocumentJson i = ((DocumentJson) item);
                    items.add(new WDFile(i));
                }
                else if (item instanceof IManageDocumentJson){
                    IManageDocumentJson i = ((IManageDocumentJson) item);
                    DocumentJson d = IManageUtil.convertIManageDocumentJsonToDocumentJson(i);
                    items.add(new WDFile(d));
                }
                else if (item instanceof FolderJson){
                    FolderJson i = ((FolderJson) item);
                    items.add(new WDFolder(i));
                }
                else if(item instanceof IManageFolderJson){
                    IManageFolderJson i1 = ((IManageFolderJson) item);
                    FolderJson i = IManageUtil.convertIManageFolderJsonToFolderJson(i1);
                    items.add(new WDFolder(i));
                }
                else{
                    // Any entry that is not one of the four document or folder types is cast here,
                    // so an entry of some other type throws ClassCastException and stops the
                    // constructor.
                    WorkspaceInfoJson i = ((WorkspaceInfoJson) item);
                    items.add(new WDWorkspace(i));
                }
            }
        }
    }

    public void setItems(List<FolderOrDocument> items) {
        this.items = items;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public List<FolderOrDocument> getItems(){
        return items;
    }

    /**
     * Counts the items list as it stands and does not read the total field, so a page of 25
     * entries reports 25 whatever setTotal was given.
     */
    public int getTotal() {
        return getItems().size();
    }


    /**
     * The constructor never assigns offset, so it stays 0 until setOffset is called.
     */
    public int getOffset() {
        return offset;
    }
}
