/*
 * Lists the kinds of confirmation or message dialog the program can show.
 */
package com.cyritra.gpuuploadervn.Model;

public enum DialogConfirmType {
   LOGOUT,DELETE,DOWNLOAD,EXIT,DETAIL,UPDATE,INFO,WARNING,ERROR,NEW_FOLDER,CHECK_FILE_NAME,CHECK_INTERNET,GUIDE,NOT_ENOUGH_Z,REGISTER_DONE,INFO_ITEM_SYNC_TO_C,EX
}
