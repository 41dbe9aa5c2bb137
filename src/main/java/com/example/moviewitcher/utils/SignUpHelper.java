package com.example.moviewitcher.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.example.moviewitcher.utils.models.UserModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.onesignal.OneSignal;

public class SignUpHelper {

    private onSignUpHelper listener;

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
                }
            }
        });

    }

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
                }
            }
        });

    }

    public void uploadUserData(String email, String user_name, String password, String pic_url, String googleId) {
        final UserModel userModel = new UserModel();
        userModel.setEmail(email);
        userModel.setUser_name(user_name);
        userModel.setPassword(password);
        userModel.setPic_uri(pic_url);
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
