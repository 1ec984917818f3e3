package d.e.l0;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for the Facebook SDK's LoginClient (obfuscated name): the login request code, request and result codes. */
public class o {
    /** The login's request code: the SDK's request-code offset. */
    public static int i() {
        return d.e.m.j;
    }

    /** Stand-in for LoginClient.Request: behaviour, permissions, audience, auth type, app id, auth id. */
    public static class d_2 implements Parcelable {
        public final int b_4;
        public final Set<String> c;
        public final c_2 d_4;
        public final String e;
        public final String a;
        public final String f;
        public boolean g;

        public d_2(int loginBehavior, Set<String> permissions, c_2 audience, String authType, String applicationId, String authId) {
            this.b_4 = loginBehavior;
            this.c = permissions;
            this.d_4 = audience;
            this.e = authType;
            this.a = applicationId;
            this.f = authId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(b_4);
            out.writeStringList(new ArrayList<>(c));
            out.writeString(d_4.name());
            out.writeString(e);
            out.writeString(a);
            out.writeString(f);
            out.writeInt(g ? 1 : 0);
        }

        public static final Creator<d_2> CREATOR = new Creator<d_2>() {
            @Override
            public d_2 createFromParcel(Parcel in) {
                int behavior = in.readInt();
                ArrayList<String> permissions = new ArrayList<>();
                in.readStringList(permissions);
                d_2 request = new d_2(behavior, new HashSet<>(permissions), c_2.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
                request.g = in.readInt() == 1;
                return request;
            }

            @Override
            public d_2[] newArray(int size) {
                return new d_2[size];
            }
        };
    }

    /** Stand-in for LoginClient.Result; b_2 is its Code. */
    public static class e_2 {
        public enum b_2 {
            SUCCESS, CANCEL, ERROR
        }
    }
}
