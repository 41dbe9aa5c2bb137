// Stand-in for Firebase's StorageReference (in-memory, for running the app here): a path inside
// the local storage folder (see FirebaseStorage).
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.startsWith("/") ? pathString.substring(1) : pathString;
        return new StorageReference(path.isEmpty() ? child : path + "/" + child);
    }

    /**
     * Copies the bytes of uri into the local folder at this path. file: Uris are read directly,
     * others through the ContentResolver of the FirebaseApp context.
     */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        try {
            File target = file();
            target.getParentFile().mkdirs();
            InputStream in = "file".equals(uri.getScheme())
                    ? new FileInputStream(uri.getPath())
                    : FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new FileNotFoundException("Cannot open " + uri);
            }
            try (InputStream input = in; OutputStream output = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            }
            task.finish(null);
        } catch (IOException e) {
            task.finish(e);
        }
        return task;
    }

    /** The file: Uri of the stored file; fails if nothing was uploaded to this path. */
    public Task<Uri> getDownloadUrl() {
        final File file = file();
        final TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (file.isFile()) {
                    source.setResult(Uri.fromFile(file));
                } else {
                    source.setException(new FileNotFoundException("Object does not exist at location: " + path));
                }
            }
        });
        return source.getTask();
    }

    private File file() {
        return new File(FirebaseStorage.folder(), path);
    }
}
