import java.io.IOException;

/**
 * A file system that the browsers and the downloader work through. Files are reached by handles
 * that openFile gives out.
 */
public abstract class FileSystemBase {
    public abstract int openFile(String name, int mode) throws IOException;

    public abstract void closeFile(int fd) throws IOException;

    public abstract int fileSize(int fd) throws IOException;

    public abstract int readFile(int fd, byte [] data, int offset, int len) throws IOException;

    public abstract void writeFile(int fd, byte [] data, int len) throws IOException;

    public abstract String [] listFiles(String pathname);

    public abstract void deleteFile(String name) throws IOException;
}
