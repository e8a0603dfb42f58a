/* Stand-in for Firebase (Google's service, which can't be had here): a path in cloud storage. Download gives the bytes back and
 * fails when the file is missing or over the size asked; delete fails when it is missing. */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public UploadTask putBytes(byte[] bytes) {
        storage.files.put(path, bytes.clone());
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(path, bytes.length)));
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes = storage.files.get(path);
        if (bytes == null) {
            return Tasks.forException(new Exception("Object does not exist at location: " + path));
        }
        if (bytes.length > maxDownloadSizeBytes) {
            return Tasks.forException(new Exception("The maximum allowed buffer size was exceeded: " + path));
        }
        return Tasks.forResult(bytes.clone());
    }

    public Task<Void> delete() {
        if (storage.files.remove(path) == null) {
            return Tasks.forException(new Exception("Object does not exist at location: " + path));
        }
        return Tasks.forResult(null);
    }
}
