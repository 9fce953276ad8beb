/*
 * Holds one ValnoRoApiManager and one database helper in static fields and rebuilds both when a
 * different account is requested. Every getValnoRoApiManager overload that takes an account ends
 * in the four-argument version, which builds and publishes the manager under one lock. The
 * database name is the decimal hash code of the account name, and clearWdSQL derives the same name
 * to delete its files. clear and invalidateApiManager drop the cached manager so the next request
 * builds a new one.
 */
package com.valnoro.android.utils;

import android.accounts.Account;
import android.content.Context;

import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.storage.db.ValnoRoSQLiteOpenHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiAnonymousClient;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.android.watchdoxapinew.ValnoRoSDKComponentManager;
import com.valnoro.good.GDUtils;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

public class ValnoRoComponentManager {
	
	
    private static final Object mGetValnoRoApiManagerLock = new Object();
	
	private static ValnoRoApiManager apiManager;
    private static Account lastAccount;
    private static ValnoRoSQLiteOpenHelper wdSQL;


    public static ValnoRoApiManager getValnoRoApiManager(Context context, Account activeAccount){
    	return getValnoRoApiManager(context, activeAccount, false);
    }

    public static ValnoRoApiManager getValnoRoApiManager(Context context, Account activeAccount,
			boolean isCacheMode){
    	return getValnoRoApiManager(context, activeAccount,
    			isCacheMode, null);
	}
    
    public static ValnoRoApiManager getValnoRoApiManager(Context context, Account activeAccount,
			boolean isCacheMode, ServerDependentValues.RegisterAccountCallback registerAccountCallback){
        synchronized (mGetValnoRoApiManagerLock){

            // A build happens when no manager is cached or the account differs from the last one.
            // A null account builds nothing and returns the cached manager, which may be null.
            if (activeAccount != null && !(apiManager != null && activeAccount.equals(lastAccount))) {

                String apiEndPoint = ValnoroSDKUtils.getSharedPreferences(context).getString("last_used_server_url", "");

                if (!apiEndPoint.startsWith("https://")) { apiEndPoint = "https://" + apiEndPoint; }

                if (!GDUtils.isFenveRaApp(context) ||
                        GDUtils.isFenveRaAppOnLocalEnv(context)) {
                    // The SQLCipher native libraries are loaded unless GDUtils reports the FenveRa
                    // app running on a non-local environment.
                    SQLiteDatabase.loadLibs(context);
                }
                wdSQL     = new ValnoRoSQLiteOpenHelper(context, String.valueOf(activeAccount.name.hashCode()));


                // This local shadows the static field. The static field is assigned only at the
                // end of the block, so callers taking the lock never get a manager whose
                // properties are still loading.
                ValnoRoApiManager apiManager = new ValnoRoApiManager();
                apiManager.init(context, activeAccount, apiEndPoint + "/api", isCacheMode);


                lastAccount = activeAccount;

                // server properties are loaded only for accounts that are not Good accounts
                if (!ValnoRoAccountManager.isGoodAccount(context, activeAccount)) {
                    // Cache mode loads properties without the new manager or a callback; otherwise
                    // both are passed.
                    if (isCacheMode) {
                        ServerDependentValues.loadServerProperties(context, activeAccount, apiEndPoint, false, null, null);
                    } else {
                        ServerDependentValues.loadServerProperties(context, activeAccount, apiEndPoint, true, apiManager, registerAccountCallback);
                    }
                }
                ValnoRoComponentManager.apiManager = apiManager;
            }
            return apiManager;
		}
    }

    public static boolean dbExists(Context context) {

        // True only when the databases directory beside the app's files directory exists and holds
        // at least one file.
        File dbPlace = new File(context.getFilesDir().getParent() + "/databases");

        if (!dbPlace.exists()) return false;
        File [] f = dbPlace.listFiles();

        return (f.length != 0);
    }

	public static ValnoRoApiManager getValnoRoApiManager(){
        synchronized (mGetValnoRoApiManagerLock){
            return apiManager;
        }
    }

    public static ValnoRoApiAnonymousClient getValnoRoApiAnonymousClient(String apiEndPoint, Context context){
        return ValnoRoSDKComponentManager.getValnoRoApiAnonymousClient(apiEndPoint, context);
    }

    /**
     * Unlike invalidateApiManager, this keeps lastAccount. The next call still rebuilds because
     * apiManager is null.
     */
    public static void clear() {
    	apiManager = null;
    }

    public static ValnoRoSQLiteOpenHelper getWdSQL(){
        return wdSQL;
    }

    /**
     * Expects apiManager to be set whenever wdSQL is. Closes the manager's database and the
     * helper, then deletes the database and its ".db" and ".db-journal" files named from the
     * account name's hash code.
     */
    public static void clearWdSQL(Context context, Account activeAccount) {
        if (wdSQL != null) {
            apiManager.closeDB();
            wdSQL.close();
            context.deleteDatabase(String.valueOf(activeAccount.name.hashCode()));
            File file = new File(context.getDatabasePath(String.valueOf(activeAccount.name.hashCode())).getAbsolutePath()+".db");
            file.delete();
            file = new File(context.getDatabasePath(String.valueOf(activeAccount.name.hashCode())).getAbsolutePath()+".db-journal");
            file.delete();

            wdSQL = null;
        }

    }

    public static void invalidateApiManager() {
        apiManager = null;
        lastAccount = null;
    }

}
