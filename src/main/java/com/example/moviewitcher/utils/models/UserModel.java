/*
 * Maps one users document to an object and back. Firestore fills its eleven String fields through
 * the no-argument constructor and setters, with docId taken from the document id. The Parcelable
 * half writes the same eleven fields into a Parcel and reads them back in the Parcel constructor.
 * A Parcel is read by position, not by name, so writeToParcel and the constructor must list the
 * fields in the same order. A new field has to be added to both, at the same place, or every later
 * field is read into the wrong slot.
 */
package com.example.moviewitcher.utils.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.firestore.DocumentId;

/**
 * A document of the "users" collection. It is Parcelable so it can be passed as the "user_model"
 * extra.
 */
public class UserModel implements Parcelable {

    /**
     * Set from the document id on read and not written back as a field.
     */
    @DocumentId
    private String docId;

    private String email;
    private String user_name;
    private String password;
    private String pic_uri;
    private String cover_uri;
    private String one_signal_id;
    private String google_id;
    private String bio;
    private String country;
    private String birth_date;

    /**
     * Firestore's toObject needs a public no-argument constructor; removing it breaks mapping of
     * users documents.
     */
    public UserModel() {
    }

    /**
     * Reads the eleven strings in exactly the order writeToParcel writes them; readString returns
     * null for any field written as null.
     */
    protected UserModel(Parcel in) {
        docId = in.readString();
        email = in.readString();
        user_name = in.readString();
        password = in.readString();
        pic_uri = in.readString();
        cover_uri = in.readString();
        one_signal_id = in.readString();
        google_id = in.readString();
        bio = in.readString();
        country = in.readString();
        birth_date = in.readString();
    }

    /**
     * Android finds this through the public static field named CREATOR; renaming it breaks
     * unparcelling.
     */
    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors are stored in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must mirror the Parcel constructor; writeString accepts null, so unset fields
        // round-trip as null.
        dest.writeString(docId);
        dest.writeString(email);
        dest.writeString(user_name);
        dest.writeString(password);
        dest.writeString(pic_uri);
        dest.writeString(cover_uri);
        dest.writeString(one_signal_id);
        dest.writeString(google_id);
        dest.writeString(bio);
        dest.writeString(country);
        dest.writeString(birth_date);
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPic_uri() {
        return pic_uri;
    }

    public void setPic_uri(String pic_uri) {
        this.pic_uri = pic_uri;
    }

    public String getCover_uri() {
        return cover_uri;
    }

    public void setCover_uri(String cover_uri) {
        this.cover_uri = cover_uri;
    }

    public String getOne_signal_id() {
        return one_signal_id;
    }

    public void setOne_signal_id(String one_signal_id) {
        this.one_signal_id = one_signal_id;
    }

    public String getGoogle_id() {
        return google_id;
    }

    public void setGoogle_id(String google_id) {
        this.google_id = google_id;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getBirth_date() {
        return birth_date;
    }

    public void setBirth_date(String birth_date) {
        this.birth_date = birth_date;
    }
}
