/*
 * Carries what a caller hands to an SDK screen through an intent. Plain fields are parcelled,
 * while the callback object stays in a static registry keyed by an int id that the parcel carries.
 * Constructing any BaseData subclass registers its callback under the next id. A screen calls
 * hold() when it starts showing the payload and release() when it is gone, and countHolders drops
 * the registry entry once the holder count falls to zero. Each subclass writes its fields after
 * the id, and its Parcel constructor must read them back in that same order.
 */
package com.netease.mpay.oversea.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.netease.mpay.oversea.FeedbackCallback;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.PaymentCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.login.LoginMode;

/**
 * What a caller hands to an SDK screen through the intent. Callbacks cannot be parcelled: they
 * stay in a registry here, while a screen holds them, and the payload carries their id.
 */
public class TransmissionData {
    /**
     * Callbacks by id. lookup returns null for an id that was never put or has been removed.
     */
    private static final SparseArray<Object> CALLBACKS = new SparseArray<>();
    /**
     * Holder count per id. A missing key reads as zero in countHolders.
     */
    private static final SparseIntArray HOLDERS = new SparseIntArray();
    /**
     * Ids start at 1 because 0 is the answer for a null callback.
     */
    private static int nextId = 1;

    /**
     * A null callback registers nothing and returns 0. Nothing is ever put under 0, so lookup(0),
     * and with it getCallback(), returns null.
     */
    private static synchronized int register(Object callback) {
        if (callback == null) {
            return 0;
        }
        CALLBACKS.put(nextId, callback);
        return nextId++;
    }

    private static synchronized Object lookup(int id) {
        return CALLBACKS.get(id);
    }

    /** The last of the screens that held a callback lets go of it. */
    private static synchronized void countHolders(int id, int change) {
        // Example: two screens hold id 5, so the count goes 1 and then 2. The first release leaves
        // 1; the second reaches 0 and removes both the count and the callback. A release with no
        // hold before it gives 0 - 1 = -1 and removes the callback at once.
        int holders = HOLDERS.get(id) + change;
        if (holders > 0) {
            HOLDERS.put(id, holders);
        } else {
            HOLDERS.delete(id);
            CALLBACKS.remove(id);
        }
    }

    public abstract static class BaseData implements Parcelable {
        /**
         * Every copy parcelled from this instance keeps this id, so all screens opened with it
         * share one callback.
         */
        protected final int callbackId;

        /**
         * Registers at construction, before any screen holds it. Only countHolders removes
         * entries, so a payload no screen ever holds and releases leaves its callback in the
         * registry.
         */
        protected BaseData(Object callback) {
            callbackId = register(callback);
        }

        /**
         * Reads the id first, matching writeToParcel; subclass constructors read their own fields
         * after it.
         */
        protected BaseData(Parcel in) {
            callbackId = in.readInt();
        }

        protected Object callback() {
            return lookup(callbackId);
        }

        /** A screen showing this data holds its callback until it is gone for good. */
        public void hold() {
            countHolders(callbackId, 1);
        }

        /**
         * Must pair with one hold; countHolders shows what an unmatched release does.
         */
        public void release() {
            countHolders(callbackId, -1);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(callbackId);
        }
    }

    public static class LoginData extends BaseData {
        public LoginMode loginMode;
        public String account;
        /** The web page a login shows (web and migrate-code logins). */
        public String url;
        public String token;
        /** What a bind prompt told the player. */
        public String tips;

        /**
         * The other LoginData constructors chain through this one, so each registers its callback
         * exactly once.
         */
        public LoginData(LoginMode loginMode, MpayLoginCallback callback) {
            super(callback);
            this.loginMode = loginMode;
            // no account of the caller's own: the pages work on the stored login
            this.account = "";
        }

        public LoginData(LoginMode loginMode, String tips, MpayLoginCallback callback) {
            this(loginMode, callback);
            this.tips = tips;
        }

        public LoginData(LoginMode loginMode, String url, String token, MpayLoginCallback callback) {
            this(loginMode, callback);
            this.url = url;
            this.token = token;
        }

