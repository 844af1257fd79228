/*
 * Runs remote file operations over SFTP with JSch: listing a folder, creating a folder, uploading,
 * downloading, deleting, zipping and fetching a preview file. Each public operation opens a fresh
 * session and channel with the stored user and password, does its work, and disconnects the
 * session in a finally block, so no connection is shared between calls. Progress and results go to
 * the registered listeners as Transport event objects, on the thread that runs the operation.
 * Download, delete and zip first walk the selected entries into an ordered map of remote to
 * relative paths, plus a map of file sizes that tells files from folders.
 */
package com.cyritra.gpuuploadervn.Service;

import com.cyritra.gpuuploadervn.Helper.ZoneConfigHelper;
import com.cyritra.gpuuploadervn.Home.HomeController;
import com.cyritra.gpuuploadervn.Model.FileType;
import com.cyritra.gpuuploadervn.Model.IrenderS3Object;
import com.cyritra.gpuuploadervn.Model.ItemFile;
import com.cyritra.gpuuploadervn.Model.S3ObjectType;
import com.cyritra.gpuuploadervn.Transport.CreateFolderArgs;
import com.cyritra.gpuuploadervn.Transport.CreateFolderHandler;
import com.cyritra.gpuuploadervn.Transport.DeleteArgs;
import com.cyritra.gpuuploadervn.Transport.DeleteHandler;
import com.cyritra.gpuuploadervn.Transport.DownloadArgs;
import com.cyritra.gpuuploadervn.Transport.DownloadHandler;
import com.cyritra.gpuuploadervn.Transport.ListObjectArgs;
import com.cyritra.gpuuploadervn.Transport.ListObjectHandler;
import com.cyritra.gpuuploadervn.Transport.UploadArgs;
import com.cyritra.gpuuploadervn.Transport.UploadHandler;
import com.cyritra.gpuuploadervn.Utils.Utils;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.File;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The drives Z: and Y: over SFTP. Each operation opens its own session with the user's name and
 * password and reports to the listeners through the Transport events.
 */
public class SftpImpl {
    static Logger logger = Logger.getLogger(SftpImpl.class.getName());

    private final HomeController homeController;
    /**
     * Used for every session this object opens; they are final, so other credentials need a new
     * SftpImpl.
     */
    private final String user;
    private final String password;
    /**
     * One list per event kind. Handlers run synchronously on the thread doing the operation, in
     * the order they were added.
     */
    private final List<ListObjectHandler> listObjectListeners = new ArrayList<>();
    private final List<CreateFolderHandler> createFolderListeners = new ArrayList<>();
    private final List<UploadHandler> uploadListeners = new ArrayList<>();
    private final List<DownloadHandler> downloadListeners = new ArrayList<>();
    private final List<DeleteHandler> deleteListeners = new ArrayList<>();
    /**
     * Status codes of the transfer events: 1 preparing, 2 running, 3 completed, 5 failed.
     */
    public static final int PREPARING = 1, RUNNING = 2, COMPLETED = 3, FAILED = 5;

    public SftpImpl(HomeController homeController, String user, String password) {
        this.homeController = homeController;
        this.user = user;
        this.password = password;
    }

    /**
     * Listeners must be registered before an operation starts to receive its first event.
     */
    public void addListObjectListener(ListObjectHandler listener) {
        listObjectListeners.add(listener);
    }

    public void addCreateFolderListener(CreateFolderHandler listener) {
        createFolderListeners.add(listener);
    }

    public void addUploadListener(UploadHandler listener) {
        uploadListeners.add(listener);
    }

    public void addDownloadListener(DownloadHandler listener) {
        downloadListeners.add(listener);
    }

    public void addDeleteListener(DeleteHandler listener) {
        deleteListeners.add(listener);
    }

    /**
     * Every listener gets the same args object, which the caller keeps changing, so a listener
     * that keeps the reference sees later values.
     */
    private void fire(UploadArgs args) {
        for (UploadHandler listener : uploadListeners) listener.UploadEvent(args);
    }

    private void fire(DownloadArgs args) {
        for (DownloadHandler listener : downloadListeners) listener.DownloadEvent(args);
    }

    /**
     * Builds the event shared by uploadFiles and zip. It carries the job's name, id, cancel flag
     * and pool, plus the calling thread's id, which listeners can use to match events to the job.
     * It starts as PREPARING with no totals.
     */
    private UploadArgs uploadArgs(ItemFile job) {
        UploadArgs args = new UploadArgs();
        args.setName(job.getNameFile());
        args.setJobID(job.getJobId());
        args.setCanceled(job.getCanceled());
        args.setForkJoinPool(job.getForkJoinPool());
        args.setThreadID(Thread.currentThread().getId());
        args.setTypeUpload(1);
        args.setStatus(PREPARING);
        return args;
    }

