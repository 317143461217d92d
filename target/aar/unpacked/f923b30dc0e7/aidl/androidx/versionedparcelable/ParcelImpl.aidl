package androidx.versionedparcelable;

parcelable ParcelImpl;
