/*
 * Keeps a shared registry of file-transfer links in DefineMedia.FileLinkList. Each link is
 * identified by srcId, dstId, linkKind and sessionId together, and it carries its socket and an
 * upload or download worker. findFileLink only looks up and returns null when nothing matches.
 * getOrCreateFileLink returns the matching entry or appends a new one.
 */
package com.valvira.panqq;

import com.valvira.panqq.common.DefineMedia;

import java.net.Socket;
import java.util.Iterator;
import java.util.List;

/**
 * 文件服务器连接池
 */
public class FileLink {
    public long sessionId;
    public int srcId;
    public int dstId;
    public int linkKind;
    public Socket socket;
    public BigFileUploadThread fileWorker;
    public BigFileDownloadSingle fileStream;
    public FileLink()
    {
        this.socket = null;
        this.fileWorker = null;
        this.fileStream = null;
    }
    /**
     * Returns the first entry in list order whose four keys all match; a null or empty list gives
     * null.
     */
    public static FileLink findFileLink(int srcId, int dstId, int linkKind, long sessionId)
    {
        List<FileLink> linkList = DefineMedia.FileLinkList;
        if ((linkList == null) || (linkList.size() == 0)) {
            return null;
        }
        Iterator iterator = DefineMedia.FileLinkList.iterator();
        while (iterator.hasNext())
        {
            FileLink link = (FileLink)iterator.next();
            if ((link.sessionId == sessionId) && (link.srcId == srcId) && (link.dstId == dstId) && (link.linkKind == linkKind)) {
                return link;
            }
        }
        return null;
    }

    public static FileLink getOrCreateFileLink(int srcId, int dstId, int linkKind, long sessionId)
    {
        List<FileLink> linkList = DefineMedia.FileLinkList;
        if ((linkList != null) && (linkList.size() > 0)) {
            Iterator iterator = DefineMedia.FileLinkList.iterator();
            while (true)
            {
                if (!iterator.hasNext()) {
                    break;
                }
                FileLink link = (FileLink)iterator.next();
                if ((link.sessionId != sessionId) || (link.srcId != srcId) || (link.dstId != dstId) || (link.linkKind != linkKind)) {
                    continue;
                }
                return link;
            }
        }
        // The new link starts with no socket or workers; callers attach them to the returned
        // object, which is the same instance now held in the list.
        FileLink link = new FileLink();
        link.srcId = srcId;
        link.dstId = dstId;
        link.linkKind = linkKind;
        link.sessionId = sessionId;
        link.socket = null;
        DefineMedia.FileLinkList.add(link);
        return link;
    }
}
