package app.filewalk;

import androidx.health.platform.client.proto.k_2;

import java.io.File;

public final class ManagedFileStore extends k_2 {
    public ManagedFileStore(File root, File defaultTempDir, String extension) {
        // Passes the root, default temp directory and extension to k_2 unchanged.
        super(root, defaultTempDir, extension);
    }

}
