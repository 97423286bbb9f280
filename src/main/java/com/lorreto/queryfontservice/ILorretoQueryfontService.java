package com.lorreto.queryfontservice;

/**
 * Binder contract for querying locally stored fonts from another process. Both sides must use the
 * same descriptor and transaction codes.
 */
public interface ILorretoQueryfontService extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.lorreto.queryfontservice
            .ILorretoQueryfontService {
        /**
         * The proxy writes this token and onTransact checks it. A mismatch on either side breaks
         * every call.
         */
        private static final java.lang.String DESCRIPTOR =
                "com.lorreto.queryfontservice"
                        + ".ILorretoQueryfontService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an
         * com.lorreto.queryfontservice.ILorretoQueryfontService interface,
         * generating a proxy if needed.
         */
        public static com.lorreto.queryfontservice.ILorretoQueryfontService
        asInterface(android
                .os.IBinder obj) {
            // In the same process this returns the stub itself, so calls skip parceling. Otherwise
            // it wraps the binder in a Proxy.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.lorreto.queryfontservice.ILorretoQueryfontService))) {
                return ((com.lorreto.queryfontservice.ILorretoQueryfontService) iin);
            }
            return new com.lorreto.queryfontservice.ILorretoQueryfontService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws
                android
                        .os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers a descriptor query from the framework with this interface's name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_queryFont: {
                    // Throws SecurityException when the caller's token differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Reads must mirror the proxy's writes: token first, then the query string.
                    _arg0 = data.readString();

                    java.util.List<java.lang.String> _result = this.queryFont(_arg0);
                    // The no-exception header comes before the list, because the proxy calls
                    // readException before reading the list.
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.lorreto.queryfontservice.ILorretoQueryfontService {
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

            /**
             * 查询字体列表
             *
             * @param query  查询字符串
             * @return 返回存于本地的字体列表
             */
            @Override
            public java.util.List<java.lang.String> queryFont(java.lang.String query) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<java.lang.String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(query);
                    // Flag 0 makes this a synchronous call that blocks the caller until the
                    // service replies.
                    mRemote.transact(Stub.TRANSACTION_queryFont, _data, _reply, 0);
                    // Rethrows on this side any exception the service wrote into the reply.
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when the call
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * The first call code. Any method added later needs the next code on both sides, and the
         * switch cases must match it.
         */
        static final int TRANSACTION_queryFont = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    /**
     * 查询字体列表
     *
     * @param query  查询字符串
     * @return 返回存于本地的字体列表
     */
    public java.util.List<java.lang.String> queryFont(java.lang.String query) throws android.os.RemoteException;
}