    /**
     * Counts the bytes of one transfer into the event, reports at most every 200 ms and stops the
     * transfer once the job is cancelled.
     */
    private SftpProgressMonitor monitor(ItemFile job, Runnable report, java.util.function.LongConsumer add) {
        return new SftpProgressMonitor() {
            // Starts at 0, so the first counted chunk always triggers a report.
            private long lastReport;

            // init and end do nothing; the caller sets the totals before the transfer starts.
            public void init(int op, String src, String dest, long max) {
            }

            public boolean count(long count) {
                // Bytes are added before the time check, so every chunk is counted even when no
                // report goes out.
                add.accept(count);
                if (System.currentTimeMillis() - lastReport > 200) {
                    lastReport = System.currentTimeMillis();
                    report.run();
                }
                // Returning false makes JSch stop the transfer; the caller then sees the same
                // cancel flag and leaves its loop.
                return !job.getCanceled().canceled;
            }

            public void end() {
            }
        };
    }

    /**
     * Creates the remote folder and the missing folders above it.
     */
    private void mkdirs(ChannelSftp channel, String folder) {
        // Builds each prefix in turn: 'a/b/c/' gives 'a', then 'a/b', then 'a/b/c'. The paths have
        // no leading slash, so they resolve against the channel's current remote folder.
        String path = "";
        for (String part : Utils.TrimPath(folder).split("/")) {
            // Skips the empty parts from doubled slashes and from an empty folder string, so ''
            // creates nothing.
            if (part.isEmpty()) continue;
            path = path.isEmpty() ? part : path + "/" + part;
            try {
                // Any stat failure is taken to mean the folder is absent and leads to a mkdir
                // attempt.
                channel.stat(path);
            } catch (SftpException e) {
                try {
                    channel.mkdir(path);
                } catch (SftpException ignored) {
                    // made meanwhile by another job
                }
            }
        }
    }

    /**
     * Uploads each local file to the remote path beside it, after making the remote folders.
     */
    public void uploadFiles(ItemFile job, List<File> files, List<String> remotePaths, List<String> remoteFolders) {
        // Totals come from the local file lengths before any connection is made, so the PREPARING
        // event already carries them.
        UploadArgs args = uploadArgs(job);
        args.setTotalFile(files.size());
        args.setTotalBytes(files.stream().mapToLong(File::length).sum());
        fire(args);
        Session session = null;
        try {
            session = openSession();
            ChannelSftp channel = openChannel(session);
            // Every requested folder is made first, so folders that hold no files are still
            // created.
            for (String folder : remoteFolders) mkdirs(channel, folder);
            args.setStatus(RUNNING);
            fire(args);
            // files and remotePaths are paired by index, so remotePaths must be in the same order
            // and at least as long as files.
            for (int i = 0; i < files.size() && !job.getCanceled().canceled; i++) {
                String remote = remotePaths.get(i);
                // Parent of the remote path: 'a/b/c.txt' gives 'a/b/', and a path with no slash
                // gives '', for which nothing is made.
                mkdirs(channel, remote.substring(0, remote.lastIndexOf('/') + 1));
                // The monitor adds each chunk to TransferredBytes and fires the event at most
                // every 200 ms.
                channel.put(files.get(i).getAbsolutePath(), remote,
                        monitor(job, () -> fire(args), count -> args.setTransferredBytes(args.getTransferredBytes() + count)));
                // After a put aborted by cancelling, the loop breaks here so the partial file is
                // not counted as uploaded.
                if (job.getCanceled().canceled) break;
                args.setFileUploaded(args.getFileUploaded() + 1);
                args.setSizeFileUploaded(args.getSizeFileUploaded() + files.get(i).length());
                args.setPath(remote);
                fire(args);
            }
            channel.disconnect();
            // A cancelled job ends as FAILED, not COMPLETED.
            args.setStatus(job.getCanceled().canceled ? FAILED : COMPLETED);
        } catch (Exception e) {
            logger.error("Upload " + job.getNameFile() + " fail: " + e.getMessage());
            args.setStatus(FAILED);
        } finally {
            // Disconnecting the session also closes a channel left open when an exception skipped
            // channel.disconnect().
            if (session != null) session.disconnect();
        }
        // The last event goes out after the session is closed and carries the final status.
        fire(args);
    }

