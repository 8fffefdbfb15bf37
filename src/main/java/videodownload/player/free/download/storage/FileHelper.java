/*
 * Keeps the download folder and its temp subfolder as static paths, and offers rename, delete and
 * video-extension checks that report each outcome as a toast. The static block loads the saved
 * folder from the fileHelper preferences under the key filepath, falling back to videodownloader
 * on external storage. setSavePath writes that key and rebuilds tempPath, and getSavePath re-reads
 * it. Deletion enters through deletePath, which sends files to deleteFile and folders to the
 * recursive deleteDirectory.
 */
package videodownload.player.free.download.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import videodownload.player.free.MyApp;
import videodownload.player.free.R;
import videodownload.player.free.util.ToastUtil;

public class FileHelper {

    private static String DOWNLOAD_SUBDIR = "download";

    private static String savePath = Environment.getExternalStorageDirectory().toString() + "/videodownloader";

    /**
     * Built from the default savePath when the class loads, and the static block does not rebuild
     * it. So getTempPath gives the saved folder's temp path only after getSavePath or setSavePath
     * has run.
     */
    private static String tempPath = savePath + "/" + DOWNLOAD_SUBDIR + "/TEMPDir";

    private static SharedPreferences prefs = null;

    private static String[] invalidChars = {"/", "\\", "*", "?", "<", ">", "\"", "|"};

    static {
        prefs = MyApp.getInstance().getSharedPreferences("fileHelper", Context.MODE_PRIVATE);
        savePath = prefs.getString("filepath", Environment.getExternalStorageDirectory().toString() + "/videodownloader");
    }

    public static void setSavePath(String path) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("filepath", path);
        // apply saves to disk in the background but updates the in-memory preferences at once, so
        // a following getSavePath reads the new folder.
        editor.apply();
        savePath = path;
        tempPath = savePath + "/" + DOWNLOAD_SUBDIR + "/TEMPDir";
    }

    public static String getSavePath() {
        // The mount check does not change the result; the stored path is returned whether or not
        // storage is mounted.
        isSdCardMounted();
        savePath = prefs.getString("filepath", Environment.getExternalStorageDirectory().toString() + "/videodownloader");
        tempPath = savePath + "/" + DOWNLOAD_SUBDIR + "/TEMPDir";
        return savePath;
    }

    public static boolean isSdCardMounted() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public static String getTempPath() {
        return tempPath;
    }


    /**
     * oldPath is the folder, and oldName and newName are entries inside it. Only the folder's
     * existence is checked, so a missing old entry makes renameTo fail and shows the same
     * already-exists toast as a name clash. Example: folder /a with x.mp4 to y.mp4 renames
     * /a/x.mp4 to /a/y.mp4 unless /a/y.mp4 exists.
     */
    public static boolean renameFile(Context context,String oldPath, String oldName, String newName) {
        final File file = new File(oldPath);
        final File oldFile = new File(file.getAbsolutePath() + File.separator + oldName);
        if (file.exists()){
            final File newFile = new File(file.getAbsolutePath() + File.separator + newName);
            if (newFile.exists()){
                ToastUtil.showToast(context,context.getResources().getString(R.string.toast_file_exits));
                return false;
            }else if(oldFile.renameTo(newFile)){
                ToastUtil.showToast(context,context.getResources().getString(R.string.toast_rename_success));
                return true;
            } else {
                ToastUtil.showToast(context,context.getResources().getString(R.string.toast_file_exits));
                return false;
            }
        }else {
            ToastUtil.showToast(context,context.getResources().getString(R.string.toast_rename_file_dont_exit));
            return false;
        }



    }

    /**
     * Chooses by what the path is on disk. Files get the caller's bToast, while folders go to
     * deleteDirectory, which has no toast switch. A missing path toasts and returns false before
     * either is called.
     */
    public static boolean deletePath(Context context,String path, boolean bToast) {
        File file = new File(path);

        if (!file.exists()) {
            ToastUtil.showToast(context,context.getResources().getString(R.string.toast_file_dont_exit));
            return false;
        }

        if(file.isFile()){
            return deleteFile(context,path, bToast);
        } else {
            return deleteDirectory(context,path);
        }
    }

    /**
     * 删除文件
     *
     * @param filePath 文件路径
     * @param bToast   为 true 时不提示删除成功
     */

    public static boolean deleteFile(Context context,String filePath, boolean bToast) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            // Failure toasts show regardless of bToast; only the success message can be
            // suppressed.
            if (file.delete()) {
                if (!bToast) {
                    ToastUtil.showToast(context,context.getResources().getString(R.string.toast_delete_file) + filePath + context.getResources().getString(R.string.toast_success));
                }
                return true;
            } else {
                ToastUtil.showToast(context,context.getResources().getString(R.string.toast_delete_file) + filePath + context.getResources().getString(R.string.toast_fail));
                return false;
            }
        } else {
            ToastUtil.showToast(context,context.getResources().getString(R.string.toast_delete_file) + context.getResources().getString(R.string.toast_fail) + context.getResources().getString(R.string.toast_file_dont_exit));
            return false;
        }
    }

    /**
     * 删除目录
     *
     * @param dirPath 目录路径
     */

    public static boolean deleteDirectory(Context context,String dirPath) {
        // The separator only shows in the toast text; File drops a trailing separator, so the
        // folder opened is the same.
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }

        File dirFile = new File(dirPath);
        if (!(dirFile.exists() && dirFile.isDirectory())) {
            ToastUtil.showToast(context,"删除目录失败：" + dirPath + "不存在！");
            return false;
        }

        boolean flag = true;
        File[] files = dirFile.listFiles();
        // Deletes depth-first and stops at the first failure. Entries already deleted stay
        // deleted. Each child file is deleted with bToast false, so each success shows a toast.
        // A folder that cannot be listed gives null; its own delete below then decides.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(context,files[i].getAbsolutePath(), false);
                if (!flag)
                    break;
            } else if (files[i].isDirectory()) {
                flag = deleteDirectory(context,files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        if (!flag) {
            ToastUtil.showToast(context,"删除目录失败！");
            return false;
        }

        // A folder must be empty to delete, so this runs only after every child is gone. A failed
        // delete here returns false with no toast.
        if (dirFile.delete()) {
            ToastUtil.showToast(context,"删除目录" + dirPath + "成功！");
            return true;
        } else {
            return false;
        }

    }

    /**
     * 判断是否是视频文件
     */
    public static boolean isVideoFile(String filename) {
        List<String> videoExtSet = Arrays.asList("avi", "flv", "mpg", "mpeg", "mpe", "m1v", "m2v", "mpv2", "mp2v",
                "dat", "ts", "tp", "tpr", "pva", "pss", "mp4", "m4v", "m4p", "m4b", "3gp", "3gpp", "3g2", "3gp2", "ogg",
                "mov", "qt", "amr", "rm", "ram", "rmvb", "rpm");
        // Takes the text after the last dot and compares it case-sensitively. A name with no dot
        // yields the whole name, so a file named just mp4 counts as video. Example: clip.MP4 gives
        // MP4, which is not in the lowercase list, so the result is false.
        String fileExt = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
        return videoExtSet.contains(fileExt);
    }

}
