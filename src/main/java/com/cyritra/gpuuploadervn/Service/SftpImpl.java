package com.cyritra.gpuuploadervn.Service;

import com.cyritra.gpuuploadervn.Helper.ZoneConfigHelper;
import com.cyritra.gpuuploadervn.Home.HomeController;
import com.cyritra.gpuuploadervn.Model.FileType;
import com.cyritra.gpuuploadervn.Model.IrenderS3Object;
import com.cyritra.gpuuploadervn.Model.S3ObjectType;
import com.cyritra.gpuuploadervn.Transport.CreateFolderArgs;
import com.cyritra.gpuuploadervn.Transport.CreateFolderHandler;
import com.cyritra.gpuuploadervn.Transport.ListObjectArgs;
import com.cyritra.gpuuploadervn.Transport.ListObjectHandler;
import com.cyritra.gpuuploadervn.Utils.Utils;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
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
    private final String user;
    private final String password;
    private final List<ListObjectHandler> listObjectListeners = new ArrayList<>();
    private final List<CreateFolderHandler> createFolderListeners = new ArrayList<>();

    public SftpImpl(HomeController homeController, String user, String password) {
        this.homeController = homeController;
        this.user = user;
        this.password = password;
    }

    public void addListObjectListener(ListObjectHandler listener) {
        listObjectListeners.add(listener);
    }

    public void addCreateFolderListener(CreateFolderHandler listener) {
        createFolderListeners.add(listener);
    }

    private Session openSession() throws JSchException {
        Session session = new JSch().getSession(user, ZoneConfigHelper.getSftpServer(), ZoneConfigHelper.getSftpPort());
        session.setPassword(password);
        session.setConfig("StrictHostKeyChecking", "no");
        session.connect(15000);
        return session;
    }

    private ChannelSftp openChannel(Session session) throws JSchException {
        ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
        channel.connect(15000);
        return channel;
    }

    /**
     * Lists one folder, folders first, each entry as one event tagged with this thread's id.
     * Returns false when the folder could not be read.
     */
    public boolean listObjects(String prefix) {
        long threadId = Thread.currentThread().getId();
        Session session = null;
        try {
            session = openSession();
            ChannelSftp channel = openChannel(session);
            String folder = Utils.UnTrimPath(prefix);
            Vector<ChannelSftp.LsEntry> entries = channel.ls(folder.isEmpty() ? "." : folder);
            List<ChannelSftp.LsEntry> sorted = new ArrayList<>(entries);
            sorted.removeIf(entry -> entry.getFilename().equals(".") || entry.getFilename().equals(".."));
            sorted.sort(Comparator.comparing((ChannelSftp.LsEntry entry) -> !entry.getAttrs().isDir())
                    .thenComparing(entry -> entry.getFilename().toLowerCase()));
            for (ChannelSftp.LsEntry entry : sorted) {
                boolean isFolder = entry.getAttrs().isDir();
                IrenderS3Object object = new IrenderS3Object();
                object.setName(entry.getFilename());
                object.setKey(folder + entry.getFilename() + (isFolder ? "/" : ""));
                object.setUrl(object.getKey());
                object.setSize(isFolder ? 0 : entry.getAttrs().getSize());
                object.setLastModified(new Date(entry.getAttrs().getMTime() * 1000L));
                object.setS3ObjectType(isFolder ? S3ObjectType.FOLDER : S3ObjectType.FILE);
                object.setTypeImage(new FileType(entry.getFilename(), isFolder));
                ListObjectArgs args = new ListObjectArgs();
                args.setStatus(1);
                args.setThreadID(threadId);
                args.setIrenderS3Object(object);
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
            channel.mkdir(parentPath + name);
            channel.disconnect();
            args.setStatus(1);
        } catch (JSchException | SftpException e) {
            logger.error("Create folder " + parentPath + name + " fail: " + e.getMessage());
            args.setStatus(0);
        } finally {
            if (session != null) session.disconnect();
        }
        for (CreateFolderHandler listener : createFolderListeners) {
            listener.CreateFolderEvent(args);
        }
    }

    /**
     * Downloads the file to java.io.tmpdir/tmpPreview.ext for the details preview.
     */
    public boolean downloadImage(String key) {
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