    /**
     * Every file and folder under the remote entries, each with its path relative to the entries'
     * folder, parents before children. Only files get a size in sizes.
     */
    private Map<String, String> walk(ChannelSftp channel, List<IrenderS3Object> objects, Map<String, Long> sizes) throws SftpException {
        // LinkedHashMap keeps insertion order, which puts each folder ahead of its contents;
        // delete uses this order reversed.
        Map<String, String> entries = new LinkedHashMap<>();
        for (IrenderS3Object object : objects) {
            if (object.getS3ObjectType() == S3ObjectType.FOLDER) {
                // A folder's key is normalised to end with one slash, so its children can be built
                // as folder + name. For example, FOLDER key '/a/b' with name 'b' walks 'a/b/' with
                // relative 'b/', and a child 'x' becomes 'a/b/x' mapped to 'b/x'.
                walkFolder(channel, Utils.UnTrimPath(object.getKey()), object.getName() + "/", entries, sizes);
            } else {
                // A directly selected file keeps its key as is, maps to its bare name and gets a
                // size. Having a size is how later code tells files from folders.
                entries.put(object.getKey(), object.getName());
                sizes.put(object.getKey(), object.getSize());
            }
        }
        return entries;
    }

    private void walkFolder(ChannelSftp channel, String folder, String relative, Map<String, String> entries, Map<String, Long> sizes) throws SftpException {
        // Depth first: the folder itself is recorded before its children, and subfolders recurse
        // with both the remote and the relative path extended.
        entries.put(folder, relative);
        Vector<ChannelSftp.LsEntry> children = channel.ls(folder);
        for (ChannelSftp.LsEntry child : children) {
            String name = child.getFilename();
            // ls also returns '.' and '..', which would otherwise make the walk loop back on
            // itself.
            if (name.equals(".") || name.equals("..")) continue;
            if (child.getAttrs().isDir()) {
                walkFolder(channel, folder + name + "/", relative + name + "/", entries, sizes);
            } else {
                entries.put(folder + name, relative + name);
                sizes.put(folder + name, child.getAttrs().getSize());
            }
        }
    }

