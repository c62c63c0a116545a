/*
 * Sends a module jar from the application library directory to a client in blocks of
 * DefaultNPParam.binfileblocksize bytes, starting at the offset the client asks for. The client
 * passes its own MD5 of the jar; when it matches the server's, only a finished flag is returned
 * and no data. Otherwise each reply carries the file name, total length, bytes read, a finished
 * flag and the block itself. The client repeats the request with a larger startpos until finished
 * is true.
 */
package com.callebex.npserver.server.sysproc;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.BinfileCommand;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.np.utils.MD5Helper;
import com.callebex.npserver.server.RequestProcessorAdapter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class ModulefiledownloadProcessor extends RequestProcessorAdapter
{
    static String downloadCommand = "平台:下载模块插件jar文件";
    /**
     * Maps each jar file name to its MD5 for the life of this processor instance; lookup and
     * insert are locked separately, so concurrent first requests may each hash the file and store
     * the same value.
     */
    HashMap<String, String> md5Cache = new HashMap<String, String>();

    public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception
    {
        if (!this.downloadCommand.equals(req.getCommand()))
        {
            return NOTPROCESS;
        }
        ParamCommand compcmd = (ParamCommand)req.commandAt(1);
        String modulename = compcmd.getValue("modulename");
        String jarfilename = compcmd.getValue("jarfilename");
        String md5 = compcmd.getValue("md5");
        long startpos = 0L;
        try
        {
            // A missing or non-numeric startpos leaves the read offset at 0.
            startpos = Long.parseLong(compcmd.getValue("startpos"));
        }
        catch (Exception e)
        {
        }
        if ((jarfilename == null) || (jarfilename.length() == 0))
        {
            this.logger.error("找不到" + modulename + "," + jarfilename);
            resp.addCommand(new StringCommand("找不到" + modulename + "," + jarfilename));
            return PROCESSED;
        }
        File libdir = CurrentappHelper.getLibrarydir();
        File jarfile = new File(libdir, jarfilename);
        // Rejects names, such as ones with .. segments, whose resolved path lies outside the
        // library directory; this check runs before the existence check.
        if (!isInsideDir(libdir, jarfile))
        {
            this.logger.error("-ERROR:不存在文件" + jarfilename);
            resp.addCommand(new StringCommand("-ERROR:不存在文件" + jarfilename));
            return PROCESSED;
        }
        if (!jarfile.exists())
        {
            this.logger.error("-ERROR:不存在文件" + jarfile.getAbsolutePath());
            resp.addCommand(new StringCommand("-ERROR:不存在文件" + jarfile.getAbsolutePath()));
            return PROCESSED;
        }
        String jarmd5 = "";
        synchronized (this.md5Cache)
        {
            jarmd5 = this.md5Cache.get(jarfilename);
        }
        if (jarmd5 == null)
        {
            jarmd5 = MD5Helper.MD5(jarfile);
            synchronized (this.md5Cache)
            {
                this.md5Cache.put(jarfilename, jarmd5);
            }
        }
        if (jarmd5.equals(md5))
        {
            resp.addCommand(new StringCommand("+OK"));
            ParamCommand pmd = new ParamCommand();
            pmd.addParam("finished", "1");
            resp.addCommand(pmd);
            return PROCESSED;
        }
        long filesize = jarfile.length();
        byte[] buff = new byte[DefaultNPParam.binfileblocksize];
        RandomAccessFile raf = new RandomAccessFile(jarfile, "r");
        raf.seek(startpos);
        int readlength = raf.read(buff);
        raf.close();

        resp.addCommand(new StringCommand("+OK"));
        ParamCommand pmd = new ParamCommand();
        pmd.addParam("filename", jarfilename);
        pmd.addParam("totallength", String.valueOf(jarfile.length()));
        pmd.addParam("length", String.valueOf(readlength));
        // With a 100-byte file and a 64-byte block, startpos 0 reads 64 bytes and gives false, and
        // startpos 64 reads 36 bytes and gives true.
        pmd.addParam("finished", startpos + readlength < filesize ? "false" : "true");
        resp.addCommand(pmd);
        // read returns -1 at end of file; that value has already gone into the length parameter
        // and is turned into 0 only for the binary payload.
        if (readlength < 0) {
            readlength = 0;
        }
        resp.addCommand(new BinfileCommand(buff, 0, readlength));
        return PROCESSED;
    }

    private static boolean isInsideDir(File dir, File file) throws IOException
    {
        // A separator is appended so that a directory /lib does not match a sibling path such as
        // /lib2/x.jar; a null dir falls back to the working directory.
        String base = (dir == null ? new File("") : dir).getCanonicalPath();
        if (!base.endsWith(File.separator))
        {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
