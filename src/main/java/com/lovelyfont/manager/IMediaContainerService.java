/*
 * Declares the binder interface for reaching the font-container service, together with both ends
 * of the transport. Stub is the service-side Binder: it unpacks each transaction and calls the
 * matching method. Proxy is the client side: it packs the arguments into a Parcel and sends them
 * through the remote binder. asInterface returns the local object when the service runs in the
 * same process and a Proxy otherwise. Every call writes the interface token, then its arguments in
 * declaration order, and the Stub reads them back in that order. Each reply holds an exception
 * status followed by one int result.
 */
package com.lovelyfont.manager;

/**
 * Binder contract of the device's font-container app (com.lovelyfont.defcontainer, service
 * com.lovelyfont.manager.DefaultContainerService). Both sides must use the same descriptor and
 * transaction codes. Every call returns 0 on success.
 */
public interface IMediaContainerService extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.lovelyfont.manager
            .IMediaContainerService {
        /**
         * Every Proxy call writes this as its interface token, and enforceInterface checks it in
         * onTransact. If the two sides use different descriptors, every call is rejected.
         */
        private static final java.lang.String DESCRIPTOR = "com.lovelyfont.manager.IMediaContainerService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the
            // object itself and asInterface can skip the proxy within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.lovelyfont.manager.IMediaContainerService interface,
         * generating a proxy if needed.
         */
        public static com.lovelyfont.manager.IMediaContainerService asInterface(android.os.IBinder obj) {
            // A null binder gives a null interface rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns non-null only when the binder lives in this process and
            // was attached under DESCRIPTOR. Calls then go straight to the object with no
            // parceling.
            android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.lovelyfont.manager.IMediaContainerService))) {
                return ((com.lovelyfont.manager.IMediaContainerService) iin);
            }
            // Otherwise the binder is remote, and every method call becomes a transact through
            // Proxy.
            return new com.lovelyfont.manager.IMediaContainerService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws
                android.os.RemoteException {
            // The transaction code picks the method. Unknown codes fall through to
            // Binder.onTransact, which handles the standard system codes and returns false for the
            // rest.
            switch (code) {
                // This is a query for the descriptor itself, so it carries no token to check and
                // returns the descriptor at once.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_copyZalvoVexFile: {
                    // enforceInterface throws a SecurityException for a parcel whose token is not
                    // DESCRIPTOR, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order Proxy.copyZalvoVexFile writes them: id,
                    // srcPath, destPath. Reordering either side shifts every value into the wrong
                    // parameter.
                    long _arg0 = data.readLong();
                    java.lang.String _arg1 = data.readString();
                    java.lang.String _arg2 = data.readString();
                    int _result = this.copyZalvoVexFile(_arg0, _arg1, _arg2);
                    // writeNoException must precede the int, because Proxy calls readException
                    // before readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_useFont: {
                    data.enforceInterface(DESCRIPTOR);
                    // The single path string is the only argument, matching Proxy.useFont.
                    java.lang.String _arg0 = data.readString();
                    int _result = this.useFont(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_useFontEmoji: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0 = data.readString();
                    int _result = this.useFontEmoji(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_handleFontCommand: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads id then command, two values, matching Proxy.handleFontCommand.
                    long _arg0 = data.readLong();
                    java.lang.String _arg1 = data.readString();
                    int _result = this.handleFontCommand(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_handleFontCommandDest: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads id, command, destPath: the same shape as copyZalvoVexFile, but with a
                    // command in place of the source path.
                    long _arg0 = data.readLong();
                    java.lang.String _arg1 = data.readString();
                    java.lang.String _arg2 = data.readString();
                    int _result = this.handleFontCommandDest(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_handleFontCommandSrcDest: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    // Reads four values in the order id, command, srcPath, destPath, matching
                    // Proxy.handleFontCommandSrcDest.
                    java.lang.String _arg1 = data.readString();
                    java.lang.String _arg2 = data.readString();
                    java.lang.String _arg3 = data.readString();
                    int _result = this.handleFontCommandSrcDest(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Any code not handled above, including codes from a newer client, goes to the base
            // class.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.lovelyfont.manager.IMediaContainerService {
            /**
             * The remote binder that every call is sent through; asBinder returns it as well.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int copyZalvoVexFile(long id, java.lang.String srcPath, java.lang.String destPath) throws android.os.RemoteException {
                // Both parcels come from the shared pool, and the finally block gives them back
                // even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    // The token has to be written first, because the Stub checks it before reading
                    // any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(id);
                    _data.writeString(srcPath);
                    _data.writeString(destPath);
                    // Flags 0 makes this a blocking two-way call, so the calling thread waits
                    // until the service has replied.
                    mRemote.transact(Stub.TRANSACTION_copyZalvoVexFile, _data, _reply, 0);
                    // readException rethrows an exception that the service wrote into the reply.
                    // Only when none was written is the int result read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int useFont(java.lang.String path) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    // Same token, transact and reply order as copyZalvoVexFile, with the path as
                    // the only argument.
                    mRemote.transact(Stub.TRANSACTION_useFont, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int useFontEmoji(java.lang.String path) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    // Only the transaction code separates this call from useFont; the parcel
                    // contents are identical.
                    mRemote.transact(Stub.TRANSACTION_useFontEmoji, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int handleFontCommand(long id, java.lang.String command) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(id);
                    _data.writeString(command);
                    // id and command are written in the order the Stub reads them.
                    mRemote.transact(Stub.TRANSACTION_handleFontCommand, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int handleFontCommandDest(long id, java.lang.String command, java.lang.String destPath) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(id);
                    _data.writeString(command);
                    _data.writeString(destPath);
                    // Sent as id, command, destPath; the Stub reads the same order under
                    // TRANSACTION_handleFontCommandDest.
                    mRemote.transact(Stub.TRANSACTION_handleFontCommandDest, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int handleFontCommandSrcDest(long id, java.lang.String command, java.lang.String srcPath, java.lang.String destPath) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(id);
                    _data.writeString(command);
                    _data.writeString(srcPath);
                    _data.writeString(destPath);
                    // Four values go out, so all four must be read back in order by the Stub
                    // before it writes its reply.
                    mRemote.transact(Stub.TRANSACTION_handleFontCommandSrcDest, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and follow the method order. The service must use
         * the same numbers, so a new method goes at the end to leave existing codes unchanged.
         */
        static final int TRANSACTION_copyZalvoVexFile = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_useFont = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_useFontEmoji = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_handleFontCommand = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_handleFontCommandDest = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_handleFontCommandSrcDest = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    }

    /**
     * Copies srcPath to destPath for the caller.
     */
    public int copyZalvoVexFile(long id, java.lang.String srcPath, java.lang.String destPath) throws android.os.RemoteException;

    /**
     * Applies the font file at path as the system font.
     */
    public int useFont(java.lang.String path) throws android.os.RemoteException;

    /**
     * Applies the font file at path as the emoji font.
     */
    public int useFontEmoji(java.lang.String path) throws android.os.RemoteException;

    /**
     * Runs a font command.
     */
    public int handleFontCommand(long id, java.lang.String command) throws android.os.RemoteException;

    /**
     * Runs a font command on destPath.
     */
    public int handleFontCommandDest(long id, java.lang.String command, java.lang.String destPath) throws android.os.RemoteException;

    /**
     * Runs a font command from srcPath to destPath.
     */
    public int handleFontCommandSrcDest(long id, java.lang.String command, java.lang.String srcPath, java.lang.String destPath) throws android.os.RemoteException;

}