    /**
     * Downloads the files and whole folders into the local folder.
     */
    public void download(ItemFile job, List<IrenderS3Object> objects, String localFolder) {
        DownloadArgs args = new DownloadArgs();
        args.setName(job.getNameFile());
        args.setJobID(job.getJobId());
        args.setCanceled(job.getCanceled());
        args.setForkJoinPool(job.getForkJoinPool());
        args.setThreadID(Thread.currentThread().getId());
        args.setTypeUpload(1);
        args.setStatus(PREPARING);
        fire(args);
        Session session = null;
        try {
            session = openSession();
            ChannelSftp channel = openChannel(session);
            // sizes holds only files, so its size is the file count and its values sum to the byte
            // total.
            Map<String, Long> sizes = new LinkedHashMap<>();
            Map<String, String> entries = walk(channel, objects, sizes);
            args.setTotalFile(sizes.size());
            args.setTotalBytes(sizes.values().stream().mapToLong(Long::longValue).sum());
            args.setStatus(RUNNING);
            fire(args);
            // Folders come before their contents, so local folders exist before files go in, and
            // empty remote folders are created too.
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                if (job.getCanceled().canceled) break;
                // The entry value is the relative path, for example 'b/x.txt' under localFolder.
                File local = new File(localFolder, entry.getValue());
                // An entry with no size is a folder.
                if (!sizes.containsKey(entry.getKey())) {
                    local.mkdirs();
                    continue;
                }
                // Creates the parent of a directly selected file, whose folder was never an entry
                // of its own.
                local.getParentFile().mkdirs();
                channel.get(entry.getKey(), local.getAbsolutePath(),
                        monitor(job, () -> fire(args), count -> args.setTransferredBytes(args.getTransferredBytes() + count)));
                if (job.getCanceled().canceled) break;
                args.setFileUploaded(args.getFileUploaded() + 1);
                args.setPath(local.getAbsolutePath());
                fire(args);
            }
            channel.disconnect();
            args.setStatus(job.getCanceled().canceled ? FAILED : COMPLETED);
        } catch (Exception e) {
            logger.error("Download " + job.getNameFile() + " fail: " + e.getMessage());
            args.setStatus(FAILED);
        } finally {
            if (session != null) session.disconnect();
        }
        fire(args);
    }

    /**
     * Deletes the files and whole folders, deepest first.
     */
    public void delete(ItemFile job, List<IrenderS3Object> objects, String parentFolderPath) {
        // The first event goes out only after the tree has been walked, with status RUNNING.
        DeleteArgs args = new DeleteArgs();
        args.setName(job.getNameFile());
        args.setThreadID(Thread.currentThread().getId());
        args.setParentFolderPath(parentFolderPath);
        args.setListPathDeleted(new ArrayList<>());
        args.setStatus(PREPARING);
        Session session = null;
        try {
            session = openSession();
            ChannelSftp channel = openChannel(session);
            Map<String, Long> sizes = new LinkedHashMap<>();
            List<String> paths = new ArrayList<>(walk(channel, objects, sizes).keySet());
            args.setTotalFile(sizes.size());
            // Every path without a size is a folder: 7 paths with 5 files give 2 folders.
            args.setTotalFolder(paths.size() - sizes.size());
            args.setStatus(RUNNING);
            for (DeleteHandler listener : deleteListeners) listener.DeleteEvent(args);
            // The reversed order puts each folder after everything inside it, so the folder is
            // already empty when rmdir reaches it.
            java.util.Collections.reverse(paths);
            // The cancel flag is not read here; only an error stops the loop, and ListPathDeleted
            // then holds the paths removed so far.
            for (String path : paths) {
                // rmdir gets the folder path without its trailing slash; file paths are used as
                // walked.
                if (sizes.containsKey(path)) channel.rm(path);
                else channel.rmdir(Utils.TrimPath(path));
                args.setCountDeleted(args.getCountDeleted() + 1);
                args.getListPathDeleted().add(path);
            }
            channel.disconnect();
            args.setStatus(COMPLETED);
        } catch (Exception e) {
            logger.error("Delete " + job.getNameFile() + " fail: " + e.getMessage());
            args.setStatus(FAILED);
        } finally {
            if (session != null) session.disconnect();
        }
        for (DeleteHandler listener : deleteListeners) listener.DeleteEvent(args);
    }

    /**
     * Packs the files and whole folders into parentPath + zipName, reading and writing over SFTP.
     */
    public void zip(ItemFile job, List<IrenderS3Object> objects, String parentPath, String zipName) {
        // Reuses the upload event for progress; only the PREPARING, RUNNING and final events are
        // sent.
        UploadArgs args = uploadArgs(job);
        fire(args);
        Session session = null;
        try {
            session = openSession();
            // Two channels on one session: one reads the source files while the other holds the
            // output stream of the zip open.
            ChannelSftp reader = openChannel(session);
            ChannelSftp writer = openChannel(session);
            Map<String, Long> sizes = new LinkedHashMap<>();
            Map<String, String> entries = walk(reader, objects, sizes);
            args.setTotalFile(sizes.size());
            args.setTotalBytes(sizes.values().stream().mapToLong(Long::longValue).sum());
            args.setStatus(RUNNING);
            fire(args);
            // The archive is streamed straight to the server. Closing the stream at the end of
            // this block writes the zip's directory, and only after that is the path reported.
            try (ZipOutputStream zip = new ZipOutputStream(writer.put(parentPath + zipName))) {
                for (Map.Entry<String, String> entry : entries.entrySet()) {
                    // Entry names are the relative paths. Folder names end in '/', which ZipEntry
                    // treats as a directory, so empty folders are kept in the archive.
                    zip.putNextEntry(new ZipEntry(entry.getValue()));
                    if (sizes.containsKey(entry.getKey())) {
                        try (InputStream in = reader.get(entry.getKey())) {
                            // transferTo returns the number of bytes copied, which is added to the
                            // running total.
                            args.setTransferredBytes(args.getTransferredBytes() + in.transferTo(zip));
                        }
                        args.setFileUploaded(args.getFileUploaded() + 1);
                    }
                    zip.closeEntry();
                }
            }
            args.setPath(parentPath + zipName);
            reader.disconnect();
            writer.disconnect();
            args.setStatus(COMPLETED);
        } catch (Exception e) {
            logger.error("Zip " + zipName + " fail: " + e.getMessage());
            args.setStatus(FAILED);
        } finally {
            if (session != null) session.disconnect();
        }
        fire(args);
    }

    private Session openSession() throws JSchException {
        // Server and port come from ZoneConfigHelper; the connect call waits up to 15 s.
        Session session = new JSch().getSession(user, ZoneConfigHelper.getSftpServer(), ZoneConfigHelper.getSftpPort());
        session.setPassword(password);
        session.setConfig("StrictHostKeyChecking", "no");
        session.connect(15000);
        return session;
    }

    private ChannelSftp openChannel(Session session) throws JSchException {
        // The SFTP subsystem channel, also with a 15 s connect timeout.
        ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
        channel.connect(15000);
        return channel;
    }

    /**
     * Lists one folder, folders first, each entry as one event tagged with this thread's id.
     * Returns false when the folder could not be read.
     */
    public boolean listObjects(String prefix) {
        // Read once up front, so every event of this listing carries the caller's thread id even
        // though listeners run inline.
        long threadId = Thread.currentThread().getId();
        Session session = null;
        try {
            session = openSession();
            ChannelSftp channel = openChannel(session);
            // 'a/b' or '/a/b/' becomes 'a/b/'; '' or '/' becomes '', which is listed as '.', the
            // session's starting folder.
            String folder = Utils.UnTrimPath(prefix);
            Vector<ChannelSftp.LsEntry> entries = channel.ls(folder.isEmpty() ? "." : folder);
            List<ChannelSftp.LsEntry> sorted = new ArrayList<>(entries);
            sorted.removeIf(entry -> entry.getFilename().equals(".") || entry.getFilename().equals(".."));
            // false sorts before true, so folders (where !isDir is false) come first, then names
            // ignoring case.
            sorted.sort(Comparator.comparing((ChannelSftp.LsEntry entry) -> !entry.getAttrs().isDir())
                    .thenComparing(entry -> entry.getFilename().toLowerCase()));
            for (ChannelSftp.LsEntry entry : sorted) {
                boolean isFolder = entry.getAttrs().isDir();
                IrenderS3Object object = new IrenderS3Object();
                object.setName(entry.getFilename());
                // Folder keys end with '/', the form that walk and a later listObjects call expect
                // as a prefix.
                object.setKey(folder + entry.getFilename() + (isFolder ? "/" : ""));
                object.setUrl(object.getKey());
                object.setSize(isFolder ? 0 : entry.getAttrs().getSize());
                // MTime is in seconds; the long multiplier makes the product a long, so the
                // millisecond value cannot overflow int.
                object.setLastModified(new Date(entry.getAttrs().getMTime() * 1000L));
                object.setS3ObjectType(isFolder ? S3ObjectType.FOLDER : S3ObjectType.FILE);
                object.setTypeImage(new FileType(entry.getFilename(), isFolder));
                ListObjectArgs args = new ListObjectArgs();
                args.setStatus(1);
                args.setThreadID(threadId);
                args.setIrenderS3Object(object);
                // Listeners get one event per entry while the session is still open.
                for (ListObjectHandler listener : listObjectListeners) {
                    listener.ListS3objectEvent(args);
                }
            }
            channel.disconnect();
            return true;
        } catch (JSchException | SftpException e) {
            logger.error("List " + prefix + " fail: " + e.getMessage());
            return false;
        } finally {
            if (session != null) session.disconnect();
        }
    }

    /**
     * Creates parentPath + name and reports status 1 when it was made, 0 when it failed.
     */
    public void createFolder(HomeController homeController, String parentPath, String name) {
        CreateFolderArgs args = new CreateFolderArgs();
        args.setName(name);
        args.setPath(parentPath);
        Session session = null;
        try {
            session = openSession();
            ChannelSftp channel = openChannel(session);
            // mkdir makes only the last level, so parentPath must already exist and end with '/',
            // because name is appended directly.
            channel.mkdir(parentPath + name);
            channel.disconnect();
            args.setStatus(1);
        } catch (JSchException | SftpException e) {
            logger.error("Create folder " + parentPath + name + " fail: " + e.getMessage());
            args.setStatus(0);
        } finally {
            if (session != null) session.disconnect();
        }
        // Fired once whatever the outcome, after the session is closed.
        for (CreateFolderHandler listener : createFolderListeners) {
            listener.CreateFolderEvent(args);
        }
    }

    /**
     * Downloads the file to java.io.tmpdir/tmpPreview.ext for the details preview.
     */
    public boolean downloadImage(String key) {
        // The extension of the last path component sets the temp file name, so previews of files
        // with the same extension share one file, each replacing the one before.
        String extension = FileType.getExtensionName(Paths.get(key).getFileName().toString());
        Path target = Paths.get(System.getProperty("java.io.tmpdir"), "tmpPreview." + extension);
        Session session = null;
        try {
            session = openSession();
            ChannelSftp channel = openChannel(session);
            channel.get(key, target.toString());
            channel.disconnect();
            return true;
        } catch (JSchException | SftpException e) {
            logger.error("Download preview " + key + " fail: " + e.getMessage());
            return false;
        } finally {
            if (session != null) session.disconnect();
        }
    }
}
