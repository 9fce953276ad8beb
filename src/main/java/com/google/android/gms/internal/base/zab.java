/*
 * Receives sign-in callback transactions over Binder and reads each call's arguments from the
 * incoming Parcel. The constructor registers the interface descriptor that onTransact later
 * checks. Only transaction 8 acts on its data: it hands the response and this object, cast to
 * zact, to a new zacr, which it then posts. Transactions 3, 4, 6, 7 and 9 only read their
 * arguments but still reply with success.
 */
package com.google.android.gms.internal.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.zacr;
import com.google.android.gms.common.api.internal.zact;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

public class zab extends Binder implements IInterface {
   public zab() {
      // Attaching under this descriptor makes getInterfaceDescriptor return it, and
      // enforceInterface in onTransact compares each caller's token against it.
      this.attachInterface(this, "com.google.android.gms.signin.internal.ISignInCallbacks");
   }

   public final IBinder asBinder() {
      return this;
   }

   @Override
   public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // codes above LAST_CALL_TRANSACTION are handled by Binder itself
      if (code > 16777215) {
         // A code above the call range that Binder itself does not handle falls through to the
         // switch, matches no case and returns false.
         if (super.onTransact(code, data, reply, flags)) {
            return true;
         }
      } else {
         // Throws if the caller wrote a different interface token, so no argument is read for a
         // mismatched caller.
         data.enforceInterface(this.getInterfaceDescriptor());
      }

      // The cast runs before the switch for every code, so this object must be a zad or every
      // transaction fails here.
      com.google.android.gms.signin.internal.zad callbacks = (com.google.android.gms.signin.internal.zad)this;
      // apart from code 8, the callbacks only read their arguments
      switch(code) {
         case 3:
            ConnectionResult connectionResult = zac.zaa(data, ConnectionResult.CREATOR);
            com.google.android.gms.signin.internal.zaa signInResult = zac.zaa(data, com.google.android.gms.signin.internal.zaa.CREATOR);
            break;
         case 4:
            Status status4 = zac.zaa(data, Status.CREATOR);
            break;
         case 6:
            Status status6 = zac.zaa(data, Status.CREATOR);
            break;
         case 7:
            Status status7 = zac.zaa(data, Status.CREATOR);
            GoogleSignInAccount account = zac.zaa(data, GoogleSignInAccount.CREATOR);
            break;
         case 8:
            zak response = zac.zaa(data, zak.CREATOR);
            zact client = (zact)callbacks;
            zacr task = new zacr(client, response);
            client.zac.post(task);
            break;
         case 9:
            zag result = zac.zaa(data, zag.CREATOR);
            break;
         default:
            // Unknown codes return false without writing a reply.
            return false;
      }
      reply.writeNoException();
      return true;
   }
}
