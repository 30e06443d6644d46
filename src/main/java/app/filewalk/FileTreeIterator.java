/*
 * Depth-first walk over a file tree rooted at options.start, kept as a stack of nodes. The
 * constructor pushes a directory state for a directory or a FileNode for a plain file; otherwise
 * it sets state 2, so nothing is produced. computeNext pops exhausted nodes, pushes a new state
 * for each subdirectory, and stops at the first file to hand out, setting state 1 with nextFile,
 * or state 2 once the stack is empty.
 */
package app.filewalk;

import kotlin.NoWhenBranchMatchedException;

import app.iteration.AbstractWalker;

import kotlin.io.FileWalkDirection;

import java.io.File;
import java.util.ArrayDeque;

public final class FileTreeIterator extends AbstractWalker {
    public final TransformSequence options;
    public final ArrayDeque stack;

    public FileTreeIterator(TransformSequence options) {
        this.options = options;
        this.stack = new ArrayDeque();
        if (options.start.isDirectory()) {
            this.stack.push(createState(options.start));
        } else if (options.start.isFile()) {
            this.stack.push(new FileNode(options.start));
        } else {
            this.state = 2;
        }
    }

    @Override
    public final void computeNext() {
        File nextFile;
        while (true) {
            // Every pushed element, the FileNode included, must be a DirectoryNode for this cast
            // to succeed.
            DirectoryNode directoryNode = (DirectoryNode) this.stack.peek();
            if (directoryNode == null) {
                nextFile = null;
                break;
            }
            File candidate = directoryNode.nextFile();
            if (candidate == null) {
                this.stack.pop();
            } else if (candidate.equals(directoryNode.dir) || !candidate.isDirectory()) {
                nextFile = candidate;
                break;
            } else {
                // Past this depth a subdirectory is produced as it is instead of being entered.
                if (this.stack.size() >= Integer.MAX_VALUE) {
                    nextFile = candidate;
                    break;
                }
                this.stack.push(createState(candidate));
            }
        }
        if (nextFile != null) {
            this.nextFile = nextFile;
            this.state = 1;
        } else {
            this.state = 2;
        }
    }

    public final DirectoryState createState(File file) {
        FileWalkDirection walkDirection = this.options.direction;
        // FileWalkDirection lists TOP_DOWN then BOTTOM_UP, so top-down walks use FileWalkState and
        // bottom-up walks use DirectoryWalkState.
        int ordinal = walkDirection.ordinal();
        // Ordinals 0 and 1 pick the state type; any other direction throws NoWhenBranchMatchedException.
        if (ordinal == 0) {
            return new FileWalkState(this, file);
        }
        if (ordinal != 1) {
            throw new NoWhenBranchMatchedException();
        }
        return new DirectoryWalkState(this, file);
    }
}
