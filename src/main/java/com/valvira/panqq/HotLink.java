/*
 * Keeps a shared registry of long-lived socket links in DefineMedia.HotLongList. Each link holds a
 * socket, its streams, a Connection worker and an int state set by callers. Lookups are linear
 * scans: findHotLink needs both id and type to match, while getOrCreateHotLink matches on id alone
 * and appends a new link when none has that id. removeBySocket drops the entry owning a given
 * socket after closing its worker. closeAllLinks closes every open socket but leaves all entries
 * in the list.
 */
package com.valvira.panqq;

import com.valvira.panqq.common.DefineMedia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;

public class HotLink {
    public int linkId;
    private int linkType;
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private Connection worker;
    private int state;
    public HotLink()
    {
        this.socket = null;
        this.inputStream = null;
        this.outputStream = null;
        this.worker = null;
    }
    /**
     * Returns null for a null or empty list, or when no entry has both the id and the type.
     */
    public static HotLink findHotLink(int id, int type)
    {
        List<HotLink> hotLinkList = DefineMedia.HotLongList;
        if ((hotLinkList != null) && (hotLinkList.size() != 0)) {
            Iterator hotLinkIterator = DefineMedia.HotLongList.iterator();
            while (hotLinkIterator.hasNext())
            {
                HotLink link = (HotLink)hotLinkIterator.next();
                if ((id == link.linkId) && (type == link.linkType)){

                    return link;}
            }
        }
        return null;
    }

    /**
     * Because only linkId is compared, an existing link with a different type is returned as it is
     * and its type is not updated; a new link starts with state 0 and no socket or worker.
     */
    public static HotLink getOrCreateHotLink(int linkId, int linkType)
    {
        List<HotLink> hotLongList = DefineMedia.HotLongList;
        if ((hotLongList != null) && (hotLongList.size() > 0))
        {
            Iterator hotLinkIterator = DefineMedia.HotLongList.iterator();
            while (hotLinkIterator.hasNext())
            {
                HotLink link = (HotLink)hotLinkIterator.next();
                if (linkId == link.linkId) {
                    return link;
                }
            }
        }
        HotLink hotLink = new HotLink();
        hotLink.linkId = linkId;
        hotLink.linkType = linkType;
        hotLink.state = 0;
        hotLink.socket = null;
        hotLink.worker = null;
        DefineMedia.HotLongList.add(hotLink);
        return hotLink;
    }

    /**
     * Matches by reference, not by equals. Returns 1 if a link was removed and 0 otherwise; the
     * matched link's worker is closed before removal, so it must have one.
     */
    public static int removeBySocket(Socket socket)
    {
        Iterator hotLinkIterator = DefineMedia.HotLongList.iterator();
        int flag = 0;
        while (hotLinkIterator.hasNext())
        {
            HotLink link = (HotLink)hotLinkIterator.next();
            if (link.getSocket() == socket)
            {
                link.getWorker().close();
                DefineMedia.HotLongList.remove(link);
                flag = 1;
                // Stopping right after remove means the iterator is never advanced over the
                // changed list, which a fail-fast java.util list would reject with
                // ConcurrentModificationException.
                break;
            }
        }
        return flag;
    }

    public static void closeAllLinks() {
        List<HotLink> hotLinkList = DefineMedia.HotLongList;
        if ((hotLinkList == null) || (hotLinkList.size() == 0)) {
            return;
        }
        Iterator hotLinkIterator = DefineMedia.HotLongList.iterator();
        while (hotLinkIterator.hasNext()) {
            HotLink link = (HotLink)hotLinkIterator.next();
            if (link.socket != null) {
                Socket linkSocket = link.socket;
                // Sockets that are already closed are skipped; a close failure is only printed,
                // and the loop carries on with the next link.
                if (!linkSocket.isClosed()) {
                    try {
                        link.socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return;
    }
    public InputStream getInputStream() {
        return this.inputStream;
    }

    public Connection getWorker() {
        return this.worker;
    }

    public int getState() {
        return this.state;
    }

    public OutputStream getOutputStream() {
        return this.outputStream;
    }

    public Socket getSocket() {
        return this.socket;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
    public void setWorker(Connection worker) {
        this.worker = worker;
    }
    public void setState(int state) {
        this.state = state;
    }
    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }
    public void setSocket(Socket socket) {
        this.socket = socket;
    }
}
