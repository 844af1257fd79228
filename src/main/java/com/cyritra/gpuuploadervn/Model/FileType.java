/*
 * Describes how a listed file or folder is shown: a display name and an icon URL computed once in
 * the constructor. The static getFileType maps a name to a category word such as disk, folder,
 * Image or Unknown. getUrlImageType maps that word to a PNG under images/imageTypeFile on the
 * classpath, and the constructor chains the two. Setters change fields independently, so changing
 * the name or folder flag later does not recompute the icon.
 */
package com.cyritra.gpuuploadervn.Model;

import org.apache.commons.io.FilenameUtils;

public class FileType {
    /**
     * Holds the icon URL produced by getUrlImageType.
     */
    private String type;
    private String name;
    private boolean isFolder;



    public FileType(String name, boolean isFolder) {
        // The asterisk is stripped only from the stored display name. The original name is still
        // passed below, because getFileType uses the asterisk to tell a disk from a plain folder.
        // Example: C* with isFolder true is stored as C and gets disk.png.
        this.name = name.replace("*","");
        this.isFolder = isFolder;
        this.type = getUrlImageType(getFileType(name,isFolder),isFolder);
    }

    public boolean isFolder() {
        return isFolder;
    }

    public void setFolder(boolean folder) {
        isFolder = folder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Folders ignore the extension entirely. Files match it after lowercasing, so report.PDF gives
     * Text and notes.txt gives Txt, while a name without a dot gives Unknown.
     */
    public static String getFileType(String fileName, boolean isFolder) {
        if(isFolder){
            if(fileName.contains("*")) return "disk";
            return "folder";
        }else {
            String extensionName = getExtensionName( fileName);
            switch (extensionName.toLowerCase()) {
                case "jpg":
                case "png":
                case "gif":
                case "bmp":
                case "ai":
                case "ico":
                case "jpeg":
                case "ps":
                case "psd":
                case "svg":
                case "tif":
                case "tiff":
                    return "Image";
                case "txt":
                    return "Txt";
                case "html":
                    return "Html";
                case "doc":
                case "docx":
                case "odt":
                case "pdf":
                case "rtf":
                case "wpd":
                    return "Text";
                case "mp3":
                case "aif":
                case "mpa":
                case "ogg":
                case "wav":
                case "wma":
                    return "Audio";
                case "mp4":
                case "avi":
                case "mov":
                case "3gp":
                    return "Video";
                case "max":
                    return "3dsMax";
                case "blend":
                    return "Blender";
                case "zip":
                    return "Zip";
                case "rar":
                    return "Rar";
                case "jar":
                    return "Java";
                case "exe":
                    return "Windows app";

                default:
                    return "Unknown";
            }
        }

    }
    /**
     * Matching is on the lowercased word, so it accepts getFileType's capitalised output: Windows
     * app becomes windows app and picks exe.png, and Java picks jar.png. ClassLoader.getResource
     * returns null when no images resource exists, and the toString call then throws.
     */
    public static String getUrlImageType(String type,boolean isFolder) {
        String url = FileType.class.getClassLoader().getResource("images").toString() + "/imageTypeFile/";
        String typeFile;
        if(isFolder) {
            if(type.equals("disk")) typeFile = "disk.png";
            else typeFile = "folder.png";
        }
        else {
            switch (type.toLowerCase()) {
                case "image":
                    typeFile = "image.png";
                    break;
                case "text":
                    typeFile = "text.png";
                    break;
                case "audio":
                    typeFile = "audio.png";
                    break;
                case "video":
                    typeFile = "video.png";
                    break;
                case "3dsmax":
                    typeFile = "max.png";
                    break;
                case "blender":
                    typeFile = "blend.png";
                    break;
                case "zip":
                    typeFile = "zip.png";
                    break;
                case "rar":
                    typeFile = "rar.png";
                    break;
                case "txt":
                    typeFile = "txt.png";
                    break;
                case "html":
                    typeFile = "html.png";
                    break;
                case "java":
                    typeFile = "jar.png";
                    break;
                case "windows app":
                    typeFile = "exe.png";
                    break;

                default:
                    typeFile = "unknown.png";
            }
        }
        return url+typeFile;
    }
    /**
     * Commons IO returns the text after the last dot in the final path segment, or an empty string
     * if there is none.
     */
    public static String getExtensionName(String filename) {
        return FilenameUtils.getExtension(filename);
    }
}
