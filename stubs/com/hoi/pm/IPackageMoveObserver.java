package com.hoi.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the old platform's hidden android.content.pm.IPackageMoveObserver, whose
 * packageMoved(String, int) callback SDK 35 no longer has. SoftwareFrag's movePackage call hands
 * one of these to the package manager, which reports the move's result through packageMoved.
 */
public interface IPackageMoveObserver extends IInterface {

    void packageMoved(String packageName, int returnCode) throws RemoteException;

    abstract class Stub extends Binder implements IPackageMoveObserver {
        public IBinder asBinder() {
            return this;
        }
    }
}
