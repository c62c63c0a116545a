/*
 * Keeps logged-in users in memory keyed by their auth string and mirrors each login to a session
 * file in the temp directory, so a later request can still be authenticated after its in-memory
 * entry has been pruned. putLoginok stamps the times, caches the user and its IP, then writes the
 * file; authUser looks in memory first, then falls back to loadSession and caches what it reads.
 * Two SessionCleaner threads, started when the class is initialised, wake every minute to drop
 * users idle for over an hour from memory and to delete session files that are unreadable or older
 * than 24 hours. userinfos and lastIps are static maps shared by all these paths, and the code
 * that changes both of them locks on userinfos.
 */
package com.callebex.npserver.server;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.utils.DefaultNPParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Category;

/**
 * 管理用户登录后紧急使用的相关信息
 *
 */
public class TUserManager {
    private static TUserManager instance = null;
    /**
     * Maps auth string to user; filled by putLoginok and authUser, emptied by pruneExpiredUsers.
     */
    private static final ConcurrentHashMap<String, TUserinfo> userinfos = new ConcurrentHashMap<String, TUserinfo>();
    /**
     * Maps operator id to the IP of that operator's login, or "" when no IP was given.
     */
    private static final ConcurrentHashMap<String, String> lastIps = new ConcurrentHashMap<String, String>();

    private TUserManager() {
    }

    static Category logger = Category.getInstance(TUserManager.class);

    /**
     * The instance holds no state of its own; all data lives in the static fields.
     */
    public static TUserManager getInstance() {
        if (instance == null) {
            instance = new TUserManager();
        }
        return instance;
    }

    /**
     * Returns null when no login is recorded for the operator or the entry was pruned.
     */
    public String getLastIP(TUserinfo ui) {
        return lastIps.get(ui.getOperatorid());
    }

    private static Random random = new SecureRandom();

    /**
     * Builds operator id, ".", current millis, then a random long with its sign bit cleared so no
     * minus sign appears; with no separator after the millis, id "a1", millis 1000 and random 42
     * give "a1.100042".
     */
    public static String genAuthstring(TUserinfo ui) {
        StringBuffer sb = new StringBuffer();
        sb.append(ui.getOperatorid());
        sb.append("." + System.currentTimeMillis());
        sb.append(String.valueOf(random.nextLong() & Long.MAX_VALUE));
        return sb.toString();
    }

    public static void putLoginok(String authstr, TUserinfo ui, String ip) {
        // The auth string must be set before saveSession, which names the file from
        // ui.getAuthstring().
        ui.setAuthstring(authstr);
        ui.setLogindatetime(System.currentTimeMillis());
        ui.setLastaccesstime(System.currentTimeMillis());
        // pruneExpiredUsers and authUser also lock on userinfos, so both maps change together for
        // those paths.
        synchronized (userinfos) {
            userinfos.put(authstr, ui);
            lastIps.put(ui.getOperatorid(), ip == null ? "" : ip);
            logger.info("用户登录," + ui.getOperatorid() + "," + ip);
        }
        // The file is written after the lock is released; a write failure is only logged, so the
        // login still stands in memory.
        saveSession(ui);
    }

    /**
     * Resolved once, when the class loads.
     */
    static File sessionDir = findSessionDir();

    /**
     * Finds the system temp directory by creating a probe temp file and taking its parent; if
     * creation fails, it falls back to the current directory.
     */
    static File findSessionDir() {
        File f = null;
        try {
            f = File.createTempFile("test", "dat");
            return f.getParentFile();
        } catch (IOException e) {
            logger.error("error", e);
            return new File(".");
        } finally {
            // The probe is deleted on the success path too, so only its directory is kept.
            if (f != null) {
                f.delete();
            }
        }
    }

    /**
     * Marks session files in the shared temp directory; deleteExpiredFiles touches only names with
     * this prefix.
     */
    static String sessionFilePrefix = "tfnsession_";

    static {
        // Runs at class load; the threads are daemons so they do not keep the JVM alive, and each
        // runs the same cleaning loop on its own.
        SessionCleaner cleaner = new SessionCleaner();
        cleaner.setDaemon(true);
        cleaner.setPriority(Thread.MIN_PRIORITY);
        cleaner.start();

        SessionCleaner cleaner2 = new SessionCleaner();
        cleaner2.setDaemon(true);
        cleaner2.setPriority(Thread.MIN_PRIORITY);
        cleaner2.start();
    }

