/*
 * Server-side Binder dispatch for a four-command music control interface. MusicManagerStub
 * receives incoming transactions, checks the interface token, and calls the matching abstract
 * play, pause, resume or stop method that a concrete subclass supplies. No command takes arguments
 * or returns a value, so each reply holds only the success header.
 */
package com.ixtafen.tic_tac_toe.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MusicManager extends IInterface {
    void play();
    void pause();
    void resume();
    void stop();

    abstract class MusicManagerStub extends Binder implements MusicManager {
        private static final String DESCRIPTION = "com.ixtafen.tic_tac_toe.aidl.IMusicManager";
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION in the order play, pause, resume,
         * stop. Any caller must send these same codes, so reordering them changes which method
         * runs.
         */
        private static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 1;
        private static final int TRANSACTION_resume = IBinder.FIRST_CALL_TRANSACTION + 2;
        private static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 3;

        public MusicManagerStub() {
            // Registering the descriptor lets queryLocalInterface return this object directly to
            // callers in the same process.
            attachInterface(this, DESCRIPTION);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTION);
                    return true;
                case TRANSACTION_play:
                    // enforceInterface throws SecurityException when the parcel's token is not
                    // DESCRIPTION, so a mismatched call never reaches play().
                    data.enforceInterface(DESCRIPTION);
                    play();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pause:
                    data.enforceInterface(DESCRIPTION);
                    pause();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_resume:
                    data.enforceInterface(DESCRIPTION);
                    resume();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stop:
                    data.enforceInterface(DESCRIPTION);
                    stop();
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
