/*
 * Reads one inbound packet from a non-blocking socket channel on a background AsyncTask and routes
 * it by the fields of its 32-byte header. start launches ReceiveTask, whose doInBackground first
 * calls readHeader to fill requestBuffer, and for one header form readLargeBody to fill
 * responseBuffer as well. It then adds read and write interest to the selection key and checks the
 * header's length, sender and receiver ranges and command. Depending on the command, the socket
 * goes to EMTeleManager, the buffer goes to handlePacket or IncomingMessageProcessor, or nothing
 * more happens. The result string only reaches onPostExecute, which passes it to the superclass.
 */
package com.valvira.panqq;

import android.os.AsyncTask;

import com.valvira.panqq.chat.EMTeleManager;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public class NioConnection {
    private SocketChannel channel;
    private SelectionKey key;
    private ReceiveTask readTask;
    /**
     * Starts as the constructor's data; readHeader replaces it whenever at least 32 bytes arrive,
     * so the checks in doInBackground may see either.
     */
    private byte[] requestBuffer;
    /**
     * Only readLargeBody allocates this; on every other path it is still null when handed to
     * IncomingMessageProcessor.
     */
    private byte[] responseBuffer;

    /**
     * The key's channel must be a SocketChannel or the cast throws ClassCastException.
     */
    public NioConnection(SelectionKey selectionKey, byte[] initialData) {
        key = selectionKey;
        channel = (SocketChannel) selectionKey.channel();
        requestBuffer = initialData;
    }

    public void start() {
        // A fresh task is made on each call because an AsyncTask instance can be executed only
        // once.
        readTask = new ReceiveTask();
        readTask.execute(new Void[0]);
    }

    class ReceiveTask extends AsyncTask<Void, Void, String> {
        ReceiveTask() {
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        /**
         * The read happens before the key's interest ops are widened, and everything below works
         * on whatever requestBuffer holds afterwards.
         */
        protected String doInBackground(Void... voids) {
            readHeader();
            enableReadWrite();

            int dataLength;
            int packetType;
            int senderID;
            int receiverID;

            // Fewer than 32 bytes, or no buffer at all, falls through to SEND_MSG_ERROR.
            if (requestBuffer != null && requestBuffer.length >= 32) {
                byte[] headerData = new byte[32];
                System.arraycopy(requestBuffer, 0, headerData, 0, 32);
                PacketHeader packetHeader = new PacketHeader(headerData);

                dataLength = packetHeader.length;
                if (dataLength >= 0 && dataLength <= 8000) {
                    packetType = packetHeader.command;
                    senderID = packetHeader.senderId;
                    receiverID = packetHeader.receiverId;

                    if (dataLength >= 0 && dataLength <= 8192 &&
                        receiverID >= 0 && receiverID <= 100000000 &&
                        senderID >= 0 && senderID <= 100000000) {

                        // Commands in [8192,12288), (20480,24576) and [24576,28672) keep their
                        // body untouched; for example 5000 is transformed while 9000 is not.
                        if (!(packetType >= 8192 && packetType < 12288) &&
                            !(packetType >= 24576 && packetType < 28672) &&
                            !(packetType > 20480 && packetType < 24576)) {
                            PacketCipher.xorBodyAfterHeader(requestBuffer);
                        }

                        // Command 768 hands over the socket before any sender check, so even a
                        // sender below 1000 gets this result.
                        if (packetType == 768) {
                            Socket socket = channel.socket();
                            EMTeleManager.getInstance().callLinkReach(2, socket);
                            return "MADE_TCP_LONGLINK";
                        }

                        // Bounds are exclusive, so 16384 and 20480 themselves fall through to the
                        // checks below.
                        if (packetType > 16384 && packetType < 20480) {
                            Socket socket = channel.socket();
                            EMTeleManager.getInstance().callReach(packetHeader, socket);
                            return "MADE_TCP_LONGLINK";
                        }

                        // Senders below 1000 are never dispatched: 500 and 100 to 110 count as
                        // success, every other one as an error.
                        if (senderID < 1000) {
                            if (senderID == 500 || (senderID >= 100 && senderID <= 110)) {
                                return "SEND_MSG_OK";
                            }
                            return "SEND_MSG_ERROR";
                        }

                        // Tracing the two tests: commands 8193 to 12287 skip this block and reach
                        // the processor, 12288 to 16383 go to handlePacket, and all others return
                        // success unprocessed.
                        if (packetType <= 8192 || packetType >= 12288) {
                            if (packetType < 12288 || packetType >= 16384) {
                                return "SEND_MSG_OK";
                            }
                            handlePacket(packetHeader, requestBuffer);
                            return "SEND_MSG_OK";
                        }

                        IncomingMessageProcessor processor = new IncomingMessageProcessor(
                            requestBuffer, responseBuffer);
                        processor.dispatch();
                        return "SEND_MSG_OK";
                    }
                }
            }
            return "SEND_MSG_ERROR";
        }

        /**
         * Returns 1 once a header is in requestBuffer and 0 when nothing, too little or a failed
         * read came back; in the 0 cases requestBuffer is left as it was.
         */
        protected int readHeader() {
            int dataLength;
            ByteBuffer buffer = ByteBuffer.allocate(8192);
            buffer.clear();

            try {
                dataLength = channel.read(buffer);
                if (dataLength == 0) {
                    return 0;
                }
                // a header that comes in pieces is read on to its 32 bytes
                while (dataLength > 0 && dataLength < 32) {
                    // Reads append after the buffer's position, so partial pieces join in order
                    // inside the same 8192-byte buffer.
                    int readBytes = channel.read(buffer);
                    if (readBytes < 0) {
                        break;
                    }
                    dataLength += readBytes;
                }

                buffer.flip();
                // A negative total can only come from the first read hitting end of stream, since
                // the loop never runs then.
                if (dataLength < 32) {
                    if (dataLength < 0) {
                        handleEndOfStream();
                    }
                    return 0;
                }

                // After the flip the limit equals the bytes read, so the copy to dataLength keeps
                // the same bytes in a right-sized array.
                requestBuffer = new byte[buffer.limit()];
                buffer.get(requestBuffer);
                byte[] headerData = new byte[dataLength];
                System.arraycopy(requestBuffer, 0, headerData, 0, dataLength);
                requestBuffer = headerData;
                PacketCipher.scrambleBlock(requestBuffer);
                buffer.clear();
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }

            // The second byte is read after scrambleBlock has changed the buffer.
            byte packetType = requestBuffer[1];
            if (packetType == 37) {
                readLargeBody();
                return 1;
            }

            // Bytes 2 and 3 form an unsigned little-endian 16-bit body length; bytes 0x10 and 0x01
            // give 16 + 256 = 272, so expectedLength is 304.
            int bodyLength = requestBuffer[2] < 0 ? requestBuffer[2] + 256 : requestBuffer[2];
            bodyLength += (requestBuffer[3] < 0 ? requestBuffer[3] + 256 : requestBuffer[3]) << 8;
            int expectedLength = bodyLength + 32;

            if (dataLength < expectedLength) {
                byte[] fullPacket = new byte[expectedLength];
                System.arraycopy(requestBuffer, 0, fullPacket, 0, dataLength);

                int readBytes = bodyLength;
                for (int received = dataLength; received < expectedLength; received += readBytes) {
                    // Each pass uses a new direct buffer sized to what is still missing plus 16.
                    ByteBuffer tempBuffer = ByteBuffer.allocateDirect(expectedLength - received + 16);
                    try {
                        readBytes = channel.read(tempBuffer);
                    } catch (IOException e) {
                        // a failed read ends the packet
                        readBytes = -1;
                    }

                    if (readBytes < 0) {
                        break;
                    }

                    // The buffer is not flipped, so its limit is its capacity; only the first
                    // readBytes bytes are copied on. A read of 0 leaves received unchanged and the
                    // loop reads again.
                    requestBuffer = new byte[tempBuffer.limit()];
                    tempBuffer.rewind();
                    tempBuffer.get(requestBuffer);
                    System.arraycopy(requestBuffer, 0, fullPacket, received, readBytes);
                }
                // If the loop broke early, the unfilled tail of fullPacket stays zero.
                requestBuffer = fullPacket;
            }

            return 1;
        }

        /**
         * Drops the socket's entry from HotLink when the peer has closed the stream.
         */
        protected int handleEndOfStream() {
            Socket socket = channel.socket();
            HotLink.removeBySocket(socket);
            return 1;
        }

        /**
         * Frame layout: 32-byte header, body padded up to a multiple of 8, then 64 more bytes; a
         * body of 13 bytes pads to 16, so paddedLength is 48 and headerEnd is 112.
         */
        protected int readLargeBody() {
            int totalReceived = requestBuffer.length;
            int bodyLength = requestBuffer[2] < 0 ? requestBuffer[2] + 256 : requestBuffer[2];
            bodyLength += (requestBuffer[3] < 0 ? requestBuffer[3] + 256 : requestBuffer[3]) << 8;

            int paddedLength = (bodyLength + 7) / 8 * 8;
            paddedLength += 32;
            int headerEnd = paddedLength + 64;

            if (totalReceived < headerEnd) {
                byte[] fullData = new byte[headerEnd];
                System.arraycopy(requestBuffer, 0, fullData, 0, totalReceived);

                int readBytes = bodyLength;
                // The 5-second idle limit is reset after every non-empty read, so a slow but
                // steady sender is not cut off.
                long waitStart = System.currentTimeMillis();
                while (totalReceived < headerEnd) {
                    ByteBuffer tempBuffer = ByteBuffer.allocateDirect(headerEnd - totalReceived);
                    try {
                        readBytes = channel.read(tempBuffer);
                    } catch (IOException e) {
                        // a failed read ends the header
                        readBytes = -1;
                    }

                    if (readBytes < 0) {
                        break;
                    }

                    if (readBytes == 0 && System.currentTimeMillis() - waitStart > 5000L) {
                        break;
                    }

                    if (readBytes > 0) {
                        requestBuffer = new byte[tempBuffer.limit()];
                        tempBuffer.rewind();
                        tempBuffer.get(requestBuffer);
                        tempBuffer.clear();
                        System.arraycopy(requestBuffer, 0, fullData, totalReceived, readBytes);
                        totalReceived += readBytes;
                        waitStart = System.currentTimeMillis();
                    }
                }
                requestBuffer = fullData;
            }

            // Read the message size
            byte[] sizeBytes = new byte[4];
            for (int i = 0; i < 4; i++) {
                sizeBytes[i] = requestBuffer[paddedLength + i + 4];
            }
            // The message size sits 4 bytes into the 64-byte tail; values outside 10 to 102400
            // fall back to 8192.
            int messageSize = ByteUtils.readInt32LE(sizeBytes);

            if (messageSize < 10 || messageSize > 102400) {
                messageSize = 8192;
            }

            responseBuffer = new byte[messageSize];
            long offset = 0L;
            // Bytes that came in past headerEnd in the first read already belong to the message
            // and go to the front of responseBuffer.
            if (totalReceived > headerEnd) {
                int firstChunk = totalReceived - headerEnd;
                System.arraycopy(requestBuffer, headerEnd, responseBuffer, 0, firstChunk);
                offset += (long) firstChunk;
            }

            // Padding and the 64-byte tail are dropped, leaving header plus unpadded body as the
            // packet the dispatcher sees.
            int packetLength = bodyLength + 32;
            byte[] newRequestBuffer = new byte[packetLength];
            System.arraycopy(requestBuffer, 0, newRequestBuffer, 0, packetLength);
            requestBuffer = newRequestBuffer;

            ByteBuffer largeBuffer = ByteBuffer.allocate(8192);
            byte[] chunkData = null;
            int chunkCounter = 0;
            long startTime = System.currentTimeMillis();

            // Ends on end of stream, an IOException, a timeout, or once offset reaches
            // messageSize; every exit returns 1.
            while (true) {
                long currentTime;
                int bytesRead;
                try {
                    bytesRead = channel.read(largeBuffer);
                    if (-1 == bytesRead) {
                        return 1;
                    }

                    boolean hasTimedOut = false;
                    if (bytesRead == 0) {
                        currentTime = System.currentTimeMillis();
                        long timeDiff = currentTime - startTime;
                        // startTime is never reset, so the limit counts from loop start: 5 seconds
                        // with no chunk, 9 once any chunk arrived, e.g. a chunk at 2 s then
                        // silence ends at 9 s.
                        if (timeDiff <= 5000L || (chunkCounter != 0 && timeDiff <= 9000L)) {
                            hasTimedOut = false;
                        } else {
                            hasTimedOut = true;
                        }
                    }

                    if (hasTimedOut) {
                        return 1;
                    }

                    // Nothing arrived yet; poll again
                    if (bytesRead == 0) {
                        continue;
                    }

                    largeBuffer.flip();
                    if (bytesRead > 0) {
                        chunkData = new byte[largeBuffer.limit()];
                        largeBuffer.get(chunkData);
                    }

                    largeBuffer.clear();
                    if (bytesRead > 0) {
                        int dataLength = chunkData.length;
                        long remaining = messageSize - offset;
                        // The copy is clamped to the room left, while offset still grows by the
                        // full read, so an oversized last chunk still ends the loop.
                        if (remaining < dataLength) {
                            dataLength = (int) remaining;
                        }
                        System.arraycopy(chunkData, 0, responseBuffer, (int) offset, dataLength);
                        offset += bytesRead;
                    }

                    ++chunkCounter;
                    if (offset >= messageSize) {
                        return 1;
                    }
                } catch (IOException e) {
                    return 1;
                }
            }
        }

        /**
         * Builds a HeadImagePacket from the header and full buffer; whatever work it does happens
         * in that constructor.
         */
        protected void handlePacket(PacketHeader header, byte[] data) {
            HeadImagePacket packet = new HeadImagePacket(header, data);
        }

        protected int enableReadWrite() {
            // A cancelled key is left untouched and 0 is returned.
            if (!key.isValid())
                return 0;
            // OP_READ, then OP_WRITE
            key.interestOps(key.interestOps() | 1);
            key.interestOps(key.interestOps() | 4);
            // Wakes a selector blocked in select so it picks up the new interest set.
            key.selector().wakeup();
            return 1;
        }
    }
}
