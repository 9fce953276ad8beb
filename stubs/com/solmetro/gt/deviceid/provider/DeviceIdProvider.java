// Stand-in for the container library's DeviceIdProvider: the binder interface through which a container app hands
// its device id to another (the shape of an AIDL interface: Stub on the serving side, proxy on the client side).
package com.solmetro.gt.deviceid.provider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeviceIdProvider extends IInterface {
    String DESCRIPTOR = "com.solmetro.gt.deviceid.provider.DeviceIdProvider";

    BBDDeviceIDObject getDeviceId() throws RemoteException;

    abstract class Stub extends Binder implements DeviceIdProvider {
        static final int TRANSACTION_getDeviceId = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static DeviceIdProvider asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof DeviceIdProvider) {
                return (DeviceIdProvider) local;
            }
            return new DeviceIdProvider() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }

                @Override
                public BBDDeviceIDObject getDeviceId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(TRANSACTION_getDeviceId, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? BBDDeviceIDObject.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_getDeviceId) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            BBDDeviceIDObject result = getDeviceId();
            reply.writeNoException();
            if (result == null) {
                reply.writeInt(0);
            } else {
                reply.writeInt(1);
                result.writeToParcel(reply, 0);
            }
            return true;
        }
    }
}
