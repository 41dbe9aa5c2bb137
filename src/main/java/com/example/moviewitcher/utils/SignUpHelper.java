/*
 * Signs users up and looks them up in the Firestore "users" collection, and reports results
 * asynchronously through an onSignUpHelper listener. setOnSignUpHelper must be called first,
 * because every Firestore callback calls the listener. Lookups count a user as existing only when
 * exactly one document matches. A failed query is reported through onUploadUserData(null, false),
 * not onCheckUserExist. New accounts store a PBKDF2 hash in place of the password, and
 * passwordMatches checks a typed password against either that format or a plain stored value.
 * saveUserDataInPref caches the signed-in profile in SharedPrefHelper.
 */
package com.example.moviewitcher.utils;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.example.moviewitcher.utils.models.UserModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.onesignal.OneSignal;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class SignUpHelper {

    /**
     * Iteration count written into every new hash. Existing hashes keep their own count, so
     * changing this only affects accounts created later.
     */
    private static final int PASSWORD_HASH_ITERATIONS = 100000;

    private onSignUpHelper listener;

    /**
     * Zero matches and more than one match both report onCheckUserExist(false, null); only a
     * single match is converted to a UserModel.
     */
    public void checkUserIfExist(String fieldName, String value) {
        FirebaseFirestore.getInstance().collection("users").whereEqualTo(fieldName, value).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    if (task.getResult().size() == 1) {
                        listener.onCheckUserExist(true, task.getResult().getDocuments().get(0).toObject(UserModel.class));
                    } else {
                        listener.onCheckUserExist(false, null);
                    }
                } else {
                    listener.onUploadUserData(null, false);
                }
            }
        });

    }

    /**
     * A Google sign-in is matched by google_id first. When not exactly one document matches, the
     * search is repeated by email through checkUserIfExist, so that method's listener rules then
     * apply.
     */
    public void checkUserIfExistWithGoogleId(String googleId, final String email) {
        FirebaseFirestore.getInstance().collection("users").whereEqualTo("google_id", googleId).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    if (task.getResult().size() == 1) {
                        listener.onCheckUserExist(true, task.getResult().getDocuments().get(0).toObject(UserModel.class));
                    } else {
                        checkUserIfExist("email", email);
                    }
                } else {
                    listener.onUploadUserData(null, false);
                }
            }
        });

    }

    /**
     * Builds the user document, adds it under a Firestore-generated id and reports the saved model
     * with that id filled in.
     */
    public void uploadUserData(String email, String user_name, String password, String pic_url, String googleId) {
        final UserModel userModel = new UserModel();
        userModel.setEmail(email);
        userModel.setUser_name(user_name);
        // A null password is stored as null, and any other password is stored only as its hash.
        userModel.setPassword(password == null ? null : hashPassword(password));
        userModel.setPic_uri(pic_url);
        // The OneSignal id is recorded only when OneSignal has device state available; otherwise
        // the field stays unset.
        if (OneSignal.getDeviceState() != null) {
            userModel.setOne_signal_id(OneSignal.getDeviceState().getUserId());
        }
        if (googleId != null) {
            userModel.setGoogle_id(googleId);
        }
        FirebaseFirestore.getInstance().collection("users").add(userModel).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
            @Override
            public void onComplete(@NonNull Task<DocumentReference> task) {
                if (task.isSuccessful()) {
                    if (task.getResult() != null) {
                        userModel.setDocId(task.getResult().getId());
                        listener.onUploadUserData(userModel, true);
                    }
                } else {
                    listener.onUploadUserData(null, false);
                }
            }
        });

    }

    /** A salted hash of the password, stored in its place: "pbkdf2$iterations$salt$hash". */
    private static String hashPassword(String password) {
        // A fresh random salt of 16 bytes per password makes equal passwords produce different
        // stored strings.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return hashPassword(password, salt, PASSWORD_HASH_ITERATIONS);
    }

    /**
     * Derives a 256-bit (32-byte) key with PBKDF2-HMAC-SHA1. With 100000 iterations the result
     * looks like "pbkdf2$100000$" followed by the 24-character Base64 salt, "$", and the
     * 44-character Base64 hash. Base64 never produces "$", so the separators stay unambiguous.
     */
    private static String hashPassword(String password, byte[] salt, int iterations) {
        try {
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, iterations, 256)).getEncoded();
            return "pbkdf2$" + iterations + "$" + Base64.encodeToString(salt, Base64.NO_WRAP) + "$" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the typed password matches the stored one; accounts made before hashing hold it as typed. */
    public static boolean passwordMatches(String password, String stored) {
        // A stored value that does not split into four parts starting with "pbkdf2" is treated as
        // a plain-text password and compared directly.
        String[] parts = stored.split("\\$");
        if (parts.length != 4 || !parts[0].equals("pbkdf2")) {
            return stored.equals(password);
        }
        // Rehashes the typed password with the stored salt and iteration count, so the result
        // equals the stored string exactly when the password is the same.
        String hashed = hashPassword(password, Base64.decode(parts[2], Base64.NO_WRAP), Integer.parseInt(parts[1]));
        // MessageDigest.isEqual compares all the bytes regardless of where the first difference
        // is.
        return MessageDigest.isEqual(hashed.getBytes(), stored.getBytes());
    }

    /**
     * Marks the user as logged in and caches the id, name, picture and OneSignal id;
     * deleteUserDataFromPref removes these same keys on sign-out.
     */
    public static void saveUserDataInPref(Context context, UserModel userModel) {
        SharedPrefHelper.saveBooleanData(context, SharedPrefHelper.logged_in, true);
        SharedPrefHelper.saveStringData(context, SharedPrefHelper.user_doc_id, userModel.getDocId());
        SharedPrefHelper.saveStringData(context, SharedPrefHelper.user_name, userModel.getUser_name());
        SharedPrefHelper.saveStringData(context, SharedPrefHelper.pic_uri, userModel.getPic_uri());
        SharedPrefHelper.saveStringData(context, SharedPrefHelper.one_signal_id, userModel.getOne_signal_id());
    }

    public void setOnSignUpHelper(onSignUpHelper mListener) {
        listener = mListener;
    }

    public interface onSignUpHelper {
        void onCheckUserExist(boolean exist, UserModel userModel);

        void onUploadUserData(UserModel userModel, boolean success);
    }


}
