/*
 * File-system checks that return false, rather than throwing, when an argument is null or only
 * whitespace.
 */
package com.tencent.feedback;

import java.io.File;

public class EupUtils
{
    public static boolean isFileExist(String path)
    {
        if (path == null || path.trim().length() <= 0)
        {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    public static boolean isFilesContain(String dir, String name)
    {
        if (dir == null || dir.trim().length() <= 0||name == null || name.trim().length() <= 0)
        {
            return false;
        }
        File dirF = new File(dir);
        // File.list gives null when dir is not a readable directory, and that case ends in false.
        String filelist[] = dirF.list();
        if (filelist != null)
        {
            for (String t : filelist)
            {
                // This is a substring match, so name "crash" finds "crash_1.log".
                if (t.contains(name))
                    return true;
            }
        }
        return false;
    }
}
