/*
 * Fixed paths under primary external storage: the folder for saved statuses and the two hidden
 * .Statuses media folders that the status list reads.
 */
package status.saver.storysaver.utils;

import java.io.File;

public class StatusFolders {

    public static final String SAVE_DIR =  "/storage/emulated/0/" + File.separator + "StatusSaver";
    public static final File WHATSAPP_BUSINESS_STATUSES_DIR = new File ("/storage/emulated/0/WhatsApp Business/Media/.Statuses/");
    public static final File WHATSAPP_STATUSES_DIR = new File ("/storage/emulated/0/WhatsApp/Media/.Statuses/");
}