    static void saveSession(TUserinfo ui) {
        // The file name is the prefix plus the auth string; isInSessionDir refuses any name that
        // resolves outside sessionDir, such as one containing "../".
        File f = new File(sessionDir, sessionFilePrefix + ui.getAuthstring());
        if (!isInSessionDir(f)) {
            logger.error("invalid session file name:" + f.getName());
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            ui.writeData(out);
        } catch (Exception e) {
            logger.error("error", e);
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                }
        }
    }

    /**
     * return TUserinfo,if fail return null
     */
    public static TUserinfo authUser(ClientRequest req) {
        // req.getAuthstring() must not be null; an empty string skips both lookups and returns
        // null.
        String authstring = req.getAuthstring();
        if (authstring.length() > 0) {
            TUserinfo ui = userinfos.get(authstring);
            if (ui != null) {
                // Refreshing the access time keeps pruneExpiredUsers from evicting an active user.
                ui.setLastaccesstime(System.currentTimeMillis());
                return ui;
            }

            //没有找到，则查看session文件中是否存在，如果找到读入
            TUserinfo uifromfile = loadSession(authstring);
            // A user found on disk is cached again; putIfAbsent keeps an IP already recorded and
            // uses the request's "localip" value only when there is none.
            if (uifromfile != null) {
                uifromfile.setLastaccesstime(System.currentTimeMillis());
                synchronized (userinfos) {
                    userinfos.put(authstring, uifromfile);
                    String localip = req.getContextvalue("localip");
                    lastIps.putIfAbsent(uifromfile.getOperatorid(),
                            (localip == null ? "" : localip));
                }
                return uifromfile;
            }
        }
        return null;
    }

    static TUserinfo loadSession(String authstring) {
        // Returns null when the name escapes sessionDir, the file is missing, or reading fails.
        File f = new File(sessionDir, sessionFilePrefix + authstring);
        if (!isInSessionDir(f) || !f.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            TUserinfo ui = new TUserinfo();
            ui.readData(in);
            return ui;
        } catch (Exception e) {
            logger.error("error", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static boolean isInSessionDir(File f) {
        try {
            // Comparing canonical paths means the file must sit directly in sessionDir, not in a
            // subdirectory; an IO error counts as outside.
            File parent = f.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(sessionDir.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    static class SessionCleaner extends Thread {

        @Override
        public void run() {
            // The loop ends once DefaultNPParam.systemrunning is false, checked about once a
            // minute; an interrupt only cuts the current sleep short.
            while (DefaultNPParam.systemrunning) {
                deleteExpiredFiles();
                pruneExpiredUsers();
                try {
                    Thread.sleep(TimeUnit.MINUTES.toMillis(1));
                } catch (InterruptedException e) {
                }
            }
        }

        /**
         * Each pass removes at most one user and then breaks out of the iteration, and passes
         * repeat until one removes nothing, so three idle users take four passes. Session files
         * are not deleted here, so authUser can reload a pruned user from disk.
         */
        void pruneExpiredUsers() {
            logger.info("cache中有" + userinfos.size() + "个用户");
            int removed = 0;
            do {
                removed = 0;
                for (TUserinfo ui : userinfos.values()) {
                    //认为最近1hour还活动的用户有效；超过的作为上线过的用户，从内存中清除
                    if (System.currentTimeMillis()
                            - ui.getLastaccesstime() > TimeUnit.HOURS
                            .toMillis(1)) {
                        logger.info("用户" + ui.getOperatorname() + "超时,退出");
                        synchronized (userinfos) {
                            try {
                                userinfos.remove(ui.getAuthstring());
                                lastIps.remove(ui.getOperatorid());
                            } catch (Exception e) {
                            }
                            removed++;
                        }
                        break;
                    }
                }
                if (removed == 0) {
                    break;
                }
            } while (true);
        }

        /**
         * 清除文件系统临时文件
         */
        void deleteExpiredFiles() {
            if (sessionDir == null) {
                return;
            }
            // listFiles returns null if sessionDir is not a readable directory; the loop condition
            // covers that.
            File[] fs = sessionDir.listFiles();
            for (int i = 0; fs != null && i < fs.length; i++) {
                File f = fs[i];
                if (f.isDirectory()) {
                    continue;
                }
                if (f.getName().startsWith(sessionFilePrefix)) {
                    TUserinfo ui = new TUserinfo();
                    FileInputStream in = null;
                    try {
                        in = new FileInputStream(f);
                        // A file that cannot be read is closed, deleted and skipped before the age
                        // check.
                        ui.readData(in);
                    } catch (Exception e) {
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (IOException e1) {
                        }
                        f.delete();
                        continue;
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                    //认为超过24小时没有动作的用户，这个用户彻底离线了，目前磁盘中的文件也删掉
                    if (System.currentTimeMillis() - ui.getLastaccesstime() > TimeUnit
                            .HOURS
                            .toMillis(24)) {
                        f.delete();
                    }
                }
            }
        }
    }
}
