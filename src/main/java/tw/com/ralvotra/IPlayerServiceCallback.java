/*
 * Binder interface for a one-way callback that carries a single long time value across processes.
 * The receiver extends Stub and implements timeChanged. The sender calls asInterface on the
 * IBinder it holds; in the same process that returns the Stub itself, and in another process it
 * returns a Proxy. The Proxy writes an interface token and the long into a Parcel, and
 * Stub.onTransact checks the token, reads the long and calls timeChanged.
 */
package tw.com.ralvotra;

import android.os.IBinder;

/**
 * Callback used to report time changes for updating the UI.
 *
 */
public interface IPlayerServiceCallback extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public abstract static class Stub extends android.os.Binder implements tw.com.ralvotra.IPlayerServiceCallback
    {
        /**
         * Both sides must use this same string, because the proxy writes it as a token and
         * onTransact enforces it.
         */
        private static final java.lang.String DESCRIPTOR = "tw.com.ralvotra.IPlayerServiceCallback";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registers this object so that queryLocalInterface in the same process returns it
            // directly.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an tw.com.ralvotra.IPlayerServiceCallback interface,
         * generating a proxy if needed.
         */
        public static tw.com.ralvotra.IPlayerServiceCallback asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // Non-null only when the binder lives in this process, so local calls skip parcelling.
            android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof tw.com.ralvotra.IPlayerServiceCallback))) {
                return ((tw.com.ralvotra.IPlayerServiceCallback)iin);
            }
            return new tw.com.ralvotra.IPlayerServiceCallback.Stub.Proxy(obj);
        }
        public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                // Answers the standard descriptor query with the interface name.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_timeChanged:
                {
                    // Rejects parcels with a different token, then reads the long in the same
                    // order the proxy wrote it.
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    _arg0 = data.readLong();
                    this.timeChanged(_arg0);
                    // Nothing is written to reply, because calls arrive one-way.
                    return true;
                }
            }
            // Unknown codes go to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }
        private static class Proxy implements tw.com.ralvotra.IPlayerServiceCallback
        {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            
            @Override
            public void timeChanged(long time) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(time);
                    // FLAG_ONEWAY returns without waiting for the receiver, so no reply Parcel is
                    // used and exceptions on the receiving side do not reach this caller.
                    mRemote.transact(Stub.TRANSACTION_timeChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    // The Parcel is given back to the pool even if transact throws.
                    _data.recycle();
                }
            }
        }
        
        /**
         * The only call code, offset from the first code that the framework leaves to user
         * transactions.
         */
        static final int TRANSACTION_timeChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }
    
    /**
     * Called when the time has changed.
     * 
     * @param time
     */
    public void timeChanged(long time) throws android.os.RemoteException;
}