        LoginData(Parcel in) {
            super(in);
            int mode = in.readInt();
            // -1 stands for a null mode, as writeToParcel writes it. Any other value is an enum
            // ordinal, so a parcel reads correctly only against the same LoginMode constant order.
            loginMode = mode < 0 ? null : LoginMode.values()[mode];
            account = in.readString();
            url = in.readString();
            token = in.readString();
            tips = in.readString();
        }

        /**
         * Null when no callback was given, or once the last holder has released the id.
         */
        public MpayLoginCallback getCallback() {
            return (MpayLoginCallback) callback();
        }

        public String getAccount() {
            return account;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The order here must match LoginData(Parcel): id, mode, account, url, token, tips.
            dest.writeInt(loginMode == null ? -1 : loginMode.ordinal());
            dest.writeString(account);
            dest.writeString(url);
            dest.writeString(token);
            dest.writeString(tips);
        }

        public static final Creator<LoginData> CREATOR = new Creator<LoginData>() {
            public LoginData createFromParcel(Parcel in) {
                return new LoginData(in);
            }

            public LoginData[] newArray(int size) {
                return new LoginData[size];
            }
        };
    }

    /**
     * Only the callback id travels in the parcel, so the inherited writeToParcel is enough;
     * ApiLoginData works the same way.
     */
    public static class FeedbackData extends BaseData {
        public FeedbackData(FeedbackCallback callback) {
            super(callback);
        }

        FeedbackData(Parcel in) {
            super(in);
        }

        public FeedbackCallback getCallback() {
            return (FeedbackCallback) callback();
        }

        public static final Creator<FeedbackData> CREATOR = new Creator<FeedbackData>() {
            public FeedbackData createFromParcel(Parcel in) {
                return new FeedbackData(in);
            }

            public FeedbackData[] newArray(int size) {
                return new FeedbackData[size];
            }
        };
    }

    /**
     * The url is written after the id and read back in that order.
     */
    public static class PaymentWebData extends BaseData {
        public final String url;

        public PaymentWebData(String url, PaymentCallback callback) {
            super(callback);
            this.url = url;
        }

        PaymentWebData(Parcel in) {
            super(in);
            url = in.readString();
        }

        public PaymentCallback getCallback() {
            return (PaymentCallback) callback();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(url);
        }

        public static final Creator<PaymentWebData> CREATOR = new Creator<PaymentWebData>() {
            public PaymentWebData createFromParcel(Parcel in) {
                return new PaymentWebData(in);
            }

            public PaymentWebData[] newArray(int size) {
                return new PaymentWebData[size];
            }
        };
    }

    public static class ApiLoginData extends BaseData {
        public ApiLoginData(SyncApiAuthCallback callback) {
            super(callback);
        }

        ApiLoginData(Parcel in) {
            super(in);
        }

        public SyncApiAuthCallback getCallback() {
            return (SyncApiAuthCallback) callback();
        }

        public static final Creator<ApiLoginData> CREATOR = new Creator<ApiLoginData>() {
            public ApiLoginData createFromParcel(Parcel in) {
                return new ApiLoginData(in);
            }

            public ApiLoginData[] newArray(int size) {
                return new ApiLoginData[size];
            }
        };
    }

    public static class VerifyWebData extends BaseData {
        public final String url;

        public VerifyWebData(String url, WebVerifier.VerifyCallback callback) {
            super(callback);
            this.url = url;
        }

        VerifyWebData(Parcel in) {
            super(in);
            url = in.readString();
        }

        public WebVerifier.VerifyCallback getCallback() {
            return (WebVerifier.VerifyCallback) callback();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(url);
        }

        public static final Creator<VerifyWebData> CREATOR = new Creator<VerifyWebData>() {
            public VerifyWebData createFromParcel(Parcel in) {
                return new VerifyWebData(in);
            }

            public VerifyWebData[] newArray(int size) {
                return new VerifyWebData[size];
            }
        };
    }
}
