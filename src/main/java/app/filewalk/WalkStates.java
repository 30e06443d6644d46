package app.filewalk;

import kotlin.io.FileWalkDirection;

import java.io.File;

/** A walk over a file tree: where it starts, and whether a directory comes before or after its entries. */
final class TransformSequence {
    final File start;
    final FileWalkDirection direction;

    TransformSequence(File start, FileWalkDirection direction) {
        this.start = start;
        this.direction = direction;
    }
}

/** One level of the walk: a directory (or a single file) and the files it still has to hand out. */
abstract class DirectoryNode {
    final File dir;

    DirectoryNode(File dir) {
        this.dir = dir;
    }

    /** The next file of this level, or null when it has none left. */
    abstract File nextFile();
}

/** A start that is a plain file: handed out once. */
final class FileNode extends DirectoryNode {
    private boolean visited;

    FileNode(File file) {
        super(file);
    }

    @Override
    File nextFile() {
        if (visited) return null;
        visited = true;
        return dir;
    }
}

abstract class DirectoryState extends DirectoryNode {
    DirectoryState(File dir) {
        super(dir);
    }
}

/** Top down: the directory itself, then each of its entries. An unreadable directory has none. */
final class FileWalkState extends DirectoryState {
    private boolean dirVisited;
    private File[] entries;
    private int index;

    FileWalkState(FileTreeIterator walker, File dir) {
        super(dir);
    }

    @Override
    File nextFile() {
        if (!dirVisited) {
            dirVisited = true;
            return dir;
        }
        if (entries == null) {
            entries = dir.listFiles();
            if (entries == null) return null;
        }
        return index < entries.length ? entries[index++] : null;
    }
}

/** Bottom up: each entry of the directory, then the directory itself. */
final class DirectoryWalkState extends DirectoryState {
    private File[] entries;
    private int index;
    private boolean dirVisited;

    DirectoryWalkState(FileTreeIterator walker, File dir) {
        super(dir);
    }

    @Override
    File nextFile() {
        if (entries == null) {
            entries = dir.listFiles();
            if (entries == null) entries = new File[0];
        }
        if (index < entries.length) return entries[index++];
        if (dirVisited) return null;
        dirVisited = true;
        return dir;
    }
}
